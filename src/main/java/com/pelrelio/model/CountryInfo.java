package com.pelrelio.model;

/** One country of the country lists: its name in the app's language, its code and its local-script label. */
public class CountryInfo {
    private final String countryName;
    private final String code;
    private final String localName;

    /**
     * All three values are fixed at construction and there are no setters, so an entry never
     * changes once built.
     */
    public CountryInfo(String countryName, String code, String localName) {
        this.countryName = countryName;
        this.code = code;
        this.localName = localName;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getCode() {
        return code;
    }

    public String getLocalName() {
        return localName;
    }
}
