/*
 * Shows a dialog with a searchable list of countries and hands the chosen one to a callback.
 * onCreateView fills selectedCountries from the cached country list and gives that same list to a
 * CountryAdapter. Each text change rebuilds the list from the filter and notifies the adapter.
 * Choosing a row dismisses the dialog and then forwards the country to the listener passed to
 * newInstance.
 */
package com.sahooz.countrypicker;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class CountryPicker
extends DialogFragment {
    /**
     * The same list object is given to the adapter, so changes made here show once
     * notifyDataSetChanged is called.
     */
    private ArrayList<Country> selectedCountries = new ArrayList();
    private CountrySelectListener listener;

    public static CountryPicker newInstance(CountrySelectListener countrySelectListener) {
        CountryPicker countryPicker = new CountryPicker();
        countryPicker.listener = countrySelectListener;
        return countryPicker;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.country_picker, viewGroup, false);
        EditText editText = (EditText)view.findViewById(R.id.editText_search);
        RecyclerView recyclerView = (RecyclerView)view.findViewById(R.id.listView_countries);
        // Cleared first so a recreated view does not show each country twice.
        this.selectedCountries.clear();
        this.selectedCountries.addAll(Country.loadCountries(this.getContext()));
        CountryAdapter countryAdapter = new CountryAdapter(this.getContext());
        countryAdapter.setOnItemClickListener(new CountrySelectListener(){

            @Override
            public void onCountrySelected(Country country2) {
                // The dialog is dismissed before the listener runs; a null listener only
                // dismisses.
                dismiss();
                if (listener != null) {
                    listener.onCountrySelected(country2);
                }
            }
        });
        countryAdapter.setCountries(this.selectedCountries);
        recyclerView.setAdapter(countryAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));
        editText.addTextChangedListener((TextWatcher)new TextWatcher(){

            @Override
            public void afterTextChanged(Editable editable) {
                String string = editable.toString();
                // Rebuilds the shared list in place, keeping the adapter's reference valid.
                selectedCountries.clear();
                for (Country country : Country.loadCountries(getContext())) {
                    // The Chinese, English and Taiwan names are matched, ignoring case, as the
                    // list shows one of them by region. Empty text matches every country.
                    if (!country.chineseName.toLowerCase().contains(string.toLowerCase())
                            && !country.englishName.toLowerCase().contains(string.toLowerCase())
                            && !country.taiwanName.toLowerCase().contains(string.toLowerCase())) continue;
                    selectedCountries.add(country);
                }
                countryAdapter.notifyDataSetChanged();
            }

            // Only afterTextChanged filters; the other two callbacks do nothing.
            public void beforeTextChanged(CharSequence charSequence, int n, int n2, int n3) {
            }

            public void onTextChanged(CharSequence charSequence, int n, int n2, int n3) {
            }
        });
        return view;
    }

}
