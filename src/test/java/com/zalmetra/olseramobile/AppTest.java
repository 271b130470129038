package com.zalmetra.olseramobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.zalmetra.olseramobile.server.ApiServer;
import com.zalmetra.olseramobile.utils.GlobalVars;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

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
}
