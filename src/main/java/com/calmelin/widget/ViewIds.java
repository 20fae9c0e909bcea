package com.calmelin.widget;

import com.calmelin.remotecontrol.R;

/**
 * The view ids of the widget library's layouts.
 */
public final class ViewIds {
    public static final int dialogTitle = R.id.widget_dialog_title;
    public static final int dialogContent = R.id.widget_dialog_content;
    public static final int singleButtonLayout = R.id.widget_dialog_single_layout;
    public static final int singleButton = R.id.widget_dialog_single_button;
    public static final int doubleButtonLayout = R.id.widget_dialog_double_layout;
    public static final int ensureButton = R.id.widget_dialog_ensure;
    public static final int cancelButton = R.id.widget_dialog_cancel;
    public static final int textInputLayout = R.id.widget_input_layout;
    public static final int spinnerEditText = R.id.widget_input_spinner;
    public static final int titleContainer = R.id.widget_material_title_container;
    public static final int titleText = R.id.widget_material_title;
    public static final int contentContainer = R.id.widget_material_content;
    public static final int messageText = R.id.widget_material_message;
    public static final int buttonBar = R.id.widget_material_buttons;
    public static final int positiveButton = R.id.widget_material_positive;
    public static final int negativeButton = R.id.widget_material_negative;
    public static final int neutralButton = R.id.widget_material_neutral;
    public static final int itemText = R.id.widget_sheet_item_text;
    public static final int waitBackground = R.id.widget_wait_background;
    public static final int waitMessage = R.id.widget_wait_message;
    public static final int statusbar_menu = R.id.widget_statusbar_menu;
    public static final int ICON = R.id.widget_node_icon;
    public static final int NODE_FLASH = R.id.widget_node_flash;
    public static final int STATE = R.id.widget_node_state;
    public static final int NAME = R.id.widget_node_name;
}
