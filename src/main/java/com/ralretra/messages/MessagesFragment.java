/*
 * Drives a one-to-one chat screen: it resolves the recipient, loads that thread and contact, keeps
 * the title bar's presence and subtitle current, and sends and shows typing notifications. The
 * recipient arrives either through the launching intent (handlePickedContacts) or through the
 * number typed into the contact panel (requestReload). Both paths set address, address2 and
 * displayName, try to fill login, then load the contact and messages and refresh the action bar.
 * Presence lookups end in messages posted to handler, which the MessageHandler installed by
 * initControllers applies to the title bar. The presence listener is registered in onResume and
 * removed in onPause.
 */
package com.ralretra.messages;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.ralretra.commons.util.Log;
import com.ralretra.connect.R;
import com.ralretra.contacts.ContactDisplayProvider;
import com.ralretra.contacts.ContactInfoActivity;
import com.ralretra.contacts.Contact;
import com.ralretra.contacts.NumberInputPanel;
import com.ralretra.contacts.DisplayNameProvider;
import com.ralretra.contacts.PhoneContact;
import com.ralretra.contacts.GroupChatContactPicker;
import com.ralretra.contacts.phonebook.PhoneBookHandler;
import com.ralretra.contacts.phonebook.PhoneBookHandlerFactory;
import com.ralretra.messages.sending.BaseMessageSender;
import com.ralretra.messages.widget.BaseMessageAdapter;
import com.ralretra.messages.widget.DefaultMessageAdapter;
import com.ralretra.sip.ContactPresenceManager;
import com.ralretra.sip.SipContactsSyncManager;
import com.ralretra.sip.SipServersManager;
import com.ralretra.sip.SipUri;
import com.ralretra.util.BitmapCallbacks;
import com.ralretra.util.NotificationHelper;
import com.ralretra.util.StringUtils;
import com.ralretra.util.Uri;

public class MessagesFragment extends BaseMessagesFragment {
    /**
     * Message codes handled in MessageHandler.handleMessage: setSipPresence posts the first,
     * toSipAddress the second.
     */
    private static final int MESSAGES_SET_PRESENCE_ICON = 3;
    private static final int MESSAGES_SET_SIP_ADDRESS = 4;

    private PopupWindow popup;

    /**
     * Account user the conversation resolves to. When null or empty, getSipUri and requestReload
     * look it up and store it. A value starting with "int" hides presence text and blocks
     * attachments.
     */
    private String login;
    private String displayName;
    /**
     * Recipient number as entered or received, without normalization. getLocalAddress returns it,
     * and getSipUri uses it as the third part of the SIP URI.
     */
    private String address2;

    private BitmapCallback bitmapCallback;

    /** Whether the peer's typing footer is shown. */
    private boolean typingShown;

    @Override
    public final NumberInputPanel createContactsHelper() {
        return new GroupChatContactPicker(getActivity());
    }

    @Override
    public void onActivityCreated(Bundle saved) {
        super.onActivityCreated(saved);
        // Posts an empty presence text through handler, so the title bar's presence line starts
        // blank.
        toSipAddress("");
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.messages;
    }

    /**
     * Parses address into sipUri on first use. Presence is looked up only when the contacts
     * manager recognizes the address through isVippieNumber; otherwise the title bar is left as it
     * is.
     */
    private void updatePresence() {
        Log.d("MessagesActivity update presence called");

        if (sipUri == null) {
            sipUri = SipUri.parse(address);
        }

        if (sipUri != null && address != null) {
            if (sipService.getContactsManager().isVippieNumber(address)) {
                setSipPresence(address);
            }
        }
    }

    /**
     * Maps address to its account number and builds a SIP URI with the DNS host for that number's
     * prefix. It then reads the URI's presence and posts both the icon id and the presence text
     * through handler.
     */
    private void setSipPresence(String address) {
        Log.v("MessagesActivity :setSipPresence of " + address);

        ContactPresenceManager pm = sipService.getContactPresenceManager();
        SipContactsSyncManager vem = sipService.getContactsManager();

        if (address != null) {
            final String number = vem.getVippieNumber(address);
            final SipUri sipuri = SipUri.obtain(number, SipServersManager.getDnsForPrefix(number), "", "");

            if (sipuri != null) {
                ContactPresenceManager.PresenceInfo info = pm.getPresenceOf(sipuri);

                Log.d("Regualr Contact entry: sipuri: " + sipuri.toString()
                        + "presence status: " + info.status);

                int iconId = info.getIconResource();
                Message msg = handler.obtainMessage(MESSAGES_SET_PRESENCE_ICON, iconId, 0);
                handler.sendMessage(msg);
                toSipAddress(info.text);
            }
        }

    }

