/*
 * Shows a single ad in a banner layout. load resets the loaded flag, stores the premium choice,
 * and either reads ads straight from AdClickAction.getAdItems or asks AdClickAction.buildAdUrl's
 * endpoint for JSON through Volley. Every route, including parse failures and request errors, ends
 * in renderAd. renderAd takes the first ad, finds the banner views and checks the icon and title.
 * It then fills the text, starts Glide loads for the background and icon, and wires clicks to
 * AdClickAction.handleAdClick. The listener gets onAdFailedToShow when a check or the view lookup
 * fails, and onAdLoaded once the icon bitmap is in place.
 */
package com.eltaria.adnetwork;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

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

/**
 * Fills a banner view with one ad, fetched over the network or taken from
 * AdClickAction.getAdItems, and reports the outcome through AdNetworkListener.
 */
public class AdNetworkLoader {
    /**
     * Used for the view lookup and the isFinishing check; Volley, Glide and resources use its
     * application context, stored below.
     */
    private final Activity activity;
    /**
     * Set by setBannerView, or looked up from the activity at render time when still null, and
     * kept for later renders after that.
     */
    private View bannerView;
    private AdNetworkListener listener;
    private String statusText = "";
    /**
     * True once the icon bitmap has been placed; load sets it back to false before each fetch.
     */
    private boolean bannerLoaded = false;
    private boolean clickEnabled = false;
    private boolean premium = false;
    private final Context context;
    private String logTag = this.getClass().getSimpleName();

    public AdNetworkLoader(Activity activity) {
        this.activity = activity;
        this.context = this.activity.getApplicationContext();
    }

    public void setBannerView(View view) {
        this.bannerView = view;
    }

    public void setListener(AdNetworkListener adListener) {
        this.listener = adListener;
    }

    /**
     * bannerLoaded is cleared first and set again only when the new icon bitmap arrives. premium
     * is kept for every later getAdItems call, including fallbacks after a failed request.
     */
    public void load(boolean offline, boolean premium) {
        this.bannerLoaded = false;
        this.premium = premium;
        this.fetchAds(offline);
    }

