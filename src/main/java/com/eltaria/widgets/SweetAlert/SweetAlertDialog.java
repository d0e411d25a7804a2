/*
 * Builds a vertical dialog in code: an image hidden until one is set, a title and a message hidden
 * until given text, and a row of cancel then confirm buttons. Setters return the dialog so calls
 * chain. Each button goes through click, which runs its listener or dismisses when none is set.
 * The views carry platform android.R ids, so other code can find them by those ids.
 */
package com.eltaria.widgets.SweetAlert;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The app's alert dialog: an optional image, a title, a text and a confirm and a cancel button.
 * Types: 0 normal, 1 error, 2 success, 3 warning, 4 custom image.
 */
public class SweetAlertDialog extends Dialog {

    public interface OnSweetClickListener {
        void onClick(SweetAlertDialog dialog);
    }

    private final ImageView image;
    private final TextView title;
    private final TextView content;
    private final Button confirm;
    private final Button cancel;
    private OnSweetClickListener confirmListener;
    private OnSweetClickListener cancelListener;

    public SweetAlertDialog(Context context, int type) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // 16 dp of padding in pixels; at density 2 this gives 32.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        image = new ImageView(context);
        image.setId(android.R.id.icon);
        image.setVisibility(View.GONE);
        root.addView(image);
        // Only error (1) and warning (3) get the platform alert icon here; custom image (4) shows
        // nothing until setCustomImage, and other types show no image.
        if (type == 1 || type == 3) {
            setImage(android.R.drawable.ic_dialog_alert);
        }
        title = addText(root, android.R.id.title, 20);
        content = addText(root, android.R.id.message, 16);
        LinearLayout buttons = new LinearLayout(context);
        // Cancel starts hidden and shows only once setCancelText gives it non-empty text; the
        // lambdas read the listener fields at click time, so listeners set after construction
        // still apply.
        cancel = addButton(buttons, android.R.id.button2, v -> click(cancelListener));
        cancel.setVisibility(View.GONE);
        confirm = addButton(buttons, android.R.id.button1, v -> click(confirmListener));
        // Confirm starts with the platform OK text, and unlike the other setters setConfirmText
        // never hides it, even for empty text.
        confirm.setText(android.R.string.ok);
        root.addView(buttons);
        setContentView(root);
    }

    private TextView addText(LinearLayout root, int id, int sp) {
        TextView text = new TextView(getContext());
        text.setId(id);
        text.setTextSize(sp);
        text.setVisibility(View.GONE);
        root.addView(text);
        return text;
    }

    private Button addButton(LinearLayout row, int id, View.OnClickListener onClick) {
        Button button = new Button(getContext());
        button.setId(id);
        button.setOnClickListener(onClick);
        // Width 0 with weight 1 splits the row evenly between the buttons that are not GONE.
        row.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    /**
     * A set listener replaces the default dismiss, so it must close the dialog itself or the
     * dialog stays open.
     */
    private void click(OnSweetClickListener listener) {
        if (listener != null) {
            listener.onClick(this);
        } else {
            dismissAlert();
        }
    }

    private void setImage(int drawableRes) {
        image.setImageResource(drawableRes);
        image.setVisibility(View.VISIBLE);
    }

    private static void setText(TextView view, String text) {
        view.setText(text);
        // Null or empty text hides the view so it leaves no gap; any other text shows it.
        view.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
    }

    public SweetAlertDialog setTitleText(String text) {
        setText(title, text);
        return this;
    }

    public SweetAlertDialog setContentText(String text) {
        setText(content, text);
        return this;
    }

    public SweetAlertDialog setConfirmText(String text) {
        confirm.setText(text);
        return this;
    }

    public SweetAlertDialog setCancelText(String text) {
        setText(cancel, text);
        return this;
    }

    public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
        confirmListener = listener;
        return this;
    }

    public SweetAlertDialog setCancelClickListener(OnSweetClickListener listener) {
        cancelListener = listener;
        return this;
    }

    public SweetAlertDialog setCustomImage(int drawableRes) {
        setImage(drawableRes);
        return this;
    }

    public void dismissAlert() {
        dismiss();
    }
}
