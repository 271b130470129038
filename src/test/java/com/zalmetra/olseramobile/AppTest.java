package com.zalmetra.olseramobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalmetra.olseramobile.server.ApiServer;
import com.zalmetra.olseramobile.utils.GlobalVars;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Base of the app's tests: the replacement API server runs in-process on the port that the
 * app's settings name, fresh from its seed for each test, and the helpers below follow the app
 * from screen to screen the way Android would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected ApiServer server;

    /** The settings' port, or -Dapi.port so that several runs can go side by side. */
    @Before
    public void startServer() {
        int port = Integer.getInteger("api.port", 18080);
        server = ApiServer.start(port);
        GlobalVars.api_url_https = GlobalVars.api_url_https.replace(":18080/", ":" + port + "/");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper, with its clock, until the condition holds (Ion answers on it). */
    protected static void waitFor(Callable<Boolean> condition) {
        long deadline = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                assertTrue("timed out", System.currentTimeMillis() < deadline);
                ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
                Thread.sleep(5);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the app at its launcher and follows it to the synced main screen. */
    protected static MainActivity startApp() {
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> splash.isFinishing());
        return open(MainActivity.class);
    }

    /** Lets queued and soon-due work on the main looper run. */
    protected static void settle() {
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    /** The next activity that the app started, which must be of the given class. */
    protected static Intent nextStarted(Class<? extends Activity> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Starts the activity that the app started last, as Android would. */
    protected static <T extends Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type, nextStarted(type)).setup().get();
    }

    /** Hands a finished activity's result to the one that started it, as Android does. */
    protected static void returnResult(Activity from, Activity to, Intent request) {
        shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        settle();
    }

    /** Signs in on the sign-in screen that the caller started for a result, and hands it back. */
    protected static void signInFor(Activity caller, String email, String password) {
        Intent request = nextStarted(SigninActivity.class);
        final SigninActivity signin = Robolectric.buildActivity(SigninActivity.class, request).setup().get();
        type(signin, R.id.edtEmail, email);
        type(signin, R.id.edtPassword, password);
        signin.findViewById(R.id.btnSignIn).performClick();
        waitFor(signin::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(signin).getResultCode());
        returnResult(signin, caller, request);
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Pulls the list under this view down, as a swipe calls the refresh layout's listener. */
    protected static void pullToRefresh(View root) {
        SwipeRefreshLayout layout = (SwipeRefreshLayout) root.findViewById(R.id.swipyrefreshlayout);
        layout.setRefreshing(true);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(layout, "mListener").onRefresh();
    }

    /** The replacement server's live data of one store (its products, users, orders, ...). */
    protected JsonObject serverStore(String urlId) {
        Object shop = ReflectionHelpers.getField(server, "shop");
        return ((JsonObject) ReflectionHelpers.getField(shop, "data")).getAsJsonObject("stores").getAsJsonObject(urlId);
    }
}
