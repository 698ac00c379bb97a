/*
 * Resumes JPush delivery for any broadcast it receives, without checking the action, when the
 * stored "isPush" preference is empty or "true"; "false" or any other value leaves push as it is.
 */
package cn.lc.stats.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;
import cn.lc.stats.app.common.constant.SystemUtils;

/**
 * @ClassName: 描述: 启动广播 LocalReceiver
 */
public class LocalReceiver extends BroadcastReceiver {

    private String isPush;

    @Override
    public void onReceive(Context context, Intent intent) {
        isPush = SystemUtils.getSharedPreferences(context, "isPush");
        if ("".equals(isPush) || "true".equals(isPush)) {
            JPushInterface.resumePush(context);
        }
    }
}
