/*
 * Loads one full-screen ad and shows it in a separate activity. loadAd requests JSON from
 * AdClickAction.buildAdUrl and parses the "apps" array. prepareAd keeps the first ad and preloads
 * its icon with Glide; when the bitmap arrives, the ad is marked ready and the listener gets
 * onAdLoaded. The ad, bitmap, ready flag and listener are static, so every instance and
 * InterstitialActivity, which show starts, share them. show must follow a finished load. Closing,
 * pressing back or clicking clears ready, and only a new loadAd sets it again.
 */
package com.eltaria.adnetwork;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.eltaria.adnetwork.action.AdClickAction;
import com.eltaria.adnetwork.callback.AdNetworkListener;
import com.eltaria.adnetwork.model.AdItem;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InterstitialAds {
    private static String adLink;
    /**
     * The icon bitmap reaches the activity through this static field, because the activity is
     * started by an Intent that carries no extras.
     */
    private static Bitmap image;
    private static boolean ready = false;
    /**
     * Static, so setListener on any instance replaces the listener for all instances and for the
     * activity.
     */
    private static AdNetworkListener listener;
    /**
     * First ad of the last non-empty response; the activity dereferences it in onCreate.
     */
    private static AdItem currentAd;
    private final Context context;
    private String logTag = this.getClass().getSimpleName();

    public InterstitialAds(Context context) {
        this.context = context;
    }

    public void setListener(AdNetworkListener adListener) {
        listener = adListener;
    }

    public void loadAd() {
        this.fetchAds();
    }

    private void fetchAds() {
        // Volley calls both listeners on the main thread. There are no local ads here, so every
        // failure ends in onAdFailedToShow.
        RequestQueue queue = Volley.newRequestQueue(this.context);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, AdClickAction.buildAdUrl(this.context), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A missing "apps" key gives null, so the loop's length() call throws and the
                // catch reports that exception's message.
                JSONArray apps = response.optJSONArray("apps");
                AdItem parser = new AdItem();
                ArrayList ads = new ArrayList();

                try {
                    for(int i = 0; i < apps.length(); ++i) {
                        ads.add(parser.fromJson(apps.getJSONObject(i)));
                    }

                    InterstitialAds.this.prepareAd(ads);
                } catch (Exception e) {
                    if (InterstitialAds.listener != null) {
                        InterstitialAds.listener.onAdFailedToShow(e.getMessage());
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (InterstitialAds.listener != null) {
                    InterstitialAds.listener.onAdFailedToShow(error.getMessage());
                }

                Log.d(InterstitialAds.this.logTag, "request returned error: " + error.getMessage());
            }
        });
        // One attempt of 5000 ms, with no retries or backoff, before the error listener runs.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 0.0F));
        queue.add(request);
    }

    private void prepareAd(List<AdItem> ads) {
        // An empty array sends no callback: ready keeps its old value and the listener is not
        // told.
        if(ads.size() > 0) {
            // currentAd is replaced at once, while image keeps the previous bitmap until the new
            // icon arrives.
            currentAd = ads.get(0);
            // Uses the constructor's context. If the icon never loads, ready is not set and
            // onAdLoaded is not sent.
            Glide.with(this.context).load(currentAd.getIcon()).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    // ready turns true only once the icon bitmap arrives, before onAdLoaded, so
                    // isReady() called inside it returns true.
                    InterstitialAds.image = resource;
                    InterstitialAds.ready = true;
                    if (InterstitialAds.listener != null) {
                        InterstitialAds.listener.onAdLoaded();
                    }

                }
            });
            // adLink receives the ad's URI, and it is set before the icon finishes loading.
            adLink = currentAd.getLink();
        }

    }

    /**
     * True from the icon's arrival until the activity is closed, backed out of or clicked; a new
     * loadAd does not clear it first.
     */
    public boolean isReady() {
        return ready;
    }

    public void show() {
        // show does not check ready. The activity reads currentAd and image, so call show only
        // after isReady returns true.
        this.context.startActivity(new Intent(this.context, InterstitialAds.InterstitialActivity.class));
        Context current = this.context;
        // overridePendingTransition(0, 0) removes the open animation; it is applied only when the
        // context is an AppCompatActivity.
        if(current instanceof AppCompatActivity) {
            ((AppCompatActivity)current).overridePendingTransition(0, 0);
        }

    }

    /**
     * Takes all of its content from InterstitialAds' static fields rather than from the Intent.
     */
    public static class InterstitialActivity extends Activity {
        private Context appContext;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // onAdImpression fires on every onCreate, including a recreation after a configuration
            // change, and before any content is set.
            if (listener != null) {
                listener.onAdImpression();
            }

            this.setContentView(R.layout.activity_interstitial);
            this.appContext = this.getApplicationContext();
            final LinearLayout background = (LinearLayout)this.findViewById(R.id.interstitial_background);
            final ImageView iconView = (ImageView)this.findViewById(R.id.interstitial_icon);
            ImageButton closeButton = (ImageButton)this.findViewById(R.id.interstitial_close);
            Button ctaButton = (Button)this.findViewById(R.id.interstitial_cta);
            TextView titleView = (TextView)this.findViewById(R.id.interstitial_title);
            TextView descriptionView = (TextView)this.findViewById(R.id.interstitial_description);
            TextView featuresView = (TextView)this.findViewById(R.id.interstitial_features);
            RatingBar ratingBar = (RatingBar)this.findViewById(R.id.interstitial_rating);
            titleView.setText(currentAd.getTitle());
            descriptionView.setText(currentAd.getDescription());
            featuresView.setText(currentAd.getFeatures());
            // toUpperCase() with no argument uses the device's default locale.
            ctaButton.setText(currentAd.getCtaText().toUpperCase());
            // Glide.with(this) ties the background load to this activity, so Glide drops the load
            // if the activity is destroyed first.
            Glide.with(this).load(currentAd.getInterstitialBkgImage()).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    BitmapDrawable drawable = new BitmapDrawable(InterstitialAds.InterstitialActivity.this.getResources(), resource);
                    background.setBackground(drawable);
                }
            });
            // A rating of 0 counts as no rating and hides the bar; a rating of 4.5 is set as is.
            if(currentAd.getRating() != 0.0F) {
                ratingBar.setRating(currentAd.getRating());
            } else {
                ratingBar.setVisibility(View.GONE);
            }

            // The icon is the bitmap preloaded in prepareAd, so it appears without another
            // request.
            iconView.setImageBitmap(InterstitialAds.image);
            iconView.setContentDescription(currentAd.getTitle());
            iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    InterstitialActivity.this.onAdClicked();
                }
            });
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // finish only schedules the close, so the flag reset and onAdClosed still run
                    // in this click.
                    InterstitialActivity.this.finish();
                    InterstitialAds.ready = false;
                    if (InterstitialAds.listener != null) {
                        InterstitialAds.listener.onAdClosed();
                    }
                }
            });
            ctaButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    InterstitialActivity.this.onAdClicked();
                }
            });
            ctaButton.requestFocus();
        }

        /**
         * The icon and the CTA share this path. It clears ready, passes the click to AdClickAction
         * with the application context and closes the activity without sending onAdClosed.
         */
        private void onAdClicked() {
            InterstitialAds.ready = false;
            AdClickAction.handleAdClick(this.appContext, InterstitialAds.currentAd, InterstitialAds.listener);
            finish();
        }

        @Override
        public void onBackPressed() {
            // Back works like the close button: ready clears and onAdClosed fires before the
            // default back handling finishes the activity.
            InterstitialAds.ready = false;
            if(InterstitialAds.listener != null) {
                InterstitialAds.listener.onAdClosed();
            }

            super.onBackPressed();
        }
    }
}
