/*
 * Builds the object graph that the SDK asks for, from a single DaggerModule handed in through the
 * nested Builder. The constructor fills every provider and members-injector field in two passes,
 * initialize then initialize1. Later fields are built from earlier ones, so the order of
 * assignments is the order of dependencies. The getX methods resolve one provider each, and the
 * inject overloads pass a finished object to the matching members injector. After construction
 * nothing writes these fields again, so all callers share the same wiring and the same scoped
 * instances.
 */
package com.norvavo.android.inject;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.norvavo.android.auth.AuthStorage;
import com.norvavo.android.auth.AuthStorage$$MembersInjector;
import com.norvavo.android.common.AppInfo;
import com.norvavo.android.common.SdkProperties;
import com.norvavo.android.conditions.BuildCondition;
import com.norvavo.android.conditions.BuildCondition$$Factory;
import com.norvavo.android.conditions.BuildCondition$$MembersInjector;
import com.norvavo.android.conditions.ManifestProvider;
import com.norvavo.android.conditions.bluetooth.BluetoothConditionWatcher;
import com.norvavo.android.conditions.bluetooth.BluetoothConditionWatcher$$MembersInjector;
import com.norvavo.android.conditions.location.CellLocationCondition;
import com.norvavo.android.conditions.location.CellLocationCondition$$MembersInjector;
import com.norvavo.android.conditions.location.GpsLocationCondition;
import com.norvavo.android.conditions.location.GpsLocationCondition$$MembersInjector;
import com.norvavo.android.conditions.location.LocationConditionWatcher;
import com.norvavo.android.conditions.location.LocationConditionWatcher$$MembersInjector;
import com.norvavo.android.conditions.network.NetworkingCondition;
import com.norvavo.android.conditions.network.NetworkingCondition$$MembersInjector;
import com.norvavo.android.conditions.network.WifiNetworkingCondition;
import com.norvavo.android.conditions.system.SystemCondition;
import com.norvavo.android.conditions.system.SystemCondition$$MembersInjector;
import com.norvavo.android.conditions.telephony.TelephonyCondition;
import com.norvavo.android.conditions.telephony.TelephonyCondition$$MembersInjector;
import com.norvavo.android.config.Configuration;
import com.norvavo.android.db.DbInterface;
import com.norvavo.android.dialog.ApplauseDialog;
import com.norvavo.android.dialog.ApplauseDialog$$MembersInjector;
import com.norvavo.android.dialog.DisableAppDialog;
import com.norvavo.android.dialog.LoginDialog;
import com.norvavo.android.dialog.LoginDialog$$MembersInjector;
import com.norvavo.android.dialog.LoginDialogWrapper;
import com.norvavo.android.dialog.PasswordLoginDialog;
import com.norvavo.android.dialog.QuickLoginDialog;
import com.norvavo.android.dialog.QuickLoginDialog$$MembersInjector;
import com.norvavo.android.dialog.TestCycleDialog;
import com.norvavo.android.dialog.TestCycleDialog$$MembersInjector;
import com.norvavo.android.dialog.report.ReportDialog;
import com.norvavo.android.dialog.report.ReportDialogWrapper;
import com.norvavo.android.dialog.report.ReportDialogWrapper$$MembersInjector;
import com.norvavo.android.dialog.report.ReportView;
import com.norvavo.android.dialog.report.ReportView$$MembersInjector;
import com.norvavo.android.dialog.report.SettingsView;
import com.norvavo.android.dialog.report.SettingsView$$MembersInjector;
import com.norvavo.android.dialog.tutorial.TutorialDialog;
import com.norvavo.android.dialog.tutorial.TutorialDialog$$MembersInjector;
import com.norvavo.android.exception.CaughtExceptionInterface;
import com.norvavo.android.executors.DatabaseExecutor;
import com.norvavo.android.executors.ImageExecutor;
import com.norvavo.android.executors.NetworkExecutor;
import com.norvavo.android.log.LoggerInterface;
import com.norvavo.android.logic.AbstractClient;
import com.norvavo.android.logic.ConditionWatcher;
import com.norvavo.android.logic.ContextualFeedbackReceiver;
import com.norvavo.android.logic.ContextualFeedbackReceiver$$MembersInjector;
import com.norvavo.android.logic.IdentifyFinishedListener;
import com.norvavo.android.logic.IdentifyFinishedListener$$MembersInjector;
import com.norvavo.android.logic.ImageOperationManager;
import com.norvavo.android.logic.QaIdentifyHandler;
import com.norvavo.android.logic.QaIdentifyHandler$$MembersInjector;
import com.norvavo.android.logic.SilentLoginFinishedListener;
import com.norvavo.android.logic.SilentLoginFinishedListener$$MembersInjector;
import com.norvavo.android.model.BugModel;
import com.norvavo.android.model.FeedbackModel;
import com.norvavo.android.navigation.NavigationCenter;
import com.norvavo.android.navigation.NavigationCenter$$MembersInjector;
import com.norvavo.android.notification.BaseNotification;
import com.norvavo.android.notification.BaseNotification$$MembersInjector;
import com.norvavo.android.notification.Notifier;
import com.norvavo.android.notification.Notifier$$MembersInjector;
import com.norvavo.android.notification.ReportNotification;
import com.norvavo.android.notification.ReportNotification$$Factory;
import com.norvavo.android.notification.ReportNotification$$MembersInjector;
import com.norvavo.android.notification.UploadNotification;
import com.norvavo.android.notification.VideoNotification;
import com.norvavo.android.notification.VideoNotification$$Factory;
import com.norvavo.android.notification.VideoNotification$$MembersInjector;
import com.norvavo.android.protocol.ApiInterface;
import com.norvavo.android.protocol.ApiResponseCache;
import com.norvavo.android.protocol.NetworkInterface;
import com.norvavo.android.protocol.identify.IdentifyRequest;
import com.norvavo.android.protocol.identify.IdentifyRequest$$Factory;
import com.norvavo.android.protocol.identify.IdentifyRequest$$MembersInjector;
import com.norvavo.android.protocol.login.LoginRequest;
import com.norvavo.android.protocol.login.LoginRequest$$MembersInjector;
import com.norvavo.android.protocol.model.BootstrapConfiguration;
import com.norvavo.android.protocol.model.Permission;
import com.norvavo.android.protocol.model.SplashMessage;
import com.norvavo.android.report.AttachmentType;
import com.norvavo.android.report.GalleryImporter;
import com.norvavo.android.report.GalleryImporter$$MembersInjector;
import com.norvavo.android.report.ReportImpl;
import com.norvavo.android.report.ReportImpl$$MembersInjector;
import com.norvavo.android.report.ReportInterface;
import com.norvavo.android.report.ScreenshotHelper;
import com.norvavo.android.report.camera.CameraImportManager;
import com.norvavo.android.report.video.RecordingSession;
import com.norvavo.android.session.LoginHandler;
import com.norvavo.android.session.QaLoginHandler;
import com.norvavo.android.session.QaLoginHandler$$MembersInjector;
import com.norvavo.android.session.Session;
import com.norvavo.android.session.Session$$MembersInjector;
import com.norvavo.android.session.packet.PacketUploader;
import com.norvavo.android.session.packet.PacketUploader$$MembersInjector;
import com.norvavo.android.ui.AbstractAttachmentsFragment;
import com.norvavo.android.ui.AbstractAttachmentsFragment$$MembersInjector;
import com.norvavo.android.ui.FeedbackActivity;
import com.norvavo.android.ui.FeedbackActivity$$MembersInjector;
import com.norvavo.android.ui.FeedbackDescriptionFragment;
import com.norvavo.android.ui.FeedbackDescriptionFragment$$MembersInjector;
import com.norvavo.android.ui.ProblemActionPerformedFragment;
import com.norvavo.android.ui.ProblemActionPerformedFragment$$MembersInjector;
import com.norvavo.android.ui.ProblemActivity;
import com.norvavo.android.ui.ProblemActivity$$MembersInjector;
import com.norvavo.android.ui.ProblemActualResultFragment;
import com.norvavo.android.ui.ProblemActualResultFragment$$MembersInjector;
import com.norvavo.android.ui.ProblemExpectedResultFragment;
import com.norvavo.android.ui.ProblemExpectedResultFragment$$MembersInjector;
import com.norvavo.android.ui.ProblemSeverityFragment;
import com.norvavo.android.ui.ProblemSeverityFragment$$MembersInjector;
import com.norvavo.android.ui.ProblemTitleFragment;
import com.norvavo.android.ui.ProblemTitleFragment$$MembersInjector;
import com.norvavo.android.ui.ReportActivity;
import com.norvavo.android.ui.ScreenshotEditorActivity;
import com.norvavo.android.ui.ScreenshotEditorActivity$$MembersInjector;
import com.norvavo.android.ui.StepsAdapter;
import com.norvavo.android.ui.StepsAdapter$$MembersInjector;
import com.norvavo.android.ui.StepsTextWatcher;
import com.norvavo.android.ui.StepsTextWatcher$$MembersInjector;
import com.norvavo.android.ui.UserListAdapterRow;
import com.norvavo.android.ui.UserListAdapterRow$$MembersInjector;
import com.norvavo.android.ui.util.BitmapLoaderRunnable;
import com.norvavo.android.ui.util.BitmapLoaderRunnable$$MembersInjector;
import com.norvavo.android.ui.util.LocalAsyncImageLoader;
import com.norvavo.android.ui.util.LocalAsyncImageLoader$$MembersInjector;
import com.norvavo.android.ui.util.NetworkBitmapLoaderRunnable;
import com.norvavo.android.ui.util.NetworkBitmapLoaderRunnable$$MembersInjector;
import com.norvavo.android.ui.util.PreferencesStore;
import com.norvavo.android.ui.util.ScaledBitmapLoaderRunnable;
import com.norvavo.android.ui.util.ScaledBitmapLoaderRunnable$$MembersInjector;
import com.norvavo.android.ui.util.SmallBitmapCache;
import com.norvavo.android.ui.util.VideoThumbnailLoaderRunnable;
import com.norvavo.android.ui.util.VideoThumbnailLoaderRunnable$$MembersInjector;
import com.norvavo.android.util.AttachmentTypeProvider;
import com.norvavo.android.util.AttachmentTypeProvider$$MembersInjector;
import com.norvavo.android.util.BitmapUtils;
import com.norvavo.android.util.DeviceShakenListener;
import com.norvavo.android.util.DeviceShakenListener$$MembersInjector;
import com.norvavo.android.util.MediaProjectionManagerWrapper;
import com.norvavo.android.util.ShakeDetector;
import com.norvavo.android.util.VersionProvider;
import com.norvavo.android.util.WifiState;
import com.norvavo.android.util.monitor.WindowManagerWrapper;

