/*
 * Typed wrapper over one named SharedPreferences file, opened through ActivityStack's context.
 * Reads take a default and fall back to it when the stored value has another type. Each write
 * opens its own editor and calls apply(), so it reaches memory at once and disk later. The decode
 * methods fix the defaults, and Parcelables make the round trip as Base64 text in a String entry.
 */
package com.common.common.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import com.common.common.ActivityStack;

import java.util.Set;

/**
 * One key-value store file, kept in Android SharedPreferences under the file's name. As in a
 * typed key-value store, reading a key as another type than it was written gives the default.
 */
public final class CMStore {

    private final SharedPreferences prefs;

    private CMStore(String file) {
        // Each with() call builds a new wrapper. Android hands back the same SharedPreferences
        // object for a file name, so wrappers of one file see each other's writes.
        prefs = ActivityStack.getContext().getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static CMStore with(String file) {
        return new CMStore(file);
    }

    public void clear() {
        // apply() updates memory before returning and writes to disk in the background, so a
        // following read already sees the cleared file.
        prefs.edit().clear().apply();
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }

    public boolean getBoolean(String key, boolean def) {
        try {
            return prefs.getBoolean(key, def);
        } catch (ClassCastException e) {
            return def;
        }
    }

    public float getFloat(String key, float def) {
        try {
            return prefs.getFloat(key, def);
        } catch (ClassCastException e) {
            return def;
        }
    }

    public int getInt(String key, int def) {
        try {
            return prefs.getInt(key, def);
        } catch (ClassCastException e) {
            return def;
        }
    }

    public long getLong(String key, long def) {
        try {
            return prefs.getLong(key, def);
        } catch (ClassCastException e) {
            return def;
        }
    }

    public String getString(String key, String def) {
        try {
            return prefs.getString(key, def);
        } catch (ClassCastException e) {
            return def;
        }
    }

    public Set<String> getStringSet(String key, Set<String> def) {
        return prefs.getStringSet(key, def);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public void putFloat(String key, float value) {
        prefs.edit().putFloat(key, value).apply();
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void putStringSet(String key, Set<String> value) {
        prefs.edit().putStringSet(key, value).apply();
    }

    /**
     * Shorthand readers with fixed defaults: false, 0, 0L or null when the key is missing or holds
     * another type.
     */
    public boolean decodeBoolean(String key) {
        return getBoolean(key, false);
    }

    public float decodeFloat(String key) {
        return getFloat(key, 0f);
    }

    public int decodeInt(String key) {
        return getInt(key, 0);
    }

    public long decodeLong(String key) {
        return getLong(key, 0L);
    }

    public String decodeString(String key) {
        return getString(key, null);
    }

    /** A Parcelable is kept as its parcel bytes in Base64. */
    public void encodeParcelable(String key, Parcelable value) {
        // The parcel is recycled in finally, so it goes back to the pool even when writeToParcel
        // throws. NO_WRAP keeps the Base64 on a single line.
        Parcel parcel = Parcel.obtain();
        try {
            value.writeToParcel(parcel, 0);
            putString(key, Base64.encodeToString(parcel.marshall(), Base64.NO_WRAP));
        } finally {
            parcel.recycle();
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends Parcelable> T decodeParcelable(String key, Class<T> type) {
        // A missing key returns null at once, before any parcel is obtained.
        String data = prefs.getString(key, null);
        if (data == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            byte[] bytes = Base64.decode(data, Base64.NO_WRAP);
            parcel.unmarshall(bytes, 0, bytes.length);
            // unmarshall leaves the position at the end of the data; rewinding to 0 lets the
            // creator read from the start.
            parcel.setDataPosition(0);
            // The static CREATOR field is read by reflection. A type without one throws
            // NoSuchFieldException, a ReflectiveOperationException, so null is returned.
            Parcelable.Creator<T> creator = (Parcelable.Creator<T>) type.getField("CREATOR").get(null);
            return creator.createFromParcel(parcel);
        } catch (ReflectiveOperationException e) {
            return null;
        } finally {
            parcel.recycle();
        }
    }
}
