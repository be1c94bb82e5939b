package com.cynevia.im.model;

/**
 * One row of the country picker: the dialling code (without "+") and the country name.
 */
public class CountryCode {

    private String code;
    private String country;

    public CountryCode(String code, String country) {
        this.code = code;
        this.country = country;
    }

    public String getCode() {
        return code;
    }

    public String getCountry() {
        return country;
    }
}
