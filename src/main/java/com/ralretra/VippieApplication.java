/*
 * Boots the app process and drives SIP registration. onCreate loads native libraries, builds the
 * dependency graph and prepares storage, services and the SIP handler thread; later calls then
 * turn user actions, network changes and push events into numbered messages for that thread: 0 and
 * 1 open the manager (1 with fromPush true), 2 registers, 3 unregisters, 4 closes and 5 reports a
 * network change. SipListener reacts to the manager's callbacks and schedules retries through
 * PostponedRegisterScheduler. ConnectionReceiver compares each connectivity broadcast with the
 * previous network and local IPv4 address to decide whether to signal a change. The static
 * foreground and screen flags are written from an executor task and from UiHandler, both while
 * holding the class lock.
 */
package com.ralretra;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.Tracker;
import com.ralretra.commons.sink.Sink;
import com.ralretra.commons.util.AndroidLogger;
import com.ralretra.commons.util.Log;
import com.ralretra.component.AppComponents;
import com.ralretra.component.Components;
import com.ralretra.contacts.ContactsModule;
import com.ralretra.contacts.ContactsRepository;
import com.ralretra.contacts.auth.AccountAuthenticatorService;
import com.ralretra.contacts.search.ContactsDatabase;
import com.ralretra.dialer.DialerActivity;
import com.ralretra.messages.MessageStore;
import com.ralretra.messages.MessagesRepository;
import com.ralretra.mjsip.R;
import com.ralretra.mjsip.jni.NativeLibrariesLoader;
import com.ralretra.notification.push.VippiePushReceiver;
import com.ralretra.notification.push.registration.PushRegistrar;
import com.ralretra.recents.CallLogImpl;
import com.ralretra.recents.CallsLogDao;
import com.ralretra.settings.SettingsManagerImpl;
import com.ralretra.settings.SettingsStore;
import com.ralretra.settings.SipSettings;
import com.ralretra.sip.CallManager;
import com.ralretra.sip.SipCallsManagerStateHolder;
import com.ralretra.sip.SipManager2;
import com.ralretra.sip.SipModule;
import com.ralretra.sip.service.CpuWakeLock;
import com.ralretra.util.DeviceInfo;
import com.ralretra.util.LooperHolder;
import com.ralretra.util.NameResolver;
import com.ralretra.util.NotificationHelper;
import com.ralretra.util.PostponedRegisterScheduler;
import com.ralretra.util.StorageUtils;
import com.ralretra.util.StringUtils;
import com.ralretra.util.Uri;
import com.ralretra.util.WebApiServersProvider;
import com.ralretra.util.WifiLockHelper;
import com.ralretra.util.geolocation.LocationReceiver;
import com.ralretra.util.init.AppInitializer;
import com.ralretra.voicemail.VoicemailManager;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Nearly all state is static, so static helpers work without an instance; getInstance recovers the
 * single application object by casting appContext.
 */
public class VippieApplication extends Application {
   /**
    * Assigned in the constructor, so getInstance and every static helper that reads it return null
    * or throw until the framework has constructed the application.
    */
   private static Context appContext;
   public SipManager2 sipManager;
   public AppComponent components;
   ContactsRepository contactsRepository;
   protected final SipListener sipListener;
   /**
    * Receives call snapshots from the call manager; its activeCall field makes
    * updateForegroundState treat the app as foreground while a call exists.
    */
   private SipCallsManagerStateHolder callsStateHolder;
   private static Intent pendingIntent;

   private static AndroidLogger logger;
   private static Sink commonsComponent;
   private static ConnectivityHelper connectivityHelper;
   private static SipHandlerHolder handlerHolder;
   private static PostponedRegisterScheduler postponedRegister;
   private static CpuWakeLock sipService;
   private static ConnectionReceiver connectionReceiver;
   private static BroadcastReceiver screenReceiver;
   /**
    * Pairs initServices with releaseServices: both are synchronized on the class and act only when
    * this flag is false or true respectively.
    */
   private static boolean initialized;

   /**
    * Counts failed registration statuses in a row. It is reset to 0 on status 200 and selects the
    * retry delay in SipListener.
    */
   private static int invalidRegAttempts = 0;
   private static String packageName;
   private static boolean autoReregister;
   private static boolean screenOn;
   /**
    * Written by updateForegroundState and by UiHandler message 7. Both write it while holding the
    * class lock, and a change starts registration when it turns true.
    */
   private static boolean foreground;
   private static boolean unregisterOnExit;
   private static boolean restartMainOnExit;
   private static boolean appRunning;
   private static NameResolver nameResolver;
   private static String placeholderNumber;
   private static boolean autoRegisterOnNetwork;
   /**
    * A single thread, so screen broadcasts are handled one at a time and in arrival order, off the
    * main thread.
    */
   private static ExecutorService executor;
   private static boolean closing;
   private static AlertDialog alertDialog;
   /**
    * Created with the no-argument Handler constructor during class loading. It is therefore bound
    * to the Looper of the thread that first loads this class, and toast and foreground messages
    * run there.
    */
   protected static VippieApplication.UiHandler uiHandler;
   private static StateListener stateListener;
   /**
    * getPendingNumbers hands out this list itself, while add and remove go through methods
    * synchronized on the class.
    */
   private static ArrayList<String> pendingNumbers;
   private static Tracker analyticsTracker;
   private static AssetManager assets;

   /**
    * A plain cast of appContext; it returns null if called before the constructor has run.
    */
   public static VippieApplication getInstance() {
      return (VippieApplication)appContext;
   }

   /**
    * MultiDex.install runs here because attachBaseContext precedes onCreate, so classes in
    * secondary dex files can be loaded by the time onCreate needs them.
    */
   @Override
   protected void attachBaseContext(Context base) {
      super.attachBaseContext(base);
      android.support.multidex.MultiDex.install(this);
   }

   /**
    * One-shot flag: releaseServices resets the database when it is set and then clears it again.
    */
   public static void setUnregisterOnExit() {
      unregisterOnExit = true;
   }

   /**
    * One-shot flag read by releaseServices, which relaunches Main once and clears the flag.
    */
   public static void setRestartMainOnExit() {
      restartMainOnExit = true;
   }

