/*
 * Captures a balance reported by the server, works out how its currency should be displayed, and
 * saves those rules to app settings for BalanceBase's static helpers. The implicit super
 * constructor first loads the stored rules, which this constructor then overwrites.
 */
package com.ralretra.finance.balance;

import com.ralretra.VippieApplication;
import com.ralretra.commons.util.Log;
import com.ralretra.settings.SettingsStore;

import java.util.Currency;
import java.util.Locale;

public final class Balance extends BalanceBase {

    private final double amountValue;
    private final String currencyCode;
    public final String formattedAmount;


    public Balance(String formattedAmount, double amountValue, String currencyCode) {
        Currency currency;
        // An unsupported code makes getInstance throw; the code itself then serves as the symbol,
        // and fractionDigits keeps the stored value loaded by BalanceBase.
        try {
            currency = Currency.getInstance(currencyCode);
            currencySymbol = currency.getSymbol(Locale.US);
            fractionDigits = currency.getDefaultFractionDigits();
            if (fractionDigits == -1) {
                fractionDigits = 2;
            }
        } catch (IllegalArgumentException e) {
            Log.e(e);
            currencySymbol = currencyCode;
        }
        this.formattedAmount = formattedAmount;
        this.currencyCode = currencyCode;
        this.amountValue = amountValue;
        numberFormat = createFormat(fractionDigits);
        // True when the server text starts with the symbol, e.g. "$12.50" with the symbol "$".
        currencyOnLeft = formattedAmount.startsWith(currencySymbol);

        SettingsStore settings = VippieApplication.getSettings();
        settings.getAppSettings().getSetting("currency_symbol").value = currencySymbol;
        settings.getAppSettings().getSetting("currency_on_left").setBoolean(currencyOnLeft);
        settings.getAppSettings().getSetting("currency_fraction_digits").setInt(fractionDigits);
        settings.getAppSettings().save();
    }
}
