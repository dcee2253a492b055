/*
 * Number and sip user read from one lookup table row.
 */
package com.ralretra.contacts.search;

public final class SearchMatch {
    public String number;
    public String sipUser;
}
