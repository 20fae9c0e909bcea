/*
 * Click handler that opens the activity's options picker, titled with the unlock_limit string. The
 * picked value reaches textView through an OptionSelectListener, which reads options and textView
 * from this object.
 */
package com.calmelin.remotecontrol.ExtActivity;

import android.view.View;
import android.widget.TextView;

import com.calmelin.remotecontrol.R;

import java.util.ArrayList;

class OptionsClickListener implements View.OnClickListener {
    final DisplayExtActivity activity;
    final ArrayList options;
    final TextView textView;

    OptionsClickListener(DisplayExtActivity activity, ArrayList options, TextView textView) {
        this.activity = activity;
        this.options = options;
        this.textView = textView;
    }

    @Override
    public void onClick(View view) {
        activity.showOptionsPicker(activity.getResources().getString(R.string.unlock_limit), options, new OptionSelectListener(this));
    }
}