import dagger.MembersInjector;
import dagger.internal.MembersInjectors;
import dagger.internal.DoubleCheck;
import javax.inject.Provider;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

/**
 * Component that wires every DaggerModule binding and every members injector for the SDK.
 * Providers wrapped in DoubleCheck build their object on the first get() and return that same
 * object afterwards, so each lives once per component. The other providers call the module method
 * again on every get(). Injectors for framework supertypes are shared no-ops, and subclass
 * injectors that add nothing reuse their parent's injector.
 */
public final class Dagger_DaggerAppComponent implements DaggerAppComponent {
  /**
   * The module that all DaggerModule$$ factories below receive as their first argument; it is set
   * once from the builder and never replaced, so every module-backed binding calls into this one
   * object.
   */
  private final DaggerModule daggerModule;

  /**
   * Not wrapped in DoubleCheck, so each get() calls the module's context method again. Many
   * providers below take this one as a dependency, so it has to be assigned first in initialize.
   */
  private Provider<Context> provideContextProvider;

  private Provider<SdkProperties> provideSdkPropertiesProvider;

  /**
   * Wrapped in DoubleCheck, so one AbstractClient exists per component. The exception-interface,
   * session and QA-login-handler providers are all built on this provider and therefore all see
   * that same client.
   */
  private Provider<AbstractClient> provideClientProvider;

  /**
   * Unscoped provider for the logger; the field name is spelled as the factory it holds, and
   * getLoggerInterface reads it under this name.
   */
  private Provider<LoggerInterface> provdeLoggerInterfaceProvider;

  private Provider<CaughtExceptionInterface> provideExceptionInterfaceProvider;

  private Provider<QuickLoginDialog> provideQuickLoginDialogProvider;

  private Provider<PasswordLoginDialog> providePasswordLoginDialogProvider;

  /**
   * Scoped through DoubleCheck: the database interface returned by getDbInterface is the same
   * object that the PacketUploader, Session and TestCycleDialog injectors receive.
   */
  private Provider<DbInterface> provideDbInterfaceProvider;

  /**
   * Scoped feedback model; FeedbackActivity and FeedbackDescriptionFragment get it through their
   * injectors, so both work on one shared FeedbackModel.
   */
  private Provider<FeedbackModel> provideFeedbackProvider;

  /**
   * Scoped bug model shared by ProblemActivity, the problem fragments, StepsAdapter,
   * StepsTextWatcher and GalleryImporter, so edits made on one screen show on the others.
   */
  private Provider<BugModel> provideBugProvider;

  private Provider<ImageOperationManager> provideImageOperationManagerProvider;

  /**
   * Unscoped: each get() calls the module again, so whether callers share one AuthStorage depends
   * only on what the module method returns.
   */
  private Provider<AuthStorage> provideAuthProvider;

  private Provider<Configuration> provideConfigurationProvider;

  private Provider<Handler> provideHandlerProvider;

  private Provider<WindowManager> provideWindowManagerProvider;

  private Provider<WindowManagerWrapper> provideWindowManagerWrapperProvider;

  private Provider<LoginDialogWrapper> provideLoginDialogWrapperProvider;

  private Provider<ConnectivityManager> provideConnectivityManagerProvider;

  /**
   * Unscoped, but built on the scoped client provider, so each Session request calls the module
   * with the same AbstractClient.
   */
  private Provider<Session> provideSessionProvider;

  private Provider<QaLoginHandler> provideQaLoginHandlerProvider;

  private Provider<IdentifyFinishedListener> provideIdentifyFinishedListenerProvider;

  private Provider<DisableAppDialog> provideDisableAppDialogProvider;

  private Provider<Notifier> provideNotifierProvider;

  private Provider<WifiManager> provideWifiManagerProvider;

  private Provider<WifiNetworkingCondition> provideWifiNetworkConditionProvider;

  private Provider<SensorManager> provideSensorManagerProvider;

  private Provider<ShakeDetector> provideShakeDetectorProvider;

  private Provider<ReportInterface> provideReportInterfaceProvider;

  private Provider<SmallBitmapCache> provideBitmapCacheProvider;

  private Provider<LoginRequest> provideLoginRequestProvider;

  private Provider<NetworkInterface> provideNetworkInterfaceProvider;

  private Provider<ApiInterface> provideApiInterfaceProvider;

  /**
   * One injector serves two paths: the BuildCondition factory uses it on the instances it builds,
   * and inject(BuildCondition) applies it to objects built elsewhere.
   */
  private MembersInjector<BuildCondition> buildConditionMembersInjector;

  private Provider<AppInfo> provideAppInfoProvider;

  private Provider<ExecutorService> provideSingleThreadExecutorServiceProvider;

  private Provider<PreferencesStore> providePreferencesStoreProvider;

  /**
   * Scoped BuildCondition from its own factory, not from the module, so getBuildCondition returns
   * one shared instance per component.
   */
  private Provider<BuildCondition> buildConditionProvider;

  private Provider<ManifestProvider> provideManifestProvider;

  private Provider<TutorialDialog> provideTutorialDialogProvider;

  private Provider<NavigationCenter> provideNavigationCenterProvider;

  private Provider<File> provideTempFileProvider;

  /**
   * Holds a boxed Boolean; getHasCamera unboxes it, so a null from this provider would raise a
   * NullPointerException in that getter.
   */
  private Provider<Boolean> provideHasCameraProvider;

  private Provider<Point> provideScreenSizePortraitProvider;

  private Provider<PackageManager> providePackageManagerProvider;

  private Provider<RecordingSession> provideRecordingSessionProvider;

  private Provider<MediaProjectionManagerWrapper> provideMediaProjectionManagerWrapperProvider;

  private Provider<ContentResolver> provideContentResolverProvider;

  private Provider<LayoutInflater> provideLayoutInflaterProvider;

