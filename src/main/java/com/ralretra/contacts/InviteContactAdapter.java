/*
 * Invite variant of the contact rows: only the first row keeps the free and invite controls and
 * gets the invite listener, and no row shows the contact row. Pressing invite opens a dialog
 * offering email, SMS, a Facebook share or a Twitter share, and each choice also pushes a Click
 * event to the Tag Manager data layer. The SMS choice and the free-call action both filter the
 * contact's entries by isVippieNumber and ask the user to choose when several numbers qualify.
 */
package com.ralretra.contacts;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.ralretra.contacts.Contact.Entry;
import com.ralretra.contacts.search.FoundUser;
import com.ralretra.finance.service.RateChecker;
import com.ralretra.sip.SipContactsSyncManager;
import com.ralretra.socialmedia.tellfriend.TellFriendSender;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class InviteContactAdapter extends ContactInfoAdapter {
    TellFriendSender tellFriend;

    public InviteContactAdapter(Context c, Contact mContactData,
            HashMap<String, RateChecker.RateInfo> balances, FoundUser foundUser) {
        super(c, mContactData, balances, foundUser);
        // Created after super, so it uses the activity set by the base constructor.
        tellFriend = new TellFriendSender(activity);
    }

    @Override
    protected final void bindInviteRow(int position, RowHolder holder, Entry entry) {
        // Only the first row gets the invite listener; on other rows setFreeRowVisible hides the
        // invite layout.
        if (position == 0) {
            String number = entry.uri.getDisplayString();
            holder.inviteButton.setOnClickListener(inviteClickListener(number));
        }
    }

    @Override
    protected final void onInvite() {
        final Context context = activity;
        CharSequence[] items = {
                context.getString(com.ralretra.connect.R.string.dialog_invite_email),
                context.getString(com.ralretra.connect.R.string.dialog_invite_sms),
                context.getString(com.ralretra.connect.R.string.dialog_invite_facebook),
                context.getString(com.ralretra.connect.R.string.dialog_invite_twitter)
        };

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle(context.getString(com.ralretra.connect.R.string.dialog_invite_title));

        // Each choice below pushes a Click event naming the chosen element.
        final DataLayer dataLayer = TagManager.getInstance(activity).getDataLayer();
        dialogBuilder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Cases follow the order of items above.
                switch (item) {
                case 0:
                    tellFriend.sendEmail("");
                    dataLayer.push("Click", DataLayer.mapOf("Element", "Email"));
                    break;

                case 1:
                    // Calls this class's getVisibleEntries, which returns the normalized numbers
                    // that isVippieNumber rejects; one number is texted directly, while zero or
                    // several go through the choice dialog.
                    final String[] numbers = getVisibleEntries();
                    if (numbers.length == 1) {
                        tellFriend.sendSms(numbers[0]);
                    } else {
                        showChoiceDialog(numbers, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                tellFriend.sendSms(numbers[which]);
                                dialog.dismiss();
                            }
                        });
                    }
                    dataLayer.push("Click", DataLayer.mapOf("Element", "SMS"));
                    break;
                case 2:
                    tellFriend.shareOnFacebook();
                    dataLayer.push("Click", DataLayer.mapOf("Element", "Facebook"));
                    break;

                case 3:
                    tellFriend.shareOnTwitter();
                    dataLayer.push("Click", DataLayer.mapOf("Element", "Twitter"));
                    break;

                default:
                    break;
                }
            }
        });

        dialogBuilder.show();
    }

    /**
     * Returns strings and keeps type 1 entries; only entries whose normalized number
     * isVippieNumber accepts are dropped.
     */
    protected final String[] getVisibleEntries() {
        SipContactsSyncManager contactSyncManager = sipService.getContactsManager();
        List<Entry> allEntries = contactData.getEntries();
        ArrayList<Entry> nonVippieNumbers = new ArrayList<Contact.Entry>();
        for (int i = 0; i < allEntries.size(); i++) {
            String number = allEntries.get(i).uri.getDisplayString();
            number = SipContactsSyncManager.normalizeNumber(number);

            boolean isVippie = contactSyncManager.isVippieNumber(number);
            if (!isVippie) {
                nonVippieNumbers.add(allEntries.get(i));
            }
        }
        return toNumberArray(nonVippieNumbers);
    }

    @Override
    protected final void onContactClicked(Entry entry) {
        SipContactsSyncManager contactSyncManager = sipService.getContactsManager();
        List<Entry> allEntries = contactData.getEntries();
        final ArrayList<Entry> vippieNumbers = new ArrayList<Contact.Entry>();
        for (int i = 0; i < allEntries.size(); i++) {
            String number = allEntries.get(i).uri.getDisplayString();
            number = SipContactsSyncManager.normalizeNumber(number);

            boolean isVippie = contactSyncManager.isVippieNumber(number);
            if (isVippie) {
                vippieNumbers.add(allEntries.get(i));
            }
        }
        // With two or more accepted numbers the user picks one, and which indexes vippieNumbers in
        // the same order as the dialog strings; otherwise the clicked entry is called.
        if (vippieNumbers.size() > 1) {
            showChoiceDialog(toNumberArray(vippieNumbers), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    callContact(vippieNumbers.get(which));
                    dialog.dismiss();
                }
            });
        } else {
            callContact(entry);
        }
    }

    /**
     * Normalizes each display string, keeping list order.
     */
    private static String[] toNumberArray(ArrayList<Entry> vippieNumbers) {
        String[] numbers = new String[vippieNumbers.size()];
        for (int i = 0; i < vippieNumbers.size(); i++) {
            numbers[i] = SipContactsSyncManager.normalizeNumber(vippieNumbers.get(i).uri
                    .getDisplayString());
        }
        return numbers;
    }

    @Override
    protected final void setFreeRowVisible(int position, RowHolder holder, boolean visible) {
        // Row 0 behaves as in the base class; every other row hides both the free row and the
        // invite layout.
        if (position == 0) {
            super.setFreeRowVisible(position, holder, visible);
        } else {
            setVisibleOrGone(false, holder.freeRow);
            setVisibleOrGone(false, holder.inviteLayout);
        }
    }

    @Override
    protected final void setContactRowVisible(RowHolder holder, boolean inviteButtonVisible) {
        setVisibleOrGone(false, holder.contactRow);
    }
}
