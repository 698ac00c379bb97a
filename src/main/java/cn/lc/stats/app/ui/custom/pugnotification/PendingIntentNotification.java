package cn.lc.stats.app.ui.custom.pugnotification;

import android.app.PendingIntent;

/**
 * Must return a {@link android.app.PendingIntent} object.
 */
public interface PendingIntentNotification {
    PendingIntent onSettingPendingIntent();
}
