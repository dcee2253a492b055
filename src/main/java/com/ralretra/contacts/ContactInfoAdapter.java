/*
 * Builds the list rows of a contact's detail screen, one row per phone entry, and wires each row's
 * buttons to calls, video, messages, invites, sharing or returning a number to the calling
 * activity. The constructor sorts the contact's entries so numbers that isVippieNumber accepts
 * come first. getView then binds a cached RowHolder through bindRow, which picks one of three
 * layouts: invite for rejected numbers, share when the activity picks for sharing, or the free
 * actions otherwise. Rates are requested through RateChecker and shown once putRate has stored
 * them in the shared balances map, keyed by normalized number. Subclasses change the invite and
 * free-row behaviour through the protected hooks.
 */
package com.ralretra.contacts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralretra.VippieApplication;
import com.ralretra.commons.util.Log;
import com.ralretra.contacts.Contact.Entry;
import com.ralretra.contacts.search.FoundUser;
import com.ralretra.finance.balance.BalanceBase;
import com.ralretra.finance.balance.BalanceManager;
import com.ralretra.finance.service.RateChecker;
import com.ralretra.messages.BaseMessagesFragment;
import com.ralretra.messages.MessagesFragmentActivity;
import com.ralretra.settings.SettingsStore;
import com.ralretra.sip.ContactPresenceManager;
import com.ralretra.sip.PhoneNumberUtils;
import com.ralretra.sip.SipContactsSyncManager;
import com.ralretra.sip.SipManager2;
import com.ralretra.sip.SipServersManager;
import com.ralretra.sip.SipUri;
import com.ralretra.util.ShareActionHelper;
import com.ralretra.util.StringUtils;
import com.ralretra.util.Uri;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

public class ContactInfoAdapter extends BaseAdapter {
    @Inject
    SipManager2 sipService;

