/*
 * Binds the toolbar, its back and menu buttons, the title and a draggable recycler view from a
 * root view into AvExtActivity's fields, and nulls them all on unbind.
 */
package com.calmelin.remotecontrol;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calmelin.widget.dragview.DragRecyclerView;

public class AvExtActivity_ViewBinding implements Unbinder {
  private AvExtActivity target;

  public AvExtActivity_ViewBinding(AvExtActivity target, View source) {
    this.target = target;

    target.mToolBar = Utils.findRequiredViewAsType(source, R.id.tool_bar, "field 'mToolBar'", RelativeLayout.class);
    target.mBtnGoback = Utils.findRequiredViewAsType(source, R.id.goback, "field 'mBtnGoback'", Button.class);
    target.mTxtViewTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTxtViewTitle'", TextView.class);
    target.mBtnMenu = Utils.findRequiredViewAsType(source, R.id.menu, "field 'mBtnMenu'", Button.class);
    // The lookup also checks the view's class, so the view under drag_scroll_content must be a
    // DragRecyclerView or binding fails.
    target.mDragScrollContent = Utils.findRequiredViewAsType(source, R.id.drag_scroll_content, "field 'mDragScrollContent'", DragRecyclerView.class);
  }

  @Override
  public void unbind() {
    AvExtActivity target = this.target;
    // unbind may run only once; the null target marks a binding as already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolBar = null;
    target.mBtnGoback = null;
    target.mTxtViewTitle = null;
    target.mBtnMenu = null;
    target.mDragScrollContent = null;
  }
}
