/*
 * Covers UserLoginActivity against the stub API server. It checks the field validation, then a
 * login that stores the account and the server settings. It switches between the login and
 * register fragments and registers with a referral. It logs in automatically at start from stored
 * credentials, including the offline screen and a password that no longer works, and resets a
 * forgotten password with a code. storeAccount writes credentials through SharedDataUtil the way
 * an earlier login would, so the next start() begins with them. user reads the server's live user
 * record, or null when the user is missing.
 */
package com.garvetor.realsubscribers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.garvetor.realsubscribers.activity.MainActivity;
import com.garvetor.realsubscribers.activity.UserLoginActivity;
import com.garvetor.realsubscribers.fragment.UserLoginFragment;
import com.garvetor.realsubscribers.helper.AppData;
import com.garvetor.realsubscribers.helper.SharedDataUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.ApiServer;

public class UserLoginTest extends AppTestSupport {

    private static void storeAccount(String username, String password) {
        SharedDataUtil.putValue(AppData.Prefs.USERNAME, username);
        SharedDataUtil.putValue(AppData.Prefs.PASSWORD, password);
        SharedDataUtil.save();
    }

    private JSONObject user(String username) throws Exception {
        return server.data.getJSONObject("users").optJSONObject(username);
    }

    @Test
    public void logInChecksTheFieldsThenStoresTheAccountAndSettings() throws Exception {
        // This ANDROID_ID is the value that login saves as DEVICE_ID and sends as device_id, and
        // both are checked after loginToMain.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        UserLoginActivity activity = start();
        View login = activity.findViewById(R.id.btn_user_login);
        // The checks run in this order: empty username, a space in the username, empty password.
        // Only after those does the server answer, and its 401 message becomes the toast.
        assertEquals("Please Enter Username!", toastAfterClick(login));
        type(activity, R.id.txt_user_name_login, "de mo");
        assertEquals("Remove Space from Username!", toastAfterClick(login));
        type(activity, R.id.txt_user_name_login, "demo");
        assertEquals("Please Enter Password!", toastAfterClick(login));
        type(activity, R.id.txt_password_login, "wrong");
        assertEquals("Invalid username or password", toastAfterClick(login));
        // A rejected login must not start MainActivity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        loginToMain("demo", "demo123");
        assertEquals("demo", prefs().getString(AppData.Prefs.USERNAME, null));
        assertEquals("demo123", prefs().getString(AppData.Prefs.PASSWORD, null));
        // CREDIT and the yt_credits inside LOGIN_DATA both come from the user's 5000 points, which
        // getAppUser/ adds to its copy of the settings.
        assertEquals(5000, prefs().getInt(AppData.Prefs.CREDIT, -1));
        assertEquals(5000, new JSONObject(prefs().getString(AppData.Prefs.LOGIN_DATA, "")).getInt("yt_credits"));
        assertEquals("device-1", prefs().getString(AppData.Prefs.DEVICE_ID, null));
        assertEquals("device-1", user("demo").getString("device_id"));
        assertEquals(30, AppData.SUBSCRIBER);
        assertEquals(15, AppData.LIKES);
        assertEquals(25, AppData.EARN_SUBSCRIBER);
        // String.matches needs the pattern to match the whole link, not just a part of it.
        assertTrue("https://www.youtube.com/channel/UCdemoChannel01".matches(AppData.SUBSCRIBER_PATTERN));
        assertTrue("https://youtu.be/dQw4w9WgXcQ".matches(AppData.LIKE_PATTERN));
        assertEquals("https://www.paypal.com/", AppData.PAYPAL_LINK);
    }

    @Test
    public void registerSwapsFragmentsAndCreatesTheAccount() throws Exception {
        UserLoginActivity activity = start();
        activity.findViewById(R.id.btn_user_signup).performClick();
        // Advancing the main looper by a second lets the fragment replacement finish. A null
        // lookup of the other form's field then shows which fragment is on screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(activity.findViewById(R.id.txt_user_name_login));
        activity.findViewById(R.id.btn_click_back_to_login).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(activity.findViewById(R.id.txt_username_register));
        activity.findViewById(R.id.btn_user_signup).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        View signUp = activity.findViewById(R.id.btn_user_sign_up);
        type(activity, R.id.txt_username_register, "demo");
        type(activity, R.id.txt_password_register, "secret");
        // demo already exists in the server data, so the signup gets a 409 and its message becomes
        // the toast.
        assertEquals("Username already exists", toastAfterClick(signUp));

        // newbie gets new_user_points (100), and the referrer demo gets referral_points: 5000 + 50
        // = 5050. The server gives no bonus when a user names themselves as referrer.
        type(activity, R.id.txt_username_register, "newbie");
        type(activity, R.id.txt_referral_username, "demo");
        signUp.performClick();
        assertOpens(MainActivity.class, nextStarted(activity));
        assertEquals(100, user("newbie").getInt("points"));
        assertEquals(5050, user("demo").getInt("points"));
        // The new account becomes the stored signed-in user.
        assertEquals("newbie", prefs().getString(AppData.Prefs.USERNAME, null));
    }

