/*
 * Keeps launch history in persistent storage: a launch count per app version, a count per day, the
 * previous launch time, the first-play time and two day counters. Constructing the lazily created
 * singleton loads the per-version count and records this launch time; recordLaunch then increments
 * the counts. updateLaunchCount and updateConsecutiveDays both pass through initLaunchRecord, and
 * each raises its counter by one only when the given or computed day is larger than the stored
 * one. updateConsecutiveDays reads the firstPlayTime field that getDaysSinceFirstPlay fills, so
 * that method has to run first in the process. The static helpers read from LegacyPrefs for the
 * game app type and from ActivityStack's shared values otherwise.
 */
package com.common.common.utils;

import android.content.Context;
import android.content.res.AssetManager;

import com.common.common.AppType;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import codec.StringDecoder;

/**
 * 记录app启动次数与启动天数
 */
public class LaunchStatistics {
    // 当前版本启动次数
    private int updateLauncherCount = 0;
    // 当天启动次数
    private int previousCount = 0;
    // 是否当天首次启动
    private boolean isFirstToday = false;
    // 最后一次启动时间
    private long lastLaunchTime = 0;
    //累计启动天数
    private Integer storedLaunchCount;
    //最后一次记录的启动天数
    private Integer lastSavedDay;
    //本地存储，连续启动次数
    private Integer consecutiveDays;
    //距离首次启动的天数
    private Integer daysSinceFirst;
    //首次启动时间
    private long firstPlayTime;
    //是否可用
    private boolean enabled = true;
    //双重校验单例
    private volatile static LaunchStatistics instance = null;

    /**
     * Only reads the per-version count; recordLaunch does the increment. recordLastLaunch runs
     * here, so lastLaunchTime holds the previous launch's time from the first getInstance call
     * onward.
     */
    private LaunchStatistics() {
        updateLauncherCount = com.common.common.ActivityStack.getSharedInt("UpdateUserLauncherCount_" +
                com.common.common.ActivityStack.getVersionTag(com.common.common.ActivityStack.getContext()), 0);
        //记录启动时间
        recordLastLaunch();

    }

    /**
     * Returns 0 for a null context and at least 1 otherwise. For the game type the stored value is
     * only read, with 0 mapped to 1 and nothing written. For other types, an empty shared value is
     * first copied from LegacyPrefs when the oldVersion.txt asset exists, and a value that is
     * still 0 is saved as 1.
     */
    public static int getPlayTimes(Context context) {
        if (context != null) {
            if (AppType.C_GAME_APP.equals(com.common.common.ActivityStack.getAppType())) {
                int playTimes = LegacyPrefs.getInstance(context).getInt("user_playTimes", 0);
                //没有值的情况，因为老版本是1起步
                if (playTimes == 0) {
                    return 1;
                }
                return playTimes;
            } else {
                int playTimes = com.common.common.ActivityStack.getSharedInt("user_playTimes", 0);
                //没有值的情况，因为老版本是1起步
                if (playTimes == 0) {
                    if (hasOldVersionFile("oldVersion.txt")) {
                        playTimes = LegacyPrefs.getInstance(context).getInt("user_playTimes", 0);
                        com.common.common.ActivityStack.setSharedInt("user_playTimes", playTimes);
                    }
                }
                if (playTimes == 0) {
                    playTimes = 1;
                    com.common.common.ActivityStack.setSharedInt("user_playTimes", playTimes);
                }
                return playTimes;
            }
        }
        return 0;
    }

    /**
     * Times are in seconds since the epoch, cast to int. In the game branch a missing value
     * returns the current time without saving it, so repeated calls can differ. The other branch
     * saves the current time, so later calls return the same value.
     */
    public static int getFirstPlayTime(Context context) {
        if (context != null) {
            if (AppType.C_GAME_APP.equals(com.common.common.ActivityStack.getAppType())) {
                int firstPlayTime = LegacyPrefs.getInstance(context).getInt("user_firstPlayTime", 0);
                if (firstPlayTime == 0) {
                    firstPlayTime = (int) (System.currentTimeMillis() / 1000);
                }
                return firstPlayTime;
            } else {
                long firstPlayTime = com.common.common.ActivityStack.getSharedInt("user_firstPlayTime", 0);
                if (firstPlayTime == 0) {
                    if (hasOldVersionFile("oldVersion.txt")) {
                        firstPlayTime = LegacyPrefs.getInstance(context).getInt("user_firstPlayTime", 0);
                        com.common.common.ActivityStack.setSharedInt("user_firstPlayTime", (int) firstPlayTime);
                    }
                }
                if (firstPlayTime == 0) {
                    firstPlayTime = System.currentTimeMillis() / 1000;
                    com.common.common.ActivityStack.setSharedInt("user_firstPlayTime", (int) firstPlayTime);
                }
                return (int) firstPlayTime;
            }
        }
        return 0;
    }

