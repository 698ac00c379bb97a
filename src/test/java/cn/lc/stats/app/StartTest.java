/*
 * Walks the start of the app in one test: the welcome screen with a push extra, system login with
 * the sample key, user login, then home with its favourites tab and drawer. Each step checks which
 * activity comes next. screen() draws each view at 480x800 and saves it as a PNG, which needs the
 * native graphics mode. The push payload given to WelcomeActivity must reach HomeNewActivity
 * unchanged through both logins.
 */
package cn.lc.stats.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import cn.lc.stats.app.common.constant.SystemConfig;
import cn.lc.stats.app.common.dao.FavDao;
import cn.lc.stats.app.ui.base.CustomApplication;
import cn.lc.stats.app.ui.R;
import cn.lc.stats.app.ui.activity.SystemLoginActivity;
import cn.lc.stats.app.ui.activity.UserLoginActivity;
import cn.lc.stats.app.ui.activity.plus.HomeNewActivity;

/**
 * The start: runs the app as a phone's launcher does, against the server stand-in, and writes a PNG of
 * each screen it reaches to target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTest {

    @Test
    public void startsAndLogsInToHome() throws Exception {
        // JSON shaped as a push message; its url points at the test server's document page.
        String push = "{\"type\":\"doc\",\"title\":\"统计公报\",\"url\":\"" + server.base() + "Member/Doc/view/id/1\"}";
        Activity welcome = welcome("function_push", push);
        screen(welcome, "1-welcome");
        Intent next = nextStarted(welcome);
        assertEquals(SystemLoginActivity.class.getName(), next.getComponent().getClassName());

        Activity system = open(next);
        ((EditText) system.findViewById(R.id.stats_syslogin_edt_key)).setText("lc2026");
        screen(system, "2-system-login");
        system.findViewById(R.id.stats_syslogin_btn_login).performClick();
        next = nextStarted(system);
        assertEquals(UserLoginActivity.class.getName(), next.getComponent().getClassName());
        // Login must set the SID in memory and store the same value in preferences.
        assertFalse(SystemConfig.SID.isEmpty());
        assertEquals(SystemConfig.SID, pref("SID"));

        Activity user = open(next);
        ((EditText) user.findViewById(R.id.stats_userlogin_edt_user)).setText("admin");
        ((EditText) user.findViewById(R.id.stats_userlogin_edt_pwd)).setText("123456");
        screen(user, "3-user-login");
        user.findViewById(R.id.stats_userlogin_btn_login).performClick();
        next = nextStarted(user);
        assertEquals(HomeNewActivity.class.getName(), next.getComponent().getClassName());
        // The push extra from the welcome screen must arrive at home unchanged.
        assertEquals(push, next.getStringExtra("function_push"));

        Activity home = open(next);
        // Home fills its grid from the server, so the test waits for items before drawing it.
        waitFor(() -> ((android.widget.GridView) home.findViewById(R.id.grid_box)).getCount() > 0);
        screen(home, "4-home");
        // A favourite saved straight into the database, without a url, so the favourites tab has a
        // row to draw.
        FavDao fav = new FavDao();
        fav.setTitle("统计公报");
        fav.setType("doc");
        CustomApplication.db.save(fav);
        // The third footer button switches to the favourites tab.
        home.findViewById(R.id.home_foot_layout3).performClick();
        screen(home, "5-favourites");
        ((DrawerLayout) home.findViewById(R.id.stats_home_drawerLayout)).openDrawer(Gravity.START, false);
        // openDrawer was called with false, so there is no animation and the drawer is fully open
        // in the picture.
        screen(home, "6-drawer");
    }

    private static void screen(Activity activity, String name) throws Exception {
        // A second of looper time lets posted work and animations finish before drawing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View root = activity.getWindow().getDecorView();
        // The decor view is measured and laid out by hand at exactly 480x800, since no real window
        // sizes it.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // Creates target/screens on first use.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + activity.getClass().getSimpleName() + " -> " + file);
    }
}