    @Test
    public void logsInAgainAtStartOrShowsTheOfflineScreen() {
        // With stored credentials, start() logs in by itself and goes straight to MainActivity.
        storeAccount("demo", "demo123");
        assertOpens(MainActivity.class, nextStarted(start()));

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the activity shows the offline screen, not the login form.
        // Restoring the saved NetworkInfo and pressing try again resumes the automatic login.
        shadowOf(cm).setActiveNetworkInfo(null);
        UserLoginActivity activity = start();
        assertNull(activity.findViewById(R.id.txt_user_name_login));
        shadowOf(cm).setActiveNetworkInfo(network);
        activity.findViewById(R.id.btn_try_again).performClick();
        assertOpens(MainActivity.class, nextStarted(activity));

        // A stored password that no longer works: the server's error and the login form
        storeAccount("demo", "old-password");
        UserLoginFragment.isLoaded = false;
        // The count is taken first, so the wait only passes on a toast shown after this start.
        int toasts = ShadowToast.shownToastCount();
        activity = start();
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("Invalid username or password", ShadowToast.getTextOfLatestToast());
        // After the server's error, the login form has to appear so the user can type a new
        // password.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotNull(activity.findViewById(R.id.txt_user_name_login));
    }

    @Test
    public void forgottenPasswordIsResetWithTheCode() throws Exception {
        // The server is down, and the user has left the login screen when the failure comes
        ActivityController<UserLoginActivity> left = Robolectric.buildActivity(UserLoginActivity.class).setup();
        // Running the main looper lets the login fragment attach before its field is typed into.
        shadowOf(Looper.getMainLooper()).idle();
        type(left.get(), R.id.txt_user_name_login, "demo");
        ApiServer.stop();
        left.get().findViewById(R.id.header_forgot_password).performClick();
        // The loading dialog is taken before the activity is destroyed. The wait then shows that
        // the failed request still dismisses it after the screen is gone.
        Dialog loading = ShadowDialog.getLatestDialog();
        left.pause().stop().destroy();
        waitFor(() -> !loading.isShowing());
        // stop() cleared the running server, so it stays down until it is started again here.
        startServer();

        UserLoginActivity activity = start();
        View forgot = activity.findViewById(R.id.header_forgot_password);
        // An empty username is caught before any request. An unknown one gets recoverPassword/'s
        // 404 message.
        assertEquals("Please Enter Username!", toastAfterClick(forgot));
        type(activity, R.id.txt_user_name_login, "nobody");
        assertEquals("User not found", toastAfterClick(forgot));

        type(activity, R.id.txt_user_name_login, "demo");
        forgot.performClick();
        // The reset dialog opens only after recoverPassword/ answers, so the test waits until an
        // AlertDialog is actually showing.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        View set = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // With no new password the app shows a toast and keeps the dialog open. The code "1" can
        // never match, because the server's codes range from 100000 to 999999.
        assertEquals("Enter Password!", toastAfterClick(set));
        ((EditText) dialog.findViewById(R.id.txt_new_password)).setText("fresh");
        ((EditText) dialog.findViewById(R.id.onetime_otp)).setText("1");
        assertEquals("Invalid reset code", toastAfterClick(set));
        ((EditText) dialog.findViewById(R.id.onetime_otp)).setText(server.resetCodes.get("demo"));
        assertEquals("Password changed successfully", toastAfterClick(set));
        assertFalse(dialog.isShowing());

        // The old password demo123 is now rejected and fresh is accepted, which shows that
        // updatePassword/ replaced the stored password.
        type(activity, R.id.txt_password_login, "demo123");
        assertEquals("Invalid username or password", toastAfterClick(activity.findViewById(R.id.btn_user_login)));
        type(activity, R.id.txt_password_login, "fresh");
        activity.findViewById(R.id.btn_user_login).performClick();
        toMain(activity);
    }
}
