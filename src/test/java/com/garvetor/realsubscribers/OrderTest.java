/*
 * Drives the order flow end to end against the stub server. addLink types a link and waits for the
 * list to reach the expected row count. openPackages opens the dialog from that row and waits for
 * its five packages. One test orders subscribers and checks the toast, the stored campaign and the
 * lowered points. The other checks that each refusal leaves the dialog open and the server's
 * points and campaigns untouched.
 */
package com.garvetor.realsubscribers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.garvetor.realsubscribers.activity.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class OrderTest extends AppTestSupport {

    private static View addLink(MainActivity main, String link, int rows) {
        type(main, R.id.txt_link_order, link);
        main.findViewById(R.id.btn_add_link).performClick();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.rv_order);
        // rows is the count after this addition, e.g. 1 for the first link, and the view returned
        // is that last row.
        waitFor(() -> list.getChildCount() == rows);
        return list.getChildAt(rows - 1);
    }

    /** Opens the order dialog from a row of the list and gives the dialog's packages. */
    private static RecyclerView openPackages(View row) {
        row.findViewById(R.id.btn_likes_order).performClick();
        // Idling lets the fragment transaction show the dialog before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView packages = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.rv_credit);
        // The stub offers five packages. Waiting on the child count covers the adapter's layout
        // pass.
        waitFor(() -> packages.getChildCount() == 5);
        return packages;
    }

    @Test
    public void orderSubscribersForAChannel() throws Exception {
        MainActivity main = loginToMain("demo", "demo123");
        View row = addLink(main, "https://www.youtube.com/channel/UCdemoChannel01", 1);
        assertEquals("Demo Channel", text(row, R.id.txt_order_title_item));
        assertEquals("Get Subscribers", text(row, R.id.btn_likes_order));

        RecyclerView packages = openPackages(row);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("20", text(packages.getChildAt(0), R.id.txt_count_item));
        assertEquals("600 Points", text(packages.getChildAt(0), R.id.txt_point_item));
        assertEquals("15000 Points", text(packages.getChildAt(4), R.id.txt_point_item));
        // The order charges 600 of the stub user's 5000 points for 20 subscribers, leaving 4400.
        assertEquals("Hello demo,\nYour Order Placed Successfully for get Subscribers on this Youtube Channel "
                        + "\"Demo Channel\".\nCharged 600 Points and \nRemaining 4400 Points in your Account.",
                toastAfterClick(packages.getChildAt(0).findViewById(R.id.btn_orderPlace_item)));
        assertFalse(dialog.isShowing());
        JSONObject campaign = server.campaigns.get(0);
        assertEquals("UCdemoChannel01", campaign.getString("media_id"));
        assertEquals("20", campaign.getString("wanted"));
        // The app stores the server's remaining total under credit, matching the toast.
        assertEquals(4400, prefs().getInt("credit", -1));
    }

    @Test
    public void wrongLinksAndTooFewPointsAreRefused() throws Exception {
        // 250 points is set below the first package's price, so the server refuses the order.
        server.data.getJSONObject("users").getJSONObject("demo").put("points", 250);
        MainActivity main = loginToMain("demo", "demo123");
        View add = main.findViewById(R.id.btn_add_link);
        assertEquals("Please Enter Link!", toastAfterClick(add));
        type(main, R.id.txt_link_order, "https://example.com/watch?v=dQw4w9WgXcQ");
        assertEquals("Enter a YouTube Channel or Video Link!", toastAfterClick(add));
        // This link matches the video pattern, but the stub knows no such media, so the server's
        // error text comes back.
        type(main, R.id.txt_link_order, "https://youtu.be/aaaaaaaaaaa");
        assertEquals("Media not found", toastAfterClick(add));

        View row = addLink(main, "https://youtu.be/dQw4w9WgXcQ", 1);
        assertEquals("Get Likes", text(row, R.id.btn_likes_order));
        RecyclerView packages = openPackages(row);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Not enough points for this order",
                toastAfterClick(packages.getChildAt(0).findViewById(R.id.btn_orderPlace_item)));
        // A refused order leaves the dialog open, unlike a placed one.
        assertTrue(dialog.isShowing());
        assertTrue(server.campaigns.isEmpty());
        assertEquals(250, server.data.getJSONObject("users").getJSONObject("demo").getInt("points"));
    }
}
