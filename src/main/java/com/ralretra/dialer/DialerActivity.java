/*
 * Drives the dialer screen: it wires the dialpad, balance button, add-contact and clear icons, and
 * a BuddyDialog that offers a paid call, a free audio or video call, or an invite for the typed
 * number. Callbacks for balance updates, number changes and account status are turned into
 * uiHandler messages, so the views change on the thread that created the handler. The resumed flag
 * is set in onResume and cleared in onPause. setRefreshPending uses it to choose between sending
 * message 4 at once and only marking refreshPending. The balance listener is registered in
 * onCreate and removed in onDestroy, and the presence listener is added in onResume and removed in
 * onPause.
 */
package com.ralretra.dialer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralretra.VippieApplication;
import com.ralretra.commons.util.Log;
import com.ralretra.connect.R;
import com.ralretra.contacts.Contact;
import com.ralretra.contacts.ContactActionsListener;
import com.ralretra.contacts.ContactDisplayProvider;
import com.ralretra.contacts.ContactListAdapter;
import com.ralretra.contacts.ContactListItem;
import com.ralretra.contacts.DisplayNameProvider;
import com.ralretra.dialer.widget.Dialpad;
import com.ralretra.dialer.widget.StatusBar;
import com.ralretra.finance.balance.Balance;
import com.ralretra.finance.balance.BalanceBase;
import com.ralretra.finance.balance.BalanceManager;
import com.ralretra.finance.balance.bonus.Bonus;
import com.ralretra.finance.recharge.AccountFragmentActivity;
import com.ralretra.finance.service.RateChecker;
import com.ralretra.recents.CallsLogEntry2;
import com.ralretra.settings.SipSettings;
import com.ralretra.sip.ContactPresenceManager;
import com.ralretra.sip.SipUri;
import com.ralretra.socialmedia.tellfriend.TellFriendSender;
import com.ralretra.util.BitmapCallbacks;
import com.ralretra.util.DeviceInfo;
import com.ralretra.util.StringUtils;

import java.text.DecimalFormat;
import java.util.concurrent.CopyOnWriteArrayList;

public class DialerActivity extends BaseDialerActivity implements DialogInterface.OnDismissListener
{

    private static final DecimalFormat priceFormat = new DecimalFormat("0.00");
    DialerActivity activity;
    Dialpad dialpad;
    private Button balanceButton;
    private ImageView addContactIcon;
    private ImageView clearIcon;
    private AlertDialog dismissableDialog;
    private StatusBar statusBar;
    private AlertDialog alertDialog;
    private BalanceManager balanceManager;
    private boolean resumed;
    private boolean refreshPending;
    private BuddyDialog freeCallDialog;
    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;
    private long callStartTime;
    /**
     * Forwards each balance change to uiHandler as MSG_SHOW_BALANCE carrying the formatted amount,
     * so the button text is set inside handleMessage rather than in the listener.
     */
    private BalanceManager.BalanceListener balanceListener = new BalanceManager.BalanceListener() {

        @Override
        public void onBonusesChanged(CopyOnWriteArrayList<Bonus> bonuses) {
            for (Bonus bonus : bonuses) {
            }
        }

        @Override
        public void onBalanceChanged(Balance balance) {
            uiHandler.sendMessage(uiHandler.obtainMessage(MSG_SHOW_BALANCE, balance.formattedAmount));

        }
    };
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_SHOW_BALANCE:
                String formattedAmount = (String) msg.obj;
                DisplayMetrics outMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

