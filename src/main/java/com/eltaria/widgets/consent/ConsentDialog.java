/*
 * Builds and shows a platform alert whose text joins the consent message with a tappable privacy
 * link, and reports each outcome to a ConsentDialogListener. setListener must be called before
 * show, because every callback uses the listener without a null check.
 */
package com.eltaria.widgets.consent;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.drarenor.transitworld.jaipur.R;

/**
 * Asks whether ads may be personalised, with a link to the privacy policy; accept, decline and,
 * when there is one, the ad-free purchase (upsell). Going back closes it without a choice.
 */
public class ConsentDialog {

    private final Activity activity;
    private final boolean hasUpsell;
    private ConsentDialogListener listener;

    public ConsentDialog(Activity activity, boolean hasUpsell) {
        this.activity = activity;
        this.hasUpsell = hasUpsell;
    }

    public void setListener(ConsentDialogListener listener) {
        this.listener = listener;
    }

    public void show() {
        TextView text = new TextView(activity);
        int pad = (int) (20 * activity.getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, 0);
        // The link is built as HTML; LinkMovementMethod below is what makes the anchor open on tap
        // instead of acting as plain text.
        text.setText(Html.fromHtml(activity.getString(R.string.consent_message) + " <a href=\""
                + activity.getString(R.string.privacy_policy_url) + "\">"
                + activity.getString(R.string.privacy_policy) + "</a>", Html.FROM_HTML_MODE_LEGACY));
        text.setMovementMethod(LinkMovementMethod.getInstance());
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(R.string.privacy)
                .setView(text)
                .setPositiveButton(R.string.consent_accept, (d, which) -> listener.onAcceptAction())
                .setNegativeButton(R.string.consent_decline, (d, which) -> listener.onDeclineAction())
                .setOnCancelListener(d -> listener.onClosed());
        // Without an upsell only accept and decline are shown.
        if (hasUpsell) {
            builder.setNeutralButton(R.string.go_premium, (d, which) -> listener.onUpsellAction());
        }
        AlertDialog dialog = builder.create();
        // onLoaded fires once the dialog is actually on screen, after show.
        dialog.setOnShowListener(d -> listener.onLoaded());
        dialog.show();
    }
}
