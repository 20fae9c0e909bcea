/*
 * Receives room names from fetchPlaces for a getRooms call and caches them in
 * CommHelper.gwNameList. A null or empty list is replaced by DeviceNames.getRoomNames.
 * RoomListRunnable then replies to Flutter on the UI thread.
 */
package com.calmelin.remotecontrol.infrared;

import app.tmall.cache.TmallDataHelper;

import com.calmelin.parameters.DeviceNames;

import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;

class RoomListCallback implements TmallDataHelper.NameCallback {
    final InfraredView view;
    final MethodChannel.Result result;

    RoomListCallback(InfraredView view, MethodChannel.Result result) {
        this.view = view;
        this.result = result;
    }

    @Override
    public void onNamesLoaded(ArrayList<String> nameList) {
        if (nameList == null || nameList.size() == 0) {
            view.mCommHelper.gwNameList = DeviceNames.getRoomNames(view);
        } else {
            view.mCommHelper.gwNameList = nameList;
        }
        view.runOnUiThread(new RoomListRunnable(this));
    }
}
