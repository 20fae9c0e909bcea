package com.calmelin.widget;

import com.calmelin.remotecontrol.R;

/**
 * The styleable attributes of the widget library's views: each array and its indexes.
 */
public final class StyleableAttrs {
    public static final int[] StatusBarView = R.styleable.StatusBarView;
    public static final int StatusBarView_roomName = R.styleable.StatusBarView_roomName;
    public static final int StatusBarView_userNum = R.styleable.StatusBarView_userNum;
    public static final int StatusBarView_loginType = R.styleable.StatusBarView_loginType;
    public static final int StatusBarView_lightNum = R.styleable.StatusBarView_lightNum;
    public static final int[] NODE_VIEW = R.styleable.NodeView;
    public static final int ICON_BACKGROUND = R.styleable.NodeView_nodeIconBackground;
    public static final int FLASH_ENABLED = R.styleable.NodeView_nodeFlashEnabled;
    public static final int NAME = R.styleable.NodeView_nodeName;
    public static final int FLASH_BACKGROUND = R.styleable.NodeView_nodeFlashBackground;
}
