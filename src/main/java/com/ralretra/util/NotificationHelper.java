/*
 * Posts and clears the app's status-bar notifications: registration state, one-on-one and group
 * messages, group invites, missed calls, voicemail and the ongoing call. For one-on-one messages,
 * per-conversation entries in conversationNotifications and the latest line per conversation in
 * pendingMessages feed one grouped inbox summary posted under NOTIFICATION_MESSAGE_ID. Message,
 * group and invite paths skip the notification when their address equals currentConversation, and
 * may then open PushNotificationActivity or play the message sound. Every count change goes
 * through notificationCounts, and updateBadgeCount broadcasts the sum of those counts as a
 * launcher badge. All state is static and shared by every caller.
 */
package com.ralretra.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.ralretra.VippieApplication;
import com.ralretra.commons.util.Log;
import com.ralretra.connect.R;
import com.ralretra.contacts.Contact;
import com.ralretra.contacts.ContactDisplayProvider;
import com.ralretra.contacts.DisplayNameProvider;
import com.ralretra.dialer.NewCallingActivity;
import com.ralretra.messages.BaseMessagesFragment;
import com.ralretra.messages.MessageThreadsFragment;
import com.ralretra.messages.MessagesFragmentActivity;
import com.ralretra.messages.attachment.AttachmentManager;
import com.ralretra.messages.attachment.AudioRecordActivity;
import com.ralretra.messages.attachment.ImageViewer;
import com.ralretra.messages.groupchat.ChatState;
import com.ralretra.messages.groupchat.GroupEntityRepository;
import com.ralretra.notification.push.PushNotificationActivity;
import com.ralretra.notification.push.PushTypes;
import com.ralretra.recents.CallsLogFragmentActivity;
import com.ralretra.settings.SipSettings;
import com.ralretra.sip.CallControls;
import com.ralretra.sip.GroupChatMessage;
import com.ralretra.sip.SipCall2;
import com.ralretra.sip.SipCallsManager;
import com.ralretra.sip.SipManager2;
import com.ralretra.sip.service.SipService;
import com.ralretra.ui.tabs.TabsFragmentActivity;
import com.ralretra.util.geolocation.MapActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;

/**
 * This utility class provides static methods to show Notifications in Status
 * bar.
 */
public final class NotificationHelper {
    /**
     * Maps a one-on-one conversation id (cl) to its random notification id and the number of its
     * messages since the last clear.
     */
    private static HashMap<String, NotificationEntry> conversationNotifications = new HashMap<String, NotificationEntry>();
    /**
     * Count per notification id (message summary, voicemail, missed call, and so on);
     * updateBadgeCount sums all of its values into the badge number.
     */
    private static HashMap<Integer, Integer> notificationCounts = new HashMap<Integer, Integer>();
    /**
     * Holds at most one line per conversation, the latest, because a newer message first removes
     * the entries that share its notification id.
     */
    private static ArrayList<PendingMessage> pendingMessages = new ArrayList<PendingMessage>();
    /**
     * Total one-on-one messages since the last clear, so it can exceed pendingMessages.size(); for
     * example, two messages from A and one from B give 2 inbox lines and a count of 3.
     */
    private static int messageCount = 0;
    /**
     * The show methods call equals on this value, so it must never be null; the empty string means
     * no conversation is set.
     */
    private static String currentConversation = "";


    /**
     * Messages and invites whose gid, cdn or cl equal this value produce no notification until
     * clearCurrentConversation runs.
     */
    public static void setCurrentConversation(String number) {
        currentConversation = number;
    }

    public static void clearCurrentConversation() {
        currentConversation = "";
    }

    private final static int NOTIFICATION_MESSAGE_ID = 2;
    private final static int NOTIFICATION_VOICEMAIL_ID = 3;
    private final static int NOTIFICATION_MISSEDCALL_ID = 4;
    private static final int NOTIFICATION_REGISTER_ID = 1;
    private static final int NOTIFICATION_INVITE_ID = 5;
    private static final int NOTIFICATION_CALL_ID = 6;

