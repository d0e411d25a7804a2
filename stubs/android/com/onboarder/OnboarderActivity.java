/*
 * Stand-in for the onboarding library's activity (not served by any registry): shows its pages one
 * at a time (image, title, description) with a next button that becomes the finish button on the
 * last page and then calls onFinishButtonPressed().
 */
package com.onboarder;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.util.List;

public abstract class OnboarderActivity extends AppCompatActivity {
    private CharSequence finishTitle = "Finish";
    private boolean darkenButtons;
    private boolean skipHidden;
    private List<OnboarderPage> pages;
    private int current;

    /** Title of the finish button. */
    public void setFinishButtonTitle(String finishButtonTitle) {
        finishTitle = finishButtonTitle;
    }

    /** Darkens the buttons' bar. */
    public void shouldDarkenButtonsLayout(boolean darken) {
        darkenButtons = darken;
    }

    /** Hides the skip button: the pages must be gone through. */
    public void setSkipButtonHidden() {
        skipHidden = true;
    }

    /** Hands over the pages and shows the first. */
    public void setOnboardPagesReady(List<OnboarderPage> onboarderPages) {
        pages = onboarderPages;
        current = 0;
        showPage();
    }

    /** Converts dp to pixels. */
    public float dpToPixels(int dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /** Called when the finish button on the last page is pressed. */
    public abstract void onFinishButtonPressed();

    private void showPage() {
        OnboarderPage page = pages.get(current);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        if (page.backgroundColorRes != 0) layout.setBackgroundColor(ContextCompat.getColor(this, page.backgroundColorRes));
        ImageView image = new ImageView(this);
        image.setImageResource(page.imageRes);
        layout.addView(image);
        layout.addView(text(page.title, page.titleColorRes, page.titleTextSize));
        layout.addView(text(page.description, page.descriptionColorRes, page.descriptionTextSize));
        Button next = new Button(this);
        boolean last = current == pages.size() - 1;
        next.setText(last ? finishTitle : "Next");
        if (darkenButtons) next.setBackgroundColor(Color.DKGRAY);
        next.setTextColor(Color.WHITE);
        next.setOnClickListener(v -> {
            if (last) {
                onFinishButtonPressed();
            } else {
                current++;
                showPage();
            }
        });
        layout.addView(next);
        if (!skipHidden && !last) {
            Button skip = new Button(this);
            skip.setText("Skip");
            skip.setOnClickListener(v -> onFinishButtonPressed());
            layout.addView(skip);
        }
        setContentView(layout);
    }

    private TextView text(String value, int colorRes, float size) {
        TextView view = new TextView(this);
        view.setText(value);
        view.setGravity(Gravity.CENTER);
        if (colorRes != 0) view.setTextColor(ContextCompat.getColor(this, colorRes));
        if (size > 0) view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        return view;
    }
}
