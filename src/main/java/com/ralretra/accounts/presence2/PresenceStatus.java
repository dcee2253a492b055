/*
 * Holds one contact's presence state. Gson maps status and lastStatus from the "s" and "ls" keys,
 * while the three dates and presenceType carry no annotations. parseDate turns server strings into
 * Dates, and getLastActiveText renders lastActive relative to the current time according to
 * presenceType.
 */
package com.ralretra.accounts.presence2;

import android.content.Context;
import android.text.format.DateUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ralretra.connect.R;
import com.ralretra.util.DateUtils2;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;

public final class PresenceStatus {
    @Expose
    @SerializedName("s")
    public String status;

    @Expose
    @SerializedName("ls")
    public String lastStatus;

    public Date firstSeen;
    public Date lastChecked;
    public Date lastActive;

    public int presenceType;

    /**
     * An empty string yields null, and a null string throws from length(). With replaceT, only the
     * first "T" becomes a space before DateUtils2.parseUtcDate reads the value.
     */
    public static Date parseDate(String dateString, boolean replaceT) throws ParseException, JSONException {
        return dateString.length() > 0 ? DateUtils2.parseUtcDate(replaceT ? dateString.replaceFirst("T", " ") : dateString) : null;
    }

    public final String getLastActiveText(Context context) {
        // Type 3 gives an empty string when lastActive is missing, and every other type shows the
        // online label instead. Both branches round the span to whole minutes against the current
        // clock.
        switch (this.presenceType) {
            default:
                return this.lastActive == null ? context.getString(R.string.contacts_info_online) : DateUtils.getRelativeTimeSpanString(this.lastActive.getTime(), Calendar.getInstance().getTimeInMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
            case 3:
                return this.lastActive == null ? "" : DateUtils.getRelativeTimeSpanString(this.lastActive.getTime(), Calendar.getInstance().getTimeInMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
        }
    }

    @Override
    public final String toString() {
        return "status " + this.status + " last Active " + this.lastActive;
    }
}
