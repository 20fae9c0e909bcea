/*
 * Binds Country entries to list rows showing a flag, a name chosen by the device region and the
 * dial code prefixed with "+". The adapter holds the very list passed to setCountries, so a caller
 * can change that list and call notifyDataSetChanged to refresh the rows. A click on a row hands
 * its country to the listener set through setOnItemClickListener.
 */
package com.sahooz.countrypicker;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class CountryAdapter
extends RecyclerView.Adapter<CountryAdapter.CountryViewHolder> {
    private ArrayList<Country> countries = new ArrayList();
    private Context context;
    private final LayoutInflater inflater;
    private CountrySelectListener listener = null;
    /**
     * -1 keeps the inflated row height; any other value overrides it on each bind.
     */
    private int itemHeight = -1;

    public CountryAdapter(Context context) {
        this.inflater = LayoutInflater.from((Context)context);
        this.context = context;
    }

    @Override
    public void onBindViewHolder(CountryViewHolder countryViewHolder, int n) {
        final Country country = this.countries.get(n);
        try {
            // Looks up the drawable named "flag_" plus the lower-cased locale, e.g. "CN" gives
            // flag_cn. Failures are printed and the rest of the row is still bound.
            int n2 = this.context.getResources().getIdentifier("flag_" + country.locale.toLowerCase(), "drawable", this.context.getPackageName());
            countryViewHolder.flagView.setImageResource(n2);
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
        Configuration configuration = this.context.getResources().getConfiguration();
        // Matches the region part of the locale: CN shows the Chinese name, TW, HK or MO the
        // Taiwan name, and anything else the English name.
        if (configuration.locale.getCountry().contains("CN")) {
            countryViewHolder.nameView.setText((CharSequence)country.chineseName);
        } else if (configuration.locale.getCountry().contains("TW") || configuration.locale.getCountry().contains("HK") || configuration.locale.getCountry().contains("MO")) {
            countryViewHolder.nameView.setText((CharSequence)country.taiwanName);
        } else {
            countryViewHolder.nameView.setText((CharSequence)country.englishName);
        }
        countryViewHolder.codeView.setText((CharSequence)("+" + country.dialCode));
        if (this.itemHeight != -1) {
            ViewGroup.LayoutParams layoutParams = countryViewHolder.itemView.getLayoutParams();
            layoutParams.height = this.itemHeight;
            countryViewHolder.itemView.setLayoutParams(layoutParams);
        }
        // A fresh listener captures this row's country, so a recycled row reports the country
        // bound last. The listener field is read at click time, so setting it after binding still
        // works.
        countryViewHolder.itemView.setOnClickListener(new View.OnClickListener(){

            public void onClick(View view) {
                if (listener != null) {
                    listener.onCountrySelected(country);
                }
            }
        });
    }

    @Override
    public CountryViewHolder onCreateViewHolder(ViewGroup viewGroup, int n) {
        return new CountryViewHolder(this.inflater.inflate(R.layout.country_item, viewGroup, false));
    }

    public void setOnItemClickListener(CountrySelectListener countrySelectListener) {
        this.listener = countrySelectListener;
    }

    public void setCountries(ArrayList<Country> arrayList) {
        // Keeps the caller's list itself, not a copy.
        this.countries = arrayList;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.countries.size();
    }

    class CountryViewHolder
            extends RecyclerView.ViewHolder {
        ImageView flagView;
        TextView nameView;
        TextView codeView;

        CountryViewHolder(View view) {
            super(view);
            this.flagView = (ImageView)view.findViewById(R.id.flagImageView);
            this.nameView = (TextView)view.findViewById(R.id.country_name_tv);
            this.codeView = (TextView)view.findViewById(R.id.country_code_tv);
        }
    }

}
