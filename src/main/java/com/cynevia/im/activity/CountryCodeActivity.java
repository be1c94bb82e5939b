/*
 * Lets the user pick a country from a searchable list and returns the choice to the calling
 * activity. Country names and codes come from two parallel string-array resources, paired by index
 * into CountryCode items held by CountryCodeAdapter, which is built with this activity. A row
 * click is mapped back to its view holder, and its code and name are sent back with RESULT_OK
 * under the "code" and "name" extras. Search queries go to CountrySearchQueryListener, which can
 * reach the adapter through the static getAdapter.
 */
package com.cynevia.im.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import application.FontsOverride;

import com.cynevia.im.R;
import com.cynevia.im.adapter.CountryCodeAdapter;
import com.cynevia.im.holder.ViewHolderCountryCode;
import com.cynevia.im.model.CountryCode;
import com.cynevia.im.util.Constants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.CountrySearchQueryListener;

public class CountryCodeActivity extends ParentActivity implements View.OnClickListener {

    private RecyclerView countryList;
    private long lastClickTime = 0;
    private CountryCodeAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_code);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#eceff1")));
        // Must run before initAdapterIfAny, which sets the adapter on the RecyclerView found here.
        initUIComponents();
        initAdapterIfAny();
        applyFonts();
    }

    private void applyFonts() {
        ((TextView) findViewById(R.id.title_text)).setTypeface(Constants.TYPEFACE);
        FontsOverride.setActionModeTitle(getString(R.string.select_country),getSupportActionBar());
    }

    protected void initAdapterIfAny() {
        ArrayList<CountryCode> codes = new ArrayList<>();
        // This local list shadows the RecyclerView field, which is why the adapter is set through
        // this.countryList below.
        List<String> countryList = Arrays.asList(getResources().getStringArray(R.array.country_array));
        List<String> countryCodeList = Arrays.asList(getResources().getStringArray(R.array.country_code_array));
        // Entries are paired by position, so code i goes with name i; if the arrays differ in
        // length no adapter is created, the list stays empty and getAdapter returns null.
        if (countryList.size() == countryCodeList.size()) {
            for (int i = 0; i < countryList.size(); i++) {
                codes.add(new CountryCode(countryCodeList.get(i), countryList.get(i)));
            }
            adapter = new CountryCodeAdapter(codes, this);
            this.countryList.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    protected void initUIComponents() {
        countryList = (RecyclerView) findViewById(R.id.country_list);
        countryList.setLayoutManager(new LinearLayoutManager(this));

    }

    @Override
    public void onClick(View view) {

        // Ignore clicks that follow each other within one second
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }
        // Stamped before the holder check, so even a click that selects nothing starts a new
        // one-second block.
        lastClickTime = SystemClock.elapsedRealtime();

        Intent data = new Intent();
        // The clicked view must be a direct child of the list; any other holder type leaves the
        // activity open with no result set.
        RecyclerView.ViewHolder holder = countryList.getChildViewHolder(view);

        if (holder instanceof ViewHolderCountryCode) {
            data.putExtra("code", ((ViewHolderCountryCode) holder).getModel().getCode());
            data.putExtra("name", ((ViewHolderCountryCode) holder).getModel().getCountry());
            setResult(RESULT_OK, data);
            finish();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search, menu);
        final MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        searchMenuItem.setShowAsAction(MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        searchMenuItem.collapseActionView();

        // The returned view is not used here; it is fetched again just below.
        MenuItemCompat.getActionView(searchMenuItem);

        // The search widget on the action menu
        SearchView searchView =
                (SearchView) MenuItemCompat.getActionView(searchMenuItem);

        // Starts with an empty query without submitting it.
        searchView.setQuery("", false);

        searchView.setQueryHint("Select Country");

        SearchView.OnQueryTextListener queryTextListener = new CountrySearchQueryListener(this);
        searchView.setOnQueryTextListener(queryTextListener);

        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home finishes without calling setResult, so the caller receives RESULT_CANCELED
                // and no extras.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    /**
     * Static accessor used to reach the adapter from outside the activity.
     */
    public static CountryCodeAdapter getAdapter(CountryCodeActivity activity) {
        return activity.adapter;
    }
}
