/*
 * Keeps the app running as a sticky service. While it exists it listens for minute ticks and for
 * storage mount, unmount and eject broadcasts, and every start resumes JPush unless push was
 * switched off. The receivers are registered in onCreate and unregistered in onDestroy, so both
 * fields must stay set for the service's whole lifetime. On Android O and later each start also
 * makes it a foreground service with a minimal-importance notification.
 */
package cn.lc.stats.app.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import cn.jpush.android.api.JPushInterface;
import cn.lc.stats.app.common.constant.SystemUtils;
import cn.lc.stats.app.receiver.DataChangeReceiver;
import cn.lc.stats.app.receiver.MediaRecevicer;
import cn.lc.stats.app.ui.R;

/**
 * @ClassName: 描述: 守护服务 LocalService，运行期间注册时钟和SD卡广播
 */
public class LocalService extends Service {

    private DataChangeReceiver dataChangeReceiver;
    private MediaRecevicer mediaRecevicer;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // 时钟广播只能动态注册
        dataChangeReceiver = new DataChangeReceiver();
        registerReceiver(dataChangeReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        IntentFilter mediaFilter = new IntentFilter();
        mediaFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        mediaFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        mediaFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        // Storage broadcasts carry a file: data URI, so without this scheme the filter would match
        // none of them.
        mediaFilter.addDataScheme("file");
        mediaRecevicer = new MediaRecevicer();
        registerReceiver(mediaRecevicer, mediaFilter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // From Android O on it may have been started with startForegroundService (MyScheduleReceiver),
        // and only a foreground service keeps running there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // The platform allows an existing channel to be created again with the same id, so
            // every start may repeat this call.
            manager.createNotificationChannel(new NotificationChannel("LocalService", getString(R.string.app_name), NotificationManager.IMPORTANCE_MIN));
            // Notification id 1 is used on every start, so repeated starts keep a single
            // notification.
            startForeground(1, new Notification.Builder(this, "LocalService")
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(getString(R.string.app_name))
                    .build());
        }
        // Only the exact stored text "false" under isPush stops the resume; a missing or any other
        // value resumes push.
        if (!"false".equals(SystemUtils.getSharedPreferences(this, "isPush"))) {
            JPushInterface.resumePush(this);
        }
        // START_STICKY asks the system to recreate the service after it is killed, and this method
        // may then get a null intent, which it never reads.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Unregistering in onDestroy matches the registration in onCreate, so no receiver outlives
        // the service.
        unregisterReceiver(dataChangeReceiver);
        unregisterReceiver(mediaRecevicer);
        super.onDestroy();
    }
}
