/*
 * Starts LocalService after the device finishes booting; every other action is ignored.
 */
package cn.lc.stats.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import cn.lc.stats.app.service.LocalService;

/**
 * @ClassName: 描述: 启动广播 MyScheduleReceiver
 */
public class MyScheduleReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("android.intent.action.BOOT_COMPLETED")) {
            Log.i("FFF", "在MyScheduleReceiver检测到开机启动，去启动服务");
            Intent service = new Intent(context, LocalService.class);
            service.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // From Android 8.0 a service started from the background must use
            // startForegroundService, and the platform then expects it to call startForeground
            // within a few seconds.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(service);
            } else {
                context.startService(service);
            }
        }
    }
}
