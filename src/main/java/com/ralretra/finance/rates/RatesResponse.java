/*
 * Gson model for the rates reply. "cr" holds call rates and "sr" holds SMS rates, both as RateItem
 * lists; they start empty, so a missing key leaves an empty list. "pl" holds plans as untyped
 * objects in a private field.
 */
package com.ralretra.finance.rates;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public final class RatesResponse {

    @SerializedName("cr")
    @Expose//list mapping
    public ArrayList<RateItem> callRates = new ArrayList<>();

    @SerializedName("sr")
    @Expose//list mapping
    public ArrayList<RateItem> smsRates = new ArrayList<>();

    @SerializedName("pl")
    @Expose//list mapping
    private List<Object> plans = null;
}
