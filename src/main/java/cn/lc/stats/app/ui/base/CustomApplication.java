/*
 * Application subclass that runs when the process starts. It applies an optional server override,
 * opens the shared xUtils database into static fields, and gives the daemon library two process
 * configurations plus a listener whose callbacks do nothing.
 */
package cn.lc.stats.app.ui.base;

import android.content.Context;
import android.graphics.Bitmap;

import cn.lc.stats.app.common.constant.SystemConfig;
import cn.lc.stats.app.common.util.LogUtil;
import cn.lc.stats.app.receiver.LocalReceiver;
import cn.lc.stats.app.receiver.RomotoReceiver;
import cn.lc.stats.app.service.LocalService;
import cn.lc.stats.app.service.RomotoService;

import com.lidroid.xutils.DbUtils;
import com.marswin89.marsdaemon.DaemonApplication;
import com.marswin89.marsdaemon.DaemonConfigurations;

/**
 * application类 实现
 */
public class CustomApplication extends DaemonApplication {

    /**
     * Set in onCreate only after init returns; if init throws, this stays null.
     */
    public static CustomApplication app;
    public static DbUtils db;
    public static Bitmap imgHead;
    public static Bitmap imgload;
    public static Bitmap galleryload;

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            init();
            app = this;
            // The database is created at version 1 with a null upgrade listener, and transactions
            // and debug logging are both turned on. Any exception here is caught below, so db may
            // be left null.
            db = DbUtils.create(this, "db_data_cxz.db", 1, null);
            db.configAllowTransaction(true);
            db.configDebug(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTrimMemory(int level) {
        // Logs the trim level as an error-level entry tagged SYS_LEVEL, then passes it on to the
        // superclass.
        LogUtil.e("SYS_LEVEL", level + "");
        super.onTrimMemory(level);
    }

    private void init() {
        // The system property stats.http points the app at another server, e.g. http://127.0.0.1:8090/
        String http = System.getProperty("stats.http");
        if (http != null) {
            // reGet runs only when the property is present; otherwise HTTP keeps its default
            // value.
            SystemConfig.HttpConfig.HTTP = http;
            SystemConfig.URL.reGet();
        }
    }


    @Override
    public void attachBaseContextByDaemon(Context base) {
        super.attachBaseContextByDaemon(base);
    }

    @Override
    protected DaemonConfigurations getDaemonConfigurations() {
        // Each configuration pairs a process name with a service and a receiver, passed in as
        // canonical class names.
        DaemonConfigurations.DaemonConfiguration configurationLocal = new DaemonConfigurations.DaemonConfiguration(
                "cn.xsbn.stats.app.ui:Local",
                LocalService.class.getCanonicalName(),
                LocalReceiver.class.getCanonicalName());
        DaemonConfigurations.DaemonConfiguration configurationRomoto = new DaemonConfigurations.DaemonConfiguration(
                "cn.xsbn.stats.app.ui:Romoto",
                RomotoService.class.getCanonicalName(),
                RomotoReceiver.class.getCanonicalName());

        DaemonConfigurations.DaemonListener listener = new MyDaemonListener();
        return new DaemonConfigurations(configurationLocal, configurationRomoto, listener);
    }

    /**
     * Every callback here is empty, so daemon events have no effect in the app.
     */
    class MyDaemonListener implements DaemonConfigurations.DaemonListener {
        @Override
        public void onPersistentStart(Context context) {
        }

        @Override
        public void onDaemonAssistantStart(Context context) {
        }

        @Override
        public void onWatchDaemonDaed() {
        }
    }

}
