/*
 * Shows stored alarm phone entries as editable rows, each with a country dial code, a number and
 * two check boxes. When binding, the stored number bytes are split on "-" into code and number,
 * and the device's local dial code is used when no code is present. Tapping the code opens a
 * country picker that replaces the shown code. Each check view toggles itself on click. The
 * listeners shown only change the views.
 */
package com.calmelin.remotecontrol;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.lib.comm.model.PhoneEntry;
import app.util.CommonUtils;

import com.google.android.material.textfield.TextInputEditText;
import com.calmelin.widget.checkbox.CheckView;
import com.sahooz.countrypicker.CountryPicker;
import com.sahooz.countrypicker.Country;
import com.sahooz.countrypicker.CountrySelectListener;

public class PhoneAdapter extends RecyclerView.Adapter<PhoneAdapter.ViewHolder> {

    private PhoneEntry[] phones;
    private Context context;
    /**
     * The dial code of the device's local country. It is used for any stored number that has no
     * code part.
     */
    private int countryCode;

    public PhoneAdapter(Context context, PhoneEntry[] list) {
        this.context = context;
        countryCode = Country.findLocalCountry(context).dialCode;
        // A null list gives four empty slots, so the list always shows four rows.
        if (list == null){
            phones = new PhoneEntry[4];
        }else {
            this.phones = list;
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int pos) {
        // "+44-7700900123" splits into code "+44" and phone "7700900123". A number with no dash is
        // used whole, with "+" plus the local code. With two or more dashes, items[0] becomes the
        // phone and the local code is used.
        String[] items = CommonUtils.bytesToString(phones[pos].number).split("-");
        String phone = items.length == 2 ? items[1]:items[0];
        String code = items.length == 2 ? items[0]: ("+" + countryCode);
        // A stored value of 1 means checked, and any other value means unchecked.
        holder.bindPhone(code, phone,
                phones[pos].phoneAlarm == 1, phones[pos].messageAlarm == 1);
    }

    @Override
    public PhoneAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int pos) {
        View v = LayoutInflater.from(context).inflate(R.layout.alarm_phone_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return phones.length;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView countryCodeView;
        public TextInputEditText phoneEdit;
        public CheckView phoneCheck;
        public CheckView messageCheck;
        public ViewHolder(View pv) {
            super(pv);
            countryCodeView = (TextView) pv.findViewById(R.id.country_code);
            countryCodeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The chosen code only replaces this row's text and is not written into
                    // phones.
                    CountryPicker picker = CountryPicker.
                            newInstance(new CountrySelectListener() {
                                @Override
                                public void onCountrySelected(Country country) {
                                    countryCodeView.setText("+" + country.dialCode);
                                    Log.d("Security", "code_phone Select:  " + country.dialCode);
                                }
                            });
                    // The adapter's context must be a FragmentActivity for this cast to succeed.
                    picker.show(((FragmentActivity)context).getSupportFragmentManager(),
                            "country");
                }
            });
            phoneEdit = (TextInputEditText) pv.findViewById(R.id.edit_phone);

            phoneCheck = (CheckView) pv.findViewById(R.id.checkview_phone);
            phoneCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((CheckView)v).toggle();
                }
            });

            messageCheck = (CheckView) pv.findViewById(R.id.checkview_message);
            messageCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((CheckView)v).toggle();
                }
            });
        }

        /**
         * selected1 drives the phone-call check and selected2 the message check.
         */
        public void bindPhone(String code, String number,
                              boolean selected1, boolean selected2){
            Log.d("Security", "code_phone show:  " + number);
            countryCodeView.setText(code);
            phoneEdit.setText(number);
            phoneCheck.setChecked((byte) (selected1? 1:0));
            messageCheck.setChecked((byte)(selected2? 1:0));
        }
    }
}
