package com.norvavo.android.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norvavo.android.R;
import com.norvavo.android.common.AppInfo;
import com.norvavo.android.common.SdkProperties;
import com.norvavo.android.common.User;
import com.norvavo.android.inject.DaggerInjector;
import com.norvavo.android.protocol.identify.IdentifyResponse;
import com.norvavo.android.protocol.login.LoginResponse;
import com.norvavo.android.session.QaLoginHandler;

/**
 * The main class responsible for the Login Dialog.
 */
@SuppressLint("ViewConstructor")
public class LoginDialog extends ApplauseDialog implements View.OnClickListener,
		LoginDialogInterface, QaLoginHandler.OnLoginFinishedListener {

	public static final String ERROR_KEY = "error";
	public static final String PROGRESS_VISIBLE_KEY = "progress_visible";
	public static final String ERROR_BOX = "error_box";
    public static final String FOOTER_VISIBLE_KEY = "footer_visible";

	AppInfo appInfo;

	SdkProperties sdkProperties;

    QaLoginHandler loginHandler;

	IdentifyResponse identifyResponse;

    TextView txvAppVersion;

    boolean appVersionVisible = true;

    // Where to add the dialog to
    FrameLayout loginContainer;

    // View indicating loading
    View loadingContainer;

    LoginErrorBox errorContainer;

    // View containing the version text
    View footerContainer;

    // String resource id of the last shown error
    int errorTextId;

	/**
	 * Layout inflated into the login container each time show() runs.
	 */
	private final int loginDialogId;

	/**
	 * Constructs the LoginDialog for creating dialogs for the user to log in.
	 * 
	 * @param loginDialogId the resource id to set contents of the dialog from
	 */
	public LoginDialog(Context context, int loginDialogId) {
		// The outer layout is fixed. The caller's loginDialogId content is inflated into it only
		// in show().
		super(context, R.layout.applause_login_container);

		// Set dialog id
		this.loginDialogId = loginDialogId;

		// Fills the LoginDialog fields: appInfo, sdkProperties and loginHandler.
		DaggerInjector.get().inject(this);
	}

	/**
	 * Setter for the IdentifyResponse object
	 *
	 * @param response - the identify response to set
	 */
	public void setIdentifyResponse(IdentifyResponse response) {
		identifyResponse = response;
	}

	@Override
	public void show() {
		super.show();

		// Determine the container to add the dialog
		loginContainer = (FrameLayout) findViewById(R.id.applause_login_container);
		// The views below are looked up only here. showProgress, hideProgress, onLoginFinished,
		// saveState and restoreState dereference them, so show() must run first.
		loginContainer.addView(LayoutInflater.from(context).inflate(loginDialogId, null));

        loadingContainer = findViewById(R.id.applause_login_loading_container);
        errorContainer = (LoginErrorBox) findViewById(R.id.applause_login_error_container);
        txvAppVersion = (TextView) findViewById(R.id.applause_login_footer_version);
        footerContainer = findViewById(R.id.applause_login_footer_container);
        footerContainer.setOnClickListener(this);

        String version = getContext().getString(R.string.applause_login_app_version, appInfo.getVersion().getName(), appInfo.getVersion().getNumber());
        txvAppVersion.setText(version);

        // The dialog starts with the form visible and both the loading view and the error box
        // hidden.
        loadingContainer.setVisibility(View.GONE);
		errorContainer.setVisibility(View.GONE);
	}

	/**
	 * If a user doesn't have an account and cancels out they can no longer use
	 * the app and need to kill it.
	 */
	@Override
	public void onCancelled() {
		// A session that already has a user can simply close the dialog. With an empty user the
		// app cannot go on, so the process is killed.
		if (!DaggerInjector.get().getSession().hasEmptyUser()) {
			dismiss();
		} else {
			killApp();
		}
	}

	void killApp() {
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	void performQuickLogin(User user) {
		// Users listed for quick login sign in without a password.
		login(user.getEmail(), "");
	}

	/**
	 * Once the login information (email and password) have been entered this
	 * method is called to perform the login to Applause.
	 *
	 * @param email The email to login.
	 * @param password The password to login.
	 */
	@Override
	public void login(CharSequence email, CharSequence password) {
		// The listener is registered before the request starts, so a result that arrives at once
		// still reaches this dialog.
		loginHandler.setOnLoginFinishedListener(this);
        loginHandler.login(String.valueOf(email), String.valueOf(password));
		showProgress();
	}

    public void showProgress() {
        loginContainer.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.VISIBLE);
		errorContainer.setVisibility(View.GONE);
        footerContainer.setVisibility(View.GONE);

        // Hide the soft keyboard
		InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Closes the soft keyboard for the window that holds the login form.
		inputManager.hideSoftInputFromWindow(loginContainer.getWindowToken(), 0);
    }

	/**
	 * Callback method that informs of if the login was successful or if there
	 * was an error.
	 *
	 * @param loginResponse The Response from the Login call.
	 */
	@Override
	public void onLoginFinished(LoginResponse loginResponse) {
		// On any status other than OK, the form is shown again with an error text. INTERNAL_ERROR
		// reuses the BAD_ENVIRONMENT text, and any status not listed shows the bad-credentials
		// text.
		if (loginResponse.status != (LoginResponse.Status.OK)) {
			hideProgress();
			switch (loginResponse.status) {
				case BAD_ENVIRONMENT: {
					errorTextId = R.string.applause_login_error_BAD_ENVIRONMENT;
					break;
				}

				case BAD_APPLICATION: {
					errorTextId = R.string.applause_login_error_BAD_APPLICATION;
					break;
				}
				case TOO_MANY_DEVICES: {
					errorTextId = R.string.applause_login_error_TOO_MANY_DEVICES;
					break;
				}
				case APPLICATION_INACTIVE: {
					errorTextId = R.string.applause_login_error_APPLICATION_INACTIVE;
					break;
				}
				case API_EXCEPTION: {
					errorTextId = R.string.applause_login_error_API_EXCEPTION;
					break;
				}
				case INTERNAL_ERROR: {
					errorTextId = R.string.applause_login_error_BAD_ENVIRONMENT;
					break;
				}
				default:
					errorTextId = R.string.applause_login_error_BAD_CREDENTIALS;
					break;
			}
			errorContainer.showError(errorTextId);
		} else {
			// On success the dialog is removed first, and then the navigation center is told of
			// the result.
			dismiss();
			navigationCenter.onLoginFinished(loginResponse);
		}
	}

	/**
	 * The error box is left untouched here. showError makes it visible afterwards.
	 */
	public void hideProgress() {
        loginContainer.setVisibility(View.VISIBLE);
        loadingContainer.setVisibility(View.GONE);
        footerContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * Saves the current state of the views on this dialog so this state can be
	 * restored later.
	 *
	 * @return The saved state of this view.
	 */
	@Override
	public Bundle saveState() {
		Bundle bundle = super.saveState();
		// errorTextId is 0 if no error has been shown since construction.
		bundle.putInt(ERROR_KEY, errorTextId);
		bundle.putInt(ERROR_BOX, errorContainer.getVisibility());
        bundle.putBoolean(PROGRESS_VISIBLE_KEY, loadingContainer.getVisibility() == View.VISIBLE);
		bundle.putBoolean(FOOTER_VISIBLE_KEY, footerContainer.getVisibility() == View.VISIBLE);
		return bundle;
	}

	/**
	 * Restores the state of this dialog based on the bundle data.
	 *
	 * @param bundle The Bundle that contains the state of the views to recreate.
	 */
	@Override
	public void restoreState(Bundle bundle) {
		super.restoreState(bundle);

		// -1 marks a missing key. The error box is restored only when it was visible and an error
		// id is known.
		errorTextId = bundle.getInt(ERROR_KEY, -1);

		boolean errorBox = bundle.getInt(ERROR_BOX) == View.VISIBLE;
		if (errorBox && errorTextId != -1) {
			errorContainer.showErrorWithoutAnimation(errorTextId);
		}

        // Missing keys restore both the loading view and the footer as hidden.
        loadingContainer.setVisibility(bundle.getBoolean(PROGRESS_VISIBLE_KEY, false)
                ? View.VISIBLE : View.GONE);

		footerContainer.setVisibility(bundle.getBoolean(FOOTER_VISIBLE_KEY, false)
				? View.VISIBLE : View.GONE);
	}

    /**
     * Provide the vertical margin for the dialog.
     * @return the vertical margin
     */
    @Override
    public int getVerticalMargin() {
        // Returns 0, so the login layout fills the whole dialog. This runs from the ApplauseDialog
        // constructor, before the LoginDialog fields are set.
        return 0;
    }

    /**
     * Provide the horizontal margin for the dialog.
     * @return the horizontal margin
     */
    @Override
    public int getHorizontalMargin() {
        return 0;
    }

	/**
	 * Footer taps alternate the text. The first tap shows the SDK version, the next shows the app
	 * version again, and so on. appVersionVisible tracks which one is currently displayed.
	 */
	@Override
	public void onClick(View v) {
        final String versionText;
        if (appVersionVisible) {
            versionText = getContext().getString(R.string.applause_login_sdk_version, sdkProperties.getRawVersion(),
                    sdkProperties.getVersionNumber());
        } else {
            versionText = getContext().getString(R.string.applause_login_app_version, appInfo.getVersion().getName(), appInfo.getVersion().getNumber());
        }
        appVersionVisible = !appVersionVisible;
        txvAppVersion.setText(versionText);
	}
}
