/*
 * Receives the device alias list loaded for one setting row and posts a DeviceAliasUpdater on the
 * host activity's UI thread, passing along both the list and the clicked row.
 */
package com.calmelin.remotecontrol;

import app.tmall.cache.TmallDataHelper;

import com.calmelin.widget.layout.SettingLayout;

import java.util.ArrayList;

class DeviceAliasCallback implements TmallDataHelper.NameCallback {

    final SettingItemHandler owner;
    final SettingLayout.SettingItem item ;

    DeviceAliasCallback(SettingItemHandler handler, SettingLayout.SettingItem settingItem) {
        super();
        this.owner = handler;
        this.item = settingItem;
    }

    @Override
    public void onNamesLoaded(ArrayList<String> list) {
        this.owner.host.runOnUiThread(new DeviceAliasUpdater(this, list));
    }

}
