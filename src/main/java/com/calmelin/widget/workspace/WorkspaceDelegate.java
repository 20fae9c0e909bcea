package com.calmelin.widget.workspace;

import android.view.MotionEvent;
import android.view.View;

import com.calmelin.widget.IconInfo;

import java.util.ArrayList;

/**
 * The byte is the fling direction from onPageEndMoving. getPageData is only called with 1 or -1.
 */
public interface WorkspaceDelegate {

    //data to fill the given page after a page change
    public abstract ArrayList<IconInfo> getPageData(int paramInt, byte paramByte);

    //called when the current page changed
    public void onPageMoved(int paramInt, byte paramByte);

    //touch the view on the page
    public abstract boolean onViewTouch(View paramView, MotionEvent paramMotionEvent);

}