    /**
     * Opens and immediately closes the asset only to test that it exists. Any exception, including
     * a missing file, is logged and gives false. It uses ActivityStack's context, not a context
     * passed by the caller.
     */
    private static boolean hasOldVersionFile(String path) {
        //assets目录是否包含此文件
        AssetManager assetManager = com.common.common.ActivityStack.getContext().getAssets();
        InputStream is;
        try {
            is = assetManager.open(path);
            is.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.d("COM-AppLuncherDay", path + "");
        }
        return false;
    }

    /**
     * 记录每日数据，替换原来第一天的一次性数据
     */
    private void recordDailyLaunch(Context context) {
        // The key ends with the launcher-day value, so each day gets its own counter. A stored 0
        // means no launch yet that day and sets isFirstToday. Example: the second launch of a day
        // reads 1 and stores 2.
        String dailyLaunchCountKey = "UpdateUserLauncherCount_" + com.common.common.KeyboardUtils.getLauncherDays(context);
        previousCount = com.common.common.ActivityStack.getSharedInt(dailyLaunchCountKey, 0);
        if (previousCount == 0) {
            isFirstToday = true;
        }
        com.common.common.ActivityStack.setSharedInt(dailyLaunchCountKey, ++previousCount);
    }

    //程序启动一次  保存几个值
    //当前是第几天    (从1开始)
    //当前第几天启动（从1开始）
    public static LaunchStatistics getInstance() {
        // Double-checked locking on the volatile field, so the constructor's storage reads and
        // writes happen once per process.
        if (instance == null) {
            synchronized (LaunchStatistics.class) {
                if (instance == null) {
                    instance = new LaunchStatistics();
                }
            }
        }
        return instance;
    }

    /**
     * 获取累计启动的天数
     *
     * @param activeDays 活跃天数
     * @return 返回的天数
     */
    public int updateLaunchCount(int activeDays) {
        if (!initLaunchRecord(activeDays)) {
            return 0;
        }
        // Loaded from storage once per process. -1 means no record yet, so the counter starts at 1
        // and is saved.
        if (storedLaunchCount == null) {
            int value = SharedPreferencesUtil.getInstance().getInt(StringDecoder.decode(new byte[]{}, new byte[]{}), -1);
            if (value == -1) {
                SharedPreferencesUtil.getInstance().setInt(StringDecoder.decode(new byte[]{}, new byte[]{}), 1);
                //初始化第一天
                value = 1;
            }
            storedLaunchCount = value;
        }
        //如果当前启动天数大于记录天数 那就换天
        if (activeDays > lastSavedDay) {
            // The counter rises by exactly one however many days were skipped. Example:
            // lastSavedDay 3 and activeDays 5 store 5 as the day and turn a count of 2 into 3.
            lastSavedDay = activeDays;
            SharedPreferencesUtil.getInstance().setInt(StringDecoder.decode(new byte[]{}, new byte[]{}), lastSavedDay);
            //先++
            storedLaunchCount++;
            SharedPreferencesUtil.getInstance().setInt(StringDecoder.decode(new byte[]{}, new byte[]{}), storedLaunchCount);
        }
        return storedLaunchCount;
    }

    //返回上次启动时间
    public long getLastLaunchTime() {
        return lastLaunchTime;
    }

    /**
     * 初始化启动记录
     */
    public boolean initLaunchRecord(int activeDays) {
        //如果已经失效
        if (!enabled) {
            return false;
        }
        // Loaded once per process. If no day has been stored and the first call is on any day
        // other than 1, enabled is cleared and both update methods return 0 for the rest of the
        // process. Nothing is written in that case, so the next process checks again.
        if (lastSavedDay == null) {
            lastSavedDay = SharedPreferencesUtil.getInstance().getInt(StringDecoder.decode(new byte[]{}, new byte[]{}), -1);
            if (lastSavedDay == -1) {
                //需要保证从第一天开始  否则跳过
                if (activeDays != 1) {
                    enabled = false;
                    return false;
                } else {
                    SharedPreferencesUtil.getInstance().setInt(StringDecoder.decode(new byte[]{}, new byte[]{}), activeDays);
                    lastSavedDay = activeDays;
                }
            }
        }
        return true;
    }

