/*
 * Reacts to storage mount, unmount and eject broadcasts by starting LocalService and RomotoService
 * with plain startService calls, then registering a NetWorkReceiver for Wi-Fi and connectivity
 * changes; any other action is ignored. The listener is registered on the Context handed to
 * onReceive. The netWorkReceiver field lets one MediaRecevicer object register it at most once,
 * however many matching broadcasts that object receives.
 */
package cn.lc.stats.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.util.Log;

import cn.lc.stats.app.service.LocalService;
import cn.lc.stats.app.service.RomotoService;

/**
 * @ClassName: 描述: MediaRecevicer
 */
public class MediaRecevicer extends BroadcastReceiver {

    private String MEDIA_MOUNTED = Intent.ACTION_MEDIA_MOUNTED; // 开机sd挂载
    private String MEDIA_UNMOUNTED = Intent.ACTION_MEDIA_UNMOUNTED; // 卸载sd卡
    private String MEDIA_EJETC = Intent.ACTION_MEDIA_EJECT;
    Context context;
    private NetWorkReceiver netWorkReceiver;

    @Override
    public void onReceive(Context context, Intent intent) {
        String ACTION = intent.getAction();
        // Mounting, unmounting and ejecting storage all restart both services in the same way,
        // and the first of them starts the network listener.
        if (ACTION.equals(MEDIA_MOUNTED) || ACTION.equals(MEDIA_UNMOUNTED) || ACTION.equals(MEDIA_EJETC)) {
            Log.i("FFF", "在MediaRecevicer检测到开机sd挂载，去启动服务");
            // 启动服务
            Intent service = new Intent(context, LocalService.class);
            service.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startService(service);

            Intent roser = new Intent(context, RomotoService.class);
            service.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startService(roser);
            //注册广播
            IntentFilter mFilter = new IntentFilter();
            mFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            mFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            if (netWorkReceiver == null) {
                netWorkReceiver = new NetWorkReceiver();
                context.registerReceiver(netWorkReceiver, mFilter);
            }
        }
    }
}
