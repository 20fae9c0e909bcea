/*
 * Stand-in for ColorTrackTabLayout (com.zhy), which no registry serves: a TabLayout whose tab texts
 * follow the pager; it selects the tab it is told to.
 */
package com.zhy.view;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.tabs.TabLayout;

public class ColorTrackTabLayout extends TabLayout {
    private int lastSelectedTabPosition;

    public ColorTrackTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLastSelectedTabPosition(int position) {
        lastSelectedTabPosition = position;
    }

    public void setCurrentItem(int position) {
        Tab tab = getTabAt(position);
        if (tab != null) {
            tab.select();
        }
    }

    /** Marks the tab at position as the selected one, and remembers it. */
    public void setSelectedView(int position) {
        setCurrentItem(position);
        lastSelectedTabPosition = position;
    }
}
