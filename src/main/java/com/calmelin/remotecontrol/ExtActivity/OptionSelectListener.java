/*
 * Picker callback that writes the chosen first-column option into the text view held by its
 * OptionsClickListener.
 */
package com.calmelin.remotecontrol.ExtActivity;

import android.view.View;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

class OptionSelectListener implements OnOptionsSelectListener {
    final OptionsClickListener optionsClickListener;

    OptionSelectListener(OptionsClickListener optionsClickListener) {
        this.optionsClickListener = optionsClickListener;
    }

    @Override
    public boolean onOptionPicked(int index1, int index2, int index3, View v) {
        // Out-of-range indexes leave the text unchanged; both paths return true.
        if ((index1 < 0) || (index1 >= optionsClickListener.options.size())) {
            return true;
        }

        optionsClickListener.textView.setText((CharSequence) optionsClickListener.options.get(index1));
        return true;
    }
}
