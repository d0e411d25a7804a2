/*
 * Stand-in for the date and time picker library's two-tab dialog (not served by any registry;
 * named as RoutePlannerActivity names it): a picker for each tab (e.g. leave at / arrive by), OK
 * hands the listener a list of two dates with only the shown tab's date set, "today" hands it null.
 */
package com.github.florent37.singledateandtimepicker.a;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;

import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class c_2 {

    /** Listener: the picked dates, or null for "today". */
    public interface b_2 {
        void a(List<Date> dates);
    }

    /** Builder. */
    public static class a_2 {
        private final Context context;
        private int mainColor;
        private int minutesStep = 1;
        private Date minDate, maxDate, tab0Date, tab1Date;
        private String okText = "OK", todayText, title, tab0Text, tab1Text;
        private b_2 listener;
        private Dialog dialog;
        private int tab;

        public a_2(Context context) {
            this.context = context;
        }

        /** Main colour. */
        public a_2 b(int color) {
            mainColor = color;
            return this;
        }

        /** Minutes step. */
        public a_2 a(int step) {
            minutesStep = step;
            return this;
        }

        /** Shown as a bottom sheet. */
        public a_2 a() {
            return this;
        }

        /** Earliest date. */
        public a_2 a(Date min) {
            minDate = min;
            return this;
        }

        /** Latest date. */
        public a_2 b(Date max) {
            maxDate = max;
            return this;
        }

        /** Display option (days in the picker). */
        public a_2 a(boolean displayDays) {
            return this;
        }

        /** Display option (month and year in the picker). */
        public a_2 b(boolean displayMonthAndYear) {
            return this;
        }

        /** OK button text. */
        public a_2 d(String text) {
            okText = text;
            return this;
        }

        /** "Today" button text. */
        public a_2 e(String text) {
            todayText = text;
            return this;
        }

        /** First tab's date. */
        public a_2 c(Date date) {
            tab0Date = date;
            return this;
        }

        /** Second tab's date. */
        public a_2 d(Date date) {
            tab1Date = date;
            return this;
        }

        /** Title. */
        public a_2 a(String title) {
            this.title = title;
            return this;
        }

        /** First tab's text. */
        public a_2 c(String text) {
            tab0Text = text;
            return this;
        }

        /** Second tab's text. */
        public a_2 b(String text) {
            tab1Text = text;
            return this;
        }

        public a_2 a(b_2 listener) {
            this.listener = listener;
            return this;
        }

        /** Shows the dialog on its first tab. */
        public void c() {
            dialog = new Dialog(context);
            if (title != null) dialog.setTitle(title);
            showTab(0);
            dialog.show();
        }

        /** Closes the dialog. */
        public void d() {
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
            if (listener != null) listener.a(dates);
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
