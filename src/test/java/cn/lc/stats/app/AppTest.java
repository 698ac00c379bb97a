/*
 * Shared base of the Robolectric tests. It starts one StatsServer for the whole JVM and points the
 * app at it through the stats.http system property, then offers helpers that drive activities as
 * the system would. Tests open an activity and act on its views, then call waitFor or nextStarted,
 * which run the main looper until the HTTP replies from other threads arrive; open(Intent) builds
 * the next screen. pref reads and writes the app's shared preferences, and systemLogin chains
 * these steps to get a session id.
 */
package cn.lc.stats.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import cn.lc.stats.app.common.constant.SystemConfig;
import cn.lc.stats.app.common.constant.SystemUtils;
import cn.lc.stats.app.ui.R;
import cn.lc.stats.app.ui.activity.SystemLoginActivity;
import cn.lc.stats.app.ui.activity.WelcomeActivity;
import stats.server.StatsServer;

/** Base of the app's tests: one server stand-in on a free port, and the app pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Static, so every test class reuses the one server that startServer creates.
     */
    protected static StatsServer server;

    /** The permissions WelcomeActivity asks for. */
    protected static final String[] PERMISSIONS = {Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};

    @BeforeClass
    public static void startServer() {
        if (server == null) {
            // Port 0 lets the server choose a free port; base() then carries the real address.
            server = StatsServer.start(0);
        }
        // Set at each class start, also when the server already exists from an earlier class.
        System.setProperty("stats.http", server.base());
    }

    /** Runs the main looper until the condition holds; HTTP answers arrive from another thread. */
    public static void waitFor(BooleanSupplier condition) {
        // Ten-second limit, checked between looper idles 20 ms apart.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling runs what was posted to the main thread, such as HTTP results, before the
            // condition is read.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits for the next activity the given one starts. */
    public static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        // The array lets the lambda keep the intent it found; getNextStartedActivity takes it off
        // the queue, so each start is returned once.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Creates the activity an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            // Works only for explicit intents: getComponent must not be null.
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // setup() takes the activity through create, start, resume and visible, so its views
            // exist on return.
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Starts the app as the launcher does, with the permissions it asks for granted. */
    public static WelcomeActivity welcome(String... extras) {
        // Granted before the activity is created, so WelcomeActivity's permission checks pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        return open(WelcomeActivity.class, extras);
    }

    public static String pref(String key) {
        return SystemUtils.getSharedPreferences(RuntimeEnvironment.getApplication(), key);
    }

    public static void pref(String key, String value) {
        SystemUtils.setSharedPreferences(RuntimeEnvironment.getApplication(), key, value);
    }

    /** Logs in to the system through SystemLoginActivity with the sample key; returns the SID the server issued. */
    public static String systemLogin() {
        SystemLoginActivity system = open(SystemLoginActivity.class);
        ((EditText) system.findViewById(R.id.stats_syslogin_edt_key)).setText("lc2026");
        system.findViewById(R.id.stats_syslogin_btn_login).performClick();
        // Waiting for the next screen lets the login request finish, and by then SystemConfig.SID
        // is set.
        nextStarted(system);
        return SystemConfig.SID;
    }

    public static <T extends Activity> T open(Class<T> cls, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        // Extras come as key, value pairs; an odd last key is dropped: ("a", "1", "b") adds only
        // a=1.
        for (int i = 0; i + 1 < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(cls, intent).setup().get();
    }
}
