/*
 * Exercises the app start, the system login and the user login through Robolectric, using AppTest
 * helpers such as open, pref, systemLogin, nextStarted and waitFor. Preferences written before
 * WelcomeActivity opens decide which path the start takes. Saved credentials with auto login lead
 * to HomeNewActivity, while a refused or unreadable answer falls back to SystemLoginActivity.
 * Tests also set statics such as SystemConfig.UID, SID and URL.userLogin directly. Each outcome is
 * read either from the class name of the next started activity or from the latest toast.
 */
package cn.lc.stats.app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cn.lc.stats.app.AppTest;
import cn.lc.stats.app.common.javascript.JavaScriptManage;
import cn.lc.stats.app.common.constant.SystemConfig;
import cn.lc.stats.app.common.constant.SystemUtils;
import cn.lc.stats.app.ui.R;
import cn.lc.stats.app.ui.activity.SystemLoginActivity;
import cn.lc.stats.app.ui.activity.UserLoginActivity;
import cn.lc.stats.app.ui.activity.WelcomeActivity;
import cn.lc.stats.app.ui.activity.plus.HomeNewActivity;

/** The start (WelcomeActivity), the system login and the user login, against the server stand-in. */
public class LoginTest extends AppTest {

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Takes key/value pairs. The i + 1 bound skips a trailing key that has no value instead of
     * reading past the array.
     */
    private static void prefs(String... kv) {
        for (int i = 0; i + 1 < kv.length; i += 2) {
            pref(kv[i], kv[i + 1]);
        }
    }

    /**
     * Returns the class name of the activity that the given activity started next.
     */
    private static String started(Activity activity) {
        return nextStarted(activity).getComponent().getClassName();
    }

    /**
     * Sets the field's text directly, without key events.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Clicks a view and returns the toast it leads to. */
    private static String toastAfterClick(Activity activity, int id) {
        // The reset keeps an earlier toast from being taken as this click's. waitFor then polls
        // until the asynchronous request posts its toast.
        ShadowToast.reset();
        activity.findViewById(id).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast().toString();
    }

