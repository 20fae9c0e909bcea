/*
 * Receives loaded device names for a spinner text field and posts a SpinnerNameUpdater on the host
 * activity's UI thread, carrying both the list and the field to fill.
 */
package com.calmelin.remotecontrol;

import app.tmall.cache.TmallDataHelper;

import com.calmelin.widget.spinner.SpinnerEditText;

import java.util.ArrayList;

class SpinnerNameCallback implements TmallDataHelper.NameCallback {

    final AddDeviceActivity host;
    final SpinnerEditText editText;

    SpinnerNameCallback(AddDeviceActivity activity, SpinnerEditText editText) {
        super();
        this.host = activity;
        this.editText = editText;
    }

    @Override
    public void onNamesLoaded(ArrayList<String> names) {
        this.host.runOnUiThread(new SpinnerNameUpdater(this, names));
    }

}