    /**
     * Shows the notification only when the app was not started from a push and the registration
     * icon setting is on; otherwise it removes it.
     */
    public static void showRegisterNotification(Context context) {
        if (!VippieApplication.getInstance().sipManager.isStartedFromPush() && VippieApplication.getSettings().isShowRegistrationIcon()) {
            Log.d("NotificationHelper: showRegisterNotification");

            SipManager2 sipManager = VippieApplication.getInstance().sipManager;
            boolean isRegistered = sipManager.isRegistered();
            boolean isActive = sipManager.isActive();

            // Registered wins over active: registered shows the registered text, active but not
            // registered shows the trying text, and anything else shows not registered.
            String status = isRegistered ? context.getText(R.string.account_registered).toString() : isActive ? context.getText(
                    R.string.account_trying_register).toString() : context.getText(R.string.account_not_registered).toString();

            SipSettings mySettings = VippieApplication.getSettings();

            StringBuilder titleBuilder = new StringBuilder();
            titleBuilder.append(mySettings.getCallerId());
            String presenceStatus = mySettings.getSipPresenceStatus();
            // The title is the caller id, with ": " and the presence status appended only when the
            // status is non-empty. The status must not be null.
            if (presenceStatus.length() > 0) {
                titleBuilder.append(": ").append(presenceStatus);
            }

            int icon = isRegistered ? R.drawable.icon : R.drawable.icon_inactive;
            String title = titleBuilder.toString();

            Bundle b = new Bundle();
            SipService.showNotification(context, icon, status, title, TabsFragmentActivity.class.getName(), b);
        } else {
            hideRegisterNotification(context);
        }
    }

    /**
     * Leaves the registration and ongoing-call notifications in place; each hidden id also has its
     * count reset to 0, which updates the badge.
     */
    public static void hideAllNotifications(Context context) {
        hideNotification(context, NOTIFICATION_MESSAGE_ID);
        hideNotification(context, NOTIFICATION_VOICEMAIL_ID);
        hideNotification(context, NOTIFICATION_MISSEDCALL_ID);
        hideNotification(context, NOTIFICATION_INVITE_ID);
        clearMessageNotifications(context);
    }

    public static void hideRegisterNotification(Context context) {
        hideNotification(context, NOTIFICATION_REGISTER_ID);
    }

    /**
     * Forces the popup or sound, with no push type, so message type comes from an attachment
     * prefix or from the group push type of null.
     */
    public static void showGroupMessage(Context context, String cl, String cdn, String message, String gid) {
        showGroupMessage(context, cl, cdn, message, gid, null, true);
    }