    private void fetchAds(boolean offline) {
        List offlineAds;
        // Offline mode skips the network and renders the local ads right away, on the calling
        // thread.
        if(offline) {
            offlineAds = AdClickAction.getAdItems(this.context, this.premium);
            this.renderAd(offlineAds);
        } else {
            // A new request queue is built on each online fetch. Volley delivers both callbacks on
            // the main thread, so renderAd can touch views directly.
            RequestQueue queue = Volley.newRequestQueue(this.context);
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, AdClickAction.buildAdUrl(this.context), null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // optJSONArray returns null when "apps" is missing or not an array;
                    // apps.length() then throws, and the catch below renders the local ads
                    // instead.
                    JSONArray apps = response.optJSONArray("apps");
                    AdItem parser = new AdItem();
                    ArrayList ads = new ArrayList();

                    try {
                        // Elements are parsed in order by the single parser object, so a response
                        // with three apps gives a three-item list whose first entry is shown.
                        for(int i = 0; i < apps.length(); ++i) {
                            ads.add(parser.fromJson(apps.getJSONObject(i)));
                        }

                        AdNetworkLoader.this.renderAd(ads);
                    } catch (Exception e) {
                        // Any parse failure drops whatever was parsed so far and renders the local
                        // ads, using the premium value stored by load.
                        AdNetworkLoader.this.renderAd(AdClickAction.getAdItems(AdNetworkLoader.this.context, AdNetworkLoader.this.premium));
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network or HTTP error also renders the local ads, so the banner is still
                    // filled when the server is unreachable.
                    AdNetworkLoader.this.renderAd(AdClickAction.getAdItems(AdNetworkLoader.this.context, AdNetworkLoader.this.premium));
                    Log.d(AdNetworkLoader.this.logTag, "request returned error: " + error.getMessage());
                }
            });
            // Timeout of 5000 ms, zero retries and no backoff: a slow server fails after one
            // attempt, and the error callback takes over.
            request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 0.0F));
            queue.add(request);
        }

    }

    private void renderAd(List<AdItem> ads) {
        // An empty list, from the server or from the offline source, is replaced by the local ads
        // before the first entry is taken.
        if(ads.size() <= 0) {
            ads = AdClickAction.getAdItems(this.context, this.premium);
        }

        // Only the first ad is used. It is final so the Glide and click callbacks can capture it.
        final AdItem ad = ads.get(0);
        // The activity lookup runs only while no view is set; a view found here is stored, so
        // later renders reuse it.
        if (this.bannerView == null) {
            this.bannerView = this.activity.findViewById(R.id.banner_container);
        }

        // Without a banner view nothing is drawn and no click handler is attached.
        if (this.bannerView == null) {
            if (this.listener != null) {
                this.listener.onAdFailedToShow("Banner view not found!");
            }
            return;
        }

        // Background and icon are final because the Glide callbacks use them after this method
        // returns; price and rating are null-checked below.
        final LinearLayout background = (LinearLayout)this.bannerView.findViewById(R.id.banner_background);
        final ImageView iconView = (ImageView)this.bannerView.findViewById(R.id.banner_icon);
        TextView titleView = (TextView)this.bannerView.findViewById(R.id.banner_title);
        TextView descriptionView = (TextView)this.bannerView.findViewById(R.id.banner_description);
        LinearLayout detailsLayout = (LinearLayout)this.bannerView.findViewById(R.id.banner_details);
        TextView priceView = (TextView)this.bannerView.findViewById(R.id.banner_price);
        RatingBar ratingBar = (RatingBar)this.bannerView.findViewById(R.id.banner_rating);
        // Click target is the inner container when present, otherwise the banner view itself
        View clickTarget;
        // View.findViewById also matches the view itself, so a banner view whose own id is
        // banner_container becomes the click target either way.
        if(this.bannerView.findViewById(R.id.banner_container) == null) {
            clickTarget = this.bannerView;
        } else {
            clickTarget = this.bannerView.findViewById(R.id.banner_container);
        }

        if (ad.getIcon().trim().equals("") || !ad.getIcon().trim().contains("http") && !ad.getIcon().trim().contains("file")) {
            if (this.listener != null) {
                this.listener.onAdFailedToShow("Icon URL should not be Null or Blank & should start with \"http\"");
            }

        } else {
            // The title is checked only after the icon passes. A failed check reports the problem
            // and leaves the views as they were.
            if (ad.getTitle().trim().equals("")) {
                if (this.listener != null) {
                    this.listener.onAdFailedToShow("Title should not be Null or Blank.");
                }

        } else {
            titleView.setText(ad.getTitle());
            // An empty description switches to the details layout. For a price of "1.99" the price
            // view reads "Price: 1.99", and a rating of 0 leaves the bar untouched. A non-empty
            // description hides the details instead.
            if(ad.getDescription().trim().equals("")) {
                descriptionView.setVisibility(View.GONE);
                detailsLayout.setVisibility(View.VISIBLE);
                if(priceView != null && !ad.getPrice().trim().equals("")) {
                    priceView.setText(String.format("Price: %s", new Object[]{ad.getPrice()}));
                }

                if(ratingBar != null && ad.getRating() != 0.0F) {
                    ratingBar.setRating(ad.getRating());
                }
            } else {
                descriptionView.setVisibility(View.VISIBLE);
                descriptionView.setText(ad.getDescription());
                detailsLayout.setVisibility(View.GONE);
            }

            // A finishing activity gets no image loads, so no bitmap arrives and onAdLoaded is not
            // called for this render.
            if(!this.activity.isFinishing()) {
                // Glide.with gets the application context here, so these loads are not tied to the
                // activity's lifecycle. The background bitmap has no effect on bannerLoaded or on
                // the listener.
                Glide.with(this.context).load(ad.getBannerBkgImage()).asBitmap().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        BitmapDrawable drawable = new BitmapDrawable(AdNetworkLoader.this.context.getResources(), resource);
                        if(background != null) {
                            background.setBackground(drawable);
                        }

                    }
                });
                Glide.with(this.context).load(ad.getIcon()).asBitmap().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(final Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        // Only the icon callback completes the load: it sets the image, marks the
                        // banner loaded and reports onAdLoaded. If the icon load fails, this code
                        // does not run.
                        iconView.setImageBitmap(resource);
                        iconView.setContentDescription(ad.getTitle());
                        AdNetworkLoader.this.bannerLoaded = true;
                        if (AdNetworkLoader.this.listener != null) {
                            AdNetworkLoader.this.listener.onAdLoaded();
                        }
                    }
                });
            }

            // clickTarget cannot be null here, since it falls back to the banner view. The handler
            // is therefore attached whenever the icon and title pass.
            if(clickTarget != null) {
                clickTarget.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener field is read at click time, so a later setListener call
                        // applies to clicks on this banner.
                        AdClickAction.handleAdClick(AdNetworkLoader.this.context, ad, AdNetworkLoader.this.listener);
                    }
                });
            }

            }
        }
    }
}
