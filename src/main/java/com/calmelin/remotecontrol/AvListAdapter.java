package com.calmelin.remotecontrol;

import android.view.View;

/**
 * The camera screen's row list. The screen takes only its click callback.
 */
public class AvListAdapter {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
