/*
 * Shows a web page inside the app. start() packs a URL and a title into the intent extras, and
 * onCreate reads them back to set the title and load the page with JavaScript enabled.
 */
package com.garvetor.realsubscribers.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garvetor.realsubscribers.R;

public class WebviewPayPalActivity extends AppCompatActivity {
    private static String EXTRA_URL = "url",
        EXTRA_TITLE = "title";

    public static void start(Context context, String url, String title) {
        Intent starter = new Intent(context, WebviewPayPalActivity.class);
        starter.putExtra(EXTRA_URL, url);
        starter.putExtra(EXTRA_TITLE, title);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_paypal);
        setTitle(getIntent().getStringExtra(EXTRA_TITLE));
        WebView webView = findViewById(R.id.webview_paypal);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to an outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }
}
