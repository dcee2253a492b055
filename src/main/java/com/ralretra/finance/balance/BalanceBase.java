/*
 * Holds currency display state loaded from app settings and formats amounts with it. The
 * constructor fills the instance fields, while formatAmount and withCurrencySymbol reread the
 * stored settings on every call, so they reflect whatever Balance last saved.
 */
package com.ralretra.finance.balance;

import com.ralretra.VippieApplication;
import com.ralretra.settings.SettingsStore;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Locale;

public class BalanceBase {
    protected boolean currencyOnLeft = true;
    protected String currencySymbol = "";
    protected int fractionDigits = 2;
    protected NumberFormat numberFormat;

    public BalanceBase() {
        SettingsStore settings = VippieApplication.getSettings();
        currencySymbol = settings.getAppSettings().getSetting("currency_symbol").value;
        currencyOnLeft = Boolean.parseBoolean(settings.getAppSettings().getSetting("currency_on_left").value);
        // Integer.parseInt throws NumberFormatException if the stored digit count is not numeric.
        fractionDigits = Integer.parseInt(settings.getAppSettings().getSetting("currency_fraction_digits").value);
        numberFormat = createFormat(fractionDigits);
    }

    /**
     * Builds a US-locale format with exactly fractionDigits decimals, truncating toward zero and
     * without grouping: with 2 digits, 1234.567 gives "1234.56" and -1.239 gives "-1.23".
     */
    protected static NumberFormat createFormat(int fractionDigits) {
        NumberFormat fmt = NumberFormat.getInstance(Locale.US);
        fmt.setMaximumFractionDigits(fractionDigits);
        fmt.setMinimumFractionDigits(fractionDigits);
        fmt.setRoundingMode(RoundingMode.DOWN);
        fmt.setGroupingUsed(false);
        return fmt;
    }

    public static String formatAmount(double amount) {
        SettingsStore settings = VippieApplication.getSettings();
        int fractionDigits = Integer.parseInt(settings.getAppSettings().getSetting("currency_fraction_digits").value);
        NumberFormat numberFormat = createFormat(fractionDigits);
        return withCurrencySymbol(numberFormat.format(amount));
    }

    public static String withCurrencySymbol(String formattedAmount) {
        SettingsStore settings = VippieApplication.getSettings();
        String currencySymbol = settings.getAppSettings().getSetting("currency_symbol").value;
        boolean currencyOnLeft = Boolean.parseBoolean(settings.getAppSettings().getSetting("currency_on_left").value);
        // Any stored side value other than "true" (ignoring case) puts the symbol on the right,
        // e.g. "12.50$" instead of "$12.50".
        return currencyOnLeft ? currencySymbol + formattedAmount : formattedAmount + currencySymbol;
    }
}
