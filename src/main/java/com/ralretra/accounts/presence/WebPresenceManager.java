/*
 * Keeps contact presence from the web presence service and from SIP broadcasts, and fans it out to
 * ContactPresenceListeners. Buddy-status replies fill buddies and last-active replies fill
 * presences; buildPresence merges both maps into a fresh PresenceState whenever listeners are
 * notified or getPresenceOf is called. publishPresence sends setLastActive, fetches buddy statuses
 * and registers the receiver for SIP presence broadcasts. clearPresence sends setLastActive,
 * unregisters the receiver and shuts the executor down. A registration change to status 200
 * republishes the user's own presence to both the web and SIP.
 */
package com.ralretra.accounts.presence;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.ralretra.VippieApplication;
import com.ralretra.accounts.presence2.ContactInfo;
import com.ralretra.accounts.presence2.PresenceStatus;
import com.ralretra.accounts.profile.UserProfileService;
import com.ralretra.networking.model.VersionInfo;
import com.ralretra.networking.request.AccountCallRequest;
import com.ralretra.networking.request.AvatarListRequest;
import com.ralretra.networking.request.JsonPostRequest;
import com.ralretra.networking.request.ResultListener;
import com.ralretra.settings.SettingsStore;
import com.ralretra.sip.ContactPresenceManager;
import com.ralretra.sip.SipManager;
import com.ralretra.sip.SipManager2;
import com.ralretra.sip.SipUri;
import com.ralretra.networking.request.SimpleRequest;

