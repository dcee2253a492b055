/*
 * Shows one contact's detail screen: name, avatar, favorite star, numbers split across two lists,
 * presence and, when the intent asks, the contact's filtered call-log entries and voicemails.
 * Intent extras pick the contact (by id, by looked-up address, or a bare number wrapped in a new
 * Contact), the mode and which panels are visible. onCreate binds the views, and each onResume
 * registers avatar and presence listeners, reloads the contact and rebuilds the UI. onPause and
 * onDestroy remove those listeners. Avatar, rate, presence and call-log callbacks pass their view
 * work through the shared handler.
 */
package com.ralretra.contacts;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralretra.BaseActionBarActivity;
import com.ralretra.VippieApplication;
import com.ralretra.accounts.presence.WebPresenceManager;
import com.ralretra.accounts.presence2.PresenceStatus;
import com.ralretra.commons.util.Log;
import com.ralretra.connect.R;
import com.ralretra.contacts.avatar.AvatarManager;
import com.ralretra.contacts.avatar.AvatarObserver;
import com.ralretra.contacts.avatar2.AvatarUpdaterFactory;
import com.ralretra.contacts.phonebook.PhoneBookHandler;
import com.ralretra.contacts.phonebook.PhoneBookHandlerFactory;
import com.ralretra.contacts.search.FoundUser;
import com.ralretra.contacts.search.UserAddActivity;
import com.ralretra.finance.service.RateChecker;
import com.ralretra.messages.attachment.ImageViewer;
import com.ralretra.recents.CallsLogAdapter;
import com.ralretra.recents.CallsLogDao;
import com.ralretra.recents.CallsLogEntry2;
import com.ralretra.recents.CallsLogListAdapter;
import com.ralretra.sip.ContactPresenceManager;
import com.ralretra.sip.SipConnectionListener;
import com.ralretra.sip.SipContactsSyncManager;
import com.ralretra.sip.SipManager2;
import com.ralretra.sip.SipServersManager;
import com.ralretra.sip.SipUri;
import com.ralretra.socialmedia.tellfriend.TellFriendSender;
import com.ralretra.ui.widget.LinearListView;
import com.ralretra.util.BitmapCallbacks;
import com.ralretra.util.StorageUtils;
import com.ralretra.util.StringUtils;
import com.ralretra.voicemail.VoicemailListAdapter;
import com.ralretra.voicemail.VoicemailParser;
import com.ralretra.voicemail.VoicemailRemoveListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.inject.Inject;

/**
 * Acts as its own rate, call-log, SIP connection and contact-presence listener, so those managers
 * call back into this instance while it is registered.
 */
public class ContactInfoActivity extends BaseActionBarActivity implements View.OnTouchListener, RateChecker.RateListener, CallsLogDao.CallsLogListener, SipConnectionListener, ContactPresenceManager.ContactPresenceListener {
    /**
     * The contact on screen; null until loadContact resolves one, and replaced on every resume and
     * on each successful activity result.
     */
    Contact contact;
    @Inject CallsLogDao callLogManager;
    /**
     * Taken from the commons manager in loadContact and unregistered in onPause; stays null if the
     * manager has none.
     */
    private RateChecker rateChecker;

    /**
     * The injected value is replaced in onCreate by the contacts manager of sipService2.
     */
    @Inject protected SipContactsSyncManager accountManager;
    @Inject SipManager2 sipService2;

    /**
     * Read from the EXTRA_FOUND_USER extra. When set and no stored contact matches, the found-user
     * section, its avatar file and the add or save actions are shown.
     */
    FoundUser foundUser;
    /**
     * Selects call-log mode: the action bar stays visible, the call-log section and actions row
     * are used, the number panels are hidden and the avatar tap opens a normal contact screen.
     */
    private boolean showCallLog;
    private boolean showVoicemail;
    private static final int[] buttonIds = {R.id.btn_left, R.id.btn_right};
    Context context;
    /**
     * Overlay view that is visible only outside call-log mode.
     */
    private View transparentView;

    /**
     * Reset to false by loadContact; while true, the back key finishes instead of re-expanding the
     * number lists.
     */
    private boolean loading;
    private boolean finished = false;

    ImageView avatarImage;
    private ImageView avatarStatusIcon;

    private LinearLayout freeNumbersPanel;
    private LinearLayout nativeNumbersPanel;

    private LinearListView freeNumbersList;
    private LinearListView nativeNumbersList;

    private AvatarObserver avatarListener;
    /**
     * When true, the back key re-shows both number lists instead of closing the screen.
     */
    private boolean numbersCollapsed;

    /**
     * Each touch event is offered to both number lists' intercept logic before normal dispatch,
     * whatever view it lands on; their return values are ignored.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        freeNumbersList.onInterceptTouchEvent(ev);
        nativeNumbersList.onInterceptTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returning false leaves the event unconsumed, so other handlers still receive it.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    @Override
    public String getTitleText() {
        return null;
    }

    /**
     * True only in the mode that picks a number for call transfer.
     */
    public boolean isPickingForTransfer() {
        return mode == ContactsFragment.ContactMode.PICK_PHONE_NUMBER_FOR_TRANSFER;
    }

    public boolean isPickingForShare() {
        return mode == ContactsFragment.ContactMode.PICK_PHONE_NUMBER_FOR_SHARE;
    }

    /**
     * Accepts both the transfer-picking and add-picking modes.
     */
    public boolean isPickingForTransferOrAdd() {
        return mode == ContactsFragment.ContactMode.PICK_PHONE_NUMBER_FOR_TRANSFER
                || mode == ContactsFragment.ContactMode.PICK_PHONE_NUMBER_FOR_ADD;
    }

