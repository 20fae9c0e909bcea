/*
 * Applies a device-type choice from the picker. It stores the index on the activity, sets a hint,
 * reloads the infrared button for that type and shows the chosen name.
 */
package com.calmelin.remotecontrol;

import android.view.View;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.List;

class DeviceTypeSelectListener implements OnOptionsSelectListener
{
    DeviceTypeClickListener listener;
    List types;
    DeviceTypeSelectListener(DeviceTypeClickListener c, List list)
    {   listener = c;
        types = list;
    }

    @Override
    public boolean onOptionPicked(int option1, int option2, int option3, View v)
    {
        listener.activity.mSelectType = option1;
        // Only index 0, the first entry the click listener lists, gets the air-conditioner hint;
        // for example option1 = 3 shows the other-device hint.
        if(listener.activity.mSelectType == 0)
            listener.hintView.setText(R.string.infrared_ac_config_hint);
        else
            listener.hintView.setText(R.string.infrared_other_config_hint);
        listener.activity.loadInfraredButton(listener.infraredButton, listener.activity.mSelectType);
        // The raw list needs a cast, and option1 must index into the seven names the picker was
        // given.
        listener.typeView.setText((CharSequence)types.get(option1));
        return true;
    }
}
