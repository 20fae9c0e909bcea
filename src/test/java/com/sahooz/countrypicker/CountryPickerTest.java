package com.sahooz.countrypicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Register: the phone number's country code is picked from a list that typed text filters. */
@RunWith(RobolectricTestRunner.class)
public class CountryPickerTest {

    private static RecyclerView laidOut(View root) {
        RecyclerView list = root.findViewById(R.id.listView_countries);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    @Test
    public void typedTextFiltersAndAPickGivesTheDialCode() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        assertEquals(1, Country.findLocalCountry(activity).dialCode);
        final List<Country> picked = new ArrayList<>();
        CountryPicker picker = CountryPicker.newInstance(new CountrySelectListener() {
            @Override
            public void onCountrySelected(Country country) {
                picked.add(country);
            }
        });
        picker.show(activity.getSupportFragmentManager(), "country");
        shadowOf(Looper.getMainLooper()).idle();
        View root = picker.getView();
        int all = laidOut(root).getAdapter().getItemCount();
        assertTrue(all > 10);

        // "中国" finds China and its three regions by their Chinese names; the shown English name finds China alone.
        ((EditText) root.findViewById(R.id.editText_search)).setText("中国");
        RecyclerView list = laidOut(root);
        assertEquals(4, list.getAdapter().getItemCount());
        ((EditText) root.findViewById(R.id.editText_search)).setText("China");
        assertEquals(1, laidOut(root).getAdapter().getItemCount());
        ((EditText) root.findViewById(R.id.editText_search)).setText("");
        list = laidOut(root);
        assertEquals(all, list.getAdapter().getItemCount());

        View japan = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            if ("Japan".equals(((TextView) list.getChildAt(i).findViewById(R.id.country_name_tv)).getText().toString())) {
                japan = list.getChildAt(i);
            }
        }
        assertEquals("+81", ((TextView) japan.findViewById(R.id.country_code_tv)).getText().toString());
        japan.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(81, picked.get(0).dialCode);
        assertFalse(picker.isAdded());
    }
}
