package com.ralretra.contacts.search;

import com.ralretra.commons.util.Log;
import com.ralretra.sip.SipContactsSyncManager;

/**
 * Tracks the last search that was done by number: the number that was looked for, and the SIP
 * user that was resolved from that search (if any).
 */
public final class LastSearchTracker {
    public String searchedNumber;
    /**
     * This is also the value getSipNumberFor returns on a mismatch, so lookups yield it until a
     * match is recorded.
     */
    private String sipNumber = "sip_not_found";
    /**
     * Starts true, so a search counts as in progress until setSearchInProgress(false) is called.
     */
    private boolean searchInProgress = true;

    private void setSipNumber(String number) {
        Log.d(String.format("LastSearchUser: sipNumber changed form %s to %s", sipNumber, number));
        sipNumber = number;
    }

    /**
     * Records a search after which the number is known not to be a Vippie user.
     * 
     * @param searchedNumber
     *            the number that was searched.
     */
    public final synchronized void recordNonVippie(String searchedNumber) {
        // Stored as digits only. getSipNumberFor returns non_vippie_user only when normalizeNumber
        // yields this same string.
        this.searchedNumber = digitsOnly(searchedNumber);
        setSipNumber("non_vippie_user");
    }

    /**
     * Represents a search that was matched to a {@link FoundUser}.
     * 
     * @param user
     *            the user that was obtained, or null if none was found.
     */
    public final synchronized void recordFoundUser(FoundUser user) {
        // A login of "-1" is FoundUser's unset default and is treated like no user. In that case
        // searchedNumber is left unchanged.
        if ((user == null) || user.login.equals("-1")) {
            setSipNumber("sip_not_found");
        } else {
            setSipNumber(String.valueOf(user.login));
            // Stored as given, not normalized. Lookups match only if it equals the normalized form
            // of the number they check.
            searchedNumber = user.phoneNumber;
        }
    }

    /**
     * Represents a search that was matched to a {@link SearchMatch}.
     * 
     * @param match
     *            the match that was obtained, or null if none was found.
     */
    public final synchronized void recordMatch(SearchMatch match) {
        // A sipUser of "-1" is treated like no match, and searchedNumber is left unchanged.
        if ((match == null) || match.sipUser.equals("-1")) {
            setSipNumber("sip_not_found");
        } else {
            setSipNumber(String.valueOf(match.sipUser));
            searchedNumber = match.number;
        }
    }

    /**
     * Returns the sip number recorded by the last search only if the phone number of that search
     * matches the normalized number being passed.
     * 
     * @param phoneNumber
     *            the checked number
     * @return the recorded sip number, or {@code sip_not_found}.
     */
    public final synchronized String getSipNumberFor(String phoneNumber) {
        phoneNumber = SipContactsSyncManager.normalizeNumber(phoneNumber);
        // The sip number is returned only for the number last recorded. Any other number gets
        // "sip_not_found".
        return phoneNumber.equals(searchedNumber) ? sipNumber : "sip_not_found";
    }

    public final synchronized boolean isSearchInProgress() {
        Log.d("LastSearchUser: search in progress?: " + searchInProgress);
        return searchInProgress;
    }

    public final synchronized void setSearchInProgress(boolean searchInProgress) {
        Log.d("LastSearchUser: set search in progress to: " + searchInProgress);
        this.searchInProgress = searchInProgress;
    }

    public static String digitsOnly(String number) {
        // Removes every non-digit, e.g. "+1 (555) 010-0" becomes "15550100". A null number throws
        // NullPointerException.
        return number.replaceAll("\\D", "");
    }
}