  /**
   * Unscoped list provider; each getSupportedAttachmentTypes call runs the module method again, so
   * any sharing of the returned list is decided by the module.
   */
  private Provider<ArrayList<AttachmentType>> provideSupportedAttachmentTypesProvider;

  private Provider<WifiState> provideWifiStateProvider;

  private Provider<TelephonyManager> provideTelephonyManagerProvider;

  private Provider<LocationManager> provideLocationManagerProvider;

  private Provider<ConditionWatcher> provideConditionWatcherProvider;

  private Provider<ApiResponseCache> provideApiResponseCacheProvider;

  private Provider<BootstrapConfiguration> provideBootstrapConfigurationProvider;

  private Provider<VersionProvider> provideVersionProvider;

  private Provider<BitmapUtils> provideBitmapUtilsProvider;

  private Provider<LocalAsyncImageLoader> provideLocalAsyncTaskLoaderProvider;

  private Provider<TestCycleDialog> provideTestCycleDialogProvider;

  private Provider<Permission> provideBootstrapPermissionProvider;

  private Provider<ContextualFeedbackReceiver> provideContextualFeedbackReceiverProvider;

  private Provider<ScreenshotHelper> provideScreenshotHelperProvider;

  private Provider<ImageExecutor> provideImageExecutorProvider;

  private Provider<Resources> provideResourcesProvider;

  private Provider<NetworkExecutor> provideNetworkExecutorProvider;

  private Provider<DatabaseExecutor> provideDatabaseExecutorProvider;

  private Provider<QaIdentifyHandler> provideQaIdentifyHandlerProvider;

  private Provider<CameraImportManager> provideCameraImportManagerProvider;

  private MembersInjector<AbstractClient> abstractClientMembersInjector;

  /**
   * The root of a chain of framework view injectors; ViewGroup, FrameLayout, LinearLayout,
   * RelativeLayout and ScrollView all point to this same no-op object.
   */
  private MembersInjector<View> viewMembersInjector;

  private MembersInjector<ViewGroup> viewGroupMembersInjector;

  private MembersInjector<FrameLayout> frameLayoutMembersInjector;

  private MembersInjector<ApplauseDialog> applauseDialogMembersInjector;

  private MembersInjector<TestCycleDialog> testCycleDialogMembersInjector;

  private MembersInjector<LoginDialog> loginDialogMembersInjector;

  private MembersInjector<QuickLoginDialog> quickLoginDialogMembersInjector;

  private MembersInjector<TutorialDialog> tutorialDialogMembersInjector;

  private MembersInjector<ReportDialog> reportDialogMembersInjector;

  private MembersInjector<LinearLayout> linearLayoutMembersInjector;

  private MembersInjector<UserListAdapterRow> userListAdapterRowMembersInjector;

  private MembersInjector<BroadcastReceiver> broadcastReceiverMembersInjector;

  private MembersInjector<BaseNotification> baseNotificationMembersInjector;

  /**
   * Assigned in the middle of initialize because the ReportNotification and DeviceShakenListener
   * injectors need it and are built right after.
   */
  private Provider<ReportDialogWrapper> provideReportDialogWrapperProvider;

  private MembersInjector<ReportNotification> reportNotificationMembersInjector;

  private MembersInjector<ReportDialogWrapper> reportDialogWrapperMembersInjector;

  private MembersInjector<ReportImpl> reportImplMembersInjector;

  private MembersInjector<DeviceShakenListener> deviceShakenListenerMembersInjector;

  /**
   * Built by ReportNotification's own factory from the injector above, not by the module; Notifier
   * receives this provider rather than a ready instance, so it can request notifications when it
   * needs them.
   */
  private Provider<ReportNotification> reportNotificationProvider;

  private MembersInjector<VideoNotification> videoNotificationMembersInjector;

  private Provider<VideoNotification> videoNotificationProvider;

  private Provider<UploadNotification> provideUploadNotificationProvider;

  private MembersInjector<Notifier> notifierMembersInjector;

  private MembersInjector<SplashMessage> splashMessageMembersInjector;

  private MembersInjector<LoginHandler> loginHandlerMembersInjector;

  private MembersInjector<QaLoginHandler> qaLoginHandlerMembersInjector;

  private MembersInjector<PacketUploader> packetUploaderMembersInjector;

  private MembersInjector<SilentLoginFinishedListener> silentLoginFinishedListenerMembersInjector;

  private MembersInjector<IdentifyRequest> identifyRequestMembersInjector;

  /**
   * The QaIdentifyHandler injector takes this provider, so the handler can obtain IdentifyRequest
   * objects whose fields the IdentifyRequest injector fills from configuration, SDK properties and
   * app info.
   */
  private Provider<IdentifyRequest> identifyRequestProvider;

  private MembersInjector<QaIdentifyHandler> qaIdentifyHandlerMembersInjector;

  private MembersInjector<LocalAsyncImageLoader> localAsyncImageLoaderMembersInjector;

  /**
   * The last field set in initialize and the first one read in initialize1, where the Context
   * subclasses' injectors are chained from it.
   */
  private MembersInjector<Context> contextMembersInjector;

  private MembersInjector<ContextWrapper> contextWrapperMembersInjector;

  private MembersInjector<ContextThemeWrapper> contextThemeWrapperMembersInjector;

  private MembersInjector<Activity> activityMembersInjector;

  private MembersInjector<ReportActivity> reportActivityMembersInjector;

  private MembersInjector<FeedbackActivity> feedbackActivityMembersInjector;

  private MembersInjector<ProblemActivity> problemActivityMembersInjector;

  private MembersInjector<LoginRequest> loginRequestMembersInjector;

  /**
   * Created in initialize1, which is still before the Session injector that consumes it, so
   * Session receives this scoped PacketUploader provider.
   */
  private Provider<PacketUploader> providePacketUploaderProvider;

  private MembersInjector<Session> sessionMembersInjector;

  private MembersInjector<AttachmentTypeProvider> attachmentTypeProviderMembersInjector;

  private MembersInjector<ContextualFeedbackReceiver> contextualFeedbackReceiverMembersInjector;

  private MembersInjector<ScrollView> scrollViewMembersInjector;

  private MembersInjector<SettingsView> settingsViewMembersInjector;

  private MembersInjector<RelativeLayout> relativeLayoutMembersInjector;

  private MembersInjector<ReportView> reportViewMembersInjector;

  private MembersInjector<Fragment> fragmentMembersInjector;

  private MembersInjector<ProblemExpectedResultFragment> problemExpectedResultFragmentMembersInjector;

  private MembersInjector<AuthStorage> authStorageMembersInjector;

  private MembersInjector<BluetoothConditionWatcher> bluetoothConditionWatcherMembersInjector;

  private MembersInjector<CellLocationCondition> cellLocationConditionMembersInjector;

  private MembersInjector<GpsLocationCondition> gpsLocationConditionMembersInjector;

  private MembersInjector<LocationConditionWatcher> locationConditionWatcherMembersInjector;

  private MembersInjector<NetworkingCondition> networkingConditionMembersInjector;

  private MembersInjector<SystemCondition> systemConditionMembersInjector;

  private MembersInjector<TelephonyCondition> telephonyConditionMembersInjector;

  private MembersInjector<IdentifyFinishedListener> identifyFinishedListenerMembersInjector;

  private MembersInjector<NavigationCenter> navigationCenterMembersInjector;

  private MembersInjector<ScreenshotEditorActivity> screenshotEditorActivityMembersInjector;

  private MembersInjector<RecordingSession> recordingSessionMembersInjector;

  private MembersInjector<BitmapLoaderRunnable> bitmapLoaderRunnableMembersInjector;

  private MembersInjector<NetworkBitmapLoaderRunnable> networkBitmapLoaderRunnableMembersInjector;

  private MembersInjector<ScaledBitmapLoaderRunnable> scaledBitmapLoaderRunnableMembersInjector;

  private MembersInjector<VideoThumbnailLoaderRunnable> videoThumbnailLoaderRunnableMembersInjector;

  private MembersInjector<GalleryImporter> galleryImporterMembersInjector;

  private MembersInjector<FeedbackDescriptionFragment> feedbackDescriptionFragmentMembersInjector;

  private MembersInjector<AbstractAttachmentsFragment> abstractAttachmentsFragmentMembersInjector;

  private MembersInjector<ProblemSeverityFragment> problemSeverityFragmentMembersInjector;