    /**
     * Posts the text to be shown under the title.
     *
     * @param toSipAddress text to be shown on this page
     */
    private void toSipAddress(String toSipAddress) {

        Message msg = handler.obtainMessage(MESSAGES_SET_SIP_ADDRESS, toSipAddress);
        handler.sendMessage(msg);

    }

    /**
     * Sends a typing start or stop notice to the resolved peer as a small XML body with content
     * type info/typing+xml. Nothing is sent without a non-empty address, or when the peer URI's
     * display string starts with "int".
     */
    @Override
    protected final void setTyping(boolean typingStarted) {

        if (!hasAddress() || "".equals(address)) {
            return;
        }

        final SipUri sipUri = getSipUri();

        if (sipUri.getDisplayString().startsWith("int")) {
            return;
        }

        if (typingStarted) {
            sipService.getMessageSender().sendSimple(
                    "<?xml version=\"1.0\" encoding=\"UTF-8\"?><info><typing_state>start" +
                            "</typing_state></info>", "info/typing+xml", sipUri
            );
        } else {
            sipService.getMessageSender().sendSimple(
                    "<?xml version=\"1.0\" encoding=\"UTF-8\"?><info><typing_state>stop" +
                            "</typing_state></info>", "info/typing+xml", sipUri
            );
        }
    }

    @Override
    public final void onMessage(SipUri uri, String body) {
        Log.d("MessagesActivity: " + body);
        try {
            // The offset 14 is the length of "<typing_state>", so the body
            // "<info><typing_state>start</typing_state></info>" yields state "start". A body
            // without these tags makes substring throw, and the catch below logs and ignores it.
            String state = body.substring(body.indexOf("<typing_state>") + 14, body.indexOf("</typing_state>"));
            // Only a notice from the user matching the current address changes the typing footer.
            if (uri.user != null && uri.user.equals(address)) {
                if ("start".equals(state)) {
                    typingLayout.setVisibility(View.VISIBLE);
                    typingIndicator.start();
                    // Scrolls to the last row only on the first start notice, so repeated start
                    // notices leave the scroll position alone until a stop resets typingShown.
                    if (!typingShown) {
                        // keep the typing indicator in view
                        getListView().post(new Runnable() {
                            @Override
                            public void run() {
                                getListView().setSelection(getListView().getCount() - 1);
                            }
                        });
                    }
                    typingShown = true;
                } else {
                    typingLayout.setVisibility(View.GONE);
                    typingIndicator.stop();
                    typingShown = false;
                }
            }
        } catch (Exception e) {
            Log.e("MessagesActivity: ", e);
        }
    }

    @Override
    protected BaseMessageAdapter createAdapter() {
        return new DefaultMessageAdapter(getActivity());
    }

    @Override
    protected final int getMessageType() {
        return 0;
    }

    /**
     * Re-reads the typed number first. Presence is shown only for an address that isVippieNumber
     * accepts and whose login does not start with "int"; without an address, presence is hidden
     * and the title is not set.
     */
    @Override
    protected final void refreshContacts() {
        requestReload();
        if (hasAddress()) {
            titleBar.setTitle(displayName);
            if (!sipService.getContactsManager().isVippieNumber(address) || cropImage()) {
                titleBar.setPresenceVisible(false);
            } else {
                titleBar.setPresenceVisible(true);
            }
        } else {
            titleBar.setPresenceVisible(false);
        }
    }

    @Override
    protected final String getRawAddress() {
        return login;
    }

    @Override
    protected final String getSubtitle() {
        return hasAddress() ? displayName : getString(R.string.menu_new_msg);
    }

    /**
     * Runs the base handling first. The presence-icon code then hides the presence line. The
     * address code shows the posted text, or an empty string when login starts with "int".
     */
    private final class MessageHandler extends MessagesHandler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGES_SET_PRESENCE_ICON:
                    titleBar.setPresenceVisible(false);
                    break;
                case MESSAGES_SET_SIP_ADDRESS:
                    String sipAddress = (String) msg.obj;

