/*
 * Shows one web page, given as the "url" extra, full-screen in a WebView with the action bar
 * hidden and JavaScript off. Its private client keeps link navigation inside the view and leaves
 * key events to the host. Back goes to HomeActivity when this screen is the only one in its task.
 */
package com.drarenor.transitworld.main.activities;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.drarenor.transitworld.jaipur.R;
import com.drarenor.transitworld.main.HomeActivity;

public class GenericWebViewActivity extends AppCompatActivity {
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        final ActionBar actionBar = getSupportActionBar();
        if(actionBar != null)
            actionBar.hide();

        Bundle bundle = getIntent().getExtras();
        // The Intent must carry extras with a "url" string. getExtras() returns null when there
        // are none, and the next call then throws.
        String targetUrl = bundle.getString("url");

        WebView webView = findViewById(R.id.webview);
        GenericWebViewClient webViewClient = new GenericWebViewClient();
        webView.setWebViewClient(webViewClient);
        webView.getSettings().setLoadsImagesAutomatically(true);
        // JavaScript stays off for these generic pages, unlike LiveWebViewActivity, which turns it
        // on.
        webView.getSettings().setJavaScriptEnabled(false);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.loadUrl(targetUrl);
    }

    /**
     * Both URL overloads return false, so the WebView loads each clicked link itself instead of
     * handing it to another app. Returning true from shouldOverrideKeyEvent tells the WebView not
     * to process key events.
     */
    private class GenericWebViewClient extends WebViewClient
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            return false;
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
        {
            return false;
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            return true;
        }
    }

    @Override
    public void onBackPressed() {
        // As task root, a plain back would leave the app with no screen behind it. Starting
        // HomeActivity first and then finishing gives the user the home screen.
        if (isTaskRoot())
        {
            final Intent homeIntent = new Intent(this, HomeActivity.class);
            startActivity(homeIntent);
            finish();
        }
        else {
            super.onBackPressed();
        }
    }
}
