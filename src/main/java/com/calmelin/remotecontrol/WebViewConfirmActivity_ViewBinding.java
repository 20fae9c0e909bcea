/*
 * Assigns and clears the four ButterKnife fields of WebViewConfirmActivity: the toolbar, both
 * toolbar buttons and the title. ButterKnife.bind in onCreate builds it against the activity's
 * views.
 */
package com.calmelin.remotecontrol;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

public class WebViewConfirmActivity_ViewBinding implements Unbinder {
    private WebViewConfirmActivity target;

    public WebViewConfirmActivity_ViewBinding(WebViewConfirmActivity target, View source) {
        this.target = target;

        // Each lookup fails with an exception naming the field if the id is missing from the
        // layout or belongs to a view of another type.
        target.mToolBar = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tool_bar, "field 'mToolBar'", RelativeLayout.class);
        target.mBtnGoback = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.goback, "field 'mBtnGoback'", Button.class);
        target.mTxtViewTitle = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.title, "field 'mTxtViewTitle'", TextView.class);
        target.mBtnMenu = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.menu, "field 'mBtnMenu'", Button.class);
    }

    @Override
    public void unbind() {
        WebViewConfirmActivity target = this.target;
        // A second unbind throws, because the first sets target to null before clearing the
        // fields.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mToolBar = null;
        target.mBtnGoback = null;
        target.mTxtViewTitle = null;
        target.mBtnMenu = null;
    }
}
