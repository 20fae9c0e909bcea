/*
 * Looks up every view the add screen uses inside a given root view and stores each one in the
 * matching field of AddMcmdCpActivity, then clears those fields again on unbind. The constructor
 * does all lookups at once, so it must run after the layout that holds these ids is in place.
 * unbind undoes the constructor field by field and may run only once per binding.
 */
package com.calmelin.remotecontrol;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calmelin.widget.checkbox.CheckView;
import com.calmelin.widget.spinner.MaterialSpinner;

/**
 * Implements ButterKnife's Unbinder, so the activity can keep this object and release its view
 * references later through unbind.
 */
public class AddMcmdCpActivity_ViewBinding implements Unbinder {
  /**
   * Kept only so unbind can reach the activity; the first unbind sets it to null, and that null is
   * how a second call is detected.
   */
  private AddMcmdCpActivity target;

  /**
   * Each lookup is a required one, so a missing id, or a view of a different class than requested,
   * makes Utils throw and stops the constructor partway, with the fields bound before it already
   * set.
   */
  public AddMcmdCpActivity_ViewBinding(AddMcmdCpActivity target, View source) {
    this.target = target;

    // The quoted string is not an id; it only names the field in the error raised when the lookup
    // fails.
    target.mToolBar = Utils.findRequiredViewAsType(source, R.id.tool_bar, "field 'mToolBar'", RelativeLayout.class);
    target.mBtnGoback = Utils.findRequiredViewAsType(source, R.id.goback, "field 'mBtnGoback'", Button.class);
    target.mTxtViewTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTxtViewTitle'", TextView.class);
    target.mBtnMenu = Utils.findRequiredViewAsType(source, R.id.menu, "field 'mBtnMenu'", Button.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mEditName = Utils.findRequiredViewAsType(source, R.id.edit_name, "field 'mEditName'", EditText.class);
    target.mSpinner_bind_nv = Utils.findRequiredViewAsType(source, R.id.spinner_bind_nv, "field 'mSpinner_bind_nv'", MaterialSpinner.class);
    target.mLb_lock_user_num = Utils.findRequiredViewAsType(source, R.id.lb_lock_user_num, "field 'mLb_lock_user_num'", TextView.class);
    target.mSpinner_lock_user_num = Utils.findRequiredViewAsType(source, R.id.spinner_lock_user_num, "field 'mSpinner_lock_user_num'", MaterialSpinner.class);
    target.mLb_start_timer = Utils.findRequiredViewAsType(source, R.id.lb_start_timer, "field 'mLb_start_timer'", TextView.class);
    target.mSw_start_timer = Utils.findRequiredViewAsType(source, R.id.sw_start_timer, "field 'mSw_start_timer'", Switch.class);
    target.mLb_unrepeat = Utils.findRequiredViewAsType(source, R.id.lb_unrepeat, "field 'mLb_unrepeat'", TextView.class);
    // The seven week check views are bound one per id, indexes 0 to 6, each to its own field.
    target.mCheckview_week0 = Utils.findRequiredViewAsType(source, R.id.checkview_week0, "field 'mCheckview_week0'", CheckView.class);
    target.mCheckview_week1 = Utils.findRequiredViewAsType(source, R.id.checkview_week1, "field 'mCheckview_week1'", CheckView.class);
    target.mCheckview_week2 = Utils.findRequiredViewAsType(source, R.id.checkview_week2, "field 'mCheckview_week2'", CheckView.class);
    target.mCheckview_week3 = Utils.findRequiredViewAsType(source, R.id.checkview_week3, "field 'mCheckview_week3'", CheckView.class);
    target.mCheckview_week4 = Utils.findRequiredViewAsType(source, R.id.checkview_week4, "field 'mCheckview_week4'", CheckView.class);
    target.mCheckview_week5 = Utils.findRequiredViewAsType(source, R.id.checkview_week5, "field 'mCheckview_week5'", CheckView.class);
    target.mCheckview_week6 = Utils.findRequiredViewAsType(source, R.id.checkview_week6, "field 'mCheckview_week6'", CheckView.class);
    // Hour, minute and second each get a spinner and a separate label, bound as pairs.
    target.mSpinner_Hour = Utils.findRequiredViewAsType(source, R.id.spinner_Hour, "field 'mSpinner_Hour'", MaterialSpinner.class);
    target.mSpinner_Minute = Utils.findRequiredViewAsType(source, R.id.spinner_Minute, "field 'mSpinner_Minute'", MaterialSpinner.class);
    target.mSpinner_Second = Utils.findRequiredViewAsType(source, R.id.spinner_Second, "field 'mSpinner_Second'", MaterialSpinner.class);
    target.mLb_Hour = Utils.findRequiredViewAsType(source, R.id.lb_Hour, "field 'mLb_Hour'", TextView.class);
    target.mLb_Minute = Utils.findRequiredViewAsType(source, R.id.lb_Minute, "field 'mLb_Minute'", TextView.class);
    target.mLb_Second = Utils.findRequiredViewAsType(source, R.id.lb_Second, "field 'mLb_Second'", TextView.class);
    target.mGrid_week = Utils.findRequiredViewAsType(source, R.id.grid_week, "field 'mGrid_week'", GridLayout.class);
  }

  @Override
  public void unbind() {
    AddMcmdCpActivity target = this.target;
    // A second call throws instead of doing nothing, so callers must unbind exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target reference is dropped before the fields are cleared, so the binding no longer
    // holds the activity even if a later line throws.
    this.target = null;

    // Every field set in the constructor is nulled here, in the same order; a field added to one
    // list must be added to the other.
    target.mToolBar = null;
    target.mBtnGoback = null;
    target.mTxtViewTitle = null;
    target.mBtnMenu = null;
    target.mRefreshLayout = null;
    target.mRecyclerView = null;
    target.mEditName = null;
    target.mSpinner_bind_nv = null;
    target.mLb_lock_user_num = null;
    target.mSpinner_lock_user_num = null;
    target.mLb_start_timer = null;
    target.mSw_start_timer = null;
    target.mLb_unrepeat = null;
    target.mCheckview_week0 = null;
    target.mCheckview_week1 = null;
    target.mCheckview_week2 = null;
    target.mCheckview_week3 = null;
    target.mCheckview_week4 = null;
    target.mCheckview_week5 = null;
    target.mCheckview_week6 = null;
    target.mSpinner_Hour = null;
    target.mSpinner_Minute = null;
    target.mSpinner_Second = null;
    target.mLb_Hour = null;
    target.mLb_Minute = null;
    target.mLb_Second = null;
    target.mGrid_week = null;
  }
}
