/*
 * Callback through which StatusBarView reports a click on its menu button.
 */
package com.calmelin.widget.statusbar;

public interface MenuClickDelegate {
    void onMenuClick();
}
