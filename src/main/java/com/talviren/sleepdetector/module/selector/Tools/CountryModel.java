/*
 * Holds one selectable entry of a name, a number string, a sort key and an optional drawable. It
 * also keeps a copy of the number with separators removed.
 */
package com.talviren.sleepdetector.module.selector.Tools;

import android.graphics.drawable.Drawable;

/**
 * Model
 */

public class CountryModel {
    public String countryName;
    public String countryNumber;
    public String countrySortKey;
    public String simpleCountryNumber;
    public Drawable contactPhoto;

    public CountryModel(String countryName, String countryNumber, String
            countrySortKey) {

        this.countryName = countryName;
        this.countryNumber = countryNumber;
        this.countrySortKey = countrySortKey;

        if (countryNumber != null) {
            // Hyphens and all whitespace are removed, e.g. "+12 345-678" becomes "+12345678". A
            // null number leaves simpleCountryNumber null.
            this.simpleCountryNumber = countryNumber.replaceAll("\\-|\\s", "");
        }
    }
}
