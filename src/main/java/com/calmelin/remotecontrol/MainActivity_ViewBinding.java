/*
 * Binds MainActivity's navigation view, drawer, toolbar, two navigation buttons and an
 * LRecyclerView from a root view, and sends clicks on both buttons to target.onClick. It also
 * keeps the two button views, so unbind can detach their listeners after nulling the activity's
 * fields.
 */
package com.calmelin.remotecontrol;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.google.android.material.navigation.NavigationView;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  /**
   * Kept only for unbind; after the target fields are nulled, these are the only references left
   * for removing the click listeners.
   */
  private View naviButtonLeftView;
  private View naviButtonRightView;

  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    target.mNavigationView = Utils.findRequiredViewAsType(source, R.id.navigation, "field 'mNavigationView'", NavigationView.class);
    target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'mDrawerLayout'", DrawerLayout.class);
    target.mToolBar = Utils.findRequiredViewAsType(source, R.id.tool_bar, "field 'mToolBar'", RelativeLayout.class);
    View view;
    // The lookup and the type check are split into findRequiredView and castView, so the same View
    // can also receive the click listener.
    view = Utils.findRequiredView(source, R.id.navi_button_left, "field 'mNaviButtonLeft' and method 'onClick'");
    target.mNaviButtonLeft = Utils.castView(view, R.id.navi_button_left, "field 'mNaviButtonLeft'", TextView.class);
    naviButtonLeftView = view;
    // ButterKnife's debouncing listener suppresses rapid repeated clicks. Both buttons share one
    // handler, so onClick has to tell them apart by the clicked view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // Uses the constructor's target parameter, which stays valid after this.target is cleared;
        // unbind removes the listener so later clicks no longer reach the activity.
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.navi_button_right, "field 'mNaviButtonRight' and method 'onClick'");
    target.mNaviButtonRight = Utils.castView(view, R.id.navi_button_right, "field 'mNaviButtonRight'", TextView.class);
    naviButtonRightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.mLRecyclerView = Utils.findRequiredViewAsType(source, R.id.lrecyclerview, "field 'mLRecyclerView'", LRecyclerView.class);
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNavigationView = null;
    target.mDrawerLayout = null;
    target.mToolBar = null;
    target.mNaviButtonLeft = null;
    target.mNaviButtonRight = null;
    target.mLRecyclerView = null;

    // The listeners are removed after the fields are nulled, using the views saved during binding.
    naviButtonLeftView.setOnClickListener(null);
    naviButtonLeftView = null;
    naviButtonRightView.setOnClickListener(null);
    naviButtonRightView = null;
  }
}
