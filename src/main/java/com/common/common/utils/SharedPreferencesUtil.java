/*
 * A singleton facade over CMStore for typed key-value reads and writes. Methods without a tag use
 * the store named by SP_FILE_NAME, which starts as "APP_PARAM" and is replaced by init for the SDK
 * app type, so values written before init stay in the first store. The WithTag variants name the
 * store on each call, so different callers can keep separate stores. Getters that take a default
 * call CMStore's get methods, while two-argument tag getters call its decode methods and accept no
 * default. The deprecated overloads ignore their Context and forward to the context-free methods.
 */
package com.common.common.utils;

import android.content.Context;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.common.common.AppType;
import com.common.common.store.CMStore;

import java.util.Set;
import codec.StringDecoder;

/**
 * Keep stops code shrinking from removing or renaming this class and its members.
 */
@Keep
public class SharedPreferencesUtil {
    public static final String TAG = "COM-SharedPreferencesUtil";
    private static SharedPreferencesUtil instance;
    /**
     * A mutable static shared by every default-store method. Only init changes it.
     */
    private static String SP_FILE_NAME = "APP_PARAM";

    private SharedPreferencesUtil() {
    }

    /**
     * The instance holds no fields of its own; all data lives in CMStore.
     */
    public static SharedPreferencesUtil getInstance() {
        if (instance == null) {
            instance = new SharedPreferencesUtil();
        }

        return instance;
    }

    public void clearWithTag(String tag) {
        // A null or empty tag does nothing. Otherwise clear is called on that tag's store.
        if (TextUtils.isEmpty(tag)) {
            return;
        }

        CMStore.with(tag).clear();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return CMStore.with(SP_FILE_NAME).getBoolean(key, defaultValue);
    }

    /*------------ public 支持跨业务-Tag-与普通的方式获取 ------------*/

    public boolean getBooleanWithTag(String tag, String key, boolean defaultValue) {
        return CMStore.with(tag).getBoolean(key, defaultValue);
    }

    public boolean getBooleanWithTag(String tag, String key) {
        return CMStore.with(tag).decodeBoolean(key);
    }

    public float getFloat(String key, float defaultValue) {
        return CMStore.with(SP_FILE_NAME).getFloat(key, defaultValue);
    }

    public float getFloatWithTag(String tag, String key, float defaultValue) {
        return CMStore.with(tag).getFloat(key, defaultValue);
    }

    public float getFloatWithTag(String tag, String key) {
        return CMStore.with(tag).decodeFloat(key);
    }

    public int getInt(String key, int defaultValue) {
        return CMStore.with(SP_FILE_NAME).getInt(key, defaultValue);
    }

    public int getIntWithTag(String tag, String key, int defaultValue) {
        return CMStore.with(tag).getInt(key, defaultValue);
    }

    public int getIntWithTag(String tag, String key) {
        return CMStore.with(tag).decodeInt(key);
    }

    public long getLong(String key, long defaultValue) {
        return CMStore.with(SP_FILE_NAME).getLong(key, defaultValue);
    }

    public long getLongWithTag(String tag, String key, long defaultValue) {
        return CMStore.with(tag).getLong(key, defaultValue);
    }

    public long getLongWithTag(String tag, String key) {
        return CMStore.with(tag).decodeLong(key);
    }

    /**
     * 从指定tag的存储中读取Parcelable对象
     *
     * @param key 存储的键
     * @return 读取到的对象
     */
    public <T extends Parcelable> T getParcelableWithTag(String tag, String key, Class<T> clazz) {
        // The class is passed so the store can rebuild the stored object as that type.
        return CMStore.with(tag).decodeParcelable(key, clazz);
    }

    public String getString(String key, String defaultValue) {
        return CMStore.with(SP_FILE_NAME).getString(key, defaultValue);
    }

    public Set<String> getStringSet(String key) {
        // Passes null as the default, so callers must handle null when the key is absent.
        return CMStore.with(SP_FILE_NAME).getStringSet(key, null);
    }

    public Set<String> getStringSetWithTag(String tag, String key) {
        return CMStore.with(tag).getStringSet(key, null);
    }

    public String getStringWithTag(String tag, String key, String defaultValue) {
        return CMStore.with(tag).getString(key, defaultValue);
    }