    /**
     * gid must be a decimal number, since it is parsed with Long.valueOf to look up the group.
     */
    public static void showGroupMessage(Context context, String cl, String cdn, String message, String gid,
                                        String type, boolean force){
        if (!currentConversation.equals(gid)) {
            Log.d("NotificationHelper: showGroupMessageNotification");

            Intent view = new Intent(context, MessagesFragmentActivity.class);
            view.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // 2 = group conversation
            BaseMessagesFragment.putMessagesType(view, 2);
            BaseMessagesFragment.putAddressExtra(view, gid);
            BaseMessagesFragment.putFromPushExtra(view, VippieApplication.getInstance().sipManager.isStartedFromPush());
            PendingIntent pending = PendingIntent.getActivity(context, 0, view, PendingIntent.FLAG_UPDATE_CURRENT);

            // A message starting with the attachment prefix takes its type from the first parsed
            // attachment; otherwise the group push type decides, and -1 is the unknown type.
            int messageType = !StringUtils.isNull(message) && message.startsWith("~[ATT ")
                    ? AttachmentManager.Attachment.parseFirst(message).type
                    : parsePushType(2, type);


            // Falls back to the generic group title when the group is unknown or has no name.
            ChatState chat = GroupEntityRepository.getInstance().getGroup(Long.valueOf(gid));
            String title = chat != null && !StringUtils.isNull(chat.name)
                    ? chat.name
                    : context.getResources().getString(R.string.message_gc_notification_title);

            // Types 0 to 3 replace the body with a label; type -1 keeps the body unless it starts
            // with the location prefix.
            String text = message;
            switch (messageType) {
                case 1:
                    text = context.getString(R.string.video_attachment);
                    break;
                case 2:
                    text = context.getString(R.string.audio_attachment);
                    break;
                case 0:
                    text = context.getString(R.string.image_attachment);
                    break;
                case 3:
                    text = context.getString(R.string.msg_threads_gps_thumbnail);
                    break;
                case -1:
                    if (message.startsWith("~[LOC J:'")) {
                        text = context.getString(R.string.msg_threads_gps_thumbnail);
                    }
                    break;
            }
            // Caps the text at 32 characters: a 40-character body becomes its first 29 characters
            // plus "...", which is 32 in all.
            if (null != text && text.length() > 32) {
                text = text.substring(0, 29) + "...";
            }

            // Posted under NOTIFICATION_MESSAGE_ID, the same id as the one-on-one inbox summary,
            // so posting either one replaces the other.
            postNotification(context, title, text, pending, NOTIFICATION_MESSAGE_ID);

            // When the user is logged in and no messaging, calling, recording, image or map screen
            // is in front, a forced message opens the push popup. Otherwise only the message sound
            // plays, and not over the calling screen.
            if(isNotificationAllowed() && force) {
                Intent pushIntent = new Intent(VippieApplication.getAppContext(), PushNotificationActivity.class);
                pushIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                pushIntent.putExtra("push_notification_type", 6);
                pushIntent.putExtra("cl", cl);
                pushIntent.putExtra("cdn", cdn);
                pushIntent.putExtra("message", message);
                pushIntent.putExtra("gid", gid);
                pushIntent.putExtra("extra_message_att_type", messageType);
                VippieApplication.getAppContext().startActivity(pushIntent);
            } else {
                if(!NewCallingActivity.isRunning() && force){
                    CallControls controls = VippieApplication.getInstance().sipManager.getMediaManager();
                    if(controls != null)
                        controls.playRingtone();
                }
            }
        }
    }

    public static void showMessageNotification(Context context, String cdn, String message, String cl){
        showMessageNotification(context, cdn, message, cl, null, true);
    }

    /**
     * Tracks the message in the per-conversation state, rebuilds the inbox summary, then opens the
     * popup or plays the sound.
     */
    public static void showMessageNotification(Context context, String cdn, String message, String cl, String type, boolean force) {
        // Suppressed when the open conversation matches either the display number or the
        // conversation id.
        if (!currentConversation.equals(cdn) && !currentConversation.equals(cl)) {
            Log.d("NotificationHelper: showMessageNotification");

            // Checked in this order: the location prefix gives 3, the attachment prefix gives the
            // parsed attachment type, and anything else goes to the legacy push type.
            int messageType = !StringUtils.isNull(message) && message.startsWith("~[LOC J:'")
                ? 3
                : !StringUtils.isNull(message) && message.startsWith("~[ATT ")
                        ? AttachmentManager.Attachment.parseFirst(message).type
                        : parsePushType(0, type);


            DisplayNameProvider nameProvider = new DisplayNameProvider();
            String senderName = nameProvider.formatNumber(cdn);

            String title = "";
            String text = "";

            // Only the default branch puts the message body into the text; attachment and location
            // messages show a title naming the sender and an empty text.
            switch (messageType) {
                case 1:
                    title = context.getString(R.string.notifications_from_video, senderName);
                    break;
                case 2:
                    title = context.getString(R.string.notifications_from_audio, senderName);
                    break;
                case 0:
                    title = context.getString(R.string.notifications_from_graphic, senderName);
                    break;
                case 3:
                    title = context.getString(R.string.notifications_from_location, senderName);
                    break;
                default:
                    text = message;
                    title = context.getString(R.string.notifications_from_text, senderName);
                    break;
            }

            Notification notification = new NotificationCompat.Builder(context)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setSmallIcon(R.drawable.ic_stat_chat_new)
                    .setGroup(NOTIFICATIONS_MESSAGES_KEY)
                    .build();

            NotificationEntry entry = conversationNotifications.get(cl);
            if (entry == null) {
                // The first message of a conversation gets an unused random id from 7 to 1005 and
                // a count of 1. Later messages raise the count and cancel the older id, which also
                // drops its inbox line.
                int notificationId;
                do {
                    notificationId = new Random().nextInt(999) + 7;
                } while (isNotificationIdInUse(notificationId));
                entry = new NotificationEntry(notificationId, 1);
                conversationNotifications.put(cl, entry);
            } else {
                entry.count++;
                clearNotificationById(context, entry.notificationId);
            }

            // Reuses the conversation's notification id, so the later clearNotificationById of
            // that id removes this line along with any older ones.
            PendingMessage pending = new PendingMessage(entry.notificationId, title, text, senderName, cl, notification);
            messageCount++;

            pendingMessages.add(pending);
            // Rebuilds the summary from every pending line, so it must run after the add.
            showInboxNotification(context, pending);

            if(isNotificationAllowed() && force) {
                Intent pushIntent = new Intent(VippieApplication.getAppContext(), PushNotificationActivity.class);
                pushIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                pushIntent.putExtra("push_notification_type", 1);
                pushIntent.putExtra("cdn", cdn);
                pushIntent.putExtra("message", message);
                pushIntent.putExtra("cl", cl);
                pushIntent.putExtra("extra_message_att_type", messageType);

                VippieApplication.getAppContext().startActivity(pushIntent);
            } else {
                if(!NewCallingActivity.isRunning() && force){
                    CallControls controls = VippieApplication.getInstance().sipManager.getMediaManager();
                    if(controls != null)
                        controls.playRingtone();
                }
            }
        } else {
            // Even when the conversation is open, the message sound plays, regardless of
            // force.
            CallControls controls = VippieApplication.getInstance().sipManager.getMediaManager();
            if(controls != null)
                controls.playRingtone();
        }
    }

