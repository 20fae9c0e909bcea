package com.sahooz.countrypicker;

// Layout resource ids used by the picker
public final class PickerResources {

    /**
     * These are the same layouts that CountryPicker and CountryAdapter inflate.
     */
    public static final int pickerLayout = R.layout.country_picker;
    public static final int itemLayout = R.layout.country_item;
}