    public String getStringWithTag(String tag, String key) {
        return CMStore.with(tag).decodeString(key);
    }

    public void init(String appType) {
        // Only the SDK type changes the name. Any other value, including null, keeps the current
        // name, and a later non-SDK call does not restore "APP_PARAM".
        if (AppType.SDK.equals(appType)) {
            SP_FILE_NAME = StringDecoder.decode(new byte[]{}, new byte[]{});
        }
    }

    public void removeSharePrefParam(String key) {
        // Acts on the default store, so which store it hits depends on whether init has run.
        CMStore.with(SP_FILE_NAME).remove(key);
    }

    public void removeWithTag(String tag, String key) {
        CMStore.with(tag).remove(key);
    }

    public void setBoolean(String key, boolean val) {

        CMStore.with(SP_FILE_NAME).putBoolean(key, val);
    }

    /*------------ public 支持跨业务-Tag-与普通的方式设置 ------------*/

    public void setBooleanWithTag(String tag, String key, boolean val) {
        CMStore.with(tag).putBoolean(key, val);
    }

    public void setFloat(String key, float val) {
        CMStore.with(SP_FILE_NAME).putFloat(key, val);
    }

    public void setFloatWithTag(String tag, String key, float val) {
        CMStore.with(tag).putFloat(key, val);
    }

    public void setInt(String key, int val) {
        CMStore.with(SP_FILE_NAME).putInt(key, val);
    }

    public void setIntWithTag(String tag, String key, int val) {
        CMStore.with(tag).putInt(key, val);
    }

    public void setLong(String key, long val) {
        CMStore.with(SP_FILE_NAME).putLong(key, val);
    }

    public void setLongWithTag(String tag, String key, long val) {
        CMStore.with(tag).putLong(key, val);
    }

    /**
     * 将Parcelable对象写入指定tag的存储
     *
     * @param key         存储的键
     * @param parcelable  要写入的对象
     */
    public void setParcelableWithTag(String tag, String key, Parcelable parcelable) {
        // Pairs with getParcelableWithTag, which needs the same tag, key and matching class to
        // read the object back.
        CMStore.with(tag).encodeParcelable(key, parcelable);
    }

    public void setString(String key, String val) {
        CMStore.with(SP_FILE_NAME).putString(key, val);
    }

    public void setStringSet(String key, Set<String> val) {
        CMStore.with(SP_FILE_NAME).putStringSet(key, val);
    }

    public void setStringSetWithTag(String tag, String key, Set<String> val) {
        CMStore.with(tag).putStringSet(key, val);
    }

    public void setStringWithTag(String tag, String key, String val) {
        CMStore.with(tag).putString(key, val);
    }

    /*------------ 旧接口，context参数不再使用 ------------*/

    @Deprecated
    public boolean getBoolean(Context context, String key, boolean defaultValue) {
        // Every deprecated overload from here down ignores the Context and calls the matching
        // default-store method, so it also follows any init switch.
        return getBoolean(key, defaultValue);
    }

    @Deprecated
    public float getFloat(Context context, String key, float defaultValue) {
        return getFloat(key, defaultValue);
    }

    @Deprecated
    public int getInt(Context context, String key, int defaultValue) {
        return getInt(key, defaultValue);
    }

    @Deprecated
    public long getLong(Context context, String key, long defaultValue) {
        return getLong(key, defaultValue);
    }

    @Deprecated
    public String getString(Context context, String key, String defaultValue) {
        return getString(key, defaultValue);
    }

    @Deprecated
    public void removeSharePrefParam(Context context, String key) {
        removeSharePrefParam(key);
    }

    @Deprecated
    public void setBoolean(Context context, String key, boolean val) {
        setBoolean(key, val);
    }

    @Deprecated
    public void setFloat(Context context, String key, float val) {
        setFloat(key, val);
    }

    @Deprecated
    public void setInt(Context context, String key, int val) {
        setInt(key, val);
    }

    @Deprecated
    public void setLong(Context context, String key, long val) {
        setLong(key, val);
    }

    @Deprecated
    public void setString(Context context, String key, String val) {
        setString(key, val);
    }
}
