/*
 * Binds the six views of AddMcmdActivity by id into its fields and clears them again. The
 * constructor fills the fields, and unbind nulls the same fields and may run only once.
 */
package com.calmelin.remotecontrol;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class AddMcmdActivity_ViewBinding implements Unbinder {
    private AddMcmdActivity target;

    public AddMcmdActivity_ViewBinding(AddMcmdActivity target, View source) {
        this.target = target;

        // Each lookup must find a view of the given type; the string names the field in the error
        // raised otherwise.
        target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        target.mToolBar = Utils.findRequiredViewAsType(source, R.id.tool_bar, "field 'mToolBar'", RelativeLayout.class);
        target.mBtnGoback = Utils.findRequiredViewAsType(source, R.id.goback, "field 'mBtnGoback'", Button.class);
        target.mTxtViewTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTxtViewTitle'", TextView.class);
        target.mBtnMenu = Utils.findRequiredViewAsType(source, R.id.menu, "field 'mBtnMenu'", Button.class);
    }

    @Override
    public void unbind() {
        AddMcmdActivity target = this.target;
        // A second unbind throws, because the first one clears the target reference.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRefreshLayout = null;
        target.mRecyclerView = null;
        target.mToolBar = null;
        target.mBtnGoback = null;
        target.mTxtViewTitle = null;
        target.mBtnMenu = null;
    }
}