    /**
     * 用户到今天为止，使用了几天。
     * 获取的第一次启动时间。
     * 比较当前时间与第一次启动时间
     * 差了几天返回几
     */
    public int getDaysSinceFirstPlay(Context context) {
        // Falls back to ActivityStack's context and returns 0 when neither context is available.
        if (context == null) {
            context = com.common.common.ActivityStack.getContext();
        }
        if (context == null) {
            return 0;
        }

        if (AppType.C_GAME_APP.equals(com.common.common.ActivityStack.getAppType())) {
            // Converts stored seconds to milliseconds in the field that updateConsecutiveDays
            // reads. A missing value leaves it 0, which leads to the day-1 result below.
            firstPlayTime = LegacyPrefs.getInstance(context).getInt("user_firstPlayTime", 0) * 1000L;
        } else {
            // This local variable, in seconds, shadows the field. Only the last assignment writes
            // the field, in milliseconds. Because this branch always stores a value, the field is
            // nonzero afterward.
            long firstPlayTime = com.common.common.ActivityStack.getSharedInt("user_firstPlayTime", 0);
            if (firstPlayTime == 0) {
                if (hasOldVersionFile("oldVersion.txt")) {
                    firstPlayTime = LegacyPrefs.getInstance(context).getInt("user_firstPlayTime", 0);
                    com.common.common.ActivityStack.setSharedInt("user_firstPlayTime", (int) firstPlayTime);
                }
            }
            //初始化本次启动，可能需要补齐老版本的数据
            if (firstPlayTime == 0) {
                firstPlayTime = System.currentTimeMillis() / 1000;
                com.common.common.ActivityStack.setSharedInt("user_firstPlayTime", (int) firstPlayTime);
            }
            this.firstPlayTime = firstPlayTime * 1000L;
        }


        // From here on, firstPlayTime is the field in milliseconds. The date formatting in the two
        // branches below only feeds debug logging in the Asia/Shanghai zone.
        if (firstPlayTime == 0) {
            //没启动时候，默认返回第一天
            if (LogUtils.isDebug) {
                long currentTimeMillis = System.currentTimeMillis();
                TimeZone timeZoneEntity = TimeZone.getTimeZone("Asia/Shanghai");
                SimpleDateFormat yyyyMMddFormatter = dateformat.DateFormats.getDateFormat();
                String curReportDate = DensityUtils.formatTime(currentTimeMillis, yyyyMMddFormatter, timeZoneEntity);
                com.common.common.ActivityStack.log("COM-AppLuncherDay",
                        String.format(Locale.ENGLISH, "首次运行，记录时间:%s",
                                curReportDate));
            }
            return 1;
        } else if (firstPlayTime > 0) {
            long currentTimeMillis = System.currentTimeMillis();
            if (LogUtils.isDebug) {
                TimeZone timeZoneEntity = TimeZone.getTimeZone("Asia/Shanghai");
                SimpleDateFormat yyyyMMddFormatter = dateformat.DateFormats.getDateFormat();
                String firstPlayDate = DensityUtils.formatTime(firstPlayTime, yyyyMMddFormatter, timeZoneEntity);
                String curReportDate = DensityUtils.formatTime(currentTimeMillis, yyyyMMddFormatter, timeZoneEntity);
                com.common.common.ActivityStack.log("COM-AppLuncherDay",
                        String.format(Locale.ENGLISH, "获取启动日期，首次运行时间:%s, 当前时间:%s", firstPlayDate, curReportDate));
            }
            // Adds 1 to DensityUtils.daysBetween, so a result of 0 counts as day 1. A negative
            // stored time falls through to 0.
            return DensityUtils.daysBetween(firstPlayTime, currentTimeMillis) + 1;
        } else {
            return 0;
        }
    }

