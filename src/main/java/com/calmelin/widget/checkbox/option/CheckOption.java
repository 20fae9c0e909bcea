/*
 * Holds one choice's display text and its checked flag; CheckOptions keeps a list of these,
 * changes them through setChecked, and reads getChecked to gather what is selected.
 */
package com.calmelin.widget.checkbox.option;

/**
 * Description: 封装单个选项的属性
 */
public class CheckOption {
    private CharSequence text;
    private boolean checked;
    
    /**
     * 是否启用
     * */
    private boolean enabled=true;
    
    public CheckOption() {};
    
    public CheckOption(CharSequence text) {
        this.text = text;
    }
    
    public CharSequence getText() {
        return text;
    }

    public boolean getChecked() {
        return checked;
    }

    public void setChecked(boolean bl) {
        checked = bl;
    }
    
    public void toggle() {
        checked = !checked;
    }
    
}