  private MembersInjector<ProblemTitleFragment> problemTitleFragmentMembersInjector;

  private MembersInjector<ProblemActualResultFragment> problemActualResultFragmentMembersInjector;

  private MembersInjector<ProblemActionPerformedFragment> problemActionPerformedFragmentMembersInjector;

  private MembersInjector<StepsAdapter> stepsAdapterMembersInjector;

  private MembersInjector<StepsTextWatcher> stepsTextWatcherMembersInjector;

  /**
   * The constructor relies on two steps in order: initialize must run before initialize1 because
   * initialize1 reads fields set by initialize, such as contextMembersInjector,
   * broadcastReceiverMembersInjector, frameLayoutMembersInjector and viewGroupMembersInjector. If
   * the order were swapped, those reads would see null. The assert runs only when the JVM enables
   * assertions; the null check that always runs is the one in Builder.build.
   */
  private Dagger_DaggerAppComponent(Builder builder) {  
    assert builder != null;
    // The module comes from the builder, which has already refused to build without one.
    this.daggerModule = builder.daggerModule;
    initialize();
    initialize1();
  }

  /**
   * Only way to obtain a Builder, since both Builder's constructor and this class's constructor
   * are private.
   */
  public static Builder builder() {  
    return new Builder();
  }

  /**
   * Each create call stores the provider objects it is given at that moment. A provider therefore
   * has to be assigned before any line that passes it on; otherwise the dependent factory would
   * capture null. For example, provideContextProvider is set first so that the SDK properties
   * factory on the next line receives a real provider.
   */
  private void initialize() {  this.provideContextProvider = DaggerModule$$ProvideContextFactory.create(daggerModule);
    this.provideSdkPropertiesProvider = DaggerModule$$ProvideSdkPropertiesFactory.create(daggerModule, provideContextProvider);
    // DoubleCheck keeps the first AbstractClient built, even when threads race on the first get(),
    // so the SDK properties provider is consulted only when that first client is created.
    this.provideClientProvider = DoubleCheck.provider(DaggerModule$$ProvideClientFactory.create(daggerModule, provideSdkPropertiesProvider));
    this.provdeLoggerInterfaceProvider = DaggerModule$$ProvdeLoggerInterfaceFactory.create(daggerModule);
    // Unscoped, so each call reaches the module again, always with the same shared client.
    this.provideExceptionInterfaceProvider = DaggerModule$$ProvideExceptionInterfaceFactory.create(daggerModule, provideClientProvider);
    this.provideQuickLoginDialogProvider = DaggerModule$$ProvideQuickLoginDialogFactory.create(daggerModule, provideContextProvider);
    this.providePasswordLoginDialogProvider = DaggerModule$$ProvidePasswordLoginDialogFactory.create(daggerModule, provideContextProvider);
    // The scoped providers built on the module alone have no dependencies, so the only inputs to
    // their single instance are the module and whatever it holds.
    this.provideDbInterfaceProvider = DoubleCheck.provider(DaggerModule$$ProvideDbInterfaceFactory.create(daggerModule));
    this.provideFeedbackProvider = DoubleCheck.provider(DaggerModule$$ProvideFeedbackFactory.create(daggerModule));
    this.provideBugProvider = DoubleCheck.provider(DaggerModule$$ProvideBugFactory.create(daggerModule));
    this.provideImageOperationManagerProvider = DoubleCheck.provider(DaggerModule$$ProvideImageOperationManagerFactory.create(daggerModule));
    // Auth and configuration are unscoped, yet many injectors below take them, so each injection
    // asks the module afresh.
    this.provideAuthProvider = DaggerModule$$ProvideAuthFactory.create(daggerModule);
    this.provideConfigurationProvider = DaggerModule$$ProvideConfigurationFactory.create(daggerModule);
    this.provideHandlerProvider = DaggerModule$$ProvideHandlerFactory.create(daggerModule);
    this.provideWindowManagerProvider = DaggerModule$$ProvideWindowManagerFactory.create(daggerModule, provideContextProvider);
    this.provideWindowManagerWrapperProvider = DaggerModule$$ProvideWindowManagerWrapperFactory.create(daggerModule, provideWindowManagerProvider);
    this.provideLoginDialogWrapperProvider = DaggerModule$$ProvideLoginDialogWrapperFactory.create(daggerModule);
    this.provideConnectivityManagerProvider = DaggerModule$$ProvideConnectivityManagerFactory.create(daggerModule, provideContextProvider);
    // Session and the QA login handler both depend on the scoped client, so they share its single
    // instance even though they are not scoped themselves.
    this.provideSessionProvider = DaggerModule$$ProvideSessionFactory.create(daggerModule, provideClientProvider);
    this.provideQaLoginHandlerProvider = DaggerModule$$ProvideQaLoginHandlerFactory.create(daggerModule, provideClientProvider);
    this.provideIdentifyFinishedListenerProvider = DaggerModule$$ProvideIdentifyFinishedListenerFactory.create(daggerModule);
    this.provideDisableAppDialogProvider = DaggerModule$$ProvideDisableAppDialogFactory.create(daggerModule);
    this.provideNotifierProvider = DoubleCheck.provider(DaggerModule$$ProvideNotifierFactory.create(daggerModule));
    this.provideWifiManagerProvider = DaggerModule$$ProvideWifiManagerFactory.create(daggerModule, provideContextProvider);
    // Needs both the WiFi and the connectivity manager providers, so those two lines have to come
    // before this one.
    this.provideWifiNetworkConditionProvider = DaggerModule$$ProvideWifiNetworkConditionFactory.create(daggerModule, provideWifiManagerProvider, provideConnectivityManagerProvider);
    this.provideSensorManagerProvider = DaggerModule$$ProvideSensorManagerFactory.create(daggerModule, provideContextProvider);
    // ShakeDetector is scoped while SensorManager is not; the sensor manager is requested only
    // when the single detector is first built.
    this.provideShakeDetectorProvider = DoubleCheck.provider(DaggerModule$$ProvideShakeDetectorFactory.create(daggerModule, provideSensorManagerProvider));
    this.provideReportInterfaceProvider = DaggerModule$$ProvideReportInterfaceFactory.create(daggerModule);
    // The scoped bitmap cache is the one passed to LocalAsyncImageLoader, ProblemActivity and the
    // network, scaled and video-thumbnail loader runnables, so they share cached bitmaps.
    this.provideBitmapCacheProvider = DoubleCheck.provider(DaggerModule$$ProvideBitmapCacheFactory.create(daggerModule, provideContextProvider));
    this.provideLoginRequestProvider = DaggerModule$$ProvideLoginRequestFactory.create(daggerModule);
    this.provideNetworkInterfaceProvider = DaggerModule$$ProvideNetworkInterfaceFactory.create(daggerModule);
    // ApiInterface is unscoped and built from context plus the unscoped network interface;
    // PacketUploader and QaIdentifyHandler get this provider and resolve it when their injection
    // runs.
    this.provideApiInterfaceProvider = DaggerModule$$ProvideApiInterfaceFactory.create(daggerModule, provideContextProvider, provideNetworkInterfaceProvider);
    this.provideAppInfoProvider = DaggerModule$$ProvideAppInfoFactory.create(daggerModule, provideContextProvider, provideConfigurationProvider);
    this.provideSingleThreadExecutorServiceProvider = DaggerModule$$ProvideSingleThreadExecutorServiceFactory.create(daggerModule);
    // PreferencesStore is scoped, so its three unscoped dependencies (context, app info and the
    // single-thread executor) are requested only for the first build; later get() calls return the
    // stored instance without touching them.
    this.providePreferencesStoreProvider = DoubleCheck.provider(DaggerModule$$ProvidePreferencesStoreFactory.create(daggerModule, provideContextProvider, provideAppInfoProvider, provideSingleThreadExecutorServiceProvider));
    this.buildConditionMembersInjector = BuildCondition$$MembersInjector.create(providePreferencesStoreProvider);
    // The factory receives the injector from the previous line, so that line has to stay first;
    // DoubleCheck then keeps one BuildCondition.
    this.buildConditionProvider = DoubleCheck.provider(BuildCondition$$Factory.create(buildConditionMembersInjector));
    this.provideManifestProvider = DaggerModule$$ProvideManifestFactory.create(daggerModule);
    this.provideTutorialDialogProvider = DaggerModule$$ProvideTutorialDialogFactory.create(daggerModule, provideContextProvider);
    this.provideNavigationCenterProvider = DoubleCheck.provider(DaggerModule$$ProvideNavigationCenterFactory.create(daggerModule));
    this.provideTempFileProvider = DaggerModule$$ProvideTempFileFactory.create(daggerModule, provideContextProvider);
    this.provideHasCameraProvider = DaggerModule$$ProvideHasCameraFactory.create(daggerModule, provideContextProvider);
    // Screen size depends on the window manager provider assigned earlier; it is unscoped, so each
    // getScreenSizePortrait call runs the module method again.
    this.provideScreenSizePortraitProvider = DaggerModule$$ProvideScreenSizePortraitFactory.create(daggerModule, provideWindowManagerProvider);
    this.providePackageManagerProvider = DaggerModule$$ProvidePackageManagerFactory.create(daggerModule, provideContextProvider);
    // RecordingSession is scoped and built from context and the unscoped handler. The
    // ReportNotification and VideoNotification injectors receive this provider, so both
    // notifications reach the same session.
    this.provideRecordingSessionProvider = DoubleCheck.provider(DaggerModule$$ProvideRecordingSessionFactory.create(daggerModule, provideContextProvider, provideHandlerProvider));
    // Scoped wrapper, so getMediaProjectionManagerWrapper always returns the instance from the
    // first call.
    this.provideMediaProjectionManagerWrapperProvider = DoubleCheck.provider(DaggerModule$$ProvideMediaProjectionManagerWrapperFactory.create(daggerModule, provideContextProvider));
    this.provideContentResolverProvider = DaggerModule$$ProvideContentResolverFactory.create(daggerModule, provideContextProvider);
    this.provideLayoutInflaterProvider = DaggerModule$$ProvideLayoutInflaterFactory.create(daggerModule, provideContextProvider);
    this.provideSupportedAttachmentTypesProvider = DaggerModule$$ProvideSupportedAttachmentTypesFactory.create(daggerModule);
    // WifiState draws on the connectivity manager and the manifest provider, both assigned above.
    this.provideWifiStateProvider = DaggerModule$$ProvideWifiStateFactory.create(daggerModule, provideConnectivityManagerProvider, provideManifestProvider);
    this.provideTelephonyManagerProvider = DaggerModule$$ProvideTelephonyManagerFactory.create(daggerModule, provideContextProvider);
    this.provideLocationManagerProvider = DaggerModule$$ProvideLocationManagerFactory.create(daggerModule, provideContextProvider);
    this.provideConditionWatcherProvider = DaggerModule$$ProvideConditionWatcherFactory.create(daggerModule, provideContextProvider);
    // The scoped API response cache feeds the bootstrap configuration and bootstrap permission
    // providers below, as well as the tutorial, settings, report view, session, identify-finished
    // and navigation injectors.
    this.provideApiResponseCacheProvider = DoubleCheck.provider(DaggerModule$$ProvideApiResponseCacheFactory.create(daggerModule));
    // Unscoped: each get() calls the module with the one shared cache, so a value read from the
    // cache can differ between calls.
    this.provideBootstrapConfigurationProvider = DaggerModule$$ProvideBootstrapConfigurationFactory.create(daggerModule, provideApiResponseCacheProvider);
    this.provideVersionProvider = DaggerModule$$ProvideVersionFactory.create(daggerModule);
    this.provideBitmapUtilsProvider = DaggerModule$$ProvideBitmapUtilsFactory.create(daggerModule, provideContextProvider);
    // Scoped image loader shared by QuickLoginDialog, UserListAdapterRow and
    // ScreenshotEditorActivity.
    this.provideLocalAsyncTaskLoaderProvider = DoubleCheck.provider(DaggerModule$$ProvideLocalAsyncTaskLoaderFactory.create(daggerModule));
    this.provideTestCycleDialogProvider = DaggerModule$$ProvideTestCycleDialogFactory.create(daggerModule, provideContextProvider);
    this.provideBootstrapPermissionProvider = DaggerModule$$ProvideBootstrapPermissionFactory.create(daggerModule, provideApiResponseCacheProvider);
    // Scoped receiver; getContextualFeedbackReceiver always returns the same object, and
    // inject(ContextualFeedbackReceiver) fills its context field.
    this.provideContextualFeedbackReceiverProvider = DoubleCheck.provider(DaggerModule$$ProvideContextualFeedbackReceiverFactory.create(daggerModule));
    this.provideScreenshotHelperProvider = DaggerModule$$ProvideScreenshotHelperFactory.create(daggerModule);
    // The image, network and database executors are each scoped, so the network executor given to
    // PacketUploader and the database executor given to Session are one instance each.
    this.provideImageExecutorProvider = DoubleCheck.provider(DaggerModule$$ProvideImageExecutorFactory.create(daggerModule));
    this.provideResourcesProvider = DoubleCheck.provider(DaggerModule$$ProvideResourcesFactory.create(daggerModule, provideContextProvider));
    this.provideNetworkExecutorProvider = DoubleCheck.provider(DaggerModule$$ProvideNetworkExecutorFactory.create(daggerModule));
    this.provideDatabaseExecutorProvider = DoubleCheck.provider(DaggerModule$$ProvideDatabaseExecutorFactory.create(daggerModule));
    this.provideQaIdentifyHandlerProvider = DaggerModule$$ProvideQaIdentifyHandlerFactory.create(daggerModule);
    this.provideCameraImportManagerProvider = DoubleCheck.provider(DaggerModule$$ProvideCameraImportManagerFactory.create(daggerModule));
    // AbstractClient gets a no-op injector, so inject(AbstractClient) changes nothing on the
    // target.
    this.abstractClientMembersInjector = MembersInjectors.noOp();
    this.viewMembersInjector = MembersInjectors.noOp();
    // The unchecked raw cast lets a ViewGroup injector reuse the View no-op object; this works
    // because a no-op injector never touches the target's type.
    this.viewGroupMembersInjector = (MembersInjector) viewMembersInjector;
    // FrameLayout in turn reuses the ViewGroup injector, so the whole chain is one no-op object.
    this.frameLayoutMembersInjector = (MembersInjector) viewGroupMembersInjector;
    // ApplauseDialog's injector is given the FrameLayout injector as its supertype step, followed
    // by its own navigation, context and handler providers.
    this.applauseDialogMembersInjector = ApplauseDialog$$MembersInjector.create(frameLayoutMembersInjector, provideNavigationCenterProvider, provideContextProvider, provideHandlerProvider);
    // Dialog subclasses chain on the ApplauseDialog injector, so an injected TestCycleDialog gets
    // both its own fields and the ApplauseDialog ones.
    this.testCycleDialogMembersInjector = TestCycleDialog$$MembersInjector.create(applauseDialogMembersInjector, provideAppInfoProvider, provideDbInterfaceProvider);
    this.loginDialogMembersInjector = LoginDialog$$MembersInjector.create(applauseDialogMembersInjector, provideAppInfoProvider, provideSdkPropertiesProvider, provideQaLoginHandlerProvider);
    // QuickLoginDialog chains on the LoginDialog injector, which chains on ApplauseDialog, so its
    // injection spans three levels of fields.
    this.quickLoginDialogMembersInjector = QuickLoginDialog$$MembersInjector.create(loginDialogMembersInjector, provideConfigurationProvider, provideLocalAsyncTaskLoaderProvider);
    this.tutorialDialogMembersInjector = TutorialDialog$$MembersInjector.create(applauseDialogMembersInjector, provideConfigurationProvider, providePreferencesStoreProvider, provideBootstrapConfigurationProvider, provideApiResponseCacheProvider);
    // ReportDialog adds no injected fields of its own and reuses the ApplauseDialog injector, so
    // inject(ReportDialog) fills only inherited fields.
    this.reportDialogMembersInjector = (MembersInjector) applauseDialogMembersInjector;
    this.linearLayoutMembersInjector = (MembersInjector) viewGroupMembersInjector;
    this.userListAdapterRowMembersInjector = UserListAdapterRow$$MembersInjector.create(linearLayoutMembersInjector, provideLocalAsyncTaskLoaderProvider);
    // Framework BroadcastReceiver gets a no-op injector that serves as the supertype step for
    // BaseNotification, ContextualFeedbackReceiver and BluetoothConditionWatcher.
    this.broadcastReceiverMembersInjector = MembersInjectors.noOp();
    this.baseNotificationMembersInjector = BaseNotification$$MembersInjector.create(broadcastReceiverMembersInjector, provideContextProvider, provideAppInfoProvider);
    this.provideReportDialogWrapperProvider = DaggerModule$$ProvideReportDialogWrapperFactory.create(daggerModule);
    // ReportNotification chains on BaseNotification, so it receives context and app info as well
    // as the report-dialog wrapper, configuration and recording session.
    this.reportNotificationMembersInjector = ReportNotification$$MembersInjector.create(baseNotificationMembersInjector, provideReportDialogWrapperProvider, provideConfigurationProvider, provideRecordingSessionProvider);
    this.reportDialogWrapperMembersInjector = ReportDialogWrapper$$MembersInjector.create(provideContextProvider);
    this.reportImplMembersInjector = ReportImpl$$MembersInjector.create(provideContextProvider);
    this.deviceShakenListenerMembersInjector = DeviceShakenListener$$MembersInjector.create(provideReportDialogWrapperProvider);
    // ReportNotification's factory gets its injector from the line above, which is why that
    // injector is built first.
    this.reportNotificationProvider = ReportNotification$$Factory.create(reportNotificationMembersInjector);
    this.videoNotificationMembersInjector = VideoNotification$$MembersInjector.create(baseNotificationMembersInjector, provideRecordingSessionProvider);
    // Built the same way as the report notification provider: its injector is created on the line
    // before.
    this.videoNotificationProvider = VideoNotification$$Factory.create(videoNotificationMembersInjector);
    this.provideUploadNotificationProvider = DaggerModule$$ProvideUploadNotificationFactory.create(daggerModule);
    // Notifier receives providers for three notification types, not instances; two come from class
    // factories and the upload one comes from the module.
    this.notifierMembersInjector = Notifier$$MembersInjector.create(reportNotificationProvider, videoNotificationProvider, provideUploadNotificationProvider);
    // SplashMessage and LoginHandler have nothing to inject; LoginHandler's no-op becomes the
    // supertype step of the QaLoginHandler injector.
    this.splashMessageMembersInjector = MembersInjectors.noOp();
    this.loginHandlerMembersInjector = MembersInjectors.noOp();
    this.qaLoginHandlerMembersInjector = QaLoginHandler$$MembersInjector.create(loginHandlerMembersInjector, provideContextProvider, provideHandlerProvider);
    this.packetUploaderMembersInjector = PacketUploader$$MembersInjector.create(provideNetworkExecutorProvider, provideDbInterfaceProvider, provideApiInterfaceProvider, providePreferencesStoreProvider);
    this.silentLoginFinishedListenerMembersInjector = SilentLoginFinishedListener$$MembersInjector.create(provideNavigationCenterProvider);
    this.identifyRequestMembersInjector = IdentifyRequest$$MembersInjector.create(provideConfigurationProvider, provideSdkPropertiesProvider, provideAppInfoProvider);
    // Built from the injector on the previous line, which must come first.
    this.identifyRequestProvider = IdentifyRequest$$Factory.create(identifyRequestMembersInjector);
    this.qaIdentifyHandlerMembersInjector = QaIdentifyHandler$$MembersInjector.create(identifyRequestProvider, provideApiInterfaceProvider, provideHandlerProvider, provideIdentifyFinishedListenerProvider);
    this.localAsyncImageLoaderMembersInjector = LocalAsyncImageLoader$$MembersInjector.create(provideBitmapCacheProvider);
    this.contextMembersInjector = MembersInjectors.noOp();
  }

