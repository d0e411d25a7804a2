package com.eltaria.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

/**
 * Builds view, store, share and email intents. Store intents come from string resources formatted
 * with a package or developer argument.
 */
public final class IntentHelper{
    private Context context;

    public IntentHelper(Context context) {
        this.context = context;
    }

    /**
     * Returns an intent that will open the specified URL when fired.
     *
     * @param uri the URI to open
     * @return an Intent that will open the specified URL when fired
     */
    public Intent createViewIntent(String uri) {
        return createViewIntentFromUri(parseUri(uri));
    }

    /**
     * Parses the given URI string.
     *
     * @param uriString the URI string to parse
     * @return the new Uri instance
     */
    public Uri parseUri(String uriString) {
        return Uri.parse(uriString);
    }

    /**
     * Returns an intent with {@link Intent#ACTION_VIEW} and the given Uri.
     *
     * @param uri the Uri to open
     * @return an Intent that will open the specified Uri when fired
     */
    public Intent createViewIntentFromUri(Uri uri) {
        // Same three flags as AppHelper.launchIntent, so the result can be started from a
        // non-Activity context and reuses an existing store task.
        return new Intent(Intent.ACTION_VIEW, uri)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    /**
     * Constructs an {@link View.OnClickListener} that starts an activity with the
     * given {@link Intent}.
     *
     * @param intent the intent to start
     * @return a new {@link View.OnClickListener} that starts an activity with the
     *         given {@link Intent}
     */
    public View.OnClickListener createClickListener(final Intent intent) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivitySafely(intent);
            }
        };
    }

    /**
     * Safely calls {@link Context#startActivity(Intent)} in such a way that it
     * will never crash. Any errors that occur due to calling this method are
     * only logged, not thrown.
     *
     * @param intent the intent with which to start an activity
     */
    public void startActivitySafely(Intent intent) {
        try {
            context.startActivity(intent);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The native store URI is used only when the store package is installed. NameNotFoundException
     * or any other failure falls through to the web URI.
     */
    public Intent createAmazonAppIntent(String packageUrl) {
        try {
            //check whether the store app is installed
            requirePackageInstalled(R.string.amazon_app_package);
            return createViewIntentFromResource(R.string.amazon_app_uri, packageUrl);
        } catch (Exception e) {
        }

        return createViewIntentFromResource(R.string.amazon_app_web_uri, packageUrl);
    }

    public Intent createViewIntentFromResource(int id, String packageUrl) {
        return createViewIntentFromUri(parseResourceUri(id, packageUrl));
    }

    public Uri parseResourceUri(int id, String packageUrl) {
        return Uri.parse(context.getString(id, packageUrl));
    }

    /**
     * Used only as a presence check: throws NameNotFoundException when the package is absent, and
     * the returned info is discarded.
     */
    private void requirePackageInstalled(int resource) throws PackageManager.NameNotFoundException {
        context.getPackageManager().getPackageInfo(context.getString(resource), 0);
    }

    public Intent createAmazonStoreIntent(String packageUrl) {
        try {
            requirePackageInstalled(R.string.amazon_store_package);
            return createViewIntentFromResource(R.string.amazon_store_uri, packageUrl);
        } catch (Exception e) {
        }

        return createViewIntentFromResource(R.string.amazon_store_web_uri, packageUrl);
    }

    /**
     * Unlike the Amazon variants, this checks whether any activity resolves the intent rather than
     * whether a package is installed.
     */
    public Intent createGooglePlayIntent(String packageUrl) {
        //Try Google play
        Intent intent = createViewIntentFromResource(R.string.play_store_developer_uri, packageUrl);
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            return intent;
        }

        return createViewIntentFromResource(R.string.play_store_developer_web_uri, packageUrl);
    }

    public Intent createFallbackIntent(String packageUrl) {
        try {
            return createViewIntentFromResource(R.string.fallback_uri, packageUrl);
        } catch (Exception e) {
        }

        return createViewIntentFromResource(R.string.fallback_uri, packageUrl);
    }

    /**
     * ACTION_SENDTO with a bare "mailto:" limits handlers to email apps. The recipient goes in
     * EXTRA_EMAIL and must be a String array.
     */
    public Intent createEmailIntent(String email, String subject, String body) {

        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{
                email});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, body);
        return emailIntent;
    }

    public Intent createPlayStoreIntent(String packageUrl) {
        Intent storeIntent = createViewIntentFromResource(R.string.play_store_app_uri, packageUrl);
        if (storeIntent.resolveActivity(context.getPackageManager()) != null) {
            return storeIntent;
        }

        return createViewIntentFromResource(R.string.play_store_web_uri, packageUrl);
    }

    public Intent createAmazonProductIntent(String pkg) {
        Intent storeIntent = createViewIntentFromResource(R.string.amazon_product_uri, pkg);
        if (storeIntent.resolveActivity(context.getPackageManager()) != null) {
            return storeIntent;
        }
        return createViewIntent(AppHelper.getAmazonProductUrlPrefix(context) + pkg);

    }

    public Intent createAmazonDeveloperIntent(String pkg) {
        Intent storeIntent = createViewIntentFromResource(R.string.amazon_developer_uri, pkg);
        if(storeIntent.resolveActivity(context.getPackageManager())!=null)
            return storeIntent;
        // showAll=1 is appended after the product parameter, giving ...android?p=<pkg>&showAll=1.
        return createViewIntent(AppHelper.getAmazonProductUrlPrefix(context) + pkg + "&showAll=1");

    }

    /**
     * Plain-text share intent with no chooser; the caller decides whether to wrap it in one.
     */
    public Intent createShareIntent(String subject, String body) {
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
        return shareIntent;
    }
}
