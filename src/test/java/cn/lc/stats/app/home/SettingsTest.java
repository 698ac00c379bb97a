/*
 * Robolectric tests for the same actions offered twice, in the settings tab and in the home
 * drawer: opening screens, choosing the text size, clearing the cache, checking for updates and
 * logging out. The helpers take a row id so both places run the same checks. The two logouts
 * differ: the settings row asks through an AlertDialog and turns off automatic login, while the
 * drawer's exit button asks through a MaterialDialog and also empties the saved name, password,
 * key and geek flag. Both clear the static session and start SystemLoginActivity.
 */
package cn.lc.stats.app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import cn.lc.stats.app.AppTest;
import cn.lc.stats.app.common.constant.SystemConfig;
import cn.lc.stats.app.common.constant.SystemUtils;
import cn.lc.stats.app.ui.R;
import cn.lc.stats.app.ui.activity.FeedBackActivity;
import cn.lc.stats.app.ui.activity.SoftwareActivity;
import cn.lc.stats.app.ui.activity.SystemLoginActivity;
import cn.lc.stats.app.ui.activity.UpdatePasswordActivity;
import cn.lc.stats.app.ui.activity.plus.HomeNewActivity;
import cn.lc.stats.app.ui.activity.plus.WebGeekActivity;

/** The settings tab and the home drawer. */
public class SettingsTest extends AppTest {

    private static void opens(Activity a, int row, Class<?> screen) {
        a.findViewById(row).performClick();
        // nextStarted is read right after each tap, so every row is matched to the screen that tap
        // started.
        assertEquals(screen.getName(), nextStarted(a).getComponent().getClassName());
    }

    /** Taps the text size row, checks the preselected size, picks another and checks what is kept. */
    private static void textSize(Activity a, int row, int preselected, int pick, String label) {
        a.findViewById(row).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog opens with the stored index checked, so a second call shows the index saved
        // by the first: pick 2 is followed by preselected 2.
        assertEquals(preselected, d.getListView().getCheckedItemPosition());
        shadowOf(d).clickOnItem(pick);
        assertFalse(d.isShowing());
        // The size is saved twice, as its label under textsize and as its index under sizeindex,
        // the index as a string such as "2".
        assertEquals(label, SystemUtils.getSharedPreferences(a, "textsize"));
        assertEquals(String.valueOf(pick), SystemUtils.getSharedPreferences(a, "sizeindex"));
    }

    /** Taps the clear cache row: the files in the cache are gone. */
    private static void clearsCache(Activity a, int row) throws Exception {
        File f = new File(a.getCacheDir(), "page.tmp");
        // A file is created in the cache directory first, so its absence afterwards shows the row
        // cleared the cache.
        assertTrue(f.createNewFile());
        a.findViewById(row).performClick();
        assertFalse(f.exists());
        assertEquals("缓存已清理", ShadowToast.getTextOfLatestToast());
    }

    /** Taps the update row: the check runs and finds this version current. */
    private static void checksUpdate(Activity a, int row) {
        a.findViewById(row).performClick();
        // The toast that the check is running appears at once; the up-to-date toast only after the
        // server has answered.
        assertEquals("正在检测更新中", ShadowToast.getTextOfLatestToast());
        waitFor(() -> "程序已经是最新版本了".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void settingsTabRowsWork() throws Exception {
        HomeNewActivity a = HomeTest.home("1");
        a.findViewById(R.id.home_foot_layout4).performClick();
        // The update row's label shows the appversion that home() stored.
        assertEquals("检测更新(2.0)", ((TextView) a.findViewById(R.id.stats_more_function_tv_7)).getText().toString());
        opens(a, R.id.stats_more_function_1, UpdatePasswordActivity.class);
        opens(a, R.id.stats_more_function_3, FeedBackActivity.class);
        opens(a, R.id.stats_more_function_8, SoftwareActivity.class);
        textSize(a, R.id.stats_more_function_5, 0, 2, "大号");
        textSize(a, R.id.stats_more_function_5, 2, 1, "中号");
        clearsCache(a, R.id.stats_more_function_6);
        checksUpdate(a, R.id.stats_more_function_7);

        a.findViewById(R.id.stats_more_function_2).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button cancels the logout and the screen stays open.
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> true);
        assertFalse(a.isFinishing());
        // A saved login with automatic login on is stored first, so the logout below has to switch
        // automatic login off.
        pref("loginname", "admin");
        pref("loginpwd", "123456");
        pref("autouserlogin", "true");
        a.findViewById(R.id.stats_more_function_2).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        assertEquals("", SystemConfig.SID);
        assertEquals("", SystemConfig.UID);
        assertEquals("false", SystemUtils.getSharedPreferences(a, "autouserlogin"));
        assertEquals("false", SystemUtils.getSharedPreferences(a, "autosyslogin"));
        assertEquals(SystemLoginActivity.class.getName(), nextStarted(a).getComponent().getClassName());
        assertTrue(a.isFinishing());
        // A new start does not sign in by itself after a logout.
        assertEquals(SystemLoginActivity.class.getName(), nextStarted(welcome()).getComponent().getClassName());
    }

    @Test
    public void drawerRowsWorkAndLogoutClearsTheSavedLogin() throws Exception {
        // The user is opened with geek "1" so the drawer's geek row is visible and can be tapped.
        HomeNewActivity a = HomeTest.home("1");
        SystemUtils.setSharedPreferences(a, "loginname", "admin");
        SystemUtils.setSharedPreferences(a, "loginpwd", "123456");
        SystemUtils.setSharedPreferences(a, "rememberpwd", "true");
        assertEquals("检测更新(2.0)", ((TextView) a.findViewById(R.id.stats_more_function_tv_7)).getText().toString());
        opens(a, R.id.stats_index_left_layout_updatepwd, UpdatePasswordActivity.class);
        opens(a, R.id.stats_index_left_layout_feedback, FeedBackActivity.class);
        // btn_fb is a second way to the feedback screen besides the drawer row.
        opens(a, R.id.btn_fb, FeedBackActivity.class);
        opens(a, R.id.stats_index_left_layout_explan, SoftwareActivity.class);
        opens(a, R.id.stats_index_left_layout_geek, WebGeekActivity.class);
        textSize(a, R.id.stats_index_left_layout_font, 0, 1, "中号");
        clearsCache(a, R.id.stats_index_left_layout_cache);
        checksUpdate(a, R.id.stats_index_left_layout_updateapk);

        a.findViewById(R.id.btn_exit).performClick();
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        d.getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> true);
        assertEquals("", SystemConfig.SID);
        assertEquals("", SystemConfig.UID);
        // The saved credentials are emptied to "" while each automatic-login and remember flag
        // becomes "false".
        for (String key : new String[] {"geek", "loginkey", "loginname", "loginpwd"}) {
            assertEquals(key, "", SystemUtils.getSharedPreferences(a, key));
        }
        for (String key : new String[] {"autouserlogin", "autosyslogin", "phoneauto", "rememberkey", "rememberpwd"}) {
            assertEquals(key, "false", SystemUtils.getSharedPreferences(a, key));
        }
        assertEquals(SystemLoginActivity.class.getName(), nextStarted(a).getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void geekRowShowsOnlyForGeek() {
        // With geek "0" the drawer's geek row is hidden.
        assertEquals(android.view.View.GONE, HomeTest.home("0").findViewById(R.id.stats_index_left_layout_geek).getVisibility());
    }
}