  /**
   * Reads contextMembersInjector, the last field set by initialize, so this method is valid only
   * after initialize; Context, ContextWrapper, ContextThemeWrapper, Activity and ReportActivity
   * then share that one no-op injector.
   */
  private void initialize1() {  this.contextWrapperMembersInjector = (MembersInjector) contextMembersInjector;
    this.contextThemeWrapperMembersInjector = (MembersInjector) contextWrapperMembersInjector;
    this.activityMembersInjector = (MembersInjector) contextThemeWrapperMembersInjector;
    // ReportActivity reuses the Activity no-op, so inject(ReportActivity) changes nothing, while
    // its subclasses add their own fields below.
    this.reportActivityMembersInjector = (MembersInjector) activityMembersInjector;
    // FeedbackActivity and ProblemActivity chain on the ReportActivity injector and add the scoped
    // feedback model, or the bitmap cache plus bug model.
    this.feedbackActivityMembersInjector = FeedbackActivity$$MembersInjector.create(reportActivityMembersInjector, provideFeedbackProvider);
    this.problemActivityMembersInjector = ProblemActivity$$MembersInjector.create(reportActivityMembersInjector, provideBitmapCacheProvider, provideBugProvider);
    this.loginRequestMembersInjector = LoginRequest$$MembersInjector.create(provideAppInfoProvider, provideSdkPropertiesProvider, provideContextProvider, provideConfigurationProvider);
    // Scoped PacketUploader from the module. inject(PacketUploader) uses a separate injector built
    // in initialize, so an instance from this provider has its fields filled only if something
    // passes it to that injector.
    this.providePacketUploaderProvider = DoubleCheck.provider(DaggerModule$$ProvidePacketUploaderFactory.create(daggerModule));
    // Session's injector receives five providers. Four of them are scoped (the cache, uploader,
    // database interface and database executor); auth is not.
    this.sessionMembersInjector = Session$$MembersInjector.create(provideApiResponseCacheProvider, providePacketUploaderProvider, provideDbInterfaceProvider, provideAuthProvider, provideDatabaseExecutorProvider);
    this.attachmentTypeProviderMembersInjector = AttachmentTypeProvider$$MembersInjector.create(provideManifestProvider, provideVersionProvider, provideConfigurationProvider, provideContextProvider, provideBootstrapConfigurationProvider);
    this.contextualFeedbackReceiverMembersInjector = ContextualFeedbackReceiver$$MembersInjector.create(broadcastReceiverMembersInjector, provideContextProvider);
    // ScrollView reuses the FrameLayout injector, so SettingsView's chain still ends in the shared
    // View no-op.
    this.scrollViewMembersInjector = (MembersInjector) frameLayoutMembersInjector;
    this.settingsViewMembersInjector = SettingsView$$MembersInjector.create(scrollViewMembersInjector, provideTutorialDialogProvider, provideConfigurationProvider, providePreferencesStoreProvider, provideAuthProvider, provideAppInfoProvider, provideApiResponseCacheProvider);
    // RelativeLayout reuses the ViewGroup injector as the supertype step for ReportView.
    this.relativeLayoutMembersInjector = (MembersInjector) viewGroupMembersInjector;
    this.reportViewMembersInjector = ReportView$$MembersInjector.create(relativeLayoutMembersInjector, provideReportInterfaceProvider, provideApiResponseCacheProvider, provideConfigurationProvider);
    // Fragment has a no-op injector that forms the base of each fragment injector below.
    this.fragmentMembersInjector = MembersInjectors.noOp();
    this.problemExpectedResultFragmentMembersInjector = ProblemExpectedResultFragment$$MembersInjector.create(fragmentMembersInjector, provideBugProvider);
    this.authStorageMembersInjector = AuthStorage$$MembersInjector.create(providePreferencesStoreProvider);
    this.bluetoothConditionWatcherMembersInjector = BluetoothConditionWatcher$$MembersInjector.create(broadcastReceiverMembersInjector, provideContextProvider);
    this.cellLocationConditionMembersInjector = CellLocationCondition$$MembersInjector.create(provideTelephonyManagerProvider, provideConfigurationProvider);
    this.gpsLocationConditionMembersInjector = GpsLocationCondition$$MembersInjector.create(provideConfigurationProvider, provideLocationManagerProvider);
    this.locationConditionWatcherMembersInjector = LocationConditionWatcher$$MembersInjector.create(provideLocationManagerProvider, provideTelephonyManagerProvider, provideManifestProvider, provideHandlerProvider);
    this.networkingConditionMembersInjector = NetworkingCondition$$MembersInjector.create(provideConfigurationProvider, provideManifestProvider);
    this.systemConditionMembersInjector = SystemCondition$$MembersInjector.create(provideConfigurationProvider, providePreferencesStoreProvider);
    this.telephonyConditionMembersInjector = TelephonyCondition$$MembersInjector.create(provideConfigurationProvider, provideTelephonyManagerProvider, providePreferencesStoreProvider, providePackageManagerProvider);
    this.identifyFinishedListenerMembersInjector = IdentifyFinishedListener$$MembersInjector.create(provideNavigationCenterProvider, provideApiResponseCacheProvider, provideAuthProvider, provideQaLoginHandlerProvider);
    // NavigationCenter's injector takes ten providers, among them the scoped notifier, shake
    // detector and preferences store. The NavigationCenter itself comes from a scoped module
    // provider, which several other injectors in this class also take.
    this.navigationCenterMembersInjector = NavigationCenter$$MembersInjector.create(provideNotifierProvider, provideAuthProvider, provideContextProvider, provideShakeDetectorProvider, provideConfigurationProvider, provideAppInfoProvider, provideHandlerProvider, provideWindowManagerWrapperProvider, providePreferencesStoreProvider, provideApiResponseCacheProvider);
    // ScreenshotEditorActivity chains directly on the Activity no-op rather than on
    // ReportActivity.
    this.screenshotEditorActivityMembersInjector = ScreenshotEditorActivity$$MembersInjector.create(activityMembersInjector, provideNavigationCenterProvider, provideBitmapUtilsProvider, provideLocalAsyncTaskLoaderProvider);
    // RecordingSession has a no-op injector, so inject(RecordingSession) changes nothing even
    // though the scoped session comes from the module.
    this.recordingSessionMembersInjector = MembersInjectors.noOp();
    // The four bitmap loader runnables take no supertype injector; each lists its providers in its
    // own order, so keep the argument order when editing them.
    this.bitmapLoaderRunnableMembersInjector = BitmapLoaderRunnable$$MembersInjector.create(provideBitmapUtilsProvider, provideHandlerProvider);
    this.networkBitmapLoaderRunnableMembersInjector = NetworkBitmapLoaderRunnable$$MembersInjector.create(provideBitmapUtilsProvider, provideHandlerProvider, provideBitmapCacheProvider);
    this.scaledBitmapLoaderRunnableMembersInjector = ScaledBitmapLoaderRunnable$$MembersInjector.create(provideBitmapUtilsProvider, provideBitmapCacheProvider, provideHandlerProvider);
    this.videoThumbnailLoaderRunnableMembersInjector = VideoThumbnailLoaderRunnable$$MembersInjector.create(provideBitmapUtilsProvider, provideBitmapCacheProvider, provideHandlerProvider);
    this.galleryImporterMembersInjector = GalleryImporter$$MembersInjector.create(provideHandlerProvider, provideBugProvider, provideBitmapUtilsProvider, provideContextProvider);
    this.feedbackDescriptionFragmentMembersInjector = FeedbackDescriptionFragment$$MembersInjector.create(fragmentMembersInjector, provideFeedbackProvider);
    this.abstractAttachmentsFragmentMembersInjector = AbstractAttachmentsFragment$$MembersInjector.create(fragmentMembersInjector, provideImageOperationManagerProvider);
    this.problemSeverityFragmentMembersInjector = ProblemSeverityFragment$$MembersInjector.create(fragmentMembersInjector, provideBugProvider);
    this.problemTitleFragmentMembersInjector = ProblemTitleFragment$$MembersInjector.create(fragmentMembersInjector, provideBugProvider);
    this.problemActualResultFragmentMembersInjector = ProblemActualResultFragment$$MembersInjector.create(fragmentMembersInjector, provideBugProvider);
    this.problemActionPerformedFragmentMembersInjector = ProblemActionPerformedFragment$$MembersInjector.create(fragmentMembersInjector, provideBugProvider);
    // StepsAdapter and StepsTextWatcher get the shared bug model, and the adapter also gets the
    // unscoped layout inflater.
    this.stepsAdapterMembersInjector = StepsAdapter$$MembersInjector.create(provideLayoutInflaterProvider, provideBugProvider);
    this.stepsTextWatcherMembersInjector = StepsTextWatcher$$MembersInjector.create(provideBugProvider);
  }