   /**
    * Checks only the stored credentials. registerSip additionally requires a SIP server and a
    * positive port, so this can return true while registerSip still aborts.
    */
   public static boolean isRegisterPossible() {
      SettingsStore settings = SettingsManagerImpl.getInstance();
      String user = settings.getUserName();
      String password = settings.getPassword();
      boolean userValid = !StringUtils.isBlank(user);
      boolean passwordValid = !StringUtils.isBlank(password);
      boolean registerPossible = userValid && passwordValid;
      Log.d(String.format("registerPossible: %b userValid: %b passwordValid: %b", new Object[]{Boolean.valueOf(registerPossible), Boolean.valueOf(userValid), Boolean.valueOf(passwordValid)}));
      return registerPossible;
   }

   public static boolean isAutoRegisterPossible() {
      SettingsStore settings = SettingsManagerImpl.getInstance();
      boolean autoRegisterPossible = settings.isServiceAutoStart();
      Log.d(String.format("autoRegisterPossible: %b", new Object[]{Boolean.valueOf(autoRegisterPossible)}));
      return autoRegisterPossible;
   }

   /**
    * Returns true only when an active network exists and its state is CONNECTED, isConnected and
    * isAvailable all hold. No active network, or any exception (such as appContext not yet set),
    * gives false.
    */
   public static boolean isInternetAvailable() {
      try {
         ConnectivityManager connectivityManager = (ConnectivityManager)appContext.getSystemService("connectivity");
         NetworkInfo network = connectivityManager.getActiveNetworkInfo();
         if(network != null) {
            NetworkInfo.State state = network.getState();
            boolean connected = network.isConnected();
            boolean available = network.isAvailable();
            Log.d(String.format("Internet connection state: %s connected: %b available: %b", new Object[]{state, Boolean.valueOf(connected), Boolean.valueOf(available)}));
            return state == NetworkInfo.State.CONNECTED && connected && available;
         }
      } catch (Exception ex) {
         Log.w("Error while checking internet connection availability: " + ex);
      }

      return false;
   }

   /**
    * Type 1 is ConnectivityManager.TYPE_WIFI. With no active network, getActiveNetworkInfo returns
    * null; the resulting NullPointerException is caught and reported as false.
    */
   public static boolean isWifiConnected() {
      try {
         ConnectivityManager connectivityManager = (ConnectivityManager)appContext.getSystemService("connectivity");
         return connectivityManager.getActiveNetworkInfo().getType() == 1;
      } catch (Exception ex) {
         Log.w("Error while checking internet connection availability: " + ex);
         return false;
      }
   }

   /**
    * The logger is set here, before attachBaseContext and onCreate, so Log calls work from the
    * very start of the process.
    */
   public VippieApplication() {
      this.sipListener = new VippieApplication.SipListener((byte)0);
      Log.setLogger(new AndroidLogger());
      appContext = this;
      this.callsStateHolder = new SipCallsManagerStateHolder();
   }

   @Override
   public void onCreate() {
      super.onCreate();
      // The third argument is true when the CPU info reports no NEON support.
      NativeLibrariesLoader.loadLibraries(appContext, com.ralretra.commons.DeviceInfo.getSdkVersion(), !DeviceInfo.getCpuInfo().hasNeon);
      // Modules left unset on the builder get default instances below; only AppModule wraps this
      // application.
      DaggerAppComponent.Builder builder = DaggerAppComponent.builder();
      builder.appModule = dagger.internal.Preconditions.checkNotNull(new AppModule(this));
      if(builder.appModule == null) {
         throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }

      if(builder.sipModule == null) {
         builder.sipModule = new SipModule();
      }

      if(builder.contactsModule == null) {
         builder.contactsModule = new ContactsModule();
      }

      if(builder.appModule2 == null) {
         builder.appModule2 = new AppModule2();
      }

      this.components = new DaggerAppComponent(builder, (byte)0);
      (new AppInitializer(this)).init();
      FacebookSdk.sdkInitialize(this);
      Log.v("VippieApplication.onCreate()");
      // initServices is guarded by the initialized flag, so this call does the setup once. The
      // later call from onRegistered repeats it only after releaseServices has cleared the flag.
      initServices();
      StorageUtils.initialize(this);
      Log.v("Auto reregister set to : true");
      // Enables the retry path in SipListener.onRegistrationStatusChanged.
      autoReregister = true;
      DatabaseHelper.init(this);
      this.components.inject(this);
      // Static SIP methods (postNetworkChanged, scheduleRegister, restartRegistration, registerNow)
      // dereference handlerHolder, so they must not run before this line.
      handlerHolder = new VippieApplication.SipHandlerHolder((byte)0);
      // Every ConnectionReceiver built by registerConnectionReceiver gets this helper, so
      // receivers must be registered only after onCreate has reached this line.
      connectivityHelper = new VippieApplication.ConnectivityHelper(this.getApplicationContext());
   }

   /**
    * Throws NullPointerException rather than returning null when no tracker is set, so callers
    * must catch it.
    */
   public static Tracker getAnalyticsTracker() throws Throwable {
      if(analyticsTracker == null) {
         throw new NullPointerException("Analytics tracker is null, analytics seems not enabled here");
      } else {
         return analyticsTracker;
      }
   }

