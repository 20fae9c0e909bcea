/*
 * Stand-in for the pickerview library's time listener (com.bigkoo pickerview, not served): the
 * shape that the app's time pickers call back, returning whether the pick is taken.
 */
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {
    boolean onTimeSelect(Date date, View v);
}
