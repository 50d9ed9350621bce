/*
 * Checks through PackageManager whether any installed receiver matches a given broadcast intent.
 */
package app.intent;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * @describe 广播消息工具类
 */
public class BroadcastUtils {
    /**
     * 判断广播是否已注册并有接收者存在
     * @param context
     * @param broadcast 广播消息
     * @return true 代表有接收者
     */
    public static boolean hasBroadcastReceiver(Context context, Intent broadcast){
        PackageManager pm = context.getPackageManager();
        // Flags of 0 request no extra filtering; a null or empty result list both give false.
        List<ResolveInfo> receivers = pm.queryBroadcastReceivers(broadcast, 0);
        if(receivers != null && receivers.size() > 0){
            return true;
        }else {
            return false;
        }
    }
}
