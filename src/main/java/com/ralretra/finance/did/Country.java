/*
 * Gson model of one number offer for a country: id, code, name, price, surcharge and period. The
 * static key constants repeat three of the serialized names so request JSON can be built with the
 * same keys, and describeAll joins grouped offers into one string for logging.
 */
package com.ralretra.finance.did;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.TreeMap;

public final class Country {

    public static String ID_KEY = "id";
    public static String CC_KEY = "cc";
    public static String CO_KEY = "co";

    @SerializedName("id")
    @Expose
    public           int    id;
    @SerializedName("cc")
    @Expose
    public           String countryCode;
    @SerializedName("co")
    @Expose
    public           String countryName;
    @SerializedName("pc")
    @Expose
    public           double price;
    @SerializedName("sc")
    @Expose
    public           double surcharge;
    @SerializedName("pd")
    @Expose
    public           int    periodDays;
    @SerializedName("pn")
    @Expose
    public           int    months;


    @Override
    public final String toString() {
        return this.id + " " + this.countryCode + " " + this.countryName + " " + this.periodDays + " " + this.months + " " + this.price + " " + this.surcharge + "\n";
    }

    public static String describeAll(final TreeMap<String, Country[]> countryMap) {
        String result = "";
        for (final Country[] entries : countryMap.values()) {
            for (int index = 0; index < entries.length; index++) {
                // Each toString already ends in a newline, so the extra one leaves a blank line
                // between entries; entries follow the map's key order, then array order.
                result += entries[index].toString() + "\n";
            }
        }
        return result;
    }
}
