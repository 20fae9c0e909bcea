/*
 * Callback that receives the country a user selects from the list.
 */
package com.sahooz.countrypicker;

public interface CountrySelectListener {
    void onCountrySelected(Country country);
}
