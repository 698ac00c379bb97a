/*
 * Robolectric tests for the update check. The stored appversion is compared against the version
 * the server reports: at 1.0 the start of HomeNewActivity asks at once, at 2.0 it does not.
 * Accepting downloads the package with a progress dialog and hands it to the installer through the
 * app's FileProvider; cancelling stores the refusal time and starts nothing. A check from the
 * drawer row runs the same comparison on demand.
 */
package cn.lc.stats.app.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import cn.lc.stats.app.AppTest;
import cn.lc.stats.app.common.constant.SystemConfig;
import cn.lc.stats.app.ui.activity.plus.HomeNewActivity;
import cn.lc.stats.app.ui.R;

/** The update check at the start and from the menu, the download and the installer. */
public class UpdateTest extends AppTest {

    @Before
    public void loggedIn() {
        SystemConfig.SID = "sid1";
        SystemConfig.UID = "1";
    }

    /** The app's version as WelcomeActivity stores it. */
    private static HomeNewActivity home(String version) {
        // The version is written before the activity opens, because the check runs when the screen
        // starts.
        pref("appversion", version);
        return open(HomeNewActivity.class);
    }

    @Test
    public void newerVersionAtStartAsksDownloadsAndHandsTheFileToTheInstaller() throws Exception {
        HomeNewActivity home = home("1.0");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The check at start shows no toast; only the check from the menu announces itself.
        assertNull(ShadowToast.getLatestToast());
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(ask).getMessage().toString();
        // The question carries the update level and notes that the server sent with the version.
        assertTrue(message, message.contains("更新等级:中等") && message.contains("新增数据查询，修正已知问题"));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The install intent is started once the download has finished, so its toast and the full
        // progress dialog are checked after it.
        Intent install = nextStarted(home);
        assertEquals("文件下载成功", ShadowToast.getTextOfLatestToast());
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(100, progress.getProgress());
        assertFalse(progress.isShowing());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The read grant lets the installer open the package through the content URI without
        // storage permission.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = install.getData();
        // The URI is the provider's external path for lcstatus/temp.apk, the same file that is
        // read from external storage below.
        assertEquals("content://cn.lc.stats.app.ui.fileprovider/external/lcstatus/temp.apk", uri.toString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(Environment.getExternalStorageDirectory(), "lcstatus/temp.apk");
        // The installer reads the downloaded file through the provider (left open: closing needs java.io opened on Java 17).
        byte[] read = home.getContentResolver().openInputStream(uri).readAllBytes();
        // The bytes read through the provider match the downloaded file in size and content.
        assertEquals(4096, read.length);
        assertArrayEquals(Files.readAllBytes(apk.toPath()), read);
    }

    @Test
    public void menuCheckAsksForAnOlderVersionAndCancelKeepsTheTime() {
        // At 2.0 the start finds no newer version and asks nothing.
        HomeNewActivity home = home("2.0");
        waitFor(() -> true);
        // An older installed version asks; cancelling keeps the time of the refusal and downloads nothing.
        pref("appversion", "1.0");
        home.findViewById(R.id.stats_index_left_layout_updateapk).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> true);
        // Only a non-empty refusal time is checked, not its value.
        assertNotEquals("", pref("update_apk_time"));
        // Nothing is started after the cancel, so no download or installer runs.
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