    /**
     * 计算连续使用次数
     * 获取第一次启动的时间。
     * 比较时间差，如果大于已记录的天数就+1（最小为1）
     *
     * @param activeDays 活跃天数
     * @return 返回连续使用天数
     */
    public int updateConsecutiveDays(int activeDays) {
        if (!initLaunchRecord(activeDays)) {
            return 0;
        }
        int dayDistanceSinceFirst = 1;
        // Counts whole 24-hour periods of elapsed time, not calendar days. Example: 3.5 days after
        // first play gives 3 + 1 = 4. If getDaysSinceFirstPlay has not run in this process, the
        // field is 0 and the distance stays 1.
        if (firstPlayTime != 0) {
            //与首次启动时间差的天数
            dayDistanceSinceFirst = (int) ((System.currentTimeMillis() - firstPlayTime) / 86400 / 1000) + 1;//当天+1
        }
        // A clock set earlier than the first-play time gives a negative distance, which is raised
        // to 1.
        if (dayDistanceSinceFirst <= 0) {
            //无论如何最小是1.
            dayDistanceSinceFirst = 1;
        }
        if (daysSinceFirst == null) {
            int value = SharedPreferencesUtil.getInstance().getInt(StringDecoder.decode(new byte[]{}, new byte[]{}), -1);
            if (value == -1) {
                // The first record is seeded with the current distance, so the first call never
                // counts as an increase.
                SharedPreferencesUtil.getInstance().setInt(StringDecoder.decode(new byte[]{}, new byte[]{}), dayDistanceSinceFirst);
                //初始化为当前天数
                value = dayDistanceSinceFirst;
            }
            daysSinceFirst = value;
        }
        if (consecutiveDays == null) {
            int value = SharedPreferencesUtil.getInstance().getInt(StringDecoder.decode(new byte[]{}, new byte[]{}), -1);
            if (value == -1) {
                SharedPreferencesUtil.getInstance().setInt(StringDecoder.decode(new byte[]{}, new byte[]{}), 1);
                //初始化1
                value = 1;
            }
            consecutiveDays = value;
        }
        //如果天数大于已记录的天数
        if (dayDistanceSinceFirst > daysSinceFirst) {
            daysSinceFirst = dayDistanceSinceFirst;
            SharedPreferencesUtil.getInstance().setInt(StringDecoder.decode(new byte[]{}, new byte[]{}), dayDistanceSinceFirst);
            consecutiveDays++;
            SharedPreferencesUtil.getInstance().setInt(StringDecoder.decode(new byte[]{}, new byte[]{}), consecutiveDays);
        }
        return consecutiveDays;
    }

    public boolean isFirstToday() {
        return isFirstToday;
    }

    /**
     * 安装校验，包名与签名都需校验通过
     *
     * @return boolean 校验成功返回true, 失败false
     */
    public boolean passesInstallChecks() {
        // Both checks run before the results are combined, so the signature check happens even
        // when the package-name check fails.
        boolean installCheckPackageName = PackageChecker.getInstance().checkPackageName(com.common.common.ActivityStack.getContext());
        boolean signCheck = PackageChecker.getInstance().checkSignature(com.common.common.ActivityStack.getContext());
        return installCheckPackageName && signCheck;
    }

    /**
     * 读取上次启动时间，并保存本次启动时间
     */
    public void recordLastLaunch() {
        // Returns 0 on the very first launch. The stored time only moves forward, so after the
        // clock is set back the older, later value stays stored and is read next time.
        lastLaunchTime = SharedPreferencesUtil.getInstance().getLong("AppLastLaunchTime", 0);
        long curTime = System.currentTimeMillis();
        // 防止当前时间回退的情况
        if (curTime > lastLaunchTime) {
            SharedPreferencesUtil.getInstance().setLong("AppLastLaunchTime", curTime);
        }
        LogUtils.d("COM-AppLuncherDay",
                "appLastLaunchTime.>"
                        + lastLaunchTime + "<..curTime..>"
                        + curTime);
    }

    /**
     * Reads the count from storage again before incrementing, so each call adds one launch. It is
     * meant to run once per launch, after getInstance.
     */
    public void recordLaunch(Context context) {
        //记录启动次数
        String versionTag = com.common.common.ActivityStack.getVersionTag(context);
        String updateUserLauncherCountKey = "UpdateUserLauncherCount_" + versionTag;
        updateLauncherCount = com.common.common.ActivityStack.getSharedInt(updateUserLauncherCountKey, 0);
        updateLauncherCount++;
        com.common.common.ActivityStack.setSharedInt(updateUserLauncherCountKey, updateLauncherCount);
        // 记录每日数据，替换原来第一天的一次性数据
        recordDailyLaunch(context);

        if (LogUtils.isDebug) {
            String content = versionTag + "";
            com.common.common.ActivityStack.log("COM-AppLuncherDay",
                    content + updateLauncherCount + "" + previousCount + "");
        }
    }


    public int getLauncherCount() {
        return updateLauncherCount;
    }

    /**
     * Returns 0 when isInstallVersion reports true. Otherwise it returns the per-version count as
     * last loaded or incremented.
     */
    public int getCountIfNotInstalled() {
        if (!com.common.common.KeyboardUtils.isInstallVersion(com.common.common.ActivityStack.getContext())) {
            return updateLauncherCount;
        }
        return 0;
    }

}
