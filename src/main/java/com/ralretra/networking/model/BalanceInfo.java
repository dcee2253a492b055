/*
 * Gson model for balance data: the keys bt, bv, bc and bn map to type, value, currency and a Bonus
 * list. @Expose keeps these fields when Gson is set to skip unannotated ones.
 */
package com.ralretra.networking.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ralretra.finance.balance.bonus.Bonus;

import java.util.List;

public final class BalanceInfo {
    @SerializedName("bt")
    @Expose
    public String type;

    @SerializedName("bv")
    @Expose
    public Double value;

    @SerializedName("bc")
    @Expose
    public String currency;

    @SerializedName("bn")
    @Expose
    public List<Bonus> bonuses = null;

    @Override
    public final String toString() {
        return "bt " + this.type + " bv " + this.value + " bc " + this.currency;
    }
}
