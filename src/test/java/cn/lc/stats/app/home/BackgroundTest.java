/*
 * Tests the services and receivers that keep push running: HomeNewActivity starts LocalService and
 * RomotoService and registers one NetWorkReceiver, and LocalService resumes push and reacts to
 * clock and media broadcasts. Boot starts LocalService, and network and daemon broadcasts resume
 * push unless the isPush preference is false. Each push check stops push through JPushInterface,
 * sends a broadcast as the system would, idles the main looper and asks whether push came back.
 * setUp gives every test a session id and resumed push, so each starts from the same state.
 */
package cn.lc.stats.app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import cn.jpush.android.api.JPushInterface;
import cn.lc.stats.app.AppTest;
import cn.lc.stats.app.common.constant.SystemConfig;
import cn.lc.stats.app.receiver.LocalReceiver;
import cn.lc.stats.app.receiver.NetWorkReceiver;
import cn.lc.stats.app.service.LocalService;
import cn.lc.stats.app.service.RomotoService;
import cn.lc.stats.app.ui.activity.plus.HomeNewActivity;

/** The services and the receivers. */
public class BackgroundTest extends AppTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        SystemConfig.SID = "sid1";
        JPushInterface.resumePush(null);
    }

    /** Stops push, sends the broadcast as the system does and tells whether push was resumed. */
    private boolean resumes(String isPush, Intent broadcast) {
        // isPush is stored before the broadcast so the receiver reads the new value.
        pref("isPush", isPush);
        // Stopping first means a resumed push can only come from the broadcast.
        JPushInterface.stopPush(app);
        app.sendBroadcast(broadcast);
        // Broadcasts are delivered on the main looper, so idling runs the receivers.
        shadowOf(Looper.getMainLooper()).idle();
        return !JPushInterface.isPushStopped(app);
    }

    /**
     * Counts NetWorkReceivers registered on the app; tests compare changes against a count taken
     * first, not an absolute number.
     */
    private long netWorkReceivers() {
        return shadowOf(app).getRegisteredReceivers().stream()
                .filter(w -> w.broadcastReceiver instanceof NetWorkReceiver).count();
    }

    private void assertStarted(Class<?>... services) {
        for (Class<?> service : services) {
            // Started services come out in start order and each call consumes one, so classes must
            // be listed in that order.
            assertEquals(service.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        }
    }

    @Test
    public void homeStartsTheServicesAndListensToTheNetwork() {
        long before = netWorkReceivers();
        ActivityController<HomeNewActivity> home = Robolectric.buildActivity(HomeNewActivity.class).setup();
        // Home starts LocalService, then RomotoService.
        assertStarted(LocalService.class, RomotoService.class);
        assertEquals(before + 1, netWorkReceivers());
        // A rotation leaves one receiver, and the end of the screen none.
        home.recreate();
        // recreate destroys the old activity and builds a new one, so the old registration must be
        // gone and the new one present.
        assertEquals(before + 1, netWorkReceivers());
        home.pause().stop().destroy();
        assertEquals(before, netWorkReceivers());
    }

    @Test
    public void localServiceResumesPushAndOnClockTicksAndMediaRestartsTheServices() {
        JPushInterface.stopPush(app);
        // startCommand(0, 1) passes flags 0 and start id 1; starting must resume push and post a
        // foreground notification.
        ServiceController<LocalService> local = Robolectric.buildService(LocalService.class).create().startCommand(0, 1);
        assertFalse(JPushInterface.isPushStopped(app));
        assertNotNull(shadowOf(local.get()).getLastForegroundNotification());

        Intent tick = new Intent(Intent.ACTION_TIME_TICK);
        // While the service runs, a clock tick resumes push when isPush is true and leaves it
        // stopped when false.
        assertTrue(resumes("true", tick));
        assertFalse(resumes("false", tick));

        long before = netWorkReceivers();
        // Mount broadcast with a file: URI for the storage path.
        Intent mounted = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///mnt/sdcard"));
        app.sendBroadcast(mounted);
        shadowOf(Looper.getMainLooper()).idle();
        assertStarted(LocalService.class, RomotoService.class);
        // A second mount restarts the services but keeps the one network receiver.
        app.sendBroadcast(mounted);
        shadowOf(Looper.getMainLooper()).idle();
        assertStarted(LocalService.class, RomotoService.class);
        // Two mounts raise the count by one only, so a repeated mount adds no second receiver.
        assertEquals(before + 1, netWorkReceivers());

        // Once the service is gone, the clock no longer reaches its receiver.
        local.destroy();
        assertFalse(resumes("true", tick));
    }

    @Test
    public void bootStartsLocalService() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertStarted(LocalService.class);
    }

    @Test
    public void networkAndDaemonBroadcastsResumePushUnlessItIsOff() {
        // A Wi-Fi NetworkInfo marked available and connected, carried in the connectivity
        // broadcast.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        Intent connected = new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi);
        // An empty isPush still lets push resume; false keeps it stopped.
        assertTrue(resumes("", connected));
        assertFalse(resumes("false", connected));
        Intent wifiOff = new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
        // Wi-Fi turning off resumes push, while Wi-Fi turning on and a network state change
        // without extras don't.
        assertTrue(resumes("true", wifiOff));
        assertFalse(resumes("true", new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED)));
        assertFalse(resumes("true", new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)));

        // An explicit intent sent straight to LocalReceiver.
        Intent daemon = new Intent(app, LocalReceiver.class);
        assertTrue(resumes("true", daemon));
        assertFalse(resumes("false", daemon));
    }
}
