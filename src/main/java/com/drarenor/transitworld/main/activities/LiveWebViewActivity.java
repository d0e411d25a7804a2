/*
 * Opens a live map page centred on a given position, full-screen in a WebView with JavaScript on.
 * Latitude, longitude and zoom arrive as string extras and are placed into the page's query
 * string. The private client keeps navigation inside the view and leaves key events to the host.
 * Back goes to HomeActivity when this is the task's only screen.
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

public class LiveWebViewActivity extends AppCompatActivity {
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        final ActionBar actionBar = getSupportActionBar();
        if(actionBar != null)
            actionBar.hide();

        Bundle bundle = getIntent().getExtras();
        // The extras "lat", "lng" and "zoomLevel" are read as Strings. A missing one yields null,
        // which string concatenation writes into the query as the text null.
        String latitude = bundle.getString("lat");
        String longitude = bundle.getString("lng");
        String zoomLevel = bundle.getString("zoomLevel");
        // Values go in unencoded, and the extra "lng" becomes the query parameter lon. With lat
        // "26.9", lng "75.8" and zoomLevel "14", the query ends ?lat=26.9&lon=75.8&zoom=14.
        String targetUrl = "https://www.livemap24.com/?lat=" + latitude + "&lon=" + longitude +"&zoom=" + zoomLevel;

        WebView webView = findViewById(R.id.webview);
        LiveWebViewClient webViewClient = new LiveWebViewClient();
        webView.setWebViewClient(webViewClient);
        webView.getSettings().setLoadsImagesAutomatically(true);
        // JavaScript is enabled here, unlike in GenericWebViewActivity, which turns it off.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.loadUrl(targetUrl);
    }

    /**
     * Returning false from both URL overloads keeps every navigation inside this WebView.
     * Returning true from shouldOverrideKeyEvent stops the WebView from handling key events.
     */
    private class LiveWebViewClient extends WebViewClient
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
        // As task root there is no earlier screen, so HomeActivity is started before this one
        // finishes. Otherwise back behaves normally.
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
