/*
 * Declares the app's object graph, which has two sides: getter methods that hand out shared
 * dependencies (loggers, executors, Android system services, session and report state), and inject
 * overloads that fill the fields of objects the app creates itself. Initializer.init builds the
 * graph from a DaggerModule, and DaggerInjector.start stores the result in a static field that
 * DaggerInjector.get returns. Until start has run, that field is null. Callers must therefore
 * check DaggerInjector.isReady first, or use getLogger and getExceptionInterface, which fall back
 * to no-op NULL objects instead of touching the graph.
 */
package com.norvavo.android.inject;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.WindowManager;

import com.norvavo.android.auth.AuthStorage;
import com.norvavo.android.common.AppInfo;
import com.norvavo.android.common.SdkProperties;
import com.norvavo.android.conditions.BuildCondition;
import com.norvavo.android.conditions.ManifestProvider;
import com.norvavo.android.conditions.bluetooth.BluetoothConditionWatcher;
import com.norvavo.android.conditions.location.CellLocationCondition;
import com.norvavo.android.conditions.location.GpsLocationCondition;
import com.norvavo.android.conditions.location.LocationConditionWatcher;
import com.norvavo.android.conditions.network.NetworkingCondition;
import com.norvavo.android.conditions.network.WifiNetworkingCondition;
import com.norvavo.android.conditions.system.SystemCondition;
import com.norvavo.android.conditions.telephony.TelephonyCondition;
import com.norvavo.android.config.Configuration;
import com.norvavo.android.db.DbInterface;
import com.norvavo.android.dialog.ApplauseDialog;
import com.norvavo.android.dialog.DisableAppDialog;
import com.norvavo.android.dialog.LoginDialog;
import com.norvavo.android.dialog.LoginDialogWrapper;
import com.norvavo.android.dialog.PasswordLoginDialog;
import com.norvavo.android.dialog.QuickLoginDialog;
import com.norvavo.android.dialog.TestCycleDialog;
import com.norvavo.android.dialog.report.ReportDialog;
import com.norvavo.android.dialog.report.ReportDialogWrapper;
import com.norvavo.android.dialog.report.ReportView;
import com.norvavo.android.dialog.report.SettingsView;
import com.norvavo.android.dialog.tutorial.TutorialDialog;
import com.norvavo.android.exception.CaughtExceptionInterface;
import com.norvavo.android.executors.DatabaseExecutor;
import com.norvavo.android.executors.ImageExecutor;
import com.norvavo.android.executors.NetworkExecutor;
import com.norvavo.android.log.LoggerInterface;
import com.norvavo.android.logic.AbstractClient;
import com.norvavo.android.logic.ConditionWatcher;
import com.norvavo.android.logic.ContextualFeedbackReceiver;
import com.norvavo.android.logic.IdentifyFinishedListener;
import com.norvavo.android.logic.ImageOperationManager;
import com.norvavo.android.logic.QaIdentifyHandler;
import com.norvavo.android.logic.SilentLoginFinishedListener;
import com.norvavo.android.model.BugModel;
import com.norvavo.android.model.FeedbackModel;
import com.norvavo.android.navigation.NavigationCenter;
import com.norvavo.android.notification.BaseNotification;
import com.norvavo.android.notification.Notifier;
import com.norvavo.android.notification.ReportNotification;
import com.norvavo.android.notification.VideoNotification;
import com.norvavo.android.protocol.ApiInterface;
import com.norvavo.android.protocol.ApiResponseCache;
import com.norvavo.android.protocol.NetworkInterface;
import com.norvavo.android.protocol.identify.IdentifyRequest;
import com.norvavo.android.protocol.login.LoginRequest;
import com.norvavo.android.protocol.model.BootstrapConfiguration;
import com.norvavo.android.protocol.model.Permission;
import com.norvavo.android.protocol.model.SplashMessage;
import com.norvavo.android.report.AttachmentType;
import com.norvavo.android.report.GalleryImporter;
import com.norvavo.android.report.ReportImpl;
import com.norvavo.android.report.ReportInterface;
import com.norvavo.android.report.ScreenshotHelper;
import com.norvavo.android.report.camera.CameraImportManager;
import com.norvavo.android.report.video.RecordingSession;
import com.norvavo.android.session.QaLoginHandler;
import com.norvavo.android.session.Session;
import com.norvavo.android.session.packet.PacketUploader;
import com.norvavo.android.ui.AbstractAttachmentsFragment;
import com.norvavo.android.ui.FeedbackActivity;
import com.norvavo.android.ui.FeedbackDescriptionFragment;
import com.norvavo.android.ui.ProblemActionPerformedFragment;
import com.norvavo.android.ui.ProblemActivity;
import com.norvavo.android.ui.ProblemActualResultFragment;
import com.norvavo.android.ui.ProblemExpectedResultFragment;
import com.norvavo.android.ui.ProblemSeverityFragment;
import com.norvavo.android.ui.ProblemTitleFragment;
import com.norvavo.android.ui.ReportActivity;
import com.norvavo.android.ui.ScreenshotEditorActivity;
import com.norvavo.android.ui.StepsAdapter;
import com.norvavo.android.ui.StepsTextWatcher;
import com.norvavo.android.ui.UserListAdapterRow;
import com.norvavo.android.ui.util.BitmapLoaderRunnable;
import com.norvavo.android.ui.util.LocalAsyncImageLoader;
import com.norvavo.android.ui.util.NetworkBitmapLoaderRunnable;
import com.norvavo.android.ui.util.PreferencesStore;
import com.norvavo.android.ui.util.ScaledBitmapLoaderRunnable;
import com.norvavo.android.ui.util.SmallBitmapCache;
import com.norvavo.android.ui.util.VideoThumbnailLoaderRunnable;
import com.norvavo.android.util.AttachmentTypeProvider;
import com.norvavo.android.util.BitmapUtils;
import com.norvavo.android.util.DeviceShakenListener;
import com.norvavo.android.util.MediaProjectionManagerWrapper;
import com.norvavo.android.util.ShakeDetector;
import com.norvavo.android.util.VersionProvider;
import com.norvavo.android.util.WifiState;
import com.norvavo.android.util.monitor.WindowManagerWrapper;

