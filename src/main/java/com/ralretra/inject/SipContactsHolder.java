package com.ralretra.inject;

import com.ralretra.contacts.ContactsRepository;
import com.ralretra.sip.SipManager2;

/**
 * Holds the SIP manager and the contacts repository that SipContactsHolderMembersInjector sets.
 */
public final class SipContactsHolder {
    /**
     * Package-private so SipContactsHolderMembersInjector can assign them.
     */
    SipManager2 sip;
    ContactsRepository contacts;
}
