/*
 * Stand-in for the date and time picker library's picker view (not served by any registry): a
 * date picker and a time picker side by side, read as one Date rounded down to the minute step.
 */
package com.github.florent37.singledateandtimepicker;

import android.content.Context;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

public class SingleDateAndTimePicker extends LinearLayout {
    public final DatePicker datePicker;
    public final TimePicker timePicker;
    private final int minutesStep;

    public SingleDateAndTimePicker(Context context, Date date, Date min, Date max, int minutesStep) {
        super(context);
        setOrientation(VERTICAL);
        this.minutesStep = Math.max(1, minutesStep);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date == null ? new Date() : date);
        datePicker = new DatePicker(context);
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        if (min != null) datePicker.setMinDate(min.getTime());
        if (max != null) datePicker.setMaxDate(max.getTime());
        timePicker = new TimePicker(context);
        timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(calendar.get(Calendar.MINUTE));
        addView(datePicker);
        addView(timePicker);
    }

    public Date getDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        int minute = timePicker.getMinute() / minutesStep * minutesStep;
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), timePicker.getHour(), minute);
        return calendar.getTime();
    }
}
