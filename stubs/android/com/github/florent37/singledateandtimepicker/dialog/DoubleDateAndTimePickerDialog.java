/*
 * Stand-in for the date and time picker library's two-tab dialog (not served by any registry): a
 * picker for each tab (e.g. leave at / arrive by), OK hands the listener a list of two dates with
 * only the shown tab's date set, "today" hands it null.
 */
package com.github.florent37.singledateandtimepicker.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;

import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class DoubleDateAndTimePickerDialog {

    /** Listener: the picked dates, or null for "today". */
    public interface Listener {
        void onDateSelected(List<Date> dates);
    }

    /** Builder. */
    public static class Builder {
        private final Context context;
        private int mainColor;
        private int minutesStep = 1;
        private Date minDate, maxDate, tab0Date, tab1Date;
        private String okText = "OK", todayText, title, tab0Text, tab1Text;
        private Listener listener;
        private Dialog dialog;
        private int tab;

        public Builder(Context context) {
            this.context = context;
        }

        /** Main colour. */
        public Builder mainColor(int color) {
            mainColor = color;
            return this;
        }

        /** Minutes step. */
        public Builder minutesStep(int step) {
            minutesStep = step;
            return this;
        }

        /** Shown as a bottom sheet. */
        public Builder bottomSheet() {
            // Ignored here, so a plain Dialog opens; the library shows a bottom sheet.
            return this;
        }

        /** Earliest date. */
        public Builder minDateRange(Date min) {
            minDate = min;
            return this;
        }

        /** Latest date. */
        public Builder maxDateRange(Date max) {
            maxDate = max;
            return this;
        }

        /** Display option (days in the picker). */
        public Builder displayDays(boolean displayDays) {
            // Ignored here; the library shows or hides the days wheel.
            return this;
        }

        /** Display option (month and year in the picker). */
        public Builder displayMonthAndYear(boolean displayMonthAndYear) {
            // Ignored here; the library shows or hides the month and year.
            return this;
        }

        /** OK button text. */
        public Builder buttonOkText(String text) {
            okText = text;
            return this;
        }

        /** "Today" button text. */
        public Builder todayText(String text) {
            todayText = text;
            return this;
        }

        /** First tab's date. */
        public Builder tab0Date(Date date) {
            tab0Date = date;
            return this;
        }

        /** Second tab's date. */
        public Builder tab1Date(Date date) {
            tab1Date = date;
            return this;
        }

        /** Title. */
        public Builder title(String title) {
            this.title = title;
            return this;
        }

        /** First tab's text. */
        public Builder tab0Text(String text) {
            tab0Text = text;
            return this;
        }

        /** Second tab's text. */
        public Builder tab1Text(String text) {
            tab1Text = text;
            return this;
        }

        public Builder listener(Listener listener) {
            this.listener = listener;
            return this;
        }

        /** Shows the dialog on its first tab. */
        public void display() {
            dialog = new Dialog(context);
            if (title != null) dialog.setTitle(title);
            showTab(0);
            dialog.show();
        }

        /** Closes the dialog. */
        public void close() {
            if (dialog != null) dialog.dismiss();
        }

        private void showTab(int index) {
            tab = index;
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            LinearLayout tabs = new LinearLayout(context);
            tabs.addView(button(tab0Text, v -> showTab(0), tab == 0));
            tabs.addView(button(tab1Text, v -> showTab(1), tab == 1));
            layout.addView(tabs);
            final SingleDateAndTimePicker picker = new SingleDateAndTimePicker(context,
                    tab == 0 ? tab0Date : tab1Date, minDate, maxDate, minutesStep);
            layout.addView(picker);
            layout.addView(button(okText, v -> finish(tab == 0
                    ? Arrays.asList(picker.getDate(), null) : Arrays.asList(null, picker.getDate())), false));
            if (todayText != null) layout.addView(button(todayText, v -> finish(null), false));
            dialog.setContentView(layout);
        }

        private void finish(List<Date> dates) {
            dialog.dismiss();
            if (listener != null) listener.onDateSelected(dates);
        }

        private Button button(String text, android.view.View.OnClickListener click, boolean selected) {
            Button button = new Button(context);
            button.setText(text);
            if (selected) button.setTextColor(mainColor);
            button.setOnClickListener(click);
            return button;
        }
    }
}
