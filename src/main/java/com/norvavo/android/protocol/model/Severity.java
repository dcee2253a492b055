/*
 * Defines four report severities, each tying a numeric value and a lowercase wire string to its
 * label string, seek bar drawables and text colour resources. Lookup by string or by integer falls
 * back to LOW. Drawables and colours are looked up in the injector's Resources on every call
 * rather than stored.
 */
package com.norvavo.android.protocol.model;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.norvavo.android.R;
import com.norvavo.android.inject.DaggerInjector;

public enum Severity {
    LOW (0, "low", R.string.applause_severity_low, R.drawable.applause_report_seekbar_low, R.drawable.applause_report_seekbar_thumb_low, R.color.applause_report_severity_low),
    MEDIUM (1, "medium", R.string.applause_severity_medium, R.drawable.applause_report_seekbar_medium, R.drawable.applause_report_seekbar_thumb_medium, R.color.applause_report_severity_medium),
    HIGH (2, "high", R.string.applause_severity_high, R.drawable.applause_report_seekbar_high, R.drawable.applause_report_seekbar_thumb_high, R.color.applause_report_severity_high),
    CRITICAL (3, "critical", R.string.applause_severity_critical, R.drawable.applause_report_seekbar_critical, R.drawable.applause_report_seekbar_thumb_critical, R.color.applause_report_severity_critical);

    /**
     * Equals the constant's position in declaration order, 0 to 3, which is what lets fromInt
     * index values() directly.
     */
    private int value;
    private String valueStr;
    private int labelRes;
    private int backgroundDrawable;
    private int thumbDrawable;
    private int textColor;


    Severity(int value, String valueStr, int labelRes, int backgroundDrawable, int thumbDrawable, int textColor) {
        this.value = value;
        this.valueStr = valueStr;
        this.labelRes = labelRes;
        this.backgroundDrawable = backgroundDrawable;
        this.thumbDrawable = thumbDrawable;
        this.textColor = textColor;
    }

    public final int getValue() {
        return value;
    }

    public final String getValueStr() {
        return valueStr;
    }

    public final int getLabelRes() {
        return labelRes;
    }

    /**
     * Matches the wire string ignoring case, so "High" gives HIGH; null, empty or unknown text
     * gives LOW.
     */
    public static Severity fromString(String str) {
        if (!TextUtils.isEmpty(str)) {
            for (Severity severity : Severity.values()) {
                if (str.equalsIgnoreCase(severity.getValueStr())) return severity;
            }
        }
        return getDefault();
    }

    /**
     * For example, fromInt(2) gives HIGH, while -1 or 4 gives LOW; each values() call returns a
     * fresh array.
     */
    public static Severity fromInt(int i) {
        if (i < 0) {
            return getDefault();
        } else if (i >= Severity.values().length) {
            return getDefault();
        } else {
            return Severity.values()[i];
        }
    }

    public static Severity getDefault() {
        return LOW;
    }

    /**
     * Resolves the stored resource id through the injector's Resources at call time, so the
     * injector must be set up before any severity is drawn.
     */
    public final Drawable getProgressDrawable() {
        return DaggerInjector.get().getResources().getDrawable(backgroundDrawable);
    }

    public final Drawable getThumbDrawable() {
        return DaggerInjector.get().getResources().getDrawable(thumbDrawable);
    }

    public final int getTextColor() {
        return DaggerInjector.get().getResources().getColor(textColor);
    }
}
