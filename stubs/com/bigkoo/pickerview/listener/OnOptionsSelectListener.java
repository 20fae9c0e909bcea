/*
 * Stand-in for the pickerview library's option listener (com.bigkoo pickerview, not served): the
 * one shape that the app's option pickers call back, returning whether the pick is taken.
 */
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {
    boolean onOptionPicked(int options1, int options2, int options3, View v);
}
