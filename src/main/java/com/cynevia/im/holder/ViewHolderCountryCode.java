/*
 * Holds the two text views of a country code row and the CountryCode model shown in it. Typefaces
 * are applied once, when the views are bound.
 */
package com.cynevia.im.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cynevia.im.R;
import com.cynevia.im.model.CountryCode;
import com.cynevia.im.util.Constants;

public class ViewHolderCountryCode extends RecyclerView.ViewHolder  {
    private TextView countryCodeView, codeView;
    private CountryCode model;

    public ViewHolderCountryCode(View v) {
        super(v);
        bindViews(v);
    }

    private void bindViews(View v) {
        countryCodeView = (TextView) v.findViewById(R.id.tvCountryCode);
        codeView = (TextView) v.findViewById(R.id.tvIsoCode);
        applyTypefaces();
    }

    private void applyTypefaces() {
        codeView.setTypeface(Constants.TYPEFACE_MEDIUM);
        countryCodeView.setTypeface(Constants.TYPEFACE);
    }

    public void setModel(CountryCode model) {
        this.model = model;
    }

    public CountryCode getModel() {
        return model;
    }

    public TextView getCountryCode() {
        return countryCodeView;
    }

    public TextView getCode() {
        return codeView;
    }

    /**
     * Replaces only the reference; the new view does not get the medium typeface that bindViews
     * applied to the original.
     */
    public void setCode(TextView code) {
        this.codeView = code;
    }
}
