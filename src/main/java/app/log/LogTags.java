/*
 * Holds log tag strings decoded once when the class loads, plus a private switch that gates the
 * DurationTracker start and stop calls made through this class.
 */
package app.log;

import com.common.common.utils.DurationTracker;

import codec.StringDecoder;

/***
 * 日志打印工具类
 */
public class LogTags {

    /**
     * The decoded strings are public mutable statics, so any caller can reassign them.
     */
    public static String tagOne = StringDecoder.decode(new byte[] {}, new byte[] {});
    public static String tagTwo = StringDecoder.decode(new byte[] {}, new byte[] {});
    public static String tagThree = StringDecoder.decode(new byte[] {}, new byte[] {});
    public static String tagFour = StringDecoder.decode(new byte[] {}, new byte[] {});
    public static String tagFive = StringDecoder.decode(new byte[] {}, new byte[] {});
    public static String tagSix = StringDecoder.decode(new byte[] {}, new byte[] {});
    public static String tagSeven = StringDecoder.decode(new byte[] {}, new byte[] {});
    public static String tagEight = StringDecoder.decode(new byte[] {}, new byte[] {});
    public static String tagNine = StringDecoder.decode(new byte[] {}, new byte[] {});
    public static String tagTen = StringDecoder.decode(new byte[] {}, new byte[] {});
    private static String tagEleven = StringDecoder.decode(new byte[] {}, new byte[] {});

    /***
     * 日志开关 方便切换
     */
    private static boolean LOG_BASIS = false;

    /**
     * Forwards the label to DurationTracker only while LOG_BASIS is true; it starts false and no
     * code here assigns it, so these calls are skipped.
     */
    public static void startTracking(String data){
        if (LOG_BASIS)
            DurationTracker.getInstance().start(data);
    }

    /**
     * Gated by the same switch as startTracking.
     */
    public static void stopTracking(String data){
        if (LOG_BASIS)
            DurationTracker.getInstance().stop(data);
    }
}