    /**
     * Linear scan over every conversation entry; it keeps new random ids distinct from the ids
     * that are still tracked.
     */
    private static boolean isNotificationIdInUse(int id) {
        for (NotificationEntry entry : conversationNotifications.values()) {
            if (entry.notificationId.intValue() == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * One inbox line plus the data for the summary's tap intent; notificationId ties it to its
     * conversation entry.
     */
    static final class PendingMessage {
        public final int notificationId;
        public final String title;
        public final String text;
        public final int    messageType;
        public final String senderName;
        public final String conversationId;
        public final Notification notification;

        public PendingMessage(int notificationId, String title, String text, String senderName, String conversationId, Notification notification) {
            this.notificationId = notificationId;
            this.title = title;
            this.notification = notification;
            this.text = text;
            // Set to 0 for every instance, so the summary's tap intent always carries messages
            // type 0.
            this.messageType = 0;
            this.senderName = senderName;
            this.conversationId = conversationId;
        }
    }

    private static final String NOTIFICATIONS_MESSAGES_KEY = "group_key_messages";

    /**
     * Builds one group summary whose inbox lists a "title text" line for each pending message, and
     * whose tap opens the messages screen for lastMessage.
     */
    private static void showInboxNotification(Context context, PendingMessage lastMessage) {
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        int summaryId = NOTIFICATION_MESSAGE_ID;

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_stat_chat_new)
                .setGroup(NOTIFICATIONS_MESSAGES_KEY)
                .setGroupSummary(true);

        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        inboxStyle.setSummaryText(context.getText(com.ralretra.mjsip.R.string.app_name));

        for (PendingMessage message : pendingMessages) {
            inboxStyle.addLine(message.title + " " +message.text);
        }

        // The title switches to the plural form, with the total, once more than one message has
        // arrived since the last clear.
        if (messageCount > 1) {
            inboxStyle.setBigContentTitle(context.getString(R.string.notifications_new_multi, messageCount));
            builder.setContentTitle(context.getString(R.string.notifications_new_multi, messageCount));
        } else {
            inboxStyle.setBigContentTitle(context.getString(R.string.notifications_new));
            builder.setContentTitle(context.getString(R.string.notifications_new));
        }

        // The summary's count becomes messageCount, not the number of lines, so the badge counts
        // every message.
        setNotificationCount(context, summaryId, messageCount);

        builder.setStyle(inboxStyle);

        Intent view = new Intent(context, MessagesFragmentActivity.class);
        view.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // senderName goes in as the address and conversationId as the login, so a tap opens the
        // conversation of the newest message.
        BaseMessagesFragment.putMessagesType(view, lastMessage.messageType);
        BaseMessagesFragment.putAddressExtra(view, lastMessage.senderName);
        BaseMessagesFragment.putLoginExtra(view, lastMessage.conversationId);
        BaseMessagesFragment.putFromPushExtra(view, VippieApplication.getInstance().sipManager.isStartedFromPush());

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, view, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);

        manager.notify(summaryId, builder.build());
    }

    /**
     * clearable false makes the notification ongoing, so the user cannot swipe it away; hiding it
     * needs a cancel of the same id.
     */
    private static void postNotification(Context context, String title, String message, Bitmap avatar, PendingIntent pending, int notificationType, boolean clearable) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The light is ARGB green, on for 100 ms and off for 1000 ms.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(pending)
                .setContentTitle(title)
                .setContentText(message)
                .setWhen(System.currentTimeMillis())
                .setDefaults(Notification.DEFAULT_LIGHTS)
                .setLights(0xff00ff00, 100, 1000)
                .setOngoing(!clearable);
        if(null != avatar) {
            builder.setLargeIcon(avatar);
        }

        // Only the message, invite, call and missed-call ids get a small icon and ticker here; any
        // other id is built without them.
        switch(notificationType){
            case NOTIFICATION_MESSAGE_ID:
            case NOTIFICATION_INVITE_ID:
                builder.setSmallIcon(R.drawable.ic_stat_chat_new)
                        .setTicker(context.getText(R.string.message_notification_ticked));
                break;
            case NOTIFICATION_CALL_ID:
                builder.setSmallIcon(R.drawable.ic_call_in_progress)
                        .setTicker(context.getText(R.string.ongoing_call_ticked));
                break;
            case NOTIFICATION_MISSEDCALL_ID:
                builder.setSmallIcon(R.drawable.ic_stat_call_missed)
                        .setTicker(context.getText(R.string.missedcall_notification_ticked));
                break;
        }

        // A failure to post is logged and swallowed, so callers carry on and still update their
        // counts.
        try {
            manager.notify(notificationType, builder.build());
        } catch (Throwable t) {
            Log.w(t);
        }
    }

