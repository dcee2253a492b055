/*
 * Looks up a phone number in the local check_number_for_vippie table through the shared
 * ContactsDatabase and returns the stored number and sip user as a SearchMatch.
 */
package com.ralretra.contacts.search;

import android.database.Cursor;

import com.ralretra.VippieApplication;
import com.ralretra.sip.SipContactsSyncManager;
import com.ralretra.util.StringUtils;

public final class NumberLookup {

    ContactsDatabase database = VippieApplication.getContactSearch();
    public SearchListener listener;

    public NumberLookup(SearchListener listener) {
        this.listener = listener;
    }


    /**
     * Returns null when StringUtils.isNull rejects the number or no row matches. The number is
     * normalized before the query, so rows are matched on the normalized form, and only the first
     * row is used.
     */
    public final SearchMatch findVippieUser(String number) {
        String selection = null;
        SearchMatch search = null;
        if (!StringUtils.isNull(number)) {
            String parsedNumber = SipContactsSyncManager.normalizeNumber(number);
            selection = "number = ?";
            Cursor c =
                    database.db.query(true, "check_number_for_vippie", new String[] {
                            "number", "sip_user" }, selection, new String[] { parsedNumber }, null, null, null, null);
            if (c.moveToNext()) {
                search = new SearchMatch();
                search.number = c.getString(0);
                search.sipUser = c.getString(1);
            }
            c.close();
        }
        return search;
    }

}