  /**
   * Each getter returns the provider's result directly. Scoped bindings give back the same object
   * on every call; the others call the module again each time.
   */
  @Override
  public AbstractClient getAbstractClient() {  return provideClientProvider.get();
  }

  @Override
  public LoggerInterface getLoggerInterface() {  return provdeLoggerInterfaceProvider.get();
  }

  @Override
  public CaughtExceptionInterface getCaughtExceptionInterface() {  return provideExceptionInterfaceProvider.get();
  }

  /**
   * Unscoped dialog provider: each call asks the module again, with the current context.
   */
  @Override
  public QuickLoginDialog getQuickLoginDialog() {  return provideQuickLoginDialogProvider.get();
  }

  @Override
  public PasswordLoginDialog getPasswordLoginDialog() {  return providePasswordLoginDialogProvider.get();
  }

  @Override
  public DbInterface getDbInterface() {  return provideDbInterfaceProvider.get();
  }

  @Override
  public FeedbackModel getFeedback() {  return provideFeedbackProvider.get();
  }

  @Override
  public BugModel getBug() {  return provideBugProvider.get();
  }

  @Override
  public ImageOperationManager getImageOperationManager() {  return provideImageOperationManagerProvider.get();
  }

  @Override
  public AuthStorage getAuthStorage() {  return provideAuthProvider.get();
  }

