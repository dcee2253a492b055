/*
 * Recharge offer that Gson maps with the short JSON keys a, d and ld. With an amount, the locale
 * key is the cached package name, then ".recharge.", then the amount truncated to an int, so 10.9
 * gives a key ending in ".recharge.10". Without an amount, the description also serves as the key.
 */
package com.ralretra.finance.recharge;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ralretra.VippieApplication;

public final class RechargeOffer {
    @SerializedName("a")
    @Expose
    public Double amount;
    @Expose
    @SerializedName("d")
    public String description;
    @Expose
    @SerializedName("ld")
    public String localeKey;

    public RechargeOffer(Double amount, String descriptionOverride) {
        if (amount != null) {
            this.amount = amount;
            this.description = descriptionOverride;
            this.localeKey = String.format("%s.recharge.%d", VippieApplication.getPackageNameCached(), amount.intValue());
        } else {
            this.description = descriptionOverride;
            this.localeKey = descriptionOverride;
        }
    }

    @Override
    public String toString() {
        return String.format("Amounts: %f|Description: %s", amount, description);
    }

}
