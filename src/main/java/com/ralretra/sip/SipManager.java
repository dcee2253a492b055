/*
 * Connects a set of SIP sub-managers (calls, codecs, audio, messages, links, presence, avatars,
 * contact sync, servers, attachments) to a background SipService reached over a binder. open
 * attaches the sub-managers, points SipServiceReceiver at bindHandler and starts the service; the
 * service's broadcast then triggers a bind, and once connected the binder goes into the static
 * service field, receivers are registered and accounts applied. register, unregister and
 * networkChanged forward to that binder and then to the superclass, while stop tears every part
 * down and clears the binder. Call entry points resolve and canonicalize a SipUri before dialing,
 * and checkForPendingPushMessages turns a stored push intent into an incoming call or an activity
 * launch.
 */
package com.ralretra.sip;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.ralretra.VippieApplication;
import com.ralretra.accounts.presence.WebPresenceManager;
import com.ralretra.commons.util.Log;
import com.ralretra.connect.R;
import com.ralretra.contacts.Contact;
import com.ralretra.contacts.PhoneTypeLabels;
import com.ralretra.contacts.avatar.AvatarManager;
import com.ralretra.messages.BaseMessagesFragment;
import com.ralretra.messages.MessagesFragmentActivity;
import com.ralretra.messages.attachment.AttachmentManager;
import com.ralretra.notification.push.PushTypes;
import com.ralretra.settings.SettingsManagerImpl;
import com.ralretra.settings.SettingsStore;
import com.ralretra.sip.service.ISipService;
import com.ralretra.sip.service.SipService;
import com.ralretra.util.Uri;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public final class SipManager extends AbstractSipManager {
   /**
    * Set only by open; register calls open(true) while this is false, so after the first register
    * later ones skip reopening.
    */
   private boolean startedFromPush;
   /**
    * Package-visible so the merge listener in checkForPendingPushMessages can set it; open and
    * clearPushCallEnded reset it to false.
    */
   boolean pushCallEnded;
   protected final Context context;
   private SipAudioManager audioManager;
   SipCallsManager callsManager;
   private SipCodecSettings codecSettings;
   private SiplinkManager siplinkManager;
   private MwiReceiverFeature mwiFeature;
   private ContactPresenceManager contactPresenceManager;
   private AvatarManager avatarManager;
   private SipContactsSyncManager contactsSyncManager;
   private SipServersManager serversManager;
   private AttachmentManager attachmentManager;
   private SipMessagesManager messagesManager;
   /**
    * Guards the read-and-clear of the pending push intent so concurrent callers cannot both take
    * the same intent.
    */
   private static Object pushLock = new Object();
   /**
    * Static, so the binding is shared by every instance; non-null means bound, bindToService
    * refuses to bind again while it is set, and stop resets it to null.
    */
   private static ISipService service;
   /**
    * Receives one message per broadcast forwarded by SipServiceReceiver, with the broadcast action
    * in msg.obj.
    */
   private Handler bindHandler = new Handler() {
      @Override
      public final void handleMessage(Message msg) {
         super.handleMessage(msg);

         try {
            // Throws IllegalStateException when the binder is already set, which lands in the
            // first catch instead of binding twice.
            SipManager.this.bindWhenReady();
         } catch(IllegalStateException ex) {
            Log.w("SipManager bind interrupted: "+ex);
            String action = (String) msg.obj;
            // When already bound and the service reports it was initialized again, the on-open
            // steps (receivers, accounts, listener notice) are rerun against the existing binder.
            if("com.ralretra.connect.SERVICE_INITED".equals(action)) {
               SipManager.this.notifyRegistered();
            }

            SipManager.this.notifyManagerChanged();
         } catch(Exception e) {
            // Any other failure is only logged; listeners get no notice in that case.
            Log.e("SipManager bind error: "+e);
         }

      }
   };
   private BroadcastReceiver regStateReceiver = new BroadcastReceiver() {
      @Override
      public final void onReceive(Context context, Intent intent) {
         // Reads the state from the broadcast's extras bundle; a missing key yields 0 from getInt.
         int regState = intent.getExtras().getInt("EXTRA_REGSTATE");
         String regStateInfo = intent.getExtras().getString("EXTRA_REGSTATE_INFO");
         SipManager.this.onRegistrationResult(regState, regStateInfo);
      }
   };
   private BroadcastReceiver accountsReceiver = new BroadcastReceiver() {
      @Override
      public final void onReceive(Context context, Intent intent) {
         // The broadcast contents are not read: any accounts message tells every registration
         // listener it was disconnected.
         for(SipManager2.SipManagerListener listener : SipManager.this.registrationListeners) {
            listener.onDisconnected();
         }

      }
   };
   private ServiceConnection serviceConnection = new ServiceConnection() {
      @Override
      public final void onServiceDisconnected(ComponentName className) {
         Log.w("ISipService: Disconnected");
         // Losing the service runs the full stop, which also broadcasts the deinit intent and
         // clears the binder.
         SipManager.this.stop();
      }

      @Override
      public final void onServiceConnected(ComponentName className, IBinder boundService) {
         Log.i("ISipService: Connected");
         // The binder must be stored before onOpen, because applyAccounts inside onOpen does nothing
         // while service is null.
         SipManager.service = ISipService.Stub.asInterface(boundService);
         SipManager.this.notifyRegistered();
         SipManager.this.notifyManagerChanged();
      }
   };

   /**
    * Only builds the sub-managers; they are wired to this manager later in open. The presence,
    * contact-sync and avatar managers are also added as listeners so they hear manager events.
    */
   public SipManager(Context androidContext) {
      Log.i("SipManager.create()");
      this.context = androidContext;
      this.callsManager = new SipCallsManager(this.context);
      this.codecSettings = new SipCodecSettings();
      this.audioManager = new SipAudioManager(this.context);
      this.messagesManager = new SipMessagesManager();
      this.siplinkManager = new SiplinkManager();
      this.mwiFeature = new MwiReceiverFeature(this.context);
      this.contactPresenceManager = new WebPresenceManager(this.context);
      this.addListener(this.contactPresenceManager);
      this.serversManager = new SipServersManager(this.context);
      this.contactsSyncManager = SipContactsSyncManager.create(this.context);
      this.addListener(this.contactsSyncManager);
      this.avatarManager = new AvatarManager();
      this.addListener(this.avatarManager);
      this.attachmentManager = new AttachmentManager(this.context);
   }

   /**
    * Returns null before the connection callback has run and again after stop.
    */
   public static ISipService getService() {
      return service;
   }

   @Override
   public final synchronized void open(boolean fromPush) {
      Log.d("SipManager opening...");
      this.startedFromPush = fromPush;
      this.pushCallEnded = false;
      this.callsManager.attachSipManager(this);
      this.codecSettings.setManager(this);
      this.audioManager.attach(this);
      this.messagesManager.setManager(this);
      this.siplinkManager.setSipManager(this);
      this.contactPresenceManager.publishPresence();
      this.contactsSyncManager.open3();
      this.avatarManager.open2();
      // Must be set before startService: SipServiceReceiver drops broadcasts while this handler is
      // null, so the service's ready broadcast would otherwise never cause a bind.
      SipManager.SipServiceReceiver.handler = this.bindHandler;

      try {
         Log.d("SipManager starting service...");
         this.context.startService(new Intent(this.context, SipService.class));
      } catch(Exception e) {
         // A failed start is only logged; open still returns normally.
         Log.e(e);
      }

   }

   private synchronized void bindWhenReady() {
      this.bindToService();
   }

   /**
    * Reached only through bindHandler after a service broadcast, never directly from open.
    */
   private synchronized void bindToService() {
      Log.i("SipManager service initialized, binding to service...");
      if(service != null) {
         throw new IllegalStateException("SipManager already bound");
      } else {
         Intent intent = new Intent(this.context, SipService.class);
         // Flag 1 is Context.BIND_AUTO_CREATE; the binder arrives later in
         // serviceConnection.onServiceConnected, not in this call.
         this.context.bindService(intent, this.serviceConnection, 1);
      }
   }

   @Override
   public final void stop() {
      this.onRegistrationStatus(0);

      try {
         this.callsManager.shutdown();
      } catch(Exception e) {
         Log.e(e);
      }

      try {
         this.codecSettings.clearManager();
      } catch(Exception e) {
         Log.e(e);
      }

      try {
         this.audioManager.detach();
      } catch(Exception e) {
         Log.e(e);
      }

      try {
         this.messagesManager.clearManager();
      } catch(Exception e) {
         Log.e(e);
      }

      try {
         this.siplinkManager.clearSipManager();
      } catch(Exception e) {
         Log.e(e);
      }

      try {
         this.contactPresenceManager.clearPresence();
      } catch(Exception e) {
         Log.e(e);
      }

      try {
         AvatarManager avatarManager = this.avatarManager;
         // stop the worker looper of the avatar manager
         if(avatarManager.handler != null) {
            // Quitting the looper ends the avatar worker thread; nulling the handler lets a second
            // stop skip this step.
            avatarManager.handler.getLooper().quit();
            avatarManager.handler = null;
         }
      } catch(Exception e) {
         Log.e(e);
      }

      try {
         this.mwiFeature.reset();
      } catch(Exception e) {
         Log.e(e);
      }

      try {
         // Once syncStarted is false and the mappings are empty, resolveUri no longer rewrites numbers
         // until the manager is opened again.
         SipContactsSyncManager syncManager = this.contactsSyncManager;
         syncManager.syncStarted = false;
         // Holds the cache's monitor while clearing so the map is not cleared in the middle of
         // another synchronized access.
         synchronized (syncManager.numberCache) {
            syncManager.numberCache.numberMap.clear();
         }
      } catch(Exception e) {
         Log.e(e);
      }

      try {
         this.context.unregisterReceiver(this.regStateReceiver);
      } catch(IllegalArgumentException ex) {
         // Unregistering a receiver that was never registered (for example when stop runs before
         // the service connected) throws IllegalArgumentException, which is expected here.
         Log.d("Reciver was not registered");
      } catch(Exception e) {
         Log.e(e);
      }

      try {
         this.context.unregisterReceiver(this.accountsReceiver);
      } catch(IllegalArgumentException ex) {
         Log.d("Reciver was not registered");
      } catch(Exception e) {
         Log.e(e);
      }

      try {
         this.context.unbindService(this.serviceConnection);
      } catch(IllegalArgumentException ex) {
         Log.d("SipManager Unbinding is not possible");
      } catch(Exception e) {
         Log.e(e);
      }

      Log.d(String.format("SipManager deinit service in %d ms", new Object[]{Integer.valueOf(1000)}));
      // The deinit request goes out as a broadcast, since the binder was just unbound above.
      Intent intent = SipService.createDeinitIntent();
      this.context.sendBroadcast(intent);
      // Clearing the binder lets the next bindToService bind again instead of throwing.
      service = null;
      this.notifyUnregistered();
      super.stop();
   }

   @Override
   public final void applyAccounts() {
      try {
         if(service != null) {
            service.applyAccounts();
         }
      } catch(RemoteException e) {
         Log.e(e);
      }

   }

   @Override
   public final void register() throws SipManager2.SipManagerException {
      synchronized(this) {
         if(!VippieApplication.isInternetAvailable()) {
            Log.w("SipManager - register call ignored, internet connection not available");
            return;
         }

         if(!this.startedFromPush) {
            this.open(true);
         }
      }

      try {
         Log.d("SipManager calling sip stack registration...");
         // If the binder is still null, the service call throws and is handled by the catch below
         // like any other failure.
         super.register();
         service.register();
         Log.d("SipManager sip stack registered");
         this.mwiFeature.onManagerChanged(this);
      } catch(Exception e) {
         // -1 marks a failed registration, as opposed to 0 used for plain unregistered.
         this.onRegistrationStatus(-1);
         throw new SipManager2.SipManagerException(e);
      }
   }

   @Override
   public final synchronized void unregister() throws SipManager2.SipManagerException {
      if(this.isRegistered()) {
         Log.d("SipManager - unregistering...");

         try {
            if(service != null) {
               service.unregister();
            }

            super.unregister();
            Log.d("SipManager - unregistered");
         } catch(Exception e) {
            this.onRegistrationStatus(0);
            throw new SipManager2.SipManagerException(e);
         }

         this.onRegistrationStatus(0);
      }

   }

   @Override
   public final synchronized void networkChanged() throws SipManager2.SipManagerException {
      Log.d("SipManager - networkChanged...");

      try {
         if(service != null) {
            service.networkChanged();
         }

         super.networkChanged();
      } catch(Exception e) {
         this.onRegistrationStatus(0);
         throw new SipManager2.SipManagerException(e);
      }

      this.onRegistrationStatus(0);
   }

   @Override
   public final CallManager getCallManager() {
      return this.callsManager;
   }

   @Override
   public final CodecList getCodecList() {
      return this.codecSettings;
   }

   @Override
   public final CallControls getMediaManager() {
      return this.audioManager;
   }

   @Override
   public final MessageSender getMessageSender() {
      return this.messagesManager;
   }

   @Override
   public final SiplinkManager2 getSiplinkManager() {
      return this.siplinkManager;
   }

   @Override
   public final PresenceManager getPresenceManager() {
      return this.mwiFeature;
   }

   @Override
   public final ContactPresenceManager getContactPresenceManager() {
      return this.contactPresenceManager;
   }

   @Override
   public final SipServersManager getServersManager() {
      return this.serversManager;
   }

   @Override
   public final SipContactsSyncManager getContactsManager() {
      return this.contactsSyncManager;
   }

   @Override
   public final AvatarManager getAvatarManager() {
      return this.avatarManager;
   }

   @Override
   public final AttachmentManager getAttachmentManager() {
      return this.attachmentManager;
   }

   @Override
   protected final void notifyRegistered() {
      Log.d("SipManager onOpen");

      try {
         this.context.registerReceiver(this.regStateReceiver, new IntentFilter("com.ralretra.connect.REGSTATE_CHANGED"));
         Log.d("SipManager registered regStateReceiver");
      } catch(Exception e) {
         Log.w("SipManager regStateReceiver registration error: "+e);
      }

      try {
         this.context.registerReceiver(this.accountsReceiver, new IntentFilter("com.ralretra.connect.SIP_ACOUNTS_MSG"));
         Log.d("SipManager registered regStateReceiver");
      } catch(Exception e) {
         Log.w("SipManager accountsReceiver registration error: "+e);
      }

      this.applyAccounts();
      super.notifyRegistered();
   }

   @Override
   public final boolean isStartedFromPush() {
      return this.startedFromPush;
   }

   @Override
   public final boolean isPushCallEnded() {
      return this.pushCallEnded;
   }

   @Override
   public final void clearPushCallEnded() {
      this.pushCallEnded = false;
   }

   @Override
   public final void startCallType(Context context, SipUri uri, int type) {
      if(!VippieApplication.isInternetAvailable()) {
         Toast.makeText(this.context, R.string.no_internet_connection, 1).show();
      } else {
         Map<String, Object> params = new HashMap<>();
         params.put("af_number", uri.user);
         AppsFlyerLib.getInstance().trackEvent(context, "af_make_call", params);
         VippieApplication.getSettings();
         Log.d("VippieApplication calling server: "+uri.host+"user: "+uri.user);
         uri = this.canonicalize(this.resolveUri(uri, false));
         Log.d("VippieApplication calling server changed if needed: "+uri.host+"user: "+uri.user+"displayname: "+uri.displayName);

         try {
            switch(type) {
            case 0:
               this.showCallModeDialog(context, uri);
               break;
            case 1:
               this.callsManager.dial(uri, false);
               break;
            case 2:
               this.callsManager.dial(uri, true);
            }
         } catch(CallManager.CallManagerException e) {
         }
      }

   }

   @Override
   public final SipUri normalizeUri(SipUri uri) {
      return this.resolveUri(uri, false);
   }

   @Override
   public final SipUri resolveUri(SipUri uri, boolean keepVipie) {
      SipContactsSyncManager syncManager = this.contactsSyncManager;
      // a mapped number replaces the user part; otherwise ordinary numbers may get the "int" prefix
      if(syncManager.isVippieNumber(uri.user)) {
         uri = SipUri.obtain(syncManager.getVippieNumber(uri.user), uri.host, uri.displayName, uri.suffix);
      } else if(!uri.user.startsWith("950msg") && !uri.user.equals("750") && keepVipie) {
         uri = SipUri.obtain("int"+uri.user, uri.host, uri.displayName, uri.suffix);
      }

      return uri;
   }

   @Override
   public final SipUri canonicalize(SipUri uri) {
      String host;
      // service numbers use the configured host, others get a host chosen by number
      if(!uri.user.startsWith("950msg") && !uri.user.equals("750")) {
         host = SipServersManager.getDnsForPrefix(uri.user);
      } else {
         host = VippieApplication.getSettings().getSipServer();
      }

      Log.d("VippieAplication added host:"+host+"for number: "+uri.displayName+"for user: "+uri.user);
      return SipUri.withHost(uri, host);
   }

   /**
    * Each button dials its own mode and then dismisses the dialog; a dialing error is logged and
    * the dialog still closes.
    */
   private void showCallModeDialog(Context context, final SipUri uri) {
      final Dialog dlg = new Dialog(context, 16973840);
      dlg.setContentView(R.layout.callmode_dialog);
      TextView title = (TextView)dlg.findViewById(R.id.dialog_title_custom);
      title.setText(R.string.callmode_dialog_title);
      ImageButton btn = (ImageButton)dlg.findViewById(R.id.callmode_dialog_audio);
      btn.setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View v) {
            try {
               SipManager.this.callsManager.dial(uri, false);
            } catch(CallManager.CallManagerException e) {
               Log.e(e);
            }

            dlg.dismiss();
         }
      });
      btn = (ImageButton)dlg.findViewById(R.id.callmode_dialog_video);
      btn.setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View v) {
            try {
               SipManager.this.callsManager.dial(uri, true);
            } catch(CallManager.CallManagerException e) {
               Log.e(e);
            }

            dlg.dismiss();
         }
      });
      dlg.show();
   }

   @Override
   public final void startCall(Context context, SipUri uri) {
      if(!VippieApplication.isInternetAvailable()) {
         Toast.makeText(this.context, R.string.no_internet_connection, 1).show();
      } else {
         SettingsStore settingsStore = VippieApplication.getSettings();
         Log.d("VippieAplication makeCall with handle as vippie");
         Log.d("VippieApplication calling server: "+uri.host);
         uri = this.canonicalize(this.resolveUri(uri, false));
         Log.d("VippieApplication calling server changed if needed: "+uri.host);

         try {
            switch(settingsStore.getDefaultCallType()) {
            case 0:
               this.showCallModeDialog(context, uri);
               break;
            case 1:
               this.callsManager.dial(uri, false);
               break;
            case 2:
               this.callsManager.dial(uri, true);
            }
         } catch(CallManager.CallManagerException e) {
            Log.e(e);
         }
      }

   }

   @Override
   public final void setDefaultUri(SipUri uri) {
      if(!VippieApplication.isInternetAvailable()) {
         Toast.makeText(this.context, R.string.no_internet_connection, 1).show();
      } else {
         uri = this.canonicalize(uri);

         try {
            this.callsManager.dial(uri, false);
         } catch(CallManager.CallManagerException e) {
         }
      }

   }

   private static void logUnsupportedAction(int action, Uri uri) {
      Log.w(String.format("Can\'t perform action %d for uri: %s", new Object[]{Integer.valueOf(action), uri}));
   }

   @Override
   public final SipUri formatUri(SipUri uri) {
      return uri;
   }

   @Override
   public final void openUriType(Context context, Uri uri, int type) {
      if(uri != null) {
         uri.user = Pattern.compile("[^A-Za-z0-9_#?@+_.,*-]").matcher(uri.user).replaceAll("");
      }
      if(uri != null && uri.isComplete()) {
         switch(type) {
         case 0:
            Log.d("Uri in handle number"+uri+"Action default");
            SettingsManagerImpl.getInstance();
            uri.getScheme();
            if(VippieApplication.isSipUri(uri)) {
               this.startCall(context, (SipUri) uri);
            } else {
               logUnsupportedAction(0, uri);
            }
            break;
         case 1:
            if(VippieApplication.isSipUri(uri)) {
               SettingsManagerImpl.getInstance();
               this.startCall(context, (SipUri) uri);
               VippieApplication.setAutoRegisterOnNetwork(false);
            } else {
               SettingsManagerImpl.getInstance();
               logUnsupportedAction(type, uri);
            }
            break;
         case 2:
            SipUri resolvedUri = this.resolveUri((SipUri)uri, false);
            SipUri canonicalUri = this.canonicalize(resolvedUri);
            this.openUri(context, (Uri) canonicalUri);
         }
      } else {
         Toast.makeText(this.context, R.string.empty_number_error, 1).show();
      }

   }

   @Override
   public final void startVideoCall(Context context, SipUri uri, int type) {
      VippieApplication.getSettings();
      Log.d("VippieApplication calling server: "+uri.host+"user: "+uri.user);
      uri = this.canonicalize(uri);
      Log.d("VippieApplication calling server changed if needed: "+uri.host+"user: "+uri.user+"displayname: "+uri.displayName);

      try {
         switch(type) {
         case 0:
            this.showCallModeDialog(context, uri);
            break;
         case 1:
            this.callsManager.dial(uri, false);
            VippieApplication.finishActivity(context);
            break;
         case 2:
            this.callsManager.dial(uri, true);
            VippieApplication.finishActivity(context);
         }
      } catch(CallManager.CallManagerException e) {
      }

   }

   @Override
   public final void openUri(Context context, Uri uri) {
      // Opens the conversation screen with the display name as address and the user part as login,
      // message type 0.
      Intent intent = new Intent(context, MessagesFragmentActivity.class);
      intent.setFlags(335544320);
      BaseMessagesFragment.putAddressExtra(intent, uri.displayName);
      BaseMessagesFragment.putMessagesType(intent, 0);
      BaseMessagesFragment.putLoginExtra(intent, uri.user);
      context.startActivity(intent);
   }

   @Override
   public final void openContact(final Context context, final Contact contact) {
      if(contact == null) {
         Log.w("VippieApplication handleContact error: no contact");
      } else {
         if(PhoneTypeLabels.countMatching(contact, 1) > 1) {
            final PhoneTypeLabels labels = new PhoneTypeLabels();
            labels.buildLabels(context, contact, 1);
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
               @Override
               public final void onClick(DialogInterface dialog, int which) {
                  Uri uri = labels.uris[which];
                  SipManager.this.openUriType(context, uri, 1);
                  dialog.dismiss();
               }
            };
            VippieApplication.showChoiceDialog(context, contact.getName(), labels.labels, listener);
         } else {
            Uri uri = PhoneTypeLabels.findMatchingUri(contact, 1);
            if(uri != null) {
               this.openUriType(context, uri, 1);
            }
         }
      }

   }

   @Override
   public final void checkForPendingPushMessages() {
      Log.d("VippieApplication: checkForPendingPushMessages()");
      Intent intent = null;
      synchronized(pushLock) {
         if(VippieApplication.hasPendingIntent()) {
            Log.d("VippieApplication: starting pending push intent.");
            intent = VippieApplication.getPendingIntent();
            VippieApplication.setPendingIntent((Intent) null);
         }
      }

      if(intent != null) {
         String flag = intent.getStringExtra("key");
         if(PushTypes.PushFlags.isIc(flag)) {
            String callid = intent.getStringExtra("ci");
            SipUri callerUri = uriFromIntent(intent);
            String callTypeString = intent.getStringExtra("ct");
            // Any value other than "v", including a missing extra, gives an audio call.
            boolean isVideoCall = "v".equals(callTypeString);
            ParkingSipCall call = new ParkingSipCall((SipUri)callerUri, callid, isVideoCall);

            try {
               this.callsManager.handleIncomingCall(call);
            } catch(CallManager.CallManagerException e) {
               Log.w("VippieApplication error scheduling incoming push call: "+e);
            }

            Log.d("PushNotification handle incomming call");
         } else {
            // For "mc", a listener is attached before the activity starts. Later, when calls
            // merge, it hangs up the first merged call whose remote URI equals the pushed caller
            // and sets pushCallEnded.
            boolean launchApp = "mc".equals(flag);
            if(launchApp) {
               try {
                  final SipUri callerUri = uriFromIntent(intent);
                  SipCallListenerAdapter callListener = new SipCallListenerAdapter() {
                     @Override
                     public final void onCallListChanged(SipCall2[] mergedCalls, SipCall2 newCall) {
                        SipCall2 callToEnd = null;

                        // Only the first merged call matching the caller is hung up; the listener
                        // is re-run on each call list change.
                        for(int index = 0; index < mergedCalls.length; ++index) {
                           SipCall2 call = mergedCalls[index];
                           if(call.getRemoteUri().equals(callerUri)) {
                              callToEnd = call;
                              break;
                           }
                        }

                        if(callToEnd != null) {
                           try {
                              // This is the only place pushCallEnded becomes true; open and clearPushCallEnded
                              // set it back to false.
                              SipManager.this.pushCallEnded = true;
                              SipManager.this.callsManager.hangup(callToEnd);
                           } catch(CallManager.CallManagerException e) {
                              Log.e("VippieApplication: error ending call: "+e);
                           }
                        }

                     }
                  };
                  // If the snapshot request fails it is only logged, and the activity is still
                  // started.
                  this.callsManager.requestCallsSnapshot(callListener);
               } catch(CallManager.CallManagerException e) {
                  Log.w("VippieApplication error scheduling incoming push call: "+e);
               }

               VippieApplication.getAppContext().startActivity(intent);
            } else {
               VippieApplication.getAppContext().startActivity(intent);
            }
         }
      }

   }

   private static SipUri uriFromIntent(Intent intent) {
      // The host is always the configured SIP server and the suffix empty; the display name passes
      // through addPlusPrefix first.
      String address = intent.getStringExtra("cl");
      String callerDispName = intent.getStringExtra("cdn");
      callerDispName = SipServersManager.addPlusPrefix(callerDispName);
      SipUri uri = SipUri.obtain(address, VippieApplication.getSettings().getSipServer(), callerDispName, "");
      Log.d(String.format("VippieApplication call push info address:%s callerDispName:%s uri:%s", new Object[]{address, callerDispName, uri}));
      return uri;
   }

   /**
    * The handler is static, so the instance that last ran open receives all broadcasts. The
    * broadcast action travels as msg.obj with what 0.
    */
   public static class SipServiceReceiver extends BroadcastReceiver {
      /**
       * Set by SipManager.open; while null, broadcasts are logged and dropped.
       */
      public static Handler handler;

      @Override
      public void onReceive(Context context, Intent intent) {
         Log.d("SipManager service broadcast received: "+intent);
         if(handler != null) {
            Message msg = handler.obtainMessage(0, intent.getAction());
            handler.sendMessage(msg);
         } else {
            Log.w("SipManager: no bind handler set");
         }

      }
   }
}
