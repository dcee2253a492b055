/*
 * Plain variant of the contact rows: it hides the free row and the invite layout on every row and
 * attaches the invite listener to each row, however many entries the contact has.
 */
package com.ralretra.contacts;

import android.content.Context;

import com.ralretra.contacts.Contact.Entry;
import com.ralretra.contacts.search.FoundUser;
import com.ralretra.finance.service.RateChecker;

import java.util.HashMap;

public final class PlainContactAdapter extends ContactInfoAdapter {

    public PlainContactAdapter(Context c, Contact mContactData,
            HashMap<String, RateChecker.RateInfo> balances, FoundUser foundUser) {
        super(c, mContactData, balances, foundUser);
    }

    @Override
    protected final void bindInviteRow(int position, RowHolder holder, Entry entry) {
        String number = entry.uri.getDisplayString();
        holder.inviteButton.setOnClickListener(inviteClickListener(number));
    }

    @Override
    protected final void setFreeRowVisible(int position, RowHolder holder, boolean visible) {
        setVisibleOrGone(false, holder.freeRow);
        setVisibleOrGone(false, holder.inviteLayout);
    }
}
