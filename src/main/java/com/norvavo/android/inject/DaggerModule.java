/*
 * Holds the construction recipes for the app's dependencies. Each provide method builds or looks
 * up one object from the application context, the Configuration given at construction, or
 * arguments passed in by its caller, such as the DaggerModule$$Provide...Factory classes that call
 * these methods on every get(). Several results depend on the configuration: it picks the QA or
 * market client, the production or plain packet uploader, and the beta or plain password dialog.
 * No provide method stores what it returns, so many calls yield a fresh object, while the
 * executors and the network interface come from shared constants.
 */
package com.norvavo.android.inject;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.WindowManager;

import com.norvavo.android.Applause;
import com.norvavo.android.auth.AuthStorage;
import com.norvavo.android.common.AppInfo;
import com.norvavo.android.common.SdkProperties;
import com.norvavo.android.conditions.ManifestProvider;
import com.norvavo.android.conditions.network.WifiNetworkingCondition;
import com.norvavo.android.config.Configuration;
import com.norvavo.android.db.Dao;
import com.norvavo.android.db.DbInterface;
import com.norvavo.android.dialog.BetaPasswordLoginDialog;
import com.norvavo.android.dialog.DisableAppDialog;
import com.norvavo.android.dialog.LoginDialogWrapper;
import com.norvavo.android.dialog.PasswordLoginDialog;
import com.norvavo.android.dialog.QuickLoginDialog;
import com.norvavo.android.dialog.TestCycleDialog;
import com.norvavo.android.dialog.report.ReportDialogWrapper;
import com.norvavo.android.dialog.tutorial.TutorialDialog;
import com.norvavo.android.exception.CaughtExceptionInterface;
import com.norvavo.android.executors.DatabaseExecutor;
import com.norvavo.android.executors.ImageExecutor;
import com.norvavo.android.executors.NetworkExecutor;
import com.norvavo.android.log.Logger;
import com.norvavo.android.log.LoggerInterface;
import com.norvavo.android.logic.AbstractClient;
import com.norvavo.android.logic.ConditionWatcher;
import com.norvavo.android.logic.ContextualFeedbackReceiver;
import com.norvavo.android.logic.IdentifyFinishedListener;
import com.norvavo.android.logic.ImageOperationManager;
import com.norvavo.android.logic.MarketClient;
import com.norvavo.android.logic.QaClient;
import com.norvavo.android.logic.QaIdentifyHandler;
import com.norvavo.android.model.BugModel;
import com.norvavo.android.model.FeedbackModel;
import com.norvavo.android.navigation.NavigationCenter;
import com.norvavo.android.notification.Notifier;
import com.norvavo.android.notification.UploadNotification;
import com.norvavo.android.protocol.ApiAdapter;
import com.norvavo.android.protocol.ApiInterface;
import com.norvavo.android.protocol.ApiResponseCache;
import com.norvavo.android.protocol.NetworkInterface;
import com.norvavo.android.protocol.login.LoginRequest;
import com.norvavo.android.protocol.model.BootstrapConfiguration;
import com.norvavo.android.protocol.model.Permission;
import com.norvavo.android.protocol.model.Version;
import com.norvavo.android.report.AttachmentType;
import com.norvavo.android.report.ReportImpl;
import com.norvavo.android.report.ReportInterface;
import com.norvavo.android.report.ScreenshotHelper;
import com.norvavo.android.report.camera.CameraImportManager;
import com.norvavo.android.report.video.RecordingSession;
import com.norvavo.android.session.QaLoginHandler;
import com.norvavo.android.session.Session;
import com.norvavo.android.session.packet.PacketUploader;
import com.norvavo.android.session.packet.ProductionPacketUploader;
import com.norvavo.android.ui.util.LocalAsyncImageLoader;
import com.norvavo.android.ui.util.PreferencesStore;
import com.norvavo.android.ui.util.SmallBitmapCache;
import com.norvavo.android.util.AttachmentTypeProvider;
import com.norvavo.android.util.BitmapUtils;
import com.norvavo.android.util.MediaProjectionManagerWrapper;
import com.norvavo.android.util.ShakeDetector;
import com.norvavo.android.util.VersionProvider;
import com.norvavo.android.util.WifiState;
import com.norvavo.android.util.monitor.WindowManagerWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DaggerModule {

    /**
     * Seeded from the clock once, in the constructor, and drawn on by provideTempFile to vary
     * cache file names.
     */
    Random random;

    private final Context context;
    private Configuration configuration;

    public DaggerModule(Context context, Configuration configuration) {
        random = new Random(System.currentTimeMillis());
        // Keeps the application context instead of the one passed in, so objects built from this
        // field do not hold on to a shorter-lived context such as an activity.
        this.context = context.getApplicationContext();
        this.configuration = configuration;
    }

    public Context provideContext() {
        return context;
    }

    public Configuration provideConfiguration() {
        return configuration;
    }

    public WindowManager provideWindowManager(Context context) {
        return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public WindowManagerWrapper provideWindowManagerWrapper(WindowManager windowManager) {
        return new WindowManagerWrapper(windowManager);
    }

    public AuthStorage provideAuth() {
        return new AuthStorage();
    }

    /**
     * Each call builds a new Dao over the database named sdk.db; callers that must share one
     * database object need to share the returned instance.
     */
    public DbInterface provideDbInterface() {
        return new Dao(context, "sdk.db");
    }

    public SdkProperties provideSdkProperties(Context context) {
        return new SdkProperties(context);
    }

    public ManifestProvider provideManifest() {
        return new ManifestProvider(context);
    }

    public VersionProvider provideVersion() {
        return new VersionProvider();
    }

    /**
     * Bound to the main looper, so anything posted to this handler runs on the UI thread whichever
     * thread called this method.
     */
    public Handler provideHandler() {
        return new Handler(Looper.getMainLooper());
    }

    WifiNetworkingCondition provideWifiNetworkCondition(WifiManager manager, ConnectivityManager connectivityManager){
        return new WifiNetworkingCondition(manager, connectivityManager);
    }

    AssetManager provideAssetManager() {
        return context.getAssets();
    }

    /**
     * Only configuration.mode decides: QA mode gets a QaClient and every other mode a
     * MarketClient.
     */
    public AbstractClient provideClient(SdkProperties sdk) {
        if (Applause.Mode.QA == configuration.mode) {
            return new QaClient();
        }
        return new MarketClient();
    }

    /**
     * The client itself is handed out as the exception interface, so caught exceptions go to the
     * same object given as the argument.
     */
    public CaughtExceptionInterface provideExceptionInterface(AbstractClient abstractClient) {
        return abstractClient;
    }

    /**
     * Returns whichever session is active at the moment of the call; a Session already injected
     * does not follow later changes on the client.
     */
    public Session provideSession(AbstractClient abstractClient) {
        return abstractClient.getActiveSession();
    }

    /**
     * Reads the permission from the cached bootstrap; if getBootstrap() returns null this throws
     * NullPointerException, and the factory rejects a null permission.
     */
    public Permission provideBootstrapPermission(ApiResponseCache apiResponseCache) {
        return apiResponseCache.getBootstrap().permission;
    }

    /**
     * Version and display name are looked up for the package named by context.getPackageName(),
     * and the API key comes from the configuration argument, not from this module's field.
     */
    public AppInfo provideAppInfo(Context context, Configuration configuration) {
        Version appVersion = com.norvavo.android.util.System.getApplicationVersion(context);
        String appName = com.norvavo.android.util.System.getApplicationName(context, context.getPackageName());
        return new AppInfo(appName, appVersion, configuration.apiKey);
    }

    public SmallBitmapCache provideBitmapCache(Context context) {
        // getMemoryClass reports the app's heap limit in megabytes.
        int memClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        int memory = 1024 * 1024 * memClass;
        // With a 64 MB class: 1024 * 1024 * 64 = 67108864 bytes, and 67108864 / 24 = 2796202,
        // which becomes the cache size.
        int cacheSize = memory / 24;
        return new SmallBitmapCache(cacheSize);
    }

    public TutorialDialog provideTutorialDialog(Context context) {
        return new TutorialDialog(context);
    }

    public TestCycleDialog provideTestCycleDialog(Context context) {
        return new TestCycleDialog(context);
    }

    public QuickLoginDialog provideQuickLoginDialog(Context context) {
        return new QuickLoginDialog(context);
    }

    /**
     * Beta configuration swaps in BetaPasswordLoginDialog, which the return type shows is a
     * PasswordLoginDialog, so callers handle one type either way.
     */
    public PasswordLoginDialog providePasswordLoginDialog(Context context) {
        if (configuration.betaEnabled) {
            return new BetaPasswordLoginDialog(context);
        }
        return new PasswordLoginDialog(context);
    }

    public ApiInterface provideApiInterface(Context context, NetworkInterface network) {
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        // Checks at run time whether this package holds the INTERNET permission; with it, calls go
        // through an ApiAdapter over the given NetworkInterface, and without it callers get
        // ApiInterface.NO_INTERNET_INTERFACE, so neither path returns null.
        int result = pm.checkPermission(Manifest.permission.INTERNET, packageName);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return new ApiAdapter(network);
        }
        return ApiInterface.NO_INTERNET_INTERFACE;
    }

    /**
     * FEATURE_CAMERA stands for a back-facing camera, so a device with only a front camera reports
     * false.
     */
    public boolean provideHasCamera(Context context) {
        PackageManager pm = context.getPackageManager();
        return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    /**
     * The same SIMPLE_NETWORK_INTERFACE constant is returned on every call.
     */
    public NetworkInterface provideNetworkInterface() {
        return NetworkInterface.SIMPLE_NETWORK_INTERFACE;
    }

    public UploadNotification provideUploadNotification() {
        return new UploadNotification();
    }

    public Notifier provideNotifier() {
        return new Notifier();
    }

    /**
     * The detector gets this module's own Configuration together with the sensor service passed
     * in.
     */
    public ShakeDetector provideShakeDetector(SensorManager sensorManager) {
        return new ShakeDetector(sensorManager, configuration);
    }

    public LoginDialogWrapper provideLoginDialogWrapper() {
        return new LoginDialogWrapper();
    }

    /**
     * Built from the module's application context rather than a Context argument, unlike the other
     * dialogs here.
     */
    public DisableAppDialog provideDisableAppDialog() {
        return new DisableAppDialog(context);
    }

    public QaLoginHandler provideQaLoginHandler(AbstractClient abstractClient) {
        return new QaLoginHandler(abstractClient);
    }

    public IdentifyFinishedListener provideIdentifyFinishedListener() {
        return new IdentifyFinishedListener();
    }

    public LoggerInterface provdeLoggerInterface() { return new Logger(); }

    public ReportInterface provideReportInterface() { return new ReportImpl(); }

    public ReportDialogWrapper provideReportDialogWrapper() {
        return new ReportDialogWrapper();
    }

    public BugModel provideBug() {
        return new BugModel();
    }

    public FeedbackModel provideFeedback() {
        return new FeedbackModel();
    }

    public LoginRequest provideLoginRequest() {
        return new LoginRequest();
    }

    public NavigationCenter provideNavigationCenter() {
        return new NavigationCenter();
    }

    public RecordingSession provideRecordingSession(Context context, Handler handler) {
        return new RecordingSession(context, handler);
    }

    public MediaProjectionManagerWrapper provideMediaProjectionManagerWrapper(Context context) {
        return new MediaProjectionManagerWrapper(context);
    }

    /**
     * The test here differs from provideClient: MARKET mode alone gets ProductionPacketUploader,
     * while QA and any other mode get the plain PacketUploader.
     */
    public PacketUploader providePacketUploader() {
        if (Applause.Mode.MARKET == configuration.mode) {
            return new ProductionPacketUploader();
        }
        return new PacketUploader();
    }

    /**
     * Undoes the current rotation so that x and y are the display's width and height at
     * ROTATION_0, because getWidth and getHeight follow the screen as it is turned.
     */
    public Point provideScreenSizePortrait(WindowManager windowManager) {
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        int screenOrientation = display.getRotation();
        // Example: a display reading 1920 wide by 1080 high at ROTATION_90 yields x 1080 and y
        // 1920; at ROTATION_0 or ROTATION_180 the values pass through unchanged.
        if (screenOrientation == Surface.ROTATION_90 || screenOrientation == Surface.ROTATION_270) {
            size.x = display.getHeight();
            size.y = display.getWidth();
        } else {
            size.x = display.getWidth();
            size.y = display.getHeight();
        }
        return size;
    }

    public ConnectivityManager provideConnectivityManager(Context context) {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public LocationManager provideLocationManager(Context context) {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public TelephonyManager provideTelephonyManager(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public WifiManager provideWifiManager(Context context) {
        return (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    public SensorManager provideSensorManager(Context context) {
        return (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * Each call starts a new single-thread executor and nothing here shuts it down, so the caller
     * owns its lifetime.
     */
    public ExecutorService provideSingleThreadExecutorService() {
        return Executors.newSingleThreadExecutor();
    }

    public PackageManager providePackageManager(Context context) {
        return context.getPackageManager();
    }

    /**
     * Names a file in the cache directory as "temp_file " followed by a random int, which may be
     * negative, as in "temp_file -42"; the file is not created here, and two calls that draw the
     * same number get the same path.
     */
    public File provideTempFile(Context context) {
        return new File(context.getCacheDir(), "temp_file " + random.nextInt());
    }

    public ContentResolver provideContentResolver(Context context) {
        return context.getContentResolver();
    }

    public LayoutInflater provideLayoutInflater(Context context) {
        return LayoutInflater.from(context);
    }

    public ArrayList<AttachmentType> provideSupportedAttachmentTypes() {
        return new AttachmentTypeProvider().getSupportedTypes();
    }

    public PreferencesStore providePreferencesStore(Context context, AppInfo appInfo, ExecutorService executorService) {
        return new PreferencesStore(context, appInfo, executorService);
    }

    public WifiState provideWifiState(ConnectivityManager connectivityManager, ManifestProvider manifestProvider) {
        // ConnectivityManager queries need ACCESS_NETWORK_STATE, so without it the state is
        // reported as UNKNOWN rather than queried.
        if (!manifestProvider.hasPermission(Manifest.permission.ACCESS_NETWORK_STATE)) {
            return WifiState.UNKNOWN;
        }
        NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Devices without Wi-Fi hardware report no network info for this type
        if (wifiNetworkInfo != null && wifiNetworkInfo.isConnectedOrConnecting()) {
            return WifiState.CONNECTING_OR_CONNECTED;
        }
        // Reached both when Wi-Fi info is missing and when it is neither connected nor connecting.
        return WifiState.DISCONNECTED;
    }

    public ConditionWatcher provideConditionWatcher(Context context) {
        return new ConditionWatcher(context);
    }

    /**
     * Like provideBootstrapPermission, this reads the cached bootstrap, and a null getBootstrap()
     * result throws NullPointerException here.
     */
    public BootstrapConfiguration provideBootstrapConfiguration(ApiResponseCache cache) {
        return cache.getBootstrap().getConfiguration();
    }

    public ContextualFeedbackReceiver provideContextualFeedbackReceiver() { return new ContextualFeedbackReceiver(); }

    public BitmapUtils provideBitmapUtils(Context context) {
        return BitmapUtils.newInstance(context);
    }

    public LocalAsyncImageLoader provideLocalAsyncTaskLoader() {
        return LocalAsyncImageLoader.newInstance();
    }

    public ScreenshotHelper provideScreenshotHelper() {
        return new ScreenshotHelper(context);
    }

    /**
     * Each call makes a new ApiResponseCache, so the bootstrap readers above see whichever
     * instance their caller passes them.
     */
    public ApiResponseCache provideApiResponseCache() {
        return new ApiResponseCache();
    }

    /**
     * The three executors here are shared DEFAULT constants, so every injection point gets the
     * same instance of each kind, unlike provideSingleThreadExecutorService.
     */
    public ImageExecutor provideImageExecutor() {
        return ImageExecutor.DEFAULT;
    }

    public DatabaseExecutor provideDatabaseExecutor() {
        return DatabaseExecutor.DEFAULT;
    }

    public NetworkExecutor provideNetworkExecutor() {
        return NetworkExecutor.DEFAULT;
    }

    public Resources provideResources(Context context) {
        return context.getResources();
    }

    public ImageOperationManager provideImageOperationManager() {
        return new ImageOperationManager();
    }

    public QaIdentifyHandler provideQaIdentifyHandler() {
        return new QaIdentifyHandler();
    }

    public CameraImportManager provideCameraImportManager() {
        return new CameraImportManager();
    }
}