  @Override
  public Configuration getConfiguration() {  return provideConfigurationProvider.get();
  }

  @Override
  public Context getContext() {  return provideContextProvider.get();
  }

  @Override
  public Handler getHandler() {  return provideHandlerProvider.get();
  }

  @Override
  public WindowManager getManager() {  return provideWindowManagerProvider.get();
  }

  @Override
  public WindowManagerWrapper getWindowManagerWrapper() {  return provideWindowManagerWrapperProvider.get();
  }

  @Override
  public LoginDialogWrapper getLoginDialogWrapper() {  return provideLoginDialogWrapperProvider.get();
  }

  @Override
  public ConnectivityManager getConnectivityManager() {  return provideConnectivityManagerProvider.get();
  }

  @Override
  public SdkProperties getProperties() {  return provideSdkPropertiesProvider.get();
  }

  @Override
  public Session getSession() {  return provideSessionProvider.get();
  }

  @Override
  public QaLoginHandler getQaLoginHandler() {  return provideQaLoginHandlerProvider.get();
  }

  @Override
  public IdentifyFinishedListener getIdentifyFinishedListener() {  return provideIdentifyFinishedListenerProvider.get();
  }

  @Override
  public DisableAppDialog getDisableAppDialog() {  return provideDisableAppDialogProvider.get();
  }

  @Override
  public Notifier getNotifier() {  return provideNotifierProvider.get();
  }

  @Override
  public WifiNetworkingCondition getWifiNetworkCondition() {  return provideWifiNetworkConditionProvider.get();
  }

  @Override
  public ShakeDetector getShakeDetector() {  return provideShakeDetectorProvider.get();
  }

  @Override
  public ReportInterface getReportInterface() {  return provideReportInterfaceProvider.get();
  }

  @Override
  public SmallBitmapCache getSmallBitmapCache() {  return provideBitmapCacheProvider.get();
  }

  @Override
  public LoginRequest getLoginRequest() {  return provideLoginRequestProvider.get();
  }

  @Override
  public ApiInterface getApiInterface() {  return provideApiInterfaceProvider.get();
  }

  /**
   * Returns BuildCondition from its own factory, with the preferences store injected into the
   * instance, not from a module method.
   */
  @Override
  public BuildCondition getBuildCondition() {  return buildConditionProvider.get();
  }

  @Override
  public AppInfo getAppInfo() {  return provideAppInfoProvider.get();
  }

  @Override
  public ManifestProvider getManifestProvider() {  return provideManifestProvider.get();
  }

  @Override
  public TutorialDialog getTutorialDialog() {  return provideTutorialDialogProvider.get();
  }

  @Override
  public NavigationCenter getNavigationCenter() {  return provideNavigationCenterProvider.get();
  }

  @Override
  public File getTempFile() {  return provideTempFileProvider.get();
  }

  @Override
  public NetworkInterface getNetworkInterface() {  return provideNetworkInterfaceProvider.get();
  }

