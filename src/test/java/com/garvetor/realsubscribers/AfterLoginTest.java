/*
 * Checks, with Robolectric, what follows a successful login against the stub server: the forced
 * upgrade notice and the user banner. The banner test makes four visits through start(), which
 * reuses the stored account. It checks that each way out of the banner leads to MainActivity and
 * that a click is reported once to the server. It also checks that forgetting the banner stores
 * its id, so the next start goes straight to the main screen.
 */
package com.garvetor.realsubscribers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.garvetor.realsubscribers.activity.MainActivity;
import com.garvetor.realsubscribers.activity.UserBannerActivity;
import com.garvetor.realsubscribers.activity.UserLoginActivity;
import com.garvetor.realsubscribers.helper.AppData;
import com.garvetor.realsubscribers.helper.SharedDataUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class AfterLoginTest extends AppTestSupport {

    @Test
    public void upgradeNoticeOpensTheUpgradeLink() throws Exception {
        // Setting upgrade to 1 in the stub's settings makes the login answer ask for an upgrade.
        server.data.getJSONObject("settings").put("upgrade", 1);
        UserLoginActivity activity = login("demo", "demo123");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("A new version is out. Please upgrade to go on.", shadowOf(dialog).getMessage().toString());
        // The notice is not cancelable, so the neutral button is the only way on.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Intent upgrade = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, upgrade.getAction());
        assertEquals("market://details?id=com.garvetor.realsubscribers", upgrade.getDataString());
    }

    private UserBannerActivity openBanner(UserLoginActivity login) {
        Intent banner = nextStarted(login);
        assertOpens(UserBannerActivity.class, banner);
        return Robolectric.buildActivity(UserBannerActivity.class, banner).setup().get();
    }

    @Test
    public void bannerIsShownClickedHiddenOrNeverShownAgain() {
        // The setup removes the banner from the stub's data. reset() is called here so that this
        // test gets one.
        server.reset();
        UserBannerActivity banner = openBanner(login("demo", "demo123"));
        ImageView picture = (ImageView) banner.findViewById(R.id.img_user_banner);
        waitFor(() -> picture.getDrawable() instanceof BitmapDrawable);
        // A BitmapDrawable 320 pixels wide shows that the banner picture was fetched and decoded.
        assertEquals(320, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());

        banner.findViewById(R.id.btn_click_banner).performClick();
        // 101 is the request code the click uses to start the browser.
        assertEquals(101, shadowOf(banner).getNextStartedActivityForResult().requestCode);
        Intent browser = nextStarted(banner);
        assertEquals("https://example.com/offer", browser.getDataString());
        // The stub counts requests by key. Exactly one bannerClick for banner 7 confirms the click
        // was reported once.
        waitFor(() -> Integer.valueOf(1).equals(server.counts.get("bannerClick/ 7")));
        // Returning from the browser is what sends the banner screen on to MainActivity.
        shadowOf(banner).receiveResult(browser, Activity.RESULT_OK, null);
        assertOpens(MainActivity.class, nextStarted(banner));

        banner = openBanner(start());
        banner.findViewById(R.id.btn_hide_banner).performClick();
        assertOpens(MainActivity.class, nextStarted(banner));

        banner = openBanner(start());
        banner.onBackPressed();
        assertOpens(MainActivity.class, nextStarted(banner));

        banner = openBanner(start());
        banner.findViewById(R.id.btn_forgot_banner).performClick();
        assertOpens(MainActivity.class, nextStarted(banner));
        // Forgetting stores the banner id as a JSON array, here [7], so that banner is skipped
        // from then on.
        assertEquals("[7]", SharedDataUtil.getString(AppData.Prefs.BANNER_IDs, ""));
        // With banner 7 stored, a fresh start opens MainActivity directly.
        toMain(start());
    }
}
