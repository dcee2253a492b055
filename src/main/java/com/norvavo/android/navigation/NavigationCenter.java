/*
 * Coordinates SDK dialogs and the SDK's on-screen extras (shake detection, report and video
 * notifications) with the host app's activity lifecycle. The constructor injects the dependencies
 * and registers LifecycleMonitor, whose resume and pause callbacks track the current activity and
 * a count of resumed activities, hiding the extras when none is in front. showDialog admits one
 * ApplauseDialog at a time. It wraps that dialog in a platform Dialog on the current activity, or
 * holds it until the next resume when no activity is current, and rebuilds it with saved state
 * across pauses. DialogMonitor hides the extras while a dialog shows and restores them when it is
 * dismissed.
 */
package com.norvavo.android.navigation;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.norvavo.android.R;
import com.norvavo.android.auth.AuthStorage;
import com.norvavo.android.common.AppInfo;
import com.norvavo.android.config.Configuration;
import com.norvavo.android.dialog.ApplauseDialog;
import com.norvavo.android.inject.DaggerInjector;
import com.norvavo.android.log.LibLog;
import com.norvavo.android.notification.Notifier;
import com.norvavo.android.protocol.ApiResponseCache;
import com.norvavo.android.protocol.identify.IdentifyResponse;
import com.norvavo.android.protocol.login.LoginResponse;
import com.norvavo.android.session.TestCycle;
import com.norvavo.android.ui.ReportActivity;
import com.norvavo.android.ui.ScreenshotEditorActivity;
import com.norvavo.android.ui.util.PreferencesStore;
import com.norvavo.android.util.ShakeDetector;
import com.norvavo.android.util.monitor.WindowManagerWrapper;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Overall navigation management of the sdk
 * <ul>
 * <li>To show SDK dialogs</li>
 * <li>To enable disable sdk elements like: video notification, shake to activate and etc</li>
 * </ul>
 */
public class NavigationCenter {

    private static final String TAG = NavigationCenter.class.getSimpleName();

    Notifier notifier;

    AuthStorage authStorage;

    Context context;

    ShakeDetector shakeDetector;

    Configuration configuration;

    AppInfo appInfo;

    Handler handler;

    WindowManagerWrapper windowManagerWrapper;

    PreferencesStore preferencesStore;

    ApiResponseCache apiResponseCache;

    /**
     * The dialog being shown or waiting for an activity; while it is non-null, showDialog drops
     * any other dialog.
     */
    ApplauseDialog currentApplauseDialog = null;

    DialogMonitor dialogMonitor;
    LifecycleMonitor lifecycleMonitor;

    /**
     * The platform Dialog wrapping currentApplauseDialog, created anew on each resume by
     * realShowDialog.
     */
    Dialog currentDialogRef = null;
    /**
     * UI state saved from the dialog on pause, restored on the next resume, and cleared on dismiss
     * or cancel.
     */
    Bundle currentBundle;

    /**
     * The activity that resumed last; it is set to null on pause, which tells showDialog and
     * onDismiss that nothing is in front.
     */
    Activity currentActivity = null;

    /**
     * The app's own activity that resumed last; screenshots are taken of it, also while an SDK
     * screen is in front.
     */
    WeakReference<Activity> lastAppActivity = new WeakReference<Activity>(null);

    /**
     * currentActivitiesCounter starts from the running count taken in start, then goes up by one
     * per resume and down by one per pause, with a floor of zero.
     */
    int startActivitiesCounter = 0;
    int currentActivitiesCounter = 0;

    /**
     * Injection must run first because the line that registers the callbacks reads context, and
     * both monitors must exist before registration so that callbacks can reach them.
     */
    public NavigationCenter() {
        DaggerInjector.get().inject(this);
        dialogMonitor = new DialogMonitor();
        lifecycleMonitor = new LifecycleMonitor();
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(lifecycleMonitor);
    }

    /**
     * Seeds the counter from the activities already running, since resumes that happened earlier
     * were never seen. When given an Activity, it becomes currentActivity so that a dialog can be
     * shown before any resume callback.
     */
    public void start(Context context) {
        startActivitiesCounter = windowManagerWrapper.getRunningActivities();
        Log.d(TAG, String.format("Starting with %d activities", startActivitiesCounter));
        currentActivitiesCounter = startActivitiesCounter;
        if (context instanceof Activity) {
            currentActivity = (Activity) context;
        }
    }

    public Activity getLastAppActivity() {
        return lastAppActivity.get();
    }

    public void onIdentifyFinished() {
    }