   /**
    * On the first call it adds the account, creates the retry scheduler with its callback and the
    * CPU wake lock, configures the image loader and takes the Wi-Fi lock. Later calls do nothing
    * until releaseServices clears the flag.
    */
   public static synchronized void initServices() {
      if(!initialized) {
         addVippieAccount(appContext);
         initialized = true;
         // The null checks keep an existing scheduler or wake lock instead of replacing it;
         // releaseServices sets both fields back to null.
         if(postponedRegister == null) {
            postponedRegister = new PostponedRegisterScheduler(appContext);
            postponedRegister.setListener(new PostponedRegisterCallback((byte)0));
         }

         if(sipService == null) {
            sipService = new CpuWakeLock(appContext);
         }

         // Image loader configuration: every setting not given explicitly keeps its default
         // Worked size: memoryClass 64 gives (64 - 25) / 2 = 19 MB, which is 19 * 1048576 =
         // 19922944 bytes.
         com.nostra13.universalimageloader.core.ImageLoaderConfiguration builtConfig =
               new com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder(appContext)
               .memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache(computeHeapSizeMb() * 1048576))
               .build();
         // The image loader accepts only one init per configuration, which is another reason
         // initialized guards this block.
         com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(builtConfig);
         WifiLockHelper.acquire(appContext);
      }
   }

   /**
    * Derives the image cache budget in megabytes from the process memory class. For example, a
    * memory class of 128 gives (128 - 25) / 2 = 51 using integer division; any Throwable falls
    * back to 10.
    */
   private static int computeHeapSizeMb() {
      int result;

      try {
         ActivityManager activityManager = (ActivityManager)appContext.getSystemService("activity");
         int memoryClass = activityManager.getMemoryClass();
         Log.e("VippieApplication memoryClass: " + Integer.toString(memoryClass));
         result = (memoryClass - 25) / 2;
         Log.e("VippieApplication memoryClass using custom heap size: " + Integer.toString(result));
      } catch (Throwable ex) {
         Log.e("Main memoryClass: error using default size 10");
         result = 10;
      }

      return result;
   }

   /**
    * Undoes initServices roughly in reverse order, under the same class lock, and only when
    * initialized is true.
    */
   private static synchronized void releaseServices() {
      if(initialized) {
         initialized = false;

         try {
            // Unregistering a receiver that was never registered throws IllegalArgumentException,
            // which happens when startSipRegistration never ran; the catch keeps the rest of the
            // release going.
            appContext.unregisterReceiver(screenReceiver);
         } catch (Exception ex) {
            Log.w("VippieApplication error unregistering screen state receiver: " + ex);
         }

         releaseComponents();
         if(postponedRegister != null) {
            cancelPostponedRegister();
            postponedRegister = null;
         }

         WifiLockHelper.release();
         if(sipService != null) {
            sipService.release();
            sipService = null;
         }

         if(unregisterOnExit) {
            unregisterOnExit = false;
            DatabaseHelper.reset();
         }

         // Consumed once: the flag is cleared before the activity starts, so a later release does
         // not relaunch Main again.
         if(restartMainOnExit) {
            restartMainOnExit = false;
            Intent startIntent = new Intent(appContext, Main.class);
            // 268435456 is FLAG_ACTIVITY_NEW_TASK, which Android requires when an activity is
            // started from a non-activity context such as this application.
            startIntent.addFlags(268435456);
            appContext.startActivity(startIntent);
         }

      }
   }

   /**
    * Frees only the image loader's memory cache. The isInited check skips this when initServices
    * has not yet configured the loader.
    */
   @Override
   public void onLowMemory() {
      super.onLowMemory();
      Log.w("VippieApplication.onLowMemory()");
      boolean isInited = com.nostra13.universalimageloader.core.ImageLoader.getInstance().isInited();
      if(isInited) {
         com.nostra13.universalimageloader.core.ImageLoader.getInstance().clearMemoryCache();
      }

   }

   /**
    * Tears down what onCreate and registration set up: connectivity receiver, SIP manager and
    * listener, database, location receiver, screen executor and the SIP handler thread.
    */
   @Override
   public void onTerminate() {
      super.onTerminate();
      Log.v("VippieApplication.onTerminate()");
      setAppRunning(false);
      unregisterConnectionReceiver();
      this.sipManager.stop();
      this.sipManager.removeListener(this.sipListener);
      DatabaseHelper.close();
      LocationReceiver locationReceiver = AppComponents.getInstance().getLocationReceiver();
      locationReceiver.handler.sendEmptyMessage(0);
      locationReceiver.listeners.clear();
      locationReceiver.recentMessages.clear();
      // The location receiver is unregistered from appContext, so this assumes it was registered
      // on the application context.
      appContext.unregisterReceiver(locationReceiver);

      try {
         // shutdownNow interrupts a running screen task and drops queued ones; later screen
         // broadcasts then fail inside execute, and the receiver ignores that.
         executor.shutdownNow();
      } catch (Exception ignored) {
      }

      // Quitting the looper ends the SIP handler thread and discards any messages still queued.
      // getHandler would build a new thread if it were called again afterwards.
      if(handlerHolder != null) {
         handlerHolder.getHandler().getLooper().quit();
      }

   }

   public static Context getAppContext() {
      return appContext;
   }

   /**
    * Computed on first use and cached. If the lookup fails, the field stays null and the lookup is
    * retried on the next call.
    */
   public static String getPackageNameCached() {
      if(packageName == null) {
         PackageManager packageManager = appContext.getPackageManager();

         try {
            packageName = packageManager.getPackageInfo(appContext.getPackageName(), 0).packageName;
         } catch (PackageManager.NameNotFoundException ex) {
            Log.e("VippieApplication: cannot generate package name", ex);
         }
      }

      return packageName;
   }

   public static VippieApplication.ConnectivityHelper getConnectivityHelper() {
      return connectivityHelper;
   }

   public static Components getCommonsManager() {
      return AppComponents.getInstance();
   }

   public static SettingsStore getSettings() {
      return SettingsManagerImpl.getInstance();
   }

   public static void resetSettings() {
      SettingsManagerImpl.resetInstance();
   }

   public static ContentResolver getAppContentResolver() {
      return appContext.getContentResolver();
   }

   public static MessageStore getMessagesManager() {
      return MessagesRepository.getInstance();
   }

   public static CallsLogDao getRecentsManager() {
      return CallLogImpl.getInstance();
   }

   public static ContactsDatabase getContactSearch() {
      return ContactsDatabase.getInstance();
   }

   public static VoicemailManager getVoicemailManager() {
      return VoicemailManager.getInstance();
   }

   public static String getDeviceId2() {
      TelephonyManager telephonyManager = (TelephonyManager)appContext.getSystemService("phone");
      return telephonyManager.getDeviceId();
   }

   /**
    * Keeps only digits and plus signs. For example, "+1 (555) 010-2030" becomes "+15550102030". A
    * null number throws NullPointerException.
    */
   public static String normalizeNumber(String number) {
      return number.replaceAll("[^+0-9]", "");
   }

   /**
    * An exact, case-sensitive comparison: a scheme of "SIP" or a null scheme both give false.
    */
   public static boolean isSipUri(Uri uri) {
      String scheme = uri.getScheme();
      return "sip".equals(scheme);
   }

   /**
    * Contexts that are not activities, and any DialerActivity, are left open.
    */
   public static void finishActivity(Context context) {
      if(context instanceof Activity) {
         Activity activity = (Activity)context;
         if(!(activity instanceof DialerActivity)) {
            activity.finish();
         }
      }

   }

   /**
    * The dialog is shown but not stored, so it cannot be cancelled later through
    * cancelAlertDialog; the context must be able to host a dialog, in practice an activity.
    */
   public static void showChoiceDialog(Context context, String title, String[] items, DialogInterface.OnClickListener listener) {
      AlertDialog.Builder builder = new AlertDialog.Builder(context);
      builder.setTitle(title);
      builder.setItems(items, listener);
      AlertDialog dialog = builder.create();
      dialog.show();
   }

   /**
    * Registers the connectivity receiver if it is missing, registers the screen receiver, drops
    * any pending retry and asks the SIP thread to open the manager through message 0. It always
    * returns true, even if a receiver registration failed.
    */
   public static boolean startSipRegistration() {
      Log.i("Sip trigering register");
      registerConnectionReceiver();
      IntentFilter filter = new IntentFilter();
      filter.addAction("android.intent.action.SCREEN_OFF");
      filter.addAction("android.intent.action.SCREEN_ON");
      filter.addAction("android.intent.action.USER_PRESENT");

      try {
         appContext.registerReceiver(screenReceiver, filter);
      } catch (Exception ex) {
         Log.w("VippieApplication error registering screen state receiver: " + ex);
      }

      // The scheduled retry is cancelled because the open posted next starts a fresh registration
      // cycle.
      cancelPostponedRegister();
      handlerHolder.postOpenSipManager(false);
      return true;
   }

   /**
    * Called once the account's registration data is saved: the app runs and registers it.
    */
   public static void onRegistered(Activity activity) {
      Log.d("VippieApplication.onRegistered() from " + activity);
      initServices();
      setAppRunning(true);
      startSipRegistration();
   }

   /**
    * Called once the push server confirmed the logout: no retry is left pending and the device
    * stops receiving pushes for the account.
    */
   public static void onLogout() {
      Log.d("VippieApplication.onLogout()");
      cancelPostponedRegister();
      disablePush();
   }

   /**
    * Copies the static field into a local first, so a concurrent releaseServices setting it to
    * null cannot make the check and the call see different values.
    */
   private static void cancelPostponedRegister() {
      PostponedRegisterScheduler scheduler = postponedRegister;
      if(scheduler != null) {
         scheduler.cancel();
      }

   }

   /**
    * Does nothing after releaseServices has cleared the scheduler, so no retries are queued while
    * services are down.
    */
   private static void schedulePostponedRegister(long delay) {
      PostponedRegisterScheduler scheduler = postponedRegister;
      if(scheduler != null) {
         scheduler.schedule(delay);
      }

   }

   /**
    * Same as startSipRegistration, except that it posts message 1, which opens the manager with
    * fromPush true, and it leaves the screen receiver and pending retries untouched.
    */
   public static boolean registerNow() {
      registerConnectionReceiver();
      handlerHolder.postOpenSipManager(true);
      return true;
   }

   /**
    * Creates and registers the receiver only when none exists. If registration throws, the field
    * is set back to null so the next call tries again.
    */
   private static synchronized void registerConnectionReceiver() {
      try {
         if(connectionReceiver == null) {
            Log.d("VippieApplication connection receiver registering");
            connectionReceiver = new ConnectionReceiver(appContext, connectivityHelper);
            IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
            appContext.registerReceiver(connectionReceiver, filter);
            Log.d("VippieApplication connection receiver registered");
         }
      } catch (Exception ex) {
         connectionReceiver = null;
         Log.w("VippieApplication error registering connection receiver: " + ex);
      }

   }

   /**
    * The field is cleared whether or not unregistering succeeded, so a following
    * registerConnectionReceiver always builds a fresh receiver with new previous-network values.
    */
   private static synchronized void unregisterConnectionReceiver() {
      try {
         if(connectionReceiver != null) {
            appContext.unregisterReceiver(connectionReceiver);
            Log.d("VippieApplication connection receiver unregistered");
         }
      } catch (Exception ex) {
         Log.w("VippieApplication error unregistering connection receiver: " + ex);
      }

      connectionReceiver = null;
   }

   /**
    * Runs on the SIP handler thread for messages 0 and 1. The fromPush flag reaches both the
    * servers manager and open, and the listener added here is removed again in closeSipManager.
    */
   private synchronized void openSipManager(boolean fromPush) {
      Log.d("VippieApplication Handling mSipManager open...");

      try {
         this.sipManager.getServersManager().init2(Boolean.valueOf(fromPush));
         this.sipManager.addListener(this.sipListener);
         this.sipManager.open(fromPush);
      } catch (SipManager2.SipManagerException ex) {
         Log.w("Opening sip manager error: " + ex);
      }

   }

   /**
    * Runs on the SIP handler thread for message 2. Registration goes ahead only when user name,
    * password and SIP server are non-empty and the port is above zero; otherwise it logs which
    * part is missing.
    */
   private synchronized void registerSip() {
      Log.d("VippieApplication Handling mSipManager registration...");
      SipSettings settings = SettingsManagerImpl.getInstance();
      String user = settings.getUserName();
      String password = settings.getPassword();
      String proxy = settings.getSipServer();
      int port = settings.getSipPort();
      // The local isBlank treats only null and the empty string as missing, so a value of a single
      // space counts as provided here.
      boolean userProvided = !isBlank(user);
      boolean passwordProvided = !isBlank(password);
      boolean proxyProvided = !isBlank(proxy);
      boolean portProvided = port > 0;
      if(userProvided && passwordProvided && proxyProvided && portProvided) {
         Log.v(String.format("User - userProvided: %b passwordProvided: %b proxyProvided: %b portProvided: %b - registration proceed", new Object[]{Boolean.valueOf(userProvided), Boolean.valueOf(passwordProvided), Boolean.valueOf(proxyProvided), Boolean.valueOf(portProvided)}));

         try {
            if(this.sipManager != null) {
               this.sipManager.register();
            }

            // After register, pending push messages are checked in the same try block, so an
            // exception from either is logged and the handler thread keeps running.
            this.sipManager.checkForPendingPushMessages();
         } catch (Exception ex) {
            Log.w("Error while registering", ex);
         }
      } else {
         Log.v(String.format("User - userProvided: %b passwordProvided: %b proxyProvided: %b portProvided: %b - registration aborted", new Object[]{Boolean.valueOf(userProvided), Boolean.valueOf(passwordProvided), Boolean.valueOf(proxyProvided), Boolean.valueOf(portProvided)}));
      }

   }

   /**
    * The three pendingIntent accessors all lock the class, so a check followed by a get from
    * another thread can still see a different value in between.
    */
   public static synchronized boolean hasPendingIntent() {
      return pendingIntent != null;
   }

   public static synchronized Intent getPendingIntent() {
      return pendingIntent;
   }

   public static synchronized void setPendingIntent(Intent intent) {
      pendingIntent = intent;
   }

   /**
    * Drops queued register messages and posts message 5 so the manager learns of the change right
    * away; a register posted later by scheduleRegister then runs after it on the same thread.
    */
   public static void postNetworkChanged() {
      VippieApplication.SipHandlerHolder handlerHolder = VippieApplication.handlerHolder;
      ((VippieApplication.SipHandlerHolder)handlerHolder).getHandler().removeMessages(2);
      ((VippieApplication.SipHandlerHolder)handlerHolder).getHandler().sendEmptyMessage(5);
   }

   /**
    * Debounces registration. Every call removes the queued message 2 and posts a new one 6000 ms
    * later, so broadcasts at 0 s, 2 s and 4 s lead to a single register at 10 s.
    */
   public static void scheduleRegister() {
      VippieApplication.SipHandlerHolder handlerHolder = VippieApplication.handlerHolder;
      ((VippieApplication.SipHandlerHolder)handlerHolder).getHandler().removeMessages(2);
      ((VippieApplication.SipHandlerHolder)handlerHolder).getHandler().sendEmptyMessageDelayed(2, 6000L);
   }

   /**
    * Cancelling a dialog whose window is already gone can throw IllegalArgumentException; that
    * case is only logged.
    */
   public static void cancelAlertDialog() {
      if(alertDialog != null) {
         try {
            alertDialog.cancel();
         } catch (IllegalArgumentException ex) {
            Log.d("Alert dialog was canceled before");
         }
      }

   }

   /**
    * Unlike StringUtils.isBlank used elsewhere, this treats only null and "" as blank.
    */
   private static boolean isBlank(String s) {
      return s == null || s.equals("");
   }

   /**
    * The resource id travels in arg1 and the arguments in obj. Calling with no arguments passes an
    * empty array rather than null, so UiHandler takes the formatting path.
    */
   public static void showToastMessage(int resourceId, Object... args) {
      Message msg = uiHandler.obtainMessage(6, resourceId, 0, args);
      uiHandler.sendMessage(msg);
   }

   /**
    * Runs in a fixed order: stop connectivity tracking, clear the pending intent, mark the app as
    * not running, stop the SIP manager on the calling thread, clear notifications, broadcast
    * com.ralretra.FINISH to open activities, then release services and reset the name resolver.
    */
   public final void exit(boolean notificationsPreserve) {
      Log.d("VippieApplication.Application exit");
      unregisterConnectionReceiver();
      setClosing(false);
      if(hasPendingIntent()) {
         setPendingIntent((Intent)null);
      }

      // Clearing appRunning here makes ConnectionReceiver and the retry callback stop triggering
      // registration while the shutdown continues.
      setAppRunning(false);
      this.closeSipManager();
      if(!notificationsPreserve) {
         NotificationHelper.hideAllNotifications(appContext);
      }

      NotificationHelper.hideRegisterNotification(appContext);
      Log.d("Closing all activities");
      // Activities that listen for this action close themselves; the broadcast goes out before
      // releaseServices so the relaunch from restartMainOnExit comes after it.
      Intent intent = new Intent("com.ralretra.FINISH");
      appContext.sendBroadcast(intent);
      releaseServices();
      nameResolver.reset();
   }

   /**
    * Called directly from exit on the caller's thread and through message 4 on the SIP handler
    * thread.
    */
   private void closeSipManager() {
      Log.v("Handling sipManger close...");
      this.sipManager.stop();
      this.sipManager.removeListener(this.sipListener);
   }

   public static synchronized void setAppRunning(boolean val) {
      appRunning = val;
   }

   public static synchronized boolean isAppRunning() {
      return appRunning;
   }

   public static void setAutoRegisterOnNetwork(boolean val) {
      autoRegisterOnNetwork = val;
   }

   public static void setPlaceholderNumber(String number) {
      placeholderNumber = number;
   }

   /**
    * Returns the empty string when the package lookup fails, so callers never receive null from
    * the catch path.
    */
   public static String getVersionName() {
      String version = "";

      try {
         PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
         version = packageInfo.versionName;
      } catch (Exception ex) {
         Log.e(ex);
      }

      return version;
   }

   public static void setClosing(boolean val) {
      if(val) {
         closing = true;
      } else {
         closing = false;
      }

   }

   public static boolean isClosing() {
      return closing;
   }

   /**
    * Turns on the push registrar and refreshes the receiver's registration state; disablePush
    * below mirrors it with false.
    */
   public static void enablePush() {
      PushRegistrar.setEnabled(appContext, true);
      VippiePushReceiver.refreshRegistrationState(appContext, true);
   }

   public static void disablePush() {
      PushRegistrar.setEnabled(appContext, false);
      VippiePushReceiver.refreshRegistrationState(appContext, false);
   }

   /**
    * Drops queued register messages and posts close (4); startSipRegistration then posts open (0).
    * The single handler thread processes these in order, so the close always completes before the
    * reopen.
    */
   public static void restartRegistration() {
      VippieApplication.SipHandlerHolder handlerHolder = VippieApplication.handlerHolder;
      ((VippieApplication.SipHandlerHolder)handlerHolder).getHandler().removeMessages(2);
      ((VippieApplication.SipHandlerHolder)handlerHolder).getHandler().sendEmptyMessage(4);
      // This also registers the receivers again and cancels any scheduled retry.
      startSipRegistration();
   }

   public static ArrayList<String> getPendingNumbers() {
      return pendingNumbers;
   }

   public static synchronized void addPendingNumber(String number) {
      pendingNumbers.add(number);
   }

   public static synchronized void removePendingNumber(String number) {
      pendingNumbers.remove(number);
   }

   public static boolean isForeground() {
      return foreground;
   }

   /**
    * A true value marks the screen as on immediately, while the foreground value itself is applied
    * 3000 ms later through message 7. Removing the earlier message 7 means that calls with false
    * at 0 s and true at 1 s apply only true, at 4 s.
    */
   public static void scheduleForeground(boolean val) {
      if(val) {
         screenOn = true;
      }

      uiHandler.removeMessages(7);
      Message message = uiHandler.obtainMessage(7);
      message.obj = Boolean.valueOf(val);
      uiHandler.sendMessageDelayed(message, 3000L);
      Log.v(String.format("Application set foreground scheduled: %b", new Object[]{Boolean.valueOf(val)}));
   }

   // The app counts as foreground while visible with the screen on, or while a call is active
   public final void updateForegroundState() {
      // With foreground true, screenOn false and no active call, the result is false. An active
      // call alone yields true whatever the other two flags are.
      boolean baseForeground = foreground;
      boolean activeCall = this.callsStateHolder.activeCall != null;
      boolean newForeground = baseForeground && screenOn || activeCall;
      Log.v(String.format("VippieApplication check foreground:%b (baseForegroundState:%b screenOn:%b activeCall:%b)", new Object[]{Boolean.valueOf(newForeground), Boolean.valueOf(baseForeground), Boolean.valueOf(screenOn), Boolean.valueOf(activeCall)}));
      Log.v(String.format("VippieApplication update foreground:%b prevForeground:%b", new Object[]{Boolean.valueOf(newForeground), Boolean.valueOf(foreground)}));
      // onForegroundChanged runs only on an actual change, so repeated screen events with the same
      // outcome do not start registration again.
      if(foreground != newForeground) {
         foreground = newForeground;
         onForegroundChanged(newForeground);
      }

   }

   /**
    * Only the change to foreground starts registration; moving to the background triggers nothing
    * here.
    */
   private static void onForegroundChanged(boolean isForeground) {
      if(isForeground) {
         startSipRegistration();
      }
   }

   public static void clearStateListener() {
      stateListener = null;
   }

   /**
    * Drops the references to the commons sink and the logger so they can be collected once
    * services are released.
    */
   private static synchronized void releaseComponents() {
      Sink previous = commonsComponent;
      commonsComponent = null;
      VippieApplication.logger = null;
   }

   /**
    * Lazily caches the application's AssetManager; the first caller must run after the constructor
    * has set appContext.
    */
   public static AssetManager getAssetManager() {
      if(assets == null) {
         assets = appContext.getAssets();
      }

      return assets;
   }

   public static NameResolver getNameResolver() {
      return nameResolver;
   }

   /**
    * Account name and password input both come from the app_name string, with the password stored
    * as its MD5 hash. The account is added only when hasAccount reports none by that name, and
    * addAccountExplicitly returns false if the system refuses it.
    */
   public static void addVippieAccount(Context ctx) {
      String vippieAccount = ctx.getString(R.string.app_name);
      String cid = ctx.getString(R.string.app_name);
      boolean exists = AccountAuthenticatorService.hasAccount(ctx, vippieAccount);
      Log.v("VippieApplication vippieId account added: " + exists);
      if(!exists) {
         Account account = new Account(vippieAccount, ctx.getString(com.ralretra.connect.R.string.account_type));
         boolean result = AccountManager.get(ctx).addAccountExplicitly(account, StringUtils.md5(cid), null);
         Log.d("VippieApplication vippieId account " + result);
      }

   }

   static {
      // Runs once when the class loads, before the constructor, so these values are in place even
      // for static calls made before onCreate.
      pendingIntent = null;
      initialized = false;
      unregisterOnExit = false;
      restartMainOnExit = false;
      nameResolver = new WebApiServersProvider();
      placeholderNumber = "number!@#";
      autoRegisterOnNetwork = false;
      executor = Executors.newSingleThreadExecutor();
      closing = false;
      uiHandler = new VippieApplication.UiHandler();
      pendingNumbers = new ArrayList<String>();
      // Each broadcast is handed to the single-thread executor, so onReceive returns quickly and
      // updates happen one at a time under the class lock.
      screenReceiver = new BroadcastReceiver() {
         @Override
         public final void onReceive(Context context, final Intent intent) {
            try {
               // SCREEN_ON is part of the filter but has no branch here; the screen counts as on
               // again only after USER_PRESENT, that is once the device is unlocked.
               VippieApplication.executor.execute(new Runnable() {
                  @Override
                  public final void run() {
                     // Holds the same lock as UiHandler's message 7, so screenOn and foreground
                     // are never changed by both at once.
                     synchronized(VippieApplication.class) {
                     String action = intent.getAction();
                     if("android.intent.action.SCREEN_OFF".equals(action)) {
                        VippieApplication.screenOn = false;
                        VippieApplication.getInstance().updateForegroundState();
                     }

                     if("android.intent.action.USER_PRESENT".equals(action)) {
                        VippieApplication.screenOn = true;
                        VippieApplication.getInstance().updateForegroundState();
                     }
                     }

                  }
               });
            } catch (Exception ignored) {
            }

         }
      };
   }

   public interface StateListener {}

   /**
    * Forwards connectivity changes to one optional listener; with no listener, notifyConnectivity
    * does nothing.
    */
   public static final class ConnectivityHelper {
      public ConnectivityHelper.ConnectionListener listener = null;
      ConnectivityManager connectivityManager;

      public ConnectivityHelper(Context ctx) {
         this.connectivityManager = (ConnectivityManager)ctx.getSystemService("connectivity");
      }

      public final void notifyConnectivity(boolean isConnected) {
         if(this.listener != null) {
            if(isConnected) {
               this.listener.onConnected();
            } else {
               this.listener.onDisconnected();
            }
         }

      }

      /**
       * Any active network counts as connected here, even one whose state is not yet CONNECTED,
       * unlike the stricter isInternetAvailable.
       */
      public final boolean isConnected() {
         return this.connectivityManager.getActiveNetworkInfo() != null;
      }

      public interface ConnectionListener {
         void onConnected();

         void onDisconnected();
      }
   }

   /**
    * Remembers the active network and local IPv4 address from construction and after each
    * broadcast, and compares them with the current ones to tell a real network switch from a
    * repeated notice.
    */
   public static final class ConnectionReceiver extends BroadcastReceiver {
      private NetworkInfo previousNetwork;
      private String previousNetworkName;
      private ConnectivityHelper connectivityHelper;

      /**
       * The initial previous values come from construction time, so the first broadcast is
       * compared against the network present when the receiver was registered.
       */
      public ConnectionReceiver(Context context, ConnectivityHelper connectivityHelper) {
         this.previousNetworkName = getLocalIpAddress();
         ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService("connectivity");
         this.previousNetwork = connectivityManager.getActiveNetworkInfo();
         this.connectivityHelper = connectivityHelper;
      }

      @Override
      public final void onReceive(Context context, Intent intent) {
         // The helper's listener is told about the connection first, before and independent of the
         // registration decision below.
         this.connectivityHelper.notifyConnectivity(this.connectivityHelper.isConnected());
         boolean noConnectivity = intent.getBooleanExtra("noConnectivity", false);
         String reason = intent.getStringExtra("reason");
         boolean isFailover = intent.getBooleanExtra("isFailover", false);
         ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService("connectivity");
         NetworkInfo currentNetwork = connectivityManager.getActiveNetworkInfo();
         NetworkInfo otherNetwork = (NetworkInfo)intent.getParcelableExtra("otherNetwork");
         String currentNetworkName = getLocalIpAddress();
         Log.i("ConnectionReceiver: noConnectivity=" + noConnectivity);
         Log.i("ConnectionReceiver: currentNetworkInfo=" + reason);
         Log.i("ConnectionReceiver: isFailover=" + isFailover);
         Log.i("ConnectionReceiver: currentNetworkInfo=" + currentNetwork);
         Log.i("ConnectionReceiver: currentNetworkInfo=" + currentNetworkName);
         Log.i("ConnectionReceiver: previousNetworkInfo=" + this.previousNetwork);
         Log.i("ConnectionReceiver: previousNetworkInfo=" + this.previousNetworkName);
         Log.i("ConnectionReceiver: otherNetworkInfo=" + otherNetwork);

         try {
            // Three outcomes: connected while running checks for a change and schedules a
            // register; connected while not running does nothing more; a network that is missing
            // or not connected always posts a network change.
            if(currentNetwork != null) {
               if(currentNetwork.getState() == NetworkInfo.State.CONNECTED) {
                  boolean isRunning = VippieApplication.isAppRunning();
                  Log.d("Connection established appRunning: " + isRunning);
                  if(isRunning) {
                     // A changed network type or local IPv4 address means the registration must be renewed
                     boolean sameAddress = currentNetworkName == null ? this.previousNetworkName == null : currentNetworkName.equals(this.previousNetworkName);
                     boolean hasNetworkChanged = this.previousNetwork == null || currentNetwork != null && (this.previousNetwork.getType() != currentNetwork.getType() || this.previousNetwork.getType() == currentNetwork.getType() && !sameAddress);
                     Log.i("ConnectionReceiver: hasNetworkChanged=" + hasNetworkChanged);
                     if(hasNetworkChanged) {
                        VippieApplication.postNetworkChanged();
                     }

                     VippieApplication.scheduleRegister();
                  }
               } else {
                  VippieApplication.postNetworkChanged();
               }
            } else {
               VippieApplication.postNetworkChanged();
            }
         } catch (Exception ex) {
            Log.w("Error while handling connectivity state change: " + ex);
         }

         // Stored even when the handling above threw, so the next broadcast compares against this
         // one.
         this.previousNetwork = currentNetwork;
         this.previousNetworkName = currentNetworkName;
      }

      /**
       * Returns the first non-loopback address whose text matches a dotted-quad IPv4 pattern, in
       * the order the system lists interfaces. IPv6 addresses are skipped, and null comes back
       * when none matches or listing fails.
       */
      private static String getLocalIpAddress() {
         try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();

            while(interfaces.hasMoreElements()) {
               NetworkInterface networkInterface = interfaces.nextElement();
               Enumeration<InetAddress> inetAddresses = networkInterface.getInetAddresses();

               while(inetAddresses.hasMoreElements()) {
                  InetAddress inetAddress = inetAddresses.nextElement();
                  if(!inetAddress.isLoopbackAddress()) {
                     String hostAddress = inetAddress.getHostAddress();
                     boolean isIPv4 = hostAddress.matches("\\b(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\b");
                     if(isIPv4) {
                        return hostAddress;
                     }
                  }
               }
            }
         } catch (Exception ex) {
            Log.e(ex.toString());
         }

         return null;
      }
   }

   /**
    * Receives the scheduler's register requests, for retries and for later attempts after the
    * network was missing.
    */
   private static final class PostponedRegisterCallback implements PostponedRegisterScheduler.Listener {
      private PostponedRegisterCallback() {
      }

      PostponedRegisterCallback(byte b) {
         this();
      }

      /**
       * When the app is running with internet, it optionally posts a network change (forced) and
       * then starts registration. With no internet it checks again in 30000 ms, and when the app
       * is not running it starts nothing.
       */
      @Override
      public final void onRegisterRequest(boolean forced) {
         try {
            Log.d("Register triggered by scheduled MSG_POSTPONED_REGISTER");
            boolean running = VippieApplication.isAppRunning();
            boolean connectionAvailable = VippieApplication.isInternetAvailable();
            Log.d(String.format("Register if possible appRunning:%b internetConnectionAvailable:%b", new Object[]{Boolean.valueOf(running), Boolean.valueOf(connectionAvailable)}));
            if(running) {
               if(VippieApplication.isInternetAvailable()) {
                  if(forced) {
                     Log.d("Forced unregister before registering");
                     VippieApplication.postNetworkChanged();
                  }

                  VippieApplication.startSipRegistration();
               } else {
                  VippieApplication.schedulePostponedRegister(30000L);
               }
            }

            // acquireFor(10000L) is called on every path that reaches here, including when the app
            // is not running; if sipService is null, the exception is caught and logged.
            VippieApplication.sipService.acquireFor(10000L);
         } catch (Exception ex) {
            Log.w("VippieApplication onRegisterRequest error: " + ex);
         }

      }
   }

   /**
    * Reacts to SIP manager callbacks from the manager's own threads and feeds work back through
    * the SIP handler messages.
    */
   private final class SipListener implements SipManager2.SipManagerListener {
      private SipListener() {
      }

      @Override
      public final void onRegistered() {
         Log.i("SipManager.onOpen");
      }

      /**
       * When the manager is ready, this clears its codec list, marks the call state holder as
       * registered, requests a call snapshot, posts an immediate register if credentials exist and
       * shows the registration notification.
       */
      @Override
      public final void onManagerChanged(SipManager2 sipManager) {
         Log.d("VippieApplication mSipManager ready");
         // getCodecList returns a list that this clears in place, before any registration is
         // posted below.
         sipManager.getCodecList().clear();

         try {
            VippieApplication.this.callsStateHolder.register(true);
            SipCallsManagerStateHolder stateHolder = VippieApplication.this.callsStateHolder;
            VippieApplication.getInstance().sipManager.getCallManager().requestCallsSnapshot(stateHolder);
         } catch (CallManager.CallManagerException ex) {
            Log.w("VippieApplication sipCallsManagerStateHolder refresh error: " + ex);
         }

         if(VippieApplication.isRegisterPossible()) {
            Log.d("VippieApplication handleSipManagerRegister");
            // Removing queued message 2 first replaces a delayed register from scheduleRegister
            // with this immediate one, so only one register runs.
            VippieApplication.SipHandlerHolder handlerHolder = VippieApplication.handlerHolder;
            ((VippieApplication.SipHandlerHolder)handlerHolder).getHandler().removeMessages(2);
            ((VippieApplication.SipHandlerHolder)handlerHolder).getHandler().sendEmptyMessage(2);
         }

         NotificationHelper.showRegisterNotification(VippieApplication.appContext);
      }

      @Override
      public final void onUnregistered() {
         Log.w("SipManager.onClose");
         VippieApplication.this.callsStateHolder.register(false);
      }

      @Override
      public final void onConnected() {
         Log.v("SipManager.onRegistrationStarted()");
         NotificationHelper.showRegisterNotification(VippieApplication.appContext);
      }

      /**
       * Status 200 resets the failure count and cancels any pending retry and alert dialog. Status
       * 0 changes nothing. Any other status schedules a retry when automatic reregistration and
       * internet are both available, and otherwise cancels the scheduled retry.
       */
      @Override
      public final void onRegistrationStatusChanged(int newStatus, int previousStatus, String reason) {
         switch(newStatus) {
         case 200:
            VippieApplication.invalidRegAttempts = 0;
            VippieApplication.cancelPostponedRegister();
            VippieApplication.cancelAlertDialog();
            break;
         default:
            if(newStatus != 0) {
               boolean autoReregisterEnabled = VippieApplication.autoReregister;
               boolean isInternetAvailable = VippieApplication.isInternetAvailable();
               Log.d(String.format("AutoReregister enabled: %b internet: %b invalidRegAttempts: %d", new Object[]{Boolean.valueOf(autoReregisterEnabled), Boolean.valueOf(isInternetAvailable), Integer.valueOf(VippieApplication.invalidRegAttempts)}));
               int delay;
               if(autoReregisterEnabled && isInternetAvailable) {
                  // Retry quickly for the first attempts, then back off
                  VippieApplication.invalidRegAttempts = VippieApplication.invalidRegAttempts + 1;
                  // Failures one to five wait 5000 ms each; the sixth and later wait 30000 ms,
                  // until a status of 200 sets the count back to zero.
                  delay = VippieApplication.invalidRegAttempts <= 5?5000:30000;
                  Log.d("Next registration attempt after: " + delay);
                  VippieApplication.cancelPostponedRegister();
                  VippieApplication.schedulePostponedRegister((long)delay);
               } else if(VippieApplication.postponedRegister != null) {
                  VippieApplication.postponedRegister.cancel();
               }
            }
         }

         // The notification is refreshed only when the status actually differs from the previous
         // one, for any status code including 200 and 0.
         if(previousStatus != newStatus) {
            NotificationHelper.showRegisterNotification(VippieApplication.appContext);
         }

      }

      @Override
      public final void onDisconnected() {
      }

      SipListener(byte b) {
         this();
      }
   }

   /**
    * Owns the single SIP worker handler. Every SIP open, register, close and network-change action
    * goes through it, so those actions never run concurrently with each other.
    */
   private final class SipHandlerHolder {
      private Handler handler;

      private SipHandlerHolder() {
      }

      /**
       * fromPush selects message 1 instead of 0; both reach openSipManager with the matching flag.
       */
      public final void postOpenSipManager(boolean fromPush) {
         if(fromPush) {
            this.getHandler().sendEmptyMessage(1);
         } else {
            this.getHandler().sendEmptyMessage(0);
         }

      }

      /**
       * Synchronized so that concurrent first callers build only one handler; it runs on the
       * Looper supplied by a new LooperHolder.
       */
      final synchronized Handler getHandler() {
         if(this.handler == null) {
            LooperHolder looperHolder = new LooperHolder();
            this.handler = new SipMessageHandler(looperHolder.getLooper());
         }

         return this.handler;
      }

      SipHandlerHolder(byte b) {
         this();
      }

      /**
       * An inner class of the holder, so it reaches the application through
       * VippieApplication.this, which requires the holder to be created inside an instance, as
       * onCreate does.
       */
      private final class SipMessageHandler extends Handler {
         public SipMessageHandler(Looper looper) {
            super(looper);
         }

         @Override
         public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Codes 3 and 5 catch SipManagerException locally so a failure does not stop the
            // handler thread; unknown codes are ignored.
            switch(msg.what) {
            case 0:
               VippieApplication.this.openSipManager(false);
               break;
            case 1:
               VippieApplication.this.openSipManager(true);
               break;
            case 2:
               VippieApplication.getInstance().registerSip();
               break;
            case 3:
               try {
                  VippieApplication.this.sipManager.unregister();
               } catch (SipManager2.SipManagerException ex) {
                  Log.w("Error while unregistering", ex);
               }
               break;
            case 4:
               VippieApplication.this.closeSipManager();
               break;
            case 5:
               try {
                  VippieApplication.this.sipManager.networkChanged();
               } catch (SipManager2.SipManagerException ex) {
                  Log.w("Error while unregistering", ex);
               }
            }

         }
      }
   }

   /**
    * Runs on the Looper chosen when the class loaded. Message 5 shows a string toast, 6 shows a
    * toast from a resource id with optional format arguments, and 7 applies a delayed foreground
    * value.
    */
   protected static final class UiHandler extends Handler {
      @Override
      public final void handleMessage(Message msg) {
         String alertMessage;
         boolean foregroundVal;
         // Toast duration 1 is Toast.LENGTH_LONG.
         switch(msg.what) {
         case 5:
            alertMessage = (String)msg.obj;
            Toast.makeText(VippieApplication.appContext, alertMessage, 1).show();
            return;
         case 6:
            int resId = msg.arg1;
            String text = null;
            Object[] args = (Object[])msg.obj;
            if(args != null) {
               text = VippieApplication.appContext.getString(resId, args);
            } else {
               text = VippieApplication.appContext.getString(resId);
            }

            Toast.makeText(VippieApplication.appContext, text, 1).show();
            break;
         case 7:
            foregroundVal = ((Boolean)msg.obj).booleanValue();
            // Applies the value from scheduleForeground directly, without considering screenOn or
            // active calls, and starts registration only when the value actually changes.
            synchronized(VippieApplication.class) {
            if(VippieApplication.foreground != foregroundVal) {
               VippieApplication.foreground = foregroundVal;
               VippieApplication.onForegroundChanged(foregroundVal);
               Log.v(String.format("Application set foreground: %b", new Object[]{Boolean.valueOf(foregroundVal)}));
            } else {
               Log.v(String.format("Application set foreground skipped, app is in foreground: %b", new Object[]{Boolean.valueOf(foregroundVal)}));
            }
            }
         }

      }
   }
}
