/*
 * Holds one area offer built from an AccountInfo record. The constructor copies its fields into
 * the area name, offer id, monthly fee, setup fee and offer type, overwriting every field default.
 */
package com.ralretra.finance.did;

import com.ralretra.networking.AccountInfo;

public final class DidArea {
    public static String planTypeAn = "an";
    public static String planTypeAc = "ac";
    public static String planTypeLa = "la";
    public static String planTypeVg = "vg";
    public static String planTypeWw = "ww";

    public String areaName = "";
    public String offerId = "-999";

    public int monthlyFee = -999;

    public int setupFee = -999;

    public String offerType = "";

    public DidArea(AccountInfo info) {
        areaName = info.accountName;
        offerId = info.accountCode;
        monthlyFee = info.lastActive;
        setupFee = info.voicemailGreeting;
        offerType = info.webFlag;
    };

    /**
     * Joins the name, offer id and both fees with spaces and ends with a newline; offerType is
     * left out.
     */
    public String toString() {
        StringBuilder builder = new StringBuilder();

        builder.append(areaName).append(" ").append(offerId).append(" ").append(monthlyFee).append(" ").append(setupFee).append("\n");
        return builder.toString();
    }
}