    /**
     * Runs on the Looper of the thread that builds the adapter; message 1 carries a RowHolder and
     * applies cacheRate to it, and any other code is ignored.
     */
    protected Handler handler = new Handler() {
        @Override
        public final void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case 1:
                cacheRate((RowHolder) msg.obj);
                return;
            default:
                return;
            }
        }
    };
    /**
     * Replaced in the constructor by the caller's map, so putRate writes into the same map the
     * caller holds; keys are normalized numbers without the "int" prefix.
     */
    public HashMap<String, RateChecker.RateInfo> balances = new HashMap<String, RateChecker.RateInfo>();
    /**
     * Becomes true after the first rate request from bindRow; until then no row shows a rate, even
     * if balances already holds one.
     */
    boolean ratesRequested = false;
    /**
     * Set from isPickingForTransfer; when true, call buttons return the chosen URI to the calling
     * activity instead of starting a call.
     */
    boolean callMode = false;
    /**
     * When true, getView makes the free SMS button and the int SMS layout invisible after binding.
     */
    private boolean hideFreeRow = false;
    /**
     * Taken from bit 0x80 of the activity's panels field.
     */
    private boolean featureEnabled = true;
    private static final DecimalFormat moneyFormat = new DecimalFormat("0.00");
    protected Contact contactData;
    private LayoutInflater inflater;
    private RateChecker rateService;
    Context context;
    protected ContactInfoActivity activity;
    private BalanceManager balanceManager;
    FoundUser foundUser;

    /**
     * The Context must be a ContactInfoActivity, or the cast below throws ClassCastException.
     * Injection runs first because the sort comparator needs sipService.
     */
    public ContactInfoAdapter(Context c, Contact mContactData,
            HashMap<String, RateChecker.RateInfo> balances, FoundUser foundUser) {
        VippieApplication.getInstance().components.inject(this);

        this.balances = balances;
        contactData = mContactData;
        // Sorts the list returned by getEntries so entries whose normalized number isVippieNumber
        // accepts come before the others; Collections.sort is stable, so order within each group
        // is kept.
        Collections.sort(contactData.getEntries(), new RegisteredFirstComparator(sipService));

        inflater = LayoutInflater.from(c);
        rateService = VippieApplication.getCommonsManager().getRateChecker();
        context = c;
        activity = (ContactInfoActivity) context;
        callMode = activity.isPickingForTransfer();
        hideFreeRow = activity.isPickingForTransferOrAdd();
        featureEnabled = (activity.panels & 0x80) != 0;
        balanceManager = VippieApplication.getCommonsManager().getBalanceManager();
        this.foundUser = foundUser;
    }

    /**
     * Copies the entries and drops every entry of type 1, so getCount, getItem and getView all
     * index this filtered list, rebuilt on each call. Example: types [3, 1, 2] give a list of two,
     * where position 1 is the type 2 entry.
     */
    private List<Contact.Entry> getVisibleEntries() {
        ArrayList<Contact.Entry> visibleEntries = new ArrayList<Contact.Entry>();
        visibleEntries.addAll(contactData.getEntries());
        for (int i = 0; i < visibleEntries.size(); i++) {
            if (visibleEntries.get(i).type == 1) {
                visibleEntries.remove(i);
                // Steps back so the element shifted into index i is checked too; without this, the
                // second of two adjacent type 1 entries would stay.
                i--;
            }

        }
        return visibleEntries;
    }

    @Override
    public int getCount() {
        return getVisibleEntries().size();
    }

    @Override
    public Object getItem(int position) {
        return getVisibleEntries().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Entry currentEntry = (Entry) getItem(position);
        RowHolder holder;
        // A new row is inflated and its views looked up once; recycled rows reuse the RowHolder
        // stored as the view's tag.
        if (convertView == null) {
            convertView = inflater.inflate(com.ralretra.connect.R.layout.contact_info_number_row_new,
                    null);
            convertView.setFocusable(true);
            holder = new RowHolder();
            holder.phoneType = (TextView) convertView.findViewById(com.ralretra.connect.R.id.contacts_info_numbers_type);
            holder.phoneNumber = (TextView) convertView
                    .findViewById(com.ralretra.connect.R.id.contacts_info_numbers_number);
            holder.inviteLayout = (LinearLayout) convertView.findViewById(com.ralretra.connect.R.id.contact_info_invite_layout);
            holder.inviteButton = (ImageView) convertView.findViewById(com.ralretra.connect.R.id.contact_info_invite_btn);
            holder.freeRow = (LinearLayout) convertView.findViewById(com.ralretra.connect.R.id.vippie_free_row);
            holder.freeCallButton = (ImageView) convertView.findViewById(com.ralretra.connect.R.id.vippie_freecall);
            holder.freeVideoButton = (ImageView) convertView.findViewById(com.ralretra.connect.R.id.vippie_freevid);
            holder.freeSmsButton = (ImageView) convertView.findViewById(com.ralretra.connect.R.id.vippie_freesms);
            holder.contactRow = (LinearLayout) convertView.findViewById(com.ralretra.connect.R.id.contact_int_row);
            holder.intCallLayout = (LinearLayout) convertView.findViewById(com.ralretra.connect.R.id.contact_int_call);
            holder.intSmsLayout = (LinearLayout) convertView.findViewById(com.ralretra.connect.R.id.contact_int_sms);
            holder.callProgress = (ProgressBar) convertView.findViewById(com.ralretra.connect.R.id.contact_checkrate_call_progress);
            holder.smsProgress = (ProgressBar) convertView.findViewById(com.ralretra.connect.R.id.contact_checkrate_sms_progress);
            holder.callRate = (TextView) convertView.findViewById(com.ralretra.connect.R.id.call_rate);
            holder.smsRate = (TextView) convertView.findViewById(com.ralretra.connect.R.id.sms_rate);
            holder.shareLayout = (LinearLayout) convertView.findViewById(com.ralretra.connect.R.id.contact_share);

            bindRow(position, holder, currentEntry, convertView);
            convertView.setTag(holder);
        } else {
            holder = (RowHolder) convertView.getTag();
            bindRow(position, holder, currentEntry, convertView);
        }
        // Applied after bindRow so it overrides whatever visibility bindRow chose; INVISIBLE keeps
        // the space these views occupy.
        if (hideFreeRow) {
            holder.freeSmsButton.setVisibility(View.INVISIBLE);
            holder.intSmsLayout.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    /**
     * Every call resets visibility and listeners, because recycled views still carry the state of
     * the row they showed before. number is the normalized display string used for the
     * isVippieNumber check and for sharing.
     */
    private void bindRow(int position, RowHolder holder, final Entry entry, View viewRoot) {

        SipContactsSyncManager contactSyncManager = sipService.getContactsManager();
        final String number = SipContactsSyncManager.normalizeNumber(entry.uri.getDisplayString());

        // The int SMS layout shows only for numbers whose normalized form starts with "1".
        boolean isInternational = number.startsWith("1");
        setVisibleOrGone(isInternational, holder.intSmsLayout);

        // Invite branch: taken only when isVippieNumber rejects the number and no FoundUser was
        // given; a FoundUser always leads to the share or free branch.
        if (!contactSyncManager.isVippieNumber(number) && foundUser == null) {
            holder.phoneType.setText(phoneTypeLabel(entry.type));

            logPresence(false, entry);

            // Hiding the free row here shows the invite layout, and bindInviteRow then attaches
            // the invite listener or hides the layout.
            setFreeRowVisible(position, holder, false);
            bindInviteRow(position, holder, entry);
            viewRoot.setVisibility(View.VISIBLE);

            setVisibleOrGone(false, holder.shareLayout);
        } else if (activity.isPickingForShare()) {
            // Posted rather than called directly, so cacheRate runs after the rest of bindRow,
            // whose setContactRowVisible call would otherwise leave the contact row visible when
            // cacheRate hides it.
            Message msg = handler.obtainMessage(1, holder);
            handler.sendMessage(msg);
            holder.shareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openMessages(number);
                }
            });
        } else {
            setVisibleOrGone(false, holder.shareLayout);

            holder.phoneType.setText(phoneTypeLabel(entry.type));
            holder.freeVideoButton.setEnabled(true);
            // The free call goes through onContactClicked so subclasses can first let the user
            // pick among several numbers.
            holder.freeCallButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onContactClicked(entry);
                }

            });

            holder.freeVideoButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    String normalizedNumber = SipContactsSyncManager.normalizeNumber(entry.uri
                            .getDisplayString());
                    // ---make a call---
                    SipUri uri = SipUri.obtain(normalizedNumber, "", entry.uri.getDisplayString(), "");
                    // A FoundUser replaces the URI with its login and display phone, whatever
                    // entry the row shows.
                    if (foundUser != null) {
                        uri = SipUri.obtain(foundUser.login, "", foundUser.getDisplayPhone(), "");
                    }

                    // In transfer-picking mode the URI is returned to the caller and the activity
                    // finishes.
                    if (callMode) {
                        transferToVoip(uri);
                    } else {
                        Log.d("Call video na :" + normalizedNumber);
                        sipService.startCallType(context, uri, 2);
                    }

                }
            });
            holder.freeSmsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String normalizedNumber = SipContactsSyncManager.normalizeNumber(entry.uri
                            .getDisplayString());
                    Log.d("Sms na :" + normalizedNumber);
                    SipUri uri = SipUri.obtain(normalizedNumber, "", entry.uri.getDisplayString(), "");
                    if (foundUser != null) {
                        uri = SipUri.obtain(foundUser.login, "", foundUser.getDisplayPhone(), "");
                    }
                    sipService.openUriType(context, uri, 2);
                }
            });

            // Only this branch looks up presence, and that call only writes a log line.
            logPresence(true, entry);

            setFreeRowVisible(position, holder, true);
            viewRoot.setVisibility(View.VISIBLE);
        }

        // Captured for the click listeners below, which read it when the button is pressed.
        Entry currentEntry = entry;

        holder.intCallLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneNumber = currentEntry.uri.getDisplayString();
                String sipName = SipContactsSyncManager.normalizeNumber(phoneNumber);
                // Prefixing "int" to the normalized number forms the login for the int call and
                // SMS. Example: a display string that normalizes to 4412 gives login int4412.
                SipUri loginUri = SipUri.obtain("int" + sipName, "", phoneNumber, "");
                if (callMode) {
                    SipUri translated = sipService.canonicalize(loginUri);
                    Log.d("ContactInfoActivity: transfer to gsm: " + translated.toString());
                    finishWithNumber(translated);
                } else {
                    sipService.setDefaultUri(loginUri);
                }
            }
        });

        holder.intSmsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneNumber = currentEntry.uri.getDisplayString();
                String sipName = SipContactsSyncManager.normalizeNumber(phoneNumber);
                SipUri loginUri = SipUri.obtain("int" + sipName, "", phoneNumber, "");
                sipService.openUri(context, loginUri);
            }
        });
        // Rate lookups key on the normalized number, the same key putRate derives by removing
        // "int" from the rate prefix.
        String number0 = SipContactsSyncManager.normalizeNumber(entry.uri.getDisplayString());
        if (ratesRequested && balances.containsKey(number0)) {
            // A rate string that Double.parseDouble cannot read throws NumberFormatException here
            // and stops the row from binding.
            holder.callRate.setText(BalanceBase.formatAmount(Double.parseDouble(balances.get(number0).rate)));
            holder.callRate.setVisibility(View.VISIBLE);
            holder.callRate.invalidate();
        } else {
            holder.callRate.setVisibility(View.GONE);
        }
        if (ratesRequested && balances.containsKey(number0)) {
            holder.smsRate.setText(BalanceBase.formatAmount(Double.parseDouble(balances.get(number0).smsRate)));
            holder.smsRate.setVisibility(View.VISIBLE);
            holder.callProgress.setVisibility(View.GONE);
            holder.smsProgress.setVisibility(View.GONE);
        } else {
            holder.callProgress.setVisibility(View.VISIBLE);
            holder.smsProgress.setVisibility(View.VISIBLE);
            holder.callRate.setVisibility(View.GONE);
            holder.smsRate.setVisibility(View.GONE);
            // Set before the request, so later rows whose rate is already cached show it while
            // this row still shows progress.
            ratesRequested = true;

            // One request is sent for each row bound without a cached rate; the rate appears only
            // when the row is bound again after putRate has stored it.
            String prefixedNumber = "int" + number0;
            if (prefixedNumber != null && prefixedNumber.length() != 0) {
                try {
                    // Using rateService for checking a rate
                    SettingsStore settingsStore = VippieApplication.getSettings();
                    RateChecker checker = rateService;
                    settingsStore.getUserName();
                    settingsStore.getPassword();
                    // Any exception from the request is logged and swallowed, so the row still
                    // finishes binding.
                    checker.checkRate(prefixedNumber);
                } catch (Exception ex) {
                    Log.e(ex);
                }
                Log.d("Checkrae message sent");
            }
        }
        // Formats the raw display string for the user's country code; the normalized form is used
        // only for lookups and URIs.
        String displayedNumber = PhoneNumberUtils.formatForDisplay(entry.uri.getDisplayString(),
                VippieApplication.getSettings().getCountryCode());
        holder.phoneNumber.setText(displayedNumber);
        boolean inviteButtonVisible = entry.isPhoneNumber();
        // With a FoundUser that has no phone number the contact row is hidden; otherwise it shows
        // only for entries that are phone numbers, unless a subclass overrides
        // setContactRowVisible.
        setContactRowVisible(holder,
                foundUser != null && StringUtils.isNull(foundUser.phoneNumber) ? false
                        : inviteButtonVisible);
    }

    /**
     * Passes the chosen number, its login and the share payload of the intent that opened this
     * activity to the messages screen in share-picking mode, then finishes this activity.
     */
    public void openMessages(String contactValue) {
        Intent intent = new Intent(activity, MessagesFragmentActivity.class);

        SipContactsSyncManager contactsSycManager = SipContactsSyncManager.create(context);
        // The login comes from a SipContactsSyncManager created from the context, not from the
        // injected service.
        String login = contactsSycManager.getVippieNumber(contactValue);

        BaseMessagesFragment.putAddressExtra(intent, contactValue);
        BaseMessagesFragment.putLoginExtra(intent, login);
        ContactsFragment.applyMode(ContactsFragment.ContactMode.PICK_PHONE_NUMBER_FOR_SHARE, intent);

        Intent pickingIntent = activity.getIntent();
        ShareActionHelper.copyShareStream(pickingIntent, intent);

        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * With exactly one entry the invite layout is hidden; with more, the invite button gets a
     * listener, and a null entry list leaves the row as it is. The count includes type 1 entries
     * that the list does not show.
     */
    protected void bindInviteRow(int position, RowHolder holder, Entry entry) {
        List<Contact.Entry> entries = contactData.getEntries();
        if (entries != null) {
            if (entries.size() == 1) {
                holder.inviteLayout.setVisibility(View.GONE);
            } else {
                String number = entry.uri.getDisplayString();
                holder.inviteButton.setOnClickListener(inviteClickListener(number));
            }
        }
    }

    /**
     * Each listener only calls onInvite, so subclasses decide what the invite button does.
     */
    protected final View.OnClickListener inviteClickListener(String number) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onInvite();
            }
        };
    }

    /**
     * Hook for subclasses; the base body does nothing.
     */
    protected void onInvite() {
    }

    protected void setContactRowVisible(RowHolder holder, boolean inviteButtonVisible) {
        setVisibleOrGone(inviteButtonVisible, holder.contactRow);
    }

    /**
     * Returns the URI to the caller under the extra key "uri" with RESULT_OK and closes the
     * activity.
     */
    private void finishWithNumber(Uri number) {
        Log.v(String.format("Returning uri: %s", number));
        Intent data = new Intent();
        data.putExtra("uri", number);
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }

    /**
     * Normalizes and then canonicalizes the URI, so the caller receives the form sipService
     * produces.
     */
    protected final void transferToVoip(SipUri uri) {
        SipUri normalized = sipService.normalizeUri(uri);
        SipUri translated = sipService.canonicalize(normalized);
        Log.d("ContactInfoActivity: transfer to voip: " + translated.toString());
        finishWithNumber(translated);
    }

    /**
     * The free row and the invite layout are always set to opposite states.
     */
    protected void setFreeRowVisible(int position, RowHolder holder, boolean visible) {
        setVisibleOrGone(visible, holder.freeRow);
        setVisibleOrGone(!visible, holder.inviteLayout);
    }

    /**
     * Switches a row to the share layout: share shown, free row and contact row hidden. In the
     * base class the invite layout is shown; in InviteContactAdapter, -1 is not 0, so it is hidden
     * too.
     */
    public final void cacheRate(RowHolder holder) {
        setVisibleOrGone(true, holder.shareLayout);

        setFreeRowVisible(-1, holder, false);

        setContactRowVisible(holder, false);
    }

    /**
     * Maps a phone type code to its label string resource; codes other than 1 to 4 fall to the
     * default and get the same label as 5.
     */
    private static int phoneTypeLabel(int type) {
        switch (type) {
        default:
        case 5:
            return com.ralretra.connect.R.string.phone_type_other;
        case 2:
            return com.ralretra.connect.R.string.phone_type_home;
        case 4:
            return com.ralretra.connect.R.string.phone_type_work;
        case 3:
            return com.ralretra.connect.R.string.phone_type_mobile;
        case 1:
            return com.ralretra.connect.R.string.phone_type_sip_uri;
        }
    }

    /**
     * Orders entries so those whose normalized number isVippieNumber accepts come first; pairs
     * where both or neither are accepted compare equal.
     */
    private static final class RegisteredFirstComparator implements Comparator {
        SipManager2 sipService;

        @Override
        public int compare(Object l, Object r) {
            Entry left = (Entry) l;
            Entry right = (Entry) r;
            String leftNumber = SipContactsSyncManager.normalizeNumber(left.uri
                    .getDisplayString());
            String rightNumber = SipContactsSyncManager.normalizeNumber(right.uri
                    .getDisplayString());

            boolean leftRegistered = sipService.getContactsManager().isVippieNumber(leftNumber);
            boolean rightRegistered = sipService.getContactsManager().isVippieNumber(rightNumber);
            // Example: left accepted and right rejected gives -1; left rejected and right accepted
            // gives 1.
            if (!leftRegistered || !rightRegistered) {
                if (leftRegistered) {
                    return -1;
                }
                if (rightRegistered) {
                    return 1;
                }
            }
            return 0;
        }

        public RegisteredFirstComparator(SipManager2 sipService) {
            this.sipService = sipService;
        }

    }

    /**
     * Does nothing unless consider is true. It builds a SIP URI from the login that
     * getVippieNumber returns and the DNS for its prefix, then only logs the presence status; the
     * row is not changed.
     */
    private void logPresence(boolean consider, Entry entry) {
        if (consider) {
            ContactPresenceManager contactPresenceManager = sipService.getContactPresenceManager();
            SipContactsSyncManager contactsSycManager = sipService.getContactsManager();

            String number = entry.uri.getDisplayString();
            if (number != null) {
                String normalize = SipContactsSyncManager.normalizeNumber(number);
                String login = contactsSycManager.getVippieNumber(normalize);

                SipUri sipuri = SipUri.obtain(login, SipServersManager.getDnsForPrefix(login), "", "");

                if (sipuri != null) {
                    ContactPresenceManager.PresenceInfo info = contactPresenceManager
                            .getPresenceOf(sipuri);
                    Log.d("ContactInfoActivity: sipuri: " + sipuri.toString() + "presence status: "
                            + info.status);
                }
            }
        }
    }

    /**
     * Starts a type 1 call to the entry or, in transfer-picking mode, returns the URI and
     * finishes. With a FoundUser, the URI uses its login and shows its phone number, or the login
     * when StringUtils.isNull says the phone number is null.
     */
    protected final void callContact(Contact.Entry entry) {
        String number0 = entry.uri.getDisplayString();
        String normalizedNumber = SipContactsSyncManager.normalizeNumber(number0);
        // ---make a call---
        SipUri uri = SipUri.obtain(normalizedNumber, "", number0, "");
        if (foundUser != null) {
            String number = StringUtils.isNull(foundUser.phoneNumber) ? foundUser.login
                    : foundUser.phoneNumber;
            uri = SipUri.obtain(foundUser.login, "", number, "");
        }

        if (callMode) {
            transferToVoip(uri);
        } else {
            sipService.startCallType(context, uri, 1);
        }
    }

    /**
     * Default free-call action; InviteContactAdapter overrides it so the user can choose among
     * several numbers.
     */
    protected void onContactClicked(Entry entry) {
        callContact(entry);
    }

    /**
     * Null input is ignored. The key drops the first "int" in the prefix, so prefix int4412 is
     * stored under 4412, the key bindRow looks up; an existing entry for that key is replaced.
     */
    public final void putRate(RateChecker.RateInfo rateInfo) {
        if (rateInfo != null) {
            String number = rateInfo.prefix.replaceFirst("int", "");
            balances.put(number, rateInfo);
        }
    }

    /**
     * Shows a single-choice list of the given strings; the index passed to the listener is the
     * position in numbers.
     */
    protected final void showChoiceDialog(String[] numbers, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
                android.R.layout.select_dialog_singlechoice);
        adapter.addAll(numbers);
        builder.setAdapter(adapter, listener);
        builder.show();
    }

    /**
     * Null views are skipped; hidden views use GONE, so they take no space.
     */
    protected static void setVisibleOrGone(boolean visibility, View v) {
        if (v != null) {
            if (visibility) {
                v.setVisibility(View.VISIBLE);
            } else {
                v.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Holds the looked-up views of one row, stored as the row's tag, so recycled rows skip
     * findViewById.
     */
    protected final class RowHolder {
        ProgressBar callProgress;
        ProgressBar smsProgress;
        ImageView inviteButton;
        LinearLayout inviteLayout;
        TextView phoneType;
        TextView phoneNumber;
        TextView callRate;
        TextView smsRate;
        LinearLayout freeRow;
        LinearLayout shareLayout;
        ImageView freeCallButton;
        ImageView freeVideoButton;
        ImageView freeSmsButton;
        LinearLayout contactRow;
        LinearLayout intCallLayout;
        LinearLayout intSmsLayout;

        RowHolder() {
        }
    }

}
