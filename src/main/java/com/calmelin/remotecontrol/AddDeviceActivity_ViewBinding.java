/*
 * Wires six views of an AddDeviceActivity layout into the activity's fields and clears them again,
 * using ButterKnife's Unbinder contract. The constructor looks up each view by resource id under
 * the given root and assigns it to the matching field. unbind then nulls those fields and drops
 * the held activity, so each binding can be unbound once.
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

public class AddDeviceActivity_ViewBinding implements Unbinder
{
    private AddDeviceActivity target;
    /**
     * Each lookup throws if the id is absent or the view has another type, and the quoted field
     * name appears in that error, so a layout change fails at bind time rather than later.
     */
    public AddDeviceActivity_ViewBinding(AddDeviceActivity target, View source)
    {
        this.target = target;
        target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        target.mToolBar = Utils.findRequiredViewAsType(source, R.id.tool_bar, "field 'mToolBar'", RelativeLayout.class);
        target.mBtnGoback = Utils.findRequiredViewAsType(source, R.id.goback, "field 'mBtnGoback'", Button.class);
        target.mTxtViewTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTxtViewTitle'", TextView.class);
        target.mBtnMenu = Utils.findRequiredViewAsType(source, R.id.menu, "field 'mBtnMenu'", Button.class);
    }

    @Override
    public void unbind()
    {   AddDeviceActivity t = this.target;
        // A second unbind finds target already null and throws rather than passing silently.
        if(t == null)
        {   throw new IllegalStateException("Bindings already cleared.");}
        // The reference is cleared before the fields, so the binding stops holding the activity
        // even though the field writes go through the local copy.
        this.target = null;
        t.mRefreshLayout = null;
        t.mRecyclerView = null;
        t.mToolBar = null;
        t.mBtnGoback = null;
        t.mTxtViewTitle = null;
        t.mBtnMenu = null;
    }
}