    /**
     * Shows the failure toast only when an activity is running, but enables the notification and
     * shake detection in every case; in test mode it also opens the test cycle dialog with no
     * list.
     */
    public void onIdentifyFailed() {
        // Tell user that we can't contact server URL...
        if (windowManagerWrapper.getRunningActivities() > 0) {
            String message = context.getString(com.norvavo.android.R.string.applause_toast_cant_identify, configuration.serverURL);
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
        notifier.showReportNotification();
        shakeDetector.enable();

        if (DaggerInjector.get().getConfiguration().withUTest) {
            DaggerInjector.get().getTestCycleDialog().show(null);
        }
    }

    /**
     * Returns true only when the selector dialog was opened. For example, three cycles open the
     * dialog and return true, one cycle is saved and returns false, and none logs a warning and
     * returns false. Outside test mode it returns false without looking at the list.
     */
    private boolean chooseTestCycle(List<TestCycle> testCycles) {
        boolean waitedForCycle = false;
        if (DaggerInjector.get().getConfiguration().withUTest) {
            if (!testCycles.isEmpty()) {
                if (testCycles.size() == 1) {
                    // Save the cycle
                    DaggerInjector.get().getDbInterface().updateTestCycle(testCycles.get(0));
                    LibLog.w(TAG, "Test cycle was selected automatically.");
                } else {
                    waitedForCycle = true;
                    DaggerInjector.get().getTestCycleDialog().show(testCycles);
                }
            } else {
                LibLog.w(TAG, "No test cycles were found for this application.");
            }

        }
        return waitedForCycle;
    }

    public void onLoginFinished(LoginResponse loginResponse) {
        notifier.showReportNotification();
        shakeDetector.enable();

        showUpdateIfNeeded();

        // The tutorial is offered only when no cycle selector was opened, so the two don't
        // compete.
        if (!chooseTestCycle(loginResponse.testCycles)) {
            // No test cycle selector is shown, so the tutorial
            // can be shown if needed
            DaggerInjector.get().getTutorialDialog().showIfNeeded();

        }
    }

    /**
     * Shows the update toast only when three conditions hold: the bootstrap permits logging, it
     * reports an update, and an activity is running.
     */
    private void showUpdateIfNeeded() {
        // Recommend an update if one is available
        if (apiResponseCache.getBootstrap().permission.canLog()) {
            if (apiResponseCache.getBootstrap().getUpdate().hasUpdate()) {
                String message = context.getString(R.string.applause_toast_recommended_update, appInfo.getVersion());
                if (windowManagerWrapper.getRunningActivities() > 0) {
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                }
            }
        }

    }

    public void onScreenRecordingStopped() {
        notifier.showReportNotification();
        notifier.cancelVideoNotification();
    }

    /**
     * Reports foreground whenever at least one resumed activity is counted.
     */
    public boolean isInForeground() {
        boolean result = currentActivitiesCounter > 0;
        Log.d(TAG, "isInForeground " + result + " currentActivitiesCounter " + currentActivitiesCounter);
        return result;
    }

    void hideSdkFeatures() {
        shakeDetector.disable();
        notifier.clearNotifications();
    }

    void showSdkFeatures() {
        shakeDetector.enable();
        notifier.showReportNotification();
        notifier.showVideoNotification();
    }

    /**
     * Requires a non-null currentActivity to host the Dialog. The single DialogMonitor receives
     * show, dismiss and cancel events, and currentApplauseDialog is set only after show() returns.
     */
    void realShowDialog(ApplauseDialog applauseDialog) {
        currentDialogRef = new Dialog(currentActivity, R.style.applause_dialog);
        currentDialogRef.setContentView(applauseDialog);

        currentDialogRef.setOnDismissListener(dialogMonitor);
        currentDialogRef.setOnShowListener(dialogMonitor);
        currentDialogRef.setOnCancelListener(dialogMonitor);

        currentDialogRef.show();
        currentApplauseDialog = applauseDialog;
    }

    /**
     * Handles three cases: a dialog already held means the new one is logged and dropped; no
     * current activity means it is stored and shown by onActivityResumed; otherwise it is shown
     * now.
     */
    public void showDialog(ApplauseDialog applauseDialog) {
        synchronized (this) {
            if (currentApplauseDialog != null) {
                Log.i("Applause", "Ignoring dialog " + applauseDialog + " as currently showing " + currentApplauseDialog);
            } else if (currentActivity == null) {
                currentApplauseDialog = applauseDialog;
            } else {
                realShowDialog(applauseDialog);
            }
        }
    }

    /**
     * Clearing all three fields lets the next showDialog call go through, and keeps a later resume
     * from showing this dialog again.
     */
    public void dismissDialog(ApplauseDialog dialog) {
        synchronized (this) {
            currentDialogRef.dismiss();
            currentDialogRef = null;
            currentApplauseDialog = null;
            currentBundle = null;
        }
    }

    public void showAppDisabledDialog() {
        DaggerInjector.get().getDisableAppDialog().show();
    }

    public void showLoginDialog(IdentifyResponse identifyResponse) {
        DaggerInjector.get().getLoginDialogWrapper().show(identifyResponse);
    }

    // Handles dialog events
    class DialogMonitor implements DialogInterface.OnCancelListener,
            DialogInterface.OnDismissListener,
            DialogInterface.OnShowListener {

        @Override
        public void onDismiss(DialogInterface dialog) {
            // onActivityPaused clears currentActivity before it dismisses the Dialog, so this
            // check restores the extras for a user dismissal but not for one caused by a pause.
            synchronized (NavigationCenter.this) {
                // When dismissed because the activity paused, the features are restored on resume
                if (currentActivity != null) {
                    showSdkFeatures();
                }
            }
        }

        @Override
        public void onShow(DialogInterface dialog) {
            synchronized (NavigationCenter.this) {
                // The extras stay hidden while any SDK dialog is visible.
                hideSdkFeatures();
            }
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            synchronized (NavigationCenter.this) {
                // make sure showDialog can do some checks properly
                currentApplauseDialog.onCancelled();
                currentApplauseDialog = null;
                currentBundle = null;
            }
        }
    }

    // when activities resume/pause, toggle sdk features and show/dismiss current dialog
    class LifecycleMonitor implements Application.ActivityLifecycleCallbacks {


        /**
         * Only these two screens count as SDK screens: they hide the extras and never become
         * lastAppActivity.
         */
        boolean isSdkActivity(Activity activity) {
            return activity instanceof ScreenshotEditorActivity
                    || activity instanceof ReportActivity
                    ;

        }

        void incrementActivitiesCounter() {
            currentActivitiesCounter++;
            Log.d(TAG, "incrementActivitiesCounter " + currentActivitiesCounter);
        }

        void decrementActivitiesCounter() {
            currentActivitiesCounter--;
            // Keeps the counter from going negative. For example, a pause seen while the count is
            // 0 gives -1, which is reset to 0.
            if (currentActivitiesCounter < 0) {
                Log.d(TAG, "XXX not setting to negative value");
                currentActivitiesCounter = 0;
            }
            Log.d(TAG, "decrementActivitiesCounter " + currentActivitiesCounter);
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            synchronized (NavigationCenter.this) {
                // currentActivity must be set before realShowDialog, which builds the Dialog on
                // it.
                currentActivity = activity;
                if (!isSdkActivity(activity)) {
                    lastAppActivity = new WeakReference<Activity>(activity);
                }
                // A dialog held from before the pause, or queued while no activity was current, is
                // rebuilt here and refilled from the saved bundle.
                if (currentApplauseDialog != null) {
                    realShowDialog(currentApplauseDialog);
                    if (currentBundle != null) {
                        currentApplauseDialog.restoreState(currentBundle);
                    }
                }
                incrementActivitiesCounter();
                // When a dialog is up, its onShow has already hidden the extras, so they are
                // toggled only when no dialog is held.
                if (isInForeground() && currentApplauseDialog == null) {

                    if (this.isSdkActivity(activity)) {
                        hideSdkFeatures();
                    } else {
                        showSdkFeatures();
                    }
                }
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            synchronized (NavigationCenter.this) {
                // This runs first so that the onDismiss fired below sees a pause and leaves the
                // extras hidden.
                currentActivity = null;
                if (currentApplauseDialog != null) {
                    // State is saved before the dismiss, and the view is detached so that the next
                    // resume can place it in a new Dialog; currentApplauseDialog stays set for
                    // that resume.
                    currentBundle = currentApplauseDialog.saveState();
                    if (currentDialogRef != null) {
                        currentDialogRef.dismiss();
                    }
                    currentApplauseDialog.removeFromParent();
                }
                decrementActivitiesCounter();
                // The extras are hidden only when the count reaches zero, for example when the app
                // goes to the background, and not when one activity replaces another.
                if (!isInForeground()) {
                    // hide stuff because the last activity paused
                    hideSdkFeatures();
                }
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
