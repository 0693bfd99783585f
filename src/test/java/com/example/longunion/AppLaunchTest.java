/*
 * Drives the app's launch path under Robolectric against the local data service that AppTestBase
 * starts for each test. The tests cover the splash screen's permission handling and its timed
 * hand-off to the main screen, auto-login from saved preferences, and push-token storage. They
 * also cover the client update download, bottom-tab switching, PermissionHelper's request and
 * result bookkeeping, and the failure toasts shown when the service is stopped or replies with an
 * empty body. Any check that depends on a network reply goes through waitFor, which keeps idling
 * the main looper until UtilsWcf's answer has been delivered.
 */
package com.example.longunion;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.example.longunion.Fragment.ContactsFragment;
import com.example.longunion.Fragment.NotificationsFragment;
import com.example.longunion.Fragment.ScheduleFragment;
import com.example.longunion.Fragment.SettingFragment;
import com.example.longunion.Fragment.WorkFragment;
import com.example.longunion.Model.RequestBase;
import com.example.longunion.Model.ResponseBase;
import com.example.longunion.Utils.PermissionHelper;
import com.example.longunion.Utils.PermissionInterface;
import com.example.longunion.Utils.PushService;
import com.example.longunion.Utils.UtilsWcf;
import com.example.longunion.activity.Main2Activity;
import com.example.longunion.activity.SplashActivity;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppLaunchTest extends AppTestBase {
    /**
     * The two permissions SplashActivity needs; granting both up front lets the splash skip its
     * request, and granting only one gives PermissionHelper exactly one missing permission to ask
     * for.
     */
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;
    /**
     * Robolectric runs posted and delayed work on this looper only when a test idles it, so the
     * splash timer advances only through idleFor.
     */
    private static final Looper MAIN = Looper.getMainLooper();

    @Test
    public void launchOpensWorkTabWhenGrantedAndFinishesWhenDenied() {
        // setupActivity runs create, start and resume with no permissions granted, so the splash
        // both starts PushService and issues a permission request.
        SplashActivity denied = Robolectric.setupActivity(SplashActivity.class);
        assertEquals(PushService.class.getName(), shadowOf(denied).getNextStartedService().getComponent().getClassName());
        // The request is captured so that its own request code and permission names can be
        // replayed as the user's answer.
        PermissionsRequest asked = shadowOf(denied).getLastRequestedPermission();
        // Drops anything started during setup, so the null check below sees only activities
        // started after the denial.
        shadowOf(denied).clearNextStartedActivities();
        // Every entry is answered with DENIED; the splash must then finish without moving on to
        // the main screen.
        denied.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PERMISSION_DENIED, PERMISSION_DENIED});
        // Three seconds is past the hand-off delay bracketed below, so a pending hand-off would
        // already have fired by now.
        shadowOf(MAIN).idleFor(Duration.ofSeconds(3));
        assertTrue(denied.isFinishing());
        assertNull(shadowOf(denied).getNextStartedActivity());

        // With both permissions held, the second splash must not ask again and goes straight to
        // its timer.
        shadowOf(app).grantPermissions(WRITE, FINE);
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        assertNull(shadowOf(splash).getLastRequestedPermission());
        // The two idle steps bracket the hand-off delay: nothing has started at 1.9 s, and
        // Main2Activity has started by 2.1 s.
        shadowOf(MAIN).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(MAIN).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(Main2Activity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // Main2Activity is built from the splash's own intent, and its first tab must be
        // WorkFragment.
        Main2Activity main = Robolectric.buildActivity(Main2Activity.class, next).setup().get();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof WorkFragment);
    }

    @Test
    public void autoLoginWithSavedAccount() {
        // The boolean under the key "false", together with the saved account and password, is what
        // makes SplashActivity log in without the login screen.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("false", true)
                .putString("account", "zhangsan").putString("password", "123456").commit();
        Robolectric.setupActivity(SplashActivity.class);
        // Success is detected by the toast, and the user the service returned is then held by the
        // application.
        waitForToast("自动登录成功！");
        assertEquals("张三", app.getLoginUser().UserName);

        // The user is cleared and only the password is changed, so the second launch retries with
        // a wrong password and must leave no user logged in.
        app.setLoginUser(null);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("password", "bad").commit();
        Robolectric.setupActivity(SplashActivity.class);
        waitForToast("账号或密码不正确");
        assertNull(app.getLoginUser());
    }

    @Test
    public void pushTokenStoredForLoggedInUser() {
        // login stores the user; the app's push registration is then expected to have saved a
        // token in the "tpush" preferences.
        login("lisi");
        String token = app.getSharedPreferences("tpush", 0).getString("token", null);
        assertNotNull(token);
        // Polls until the User row with ID 2, the account logged in above, holds the same token,
        // because the upload happens on another thread.
        waitFor(() -> token.equals(service.query("SELECT PushToken FROM [User] WHERE ID=2").get(0).get("PushToken")));
    }

    @Test
    public void updateCheckDownloadsAndInstallsNewerClient() throws Exception {
        // An installed version of 1.9 must count as older than 1.10; a plain string comparison
        // would rank "1.10" below "1.9", so the dialog only appears if versions are compared part
        // by part.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.9";
        // The inserted bytes are what the download must deliver, so they are read back at the end.
        service.update("INSERT INTO OA_ClientFile(versionName, versionDescription, ClientCategory, FileData) VALUES ('1.10', '修复', 1, ?)",
                "APK-1.10".getBytes(StandardCharsets.UTF_8));
        // Main2Activity checks for updates on start, and the check is asynchronous, so the test
        // waits for the dialog rather than asserting at once.
        Main2Activity main = Robolectric.setupActivity(Main2Activity.class);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("版本升级(V1.10)", shadowOf(dialog).getTitle().toString());
        // The positive button starts the download; the install intent is only started once the
        // file has arrived.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        // The "\\A" delimiter makes Scanner return the whole stream as one token, so the file
        // served by the content URI must equal the inserted bytes exactly.
        assertEquals("APK-1.10", new Scanner(main.getContentResolver().openInputStream(install.getData()), "UTF-8").useDelimiter("\\A").next());
    }

    @Test
    public void bottomNavigationShowsEachTab() {
        Main2Activity main = Robolectric.setupActivity(Main2Activity.class);
        // ids and tabs are parallel arrays: tapping ids[i] must show tabs[i]. Work comes last so
        // that it is reached by switching away from another tab rather than by being the initial
        // tab.
        int[] ids = {R.id.navigation_schedule, R.id.navigation_contacts, R.id.navigation_notifications,
                R.id.navigation_setting, R.id.navigation_work};
        Class<?>[] tabs = {ScheduleFragment.class, ContactsFragment.class, NotificationsFragment.class,
                SettingFragment.class, WorkFragment.class};
        for (int i = 0; i < ids.length; i++) {
            main.findViewById(ids[i]).performClick();
            // Idling lets the fragment transaction commit before the content container is
            // inspected.
            shadowOf(MAIN).idle();
            assertEquals(tabs[i], main.getSupportFragmentManager().findFragmentById(R.id.content).getClass());
            if (tabs[i] == SettingFragment.class) {
                assertTrue(((TextView) main.findViewById(R.id.tv_aboat)).getText().toString().startsWith("1、本App"));
            }
        }
    }

    @Test
    public void permissionHelperAsksMissingAndReportsResults() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // calls[0] counts success callbacks and calls[1] counts failure callbacks.
        int[] calls = new int[2];
        PermissionHelper helper = new PermissionHelper(activity, new PermissionInterface() {
            public String[] getPermissions() { return new String[]{WRITE, FINE}; }
            public int getPermissionsRequestCode() { return 7; }
            public void requestPermissionsSuccess() { calls[0]++; }
            public void requestPermissionsFail() { calls[1]++; }
        });
        // Only FINE is granted, so the request must name WRITE alone while keeping the interface's
        // request code 7.
        shadowOf(app).grantPermissions(FINE);
        helper.requestPermissions();
        PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{WRITE}, asked.requestedPermissions);
        assertEquals(7, asked.requestCode);
        // Issuing the request must not fire either callback.
        assertArrayEquals(new int[]{0, 0}, calls);

        String[] both = {WRITE, FINE};
        // A request code other than 7 is not handled: the method returns false and no callback
        // fires.
        assertFalse(helper.requestPermissionsResult(8, both, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED}));
        assertArrayEquals(new int[]{0, 0}, calls);
        assertTrue(helper.requestPermissionsResult(7, both, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED}));
        assertArrayEquals(new int[]{1, 0}, calls);
        // One DENIED entry counts as failure; the empty arrays on the next line also count as
        // failure, which brings the totals to one success and two failures.
        assertTrue(helper.requestPermissionsResult(7, both, new int[]{PERMISSION_GRANTED, PERMISSION_DENIED}));
        assertTrue(helper.requestPermissionsResult(7, new String[0], new int[0]));
        assertArrayEquals(new int[]{1, 2}, calls);
    }

    @Test
    public void serviceDownGivesFailureAnswerAndToast() {
        // With the service stopped the call cannot connect, yet UtilsWcf still posts a message
        // whose obj is a ResponseBase in JSON form.
        service.stop();
        String[] reply = new String[1];
        new UtilsWcf().CallDataService("GetUpdateInfo", new RequestBase(),
                new Handler(MAIN, msg -> (reply[0] = msg.obj.toString()) != null));
        waitFor(() -> reply[0] != null);
        ResponseBase answer = new Gson().fromJson(reply[0], ResponseBase.class);
        assertFalse(answer.IsSuccessful);
        assertFalse(answer.ErrorMessage.isEmpty());

        // Main2Activity's own startup call then fails the same way and shows the same ErrorMessage
        // as a toast.
        Robolectric.setupActivity(Main2Activity.class);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(answer.ErrorMessage, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyReplyGivesFailureToast() throws Exception {
        service.stop();
        // A bare HttpServer takes over the service's port, read from the service_url resource, so
        // the app reaches a server that answers without a body.
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1",
                URI.create(app.getString(R.string.service_url)).getPort()), 0);
        empty.createContext("/", exchange -> {
            // A length of -1 sends status 200 with no body, and the app must turn that into the
            // "no reply" toast.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        empty.start();
        try {
            Robolectric.setupActivity(Main2Activity.class);
            waitForToast("服务器无应答");
        } finally {
            // The server is stopped in finally so that the port is free even if the toast never
            // comes.
            empty.stop(0);
        }
    }
}
