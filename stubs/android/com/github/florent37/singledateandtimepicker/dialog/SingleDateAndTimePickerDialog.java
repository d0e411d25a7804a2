/*
 * Stand-in for the date and time picker library's dialog (not served by any registry): a title, one
 * picker, an OK button that hands the picked Date to the listener and a "today" button that hands
 * it null.
 */
package com.github.florent37.singledateandtimepicker.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;

import java.util.Date;

public class SingleDateAndTimePickerDialog {

    public interface Listener {
        void onDateSelected(Date date);
    }

    public interface DisplayListener {
        void onDisplayed(SingleDateAndTimePicker picker);
    }

    public static class Builder {
        private final Context context;
        private int mainColor;
        private String okText = "OK";
        private String todayText;
        private String title;
        private Date defaultDate;
        private int minutesStep = 1;
        private Listener listener;
        private DisplayListener displayListener;
        private Dialog dialog;

        public Builder(Context context) {
            this.context = context;
        }

        /** Main colour. */
        public Builder mainColor(int color) {
            mainColor = color;
            return this;
        }

        /** OK button text. */
        public Builder buttonOkText(String text) {
            okText = text;
            return this;
        }

        /** "Today" button text: that button hands the listener null. */
        public Builder todayText(String text) {
            todayText = text;
            return this;
        }

        /** Default date. */
        public Builder defaultDate(Date date) {
            defaultDate = date;
            return this;
        }

        /** Minutes step. */
        public Builder minutesStep(int step) {
            minutesStep = step;
            return this;
        }

        public Builder displayListener(DisplayListener displayListener) {
            this.displayListener = displayListener;
            return this;
        }

        /** Title. */
        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder listener(Listener listener) {
            this.listener = listener;
            return this;
        }

        /** Shows the dialog. */
        public void display() {
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            if (title != null) {
                TextView titleView = new TextView(context);
                titleView.setText(title);
                titleView.setTextColor(mainColor);
                layout.addView(titleView);
            }
            final SingleDateAndTimePicker picker = new SingleDateAndTimePicker(context, defaultDate, null, null, minutesStep);
            layout.addView(picker);
            dialog = new Dialog(context);
            layout.addView(button(okText, () -> picker.getDate()));
            if (todayText != null) layout.addView(button(todayText, () -> null));
            dialog.setContentView(layout);
            dialog.show();
            if (displayListener != null) displayListener.onDisplayed(picker);
        }

        /** Closes the dialog. */
        public void close() {
            if (dialog != null) dialog.dismiss();
        }

        private Button button(String text, java.util.function.Supplier<Date> result) {
            Button button = new Button(context);
            button.setText(text);
            button.setOnClickListener(v -> {
                dialog.dismiss();
                if (listener != null) listener.onDateSelected(result.get());
            });
            return button;
        }
    }
}