    /**
     * Shorthand for a clearable notification with no large icon.
     */
    private static void postNotification(Context context, String title, String message, PendingIntent pending, int notificationType) {
        postNotification(context, title, message, null, pending, notificationType, true);
    }


    // conversationType: 0 = one-on-one, 2 = group
    private static int parsePushType(int conversationType, String type) {
        // Conversation type 0 maps through the legacy table and 2 through the group table; any
        // other type gives -1, the unknown type.
        switch (conversationType) {
            case 0:
                return PushTypes.LegacyPushTypes.legacyTypeOf(type);
            case 2:
                return PushTypes.GcPushTypes.gcTypeOf(type);
        }
        return -1;
    }

    /**
     * Unlike the message paths, the message sound fallback here ignores force.
     */
    public static synchronized void showInviteNotification(Context context, String cdn, String gid, String cl,boolean force){
        // Posts the invite under NOTIFICATION_INVITE_ID, so a newer invite replaces the older one.
        ContactDisplayProvider displayNameProvider = new DisplayNameProvider();
        if (!currentConversation.equals(gid)) {
            Log.d("NotificationHelper: showInviteNotification");
            Intent view = new Intent(context, MessagesFragmentActivity.class);
            view.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            BaseMessagesFragment.putMessagesType(view, 2);
            BaseMessagesFragment.putAddressExtra(view, String.valueOf(gid));

            BaseMessagesFragment.putFromPushExtra(view, VippieApplication.getInstance().sipManager.isStartedFromPush());

            PendingIntent pending = PendingIntent.getActivity(context, 0, view, PendingIntent.FLAG_UPDATE_CURRENT);

            String number = cdn;
            number = displayNameProvider.formatNumber(number);

            // The title is the message title, ": " and the sender's formatted number; the body is
            // the invitation text.
            postNotification(context, context.getText(R.string.message_notification_title) + ": " + number, context.getText(R.string.msg_threads_invitation).toString(), pending, NOTIFICATION_INVITE_ID);

            if(isNotificationAllowed() && force) {
                Intent pushIntent = new Intent(VippieApplication.getAppContext(), PushNotificationActivity.class);
                pushIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                pushIntent.putExtra("push_notification_type", 6);
                pushIntent.putExtra("m", GroupChatMessage.Type.NOTIFICATION_NEW_GROUP.code);
                pushIntent.putExtra("cdn", cdn);
                pushIntent.putExtra("cl", cl);
                pushIntent.putExtra("gid", gid);
                VippieApplication.getAppContext().startActivity(pushIntent);
            } else {
                if(!NewCallingActivity.isRunning()) {
                    CallControls controls = VippieApplication.getInstance().sipManager.getMediaManager();
                    if (controls != null)
                        controls.playRingtone();
                }
            }

        }
    }

