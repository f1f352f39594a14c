/*
 * Drives the points store in MainActivity against the stub API server. It checks the price list
 * rows, the PayPal web page, the order screen, an empty price list and a server that stops while a
 * request is running. It also buys points through the InAppBilling stub, which answers unpaid
 * until a test calls setPaid(true). openStore is the shared entry point: it clicks the store
 * button, runs the main looper, then waits for the RecyclerView to have both an adapter and the
 * expected number of rows.
 */
package com.garvetor.realsubscribers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import billing.InAppBilling;

import com.garvetor.realsubscribers.activity.MainActivity;
import com.garvetor.realsubscribers.activity.WebviewPayPalActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ApiServer;

public class StoreTest extends AppTestSupport {

    private static RecyclerView openStore(MainActivity main, int rows) {
        main.findViewById(R.id.btn_store_main).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView store = (RecyclerView) main.findViewById(R.id.rv_store);
        // The row count only means something once the adapter is attached, so both conditions are
        // polled together.
        waitFor(() -> store.getAdapter() != null && store.getChildCount() == rows);
        return store;
    }

    @Test
    public void storeListsThePriceListAndOpensPayPal() throws Exception {
        // pp_show belongs to the settings that getAppUser/ copies into the login answer. It
        // therefore has to be set before loginToMain for the PayPal button to show.
        server.data.getJSONObject("settings").put("pp_show", 1);
        MainActivity main = loginToMain("demo", "demo123");
        View row = openStore(main, 2).getChildAt(0);
        assertEquals("1000 Points", text(row, R.id.txt_point_item));
        assertEquals("$0.99 USD", text(row, R.id.txt_price_item));
        assertEquals("points_1000", row.findViewById(R.id.btn_buy_credit).getTag());

        main.findViewById(R.id.paypal_store).performClick();
        Intent paypal = nextStarted(main);
        assertOpens(WebviewPayPalActivity.class, paypal);
        WebviewPayPalActivity page = Robolectric.buildActivity(WebviewPayPalActivity.class, paypal).setup().get();
        assertEquals("PayPal Payment", page.getTitle().toString());
        assertEquals("https://www.paypal.com/", shadowOf((WebView) page.findViewById(R.id.webview_paypal)).getLastLoadedUrl());

        main.findViewById(R.id.btn_order_main).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(main.findViewById(R.id.txt_link_order));

        // A fresh start logs in again, so it picks up pp_show 0 and the PayPal button is GONE.
        // With the prices array emptied, the store shows its empty-list text in place of rows.
        server.data.put("prices", new JSONArray());
        server.data.getJSONObject("settings").put("pp_show", 0);
        MainActivity empty = toMain(start());
        empty.findViewById(R.id.btn_store_main).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> empty.findViewById(R.id.txt_empty_list).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, empty.findViewById(R.id.paypal_store).getVisibility());

        // The server is down, and the user has gone on to the order screen when the failure comes
        ApiServer.stop();
        empty.findViewById(R.id.btn_store_main).performClick();
        empty.getSupportFragmentManager().executePendingTransactions();
        // The loading dialog is taken right after the click, while the request is still
        // outstanding. The later wait can then check that the failure still closes it after the
        // user has switched to the order screen.
        Dialog loading = ShadowDialog.getLatestDialog();
        empty.findViewById(R.id.btn_order_main).performClick();
        empty.getSupportFragmentManager().executePendingTransactions();
        waitFor(() -> !loading.isShowing());
        assertNotNull(empty.findViewById(R.id.txt_link_order));
    }

    @Test
    public void buyingPointsAddsThemOnlyWhenPaid() throws Exception {
        MainActivity main = loginToMain("demo", "demo123");
        View buy = openStore(main, 2).getChildAt(0).findViewById(R.id.btn_buy_credit);
        // The billing stub still answers unpaid, so the server's points must stay at the starting
        // 5000.
        assertEquals("Purchase not completed", toastAfterClick(buy));
        assertEquals(5000, server.data.getJSONObject("users").getJSONObject("demo").getInt("points"));

        // Once purchases are paid, addPoints/ adds the product's points for the tag points_1000:
        // 5000 + 1000 gives 6000. The app shows that total in the toast and also keeps it in the
        // credit preference.
        InAppBilling.setPaid(true);
        assertEquals("Points added! You now have 6000 Points", toastAfterClick(buy));
        assertEquals(6000, server.data.getJSONObject("users").getJSONObject("demo").getInt("points"));
        assertEquals(6000, prefs().getInt("credit", -1));
    }
}