  /**
   * The Boolean from the provider is unboxed here, so the getter returns a primitive and cannot
   * report null.
   */
  @Override
  public boolean getHasCamera() {  return provideHasCameraProvider.get();
  }

  @Override
  public Point getScreenSizePortrait() {  return provideScreenSizePortraitProvider.get();
  }

  @Override
  public PackageManager getPackageManager() {  return providePackageManagerProvider.get();
  }

  @Override
  public RecordingSession getRecordingSession() {  return provideRecordingSessionProvider.get();
  }

  @Override
  public MediaProjectionManagerWrapper getMediaProjectionManagerWrapper() {  return provideMediaProjectionManagerWrapperProvider.get();
  }

  @Override
  public ContentResolver getContentResolver() {  return provideContentResolverProvider.get();
  }

  @Override
  public LayoutInflater getLayoutInflater() {  return provideLayoutInflaterProvider.get();
  }

  @Override
  public ArrayList<AttachmentType> getSupportedAttachmentTypes() {  return provideSupportedAttachmentTypesProvider.get();
  }

  @Override
  public PreferencesStore getPreferencesStore() {  return providePreferencesStoreProvider.get();
  }

  @Override
  public WifiState getWifiState() {  return provideWifiStateProvider.get();
  }

  @Override
  public ConditionWatcher getConditionWatcher() {  return provideConditionWatcherProvider.get();
  }

  @Override
  public BootstrapConfiguration getBootstrapConfiguration() {  return provideBootstrapConfigurationProvider.get();
  }

  @Override
  public VersionProvider getVersionProvider() {  return provideVersionProvider.get();
  }

  @Override
  public BitmapUtils getBitmapUtils() {  return provideBitmapUtilsProvider.get();
  }

  @Override
  public LocalAsyncImageLoader getLocalAsyncImageLoader() {  return provideLocalAsyncTaskLoaderProvider.get();
  }

  @Override
  public TestCycleDialog getTestCycleDialog() {  return provideTestCycleDialogProvider.get();
  }

  @Override
  public Permission getBootstrapPermission() {  return provideBootstrapPermissionProvider.get();
  }

  @Override
  public ContextualFeedbackReceiver getContextualFeedbackReceiver() {  return provideContextualFeedbackReceiverProvider.get();
  }

  @Override
  public ScreenshotHelper getScreenshotHelper() {  return provideScreenshotHelperProvider.get();
  }

  @Override
  public ApiResponseCache getApiResponseCache() {  return provideApiResponseCacheProvider.get();
  }

  @Override
  public ImageExecutor getImageExecutor() {  return provideImageExecutorProvider.get();
  }

  @Override
  public Resources getResources() {  return provideResourcesProvider.get();
  }

  @Override
  public NetworkExecutor getNetworkExecutor() {  return provideNetworkExecutorProvider.get();
  }

  @Override
  public DatabaseExecutor getDatabaseExecutor() {  return provideDatabaseExecutorProvider.get();
  }

  @Override
  public QaIdentifyHandler getQaIdentifyHandler() {  return provideQaIdentifyHandlerProvider.get();
  }

  @Override
  public CameraImportManager getCameraImportManager() {  return provideCameraImportManagerProvider.get();
  }

  /**
   * Applies the no-op injector, so the target is left unchanged.
   */
  @Override
  public void inject(AbstractClient target) {  abstractClientMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(ApplauseDialog target) {  applauseDialogMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(TestCycleDialog target) {  testCycleDialogMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(LoginDialog target) {  loginDialogMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(QuickLoginDialog target) {  quickLoginDialogMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(TutorialDialog target) {  tutorialDialogMembersInjector.injectMembers(target);
  }

  /**
   * Uses the ApplauseDialog injector through the cast alias, so only ApplauseDialog-level fields
   * are set.
   */
  @Override
  public void inject(ReportDialog target) {  reportDialogMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(UserListAdapterRow target) {  userListAdapterRowMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(BaseNotification target) {  baseNotificationMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(ReportNotification target) {  reportNotificationMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(ReportDialogWrapper target) {  reportDialogWrapperMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(ReportImpl target) {  reportImplMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(DeviceShakenListener target) {  deviceShakenListenerMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(Notifier target) {  notifierMembersInjector.injectMembers(target);
  }

  /**
   * No-op: SplashMessage objects pass through unchanged.
   */
  @Override
  public void inject(SplashMessage target) {  splashMessageMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(QaLoginHandler target) {  qaLoginHandlerMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(PacketUploader target) {  packetUploaderMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(SilentLoginFinishedListener target) {  silentLoginFinishedListenerMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(QaIdentifyHandler target) {  qaIdentifyHandlerMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(IdentifyRequest target) {  identifyRequestMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(LocalAsyncImageLoader target) {  localAsyncImageLoaderMembersInjector.injectMembers(target);
  }

  /**
   * No-op, because the ReportActivity injector is the shared Context-chain no-op.
   */
  @Override
  public void inject(ReportActivity target) {  reportActivityMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(FeedbackActivity target) {  feedbackActivityMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(ProblemActivity target) {  problemActivityMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(LoginRequest target) {  loginRequestMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(Session target) {  sessionMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(AttachmentTypeProvider target) {  attachmentTypeProviderMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(ContextualFeedbackReceiver target) {  contextualFeedbackReceiverMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(SettingsView target) {  settingsViewMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(ReportView target) {  reportViewMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(ProblemExpectedResultFragment target) {  problemExpectedResultFragmentMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(AuthStorage target) {  authStorageMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(BluetoothConditionWatcher target) {  bluetoothConditionWatcherMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(CellLocationCondition target) {  cellLocationConditionMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(GpsLocationCondition target) {  gpsLocationConditionMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(LocationConditionWatcher target) {  locationConditionWatcherMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(NetworkingCondition target) {  networkingConditionMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(SystemCondition target) {  systemConditionMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(TelephonyCondition target) {  telephonyConditionMembersInjector.injectMembers(target);
  }

  /**
   * The same injector that BuildCondition's factory uses, so instances made outside the component
   * are filled in the same way.
   */
  @Override
  public void inject(BuildCondition target) {  buildConditionMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(IdentifyFinishedListener target) {  identifyFinishedListenerMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(NavigationCenter target) {  navigationCenterMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(ScreenshotEditorActivity target) {  screenshotEditorActivityMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(VideoNotification target) {  videoNotificationMembersInjector.injectMembers(target);
  }

  /**
   * No-op injector, so this call has no effect on the target.
   */
  @Override
  public void inject(RecordingSession target) {  recordingSessionMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(BitmapLoaderRunnable target) {  bitmapLoaderRunnableMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(NetworkBitmapLoaderRunnable target) {  networkBitmapLoaderRunnableMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(ScaledBitmapLoaderRunnable target) {  scaledBitmapLoaderRunnableMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(VideoThumbnailLoaderRunnable target) {  videoThumbnailLoaderRunnableMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(GalleryImporter target) {  galleryImporterMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(FeedbackDescriptionFragment target) {  feedbackDescriptionFragmentMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(AbstractAttachmentsFragment target) {  abstractAttachmentsFragmentMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(ProblemSeverityFragment target) {  problemSeverityFragmentMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(ProblemTitleFragment target) {  problemTitleFragmentMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(ProblemActualResultFragment target) {  problemActualResultFragmentMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(ProblemActionPerformedFragment target) {  problemActionPerformedFragmentMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(StepsAdapter target) {  stepsAdapterMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(StepsTextWatcher target) {  stepsTextWatcherMembersInjector.injectMembers(target);
  }

  /**
   * Collects the module before the component exists; build refuses to proceed until the
   * daggerModule setter has been called.
   */
  public static final class Builder {
    private DaggerModule daggerModule;
    
    private Builder() {  
    }
    
    /**
     * Checks for the module here, so a missing module fails at build time instead of inside a
     * factory.
     */
    public DaggerAppComponent build() {  
      if (daggerModule == null) {
        throw new IllegalStateException("daggerModule must be set");
      }
      return new Dagger_DaggerAppComponent(this);
    }
    
    /**
     * Refuses null at once, then stores the module; a later call replaces the earlier one, and the
     * builder returns itself so calls can be chained.
     */
    public Builder daggerModule(DaggerModule daggerModule) {  
      if (daggerModule == null) {
        throw new NullPointerException("daggerModule");
      }
      this.daggerModule = daggerModule;
      return this;
    }
  }
}
