/*
 * Binds CountryCode entries to list_item_country_code rows. Each row shows the country name and
 * its code with a "+" in front, so a code of 1 appears as "+1". Filtering goes through a new
 * CountryCodeFilter built around this adapter. The static setFilteredCountryCodes swaps the shown
 * list, while allCountryCodes keeps the constructor's list.
 */
package com.cynevia.im.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import com.cynevia.im.R;
import com.cynevia.im.holder.ViewHolderCountryCode;
import com.cynevia.im.model.CountryCode;

import java.util.ArrayList;

import unnamed.CountryCodeFilter;

/**
 * Lists country names with a "+" prefixed code. allCountryCodes starts as the same list
 * object as countryCodes.
 */
public class CountryCodeAdapter extends RecyclerView.Adapter<ViewHolderCountryCode> implements Filterable {

    private ArrayList<CountryCode> countryCodes;

    private ArrayList<CountryCode> allCountryCodes;

    private View.OnClickListener clickListener;

    public static ArrayList getAllCountryCodes(CountryCodeAdapter adapter) {
        return adapter.allCountryCodes;
    }

    /**
     * Only the displayed list is replaced, and the full list stays in allCountryCodes. The
     * RecyclerView is not notified here.
     */
    public static ArrayList setFilteredCountryCodes(CountryCodeAdapter adapter, ArrayList countryCodes) {
        adapter.countryCodes = countryCodes;
        return countryCodes;
    }

    public CountryCodeAdapter(ArrayList<CountryCode> countryCodes, View.OnClickListener clickListener) {
        this.countryCodes = countryCodes;
        this.clickListener = clickListener;
        this.allCountryCodes = this.countryCodes;
    }

    @Override
    public ViewHolderCountryCode onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_country_code, parent, false);
        // One shared click listener is set on every row view. The holder's model records which
        // CountryCode the row shows.
        view.setOnClickListener(clickListener);
        return new ViewHolderCountryCode(view);
    }

    @Override
    public void onBindViewHolder(ViewHolderCountryCode holder, int position) {
        // The position indexes the current, possibly filtered, list, so the model and text always
        // come from the same entry.
        holder.setModel(countryCodes.get(position));
        holder.getCountryCode().setText(countryCodes.get(position).getCountry());
        holder.getCode().setText("+" + countryCodes.get(position).getCode());
    }

    @Override
    public int getItemCount() {
        return countryCodes != null ? countryCodes.size() : 0;
    }

    @Override
    public Filter getFilter() {
        return new CountryCodeFilter(this);
    }
}
