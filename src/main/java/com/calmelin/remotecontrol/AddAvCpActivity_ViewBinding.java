/*
 * Fills AddAvCpActivity's @BindView fields from a view tree: the toolbar with its back and menu
 * buttons and title, a refresh layout with its list, five text inputs and two MaterialSpinners.
 * Each view is found by resource id and cast to its field's type, with the quoted field name
 * reported if the view is missing. unbind reverses this by nulling the stored target and every
 * field the constructor set.
 */
package com.calmelin.remotecontrol;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calmelin.widget.spinner.MaterialSpinner;

public class AddAvCpActivity_ViewBinding implements Unbinder {
    private AddAvCpActivity target;

    /**
     * Besides the toolbar and list views shared with the AddAvActivity binding, this one requires
     * the form views from edit_av_position to spinner_av_ch, so the layout given must contain all
     * thirteen ids.
     */
    public AddAvCpActivity_ViewBinding(AddAvCpActivity target, View source) {
        this.target = target;
        target.mToolBar = Utils.findRequiredViewAsType(source, R.id.tool_bar,
                "field 'mToolBar'", RelativeLayout.class);
        target.mBtnGoback = Utils.findRequiredViewAsType(source, R.id.goback,
                "field 'mBtnGoback'", Button.class);
        target.mTxtViewTitle = Utils.findRequiredViewAsType(source, R.id.title,
                "field 'mTxtViewTitle'", TextView.class);
	    target.mBtnMenu = Utils.findRequiredViewAsType(source, R.id.menu,
			    "field 'mBtnMenu'", Button.class);
	    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout,
                "field 'mRefreshLayout'", SwipeRefreshLayout.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view,
                "field 'mRecyclerView'", RecyclerView.class);
        target.mEditAvPosition = Utils.findRequiredViewAsType(source, R.id.edit_av_position,
                "field 'mEditAvPosition'", EditText.class);
        // The cast fails when binding if the view with this id is not a MaterialSpinner.
        target.mSpinner_av_type = Utils.findRequiredViewAsType(source, R.id.spinner_av_type,
                "field 'mSpinner_av_type'", MaterialSpinner.class);
	    target.mEditAvAccount = Utils.findRequiredViewAsType(source, R.id.edit_av_account,
			    "field 'mEditAvAccount'", EditText.class);
	    target.mEditAvSn = Utils.findRequiredViewAsType(source, R.id.edit_av_sn,
			    "field 'mEditAvSn'", EditText.class);
	    target.mEditAvPwd = Utils.findRequiredViewAsType(source, R.id.edit_av_pwd,
			    "field 'mEditAvPwd'", EditText.class);
	    target.mEditAvVerCode = Utils.findRequiredViewAsType(source, R.id.edit_av_ver_code,
			    "field 'mEditAvVerCode'", EditText.class);
	    target.mSpinner_av_ch = Utils.findRequiredViewAsType(source, R.id.spinner_av_ch,
			    "field 'mSpinner_av_ch'", MaterialSpinner.class);
    }

    @Override
    public void unbind() {
        AddAvCpActivity target = this.target;
        if (target == null)
        {
            throw new IllegalStateException("Bindings already cleared.");
        }

        // The target reference is cleared first, so a second unbind throws rather than touching an
        // already released activity.
        this.target = null;
        // Every field set in the constructor is nulled here, so a field added there needs a
        // matching line here or the activity keeps that view after unbind.
        target.mToolBar = null;
        target.mBtnGoback = null;
        target.mTxtViewTitle = null;
	    target.mBtnMenu = null;
	    target.mRefreshLayout = null;
        target.mRecyclerView = null;
        target.mEditAvPosition = null;
        target.mSpinner_av_type = null;
	    target.mEditAvAccount = null;
	    target.mEditAvSn = null;
	    target.mEditAvPwd = null;
	    target.mEditAvVerCode = null;
	    target.mSpinner_av_ch = null;
    }
}
