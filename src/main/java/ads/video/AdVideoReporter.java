/*
 * Reports video ad failures as an "ortb_video_data" event through AdReportSink, with the ad type,
 * the error type and, when one is given, the failing ad markup or URL.
 */
package ads.video;

import stats.AdReportSink;

import android.text.TextUtils;

import java.util.HashMap;

/**
 * 视频广告上报通道实现
 */
public class AdVideoReporter {

    public static void reportEmpty(int adType, String error){

    }
    public static void reportError(int adType, String error){
        reportErrorWithUrl(adType, error, "");
    }

    public static void reportErrorWithUrl(int adType,String error, String adm){
        HashMap<String,Object> param = new HashMap<>(4);
        param.put("video_ad_type",adType);
        param.put("video_error_type",error);
        // The URL entry is added only for a non-empty adm, so reportError's empty string leaves it
        // out of the event.
        if (!TextUtils.isEmpty(adm)){
            param.put("video_error_url",adm);
        }
        AdReportSink.reportEvent("ortb_video_data",param,1);
    }
}
