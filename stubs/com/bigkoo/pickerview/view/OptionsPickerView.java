/*
 * Stand-in for the pickerview library's options picker (com.bigkoo pickerview fork, not served):
 * one wheel over the list given to setPicker; OK reports the picked index to the listener.
 */
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.List;

public class OptionsPickerView extends BasePickerView {
    private final OnOptionsSelectListener listener;
    private final int selectOption;
    private NumberPicker wheel;

    public OptionsPickerView(Context context, OnOptionsSelectListener listener, String title, int textSize,
                             int selectOption, int outSideColor, boolean isDialog) {
        super(context, title, textSize, outSideColor, isDialog);
        this.listener = listener;
        this.selectOption = selectOption;
    }

    public void setPicker(List<?> items) {
        String[] labels = new String[items.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = String.valueOf(items.get(i));
        }
        wheel = addWheel(0, labels.length - 1, labels, selectOption);
    }

    @Override
    protected boolean onConfirm(View v) {
        return listener == null || listener.onOptionPicked(wheel == null ? 0 : wheel.getValue(), 0, 0, v);
    }
}
