/*
 * Stand-in for the pickerview library's time picker (com.bigkoo pickerview fork, not served): one
 * wheel each for year, month, day, hour, minute and second as the type asks; OK reports the picked
 * Date, kept inside the range, to the listener.
 */
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class TimePickerView extends BasePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private final OnTimeSelectListener listener;
    private final Calendar start, end;
    private final Calendar picked = Calendar.getInstance();
    private final NumberPicker[] wheels = new NumberPicker[FIELDS.length];

    public TimePickerView(Context context, OnTimeSelectListener listener, String title, int textSize,
                          boolean[] type, Calendar start, Calendar end, int outSideColor, boolean isDialog) {
        super(context, title, textSize, outSideColor, isDialog);
        this.listener = listener;
        this.start = start;
        this.end = end;
        clampToRange();
        for (int i = 0; i < FIELDS.length; i++) {
            if (type == null || (i < type.length && type[i])) {
                int f = FIELDS[i];
                int min = f == Calendar.YEAR && start != null ? start.get(f) : picked.getActualMinimum(f);
                int max = f == Calendar.YEAR && end != null ? end.get(f) : picked.getActualMaximum(f);
                int shift = f == Calendar.MONTH ? 1 : 0; // months show 1-12
                wheels[i] = addWheel(min + shift, max + shift, null, picked.get(f) + shift);
                wheels[i].setOnValueChangedListener((w, o, n) -> readWheels());
            }
        }
    }

    /** Copies the wheels into picked and bounds the day wheel by the picked month. */
    private void readWheels() {
        int day = wheels[2] != null ? wheels[2].getValue() : picked.get(Calendar.DAY_OF_MONTH);
        picked.set(Calendar.DAY_OF_MONTH, 1);
        for (int i = 0; i < FIELDS.length; i++) {
            if (wheels[i] != null && i != 2) {
                picked.set(FIELDS[i], wheels[i].getValue() - (FIELDS[i] == Calendar.MONTH ? 1 : 0));
            }
        }
        int days = picked.getActualMaximum(Calendar.DAY_OF_MONTH);
        if (wheels[2] != null) {
            wheels[2].setMaxValue(days);
        }
        picked.set(Calendar.DAY_OF_MONTH, Math.min(day, days));
    }

    private void clampToRange() {
        if (start != null && picked.before(start)) {
            picked.setTimeInMillis(start.getTimeInMillis());
        }
        if (end != null && picked.after(end)) {
            picked.setTimeInMillis(end.getTimeInMillis());
        }
    }

    @Override
    protected boolean onConfirm(View v) {
        readWheels();
        clampToRange();
        return listener == null || listener.onTimeSelect(picked.getTime(), v);
    }
}
