/*
 * Drives login and logout from the Work tab of Main2Activity. One test covers a failed and then a
 * successful login with the password remembered in the default preferences. Another covers logout
 * clearing those preferences and the login user, and the last shows that work buttons refuse to
 * open screens while logged out. click() idles the main looper after each click so posted work
 * runs before the assertions.
 */
package com.example.longunion;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.example.longunion.activity.LoginActivity;
import com.example.longunion.activity.Main2Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestBase {

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String loginInfo(Activity main) {
        return ((TextView) main.findViewById(R.id.tv_login_info)).getText().toString();
    }

    @Test
    public void loginFromWorkTab() {
        Main2Activity main = Robolectric.setupActivity(Main2Activity.class);
        click(main, R.id.bt_login);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        Button signIn = login.findViewById(R.id.email_sign_in_button);

        ((EditText) login.findViewById(R.id.account)).setText("zhangsan");
        ((EditText) login.findViewById(R.id.password)).setText("bad");
        signIn.performClick();
        // The button is disabled while the login request is pending and enabled again once the
        // failure is reported.
        assertFalse(signIn.isEnabled());
        waitForToast("账号或密码不正确");
        assertTrue(signIn.isEnabled());
        assertFalse(login.isFinishing());

        ((EditText) login.findViewById(R.id.password)).setText("123456");
        ((CheckBox) login.findViewById(R.id.remember_pwd)).setChecked(true);
        click(login, R.id.email_sign_in_button);
        waitForToast("登录成功！");
        assertTrue(login.isFinishing());
        // With remember checked, a successful login finishes with RESULT_OK and stores account,
        // password and the flag.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals("zhangsan", prefs.getString("account", null));
        assertEquals("123456", prefs.getString("password", null));
        assertTrue(prefs.getBoolean("rememberPwd", false));

        // The result is fed back to Main2Activity by hand with the original intent, so its result
        // handling refreshes the welcome line.
        shadowOf(main).receiveResult(next, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("欢迎您，张三", loginInfo(main));
    }

    @Test
    public void logoutFromWorkTab() {
        login("zhangsan");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The preferences are seeded so logout has entries to clear; the assertion after it
        // expects every entry gone, not just these keys.
        prefs.edit().putBoolean("false", true).putString("account", "zhangsan").putString("password", "123456").commit();
        Main2Activity main = Robolectric.setupActivity(Main2Activity.class);
        assertEquals("欢迎您，张三", loginInfo(main));

        click(main, R.id.bt_exit_login);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs.getAll().isEmpty());
        assertNull(app.getLoginUser());
        assertEquals("请登录", loginInfo(main));

        // The dialog record is reset so that the second logout, which only toasts, can be shown to
        // open no dialog.
        ShadowAlertDialog.reset();
        click(main, R.id.bt_exit_login);
        assertEquals("您已经退出登陆了！", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void workButtonsNeedLogin() {
        Main2Activity main = Robolectric.setupActivity(Main2Activity.class);
        int[] buttons = {R.id.bt_change_psd, R.id.bt_kaoqing, R.id.bt_user_state, R.id.bt_jiaban,
                R.id.bt_daiban, R.id.bt_chuchai, R.id.bt_qingjia};
        for (int id : buttons) {
            // The toast is reset each round so a toast from the previous button cannot satisfy
            // this button's check.
            ShadowToast.reset();
            click(main, id);
            assertEquals("您还没有登陆呢，请先登陆！", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(main).getNextStartedActivity());
        }
    }
}
