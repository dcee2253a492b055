/*
 * Gson model of one bonus; minimum maps from the JSON key "min".
 */
package com.ralretra.finance.balance.bonus;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class Bonus {

    @Expose
    @SerializedName(value = "min")
    public Double minimum;

    public String type;
}