                    if (!cropImage()) {
                        titleBar.setPresence(sipAddress);
                    } else {
                        titleBar.setPresence("");
                    }

                    break;

            }
        }
    }

    @Override
    protected final void initControllers() {
        super.initControllers();
        // Installed after super.initControllers, so the MESSAGES_SET_* codes posted through
        // handler reach this class's handleMessage.
        handler = new MessageHandler();
    }

    @Override
    public void onClick(View view) {
        // When send is pressed before a recipient is fixed, the typed number is adopted and
        // presence updated before super.onClick runs.
        if (view == sendButton && !hasAddress()) {
            requestReload();
            updatePresence();
        }
        super.onClick(view);
    }

    /**
     * Attachments are offered only for an address isVippieNumber accepts or a non-empty login, and
     * never when login starts with "int"; other recipients get a toast naming the app. Any open
     * popup is dismissed first. The new popup is shown on a later handler turn, and only if
     * isConnected is true at that point.
     */
    @Override
    protected final void onAttachmentRequested() {
        if (!hasAddress()) {
            requestReload();
            updatePresence();
        }

        if (hasAddress() && !"".equals(address)) {
            SipContactsSyncManager cache = sipService.getContactsManager();
            boolean callNumber = false;

            if (!StringUtils.isNull(login)) {
                callNumber = login.startsWith("int");
            }

            if ((cache.isVippieNumber(address) || !StringUtils.isNull(login)) && !callNumber) {
                dismissAttachmentPopup();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isConnected()) {
                            showAttachmentPopup(context, rootView);
                        }
                    }
                });
            } else {
                String msg = String.format(getString(R.string.message_not_vippie),
                        getString(com.ralretra.mjsip.R.string.app_name));
                Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public final int getAccountId() {
        // Matches the one-to-one mode that MessageSender2.dispatch maps to MessageTypeSender.
        return BaseMessageSender.SendMode.FIRST;
    }

    /**
     * Without a login, the address is resolved through sipService and the resolved user is stored
     * in login, so later calls take the second branch. With a login, the URI is rebuilt around it,
     * keeping the host and suffix from the first obtain call. Either way the result is
     * canonicalized.
     */
    @Override
    protected final SipUri getSipUri() {
        SipUri uri = SipUri.obtain(address, "", address2, "");

        if (StringUtils.isNull(login)) {
            uri = sipService.resolveUri(uri, true);
            login = uri.user;
        } else {
            uri = SipUri.obtain(login, uri.host, address2, uri.suffix);
        }
        return sipService.canonicalize(uri);
    }

    /**
     * Kept from the add-contact action so onActivityResult can hand the dialog result for request
     * code 7 back to it.
     */
    private PhoneBookHandler pendingAction;

    @Override
    protected final void dismissAttachmentPopup() {
        super.dismissAttachmentPopup();

        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    /**
     * True when login is set and starts with "int"; the title bar then shows no presence.
     */
    private boolean cropImage() {
        return !(login == null) && login.startsWith("int");

    }

    Contact contact;

    /**
     * True when loadContact found a contact whose id is not -1. This gates the title click and
     * decides which of the add and edit menu items stays visible.
     */
    protected final boolean isEmotPickerShown() {
        return contact != null && contact.getId() != -1L;
    }

    /**
     * Marks this conversation as current in NotificationHelper, preferring login over address. It
     * then registers the presence listener and refreshes presence and the typed number; onPause
     * removes the same listener.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (!StringUtils.isNull(login)) {
            NotificationHelper.setCurrentConversation(login);
        } else if (address != null) {
            NotificationHelper.setCurrentConversation(address);
        }

        sipService.getContactPresenceManager().addListener(sipListener);
        updatePresence();
        requestReload();
    }

    @Override
    protected final String getScreenName() {
        return "MessagesChat";
    }

    @Override
    public void onPause() {
        sipService.getContactPresenceManager().removeListener(sipListener);
        super.onPause();
    }

    @Override
    protected final void bindViews(View view) {
        super.bindViews(view);
        // Opens contact info only for a found contact.
        titleBar.titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEmotPickerShown()) {
                    openContactInfo(contact);
                }
            }
        });
        bitmapCallback = new BitmapCallback();

    }

    /**
     * Items shown together when there is an address and hidden together otherwise.
     * onPrepareOptionsMenu then hides add when a contact was found, or edit when none was.
     */
    private int[] menuItemIds = {R.id.action_messages_audio_call, R.id.action_messages_add, R.id.action_messages_edit,
            R.id.action_messages_delete};

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        boolean visible = hasAddress();
        setMenuItemsVisible(menuItemIds, menu, visible);
        if (visible) {
            if (isEmotPickerShown()) {
                menu.findItem(R.id.action_messages_add).setVisible(false);
            } else {
                menu.findItem(R.id.action_messages_edit).setVisible(false);
            }
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.messages, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.action_messages_audio_call: {
                // Pushes a click event to the Tag Manager data layer, then calls the resolved SIP
                // user.
                TagManager.getInstance(getActivity()).getDataLayer().push("Click", DataLayer.mapOf("Element", "Call"));
                callAddress(getSipUri().user);
                break;
            }
            case R.id.action_messages_add: {
                // Offers to save address2 as a phone contact. An alphabetic address gets entry
                // type 6 and the name "a"; anything else gets type 3. The dialog uses request code
                // 7, which onActivityResult matches.
                String phoneNumber = address2;

                if (phoneNumber != null) {
                    PhoneContact contact = new PhoneContact();
                    final boolean isAlpha = SipContactsSyncManager.isAlphaAddress(phoneNumber);
                    final int type = isAlpha ? 6 : 3;
                    if (isAlpha) {
                        contact.setName("a");
                    }
                    PhoneContact.addEntry(contact, phoneNumber, type);

                    pendingAction = PhoneBookHandlerFactory.create(contact);
                    pendingAction.showDialog(getActivity(), 7);
                }

                break;
            }

            case R.id.action_messages_edit: {
                openContactInfo(contact);
                break;
            }

            case R.id.action_messages_delete: {
                removeThread();
                break;
            }

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        bitmapCallback.destroyed = true;
    }

    /**
     * A missing or empty list hides the list view and passes "" to showMessageText; otherwise it
     * passes null and shows the list. Subclasses with an empty showMessageText keep only the
     * visibility change.
     */
    @Override
    protected final void updateList() {
        if (messages == null || messages.size() <= 0) {
            showMessageText("");

            setListVisibility(View.GONE);
        } else {
            showMessageText(null);

            setListVisibility(View.VISIBLE);
        }
    }

    /**
     * Logins starting with "int" get the SMS type icon. With an address, the contact panel is
     * hidden and the send button stops watching its number field. Without one, the panel is shown,
     * the send button follows the field, and presence is hidden.
     */
    @Override
    protected final void updateActionBar() {
        super.updateActionBar();
        if (login != null) {
            if (login.startsWith("int")) {
                messageTypeIcon.setImageResource(R.drawable.ic_message_type_sms);
            }
        }
        if (hasAddress()) {
            sendButtonController.unwatch(contacts.getNumberField());
            contacts.setPanelVisible(false);
        } else {
            titleBar.setPresenceVisible(false);
            sendButtonController.watch(contacts.getNumberField());
            contacts.setPanelVisible(true);
        }
    }

    protected final void openContactInfo(Contact contact) {
        Intent intent = new Intent(getActivity(), ContactInfoActivity.class);
        intent.putExtra("EXTRA_CONTACT_ID", contact.getId());
        startActivity(intent);
    }

    /**
     * Reads the contact panel's number with spaces removed, so "12 34 56" becomes "123456", and
     * does nothing when the result is blank. Otherwise the number becomes both address and
     * address2, and login is looked up only while still empty. The contact, the messages and the
     * action bar are then reloaded.
     */
    private void requestReload() {
        String number = contacts.getNumberField().getText().toString().replace(" ", "");

        if (!number.trim().equals("")) {
            this.address2 = number;
            this.displayName = contactFormatter.formatNumber(number);
            this.address = number;

            Log.d("MessagesFragment RECEIVER ADDRESS: " + this.address);

            String login;
            if (!StringUtils.isNull(this.login)) {
                login = this.login;
            } else {
                if (address != null) {
                    this.login = sipService.getContactsManager().getVippieNumber(this.address);
                    login = this.login;
                } else {
                    login = null;
                }
            }

            Log.d("MessagesFragment RECEIVER LOGIN: " + login);
            if (!StringUtils.isNull(login)) {
                this.login = login;
            }

            loadContact();
            loadMessages(true);
            updateActionBar();
        }
    }

    private int messagesType;

    /**
     * Strips the first "sip:" before the lookup, so "sip:1234" is searched as "1234".
     */
    private void loadContact() {
        if (address != null) {
            contact = contactSource.findContactByAddress(address.replaceFirst(String.format("%s:", "sip"), ""), true);
        }
    }

    @Override
    protected final void handlePickedContacts(Intent intent) {
        // Reads the type, address and login extras from the launching intent; type 0 sets the
        // contact panel's hint and limits it to one entry.
        messagesType = intent.getIntExtra("MESSAGES_TYPE", 0);
        String address2 = intent.getStringExtra("EXTRA_ADDRESS");
        String vms = intent.getStringExtra("EXTRA_LOGIN");

        switch (messagesType) {
            case 0: {
                contacts.setHintText();
                contacts.setMaxLengthOne();
                break;
            }
        }

        boolean emptyAddress = false;
        // With neither an address nor a login extra, the number comes from the intent data's
        // scheme-specific part, so "sms:12345" yields "12345". address2 keeps that raw form, while
        // the normalized number drives the login lookup and becomes address.
        if (address2 == null && vms == null) {
            android.net.Uri data = intent.getData();

            String number = null;

            if (data != null) {
                number = data.getSchemeSpecificPart();
                Log.d("MessagesActivity handleSendSmsIntent number: " + number);
            }

            if (number != null) {
                emptyAddress = true;
                this.address2 = number;
                number = SipContactsSyncManager.normalizeNumber(number);
                vms = sipService.getContactsManager().getVippieNumber(number);
                address2 = number;
            }
        }

        // No address at all clears the recipient. A different address reloads the contact and
        // messages and handles the share and attachment extras; an unchanged address skips all of
        // that.
        if (address2 == null) {
            this.address2 = "";
            address = null;
            displayName = null;
            updateActionBar();

        } else if (!address2.equals(address)) {
            Log.d("MessagesActivity: Loading messages for addres: " + address2);
            // A number from intent data was already normalized above. An address extra is
            // normalized here, and its raw form is kept in address2.
            if(emptyAddress) {
                address = address2;
            } else {
                address = SipContactsSyncManager.normalizeNumber(address2);
                this.address2 = address2;
            }
            displayName = contactFormatter.formatNumber(address2);
            updateActionBar();
            loadContact();
            loadMessages(true);
            handleShareIntent(intent);
            readAttachmentExtra(intent);
        }

        Log.v(String.format("MessagesActivity address: %s type: %d", address, messagesType));

        // login is always replaced, so a launch without a login extra or a found number clears any
        // earlier login.
        if (vms == null) {
            this.login = null;
        } else {
            this.login = vms;
        }
        super.handlePickedContacts(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request code 7, the add-contact dialog, is forwarded, and
        // only when pendingAction is set.
        if (resultCode == Activity.RESULT_OK && requestCode == 7) {
            if (pendingAction != null) {
                pendingAction.handleResult(getActivity(), resultCode, data);
            }
        }
    }

    private Uri sipUri;

    @Override
    public final String getLocalAddress() {
        return address2;
    }

    /**
     * Calls updatePresence on any presence change or refresh; note-only changes are ignored.
     */
    private final class SipListener implements ContactPresenceManager.ContactPresenceListener {

        @Override
        public void onPresenceChanged(SipUri sipUri, int presence, String note) {
            updatePresence();
        }

        @Override
        public void onNoteChanged(SipUri sipUri, String note) {
        }

        @Override
        public void onRefresh() {
            updatePresence();
        }
    }

    private ContactPresenceManager.ContactPresenceListener sipListener = new SipListener();

    private final class BitmapCallback implements BitmapCallbacks.BitmapCallback<Contact> {

        boolean destroyed;

        private BitmapCallback() {

        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap) {
        }
    }

    private ContactDisplayProvider contactFormatter = new DisplayNameProvider();
}
