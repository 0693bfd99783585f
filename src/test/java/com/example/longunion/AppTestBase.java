/*
 * Before each test, takes the Robolectric CustomApplication and starts a DataService at the URL in
 * R.string.service_url; after each test, stops it again. Tests reach the service through the app's
 * UtilsWcf calls. waitFor bridges the threads involved: it idles the main looper and polls a
 * condition, and waitForToast and login build on it.
 */
package com.example.longunion;

import android.os.Handler;
import android.os.Looper;

import com.example.dataservice.DataService;
import com.example.longunion.Model.RequestUserLogin;
import com.example.longunion.Model.ResponseUserLogin;
import com.example.longunion.Utils.UtilsWcf;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the data-service stand-in for each test and waits for the app's replies. */
public abstract class AppTestBase {
    /**
     * Set anew in each setup, since Robolectric provides a fresh application for every test.
     */
    protected CustomApplication app;
    protected DataService service;

    @Before
    public void startService() {
        app = (CustomApplication) RuntimeEnvironment.getApplication();
        service = DataService.start(app.getString(R.string.service_url));
    }

    @After
    public void stopService() {
        service.stop();
    }

    /** Runs the main looper until the condition holds: UtilsWcf answers from its own thread. */
    protected static void waitFor(BooleanSupplier done) {
        // Fails the test after about ten seconds of polling.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling delivers whatever UtilsWcf's thread has posted to main-looper Handlers, so
            // the condition can only become true after this call.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                // The short sleep lets the background thread make progress between polls.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static void waitForToast(String text) {
        // Only the latest toast is compared, so a later toast with different text hides an earlier
        // match.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Logs in as the login screen does: UserLogin, then the user is held by CustomApplication. */
    protected ResponseUserLogin login(String account) {
        RequestUserLogin request = new RequestUserLogin();
        request.UserName = account;
        // Every account is logged in with the same password, which the auto-login test also saves
        // as the correct one.
        request.UserPwd = "123456";
        String[] reply = new String[1];
        new UtilsWcf().CallDataService("UserLogin", request,
                new Handler(Looper.getMainLooper(), msg -> (reply[0] = msg.obj.toString()) != null));
        waitFor(() -> reply[0] != null);
        ResponseUserLogin user = new Gson().fromJson(reply[0], ResponseUserLogin.class);
        // The response object itself becomes the logged-in user, exactly as the login screen
        // stores it.
        app.setLoginUser(user);
        return user;
    }
}
