/*
 * Fills AddAvActivity's six @BindView fields from a view tree and clears them again, the work
 * ButterKnife.bind and Unbinder.unbind do for that activity. Each view is found by resource id and
 * cast to its field's type, and the quoted field name appears in the exception thrown when a
 * required view is missing.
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

public class AddAvActivity_ViewBinding implements Unbinder
{
    private AddAvActivity target;

    /**
     * source must already contain every id below, as it does when ButterKnife.bind runs after
     * setContentView in onCreate, or the first missing one throws.
     */
    public AddAvActivity_ViewBinding(AddAvActivity target, View source) {
        this.target = target;
        target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout,
                "field 'mRefreshLayout'", SwipeRefreshLayout.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view,
                "field 'mRecyclerView'", RecyclerView.class);
        target.mToolBar = Utils.findRequiredViewAsType(source, R.id.tool_bar,
                "field 'mToolBar'", RelativeLayout.class);
        target.mBtnGoback = Utils.findRequiredViewAsType(source, R.id.goback,
		        "field 'mBtnGoback'", Button.class);
	    target.mTxtViewTitle = Utils.findRequiredViewAsType(source, R.id.title,
			    "field 'mTxtViewTitle'", TextView.class);
	    target.mBtnMenu = Utils.findRequiredViewAsType(source, R.id.menu,
			    "field 'mBtnMenu'", Button.class);
    }

    @Override
    public void unbind() {
        AddAvActivity target = this.target;
        if (target == null)
        {
            throw new IllegalStateException("Bindings already cleared.");
        }

        // target is cleared before the fields, so a second unbind reaches the guard above and
        // throws instead of running twice.
        this.target = null;
        target.mRefreshLayout = null;
        target.mRecyclerView = null;
	    target.mToolBar = null;
	    target.mBtnGoback = null;
	    target.mTxtViewTitle = null;
	    target.mBtnMenu = null;
    }
}
