package com.calmelin.remotecontrol.videoclient;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calmelin.remotecontrol.R;

/**
 * A spinner with a "please wait" line, shown while a camera cloud task runs.
 */
public class WaitDialog extends Dialog {

    public WaitDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout box = new LinearLayout(getContext());
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.addView(new ProgressBar(getContext()));
        TextView text = new TextView(getContext());
        text.setText(R.string.please_wait);
        box.addView(text);
        setContentView(box);
    }
}
