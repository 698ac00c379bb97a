/*
 * Compares each broadcast's action with "finishActivity"; the matching branch is empty, so no
 * broadcast changes anything.
 */
package cn.lc.stats.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * @ClassName: 描述: 接收退出广播 FinishReceiver
 */
public class FinishReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if("finishActivity".equals(intent.getAction())){
        }
    }
}
