/*
 * On each minute-tick broadcast, reads the stored "isPush" preference and resumes JPush delivery
 * unless the value is exactly "false". Any other value, the empty string included, resumes it, and
 * other actions are ignored.
 */
package cn.lc.stats.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.lc.stats.app.common.constant.SystemUtils;

/**
 * @ClassName: 描述: 系统设置改变广播 DataChangeReceiver
 */
public class DataChangeReceiver extends BroadcastReceiver {

    private String TIME_TICK = Intent.ACTION_TIME_TICK;
    private String isPush;

    @Override
    public void onReceive(Context context, Intent intent) {
        isPush = SystemUtils.getSharedPreferences(context, "isPush");
        if (TIME_TICK.equals(intent.getAction())) {
            Log.i("FFF", "时钟广播启动");
            if (!"false".equals(isPush)) {
                JPushInterface.resumePush(context);
            }
        }
    }

}
