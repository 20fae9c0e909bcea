/*
 * Fills ExtActivity's five view fields from the given source view and clears them again. Each id
 * is looked up with findRequiredViewAsType, which throws when the view is absent or of another
 * type. unbind nulls its target before clearing the fields.
 */
package com.calmelin.remotecontrol.ExtActivity;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calmelin.remotecontrol.R;
import com.calmelin.widget.workspace.CellLayout;

public class ExtActivity_ViewBinding implements Unbinder {
    private ExtActivity target;

    public ExtActivity_ViewBinding(ExtActivity target, View source) {
        this.target = target;

        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.tool_bar, "field 'mToolbar'", RelativeLayout.class);
        target.mBtnGoback = Utils.findRequiredViewAsType(source, R.id.goback, "field 'mBtnGoback'", Button.class);
        target.mBtnMenu = Utils.findRequiredViewAsType(source, R.id.menu, "field 'mBtnMenu'", Button.class);
        target.mTxtTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTxtTitle'", TextView.class);
        target.mCellLayout = Utils.findRequiredViewAsType(source, R.id.cell_layout, "field 'mCellLayout'", CellLayout.class);
    }

    @Override
    public void unbind() {
        ExtActivity _target = target;
        // After the first unbind target is null, so a repeated call throws here.
        if (_target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        _target.mToolbar = null;
        _target.mBtnGoback = null;
        _target.mBtnMenu = null;
        _target.mTxtTitle = null;
        _target.mCellLayout = null;
    }
}