                String prefix = getString(R.string.msg_account_state);
                SpannableString content = new SpannableString(formattedAmount);
                // At low density the button shows only the amount. Above it, the text becomes
                // prefix, colon, newline and amount, and the violet span covers the prefix and
                // colon. With a 7-character prefix, for example, the span runs from 0 to 8 and
                // stops before the newline. At medium density the same range is also shrunk to
                // 70%.
                if (outMetrics.densityDpi > DisplayMetrics.DENSITY_LOW) {
                    SpannableString amount = new SpannableString(prefix + ":\n" + formattedAmount);
                    amount.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.vippie_violet)), 0,
                            prefix.length() + 1, 0);
                    if (outMetrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
                        amount.setSpan(new RelativeSizeSpan(0.7f), 0, prefix.length() + 1, 0);
                    }
                    content = amount;
                }
                balanceButton.setText(content, TextView.BufferType.SPANNABLE);
                break;
            case MSG_SHOW_ADD_ICON:
                addContactIcon.setVisibility(View.VISIBLE);
                clearIcon.setVisibility(View.VISIBLE);
                break;
            case MSG_HIDE_ADD_ICON:
                addContactIcon.setVisibility(View.INVISIBLE);
                clearIcon.setVisibility(View.INVISIBLE);
                break;
            // arg1 carries a string resource id, which picks both the register text and the status
            // icon.
            case MSG_ACCOUNT_STATUS:
                if (statusBar != null) {
                    statusBar.setRegisterStateText(msg.arg1);
                    statusBar.setStatusIcon(msg.arg1);
                }
                break;
            // Looks the manager up again from the commons manager instead of using the field, and
            // asks it to RESET.
            case MSG_REFRESH_BALANCE:
                BalanceManager balanceManager = VippieApplication.getCommonsManager().getBalanceManager();
                if (balanceManager != null) {
                    balanceManager.performAction(BalanceManager.BalanceAction.RESET);
                }
                break;
            default:
                break;
            }
        }
    };
    /**
     * Stops its refresh requests once onDestroy sets destroyed, so photos that finish loading
     * after the screen is gone do nothing. A null bitmap is also ignored.
     */
    private final class PhotoLoadCallback implements BitmapCallbacks.BitmapCallback<Contact>
    {
       boolean destroyed = false;
        @Override
        public void onBitmapLoaded(Bitmap bitmap) {
            if (!destroyed && bitmap != null) {
                // Not forced, so the refresh is sent only while resumed and is otherwise deferred
                // until onResume.
                setRefreshPending(false);
            }
        }
        
    }
    
    private final PhotoLoadCallback photoCallback = new PhotoLoadCallback();
    
    /**
     * Presence changes and presence refreshes both request a refresh, which is deferred while
     * paused. Note changes are ignored.
     */
    private final class SipListener implements ContactPresenceManager.ContactPresenceListener
    {

        private SipListener() {}

        @Override
        public void onPresenceChanged(SipUri uri, int av, String status) {
            setRefreshPending(false);
        }

        @Override
        public void onNoteChanged(SipUri uri, String note) {
        }

        @Override
        public void onRefresh() {
            setRefreshPending(false);
        }
    }
    
    private final ContactPresenceManager.ContactPresenceListener sipListener2 = new SipListener();
    
    private final class ContactListener implements ContactActionsListener
    {

        private ContactListener() {}

        @Override
        public boolean onContextItemSelected2(final ContactListItem item, final MenuItem menuItem) {
            return false;
        }

        @Override
        public Bitmap loadBitmap(Contact contact) {
            // Passes photoCallback, so a photo that finishes loading triggers a refresh.
            return contacts.loadContactPhoto(contact, photoCallback);
        }

        @Override
        public void onEntrySelected(ContactListItem contactListItem) {
            ContactListAdapter contactListAdapter = (ContactListAdapter) contactListItem;
            BaseDialerActivity baseActivity = DialerActivity.this;
            Contact contact = contactListAdapter.contact;
            // In get-number mode the user part of the contact's primary entry URI is handed back
            // through returnNumber, instead of the contact being opened.
            if (!baseActivity.getNumberMode) {
                baseActivity.sipClient.openContact(baseActivity, contact);
            } else {
                baseActivity.returnNumber(contact.getPrimaryEntry().uri.user);
            }
        }

        @Override
        public boolean isEditable(Contact contact) {
            boolean isEditable = true;
            // Call-log entries of type 0, 1 or 2 are reported as not editable. Every other type,
            // and any contact whose data is not a call-log entry, stays editable.
            if (contact.data instanceof CallsLogEntry2) {
               switch (((CallsLogEntry2)contact.data).getType()) {
                   case 0: isEditable = false; break;
                   case 1: isEditable = false; break;
                   case 2: isEditable = false; break;
               }
            }
            
            return isEditable;
        }

        @Override
        public void onCreateContextMenu2(ContactListItem contactListItem, ContextMenu menu, View v,
                ContextMenu.ContextMenuInfo menuInfo) {
            final ContactListAdapter cla = (ContactListAdapter) contactListItem;
            Contact selected = cla.contact;
            menu.setHeaderTitle(contactNameFormatter.getDisplayName(selected, getString(R.string.contact_name_default)));
            // A contact with id zero or below gets an add item (id 2). Any other contact gets
            // details (1) and edit (3). Every contact then gets call (4), message (5) and check
            // rate (6).
            if (selected.getId() <= 0) {
                menu.add(0, 2, 0, R.string.menu_add_contact);
            } else {
                menu.add(0, 1, 0, R.string.menu_details);
                menu.add(0, 3, 0, R.string.menu_edit);
            }

            menu.add(0, 4, 0, R.string.menu_call);
            DeviceInfo.isSupportedDevice();
            menu.add(0, 5, 0, R.string.menu_send_msg);
            DeviceInfo.isLoggingEnabled();
            menu.add(0, 6, 0, R.string.menu_checkrate);
        }

        
    }
    private final ContactListener contactListener = new ContactListener();
    private DialpadListener dialpadListener = new DialpadListener();
    private ContactDisplayProvider contactNameFormatter = new DisplayNameProvider();

    private final class DialpadListener implements Dialpad.DialpadListener
    {

        /**
         * Hands message 1 to the free-call dialog, but only while that dialog is showing.
         */
        @Override
        public void onVippieUserFound() {
            if (freeCallDialog != null) {
                if (freeCallDialog.isShowing()) {
                    Message m1 = new Message();
                    m1.what = 1;
                    sendDelayedMessage(m1);
                }
            }

        }

        @Override
        public void onCheckrateResult(RateChecker.RateInfo result) {
            if (freeCallDialog != null) {
                String hint = getString(R.string.dialer_msg_number_non_vippie,
                        getString(com.ralretra.mjsip.R.string.app_name),
                        BalanceBase.withCurrencySymbol(result.rate) + getString(R.string.dialpad_rate_suffix));
                Message m1 = new Message();
                m1.what = 2;
                m1.obj = hint;
                sendDelayedMessage(m1);
            }
        }

        @Override
        public void onHideRequested() {
        }

        @Override
        public void onVoicemailRequested() {
            DialerActivity.onDialpadCollapsed();
        }


        @Override
        public void onNumberChanged(String number, int type) {
            // A non-empty number shows both the add-contact and clear icons; an empty one hides
            // both.
            if (number.length() > 0) {
                uiHandler.sendEmptyMessage(MSG_SHOW_ADD_ICON);
            } else {
                uiHandler.sendEmptyMessage(MSG_HIDE_ADD_ICON);
            }
        }

        @Override
        public void onButtonPressed(int viewId) {
            if (viewId == R.id.dialpad_btn_dialer_call) {
                callFromDialpad();
            }
        }

        /**
         * Keeps lookup results from reaching the dialog earlier than 2500 ms after callStartTime.
         * For example, 900 ms after the call started the delay is 1600 ms; at 3000 ms the value is
         * -500, which is clamped to 0 and delivered at once. Messages are dropped when the dialog
         * is missing or not showing.
         */
        private void sendDelayedMessage(Message msg) {
            if (freeCallDialog != null) {
                if (freeCallDialog.isShowing()) {
                    long sendTo = 2500 - (System.currentTimeMillis() - callStartTime);
                    if (sendTo <= 0) {
                        sendTo = 0;
                    }
                    freeCallDialog.handler.sendMessageDelayed(msg, sendTo);
                }
            }
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        fadeInAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        fadeOutAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        // Each dialog callback reads the dialpad's number at the moment of the click. The
        // free-call callbacks build a SIP URI from the dialpad's SIP lookup, with the typed number
        // as display name, and start call type 1 for audio or 2 for video.
        freeCallDialog = new BuddyDialog(activity, new BuddyDialog.CallTypeListener() {

            @Override
            public void onAudioCall() {
                dial(dialpad.getNumber());
            }

            @Override
            public void onInvite() {
                new TellFriendSender(activity).sendSms(dialpad.getNumber());
            }

            @Override
            public void onFreeAudioCall() {
                String remoteName = dialpad.getNumber();
                SipUri uri = SipUri.obtain(dialpad.getSipNumberFor(remoteName), "", remoteName,
                        "");
                sipClient.startCallType(activity, uri, 1);
            }

            @Override
            public void onFreeVideoCall() {
                String remoteName = dialpad.getNumber();

                SipUri uri = SipUri.obtain(dialpad.getSipNumberFor(remoteName), "", remoteName,
                        "");
                sipClient.startCallType(activity, uri, 2);
            }

        });
        statusBar = (StatusBar) findViewById(R.id.dialpad_status_bar);

        dialpad = (Dialpad) findViewById(R.id.dialer_dialpad);

        dialpad.setListener(dialpadListener);
        dialpad.setVisibility(View.VISIBLE);
        dialpad.setOnlyDigits(true);
        addContactIcon = (ImageView) findViewById(R.id.add_contact_icon);
        clearIcon = (ImageView) findViewById(R.id.dialer_clear_icon);
        balanceButton = (Button) findViewById(R.id.dialpad_btn_balance);
        balanceButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), AccountFragmentActivity.class);
                startActivity(intent);
            }
        });
        addContactIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_INSERT);
                intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                intent.putExtra(ContactsContract.Intents.Insert.PHONE, dialpad.getNumber());
                startActivity(intent);
            }
        });
        clearIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Removes any queued what-4 message on the dialpad's handler before emptying the
                // number and hiding backspace. The dialpad's onNumberChanged is called only when
                // it has a listener.
                dialpad.handler.removeMessages(4);
                dialpad.setNumber("");
                dialpad.findButton(R.id.dialpad_btn_bckspace).setVisibility(View.GONE);
                if (dialpad.listener != null) {
                    dialpad.onNumberChanged("", 1);
                }
            }
        });

        // When the SIP client is active, this goes through onSipDisconnected, which refreshes the
        // status bar via updateAccountStatus.
        if (sipClient.isActive()) {
            onSipDisconnected();
        }
        // A cached balance is shown right away. The RESET queued below then asks the manager for a
        // new one, and the result comes back through balanceListener.
        balanceManager = VippieApplication.getCommonsManager().getBalanceManager();
        if (balanceManager != null) {
            balanceManager.addListener(balanceListener);

            Balance balance = balanceManager.getBalance();
            if (balance != null) {
                uiHandler.sendMessage(uiHandler.obtainMessage(MSG_SHOW_BALANCE, balance.formattedAmount));
            }
        }
        uiHandler.sendEmptyMessage(MSG_REFRESH_BALANCE);

    }

    protected static void onDialpadCollapsed() {
    }

    private final static int MSG_SHOW_ADD_ICON = 0x07;
    private final static int MSG_HIDE_ADD_ICON = 0x09;
    private final static int MSG_ACCOUNT_STATUS = 0x08;
    private final static int MSG_REFRESH_BALANCE = 0x0A;
    private final static int MSG_SHOW_BALANCE = 0x05;

    /**
     * Synchronized on the activity, like the re-check in onDismiss. forced=true (from onResume)
     * sends message 4 whatever refreshPending holds. A non-forced call while paused only sets
     * refreshPending.
     */
    private synchronized void setRefreshPending(boolean forced) {
        if (forced || resumed) {
            refreshPending = false;
            uiHandler.sendEmptyMessage(4);
        } else {
            refreshPending = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so presence refreshes are requested only between
        // the two.
        sipClient.getContactPresenceManager().addListener(sipListener2);
        updateAccountStatus();
        SipSettings settings = VippieApplication.getSettings();
        dialpad.setVibration(settings.isVibrationEnabled());
        dialpad.setSounds(settings.isKeytonesEnabled());
        // Buttons are re-enabled here because onPause suppresses them and turns vibration off.
        dialpad.setButtonsSuppressed(false);

        if (balanceManager != null) {
            BalanceManager balanceManager = this.balanceManager;
            String[] noArgs = new String[1];
            noArgs[0] = "";
            balanceManager.performAction(BalanceManager.BalanceAction.REFRESH);
        }
        // resumed must be true before the forced call, so that later non-forced requests refresh
        // at once. The forced call sends any refresh that was deferred while paused.
        resumed = true;
        setRefreshPending(true);
    }

    @Override
    protected final String getScreenName() {
        return "Dialer";
    }

    @Override
    protected void onPause() {
        super.onPause();
        // From here on, setRefreshPending(false) only marks the refresh as pending.
        resumed = false;
        sipClient.getContactPresenceManager().removeListener(sipListener2);
        dialpad.setVibration(false);
        dialpad.setButtonsSuppressed(true);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The unsynchronized compare skips unrelated dialogs. The field is then checked again
        // under the lock, so it is cleared only if it still holds this dialog.
        if (dialog == dismissableDialog) {
            synchronized (this) {
                if (dismissableDialog == dialog) {
                    dismissableDialog = null;
                }
            }
        }
    }

    /**
     * Posted to uiHandler. Registered wins over active. Active but unregistered shows "trying",
     * and anything else shows "not registered". The account state text is cleared only in those
     * last two cases.
     */
    private void updateAccountStatus() {
        uiHandler.post(new Runnable() {

            @Override
            public void run() {
                if (statusBar != null) {
                    if (sipClient.isRegistered()) {
                        statusBar.setRegisterStateText(R.string.account_registered);
                        statusBar.setStatusIcon(R.string.account_registered);
                    } else if (sipClient.isActive()) {
                        statusBar.setAccountStateText(null);
                        statusBar.setRegisterStateText(R.string.account_trying_register);
                        statusBar.setStatusIcon(R.string.account_trying_register);
                    } else {
                        statusBar.setAccountStateText(null);
                        statusBar.setRegisterStateText(R.string.account_not_registered);
                        statusBar.setStatusIcon(R.string.account_not_registered);
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // photoCallback is flagged and the balance listener is removed before super.onDestroy, so
        // callbacks that arrive late find nothing to update.
        dialpad.setSounds(false);
        photoCallback.destroyed = true;
        if (balanceManager != null) {
            balanceManager.removeListener(balanceListener);
            balanceManager = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean ret = true;
        switch (keyCode) {
        case KeyEvent.KEYCODE_CALL:
            // The call key places a call only while the dialpad is visible, but the key is treated
            // as handled either way. Back returns false, and other keys go to the superclass.
            boolean showingDial = dialpad.getVisibility() == View.VISIBLE;
            if (showingDial) {
                callFromDialpad();
            }
            break;
        case KeyEvent.KEYCODE_BACK:
            ret = false;
            break;
        default:
            ret = super.onKeyUp(keyCode, event);
        }

        return ret;
    }

    private void callFromDialpad() {
        Log.d("DialerActivity: callFromDialpad: getSipForNumber: " + dialpad.getSipNumberFor(dialpad.getNumber()));
        if (dialpad != null) {
            String remoteName = dialpad.getNumber();

            // Nothing happens when StringUtils.isNull rejects the number.
            if (!StringUtils.isNull(remoteName)) {
                // While a user search is still running and the lookup gives "sip_not_found", the
                // dialog is sent message 0 and callStartTime is stamped. Results that come later
                // from onVippieUserFound or onCheckrateResult are delayed against that time.
                if (dialpad.lastSearchUser.isSearchInProgress() && dialpad.getSipNumberFor(remoteName).equals("sip_not_found")) {
                    callStartTime = System.currentTimeMillis();
                    freeCallDialog.handler.sendEmptyMessage(0);
                } else if (dialpad.getSipNumberFor(remoteName).equals("sip_not_found") || dialpad.getSipNumberFor(remoteName).equals("non_vippie_user")) {
                    dial(remoteName);
                } else {
                    Log.d("DialerActivity: smake free call to : " + dialpad.getSipNumberFor(remoteName));
                    freeCallDialog.handler.sendEmptyMessage(1);
                    freeCallDialog.show();
                }
            }

        }

    }

    @Override
    protected final boolean consumesKey(int keyCode) {
        boolean ret = true;
        switch (keyCode) {
        // The call key is always claimed here; every other key defers to the superclass.
        case KeyEvent.KEYCODE_CALL:
            ret = true;
            break;
        default:
            ret = super.consumesKey(keyCode);
        }
        return ret;
    }

    @Override
    protected final void onSipConnected() {
        super.onSipConnected();
        // On connect the status is set to "not registered" through the handler, and it changes
        // when registration is reported.
        Message msg = uiHandler.obtainMessage(MSG_ACCOUNT_STATUS, R.string.account_not_registered, 0);
        uiHandler.sendMessage(msg);
    }

    @Override
    protected final void onSipDisconnected() {
        super.onSipDisconnected();
        updateAccountStatus();
    }

    @Override
    protected final void onSipError(int error, int account, String message) {
        // Runs the superclass handling, then rebuilds the status bar from the client's current
        // state.
        super.onSipError(error, account, message);
        updateAccountStatus();
    }

    @Override
    protected final void onRegistrationChanged() {
        super.onRegistrationChanged();
        if (alertDialog != null) {
            alertDialog.cancel();
        }

    }


}