import okhttp3.ResponseBody;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public final class WebPresenceManager implements ContactPresenceManager {

    /**
     * Presence snapshot handed to listeners; besides the PresenceInfo fields it carries the
     * PresenceStatus it was built from, or null when none is known. The setter overrides only
     * delegate to PresenceInfo.
     */
    public static final class PresenceState extends PresenceInfo {

        public PresenceStatus presence;

        @Override
        public void setStatus(int status) {
            super.setStatus(status);
        }

        @Override
        public void setText(String presenceName) {
            super.setText(presenceName);
        }

        @Override
        public void setNote(String note) {
            super.setNote(note);
        }
    }

    private Context context;

    /**
     * Copy-on-write, so listeners can be added or removed while a notification loop iterates; a
     * listener added twice is kept once.
     */
    CopyOnWriteArraySet<ContactPresenceListener> listeners = new CopyOnWriteArraySet<>();

    /**
     * Shut down by clearPresence, and replaced by publishPresence when it finds it shut down.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Buddy details keyed by ContactInfo.name, overwritten entry by entry from each buddy-status
     * reply.
     */
    private Map<String, ContactInfo> buddies = new HashMap<>();

    /**
     * Last-active status keyed by user name; package-visible so LastActiveCallback can store into
     * it.
     */
    Map<String, PresenceStatus> presences = new HashMap<>();

    public WebPresenceManager(Context context) {
        this.context = context;
    }

    /**
     * Fire-and-forget setLastActive call; the reply body is only logged.
     */
    private void sendSetLastActive() {

        SimpleRequest request = new SimpleRequest();
        request.call = request.presenceService.setLastActive("setLastActive");
        request.execute(new ResultListener() {
            @Override
            public void onSuccess(Response<?> result) {
                try {
                    ResponseBody resp = (ResponseBody) result.body();
                    com.ralretra.commons.util.Log.d("WebPresence set last active response: " + resp.string());
                } catch (IOException e) {
                    com.ralretra.commons.util.Log.e("Web presence response error", e);
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                com.ralretra.commons.util.Log.e("Web presence response error " + errorMessage);
            }
        });
    }

    /**
     * Make an request call to get the buddy status for all friends
     */
    private void requestBuddyStatus() {
        com.ralretra.commons.util.Log.d("WebPresence sendGetBuddyListStatus : ");

        // The request key is the sourceKey of whichever buddy the HashMap yields first, so with
        // several buddies the choice is arbitrary; with no buddies yet it is null.
        ContactInfo buddy = (buddies.size() > 0) ? (ContactInfo) buddies.values().toArray()[0] : null;
        String buddyKey = null;
        if (buddy != null) {
            buddyKey = buddy.sourceKey;
            com.ralretra.commons.util.Log.d("WebPresence Status request date : " + buddy.sourceKey);
        }

        AvatarListRequest request = new AvatarListRequest();
        request.loginName = buddyKey;
        request.listCall = request.presenceService.getBuddyStatus(buddyKey, "getBuddyStatus");
        request.execute(new ResultListener() {

            @Override
            public void onSuccess(Response<?> result) {
                // Every ContactInfo built from this reply takes the reply's Date header.
                String date = result.headers().get("Date");
                List<VersionInfo> presenceStatuses = (List<VersionInfo>) result.body();
                for (VersionInfo presence : presenceStatuses) {
                    ContactInfo buddy = new ContactInfo(presence, date);
                    // Each entry replaces any earlier buddy with the same name before listeners
                    // hear of it, so buildPresence sees the new data.
                    buddies.put(buddy.name, buddy);

                    SipUri contact = new SipUri(buddy.name, null);
                    notifyListeners(contact);

                    // Listeners get two calls per buddy: onPresenceChanged through
                    // notifyListeners, then onNoteChanged with the note, which buildPresence fills
                    // from the avatar URL.
                    PresenceInfo presenceInfo = buildPresence(contact);
                    for (ContactPresenceListener listener : listeners) {
                        listener.onNoteChanged(contact, presenceInfo.note);
                    }
                }

            }

            @Override
            public void onFailure(String errorMessage) {
                com.ralretra.commons.util.Log.e(
                    "WebPresence Error  or Data has not been modified since last downloading so we skipping");
            }
        });
    }

    @Override
    public void onContactsChanged() {
        requestBuddyStatus();
    }

    @Override
    public void onRegistered() {
        // Both the presence and the notify actions are filtered here, while registerReceiver in
        // publishPresence takes only the presence action.
        IntentFilter presenceIntent = new IntentFilter();
        presenceIntent.addAction("com.ralretra.connect.SIP_PRESENCE");
        presenceIntent.addAction("com.ralretra.connect.SIP_PRESENCE_NOTIFY");
        try {
            registerPresenceReceiver(new IntentFilter(presenceIntent));
        } catch (Exception e) {
            com.ralretra.commons.util.Log.w("Error registering presenceReceiver for presences- already registered?" + e);
        }
    }

    @Override
    public void onConnected() {
        //NOOP
    }

    @Override
    public void onManagerChanged(SipManager2 newManager) {
        //NOOP
    }


    @Override
    public void onUnregistered() {
        unregisterReceiver();
    }

    @Override
    public void onRegistrationStatusChanged(int newStatus, int previousStatus, String reason) {
        // Republishes only on a real change into status 200; a repeated 200 or any other status
        // does nothing.
        if (previousStatus != newStatus) {
            if (newStatus == 200) {
                SettingsStore settings = VippieApplication.getSettings();
                int rt = settings.getSipPresenceMode();
                String displayName = settings.getSipPresenceStatus();
                // The SIP publish gets the message built from the profile and the display name,
                // while the web text status gets the display name as it is.
                String pst = UserProfileService.buildAlertMessage(settings.getMyProfileAlc(), displayName);
                setPresence(rt, pst, displayName);
            }
        }
    }

    @Override
    public void onDisconnected() {
        //NOOP
    }

    @Override
    public void addListener(ContactPresenceListener aPresenceListener) {
        // Null listeners are ignored by both addListener and removeListener.
        if (aPresenceListener != null) {
            listeners.add(aPresenceListener);
        }
    }

    @Override
    public PresenceInfo getPresenceOf(SipUri contact) {
        // Builds a new snapshot from the current maps on every call, so callers see later changes
        // only by asking again.
        return buildPresence(contact);
    }

    @Override
    public void requestLastActive(SipUri contact) {
        buildPresence(contact);
        try {

            String buddyUser = contact.user;

            AccountCallRequest request = new AccountCallRequest();
            request.payload = new JSONObject();
            // The payload is {"l": user}, passed as a string; LastActiveCallback handles the reply
            // asynchronously and stores and announces the result.
            request.payload.put("l", buddyUser);
            request.call = request.presenceService.getLastActive("getLastActive", request.payload.toString());
            request.execute(new LastActiveCallback(this, buddyUser));


        } catch (JSONException e) {
            com.ralretra.commons.util.Log.e("Problem sending web presence refresh action", e);
        }
    }

    @Override
    public void subscribeAll() {
        requestBuddyStatus();
    }

    /**
     * Merges the two maps for contact.user. Buddy data sets the note to the avatar URL and the
     * text to the status message, and a known last-active entry sets the status, the presence
     * reference and the name to the last-active text. For example, a user with only a buddy entry
     * gets a note and text but keeps the status PresenceInfo starts with, and an unknown user gets
     * an empty snapshot.
     */
    private PresenceState buildPresence(SipUri contact) {

        PresenceState presenceState = new PresenceState();

        ContactInfo buddy = buddies.get(contact.user);
        if (buddy != null) {
            presenceState.setNote(buddy.avatarUrl);
            presenceState.setText(buddy.statusMessage);
        }

        PresenceStatus presenceStats = presences.get(contact.user);
        if (presenceStats != null) {
            String rawText = presenceStats.getLastActiveText(context);
            if (buddy != null) {
                presenceState.setText(buddy.statusMessage);
            }
            presenceState.setStatus(presenceStats.presenceType);
            presenceState.presence = presenceStats;
            presenceState.name = rawText;

        }

        return presenceState;
    }

    @Override
    public void removeListener(ContactPresenceListener aPresenceListener) {
        if (aPresenceListener != null) {
            listeners.remove(aPresenceListener);
        }
    }

    @Override
    public void clearPresence() {
        // setLastActive is sent once more while the receiver and executor are being stopped.
        sendSetLastActive();
        unregisterReceiver();
        executor.shutdown();
    }

    private BroadcastReceiver presenceReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, final Intent intent) {
            final String action = intent.getAction();
            if ("com.ralretra.connect.SIP_PRESENCE".equals(action)) {
                com.ralretra.commons.util.Log.d("WebPresenceManager: handling receivedPresence");
                String uri = intent.getStringExtra("EXTRA_URI");
                int status = intent.getIntExtra("EXTRA_STATUS", 3);
                String statusInfo = intent.getStringExtra("EXTRA_STATUS_INFO");

                // The broadcast's URI, status and status info go straight to listeners; neither
                // cached map is updated here.
                SipUri contact = SipUri.parse(uri);
                // A presence without a URI names no contact and is dropped.
                if (contact == null) {
                    return;
                }

                com.ralretra.commons.util.Log.i(String.format(
                    "WebPresenceManager - presence received uri: %s presence: %d status: %s", contact.getDisplayString(),
                    status, statusInfo));

                for (ContactPresenceListener listener : listeners) {
                    listener.onPresenceChanged(contact, status, statusInfo);
                }
                // recycle runs only after every listener has received the contact.
                contact.recycle();
            }

            if ("com.ralretra.connect.SIP_PRESENCE_NOTIFY".equals(action)) {
                com.ralretra.commons.util.Log.d("WebPresenceManager: handling receivedNotify");
            }

        }
    };


    private synchronized void unregisterReceiver() {
        try {
            // Android throws IllegalArgumentException when unregistering a receiver that is not
            // registered; it is caught, so repeated calls only log a warning.
            context.unregisterReceiver(presenceReceiver);
        } catch (Exception e) {
            com.ralretra.commons.util.Log.w("Unregistering presence receiver");
        }
    }

    @Override
    public void publishPresence() {
        // An executor shut down by clearPresence is replaced here, so a new session starts with a
        // live one.
        if (executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
        sendSetLastActive();
        requestBuddyStatus();
        registerReceiver();

    }

    private synchronized void registerReceiver() {
        try {
            // Listens only for the presence action; the notify action is added only through
            // onRegistered.
            registerPresenceReceiver(new IntentFilter("com.ralretra.connect.SIP_PRESENCE"));
        } catch (Exception e) {
            com.ralretra.commons.util.Log.w("Error registering presenceReceiver for presences- already registered?" + e);
        }
    }

    private void registerPresenceReceiver(IntentFilter filter) {
        // From Android 13 the receiver is registered as not exported, so broadcasts from other
        // apps do not reach it; older versions take no flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(presenceReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(presenceReceiver, filter);
        }
    }

    /**
     * Set the text status of the current user on the web and publish the SIP presence
     * @param rtp            the presence status
     * @param aPresenceState the presence text
     * @param rawTextForWeb  the raw text for web
     */
    @Override
    public void setPresence(final int rtp, String aPresenceState, final String rawTextForWeb) {
        try {

            // The web text status is sent first and asynchronously; if building its payload
            // throws, the catch below also skips the SIP publish, and any exception is logged, not
            // rethrown.
            JsonPostRequest request = new JsonPostRequest();
            request.payload = new JSONObject();
            request.payload.put("ts", rawTextForWeb);
            request.call = request.presenceService.setTextStatus("setTextStatus", request.payload.toString());
            request.execute(new TextStatusCallback(this));

            int status = SipManager.getService().publishPresence(rtp, aPresenceState);
            com.ralretra.commons.util.Log.v(String.format(
                    "WebPresenceManager - presence published (%d) status: %d text: %s rawTextForWew: %s", status, rtp,
                    aPresenceState, rawTextForWeb));
        } catch (Exception e) {
            com.ralretra.commons.util.Log.e("Problem sending web presence publish presence", e);
        }

    }

    @Override
    public PresenceInfo getOwnPresence() {
        // No own presence is kept here; callers always get null.
        return null;
    }

    final void notifyListeners(SipUri contact) {
        // The snapshot is built once, and each listener gets its status and text.
        PresenceInfo presenceInfo = buildPresence(contact);
        for (ContactPresenceListener listener : listeners) {
            com.ralretra.commons.util.Log.d(
                "WebPresenceManager Web presence noltify status " + presenceInfo.status + " present text " + presenceInfo.text);
            listener.onPresenceChanged(contact, presenceInfo.status, presenceInfo.text);
        }
    }
}