import java.io.File;
import java.util.ArrayList;

/**
 * Calls to inject are resolved by Java overloading on the argument's static type. A class with no
 * overload here, and no supertype that has one, cannot be passed to inject at all. A class that
 * only has a supertype overload reaches that supertype's overload instead.
 */
public interface DaggerAppComponent {

    /**
     * DaggerInjector.getLogger calls this only when the component is set. Code that can run before
     * DaggerInjector.start should go through that helper rather than calling
     * get().getLoggerInterface() directly, because get() returns null until then.
     */
    LoggerInterface getLoggerInterface();
    /**
     * DaggerInjector.getExceptionInterface reaches this only once the graph exists. Before that it
     * returns CaughtExceptionInterface.NULL, whose two reportCrash overloads do nothing, so
     * crashes reported before startup are dropped.
     */
    CaughtExceptionInterface getCaughtExceptionInterface();
    WindowManager getManager();
    Handler getHandler();
    Context getContext();
    Resources getResources();
    LoginDialogWrapper getLoginDialogWrapper();
    QuickLoginDialog getQuickLoginDialog();
    PasswordLoginDialog getPasswordLoginDialog();
    DisableAppDialog getDisableAppDialog();
    LoginRequest getLoginRequest();
    IdentifyFinishedListener getIdentifyFinishedListener();
    ContextualFeedbackReceiver getContextualFeedbackReceiver();
    QaIdentifyHandler getQaIdentifyHandler();
    QaLoginHandler getQaLoginHandler();
    AuthStorage getAuthStorage();
    Configuration getConfiguration();
    AbstractClient getAbstractClient();
    ConnectivityManager getConnectivityManager();
    ApiInterface getApiInterface();
    NetworkInterface getNetworkInterface();
    ApiResponseCache getApiResponseCache();
    /**
     * The Session returned here is also the type accepted by inject(Session). An instance built by
     * the graph is handed out here, while one constructed by hand needs the inject call before its
     * own injected fields are set.
     */
    Session getSession();
    BugModel getBug();
    FeedbackModel getFeedback();
    ImageOperationManager getImageOperationManager();
    TestCycleDialog getTestCycleDialog();
    TutorialDialog getTutorialDialog();
    Permission getBootstrapPermission();
    BootstrapConfiguration getBootstrapConfiguration();
    WifiNetworkingCondition getWifiNetworkCondition();
    BuildCondition getBuildCondition();
    ConditionWatcher getConditionWatcher();
    NavigationCenter getNavigationCenter();
    Notifier getNotifier();
    ReportInterface getReportInterface();
    File getTempFile();
    ScreenshotHelper getScreenshotHelper();
    DbInterface getDbInterface();
    RecordingSession getRecordingSession();
    CameraImportManager getCameraImportManager();
    PackageManager getPackageManager();
    /**
     * Declared as a primitive boolean, so callers get a plain true or false with no null case to
     * handle.
     */
    boolean getHasCamera();
    Point getScreenSizePortrait();
    ContentResolver getContentResolver();
    WifiState getWifiState();
    LayoutInflater getLayoutInflater();
    ArrayList<AttachmentType> getSupportedAttachmentTypes();
    LocalAsyncImageLoader getLocalAsyncImageLoader();
    SmallBitmapCache getSmallBitmapCache();
    MediaProjectionManagerWrapper getMediaProjectionManagerWrapper();
    PreferencesStore getPreferencesStore();
    AppInfo getAppInfo();
    VersionProvider getVersionProvider();
    BitmapUtils getBitmapUtils();
    WindowManagerWrapper getWindowManagerWrapper();
    ShakeDetector getShakeDetector();
    /**
     * The three executor getters return the interface types. The DEFAULT instance of each
     * interface sends work to its own single named thread, so tasks submitted through one DEFAULT
     * run one at a time, in submission order, and never overlap with each other.
     */
    DatabaseExecutor getDatabaseExecutor();
    ImageExecutor getImageExecutor();
    NetworkExecutor getNetworkExecutor();
    ManifestProvider getManifestProvider();
    SdkProperties getProperties();