    /**
     * Every condition must hold: the popup setting is on and none of the listed screens is active
     * or visible.
     */
    private static boolean isNotificationAllowed() {
        return VippieApplication.getSettings().isPopUpNotificationsEnabled()
                && !BaseMessagesFragment.isActive()
                && !MessageThreadsFragment.isVisible2()
                && !NewCallingActivity.isRunning()
                && !AudioRecordActivity.isActive()
                && !ImageViewer.isVisible()
                && !MapActivity.isActive();
    }

    /**
     * Each call replaces the single missed-call notification with the newest caller and adds one
     * to its count; for example, a third call with no clear in between makes the count 3.
     */
    public static void showMissedCallNotification(Context context, String number) {
        Log.d("NotificationHelper: showMissedCallNotification");

        ContactDisplayProvider displayNameProvider = new DisplayNameProvider();

        Intent view = new Intent(context, CallsLogFragmentActivity.class);
        view.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pending = PendingIntent.getActivity(context, 0, view, PendingIntent.FLAG_UPDATE_CURRENT);

        number = displayNameProvider.formatNumber(number);

        postNotification(context, context.getString(R.string.missedcall_notification_ticked), context.getText(R.string.message_notification_title) + ": " + number, pending, NOTIFICATION_MISSEDCALL_ID);
        // getNotificationCount returns 0 when no count is stored yet, so the first missed call
        // stores 1.
        int missedCallCount = getNotificationCount(NOTIFICATION_MISSEDCALL_ID);
        setNotificationCount(context, NOTIFICATION_MISSEDCALL_ID, ++missedCallCount);
    }

    /**
     * voicemailCount replaces the stored count rather than adding to it, and getVoicemailCount
     * reads it back.
     */
    public static void showVoicemailNotification(Context context, int voicemailCount) {
        Log.d("NotificationHelper: showMwiNotification");

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = CallsLogFragmentActivity.createIntent(new Intent(context, CallsLogFragmentActivity.class));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        String title = context.getString(R.string.voicemail_notification_title);
        // The format string receives the count; the result is capped at 32 characters like the
        // group message text.
        String message = String.format(context.getString(R.string.voicemail_notification_text), voicemailCount);

        if (null != message && message.length() > 32) {
            message = message.substring(0, 29) + "...";
        }

        // Built with the platform Notification constructor and setLatestEventInfo instead of the
        // compat builder the other paths use.
        Notification notification = new Notification(R.drawable.ic_stat_chat, context.getText(R.string.voicemail_notification_ticked), System.currentTimeMillis());
        notification.setLatestEventInfo(context, title, message, pendingIntent);

        try {
            manager.notify(NOTIFICATION_VOICEMAIL_ID, notification);
        } catch (Throwable t) {
            Log.w(t);
        }
        setNotificationCount(context, NOTIFICATION_VOICEMAIL_ID, voicemailCount);
    }

