/*
 * Resolves the app's distribution channel and related values (channel index, ad A/B group, channel
 * type, region, group) from manifest meta-data, stored preferences and random assignment, and
 * caches each in fields and through SharedPreferencesUtil. Meta-data readers use ActivityStack's
 * context, while getChannel, getRegion, getChannelId and saveChannel use appContext, which only
 * init sets. getChannel is the central step: with nothing stored it parses the umengChannel
 * meta-data string, picks one entry uniformly or by weight, may rewrite it for an ad A/B group,
 * and persists name, index and group via saveChannel. cacheChannelInfo then derives a numeric
 * channel type from the stored index and group.
 */
package com.common.common.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.common.common.AppConfig;
import com.common.common.ActivityStack;
import com.common.common.AppInfo;
import com.common.common.AppType;
import com.common.common.Channel;
import com.common.common.KeyboardUtils;

import appinfo.AppInfoUtils;
import codec.StringDecoder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 获取渠道ID工具类
 */
public class ChannelUtil {
    //umengChannel
    @Nullable
    private String umengChannel = "";
    //channel2
    private String channel2 = "";
    /**
     * PUBLISH_LOCAL meta-data, cached once non-empty; loadTestChannel reads it as comma-separated
     * entries and uses the text after the first colon of each.
     */
    private String publishLocalValue = "";
    /**
     * Set only by loadTestChannel in test mode; when non-empty, testChannel overrides getChannel
     * and publishChannel overrides getRegion.
     */
    private String testChannel, publishChannel;
    private Context appContext;
    private final static String sdkChannelKey = StringDecoder.decode(new byte[]{},
            new byte[]{});
    private final static String sdkUmengChannelKey = StringDecoder.decode(new byte[]{},
            new byte[]{});
    private final static String sdkTestKey = StringDecoder.decode(new byte[]{},
            new byte[]{});
    private final static String sdkRegionKey = StringDecoder.decode(new byte[]{}, new byte[]{});
    private static String channelGroupKey = "CHANNEL_GROUP";
    /**
     * umengChannelKey and channel2Key name both a meta-data entry and a preference slot, while the
     * two id keys below name only preference slots; the constructor replaces all four when the app
     * type is SDK.
     */
    private static String umengChannelKey = "UMENG_CHANNEL";
    private static String channel2Key = StringDecoder.decode(new byte[]{}, new byte[]{});
    private static String umengChannelIdKey = "UMENG_CHANNEL_ID";
    private static String umengChannelAdIdKey = "UMENG_CHANNEL_AD_ID";
    private final static Pattern emptyPattern = Pattern.compile("");
    /**
     * -1 means unset; only loadTestChannel assigns it, with the index of the matched test channel,
     * and getChannelId then returns it without reading preferences.
     */
    private int cachedChannelId = -1;
    /**
     * Null in any of these means not loaded yet; channelType and channelId hold string forms
     * filled either from a stored int or by cacheChannelInfo.
     */
    private String channelGroupMeta, cachedChannel, cachedFirstChannel, cachedChannelGroup, cachedRegion, channelType, channelId;
    private String umChannel = "";

    /**
     * Holder idiom: the JVM creates INSTANCE once, on the first call, under class-initialization
     * locking.
     */
    public static ChannelUtil getInstance() {
        return ChannelUtilHolder.INSTANCE;
    }

    /**
     * Runs at the first getInstance, so the SDK key swap happens before any method reads meta-data
     * or preferences with these keys.
     */
    private ChannelUtil() {
        if (AppType.SDK.equals(ActivityStack.getAppType())) {
            umengChannelKey = StringDecoder.decode(new byte[]{}, new byte[]{});
            channel2Key = StringDecoder.decode(new byte[]{}, new byte[]{});
            umengChannelIdKey = StringDecoder.decode(new byte[]{}, new byte[]{});
            umengChannelAdIdKey = StringDecoder.decode(new byte[]{}, new byte[]{});
        }
    }

