/*
 * Receives the loaded room name list and posts a PlaceNameUpdater on the host activity's UI thread
 * to apply it.
 */
package com.calmelin.remotecontrol;

import app.tmall.cache.TmallDataHelper;

import java.util.ArrayList;

class PlaceNameCallback  implements TmallDataHelper.NameCallback {

    final SettingItemHandler owner;

    PlaceNameCallback(SettingItemHandler handler) {
        super();
        this.owner = handler;
    }

    @Override
    public void onNamesLoaded(ArrayList<String> list) {
        this.owner.host.runOnUiThread(new PlaceNameUpdater(this, list));
    }

}