    /**
     * Each inject method fills the injectable fields of an object that was created outside the
     * graph, for example a dialog or a network request. The object must be passed here before
     * those fields are read, or they stay at their default values. Several types here, such as
     * AuthStorage, QuickLoginDialog and TestCycleDialog, also have a getter above: the getter
     * provides an instance built by the graph, while inject serves instances constructed
     * elsewhere.
     */
    void inject(AuthStorage authStorage);
    void inject(BuildCondition buildCondition);
    void inject(AbstractClient abstractClient);
    void inject(ContextualFeedbackReceiver contextualFeedbackReceiver);
    void inject(IdentifyFinishedListener identifyFinishedListener);
    void inject(QaIdentifyHandler qaIdentifyHandler);
    /**
     * SilentLoginFinishedListener has no getter in this interface, so every instance is created by
     * its caller and gets its dependencies only through this call.
     */
    void inject(SilentLoginFinishedListener silentLoginFinishedListener);
    void inject(NavigationCenter navigationCenter);
    void inject(Notifier notifier);
    /**
     * IdentifyRequest, like the LoginRequest and SplashMessage overloads below, takes a protocol
     * object. Each new instance needs its own inject call, because creating one does not go
     * through the graph.
     */
    void inject(IdentifyRequest identifyRequest);
    void inject(LoginRequest loginRequest);
    void inject(SplashMessage splashMessage);
    void inject(GalleryImporter galleryImporter);
    void inject(ReportImpl reportImpl);
    void inject(RecordingSession recordingSession);
    void inject(QaLoginHandler qaLoginHandler);
    void inject(Session session);
    void inject(PacketUploader packetUploader);
    void inject(ProblemExpectedResultFragment problemExpectedResultFragment);
    void inject(ProblemActualResultFragment problemActualResultFragment);
    void inject(ProblemTitleFragment problemTitleFragment);
    void inject(ProblemSeverityFragment problemSeverityFragment);
    void inject(FeedbackActivity feedbackActivity);
    void inject(ReportActivity reportActivity);
    void inject(ProblemActivity problemActivity);
    void inject(ScreenshotEditorActivity screenshotEditorActivity);
    void inject(FeedbackDescriptionFragment feedbackDescriptionFragment);
    /**
     * Because overloads are picked by the declared type of the argument, a reference typed as
     * AbstractAttachmentsFragment always lands here, even when the runtime object belongs to a
     * more specific class.
     */
    void inject(AbstractAttachmentsFragment abstractAttachmentsFragment);
    void inject(StepsAdapter stepsAdapter);
    void inject(UserListAdapterRow userListAdapterRow);
    void inject(ProblemActionPerformedFragment problemActionPerformedFragment);
    void inject(StepsTextWatcher stepsTextWatcher);
    void inject(LocalAsyncImageLoader localAsyncImageLoader);
    void inject(BitmapLoaderRunnable bitmapLoaderRunnable);
    void inject(VideoThumbnailLoaderRunnable videoThumbnailLoaderRunnable);
    void inject(NetworkBitmapLoaderRunnable networkBitmapLoaderRunnable);
    void inject(ScaledBitmapLoaderRunnable scaledBitmapLoaderRunnable);
    void inject(VideoNotification videoNotification);
    void inject(ReportNotification reportNotification);
    /**
     * BaseNotification, VideoNotification and ReportNotification each have their own overload.
     * Which one runs depends on the static type the caller passes, so casting the reference
     * changes which overload is chosen.
     */
    void inject(BaseNotification baseNotification);
    void inject(CellLocationCondition cellLocationCondition);
    void inject(GpsLocationCondition gpsLocationCondition);
    void inject(BluetoothConditionWatcher bluetoothConditionWatcher);
    void inject(NetworkingCondition networkingCondition);
    void inject(LocationConditionWatcher locationConditionWatcher);
    void inject(TelephonyCondition telephonyCondition);
    void inject(SystemCondition systemCondition);
    void inject(ApplauseDialog applauseDialog);
    void inject(LoginDialog loginDialog);
    void inject(QuickLoginDialog quickLoginDialog);
    void inject(TestCycleDialog testCycleDialog);
    void inject(ReportDialog reportDialog);
    void inject(ReportDialogWrapper reportDialogWrapper);
    void inject(ReportView reportView);
    void inject(SettingsView settingsView);
    void inject(AttachmentTypeProvider attachmentTypeProvider);
    void inject(TutorialDialog tutorialDialog);
    /**
     * DeviceShakenListener is injected here, while ShakeDetector is handed out through its getter
     * above. A listener created by hand therefore needs this call before it can use its injected
     * fields.
     */
    void inject(DeviceShakenListener deviceShakenListener);

    /**
     * Holds the static factory in a nested final class, which works even on Java versions whose
     * interfaces cannot declare static methods.
     */
    final class Initializer {
        /**
         * Initializes the dagger graph
         * @param daggerModule the module to use
         * @return the graph interface
         */
        public static DaggerAppComponent init(DaggerModule daggerModule) {
            // Each call builds a new, separate graph from the given module. DaggerInjector.start
            // overwrites its static field with the new graph, so calling start a second time swaps
            // in a fresh graph, while objects injected earlier keep the references they already
            // received from the old one.
            return Dagger_DaggerAppComponent.builder().daggerModule(daggerModule).build();
        }
    }
}