    /**
     * One callback instance is shared by every avatar load. onDestroy sets its cancelled flag so
     * bitmaps that arrive late are dropped.
     */
    private final AvatarCallback avatarCallback = new AvatarCallback();

    @Override
    protected String getScreenName() {
        return "ContactsSingle";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to run first because the next line already uses sipService2.
        VippieApplication.getInstance().components.inject(this);

        accountManager = sipService2.getContactsManager();

        setContentView(R.layout.contact_info);

        // The mode is read from the intent before anything calls the isPicking methods.
        mode = ContactsFragment.ContactMode.fromIntent(getIntent());
        context = this;

        transparentView = findViewById(R.id.contacts_info_transparent);

        foundUser = getIntent().getParcelableExtra("EXTRA_FOUND_USER");
        showCallLog = getIntent().getBooleanExtra("extra_show_call_log", false);

        // In call-log mode the intent supplies the ids used by filterCallLog, the login used to
        // query the log and the display name used by the action buttons. Otherwise the overlay is
        // shown and the action bar hidden.
        if (showCallLog) {
            callLogIds = getIntent().getLongArrayExtra("extra_call_log_ids");
            callLogLogin = getIntent().getStringExtra("extra_call_log_login");
            callLogDisplayName = getIntent().getStringExtra("extra_call_log_displayname");
            transparentView.setVisibility(View.GONE);
        } else {
            transparentView.setVisibility(View.VISIBLE);
            getSupportActionBar().hide();
        }

        showVoicemail = getIntent().getBooleanExtra("extra_show_voicemail", false);
        avatarImage = (ImageView) findViewById(R.id.avatar_image);
        avatarSection = (FrameLayout) findViewById(R.id.contact_info_avatar_section);
        avatarStatusIcon = (ImageView) findViewById(R.id.avatar_status_icon);
        freeNumbersPanel = (LinearLayout) findViewById(R.id.panel_numbers_list_free);
        nativeNumbersPanel = (LinearLayout) findViewById(R.id.panel_numbers_list_native);

        freeNumbersList = (LinearListView) findViewById(R.id.contact_numbers_list_free);
        nativeNumbersList = (LinearListView) findViewById(R.id.contact_numbers_list_native);

        inviteButton = (ImageView) findViewById(R.id.contact_info_invite_btn);
        inviteText = (TextView) findViewById(R.id.contact_info_invite_text);
        inviteSection = (LinearLayout) findViewById(R.id.contact_info_invite_section);
        favoriteButton = (ImageView) findViewById(R.id.contact_info_favorite);
        // Toggles the favorite star on the loaded contact.
        favoriteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Taps before a contact is loaded do nothing.
                if (contact != null) {
                    // starred is the favorite flag throughout this class, see
                    // updateFavoriteIcon.
                    favorite = !contact.starred;
                    contact.starred = favorite;

                    // The icon and the saved contact change only when setStarred reports at
                    // least one updated record.
                    if (contactsManager.setStarred(contact, favorite) > 0) {
                        updateFavoriteIcon();
                        contactsManager.saveContact(contact);

                        Log.d("ContactInfoActivity :" + contact.getName() + ", favorite state: " + contact.starred);
                    }
                }
            }

        });

        actionsRow = (LinearLayout) findViewById(R.id.actions_row);

        // The application name is substituted into the invite text's format string.
        String twoArg = String.format(getString(R.string.contact_invite_to_vippie), getString(com.ralretra.mjsip.R.string.app_name));
        inviteText.setText(twoArg);

        presenceTextSection = (LinearLayout) findViewById(R.id.contact_info_presence_text_section);
        statusText = (TextView) findViewById(R.id.contact_info_status);
        onlineDateText = (TextView) findViewById(R.id.contact_info_status_online_date);

        foundUserSection = (LinearLayout) findViewById(R.id.contact_info_found_user_section);
        emailText = (TextView) findViewById(R.id.contact_info_email);
        countryText = (TextView) findViewById(R.id.contact_info_country);
        flagImage = (ImageView) findViewById(R.id.contact_info_flag);

        saveSection = (LinearLayout) findViewById(R.id.panel_found_user_save);
        addNewSection = (LinearLayout) findViewById(R.id.panel_found_user_add_new);
        addExistingSection = (LinearLayout) findViewById(R.id.panel_found_user_add_existing);

        incomingCallLogList = (LinearListView) findViewById(R.id.contact_callog_incoming);
        voicemailList = (LinearListView) findViewById(R.id.contact_voicemail);

        callLogSection = (LinearLayout) findViewById(R.id.contacts_call_log_section);
        incomingSection = (LinearLayout) findViewById(R.id.contacts_call_log_section_incoming);
        outgoingSection = (LinearLayout) findViewById(R.id.contacts_call_log_section_outgoing);
        nameText = (TextView) findViewById(R.id.contact_info_name);

        // Restores the flag written in onSaveInstanceState. updateFavoriteIcon overwrites it from
        // contact.starred once a contact is loaded.
        if (savedInstanceState != null) {
            favorite = savedInstanceState.getBoolean("extra_favorite_state");
        }

        // Bitmask of visible panels; the default Integer.MAX_VALUE has every bit set, so all
        // listed panels show.
        panels = getIntent().getIntExtra("panels", Integer.MAX_VALUE);
        Log.v("ContactInfoActivity setting panels visibility: " + panels);

        // Each row pairs a mask bit with a view id. For example, panels = 68 (4 | 64) shows the
        // incoming call log and voicemail and hides the bottom bar.
        int[][] panelList = {
                // {panelVisibilityFlag, panelId}
                {4, R.id.contacts_call_log_section_incoming},
                {64, R.id.panel_voicemail},
                {256, R.id.panel_bottom_bar},
        };

        for (int[] panelRange : panelList) {
            View panelView = findViewById(panelRange[1]);
            // Ids missing from the inflated layout are skipped.
            if (panelView != null) {
                panelView.setVisibility((panels & panelRange[0]) != 0
                                             ? View.VISIBLE
                                             : View.GONE);
            }
        }

        // Reacts only to full-size avatar downloads; the thumbnail and own-avatar events are left
        // empty.
        avatarListener = new AvatarObserver() {
            @Override
            public void onThumbnailChanged() {

            }

            @Override
            public void onOwnAvatarChanged() {

            }

            @Override
            public void onFullSizeAdded(final String externalLoginOfRefreshedAvatar) {
                Log.d("ContactInfoActivity: new avatar downlaoded " + externalLoginOfRefreshedAvatar);

                // A fresh manager from SipContactsSyncManager.create maps the primary entry's
                // display string to a login for comparison.
                final SipContactsSyncManager cm = SipContactsSyncManager.create(context);
                final Contact.Entry entry = getPrimaryNumber();

                // The avatar is reloaded only when the refreshed login equals the login of this
                // contact's primary entry; a contact with no entries is skipped.
                if (entry != null && externalLoginOfRefreshedAvatar.equals(cm.getVippieNumber(entry.uri.getDisplayString()))) {
                    Log.d("ContactInfoActivity: new avatar is matching, loading for login: " + externalLoginOfRefreshedAvatar);

                    loadAvatar();
                }
            }
        };

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Listeners are added here and removed in onPause, so no callbacks reach a paused screen.
        sipService2.getAvatarManager().addListener(avatarListener);

        sipService2.getContactPresenceManager().addListener(this);

        // loadContact must run first because refreshUi reads contact, callLogLogin and foundUser.
        loadContact();
        refreshUi();

        try {
            if (showCallLog) {
                if (contact != null) {
                    Log.d("ContactInfoActivity: loading callLog");
                    // The adapter subclass gives each row a remove button that deletes that record
                    // through the call-log DAO.
                    callLogAdapter = new CallsLogListAdapter(this) {

                        @Override
                        public View.OnClickListener createRemoveListener(final CallsLogEntry2 entry) {
                            // Keeps the DAO reference that is current when the listener is built.
                            final CallsLogDao manager = callLogManager;
                            return new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Log.d("ContactInfoActivity: on btn remove Entry");
                                    manager.removeRecord(entry);
                                }
                            };
                        }

                    };
                    String login = callLogLogin;
                    Log.d("Contact info get logs for: " + login);

                    // Fetches every entry grouped under the login; filterCallLog then keeps only
                    // those whose ids came in the intent.
                    callLogEntries = callLogManager.findByGroup(login);

                    if (callLogEntries != null) {
                        // filterCallLog returns null when nothing matches, which hides the
                        // incoming section below.
                        callLogEntries = filterCallLog(callLogEntries);

                        callLogAdapter.setEntries(callLogEntries);

                        incomingCallLogList.setAdapter(callLogAdapter);
                    }
                    Log.d("ContactInfoActivity: fetch outgoing mCallLog for: " + login);
                }

                // When no contact is loaded, callLogEntries keeps its earlier value, which is null
                // on the first resume.
                if (callLogEntries != null) {
                    setCallLogVisible(true);
                } else {
                    setCallLogVisible(false);
                }
                callLogSection.setVisibility(View.VISIBLE);
            } else {
                callLogSection.setVisibility(View.GONE);
            }

            // Voicemail is loaded only when the intent sets extra_show_voicemail.
            if (showVoicemail) {
                ArrayList<VoicemailParser.VoiceMessage> voiceMessages = null;
                if (contact != null) {
                    Log.d("ContactInfoActivity: loading Voicemail");
                    // Voicemails are looked up by the login found among the contact's entries, not
                    // by the raw number.
                    String vippieNumber = sipService2.getContactsManager().findVippieNumberInList(contact.getEntries());

                    ArrayList<VoicemailParser.VoiceMessage> voiceMessageArrayList = new ArrayList<>();
                    voiceMessages = VippieApplication.getVoicemailManager().getVoicemailsByCaller(vippieNumber);
                    VoicemailRemoveListener removeListener = new VoicemailRemoveListener() {
                        @Override
                        public void onRemoveRequested(String voicemailPath) {

                        }
                    };

                    voicemailList.setAdapter(new VoicemailListAdapter(this, voiceMessages, removeListener));
                }
                // The list is visible only when at least one message was found.
                if (voiceMessages != null && !voiceMessages.isEmpty()) {
                    setVoicemailVisible(true);
                } else {
                    setVoicemailVisible(false);
                }
            }
        } catch (Exception e) {
            Log.e("Contact info activity: problem loading sth", e);
            finish();
        }

        // Runs after loadContact so the star reflects the freshly loaded contact.starred.
        updateFavoriteIcon();
    }

    @Override
    protected void onPause() {
        // rateChecker is null when loadContact got none from the commons manager.
        if (rateChecker != null) {
            rateChecker.removeListener(this);
        }

        if (avatarListener != null) {
            sipService2.getAvatarManager().removeListener(avatarListener);
        }

        sipService2.getContactPresenceManager().removeListener(this);

        // Clears the adapters' ratesRequested flags; refreshUi builds new adapters on the next
        // resume.
        if (freeNumbersAdapter != null) {
            freeNumbersAdapter.ratesRequested = false;
        }
        if (nativeNumbersAdapter != null) {
            nativeNumbersAdapter.ratesRequested = false;
        }

        // The call-log listener is registered in refreshUi only in call-log mode, so it is removed
        // under the same condition.
        if (showCallLog) {
            callLogManager.removeListener(this);
        }

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Removes both listeners again in case the activity is destroyed without a matching
        // onPause removal having run.
        sipService2.getContactPresenceManager().removeListener(this);
        sipService2.getAvatarManager().removeListener(avatarListener);

        // After this point onBitmapLoaded ignores bitmaps and posts nothing to the handler.
        avatarCallback.cancelled = true;
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 4 comes from picking an existing contact for a found user, and request 0 loads
        // the user's own contact. Any other OK result, such as edit request 3, falls through to
        // the reload. A cancelled request 0 closes the screen.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 4: {
                    if (contactAction != null) {
                        contactAction.handleResult(this, resultCode, data);
                    }
                    break;
                }
                case 0: {
                    contact = contactsManager.getOwnContact();
                }
            }

            loadContact();
            refreshUi();
        } else if (requestCode == 0) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys handled here count as consumed; the call key is swallowed and does nothing.
        boolean handled = true;

        switch (keyCode) {
            case KeyEvent.KEYCODE_CALL: {
                break;
            }
            // While the number lists are collapsed and nothing is loading, back restores them;
            // otherwise it closes the screen.
            case KeyEvent.KEYCODE_BACK: {
                if (numbersCollapsed && !loading) {
                    freeNumbersList.setVisibility(View.VISIBLE);
                    nativeNumbersList.setVisibility(View.VISIBLE);

                    numbersCollapsed = false;
                } else {
                    finish();
                }
                break;
            }
            default: {
                handled = super.onKeyDown(keyCode, event);
                break;
            }
        }

        return handled;
    }

    /**
     * Without a contact, the restored or previous favorite value decides the icon.
     */
    final void updateFavoriteIcon() {
        if (contact != null) {
            favorite = contact.starred;
        }

        favoriteButton.setImageResource(favorite ? R.drawable.ic_star_filled : R.drawable.ic_star);
    }

    /**
     * Resolution order: the EXTRA_CONTACT_ID id; otherwise an address lookup of the call-log
     * display name ("" when absent); then a stored-contact fetch by that id. If none of these
     * gives a contact with a non-negative id, EXTRA_NOT_A_CONTACT_NUMBER is wrapped in a new
     * Contact. If that extra is also missing, the method returns early and skips rate
     * registration. Example: no id extra and display name "123" resolving to id 7 leads to
     * findContactById(7, true).
     */
    private void loadContact() {
        loading = false;

        long contactId = getIntent().getLongExtra("EXTRA_CONTACT_ID", -1);
        if (contactId < 0) {
            String phone = getIntent().getStringExtra("extra_call_log_displayname");

            if (phone == null) {
                phone = "";
            }
            contactId = contactsManager.findContactByAddress(phone, true).getId();
        }

        if (contactId >= 0) {
            contact = contactsManager.findContactById(contactId, true);
        }

        if (contact == null || contact.getId() < 0) { // there is no contact for this number
            String phone = getIntent().getStringExtra("EXTRA_NOT_A_CONTACT_NUMBER");

            if (phone == null) { // error condition prevent null pointer exception
                return;
            }
            contact = new Contact(phone, phone);

            // The found-user branch shows that user's email, place and flag, downloads their
            // avatar and wires the add buttons.
            if (foundUser != null) {
                saveSection.setVisibility(View.VISIBLE);

                // On success the image is set through handler.post, so the view is updated on the
                // handler's thread. The file path matches the one the avatar viewer opens later.
                sipService2.getAvatarManager().downloadOriginal(foundUser.login, new AvatarManager.AvatarDownloadListener() {
                    @Override
                    public void onSuccess() {
                        Log.d("Avatar for " + foundUser.login + " downloaded");
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                String avatarSrc = StorageUtils.resolvePath("avatars/");
                                FoundUser.loadAvatar(context, avatarImage, avatarSrc + foundUser.login + ".jpg");
                            }
                        });
                    }

                    @Override
                    public void onFailure() {
                        Log.e("Avatar for " + foundUser.login + " couldn't be downloaded");
                    }
                });

                foundUserSection.setVisibility(View.VISIBLE);
                emailText.setText(foundUser.email);
                countryText.setText(foundUser.country + ", " + foundUser.city);

                try {
                    // The flag asset name is the lowercased country value; for example, country
                    // "DE" gives "flags/de.png".
                    if (!StringUtils.isNull(foundUser.country)) {
                        String imagePath = String.format("flags/%s.png", foundUser.country.toLowerCase());
                        Bitmap flag = UserAddActivity.loadAsset(imagePath, this);
                        flagImage.setImageBitmap(flag);
                        flagImage.setVisibility(View.VISIBLE);
                    } else {
                        flagImage.setVisibility(View.GONE);
                    }
                } catch (IOException e) {
                    Log.e("UserAddActivity sth went wrong with flag", e);
                    flagImage.setVisibility(View.GONE);
                }

                // Builds contactAction for the found user's display phone, then starts adding a
                // new contact; an empty phone does nothing.
                addNewSection.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String phone = foundUser.getDisplayPhone();
                        if (!TextUtils.isEmpty(phone)) {
                            setupContactAction(phone);

                            contactAction.addContact(ContactInfoActivity.this);
                        }
                    }
                });
                // Request code 4 is the one onActivityResult passes to contactAction.handleResult.
                addExistingSection.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String phone = foundUser.getDisplayPhone();
                        if (!TextUtils.isEmpty(phone)) {
                            setupContactAction(phone);

                            contactAction.pickContact(ContactInfoActivity.this, 4);
                        }
                    }
                });
            }
        }

        // A contact with no entries closes the screen. finish does not return, so rate
        // registration below still runs.
        if (contact.getEntryCount() == 0) { // finish if contact has no entry
            finish();
        }

        // Registers for rate updates on every load; onPause removes the listener.
        rateChecker = VippieApplication.getCommonsManager().getRateChecker();

        if (rateChecker != null) {
            rateChecker.addListener(this);
        } else {
            Log.e("Dialpad: problem obtaining checkrateHandler");
        }
    }

    /**
     * Wraps a single address in a PhoneContact for the phone-book handler. When isAlphaAddress is
     * true, the entry gets type 6 and the address doubles as the name if none is set; otherwise it
     * gets type 3.
     */
    final void setupContactAction(String phone) {
        PhoneContact phoneContact = new PhoneContact();
        int type = SipContactsSyncManager.isAlphaAddress(phone) ? 6 : 3;
        PhoneContact.addEntry(phoneContact, phone, type);

        if (type == 6 && TextUtils.isEmpty(phoneContact.getName())) {
            phoneContact.setName(phone);
        }

        contactAction = PhoneBookHandlerFactory.create(phoneContact);
    }

    /**
     * Hiding uses INVISIBLE for the text section, so it keeps its space, and GONE for the icon and
     * date.
     */
    private void setPresenceVisible(boolean b) {
        if (b) {
            statusText.setVisibility(View.VISIBLE);
            avatarStatusIcon.setVisibility(View.VISIBLE);
            onlineDateText.setVisibility(View.VISIBLE);
        } else {
            avatarStatusIcon.setVisibility(View.GONE);
            onlineDateText.setVisibility(View.GONE);
            presenceTextSection.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows text presence for the primary number only when it maps to a service login. The SIP URI
     * is built from that login and the DNS for its prefix; a null URI leaves the views unchanged.
     */
    private void updatePresence() {
        String phone = getPhoneNumber();
        phone = SipContactsSyncManager.normalizeNumber(phone);


        if (phone != null) {

            ContactPresenceManager presenceManager = sipService2.getContactPresenceManager();
            SipContactsSyncManager syncManager = sipService2.getContactsManager();

            if (syncManager.isVippieNumber(phone)) {
                setPresenceVisible(true);

                String vippieNumber = syncManager.getVippieNumber(phone);

                SipUri uri = SipUri.obtain(vippieNumber,
                        SipServersManager.getDnsForPrefix(vippieNumber), "", "");

                if (uri == null) {
                    return;
                }

                // The presence info is read as a WebPresenceManager.PresenceState to reach its
                // text and presence fields.
                final WebPresenceManager.PresenceState presenceState = (WebPresenceManager.PresenceState) presenceManager.getPresenceOf(uri);
                String text = presenceState.text;

                // Null or "?" text leaves the previous status text in place.
                if (text != null && !text.equals("?")) {
                    statusText.setText(text);
                }

                PresenceStatus status = presenceState.presence;

                if (status != null) {
                    onlineDateText.setText(status.getLastActiveText(this));
                }

            } else {
                setPresenceVisible(false);
            }
        }
    }

    /**
     * Prefers the default entry, then the first entry, else "". Returns "" without a loaded contact.
     */
    final String getPhoneNumber() {
        String phone = "";
        if (contact == null) {
            return phone;
        }

        Contact.Entry primaryContact = contact.getDefaultEntry();
        if (primaryContact != null) {
            phone = primaryContact.uri.getDisplayString();
        } else if (contact.getEntries().size() > 0) {
            Contact.Entry entry = contact.getEntries().get(0);
            phone = entry.uri.getDisplayString();
        }

        return phone;
    }

    /**
     * Follows the same order as getPhoneNumber but returns the entry itself. It returns null when
     * there is no contact or the contact has no entries.
     */
    final Contact.Entry getPrimaryNumber() {
        Contact.Entry entry = null;

        if (contact == null) {
            return entry;
        }

        entry = contact.getDefaultEntry();

        if (entry != null) {
            return entry;
        }

        if (contact.getEntries().size() > 0) {
            entry = contact.getEntries().get(0);
        }

        return entry;
    }

    /**
     * Uses the same login and URI lookup as updatePresence, but sends the presence icon resource
     * as message 4 and the raw status as message 5 through the handler instead of touching the
     * views directly.
     */
    private void updateSipPresence() {
        String phone = getPhoneNumber();
        phone = SipContactsSyncManager.normalizeNumber(phone);

        if (phone != null) {
            ContactPresenceManager presenceManager = sipService2.getContactPresenceManager();
            SipContactsSyncManager syncManager = sipService2.getContactsManager();

            if (syncManager.isVippieNumber(phone)) {
                setPresenceVisible(true);
                Log.v("ContactInfoActivity: setSipPresence of " + phone);

                String vippieNumber = syncManager.getVippieNumber(phone);

                SipUri uri = SipUri.obtain(vippieNumber,
                        SipServersManager.getDnsForPrefix(vippieNumber), "", "");

                if (uri == null) {
                    return;
                }

                ContactPresenceManager.PresenceInfo info = presenceManager.getPresenceOf(uri);
                Log.d("ContactInfoActivity: sipuri: " + uri.toString() + "presence status: " + info.status);

                int res = info.getIconResource();
                int status = info.status;

                Message finalMsg1 = handler.obtainMessage(4, res, 0);
                handler.sendMessage(finalMsg1);
                Message finalMsg2 = handler.obtainMessage(5, status, 0);
                handler.sendMessage(finalMsg2);

            } else {
                setPresenceVisible(false);
            }
        }
    }

    /**
     * Current call-log rows after filtering; null when none match the intent's ids.
     */
    private CallsLogEntry2[] callLogEntries;
    private long[] callLogIds;
    private String callLogLogin;
    private String callLogDisplayName;

    private LinearListView voicemailList;

    private LinearLayout incomingSection;
    private LinearLayout outgoingSection;

    private LinearLayout callLogSection;
    private LinearListView incomingCallLogList;
    private CallsLogAdapter callLogAdapter;

    /**
     * Panel visibility mask read in onCreate; see the table there.
     */
    int panels = Integer.MAX_VALUE;

    /**
     * Shared with both number adapters, which receive it when refreshUi builds them.
     */
    public HashMap<String, RateChecker.RateInfo> rates = new HashMap<String, RateChecker.RateInfo>();
    /**
     * Stays NORMAL until onCreate reads the mode from the intent.
     */
    protected ContactsFragment.ContactMode mode = ContactsFragment.ContactMode.NORMAL;

    private TextView nameText;
    private ImageView favoriteButton;

    private ImageView inviteButton;
    private TextView inviteText;
    private LinearLayout inviteSection;

    private LinearLayout presenceTextSection;
    private TextView statusText;
    private TextView onlineDateText;

    private LinearLayout actionsRow;

    /**
     * Built by setupContactAction and used for adding or picking contacts and for the request-4
     * result.
     */
    PhoneBookHandler contactAction;

    private LinearLayout foundUserSection;
    private TextView emailText;
    private TextView countryText;
    private ImageView flagImage;
    private LinearLayout saveSection;
    private LinearLayout addNewSection;
    private LinearLayout addExistingSection;

    /**
     * Only the incoming section is toggled.
     */
    private void setCallLogVisible(boolean b) {
        if (b) {
            incomingSection.setVisibility(View.VISIBLE);
        } else {
            incomingSection.setVisibility(View.GONE);
        }
    }

    private void setVoicemailVisible(boolean b) {
        if (b) {
            voicemailList.setVisibility(View.VISIBLE);
        } else {
            voicemailList.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps entries whose id appears in callLogIds, in their original order. Returns null when the
     * input is empty or nothing matches. Example: entry ids [5, 9, 12] with callLogIds [9, 12]
     * give the entries with ids 9 and 12; callLogIds [3] gives null.
     */
    private CallsLogEntry2[] filterCallLog(CallsLogEntry2[] callLogEntries) {
        CallsLogEntry2[] temp = new CallsLogEntry2[callLogIds.length];
        CallsLogEntry2[] filteredEntries = null;

        if (callLogEntries.length > 0) {
            int cnt = 0;
            for (int i = 0; i < callLogEntries.length; i++) {
                boolean isFound = false;
                Long id = callLogEntries[i].getId();

                for (int j = 0; j < callLogIds.length; ++j) {
                    if (callLogIds[j] == id) {
                        isFound = true;
                        break;
                    }
                }

                if (isFound) {
                    temp[cnt] = callLogEntries[i];
                    cnt++;
                }
            }

            if (cnt > 0) {
                filteredEntries = new CallsLogEntry2[cnt];

                for (int i = 0; i < cnt; ++i) {
                    filteredEntries[i] = temp[i];
                }
            }
        }

        return filteredEntries;
    }

    /**
     * Receives bitmaps delivered to loadPhoto's callback, keeps the last one and posts itself to
     * the handler so run() applies it on the handler's thread.
     */
    private final class AvatarCallback implements BitmapCallbacks.BitmapCallback<Contact.Entry>, Runnable {
        private Bitmap bitmap;
        boolean cancelled;

        @Override
        public void onBitmapLoaded(Bitmap bitmap) {
            // Null bitmaps and bitmaps arriving after onDestroy are ignored.
            if (!cancelled && bitmap != null) {
                this.bitmap = bitmap;

                handler.post(this);
            }
        }

        @Override
        public void run() {
            AvatarUpdaterFactory.create().setAvatar(avatarImage, bitmap);

            // In call-log mode a tap opens a normal contact screen for this contact's id.
            // Otherwise it opens the image viewer: on the found user's downloaded avatar file, or
            // on the contact itself.
            if (showCallLog) {
                avatarImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Contact contactToOpen = contact;
                        Intent intent = new Intent(ContactInfoActivity.this, ContactInfoActivity.class);
                        intent.putExtra("EXTRA_CONTACT_ID", contactToOpen.getId());
                        startActivity(intent);
                    }
                });
            } else {
                avatarImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (avatarSection != null) {

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (foundUser != null) {
                                        Context viewerContext = context;
                                        String login = foundUser.login;
                                        // The path is the same avatars/ file the found-user
                                        // download success handler loads.
                                        Uri uri = Uri.parse("file://" + StorageUtils.resolvePath("avatars/") + login + ".jpg");
                                        Intent intent = new Intent(viewerContext, ImageViewer.class);
                                        ImageViewer.putUriExtra(intent, uri.toString());
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                        viewerContext.startActivity(intent);
                                    } else {
                                        Context viewerContext = context;
                                        Contact contactToShow = contact;
                                        Intent intent = new Intent(viewerContext, ImageViewer.class);
                                        ImageViewer.putContactExtra(intent, contactToShow);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                        viewerContext.startActivity(intent);
                                    }
                                }
                            });
                        }
                    }
                });
            }

            Log.e("Bitmap exist in callback");
        }
    }

    FrameLayout avatarSection;

    /**
     * loadPhoto returns a bitmap straight away and is also given avatarCallback, whose
     * onBitmapLoaded applies any bitmap passed to it. The posted runnable applies the immediate
     * result and attaches the tap action only when setAvatar reports success.
     */
    final void loadAvatar() {
        Contact.Entry entry = getPrimaryNumber();
        if (entry != null) {
            Log.v("ContactInfoActivity load avatar for phone: " + entry.uri);
            final Bitmap bitmap = contactsManager.loadPhoto(entry, avatarCallback);

            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The tap action is attached only when setAvatar reports that an image was set.
                    if (AvatarUpdaterFactory.create().setAvatar(avatarImage, bitmap)) {
                        if (showCallLog) {
                            avatarImage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Contact contactToOpen = contact;
                                    Intent intent = new Intent(ContactInfoActivity.this, ContactInfoActivity.class);
                                    intent.putExtra("EXTRA_CONTACT_ID", contactToOpen.getId());
                                    startActivity(intent);
                                }
                            });
                        } else {
                            avatarImage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (avatarSection != null) {

                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (foundUser != null) {
                                                    Context viewerContext = context;
                                                    String login = foundUser.login;
                                                    Uri uri = Uri.parse("file://" + StorageUtils.resolvePath("avatars/") + login + ".jpg");
                                                    Intent intent = new Intent(viewerContext, ImageViewer.class);
                                                    ImageViewer.putUriExtra(intent, uri.toString());
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                                    viewerContext.startActivity(intent);
                                                } else {
                                                    Context viewerContext = context;
                                                    Contact contactToShow = contact;
                                                    Intent intent = new Intent(viewerContext, ImageViewer.class);
                                                    ImageViewer.putContactExtra(intent, contactToShow);
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                                    viewerContext.startActivity(intent);
                                                }
                                            }
                                        });
                                    }
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    /**
     * Rebuilds every contact-dependent view and does nothing when no contact is loaded. It also
     * re-registers the call-log listener and requests last-active presence, so it is meant to pair
     * with the removals in onPause.
     */
    private void refreshUi() {

        if (contact != null) {
            String name = contact.getName();

            nameText.setText(name);

            // The actions row needs call-log mode plus both a login and a display name.
            if (showCallLog && callLogLogin != null && callLogDisplayName != null) {
                actionsRow.setVisibility(View.VISIBLE);

                // Logins starting with "int" get message and call actions; the call action only
                // sets the default URI.
                if (callLogLogin.startsWith("int")) {
                    LinearLayout intSms = (LinearLayout) findViewById(R.id.int_sms);
                    LinearLayout intCall = (LinearLayout) findViewById(R.id.int_call);

                    final String login = callLogLogin;
                    final String displayName = callLogDisplayName;

                    if (!StringUtils.isNull(login)) {
                        intSms.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SipUri uri = SipUri.obtain(login, "", displayName, "");
                                sipService2.openUri(context, uri);
                            }
                        });

                        intSms.setVisibility(View.VISIBLE);

                        intCall.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SipUri uri = SipUri.obtain(login, "", displayName, "");
                                sipService2.setDefaultUri(uri);
                            }
                        });
                        intCall.setVisibility(View.VISIBLE);
                    }
                } else {
                    LinearLayout freeSms = (LinearLayout) findViewById(R.id.freesms);
                    LinearLayout freeCall = (LinearLayout) findViewById(R.id.freecall);
                    LinearLayout freeVid = (LinearLayout) findViewById(R.id.freevid);

                    final String login = callLogLogin;
                    final String displayName = callLogDisplayName;

                    // Other logins get free message, voice call (type 1) and video call (type 2)
                    // actions, each built from a SIP URI of the login and display name.
                    if (!StringUtils.isNull(login) && !StringUtils.isNull(displayName)) {
                        freeSms.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SipUri uri = SipUri.obtain(login, "", displayName, "");
                                sipService2.openUri(context, uri);
                            }
                        });

                        freeSms.setVisibility(View.VISIBLE);

                        freeCall.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                sipService2.startCallType(context, SipUri.obtain(login, "", displayName, ""), 1);
                            }
                        });
                        freeCall.setVisibility(View.VISIBLE);

                        freeVid.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                sipService2.startCallType(context, SipUri.obtain(login, "", displayName, ""), 2);
                            }
                        });
                    }

                }
            } else {
                actionsRow.setVisibility(View.GONE);
            }

            // In call-log mode the adapters are still built, so onRateInfo and the handler can use
            // them, but they are not attached, and both number panels are hidden.
            boolean callLogForThisContact = showCallLog;


            freeNumbersAdapter = new InviteContactAdapter(this, contact, rates, foundUser);
            nativeNumbersAdapter = new PlainContactAdapter(this, contact, rates, foundUser);

            if (!callLogForThisContact) {

                Log.e("ContactInfoActivity: contact has " + contact.getEntries().size());

                freeNumbersList.setAdapter(freeNumbersAdapter);
                nativeNumbersList.setAdapter(nativeNumbersAdapter);
            } else {
                freeNumbersPanel.setVisibility(View.GONE);
                nativeNumbersPanel.setVisibility(View.GONE);
            }

            loadAvatar();


            String phone = SipContactsSyncManager.normalizeNumber(getPhoneNumber());

            // shouldInvite is true for a service number, for a call-log login not starting with
            // "int", or for a found user whose login is not "-1".
            boolean shouldInvite = sipService2.getContactsManager().isVippieNumber(phone) || ((callLogLogin
                    != null && !callLogLogin.startsWith("int")) || (foundUser != null && !foundUser.login.equals(
                    "-1")));

            Contact.Entry entry = getPrimaryNumber();
            boolean nativ = entry != null ? entry.isPhoneNumber() : false;
            boolean multipleNumbers = contact != null && contact.getEntryCount() > 1;

            // The invite tap is wired only for a single native phone number that meets none of the
            // shouldInvite cases. Example: a contact with one plain, non-service number and no
            // call log or found user gets an invite SMS through TellFriendSender.
            boolean showInvitePanel = shouldInvite || !nativ || multipleNumbers;

            if (!showInvitePanel) {
                View.OnClickListener listener = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String phone = getPhoneNumber();
                        new TellFriendSender(ContactInfoActivity.this).sendSms(phone);
                    }
                };
                inviteButton.setOnClickListener(listener);
                inviteSection.setOnClickListener(listener);
            }

            // updateSipPresence sets the status icon through the handler; updatePresence fills the
            // status and last-active text.
            updateSipPresence();
            updatePresence();

            boolean registerAsListener = showCallLog;
            // Replaces the injected DAO with the application's recents manager before the listener
            // is registered on it.
            callLogManager = VippieApplication.getRecentsManager();
            if (registerAsListener) {
                callLogManager.addListener(this);
            }

            String phone2 = SipContactsSyncManager.normalizeNumber(getPhoneNumber());
            String normalizedVippieNumber = sipService2.getContactsManager().getVippieNumber(phone2);
            SipUri sipUri = SipUri.obtain(normalizedVippieNumber, SipServersManager.getDnsForPrefix(
                    normalizedVippieNumber), "", "");
            // Asks the presence manager for the last-active time of the contact's login URI.
            sipService2.getContactPresenceManager().requestLastActive(sipUri);
        }
    }

    InviteContactAdapter freeNumbersAdapter;
    PlainContactAdapter nativeNumbersAdapter;

    boolean favorite;

    @Override
    public void onStatus(String from) {

    }

    /**
     * Rate info with an empty rate string is ignored. Other rates go to both adapters, and the
     * lists are refreshed through the handler.
     */
    @Override
    public void onRateInfo(RateChecker.RateInfo rateInfo) {
        Log.d("ContactInfoActivity: rate onChechrate");

        if (!"".equals(rateInfo.rate)) {
            freeNumbersAdapter.putRate(rateInfo);
            nativeNumbersAdapter.putRate(rateInfo);
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        freeNumbersAdapter.notifyDataSetChanged();
                        nativeNumbersAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }


    /**
     * Built with no explicit looper, so it runs on the thread that constructs the activity. What 4
     * sets the status icon from arg1, 6 reruns updatePresence and 7 refreshes both number lists.
     */
    final Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case 4: {
                    avatarStatusIcon.setImageResource(msg.arg1);
                    break;
                }
                case 6: {
                    updatePresence();
                    break;
                }
                case 7: {
                    freeNumbersAdapter.notifyDataSetChanged();
                    nativeNumbersAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    };

    /**
     * The changed URI and status are only logged; presence is recomputed for this contact's
     * primary number on any change.
     */
    @Override
    public void onPresenceChanged(final SipUri contact, final int status, String text) {
        Log.d("Presence  presence changed uri " + contact + " prtesencechanged status " + status + "text" + text);
        updateSipPresence();
        handler.sendEmptyMessage(6);
        handler.sendEmptyMessage(7);
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onNoteChanged(SipUri contact, String note) {

    }

    @Override
    public void onClosed() {

    }

    /**
     * Re-queries the log by login on the handler's thread and filters non-empty results. When
     * nothing is left (null, for example after the last matching record is removed), the screen
     * finishes.
     */
    @Override
    public void onChanged() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Log.d("ContactInfoActivity: callog Changed!");

                callLogEntries = callLogManager.findByGroup(callLogLogin);
                if (callLogEntries != null) {
                    Log.d("ContactInfoActivity: setup incomingEntries");
                    if (callLogEntries.length > 0) {
                        callLogEntries = filterCallLog(callLogEntries);
                    }
                }
                callLogAdapter.setEntries(callLogEntries);
                if (callLogEntries == null) {
                    finish();
                }
                callLogAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Saved so onCreate can restore the star state after recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("extra_favorite_state", favorite);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.contact_info, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Edit is offered only outside call-log mode; the call-log remove toggle is offered only
        // inside it.
        MenuItem item1 = menu.findItem(R.id.action_contact_favorite);
        MenuItem action_contact_edit = menu.findItem(R.id.action_contact_edit);
        MenuItem delete = menu.findItem(R.id.action_callslog_edit);
        action_contact_edit.setVisible(!showCallLog);
        delete.setVisible(showCallLog);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        Intent intent;
        switch (menuItem.getItemId()) {
            // Only stored contacts (id not -1) can be edited. A missing editor activity shows a
            // toast, and a successful edit (request 3) reloads the screen in onActivityResult.
            case R.id.action_contact_edit: {
                if (contact != null && contact.getId() != -1) {
                    intent = contactsManager.createEditIntent(contact);
                    try {
                        startActivityForResult(intent, 3);
                    } catch (Exception e) {
                        Toast.makeText(this, getString(R.string.no_activity), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            }
            // Toggles the per-row remove buttons. callLogAdapter is the CallsLogListAdapter built
            // in onResume, and this menu item is visible only in call-log mode.
            case R.id.action_callslog_edit: {
                CallsLogListAdapter listAdapter = (CallsLogListAdapter) callLogAdapter;
                listAdapter.showRemoveButton = !listAdapter.showRemoveButton;
                callLogAdapter.notifyDataSetChanged();
            }
        }

        return super.onOptionsItemSelected(menuItem);
    }
}
