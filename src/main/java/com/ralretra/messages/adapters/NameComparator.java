/*
 * Orders ContactMember objects by contactName, ignoring case, for sorting the group menu list.
 * Comparing "adam" with "Zoe" gives a negative result, so adam comes first.
 */
package com.ralretra.messages.adapters;

import com.ralretra.messages.groupchat.ContactMember;

import java.util.Comparator;

final class NameComparator implements Comparator {
    final GroupMenuAdapter adapter;

    NameComparator(final GroupMenuAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final int compare(final Object m1, final Object m2) {
        ContactMember cm1 = (ContactMember) m1;
        ContactMember cm2 = (ContactMember) m2;

        return cm1.contactName.compareToIgnoreCase(cm2.contactName);

    }
}
