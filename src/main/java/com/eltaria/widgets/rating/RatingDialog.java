/*
 * Builds a rating dialog in code from a Builder, whose settings it keeps. show bumps a stored
 * session count and displays only on every sessionCount-th call, while any star change sets a
 * rated flag that stops all later shows. A high rating opens the store page and closes; a low one
 * locks the stars and reveals a feedback box and a submit button.
 */
package com.eltaria.widgets.rating;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.drarenor.transitworld.jaipur.R;
import com.eltaria.utils.AppHelper;

/**
 * Asks for a star rating every sessionCount-th time it is shown, until the user has rated. A rating
 * at or above the threshold opens the app's store page; a lower one asks for feedback text and
 * hands it to the feedback listener.
 */
public class RatingDialog extends Dialog {

    private final Builder builder;
    private final SharedPreferences prefs;

    private RatingDialog(Builder builder) {
        super(builder.context);
        this.builder = builder;
        // The counter and the rated flag live in the private preferences file RATING_DIALOG, so
        // they outlast this dialog and the app process.
        prefs = builder.context.getSharedPreferences("RATING_DIALOG", Context.MODE_PRIVATE);
        LinearLayout root = new LinearLayout(builder.context);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * builder.context.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(builder.context);
        title.setText(R.string.rate_us);
        title.setTextSize(20);
        root.addView(title);
        RatingBar ratingBar = new RatingBar(builder.context);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1);
        // getColor takes a colour resource id, so ratingBarColor must name one, as the default
        // does.
        ratingBar.setProgressTintList(ColorStateList.valueOf(builder.context.getColor(builder.ratingBarColor)));
        root.addView(ratingBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        EditText feedback = new EditText(builder.context);
        feedback.setHint(R.string.rating_dialog_feedback_hint);
        feedback.setVisibility(View.GONE);
        root.addView(feedback);
        Button submit = new Button(builder.context);
        submit.setText(R.string.rating_dialog_submit);
        submit.setVisibility(View.GONE);
        // Submit passes the typed text, possibly empty, to the feedback listener when there is
        // one, then closes either way.
        submit.setOnClickListener(v -> {
            if (builder.feedbackListener != null) {
                builder.feedbackListener.onFeedback(feedback.getText().toString());
            }
            dismiss();
        });
        root.addView(submit);
        Button later = new Button(builder.context);
        later.setText(R.string.rating_dialog_maybe_later);
        later.setOnClickListener(v -> dismiss());
        root.addView(later);
        ratingBar.setOnRatingBarChangeListener((bar, rating, fromUser) -> {
            // The flag is written before branching on any change, from the user or not, so even a
            // low rating counts as rated and show never displays again.
            prefs.edit().putBoolean("rated", true).apply();
            // With the default threshold 4, four or five stars open the store page; three or fewer
            // ask for feedback.
            if (rating >= builder.threshold) {
                AppHelper.openAppPage(builder.context, builder.context.getPackageName());
                dismiss();
            } else {
                // Making the bar an indicator stops the user from changing the stars again once
                // feedback is asked for.
                bar.setIsIndicator(true);
                feedback.setVisibility(View.VISIBLE);
                submit.setVisibility(View.VISIBLE);
            }
        });
        setContentView(root);
    }

    /** Shows the dialog on every sessionCount-th call, never once the user has rated. */
    @Override
    public void show() {
        if (prefs.getBoolean("rated", false)) {
            return;
        }
        // sessionCount must be at least 1, since the count is stored modulo it. With 3: stored 0
        // becomes 1, then 2, then 3, which shows and stores 0 again; with the default 1 every call
        // shows.
        int count = prefs.getInt("session", 0) + 1;
        prefs.edit().putInt("session", count % builder.sessionCount).apply();
        if (count >= builder.sessionCount) {
            super.show();
        }
    }

    public static class Builder {

        public interface FeedbackListener {
            void onFeedback(String feedback);
        }

        private final Context context;
        /**
         * Ratings at or above this value count as high.
         */
        private float threshold = 4;
        private int sessionCount = 1;
        private int ratingBarColor = android.R.color.holo_orange_light;
        private FeedbackListener feedbackListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setThreshold(float threshold) {
            this.threshold = threshold;
            return this;
        }

        public Builder setSessionCount(int sessionCount) {
            this.sessionCount = sessionCount;
            return this;
        }

        public Builder setRatingBarColor(int colorRes) {
            this.ratingBarColor = colorRes;
            return this;
        }

        public Builder setFeedbackListener(FeedbackListener listener) {
            this.feedbackListener = listener;
            return this;
        }

        public RatingDialog build() {
            return new RatingDialog(this);
        }
    }
}
