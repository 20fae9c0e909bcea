/*
 * Opens a picker of seven device-type names when its view is clicked and hands the choice to a
 * DeviceTypeSelectListener. That listener reads the activity, hint view, infrared button and type
 * view stored here.
 */
package com.calmelin.remotecontrol;

import android.view.View;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

class DeviceTypeClickListener implements View.OnClickListener
{
    /**
     * Package-private fields let DeviceTypeSelectListener reach these views through this object.
     */
    AddDeviceActivity activity;
    TextView hintView, typeView;
    View infraredButton;
    DeviceTypeClickListener(AddDeviceActivity act, TextView hint, View ir, TextView type)
    {
        activity = act;
        hintView = hint;
        infraredButton = ir;
        typeView = type;
    }

    @Override   public void onClick(View v)
    {
        String title = activity.getResources().getString(R.string.select_device_type);
        // List order fixes the index returned as option1: air conditioner is index 0, the one case
        // the select listener gives a separate hint.
        List<String> types = Arrays.asList(new String[] {
                activity.getResources().getString(R.string.air_conditioner),
                activity.getResources().getString(R.string.tv),
                activity.getResources().getString(R.string.stb),
                activity.getResources().getString(R.string.netbox),
                activity.getResources().getString(R.string.projector),
                activity.getResources().getString(R.string.audio),
                activity.getResources().getString(R.string.fan),
        });
        // Passing the same list lets the select listener turn the picked index back into the
        // displayed name.
        activity.showOptionsPicker(title, types, new DeviceTypeSelectListener(this, types));
    }
}
