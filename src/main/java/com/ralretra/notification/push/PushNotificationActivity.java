/*
 * Shows one pop-up dialog for an incoming push (a message, group chat message or invite, call
 * info, voicemail, social, payment or feedback) and routes the user's choice to the screen or call
 * it asks for. Each delivered intent, the first one from onCreate and later ones through
 * onNewIntent, reads the push_notification_type extra, hides all nine content views, fills and
 * shows the matching one, and sets the header text. Most types also start a 10 second timeout on
 * the shared handler, and non-payment types may take a full wake lock, which the timeout or
 * onDestroy releases. Leaving goes through finishPushNotification, which may exit the app or
 * restart registration when the process was started by the push.
 */
package com.ralretra.notification.push;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import javax.inject.Inject;

import com.ralretra.BaseActivity;
import com.ralretra.VippieApplication;
import com.ralretra.tagmanager.ContainerValues;
import com.ralretra.commons.util.Log;
import com.ralretra.connect.R;
import com.ralretra.dialer.FeedbackActivity;
import com.ralretra.finance.recharge.AccountFragmentActivity;
import com.ralretra.finance.store.PremiumStoreAmericanPlanActivity;
import com.ralretra.finance.store.PremiumStoreInternationalPlanActivity;
import com.ralretra.messages.BaseMessagesFragment;
import com.ralretra.messages.MessageSender2;
import com.ralretra.messages.MessagesFragmentActivity;
import com.ralretra.messages.groupchat.ChatState;
import com.ralretra.messages.groupchat.GroupEntityRepository;
import com.ralretra.messages.outgoing.OutgoingMessage;
import com.ralretra.messages.sending.BaseMessageSender;
import com.ralretra.notification.push.widget.PushCallInfoContent;
import com.ralretra.notification.push.widget.PushFeedbackContent;
import com.ralretra.notification.push.widget.PushGroupChatInviteContent;
import com.ralretra.notification.push.widget.PushGrupChatMessageContent;
import com.ralretra.notification.push.widget.PushMessageContent;
import com.ralretra.notification.push.widget.PushPaymentRequiredContent;
import com.ralretra.notification.push.widget.PushPaymentRequiredContentUS;
import com.ralretra.notification.push.widget.PushSocialContent;
import com.ralretra.notification.push.widget.PushVoiceMailContent;
import com.ralretra.sip.SipManager2;
import com.ralretra.sip.SipUri;
import com.ralretra.util.NotificationHelper;
import com.ralretra.util.ScreenWakeHelper;
import com.ralretra.util.StringUtils;
import com.ralretra.voicemail.MainVoicemailActivity;

/**
 * Type codes follow the inline labels in onNewIntent: 0 call info, 1 message, 2 voicemail, 3
 * social, 4 payment, 5 feedback, 6 group chat, 7 payment US.
 */
public class PushNotificationActivity extends BaseActivity {
    /**
     * Used as the Message.what for auto-dismiss, both on the activity handler and on the feedback
     * listener's own handler, so removeMessages with this value cancels any pending auto-dismiss
     * on that handler.
     */
    private static final int CANCEL_REASON_TIMEOUT = 1;
    /**
     * MARKET and FEEDBACK travel in Message.arg1 and tell the feedback handler which redirect to
     * run when its delay expires.
     */
    private static final int MARKET = 1;
    private static final int FEEDBACK = 2;

    /**
     * Set to this in onCreate; used for string lookups and by the feedback listener to build the
     * FeedbackActivity intent.
     */
    private Context context;
    @Inject
    SipManager2 sipService;
    /**
     * Last type shown; stays -1 until the first intent is handled, and the OK button reads it to
     * choose the store screen.
     */
    private int notificationType = -1;
    private PushMessageContent messageContent;
    private PushCallInfoContent callInfoContent;
    private PushVoiceMailContent voiceMailContent;
    private PushSocialContent socialContent;
    private PushPaymentRequiredContent paymentRequiredContent;
    private PushPaymentRequiredContentUS paymentRequiredContentUs;
    private PushFeedbackContent feedbackContent;
    private TextView callStatus;
    private TextView okButton;
    /**
     * Read by the plain close button and passed as closeService, so closing can exit the app only
     * when the intent carried ACTION_PUSH_NOTIFICATION_INTENT.
     */
    private boolean closeOnDismiss;

