/*
 * Covers the feedback screen and the password change as the guest user, UID 2. submit fills
 * fields, clicks a button and returns the resulting toast, and login reports either the screen a
 * login opens or its refusal toast. The password-change test really changes the guest password on
 * the server. It restores the password in a finally block so later logins still find "888888".
 */
package cn.lc.stats.app.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cn.lc.stats.app.AppTest;
import cn.lc.stats.app.common.constant.SystemConfig;
import cn.lc.stats.app.ui.R;
import cn.lc.stats.app.ui.activity.FeedBackActivity;
import cn.lc.stats.app.ui.activity.UpdatePasswordActivity;
import cn.lc.stats.app.ui.activity.UserLoginActivity;
import cn.lc.stats.app.ui.activity.plus.HomeNewActivity;

/** Feedback and the password change, against the server stand-in (as the guest user, userID 2). */
public class MemberTest extends AppTest {

    /** Types the texts into the given fields in turn, clicks the button and returns the toast it leads to. */
    private static String submit(Activity activity, int button, Object... idText) {
        // Arguments come in (Integer id, String text) pairs, and a pair in the wrong order fails
        // on the cast.
        for (int i = 0; i + 1 < idText.length; i += 2) {
            ((EditText) activity.findViewById((Integer) idText[i])).setText((String) idText[i + 1]);
        }
        // The reset keeps a toast from an earlier submit on the same screen from satisfying the
        // wait.
        ShadowToast.reset();
        activity.findViewById(button).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast().toString();
    }

    private static String changePassword(String oldPwd, String newPwd) {
        UpdatePasswordActivity update = open(UpdatePasswordActivity.class);
        String toast = submit(update, R.id.stats_updatepwd_btn_confirm,
                R.id.stats_updatepwd_edt_old, oldPwd, R.id.stats_updatepwd_edt_new, newPwd);
        // A finished screen is taken as success. The toast goes into the failure message so a
        // refusal shows up in the report.
        assertTrue(toast, update.isFinishing());
        return toast;
    }

    /** Logs in through the user login screen: the screen it opens, or the refusal's toast. */
    private static String login(String name, String pwd) {
        UserLoginActivity user = open(UserLoginActivity.class);
        ((EditText) user.findViewById(R.id.stats_userlogin_edt_user)).setText(name);
        ((EditText) user.findViewById(R.id.stats_userlogin_edt_pwd)).setText(pwd);
        ShadowToast.reset();
        user.findViewById(R.id.stats_userlogin_btn_login).performClick();
        // The wait ends on whichever comes first: the screen finishing after a successful login,
        // or a refusal toast.
        waitFor(() -> user.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
        return user.isFinishing() ? nextStarted(user).getComponent().getClassName()
                : ShadowToast.getTextOfLatestToast().toString();
    }

    @Test
    public void feedbackIsPostedAndCloses() {
        FeedBackActivity feedback = open(FeedBackActivity.class);
        assertEquals("提交成功", submit(feedback, R.id.stats_feedback_btn_confirmpwd, R.id.stats_feedback_et, "数据很全"));
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void feedbackRefusedShowsMessageAndStays() {
        FeedBackActivity feedback = open(FeedBackActivity.class);
        // With no fields given, the empty text is refused by the screen's own check.
        assertEquals("请输入意见反馈信息", submit(feedback, R.id.stats_feedback_btn_confirmpwd));
        // Spaces alone pass the screen's check; the server refuses them.
        assertEquals("反馈内容不能为空", submit(feedback, R.id.stats_feedback_btn_confirmpwd, R.id.stats_feedback_et, "   "));
        assertFalse(feedback.isFinishing());
    }

    @Test
    public void passwordChangeIsTheOneLoginThenAccepts() {
        systemLogin();
        // The change applies to UID 2. The saved loginpwd is seeded so the test can see the change
        // overwrite it.
        SystemConfig.UID = "2";
        pref("loginpwd", "888888");
        assertEquals("修改成功", changePassword("888888", "guest2026"));
        try {
            assertEquals("guest2026", pref("loginpwd"));
            // After the change, the old password is refused and the new one opens the home screen.
            assertEquals("用户名或密码错误", login("guest", "888888"));
            assertEquals(HomeNewActivity.class.getName(), login("guest", "guest2026"));
        } finally {
            // UID is set again before restoring the password because the login calls above may
            // have changed it.
            SystemConfig.UID = "2";
            changePassword("guest2026", "888888");
        }
    }

    @Test
    public void passwordChangeRefusesEmptyFieldsAndWrongOldPassword() {
        SystemConfig.UID = "2";
        UpdatePasswordActivity update = open(UpdatePasswordActivity.class);
        // The empty-old and empty-new messages come from string resources, so these checks happen
        // on the screen. A wrong old password is refused by the server, and the screen stays open.
        assertEquals(update.getString(R.string.updatepwd_old), submit(update, R.id.stats_updatepwd_btn_confirm));
        assertEquals(update.getString(R.string.updatepwd_new),
                submit(update, R.id.stats_updatepwd_btn_confirm, R.id.stats_updatepwd_edt_old, "888888"));
        assertEquals("原密码错误", submit(update, R.id.stats_updatepwd_btn_confirm,
                R.id.stats_updatepwd_edt_old, "000000", R.id.stats_updatepwd_edt_new, "111111"));
        assertFalse(update.isFinishing());
    }
}