    @Test
    public void startWithSavedLoginStoresDeviceAndOpensHome() {
        // The system login runs first so that a valid SID exists. The saved preferences then
        // supply the UID, credentials and auto user login for the start.
        String sid = systemLogin();
        prefs("UID", "1", "loginname", "admin", "loginpwd", "123456", "autouserlogin", "true");
        // UID is cleared so the later check shows the start filled it in again from the login
        // answer.
        SystemConfig.UID = "";
        // The shadowed telephony values give the device details the start reads known values to
        // compare against.
        shadowOf(app().getSystemService(TelephonyManager.class)).setDeviceId("860000000000001");
        shadowOf(app().getSystemService(TelephonyManager.class)).setSubscriberId("460001234567890");
        shadowOf(app().getSystemService(TelephonyManager.class)).setSimSerialNumber("89860000000000000001");
        WelcomeActivity welcome = welcome();
        assertEquals("460001234567890", SystemUtils.getMobileInfo(SystemConfig.MobileInfo.SubscriberId, welcome));
        assertEquals("Android", pref("devicetype"));
        assertEquals("860000000000001", new JavaScriptManage(welcome, app()).getDeviceID());
        assertEquals("临沧数据", pref("appname"));
        // The start keeps the SID returned by systemLogin and does not replace it.
        assertEquals(sid, SystemConfig.SID);
        assertEquals(HomeNewActivity.class.getName(), started(welcome));
        assertEquals("1", SystemConfig.UID);
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void startWithRefusedLoginOpensSystemLogin() {
        // A wrong saved password makes the server refuse the login. The start then turns
        // autosyslogin off in preferences, as asserted below.
        prefs("UID", "1", "loginname", "admin", "loginpwd", "wrong", "autosyslogin", "true", "autouserlogin", "true");
        WelcomeActivity welcome = welcome();
        assertEquals(SystemLoginActivity.class.getName(), started(welcome));
        assertEquals("false", pref("autosyslogin"));
    }

    @Test
    public void startWithUnreadableLoginAnswerOpensSystemLogin() {
        // When the login's JSON cannot be parsed, the start takes the same fallback as a refusal.
        prefs("UID", "1", "loginname", "admin", "loginpwd", "123456", "autouserlogin", "true");
        // A page comes in place of the login's JSON, as an error page would.
        SystemConfig.URL.userLogin = server.base() + "Member/MemCenter/softExplain";
        assertEquals(SystemLoginActivity.class.getName(), started(welcome()));
    }

    @Test
    public void startWithPermissionRefusedShowsDialogToSettings() {
        // setup runs the activity through resume, which is when it requests its permissions.
        // READ_PHONE_STATE is the fifth requested permission.
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        WelcomeActivity welcome = controller.get();
        assertEquals(Manifest.permission.READ_PHONE_STATE,
                shadowOf(welcome).getLastRequestedPermission().requestedPermissions[4]);
        // Only the third entry is denied here, and that single denial is enough to bring up the
        // dialog.
        int[] grants = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        // Pausing and resuming around the result follows the order the system permission dialog
        // imposes; the dialog is checked once the activity has resumed.
        controller.pause();
        welcome.onRequestPermissionsResult(0, PERMISSIONS, grants);
        controller.resume();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(welcome.getString(R.string.tip_permission), dialog.getContentView().getText().toString());
        // The positive button opens the app's details page in Settings for this package and
        // finishes the welcome screen.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Intent settings = shadowOf(welcome).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + welcome.getPackageName(), settings.getDataString());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void systemLoginRefusesEmptyAndWrongKey() {
        SystemLoginActivity system = open(SystemLoginActivity.class);
        // An empty key is refused locally with the TP_SYS_PWD_NULL tip. A wrong key is refused by
        // the server, and nothing starts while the SID preference stays empty.
        assertEquals(SystemConfig.Tip.TP_SYS_PWD_NULL, toastAfterClick(system, R.id.stats_syslogin_btn_login));
        type(system, R.id.stats_syslogin_edt_key, "nokey");
        assertEquals("系统公匙错误", toastAfterClick(system, R.id.stats_syslogin_btn_login));
        assertNull(shadowOf(system).getNextStartedActivity());
        assertEquals("", pref("SID"));
    }

    @Test
    public void userLoginKeepsUserAndMarksAndOpensHome() {
        systemLogin();
        UserLoginActivity user = open(UserLoginActivity.class);
        type(user, R.id.stats_userlogin_edt_user, "admin");
        type(user, R.id.stats_userlogin_edt_pwd, "123456");
        // One click on each toggle turns remember-password and auto login on, and both are stored
        // as "true".
        user.findViewById(R.id.stats_userlogin_img_remember).performClick();
        user.findViewById(R.id.stats_userlogin_img_auto).performClick();
        user.findViewById(R.id.stats_userlogin_btn_login).performClick();
        assertEquals(HomeNewActivity.class.getName(), started(user));
        assertEquals("1", pref("UID"));
        assertEquals("1", SystemConfig.UID);
        // The "geek" preference is "1" for admin here and "0" for guest in the next test.
        assertEquals("1", pref("geek"));
        assertEquals("admin", pref("loginname"));
        assertEquals("123456", pref("loginpwd"));
        assertEquals("true", pref("rememberpwd"));
        assertEquals("true", pref("autouserlogin"));
    }

    @Test
    public void userLoginWithoutRememberKeepsNoPasswordAndSavedAutoLoginRunsByItself() {
        systemLogin();
        // A stale password is saved first, to show that logging in without remember clears it to
        // "".
        prefs("loginpwd", "old");
        UserLoginActivity user = open(UserLoginActivity.class);
        type(user, R.id.stats_userlogin_edt_user, "guest");
        type(user, R.id.stats_userlogin_edt_pwd, "888888");
        user.findViewById(R.id.stats_userlogin_btn_login).performClick();
        assertEquals(HomeNewActivity.class.getName(), started(user));
        assertEquals("0", pref("geek"));
        assertEquals("", pref("loginpwd"));
        assertEquals("false", pref("rememberpwd"));
        assertEquals("false", pref("autouserlogin"));

        // With remember and auto login saved, reopening the screen fills in the user name and logs
        // in by itself. Advancing the main looper by 500 ms lets that posted work run.
        prefs("rememberpwd", "true", "autouserlogin", "true", "loginpwd", "888888");
        UserLoginActivity again = open(UserLoginActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("guest", ((EditText) again.findViewById(R.id.stats_userlogin_edt_user)).getText().toString());
        assertEquals(HomeNewActivity.class.getName(), started(again));
    }

    @Test
    public void userLoginRefusesEmptyFieldsAndWrongPassword() {
        UserLoginActivity user = open(UserLoginActivity.class);
        // Empty user and empty password are refused by the screen before any request is made.
        assertEquals("请输入用户名", toastAfterClick(user, R.id.stats_userlogin_btn_login));
        type(user, R.id.stats_userlogin_edt_user, "admin");
        assertEquals("请输入密码", toastAfterClick(user, R.id.stats_userlogin_btn_login));
        // An SID the server never issued is refused.
        SystemConfig.SID = "s1";
        type(user, R.id.stats_userlogin_edt_pwd, "123456");
        assertEquals("系统登录已失效，请重新进行系统登录", toastAfterClick(user, R.id.stats_userlogin_btn_login));
        // After a real system login, a wrong password reaches the server and is refused there. The
        // user stays on the screen and the UID preference stays empty.
        systemLogin();
        type(user, R.id.stats_userlogin_edt_pwd, "000000");
        assertEquals("用户名或密码错误", toastAfterClick(user, R.id.stats_userlogin_btn_login));
        assertNull(shadowOf(user).getNextStartedActivity());
        assertFalse(user.isFinishing());
        assertEquals("", pref("UID"));
    }

    @Test
    public void userLoginBackGoesToSystemLogin() {
        UserLoginActivity user = open(UserLoginActivity.class);
        // Back on the user login screen opens the system login and finishes the user login.
        user.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(SystemLoginActivity.class.getName(), started(user));
        assertTrue(user.isFinishing());
    }
}
