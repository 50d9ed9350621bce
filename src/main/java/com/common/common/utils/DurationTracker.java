/*
 * Measures how long named events take. start or setStartTime records a millisecond timestamp under
 * a name in a shared concurrent map. stop computes the time elapsed since then, removes the entry
 * and reports a positive duration as an event carrying the name and a "_duration_ms" value.
 * Callers must obtain the object through getInstance, because only that path runs init to create
 * the map before any other method touches it.
 */
package com.common.common.utils;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import codec.StringDecoder;

/**
 * <p>类描述： 事件时长统计上报</p>
 */
public class DurationTracker {
    /**
     * Maps event name to epoch milliseconds. It stays null until init runs, and it is
     * package-visible.
     */
    ConcurrentHashMap<String, Long> timestamps;
    private static DurationTracker instance;

    private DurationTracker() {
    }

    /**
     * Synchronized, so only one instance is created. init runs once, right after construction,
     * before the instance is handed out.
     */
    public static synchronized DurationTracker getInstance() {
        if (instance == null) {
            instance = new DurationTracker();
            instance.init();
        }
        return instance;
    }

    public void init(){
        timestamps = new ConcurrentHashMap<>();
    }

    /**
     * Lets a caller supply a start time captured elsewhere. A null or empty name is ignored, and a
     * later start or setStartTime with the same name overwrites the value.
     */
    public void setStartTime(String name,long time){
        if (!TextUtils.isEmpty(name)){
            timestamps.put(name,time);
        }
    }

    /**
     * 业务开始时调用，结束时调用 stop(String)
     *
     * @param name ,开始、结束时用同一个标识。
     */
    public void start(String name) {
        if (!TextUtils.isEmpty(name)) {
            timestamps.put(name, System.currentTimeMillis());
        }
    }

    /**
     * 业务结束时调用，计算耗时并上报
     *
     * @param name ,开始、结束时用同一个标识。
     */
    public void stop(String name) {
        if (TextUtils.isEmpty(name)) {
            return ;
        }
        if (timestamps.containsKey(name)) {
            // Read before the entry is removed, because getElapsed looks the name up in the map. A
            // null result (zero or negative elapsed time) skips the report, but the entry is still
            // removed.
            Long duration = getElapsed(name);
            timestamps.remove(name);
            if (null != duration && 0 < duration) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("name", name);
                map.put("_duration_ms", duration);
                stats.AdReportSink.reportEvent(StringDecoder.decode(new byte[]{}, new byte[]{}), map, 1);
            }
        }
    }

    /**
     * 计算两个标识记录时间的差值，两者都需存在。
     * @param begin 开始
     * @param end 结束
     * @return 时长
     */
    public Long getDuration(String begin,String end){
        Long beginTime = timestamps.get(begin);
        Long endTime = timestamps.get(end);
        if (beginTime != null && endTime != null){
            // The order of the two names does not matter: begin 1000 and end 400 give -600, which
            // is flipped to 600. If either name is missing, the result is null.
            long duration = endTime - beginTime;
            if (duration <= 0){
                duration = -duration;
            }
            return duration;
        }
        return null;
    }

    /**
     *计算从记录时间到现在的耗时
     * @param name id
     * @return 耗时，没有记录或不大于0时返回null
     */
    public Long getElapsed(String name){
        Long beginTime = timestamps.get(name);
        if (beginTime != null){
            // Example: started at 5000 and now 5250 returns 250. Equal times, or a clock that
            // moved back, return null.
            long elapsed = System.currentTimeMillis() - beginTime;
            if (elapsed > 0){
                return elapsed;
            }
        }
        return null;
    }
}
