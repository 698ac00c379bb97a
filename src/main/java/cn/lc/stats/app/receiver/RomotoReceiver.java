/*
 * Accepts broadcasts but does nothing with them; onReceive has an empty body.
 */
package cn.lc.stats.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * @ClassName: 描述: 接收服务端消息 RomotoReceiver
 */
public class RomotoReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

    }
}
