/*
 * Supplies what a screen needs to show a contact or call-log entry: a photo, a display name, a
 * formatted number and a contact lookup by address.
 */
package com.ralretra.contacts;

import android.graphics.Bitmap;

import com.ralretra.recents.CallsLogEntry2;

public interface ContactDisplayProvider {
    public Bitmap getPhoto(Contact contact);

    public String getDisplayName(Contact contact, String address);

    public String getRecentName(CallsLogEntry2 logEntry);

    public String formatNumber(String address);

    public Contact findContact(String address);
}