    /**
     * Resets all one-on-one message state: cancels each conversation id and the summary, empties
     * the maps and lists, and zeroes the count and the badge share.
     */
    public static void clearMessageNotifications(Context context) {
        Log.d("MessagesActivity: clearAllMessageNotifications");
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            // The ids are cancelled before the map is cleared, because the map is the only record
            // of which random ids were used.
            for (String conversationId : conversationNotifications.keySet()) {
                int notificationId = conversationNotifications.get(conversationId).notificationId;
                manager.cancel(notificationId);
            }
            conversationNotifications.clear();
            messageCount = 0;
            // Replaced with a new list instead of cleared in place.
            pendingMessages = new ArrayList<PendingMessage>();
            manager.cancel(NOTIFICATION_MESSAGE_ID);
            setNotificationCount(context, NOTIFICATION_MESSAGE_ID, 0);
        } catch (Throwable t) {
            Log.w(t);
        }
    }

    /**
     * Removes one conversation's messages from the totals, then either clears everything or
     * rebuilds the summary from the remaining lines.
     */
    public static void clearMessageNotification(Context context, String chatId) {
        Log.d("MessagesActivity: clearMessageNotification for: " + chatId);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            NotificationEntry entry = conversationNotifications.get(chatId);
            if (null != entry) {
                conversationNotifications.remove(chatId);
                clearNotificationById(context, entry.notificationId);
            }
            // Subtracts that conversation's whole message count; for example, with 3 messages in
            // total and 2 from this chat, the totals fall to 1.
            int decreaseBy = entry.count;
            int mainCount = notificationCounts.get(NOTIFICATION_MESSAGE_ID);
            Log.e("Notification helper: count: " + mainCount + " decreaseBy: " + decreaseBy + " sMessageCount: " + messageCount);
            messageCount -= decreaseBy;

            // Written straight into the map, bypassing setNotificationCount, so the badge update
            // is called by hand on the next line.
            notificationCounts.put(NOTIFICATION_MESSAGE_ID, mainCount - decreaseBy);
            updateBadgeCount(context);
            if (getNotificationCount(NOTIFICATION_MESSAGE_ID) == 0) {
                clearMessageNotifications(context);
            } else {
                // The newest remaining line supplies the summary's tap target.
                PendingMessage message = pendingMessages.get(pendingMessages.size() - 1);
                showInboxNotification(context, message);
            }
        } catch (Throwable t) {
            Log.w(t);
        }
    }

    /**
     * Cancels the voicemail notification and zeroes its count, which the badge sum reflects at
     * once.
     */
    public static void clearVoicemailNotification(Context context) {
        Log.d("MessagesActivity: clearMessageNotification");
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            manager.cancel(NOTIFICATION_VOICEMAIL_ID);
            setNotificationCount(context, NOTIFICATION_VOICEMAIL_ID, 0);
        } catch (Throwable t) {
            Log.w(t);
        }
    }

    public static void clearMissedCallNotification(Context context) {
        Log.d("MessagesActivity: clearMissedCallNotification");
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            manager.cancel(NOTIFICATION_MISSEDCALL_ID);
            setNotificationCount(context, NOTIFICATION_MISSEDCALL_ID, 0);
        } catch (Throwable t) {
            Log.w(t);
        }
    }

    /**
     * Unlike the other clear methods, it leaves notificationCounts unchanged.
     */
    public static void clearInviteNotification(Context context) {
        Log.d("MessagesActivity: clearMessageNotification");
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            manager.cancel(NOTIFICATION_INVITE_ID);
        } catch (Throwable t) {
            Log.w(t);
        }
    }

    /**
     * Cancels the id and zeroes its count; a failure is logged and the count may then stay
     * unchanged.
     */
    private static void hideNotification(Context context, int notificationType) {
        Log.d("NotificationHelper: hideNotification");
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            nm.cancel(notificationType);
            setNotificationCount(context, notificationType, 0);
        } catch (Throwable t) {
            Log.w(t);
        }
    }

    /**
     * Posts a non-clearable notification showing the remote number, the contact photo and the app
     * name, which opens the outgoing call screen.
     */
    public static void showCallNotification(Context context, SipCall2 call) {
        Log.d("NotificationHelper: showCallNotification");
        ContactDisplayProvider displayNameProvider = new DisplayNameProvider();
        String number = call.getRemoteUri().user;
        if (number != null) {
            number = displayNameProvider.formatNumber(number);
        }

        // Any error while finding the contact or loading the photo is logged and treated as no
        // photo.
        Bitmap photo = null;
        try {
            Contact contact = displayNameProvider.findContact(call.getRemoteUri().user);
            if (null != contact) {
                photo = displayNameProvider.getPhoto(contact);
            }
        } catch (Exception ex) {
            Log.w("ContentViewActiveCall error loading avatar: " + ex);
            photo = null;
        }

        // The unknown-caller image is used whenever no contact photo was found.
        if (null == photo) {
            photo = BitmapFactory.decodeResource(context.getResources(), R.drawable.calling_unknown_image);
        }

        PendingIntent pending = PendingIntent.getActivity(context,
                                                          0,
                                                          SipCallsManager.outgoingCallIntent(),
                                                          PendingIntent.FLAG_UPDATE_CURRENT
                                                         );

        postNotification(context,
                number,
                context.getString(R.string.call_in_progress_notification, context.getString(com.ralretra.mjsip.R.string.app_name)),
                photo,
                pending,
                NOTIFICATION_CALL_ID,
                false
                );
    }

    /**
     * Cancels the ongoing call notification through hideNotification, which also zeroes the call
     * id's count.
     */
    public static void hideCallNotification(Context context) {
        hideNotification(context, NOTIFICATION_CALL_ID);
    }

    /**
     * Cancels the id, then drops every pending inbox line with that id; the summary is not rebuilt
     * here.
     */
    public synchronized static void clearNotificationById(Context context, int id) {
        Log.d("MessagesActivity: clearMessageNotification");
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        try {
            manager.cancel(id);
        } catch (Throwable t) {
            Log.w(t);
        }
        for (Iterator<PendingMessage> iterator = pendingMessages.iterator(); iterator.hasNext();) {
            PendingMessage message = iterator.next();
            if (message.notificationId == id) {
                iterator.remove();
            }
        }
    }

    /**
     * Each count change re-sends the badge so that it stays equal to the sum of all counts.
     */
    private static void setNotificationCount(Context context, int notificationType, int count) {
        notificationCounts.put(notificationType, count);
        updateBadgeCount(context);
    }

    /**
     * An id with no stored count reads as 0.
     */
    private static int getNotificationCount(int notificationType) {
        Integer count = notificationCounts.get(notificationType);
        return count == null ? 0 : count.intValue();
    }

    public static int getVoicemailCount() {
        return getNotificationCount(NOTIFICATION_VOICEMAIL_ID);
    }

    /**
     * Broadcasts the total of all stored counts together with this package and its launcher
     * activity; for example, 3 messages and 1 missed call give a badge of 4.
     */
    private static void updateBadgeCount(Context context) {
        int count = 0;
        for (int value : notificationCounts.values()) {
            count += value;
        }
        PackageManager pm = context.getPackageManager();
        final Intent main = new Intent(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        String launcherClassName = null;
        // Takes the first launcher activity whose package name matches this app's, ignoring case.
        for (ResolveInfo resolveInfo : pm.queryIntentActivities(main, 0)) {
            if (resolveInfo.activityInfo.applicationInfo.packageName.equalsIgnoreCase(context.getPackageName())) {
                launcherClassName = resolveInfo.activityInfo.name;
                break;
            }
        }
        // Without a launcher activity for this app, no badge broadcast is sent.
        if (null == launcherClassName) {
            return;
        }
        Intent badge = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        badge.putExtra("badge_count", count);
        badge.putExtra("badge_count_package_name", context.getPackageName());
        badge.putExtra("badge_count_class_name", launcherClassName);
        context.sendBroadcast(badge);
    }

    /**
     * Mutable per-conversation record: count grows with each message, and the id stays fixed until
     * the conversation is cleared.
     */
    private final static class NotificationEntry {
        Integer notificationId;
        Integer count;

        public NotificationEntry(Integer id, Integer count) {
            this.notificationId = id;
            this.count = count;
        }
    }
}