    // Wake lock used to keep the device awake while
    // the push notification is pending
    private PowerManager.WakeLock wakeLock;

    private TextView closeButton;

    private RelativeLayout dialogContainer;
    private PushGrupChatMessageContent groupChatMessageContent;
    private PushGroupChatInviteContent groupChatInviteContent;

    private final MessageSender2 messageSender = new MessageSender2();
    /**
     * Delivers the timeout scheduled by scheduleTimeout: if the activity is not already finishing
     * it finishes with closeService true, and it always drops any wake lock, even when finishing
     * had begun elsewhere.
     */
    private Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case CANCEL_REASON_TIMEOUT:
                    if (!isFinishing()) {
                        finishPushNotification(true);
                    }
                    releaseWakeLock();
                    break;
            }
        }
    };

    /** Called when the activity is first created. */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection fills sipService, and everything below uses it, including onNewIntent's
        // stopRinging calls, so it must run before any of them.
        VippieApplication.getInstance().components.inject(this);

        // The screen is woken only when pop-ups are on in settings; with them off the dialog
        // container is later hidden for most types.
        if (isPopUpEnabled()) {
            ScreenWakeHelper.wakeUp(this);
        }

        setContentView(R.layout.push_notification_dialog);
        context = this;
        dialogContainer = (RelativeLayout) findViewById(R.id.push_notification_dialog_container);
        closeButton = (TextView) findViewById(R.id.message_notification_close_btn);
        // Replaced by the feedback listener after a feedback choice, so the close button then
        // performs the redirect instead of a plain dismiss.
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishPushNotification(PushNotificationActivity.this.closeOnDismiss);

            }
        });

        okButton = (TextView) findViewById(R.id.message_notification_ok_btn);
        // Only types 4 and 7 show this button, and for any other stored type a click does nothing;
        // the payment content views route through PaymentListener to AccountFragmentActivity
        // instead.
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (notificationType) {
                    case 4: // payment
                        startActivity(new Intent(getApplicationContext(),
                                PremiumStoreInternationalPlanActivity.class));
                        break;
                    case 7: // payment, US
                        startActivity(new Intent(getApplicationContext(),
                                PremiumStoreAmericanPlanActivity.class));
                        break;

                }

            }
        });

        // Each content view gets its listener once here; socialContent reuses CallInfoListener and
        // both payment views share PaymentListener.
        messageContent = (PushMessageContent) findViewById(R.id.push_message_content);
        messageContent.setListener(new ChatMessageListener());

        groupChatMessageContent = (PushGrupChatMessageContent) findViewById(R.id.push_group_chat_message_content);
        groupChatMessageContent.setListener(new MessageListener());

        groupChatInviteContent = (PushGroupChatInviteContent) findViewById(R.id.push_group_chat_invite_content);
        groupChatInviteContent.setListener(new GroupChatInviteListener());

        callInfoContent = (PushCallInfoContent) findViewById(R.id.push_call_info_content);
        callInfoContent.setListener(new CallInfoListener());

        voiceMailContent = (PushVoiceMailContent) findViewById(R.id.push_voicemail_content);
        voiceMailContent.setListener(new VoiceMailActionListener());

        socialContent = (PushSocialContent) findViewById(R.id.push_social_content);
        socialContent.setListener(new CallInfoListener());

        paymentRequiredContent = (PushPaymentRequiredContent) findViewById(R.id.push_payment_content);
        paymentRequiredContent.setListener(new PaymentListener());

        feedbackContent = (PushFeedbackContent) findViewById(R.id.push_feedback_content);
        feedbackContent.setListener(new FeedbackListener());


        paymentRequiredContentUs = (PushPaymentRequiredContentUS) findViewById(R.id.push_payment_content_us);
        paymentRequiredContentUs.setListener(new PaymentListener());

        callStatus = (TextView) findViewById(R.id.call_status);
        Intent intent = getIntent();
        // onSaveInstanceState always stores false, so a recreated activity sets play_notification
        // to false on the intent, while a first launch keeps whatever the sender put there.
        if (savedInstanceState != null) {
            intent.putExtra("play_notification", savedInstanceState.getBoolean("first_shown", true));
        }
        // The launch intent is processed through the same path as later pushes, so all display
        // logic lives in onNewIntent.
        onNewIntent(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Marks that the dialog has already been shown once; onCreate turns this into the
        // play_notification extra after recreation.
        outState.putBoolean("first_shown", false);

    }

    /**
     * Stops the automatic cancellation timeout for this notification.
     */
    protected final void cancelTimeout() {
        // Removes every pending timeout on the activity handler, including several stacked by
        // repeated scheduleTimeout calls.
        handler.removeMessages(CANCEL_REASON_TIMEOUT);
    }

    /**
     * Does not clear earlier timeouts, so each new intent adds another 10000 ms message; the first
     * to fire finishes the dialog.
     */
    private void scheduleTimeout() {
        Message msg = handler.obtainMessage(CANCEL_REASON_TIMEOUT);
        handler.sendMessageDelayed(msg, 10000L);
    }

    /**
     * Stops ringing and finishes, then acts only when sipService reports the process was started
     * from a push: with closeService true and no running app it exits the whole app, otherwise it
     * restarts registration. Example: the timeout passes true, so an unopened app started by a
     * push exits; a click on a message passes false, so registration restarts instead.
     */
    protected final void finishPushNotification(boolean closeService) {
        Log.d("PushNotificationActivity finishPushNotificationActivity closeService: " + closeService
                + " enable keyguard after finish if was one before");
        sipService.getMediaManager().stopRinging();

        finish();
        boolean isAppRunning = VippieApplication.isAppRunning();

        boolean startedFromPush = sipService.isStartedFromPush();
        Log.d(String.format(
                "PushNotificationActivity finishPushNotificationActivity isAppRunning:%b startedFromPush:%b",
                isAppRunning, startedFromPush));
        if (startedFromPush) {
            if (closeService && !isAppRunning) {
                VippieApplication.getInstance().exit(true);
            } else {
                VippieApplication.restartRegistration();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Container visibility starts from the pop-up setting and is overridden below for payment,
        // voicemail and feedback, and for group invites.
        setContainerVisible(isPopUpEnabled());

        // A missing type extra defaults to 1, so the intent is treated as a chat message.
        final int type = intent.getIntExtra("push_notification_type", 1);
        // payment US, payment, voicemail and feedback
        if (type == 7 || type == 4
                || type == 2
                || type == 5) {
            // These four types show even when pop-ups are disabled; feedback alone gets no
            // auto-dismiss, and its listener schedules its own 4 second redirect instead.
            setContainerVisible(true);

            if (type != 5) {
                scheduleTimeout();
            }
        } else {
            // Keep the screen on while the notification is shown
            if (isPopUpEnabled() && wakeLock == null) {
                Log.d("Calling: acquiring WakeLock");
                try {
                    final PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
                    wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "Vippie");
                    wakeLock.acquire();
                    Log.i("Calling: acquired WakeLock");
                } catch (Exception e) {
                    Log.w("Calling: error acquiring WakeLock: " + e);
                }
            }

            scheduleTimeout();
        }

        // A null action clears closeOnDismiss and the push action sets it, while any other action
        // leaves the previous value in place.
        if (intent.getAction() == null) {
            closeOnDismiss = false;
        } else if (intent.getAction().equals("ACTION_PUSH_NOTIFICATION_INTENT")) {
            closeOnDismiss = true;
        }

        // All views are hidden before the switch so a new push replaces the previous one instead
        // of stacking; an unknown type leaves everything hidden but is still stored in
        // notificationType.
        messageContent.setVisibility(View.GONE);
        callInfoContent.setVisibility(View.GONE);
        voiceMailContent.setVisibility(View.GONE);
        socialContent.setVisibility(View.GONE);
        paymentRequiredContent.setVisibility(View.GONE);
        paymentRequiredContentUs.setVisibility(View.GONE);
        feedbackContent.setVisibility(View.GONE);
        groupChatMessageContent.setVisibility(View.GONE);
        groupChatInviteContent.setVisibility(View.GONE);

        // Any ring or vibration from an earlier alert stops before the new content is shown.
        sipService.getMediaManager().stopRinging();
        sipService.getMediaManager().stopVibrating();

        notificationType = type;

        switch (type) {
            case 1: // message
                messageContent.setNotificationContentFromIntent(intent);
                messageContent.setVisibility(View.VISIBLE);
                callStatus.setText(context.getString(R.string.push_notyfication_sms));
                break;
            case 2: // voicemail
                voiceMailContent.setNotificationContentFromIntent(intent);
                voiceMailContent.setVisibility(View.VISIBLE);
                callStatus.setText(context.getString(R.string.push_notyfication_voicemail));
                break;
            case 4: // payment
                okButton.setVisibility(View.VISIBLE);
                okButton.setText(R.string.registration_agree);
                paymentRequiredContent.setNotificationContentFromIntent(intent);
                paymentRequiredContent.setVisibility(View.VISIBLE);
                // The header comes from the tag manager value with the local plans string as
                // fallback, while the US variant below always uses the local string.
                callStatus.setText(ContainerValues.getStringOrDefault("Upgrade_Popup_Header", getString(R.string.push_notification_payment_title_plans_active)));
                break;
            case 7: // payment, US
                okButton.setVisibility(View.VISIBLE);
                okButton.setText(R.string.registration_agree);
                paymentRequiredContentUs.setNotificationContentFromIntent(intent);
                paymentRequiredContentUs.setVisibility(View.VISIBLE);
                callStatus.setText(R.string.push_notification_payment_title_plans_active);
                break;
            case 3: // social
                socialContent.setNotificationContentFromIntent(intent);
                socialContent.setVisibility(View.VISIBLE);
                callStatus.setText(context.getString(R.string.push_notyfication_social));
                break;
            case 5: // feedback
                feedbackContent.setNotificationContentFromIntent(intent);
                feedbackContent.setVisibility(View.VISIBLE);
                callStatus.setText(String.format(context.getString(R.string.push_notyfication_feedback), context.getString(com.ralretra.mjsip.R.string.app_name)));
                break;
            case 6: { // group chat
                String key = intent.getStringExtra("key");
                // The key gc_ng selects the invite view; a null or different key shows a group
                // message.
                if (key == null || !key.equals("gc_ng")) {
                    groupChatMessageContent.setNotificationContentFromIntent(intent);
                    groupChatMessageContent.setVisibility(View.VISIBLE);

                    // The gid extra must be a decimal number; a null or non-numeric value makes
                    // Long.parseLong throw NumberFormatException. The header uses the stored group
                    // name when the repository has one that StringUtils.isNull does not reject.
                    long gid = Long.parseLong(intent.getStringExtra("gid"));
                    ChatState gc = GroupEntityRepository.getInstance().getGroup(gid);
                    if( gc != null && !StringUtils.isNull(gc.name)){
                        callStatus.setText(gc.name);
                    }else{
                        callStatus.setText(context.getString(R.string.push_notyfication_gc_sms));
                    }
                    break;
                }

                // The invite keeps the container hidden until the invite view reports through
                // onInviteHandled whether it should be shown.
                setContainerVisible(false);
                groupChatInviteContent.setNotificationContentFromIntent(intent);
                groupChatInviteContent.setVisibility(View.VISIBLE);
                callStatus.setText(context.getString(R.string.gc_invitation_header));


                break;
            }
            case 0: // call info
                callInfoContent.setNotificationContentFromIntent(intent);
                callInfoContent.setVisibility(View.VISIBLE);
                // The key flags decide between the incoming and missed header texts.
                if (PushTypes.PushFlags.isIc(intent.getStringExtra("key"))) {
                    callStatus.setText(context.getString(R.string.push_notyfication_incoming));
                } else {
                    callStatus.setText(context.getString(R.string.push_notyfication_missed));
                }
                break;
            default:
                break;
        }

    }

    private static boolean isPopUpEnabled() {
        return VippieApplication.getSettings().isPopUpNotificationsEnabled();
    }

    /**
     * Hides the whole dialog frame; the chosen content view keeps its own visibility.
     */
    private void setContainerVisible(boolean visible) {
        dialogContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The wake lock and timeout are cleared before super.onDestroy so no delayed finish runs
        // on a destroyed activity.
        releaseWakeLock();
        cancelTimeout();
        super.onDestroy();
        sipService.getMediaManager().stopRinging();
        sipService.getMediaManager().stopVibrating();

    }

    /**
     * Release the wake lock, if it's currently held.
     */
    final void releaseWakeLock() {
        // wakeLock is set to null even when release throws, so a later push can acquire a fresh
        // lock.
        if (wakeLock != null) {
            Log.d("Calling: Releasing WakeLock");
            try {
                wakeLock.release();
                Log.i("Calling: Released WakeLock");
            } catch (Exception e) {
                Log.w("Calling: error releasing WakeLock: " + e);
            }

            wakeLock = null;
        }
    }

    /**
     * Clears message notifications first, then opens the messages screen with CLEAR_TOP so an
     * existing instance is brought forward; the from-push extra is set on every such launch.
     */
    public final void openConversation(final int type, final String address) {
        NotificationHelper.clearMessageNotifications(VippieApplication.getAppContext());

        Intent intent = new Intent(VippieApplication.getAppContext(), MessagesFragmentActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        BaseMessagesFragment.putMessagesType(intent, type);
        BaseMessagesFragment.putAddressExtra(intent, address);
        BaseMessagesFragment.putFromPushExtra(intent, true);
        startActivity(intent);

    }

    /**
     * Like openConversation but also passes the login extra; openConversation passes no login and
     * sets type before address.
     */
    public final void openConversationDetail(final int type, final String contactId, final String phone) {
        NotificationHelper.clearMessageNotifications(VippieApplication.getAppContext());

        Intent intent = new Intent(VippieApplication.getAppContext(), MessagesFragmentActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        BaseMessagesFragment.putAddressExtra(intent, phone);
        BaseMessagesFragment.putMessagesType(intent, type);
        BaseMessagesFragment.putLoginExtra(intent, contactId);
        BaseMessagesFragment.putFromPushExtra(intent, true);
        startActivity(intent);
    }

    @Override
    protected final boolean allowBack() {
        return false;
    }

    /**
     * Handles the one-to-one message view: opening, replying, calling and pausing the timeout
     * while the user types.
     */
    private final class ChatMessageListener implements PushMessageContent.MessageActionListener {

        @Override
        public final void onMessageClicked(final int type, final String contactId, final String phone) {
            openConversationDetail(type, phone, contactId);
            finishPushNotification(false);
        }

        @Override
        public final void onSendReply(final String contactId, final String phone, final String text) {
            // The reply is sent and the dialog closed with closeService false, so a push-started
            // app restarts registration instead of exiting; the keyboard is hidden afterwards.
            SipUri reciverJid = SipUri.obtain(contactId, "", phone, "");

            int flags = (BaseMessageSender.SendMode.FIRST == BaseMessageSender.SendMode.FIRST)? 0x00: 2;
            messageSender.dispatch(new OutgoingMessage(text, reciverJid, OutgoingMessage.MessageKind.TEXT, flags),
                BaseMessageSender.SendMode.FIRST, false);
            finishPushNotification(false);
            hideKeyboard();
        }

        @Override
        public final void onCallClicked(String user, String domain) {
            SipUri normalizedPhone = SipUri.obtain(user, "", domain, "");
            // Voice and video differ only in the last argument, 1 here and 2 in
            // onVideoCallClicked; the SipUri is recycled right after the call is started and must
            // not be used afterwards.
            sipService.startVideoCall(VippieApplication.getAppContext(), normalizedPhone, 1);
            normalizedPhone.recycle();
            // A plain finish skips finishPushNotification, so neither app exit nor registration
            // restart happens on this path.
            finish();
        }

        @Override
        public final void onVideoCallClicked(final String user, final String domain) {
            SipUri normalizedPhone = SipUri.obtain(user, "", domain, "");
            sipService.startVideoCall(VippieApplication.getAppContext(), normalizedPhone, 2);
            normalizedPhone.recycle();
            finish();
        }

        @Override
        public final void onReplyClicked() {
            // Opening the reply field removes the auto-dismiss so typing is not cut off; no new
            // timeout is set afterwards.
            cancelTimeout();
        }
    }
    /**
     * Handles the group invite view; only a successful join closes through finishPushNotification.
     */
    private final class GroupChatInviteListener implements PushGroupChatInviteContent.InviteActionListener {
        @Override
        public void onInviteFailed() {
            // A failed invite closes the dialog directly, with no exit or registration restart.
            PushNotificationActivity.this.finish();
        }

        @Override
        public void onInviteJoined(long gid) {
            // A joined invite opens messages type 2 with the group id as the address.
            openConversation(2, String.valueOf( gid ));
            finishPushNotification(false);
        }

        @Override
        public void onInviteHandled(boolean visible) {
            // The invite view decides whether to show, and the pop-up setting can still keep the
            // container hidden.
            setContainerVisible(isPopUpEnabled() && visible);
        }

    }

    /**
     * Handles the group chat message view; unlike ChatMessageListener it opens the conversation
     * with openConversation and builds the reply receiver from contactId alone.
     */
    private final class MessageListener implements PushMessageContent.MessageActionListener {

        @Override
        public final void onMessageClicked(final int type, final String contactId, final String phone) {
            openConversation(type, phone);
            finishPushNotification(false);
        }

        @Override
        public final void onSendReply(final String contactId, final String phone, final String text) {
            SipUri reciverJid = SipUri.obtain("", "", contactId, "");
            // The reply goes out with SendMode.SECOND, unlike the one-to-one reply which uses
            // FIRST.
            int flags = (BaseMessageSender.SendMode.SECOND == BaseMessageSender.SendMode.FIRST)? 0x00: 2;
            messageSender.dispatch(new OutgoingMessage(text, reciverJid, OutgoingMessage.MessageKind.TEXT, flags),
                BaseMessageSender.SendMode.SECOND, false);
            finishPushNotification(false);
            hideKeyboard();
        }

        @Override
        public final void onCallClicked(String user, String domain) {
            SipUri normalizedPhone = SipUri.obtain(user, "", domain, "");
            sipService.startVideoCall(VippieApplication.getAppContext(), normalizedPhone, 1);
            normalizedPhone.recycle();
            finish();
        }

        @Override
        public final void onVideoCallClicked(final String user, final String domain) {
            SipUri normalizedPhone = SipUri.obtain(user, "", domain, "");
            sipService.startVideoCall(VippieApplication.getAppContext(), normalizedPhone, 2);
            normalizedPhone.recycle();
            finish();
        }

        @Override
        public final void onReplyClicked() {
            cancelTimeout();
        }
    }

    /**
     * Serves both the call info view and the social view.
     */
    private final class CallInfoListener implements PushCallInfoContent.CallActionListener {

        @Override
        public final void onCallRequested(String user, String domain) {
            // The push call ended flag is cleared before the call starts, on both voice and video
            // paths.
            sipService.clearPushCallEnded();

            SipUri normalizedPhone = SipUri.obtain(user, "", domain, "");
            sipService.startVideoCall(VippieApplication.getAppContext(), normalizedPhone, 1);
            normalizedPhone.recycle();
            finish();
        }

        @Override
        public final void onVideoCallRequested(String user, String domain) {
            sipService.clearPushCallEnded();
            SipUri normalizedPhone = SipUri.obtain(user, "", domain, "");
            sipService.startVideoCall(VippieApplication.getAppContext(), normalizedPhone, 2);
            normalizedPhone.recycle();
            finish();
        }

        @Override
        public final void onFreeSmsRequested(String contactId, String phoneNumber) {
            // The free SMS path always opens a detail conversation of type 0.
            openConversationDetail(0, contactId, phoneNumber);
            finishPushNotification(false);
        }
    }

    private final class VoiceMailActionListener implements PushVoiceMailContent.VoiceMailListener {

        @Override
        public final void onListen() {
            // The voicemail screen is opened with type 0 and the dialog closes through
            // finishPushNotification, unlike onFreeCall and onFreeSms which call finish alone.
            Intent intent = new Intent(VippieApplication.getAppContext(), MainVoicemailActivity.class);
            intent.putExtra("type", 0);
            startActivity(intent);
            finishPushNotification(false);
        }

        @Override
        public final void onFreeCall(final String user, final String domain) {
            SipUri normalizedPhone = SipUri.obtain(user, "", domain, "");
            sipService.startVideoCall(VippieApplication.getAppContext(), normalizedPhone, 1);
            normalizedPhone.recycle();
            finish();
        }

        @Override
        public final void onFreeSms(final String contactId, final String phone) {
            openConversationDetail(0, contactId, phone);
            finish();
        }
    }

    /**
     * Shared by both payment views; top-up always opens the account screen, while the store
     * screens are reached only through the OK button.
     */
    private final class PaymentListener implements PushPaymentRequiredContent.TopUpListener {

        @Override
        public final void onTopUp() {
            startActivity(new Intent(getApplicationContext(), AccountFragmentActivity.class));
            finish();
        }
    }

    /**
     * After a choice, a redirect runs by itself 4000 ms later through this class's own handler, or
     * at once when the close button is pressed; both routes finish with closeService true.
     */
    private final class FeedbackListener implements PushFeedbackContent.FeedbackActionListener {
        @Override
        public final void onMarketSelected() {
            // what is set to CANCEL_REASON_TIMEOUT so the close button's removeMessages can cancel
            // this delayed redirect before it fires.
            Message msg = Message.obtain();
            msg.what = CANCEL_REASON_TIMEOUT;
            msg.arg1 = MARKET;

            handler.sendMessageDelayed(msg, 4000L);

            // Pressing close first removes the pending message so the redirect and finish do not
            // run twice.
            closeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    handler.removeMessages(CANCEL_REASON_TIMEOUT);
                    openMarket();
                    finishPushNotification(true);
                }
            });
        }

        @Override
        public final void onFeedbackSelected() {
            Message msg = Message.obtain();
            msg.what = CANCEL_REASON_TIMEOUT;
            msg.arg1 = FEEDBACK;

            handler.sendMessageDelayed(msg, 4000L);

            closeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    handler.removeMessages(CANCEL_REASON_TIMEOUT);
                    openFeedbackActivity();
                    finishPushNotification(true);
                }
            });
        }

        /**
         * This field hides the activity's handler inside the listener, so messages here go to the
         * arg1 switch and not to the timeout code.
         */
        Handler handler = new Handler() {
            @Override
            public final void handleMessage(Message msg) {
                switch (msg.arg1) {
                    case MARKET:
                        openMarket();
                        finishPushNotification(true);
                        break;
                    case FEEDBACK:
                        openFeedbackActivity();
                        finishPushNotification(true);
                        break;
                }
            }
        };

        public void openMarket() {
            Log.d("Redirection to Market");
            final String packageName = VippieApplication.getPackageNameCached();
            final Intent viewIntent = new Intent(Intent.ACTION_VIEW);
            viewIntent.setData(Uri.parse("market://details?id=" + packageName));
            PushNotificationActivity.this.startActivity(viewIntent);
        }

        public void openFeedbackActivity() {
            Log.d("Redirection to FeedbackActivity");
            // Uses the activity's context field, which onCreate has set to this.
            PushNotificationActivity.this.startActivity(new Intent(context, FeedbackActivity.class));
        }
    }

    /**
     * Every close path, including finishPushNotification and the listeners' direct finish calls,
     * gets the fade transition because it is applied here.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

}
