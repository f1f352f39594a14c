/*
 * Base for the app's Robolectric tests. Before each test it starts the stub server at the app's
 * own base URL with no banner, and after each test it sets the billing stub back to unpaid. The
 * static helpers drive the real screens in the order the app uses them: start(), then login()
 * typing into the form, then toMain() or nextStarted() to follow each intent into the next
 * activity. waitFor() bridges the network answers that arrive on another thread.
 */
package com.garvetor.realsubscribers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import billing.InAppBilling;

import com.garvetor.realsubscribers.activity.MainActivity;
import com.garvetor.realsubscribers.activity.UserLoginActivity;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.ApiServer;

/**
 * Runs the app from its start in Robolectric against the stub API server (stubs/server).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

    protected ApiServer server;

    @Before
    public void startServer() throws Exception {
        // Listening at the URL read from the app's resources means ApiClient reaches the stub
        // without any change.
        server = ApiServer.start(RuntimeEnvironment.getApplication().getString(R.string.base_url));
        // Tests that want the banner screen bring the banner back with reset().
        server.data.remove("banner");
        // The host's part: Robolectric creates no ContentProvider from the manifest
        Robolectric.setupContentProvider(PicassoProvider.class, "com.garvetor.realsubscribers.com.squareup.picasso");
    }

    @After
    public void unpaid() {
        // The billing state is static, so a purchase in one test would otherwise carry over into
        // the next.
        InAppBilling.setPaid(false);
    }

    /** Runs the main looper until the condition holds; answers arrive on OkHttp's thread. */
    protected static void waitFor(BooleanSupplier condition) {
        // Ten-second limit. Each round sleeps 10 ms to let OkHttp's thread progress, then runs
        // main-looper work due within 50 ms, where Retrofit posts its callbacks.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Clicks the view and gives the text of the toast that follows. */
    protected static String toastAfterClick(View view) {
        // Counting shown toasts, rather than comparing text, also catches a repeat of the same
        // message.
        int before = ShadowToast.shownToastCount();
        view.performClick();
        waitFor(() -> ShadowToast.shownToastCount() > before);
        return ShadowToast.getTextOfLatestToast();
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The app's SharedPreferences, as helper.SharedDataUtil writes them. */
    protected static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("real_subscribers", Context.MODE_PRIVATE);
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static Intent nextStarted(Activity activity) {
        // peek waits without taking the intent. getNextStartedActivity then removes it, so each
        // call moves one intent along.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static UserLoginActivity start() {
        UserLoginActivity activity = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        // Idling runs the work the activity posted during setup before the caller inspects it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Logs in from the app's start, typed into the login form. */
    protected static UserLoginActivity login(String username, String password) {
        UserLoginActivity activity = start();
        type(activity, R.id.txt_user_name_login, username);
        type(activity, R.id.txt_password_login, password);
        activity.findViewById(R.id.btn_user_login).performClick();
        return activity;
    }

    protected static void assertOpens(Class<? extends Activity> expected, Intent intent) {
        // Compares the class name of the intent's component. An implicit intent has no component
        // and fails with NullPointerException.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
    }

    /** Logs in and goes on to the main screen that the login opens. */
    protected static MainActivity loginToMain(String username, String password) {
        return toMain(login(username, password));
    }

    /** Goes on to the main screen that the login activity opens (at start, from a stored account). */
    protected static MainActivity toMain(UserLoginActivity login) {
        Intent main = nextStarted(login);
        assertOpens(MainActivity.class, main);
        // Robolectric does not launch started activities itself, so the intent is fed into a new
        // controller by hand.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
