package com.cynevia.im.util;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.Locale;

/**
 * Dial codes of countries and regions.
 */
public class CountryCodes {

    /** The dial code, without "+", of an ISO 3166 two-letter region such as "in"; "" if unknown. */
    public static String getCode(String iso2) {
        int code = PhoneNumberUtil.getInstance().getCountryCodeForRegion(iso2.toUpperCase(Locale.US));
        return code == 0 ? "" : Integer.toString(code);
    }
}