    private static class ChannelUtilHolder {
        private static final ChannelUtil INSTANCE = new ChannelUtil();
    }

    /**
     * loadTestChannel runs only here, so test-mode overrides are fixed at init and later marker
     * file changes are not seen.
     */
    public void init(Context context) {
        appContext = context;
        loadTestChannel(context);
    }

    /**
     * In test mode, looks for marker files named base + "_" + channel; the first existing file
     * chooses the override. Example: umengChannel "a:3|b:1" and only the file for "b" exists, so
     * testChannel becomes "b" and cachedChannelId 1. The base is LogUtils.testModelPath, or
     * APP_TOOLS/<name>_CommonTestModel on external storage.
     */
    private void loadTestChannel(Context context) {
        if (!LogUtils.isTestMode()) {
            return;
        } else {
            String channels = getUmengChannel();
            String channelTestPath = LogUtils.testModelPath;
            if (TextUtils.isEmpty(channelTestPath)) {
                String channelName = DensityUtils.resolveName(AppInfo.current.name, context);
                channelTestPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "APP_TOOLS" + File.separator + channelName + "_CommonTestModel";
            }
            // Requires a "|" separator, so a single-channel configuration never yields a test
            // channel.
            if (!TextUtils.isEmpty(channels) && channels.contains("|")) {
                String[] channelArr = channels.split("\\|");
                for (int i = 0; i < channelArr.length; i++) {
                    // Keeps only the part before the colon, dropping any weight.
                    String channel = channelArr[i].split(":")[0];
                    File file = new File(channelTestPath + "_" + channel);
                    if (file.exists()) {
                        testChannel = channel;
                        cachedChannelId = i;
                        break;
                    }
                }
            }
            String localChannels = getPublishLocal();
            // Requires a comma, so a PUBLISH_LOCAL value with a single entry never sets
            // publishChannel.
            if (!TextUtils.isEmpty(localChannels) && localChannels.contains(",")) {
                String[] channelArr = localChannels.split(",");
                for (int i = 0; i < channelArr.length; i++) {
                    String channel = channelArr[i].split(":")[1];
                    Log.e("COM-ChannelUtil", "init: " + channel);
                    File file = new File(channelTestPath + "_" + channel);
                    if (file.exists()) {
                        publishChannel = channel;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Exact string match of the value from getUmChannel against the three store channel constants.
     */
    public boolean isStoreChannel() {
        String channel = getUmChannel();
        return Channel.GOOGLE.equals(channel)
                || Channel.SAMSUNG.equals(channel)
                || Channel.AMAZON.equals(channel);
    }

    /**
     * Field first, then preferences; a null stored value means none was saved, so getFirstChannel
     * is computed and stored, and later launches reuse that first result even if the meta-data
     * changes.
     */
    public String getCachedFirstChannel() {
        if (cachedFirstChannel == null) {
            String firstChannel = SharedPreferencesUtil.getInstance().getString(ActivityStack.getContext(), "", null);
            if (firstChannel == null) {
                firstChannel = ChannelUtil.getInstance().getFirstChannel();
                SharedPreferencesUtil.getInstance().setString(ActivityStack.getContext(), "", firstChannel);
            }
            cachedFirstChannel = firstChannel;
        }
        return cachedFirstChannel;
    }

    /**
     * 读取 channel2 渠道，读到后缓存
     */
    public String getAppChannel() {
        // A stored non-empty value wins; otherwise the meta-data value from getChannel2 is
        // persisted only when non-empty, so an empty result leads to a new lookup on every call.
        String channel2 = SharedPreferencesUtil.getInstance().getString(appContext, channel2Key, "");
        if (!TextUtils.isEmpty(channel2)) {
            return channel2;
        }
        try {
            String channel = getChannel2();
            LogUtils.logInfo("COM-ChannelUtil", "getAppChannel2---channel2:" + channel);
            if (!TextUtils.isEmpty(channel)) {
                SharedPreferencesUtil.getInstance().setString(appContext, channel2Key, channel);
                return channel;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtils.logInfo("COM-ChannelUtil", StringDecoder.decode(new byte[]{}, new byte[]{}));
        return "";
    }

    /**
     * Empty means not read yet, so a failed or empty read is retried next call; an exception, such
     * as from a null metaData bundle, is caught and leaves the value unchanged.
     */
    public String getUmengChannel() {
        if (TextUtils.isEmpty(umengChannel)) {
            try {
                Object channel = AppInfoUtils.getApplicationInfo(ActivityStack.getContext()).metaData.get(umengChannelKey);
                umengChannel = CommonUtils.toStringValue(channel);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return umengChannel;
    }

    /**
     * -9999 is the absent marker for the stored int; in that case cacheChannelInfo computes the
     * type and fills channelType itself.
     */
    public String getChannelType() {
        if(channelType == null) {
            int cType = SharedPreferencesUtil.getInstance().getInt(ActivityStack.getContext(), "", -9999);
            if(-9999 == cType) {
                cacheChannelInfo();
            } else {
                channelType = ""+cType;
            }
        }
        return channelType;
    }

    /**
     * Same field-then-preferences memo as getCachedFirstChannel, with getChannelGroup supplying
     * and storing the first value.
     */
    public String getCachedChannelGroup() {
        if (cachedChannelGroup == null) {
            String group = SharedPreferencesUtil.getInstance().getString(ActivityStack.getContext(), "", null);
            if (group == null) {
                group = ChannelUtil.getInstance().getChannelGroup();
                SharedPreferencesUtil.getInstance().setString(ActivityStack.getContext(), "", group);
            }
            cachedChannelGroup = group;
        }
        return cachedChannelGroup;
    }

    /**
     * Same memo pattern over getRegion, which also persists its own result under APPLocal.
     */
    public String getCachedRegion() {
        if(cachedRegion == null) {
            String region = SharedPreferencesUtil.getInstance().getString(ActivityStack.getContext(), "", null);
            if(region == null) {
                region = ChannelUtil.getInstance().getRegion();
                SharedPreferencesUtil.getInstance().setString(ActivityStack.getContext(), "", region);
            }
            cachedRegion = region;
        }
        return cachedRegion;
    }

    /**
     * The test-mode index wins; otherwise the stored int is read on every call. If reading it as
     * an int throws, the value is read as a string and parsed, with -1 on any failure.
     */
    public int getChannelId() {
        if (cachedChannelId != -1) {
            return cachedChannelId;
        }
        int channelId = -1;
        try {
            channelId = SharedPreferencesUtil.getInstance().getInt(appContext, umengChannelIdKey, -1);
        } catch (Exception e) {
            LogUtils.logError("获取渠道ID出错:" + e.getMessage());
            try {
                String value = SharedPreferencesUtil.getInstance().getString(appContext, umengChannelIdKey, "-1");
                channelId = CommonUtils.toInt(value, -1);
            } catch (Exception ex) {
                LogUtils.logError("获取渠道ID出错2:" + ex.getMessage());
            }
        }
        return channelId;
    }

    public String getPublishLocal() {
        // Empty means not read yet, so a missing entry is looked up again on each call.
        if (TextUtils.isEmpty(publishLocalValue)) {
            try {
                Object data = AppInfoUtils.getApplicationInfo(ActivityStack.getContext()).metaData.get("PUBLISH_LOCAL");
                publishLocalValue = CommonUtils.toStringValue(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return publishLocalValue;
    }

    /**
     * True only when the meta-data string contains a "|" separator between channel entries.
     */
    public boolean hasMultipleChannels() {
        String channel = getUmengChannel();
        if (channel != null) {
            return channel.contains("|");
        }
        return false;
    }

    /**
     * First entry without its weight: "ch1:70|ch2:30" gives "ch1", "ch1" gives "ch1", and an empty
     * or failed read gives "".
     */
    public String getFirstChannel() {
        String firstChannel = "";
        try {
            String umengChannel = ChannelUtil.getInstance().getUmengChannel();
            if (umengChannel != null && !umengChannel.isEmpty()) {
                String[] channelArr = umengChannel.split("\\|");
                firstChannel = channelArr[0];
                if (firstChannel.contains(":")) {
                    firstChannel = firstChannel.substring(0, firstChannel.indexOf(":"));
                }
                LogUtils.logMessage("" + firstChannel);
            } else {
                LogUtils.logMessage("渠道标识为空");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return firstChannel;
    }

    /**
     * Unlike the other meta-data readers, caches "" as well, so the entry is read only once even
     * when absent; the null check covers both an exception and a null conversion result.
     */
    public String getChannelGroup() {
        if (channelGroupMeta == null) {
            try {
                channelGroupMeta = CommonUtils.toStringValue(AppInfoUtils.getApplicationInfo(ActivityStack.getContext()).metaData.get(channelGroupKey));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (channelGroupMeta == null) {
                channelGroupMeta = "";
            }
        }
        return channelGroupMeta;
    }

    /**
     * Order: the test-mode publishChannel, then the stored APPLocal value, then a value derived
     * from the device MCC, which is persisted. An empty derived result is stored too, but fails
     * the isEmpty check, so it is derived again on the next call.
     */
    public String getRegion() {
        if (!TextUtils.isEmpty(publishChannel)) {
            return publishChannel;
        }
        String appLocal = SharedPreferencesUtil.getInstance().getString(appContext, "APPLocal", "");
        if (!TextUtils.isEmpty(appLocal)) {
            LogUtils.logInfo("COM-ChannelUtil", "" + appLocal);
            return appLocal;
        }
        String mcc = DevicesUtils.getMcc(appContext);
        String locale = LocaleUtils.getInstance().getLocale(appContext);
        String language = DevicesUtils.getLanguage(appContext);

        String publishLocal = AppConfig.getString("PublishLocal", "");
        // A value without any colon is treated as empty; splitting "" gives one entry without a
        // colon, which the length check skips, so the region becomes "".
        if (publishLocal == null || publishLocal.length() == 0 || publishLocal.indexOf(":") == -1) {
            publishLocal = "";
        }
        String[] channelArr = null;

        // locale and language are only logged; the match below uses just the MCC.
        LogUtils.logInfo("COM-ChannelUtil",""+locale+""+language+""+mcc+""+publishLocal);
        channelArr = publishLocal.split(",");

        appLocal = "";
        if (channelArr != null && channelArr.length > 0) {
            // Each entry is mcc:region; the MCC must end with the entry's code, and a later match
            // overwrites an earlier one. Example: PublishLocal "460:cn,310:us" with mcc "310"
            // gives "us".
            for (String channel : channelArr) {
                String[] mccRegion = channel.split(":");
                if (mccRegion.length == 2) {
                    if (mcc.endsWith(mccRegion[0])) {
                        appLocal = mccRegion[1];
                    }
                }
            }
        }
        LogUtils.logInfo("COM-ChannelUtil", "首次获取地区:" + appLocal);
        SharedPreferencesUtil.getInstance().setString(appContext, "APPLocal", appLocal);
        return appLocal;
    }

    public String getChannel2() {
        // Empty means not read yet, so a missing meta-data entry is looked up again on each call.
        if (TextUtils.isEmpty(channel2)) {
            try {
                Object data = AppInfoUtils.getApplicationInfo(ActivityStack.getContext()).metaData.get(channel2Key);
                channel2 = CommonUtils.toStringValue(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return channel2;
    }

    /**
     * Returns -1 unless KeyboardUtils.isInstallVersion holds; otherwise reads the ad A/B group
     * saveChannel stored (0, 1 or -1), with the same int-then-string fallback as getChannelId.
     */
    public int getChannelAdId() {
        if (!KeyboardUtils.isInstallVersion(appContext)) {
            return -1;
        } else {
            int channelId = -1;
            try {
                channelId = SharedPreferencesUtil.getInstance().getInt(appContext, umengChannelAdIdKey, -1);
            } catch (Exception e) {
                LogUtils.logError("获取渠道ID出错:" + e.getMessage());
                try {
                    String value = SharedPreferencesUtil.getInstance().getString(appContext, umengChannelAdIdKey, "-1");
                    channelId = CommonUtils.toInt(value, -1);
                } catch (Exception ex) {
                    LogUtils.logError("获取渠道ID出错2:" + ex.getMessage());
                }
            }
            return channelId;
        }
    }

    /**
     * Writes only once init has supplied a context; a test-mode cachedChannelId still takes
     * precedence over this value in getChannelId.
     */
    public void setChannelId(int channelId) {
        if (appContext != null) {
            //内部默认针对也使用该Key进行了AB操作
            SharedPreferencesUtil.getInstance().setInt(appContext, umengChannelIdKey, channelId);
            LogUtils.logMessage("外部设置渠道ID为:" + channelId);
        }
    }

    /**
     * Same -9999 absent marker and cacheChannelInfo fallback as getChannelType, but fills
     * channelId.
     */
    public String getChannelIdString() {
        if(channelId == null) {
            int cType = SharedPreferencesUtil.getInstance().getInt(ActivityStack.getContext(), "", -9999);
            if(-9999 == cType) {
                cacheChannelInfo();
            } else {
                channelId = ""+cType;
            }
        }
        return channelId;
    }

    /**
     * Only when KeyboardUtils.isAdsABTest holds: a trailing "1" becomes "9", otherwise "9" is
     * appended, so "ch01" gives "ch09" and "ch02" gives "ch029"; otherwise the name is unchanged.
     */
    private String applyAbTestSuffix(String channel) {
        if (KeyboardUtils.isAdsABTest()) {
            if (channel.endsWith("1")) {
                String end = channel.substring(0, channel.length() - 1);
                channel = end + "9";
            } else {
                channel = channel + "9";
            }
        }
        return channel;
    }

    /**
     * An ad group of -1 means nothing is stored yet (or this is not an install version), so
     * getChannel runs to assign and persist a channel, and both ids are read again.
     */
    private void cacheChannelInfo() {
        int id = getInstance().getChannelId();
        int adId = getInstance().getChannelAdId();

        if (-1 == adId) {
            getInstance().getChannel();
            id = getInstance().getChannelId();
            adId = getInstance().getChannelAdId();
        }

        // Index 0 or -1 maps to 9 when the ad group is 1, else 0; any other index is the type.
        // Examples: id 0, adId 1 gives 9; id 2 gives 2; id -1, adId -1 gives 0.
        int cType = (0 == id || -1 == id) ? (1 == adId ? 9 : 0) : id;
        channelType = ""+cType;
        channelId = ""+id;

        // 存储渠道类型
        SharedPreferencesUtil
                .getInstance().setInt(ActivityStack.getContext(), "", cType);
        // 存储渠道ID
        SharedPreferencesUtil
                .getInstance().setInt(ActivityStack.getContext(), "", id);
    }

    /**
     * Order: test-mode channel, field cache, stored channel, then a new assignment parsed from the
     * umengChannel meta-data.
     */
    public String getChannel() {
        //测试版渠道号和发布版渠道号
        if (!TextUtils.isEmpty(testChannel)) {
            return testChannel;
        }
        if (cachedChannel != null) {
            return cachedChannel;
        }

        // A stored empty value falls through, so parsing and random assignment run again.
        cachedChannel = SharedPreferencesUtil.getInstance().getString(appContext, umengChannelKey, "");
        if (!TextUtils.isEmpty(cachedChannel)) {
            return cachedChannel;
        }
        try {
            String umengChannel = getUmengChannel();
            // Caching "" in the field makes later calls return "" at the cache check without
            // rereading the meta-data.
            if (TextUtils.isEmpty(umengChannel)) {
                LogUtils.logWarn("COM-ChannelUtil", "");
                cachedChannel = "";
                return "";
            } else if (umengChannel.contains("|") && !umengChannel.contains(":")) {
                LogUtils.logInfo("COM-ChannelUtil", "多渠道。没有比例" + umengChannel);
                String[] channelArr = umengChannel.split("\\|");
                int channelId = DensityUtils.randomInt(0, channelArr.length - 1);
                String channel = channelArr[channelId];
                //cId为0添加一层广告ab测
                if (channelId == 0) {
                    int abTest = DensityUtils.randomInt(0, 1);
                    if (abTest == 0) {
                        return saveChannel(channel, channelId, abTest);
                    } else {
                        return saveChannel(applyAbTestSuffix(channel), channelId, abTest);
                    }
                } else {
                    return saveChannel(channel, channelId, -1);
                }
            } else if (!umengChannel.contains("|") || !umengChannel.contains(":")) {
                LogUtils.logInfo("COM-ChannelUtil", "只有单一渠道：" + umengChannel);
                umengChannel = umengChannel.split(":")[0]; // 单一渠道的比例不算入渠道名
                int abTest = DensityUtils.randomInt(0, 1);
                if (abTest == 0) {
                    return saveChannel(umengChannel, -1, abTest);
                } else {
                    return saveChannel(applyAbTestSuffix(umengChannel), -1, abTest);
                }
                // 多渠道-有比例
            } else {
                // Weighted channels: each entry gets the range [sum before it, sum including it]
                // divided by the total. Example "a:1|b:3": a covers [0, 0.25], b covers [0.25,
                // 1.0]; random 0.6 picks b, saved as index 1 with group -1, while 0.1 picks a,
                // index 0, which gets the coin flip.
                LogUtils.logInfo("COM-ChannelUtil", "多渠道。有比例：" + umengChannel);
                String[] channelArr = umengChannel.split("\\|");
                List<ChannelRange> rangeArrayList = new ArrayList<>();
                int start = 0;
                int totalWeight = 0;
                for (String channelStr : channelArr) {
                    String channel = channelStr.split(":")[0];
                    int weight = Integer.parseInt(channelStr.split(":")[1]);
                    totalWeight += weight;

                    ChannelRange range = new ChannelRange(start, weight, channel);
                    rangeArrayList.add(range);
                    start++;
                }
                // 渠道比例的总和必须大于0的
                if (totalWeight == 0) {
                    throw new IllegalArgumentException("当前渠道配置有误，请检查渠道比例配置是否都为0");
                }
                double randomNum = Math.random();
                LogUtils.logInfo("COM-ChannelUtil", "渠道随机数：" + randomNum);
                int preTotalWeight = 0;
                for (int i = 0; i < rangeArrayList.size(); i++) {
                    ChannelRange range = rangeArrayList.get(i);
                    // 计算区间的上下限
                    range.setLowerBound(preTotalWeight * 1.0 / totalWeight);
                    preTotalWeight += range.getWeight();
                    range.setUpperBound(preTotalWeight * 1.0 / totalWeight);
                    // Leading entries with weight 0 get the range [0, 0] and are skipped, since
                    // Math.random can return exactly 0.0.
                    if (preTotalWeight <= 0) {
                        continue;
                    }
                    // Both bounds are inclusive, so a random value on a shared boundary goes to
                    // the earlier entry.
                    if (randomNum >= range.getLowerBound() && randomNum <= range.getUpperBound()) {
                        LogUtils.logInfo("COM-ChannelUtil", "渠道随机数匹配到的区间：" + range.getLowerBound() + "" + range.getUpperBound());
                        int channelId = range.getStart();
                        LogUtils.logInfo("COM-ChannelUtil", "" + channelId);
                        String channel = range.getChannel();
                        LogUtils.logInfo("COM-ChannelUtil", "渠道随机数匹配到的渠道：" + channel);

                        //cId为0添加一层广告ab测
                        if (channelId == 0) {
                            int adab = DensityUtils.randomInt(0, 1);
                            if (adab == 0) {
                                return saveChannel(channel, channelId, adab);
                            } else {
                                return saveChannel(applyAbTestSuffix(channel), channelId, adab);
                            }
                        } else {
                            return saveChannel(channel, channelId, -1);
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.logInfo("COM-ChannelUtil", "渠道读取异常：" + e.getMessage());
            ErrorReporter.getInstance().report(appContext,"渠道读取异常:" + e.getMessage(),true);
        }
        // Reached after an exception or when no range matched; caching "" stops further parsing on
        // later calls until the field is replaced.
        cachedChannel = "";
        return "";
    }

    /**
     * One weighted channel entry: start is the entry's index in the parsed list, which becomes the
     * saved channel index; getChannel sets the bounds as fractions of the total weight.
     */
    static class ChannelRange {

        private int start;// 起始值
        private int weight;// 权重
        private String channel;// 渠道号
        private double lowerBound;// 区间下限
        private double upperBound;// 区间上限

        public ChannelRange(int start, int weight, String channel) {
            this.start = start;
            this.weight = weight;
            this.channel = channel;
        }

        public double getLowerBound() {
            return lowerBound;
        }

        public void setLowerBound(double lowerBound) {
            this.lowerBound = lowerBound;
        }

        public void setUpperBound(double upperBound) {
            this.upperBound = upperBound;
        }

        public double getUpperBound() {
            return upperBound;
        }

        public String getChannel() {
            return channel;
        }

        public int getWeight() {
            return weight;
        }

        public int getStart() {
            return start;
        }

    }

    /**
     * Appends "-" plus getRegion when the name contains the substring tested below or the
     * channelEndWithLocal flag is set, then persists name, index and ad group under the current
     * keys and caches the name so getChannel returns it without a preference read.
     */
    public String saveChannel(String channel, int channelId, int adId) {
        // google 渠道或配置要求时，在渠道后追加地区标记
        boolean channelcfg = AppConfig.getBoolean("channelEndWithLocal", false);
        if (channel.contains("google") || channelcfg) {
            String region = getRegion();
            channel = channel + "-" + region;
        }

        SharedPreferencesUtil.getInstance().setString(appContext, umengChannelKey, channel);
        SharedPreferencesUtil.getInstance().setInt(appContext, umengChannelIdKey, channelId);
        SharedPreferencesUtil.getInstance().setInt(appContext, umengChannelAdIdKey, adId);

        LogUtils.logInfo("COM-ChannelUtil", "渠道,channel=" + channel + ", channel id = " + channelId + "" + adId);
        cachedChannel = channel;
        return channel;
    }

    /**
     * 获取友盟统计使用的渠道信息
     */
    public String getUmChannel() {
        // Only a non-empty result is memoized. Uses the first meta-data entry without its weight,
        // not the randomly assigned channel, and applies the same region suffix rule as
        // saveChannel: "a:60|b:40" gives "a", or "a-" plus the region when the suffix applies.
        if(!TextUtils.isEmpty(umChannel)) {
            return umChannel;
        }
        try {
            String u_mChannel = getUmengChannel();
            if (u_mChannel != null && !u_mChannel.isEmpty()) {
                u_mChannel = u_mChannel.split("\\|")[0];
                if (u_mChannel.contains(":")) {
                    u_mChannel = u_mChannel.substring(0, u_mChannel.indexOf(":"));
                }
                // google 渠道或配置要求时，在渠道后追加地区标记
                boolean channelcfg = AppConfig.getBoolean("channelEndWithLocal", false);
                if (u_mChannel.contains("google") || channelcfg) {
                    String region = getRegion();
                    umChannel = u_mChannel + "-" + region;
                }else{
                    umChannel = u_mChannel;
                }
            } else {
                LogUtils.logInfo("COM-ChannelUtil", "友盟渠道为空");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return umChannel;
    }
}
