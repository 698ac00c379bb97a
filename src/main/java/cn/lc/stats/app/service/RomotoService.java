/*
 * A second keep-alive service, with no receivers and no foreground notification. Each start
 * resumes JPush unless isPush is stored as "false", and START_STICKY asks the system to restart it
 * after a kill.
 */
package cn.lc.stats.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.jpush.android.api.JPushInterface;
import cn.lc.stats.app.common.constant.SystemUtils;

/**
 * @ClassName: 描述: 守护服务 RomotoService
 */
public class RomotoService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Same rule as LocalService: only the exact text "false" stops the resume.
        if (!"false".equals(SystemUtils.getSharedPreferences(this, "isPush"))) {
            JPushInterface.resumePush(this);
        }
        return START_STICKY;
    }
}
