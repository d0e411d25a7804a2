/*
 * Shows a platform alert with the app's identity and links in its message, a close button that
 * only dismisses, a privacy button and an optional purchase button; each callback is passed a null
 * view.
 */
package com.eltaria.widgets.about;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import com.drarenor.transitworld.jaipur.R;

/**
 * The about dialog: the app's icon and name, its developer and store page, the privacy entry and,
 * when offered and not yet owned, the purchase entry.
 */
public class AboutDialog {

    public static void show(Activity activity, String appName, String developer, String packageName,
                            String privacyUrl, int iconRes, boolean isAmazon, boolean premiumPurchased,
                            View.OnClickListener onPurchase, View.OnClickListener onPrivacy,
                            View.OnClickListener onClose) {
        // The chosen store string is a format resource with packageName filled into its
        // placeholder.
        String storeUrl = activity.getString(isAmazon ? R.string.amazon_store_web_uri : R.string.play_store_web_uri, packageName);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setIcon(iconRes)
                .setTitle(appName)
                .setMessage(developer + "\n" + storeUrl + "\n" + privacyUrl)
                .setPositiveButton(R.string.close, null)
                .setNeutralButton(R.string.privacy, (d, which) -> onPrivacy.onClick(null));
        // The purchase button is added only when a callback exists and premium is not owned yet.
        if (onPurchase != null && !premiumPurchased) {
            builder.setNegativeButton(R.string.go_premium, (d, which) -> onPurchase.onClick(null));
        }
        AlertDialog dialog = builder.create();
        // onClose runs on every dismissal, whichever button or back press caused it.
        if (onClose != null) {
            dialog.setOnDismissListener(d -> onClose.onClick(null));
        }
        dialog.show();
    }
}
