/*
 * Receives room names from the Tmall data cache and passes them to a PlaceListUpdater run on the
 * UI thread, which fills the given spinner.
 */
package com.calmelin.remotecontrol;

import app.tmall.cache.TmallDataHelper.NameCallback;

import com.calmelin.widget.spinner.SpinnerEditText;

import java.util.ArrayList;

class PlaceListCallback implements NameCallback
{
    AddDeviceActivity activity;
    SpinnerEditText spinner;
    PlaceListCallback(AddDeviceActivity act, SpinnerEditText sp)
    {
        activity = act;
        spinner = sp;
    }

    @Override
    public void onNamesLoaded(final ArrayList<String> list)
    {
        // runOnUiThread keeps the spinner update on the UI thread, whichever thread delivers the
        // names.
        activity.runOnUiThread(new PlaceListUpdater(this, list));
    }
}
