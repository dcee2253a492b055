/*
 * Collects a username, password, password confirmation and email for an ID-based sign-up, checks
 * them and passes valid input to IdRegistrationHandler. The layout starts compact at step 3, with
 * only the login and password rows. Focusing either of those fields expands it to step 1 with the
 * full form and asks the hosting ModeSwitcher to select mode 2. Fields are checked twice: each one
 * on focus loss, as an inline error, and all together on the next button, as toasts. The
 * LoginCallback built in onCreateView turns handler results into toasts, a progress dialog, or an
 * activation dialog that leads to startLogin.
 */
package com.ralretra.registration.id;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.ralretra.connect.R;
import com.ralretra.registration.BaseRegistrationFragment;
import com.ralretra.registration.fragment.ModeSwitcher;
import com.ralretra.registration.fragment.SingleActivityLogin;
import com.ralretra.registration.number.RegistrationNumber;
import com.ralretra.ui.dialog.Dialog2;
import com.ralretra.ui.dialog.DialogBuilder;
import com.ralretra.ui.dialog.DialogCallbacks;
import com.ralretra.ui.widget.DefocusableEditText;
import com.ralretra.util.EmailValidator;
import com.ralretra.util.UsernameValidator;

public class RegistrationFragment extends BaseRegistrationFragment {

	/**
	 * Snapshot of the four text fields, taken when next is pressed. The click handler's checks set
	 * valid, and validated marks that checking has finished.
	 */
	protected class RegistrationForm {
		RegistrationForm(final String username, final String password, final String conf_password, final String email) {
			this.username = username;
			this.password = password;
			this.confirmPassword = conf_password;
			this.email = email;
			this.valid = false;
			this.validated = false;
		}
		public final String username;
		public final String password;
		public final String confirmPassword;
		public final String email;
		public boolean valid;
		public boolean validated;
	}

	/**
	 * Sets which table rows and controls are visible for a step number. Step 3 shows only login
	 * and password; step 1 shows the country row, all four fields and the next button. Calls are
	 * ignored while enabled is false, which onPause sets, so neither the step nor the visibility
	 * changes then.
	 */
	private final class StepVisibility {
		boolean enabled = false;
		int step = 3;

		public final void setStep(int value) {
			if (this.enabled) {
				// The step is recorded before the switch, so a value other than 1 or 3 is stored
				// but changes no views.
				this.step = value;
				switch (value) {
				case 1:
					countryRow.setVisibility(View.VISIBLE);
					loginRow.setVisibility(View.VISIBLE);
					passwordRow.setVisibility(View.VISIBLE);
					confirmPasswordRow.setVisibility(View.VISIBLE);
					emailRow.setVisibility(View.VISIBLE);
					nextButton.setVisibility(View.VISIBLE);
					termsLayout.setVisibility(View.GONE);
					emailLabel.setVisibility(View.GONE);
					break;
				case 3:
					countryRow.setVisibility(View.GONE);
					loginRow.setVisibility(View.VISIBLE);
					passwordRow.setVisibility(View.VISIBLE);
					confirmPasswordRow.setVisibility(View.GONE);
					emailRow.setVisibility(View.GONE);
					nextButton.setVisibility(View.GONE);
					termsLayout.setVisibility(View.GONE);
					emailLabel.setVisibility(View.GONE);
					break;
				default:
					break;
				}
			}
		}
	}

	private TextView emailLabel;
	DefocusableEditText loginField;
	DefocusableEditText passwordField;
	DefocusableEditText confirmPasswordField;
	DefocusableEditText emailField;

	LinearLayout nextButton;

	ModeSwitcher listener;

	StepVisibility viewState = new StepVisibility();
	IdRegistrationHandler registrationTask;

	private DefocusableEditText[] inputFields = new DefocusableEditText[]{loginField, passwordField, confirmPasswordField, emailField};

	private TableRow countryRow;
	private TableRow loginRow;
	private TableRow passwordRow;
	private TableRow confirmPasswordRow;
	private TableRow emailRow;

	public RegistrationFragment() {}
	@Override
	public final int getLayoutResId() {
		return R.layout.registration_activity_id_register;
	}
	@Override
	public final void onCountryChanged(final String country_iso) {}
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

		final View v = super.onCreateView(inflater, container, savedInstanceState);

		this.emailLabel = (TextView) v.findViewById(R.id.registration_email);

		this.loginField = (DefocusableEditText) v.findViewById(R.id.registration_user_login);
		this.passwordField = (DefocusableEditText) v.findViewById(R.id.registration_vippie_pass_value);
		this.confirmPasswordField = (DefocusableEditText) v.findViewById(R.id.registration_vippie_pass_value_conf);
		this.emailField = (DefocusableEditText) v.findViewById(R.id.registration_vippie_email_value);

		this.nextButton = (LinearLayout) v.findViewById(R.id.registration_vippie_next);
		this.nextButton.setOnClickListener(new View.OnClickListener() {

			public final void onClick(final View v) {

				hideKeyboard();

				RegistrationForm form = new RegistrationForm(
					RegistrationFragment.this.loginField.getText().toString(),
					RegistrationFragment.this.passwordField.getText().toString(),
					RegistrationFragment.this.confirmPasswordField.getText().toString(),
					RegistrationFragment.this.emailField.getText().toString()
					);

				// Starts as valid; each failing check clears it and shows its own toast.
				form.valid = true;
				{
					// The validator answers with a string resource id. Only
					// set_username_msg_username_correct means the name is accepted; any other id
					// is the message to show.
					int validationMessage = UsernameValidator.validate(form.username);
					if (validationMessage != R.string.set_username_msg_username_correct) {
						RegistrationFragment.this.showToast(getFormattedMessage(validationMessage));
						form.valid = false;
					}
				}

				form.valid = form.valid && checkPassword(form.password, true);

				// Each check runs only when the previous ones passed, so at most one toast is shown
				if (form.valid) {
					if (!form.password.equals(form.confirmPassword)) {
						RegistrationFragment.this.showToast(getString(R.string.registration_password_not_match));
						form.valid = false;
					} else if (!EmailValidator.isValid(form.email)) {
						RegistrationFragment.this.showToast(getString(R.string.registration_invalid_email));
						form.valid = false;
					}
				}
				form.validated = true;
				if (form.valid) {
					// Only a fully valid form reaches the handler, and it gets username, password
					// and email, not the confirmation copy.
					RegistrationFragment.this.registrationTask.start(form.username, form.password, form.email);
				}
			}
		});
		// The activation notice names the app by formatting app_name into the message. The dialog
		// shown after registration builds the same text.
		this.emailLabel.setText(String.format(this.activity.getString(R.string.registration_activation_by_email), new Object[]{this.activity.getString(com.ralretra.mjsip.R.string.app_name) }));
		
		this.emailField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(final TextView v, int actionId,
					KeyEvent event) {
				// Send, done or go on the keyboard submits through the next button and returns
				// true to consume the action. Other actions return false, so the default behaviour
				// applies.
				if (actionId == EditorInfo.IME_ACTION_SEND
						|| actionId == EditorInfo.IME_ACTION_DONE
						|| actionId == EditorInfo.IME_ACTION_GO) {
					RegistrationFragment.this.nextButton.performClick();
					return true;
				}
				return false;
			}
		});

		this.countryRow = (TableRow) v.findViewById(R.id.registration_country_spiner_row);
		this.loginRow = (TableRow) v.findViewById(R.id.registration_user_login_row);
		this.passwordRow = (TableRow) v.findViewById(R.id.registration_vippie_pass_value_row);
		this.confirmPasswordRow = (TableRow) v.findViewById(R.id.registration_vippie_pass_value_conf_row);
		this.emailRow = (TableRow) v.findViewById(R.id.registration_vippie_email_value_row);

		this.loginField.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			public final void onFocusChange(final View v, final boolean hasFocus) {
				// Any focus change while still at step 3, whether gained or lost, expands the form
				// and tells the host to switch to mode 2. Once the step is 1, this block no longer
				// runs.
				if (RegistrationFragment.this.viewState.step == 3) {
					RegistrationFragment.this.viewState.setStep(1);
					RegistrationFragment.this.listener.selectMode(2);
				}

				// On focus loss the username is checked as inline error text rather than a toast;
				// setting a null error clears an earlier one.
				if (!hasFocus) {
					int validationMessage = RegistrationFragment.validateUsername(RegistrationFragment.this.loginField.getText().toString());
					boolean valid = validationMessage == R.string.set_username_msg_username_correct;
					if (valid) {
						RegistrationFragment.this.loginField.setError(null);
					} else {
						RegistrationFragment.this.loginField.setError(getFormattedMessage(validationMessage));
					}
				}
			}
        });

		this.passwordField.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			public final void onFocusChange(final View v, final boolean hasFocus) {
				// Same expansion as the login field, so focusing either field first opens the full
				// form.
				if (RegistrationFragment.this.viewState.step == 3) {
					RegistrationFragment.this.viewState.setStep(1);
					RegistrationFragment.this.listener.selectMode(2);
				}

				if (!hasFocus) {
					String password = RegistrationFragment.this.passwordField.getText().toString();
		            // Passing false keeps checkPassword silent, because the error is shown on the
		            // field instead of as a toast.
		            boolean valid = checkPassword(password, false);
		            if (valid) {
		            	RegistrationFragment.this.passwordField.setError(null);
		            } else {
		            	RegistrationFragment.this.passwordField.setError(getString(R.string.registration_password_bad));
		            }		
				}
			}
		});

		this.confirmPasswordField.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			public final void onFocusChange(final View v, final boolean hasFocus) {
				if (!hasFocus) {
					// Compares against whatever the password field holds at the moment the
					// confirmation field loses focus.
					String password = RegistrationFragment.this.passwordField.getText().toString();
					String confirm = RegistrationFragment.this.confirmPasswordField.getText().toString();
					boolean valid = password.equals(confirm);
					if (valid) {
						RegistrationFragment.this.confirmPasswordField.setError(null);
					} else {
						RegistrationFragment.this.confirmPasswordField.setError(getString(R.string.registration_password_not_match));
					}
				}
			}
		});

		this.emailField.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			public final void onFocusChange(final View v, final boolean hasFocus) {
				if (!hasFocus) {
					final boolean valid = EmailValidator.isValid(RegistrationFragment.this.emailField.getText().toString());
					if (valid) {
						RegistrationFragment.this.emailField.setError(null);
					} else {
						RegistrationFragment.this.emailField.setError(getString(R.string.registration_invalid_email));
					}
				}
			}
		});

		// Handler callbacks. Each piece of UI work is handed to helper.postIfAdded with a tag name
		// instead of touching views directly.
		final LoginCallback callback = new LoginCallback() {

			// Shared by showProgress and hideProgress; it is null when no dialog is open.
			ProgressDialog progressDialog;

			@Override
			public final void onNetworkError() {
				RegistrationFragment.this.helper.postIfAdded(new Runnable() {
					public final void run() {
						Toast.makeText(RegistrationFragment.this.activity, RegistrationFragment.this.getText(R.string.registration_problem_with_internet_connection), Toast.LENGTH_LONG).show();
					}
				}, "onConnectionError");
			}

			@Override
			public final void onLoggedIn(final String username, final String sipUser, final String sipDomain, final RegistrationNumber phoneNumber) {
				// Delegates to showActivatedAccount; the message for it comes from
				// activatedAccountMessage.
				showActivatedAccount(username, sipUser, sipDomain, phoneNumber);
			}

			@Override
			public final void onRegistered(final String login, final String password) {
				// After registration a dialog with the activation-by-email text appears. Pressing
				// OK and cancelling it both call startLogin with the credentials just registered.
				RegistrationFragment.this.helper.postIfAdded(new Runnable() {

					public final void run() {
						DialogCallbacks.DialogClickListener ok = new DialogCallbacks.DialogClickListener() {

							@Override
							public final void onClick(final Dialog2 dialog2, final Object... arguments) {
								startLogin(login, password);
								// startLogin already finishes the activity, and the dialog is then
								// dismissed explicitly.
								dialog2.alertDialog.dismiss();
							}
						};
						final DialogBuilder db = new DialogBuilder(RegistrationFragment.this.activity);
						final String message = String.format(RegistrationFragment.this.activity.getString(R.string.registration_activation_by_email), new Object[]{RegistrationFragment.this.activity.getString(com.ralretra.mjsip.R.string.app_name) });
						db.messageView.setText(message);
						db.setPositiveButtonText(RegistrationFragment.this.activity.getString(R.string.button_ok));
						db.setCancelable(true);
						db.setupButtons();
						db.setPositiveListener(ok);

						// The dialog is cancelable, so back or a touch outside lands here and
						// still continues to login.
						DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
							public final void onCancel(final DialogInterface dialog) {
							startLogin(login, password);
							}
						};
						db.alertDialog.setOnCancelListener(onCancelListener);

						db.show();
					}
				}, "onWaitingForActivation");
			}

			// Codes 445 and 451, and the account-exists, unknown-error and timeout callbacks,
			// leave the UI unchanged.
			@Override
			public final void onLoginCode445() {}
			public final void onAccountExists() {}
			@Override
			public final void onLoginCode451() {}
			@Override
			public final void onRegisterCode408() {
				// Codes 408, 409 and 410 each map to a long toast: ID already used (formatted with
				// the app name), email already used, and incorrect email.
				RegistrationFragment.this.helper.postIfAdded(new Runnable() {

					public final void run() {
						Toast.makeText(RegistrationFragment.this.activity, getString(R.string.registration_used_vippie_id, new Object[]{getString(com.ralretra.mjsip.R.string.app_name) }), Toast.LENGTH_LONG).show();
					}
				}, "onUsedVippieId");
			}

			@Override
			public final void onRegisterCode409() {
				RegistrationFragment.this.helper.postIfAdded(new Runnable() {

					public final void run() {
						Toast.makeText(RegistrationFragment.this.activity, RegistrationFragment.this.getText(R.string.registration_used_email), Toast.LENGTH_LONG).show();
					}
				}, "onUsedEmail");
			}

			@Override
			public final void onRegisterCode410() {
				RegistrationFragment.this.helper.postIfAdded(new Runnable() {

					public final void run() {
						Toast.makeText(RegistrationFragment.this.activity, RegistrationFragment.this.getText(R.string.registration_incorrect_email), Toast.LENGTH_LONG).show();
					}
				}, "onWrongEmail");
			}

			@Override
			public final void onLoginRejected() {
				// A rejected login shows the wrong-user-or-password toast.
				RegistrationFragment.this.helper.postIfAdded(new Runnable() {

					public final void run() {
						Toast.makeText(RegistrationFragment.this.activity, RegistrationFragment.this.getText(R.string.registration_wrong_user_pass), Toast.LENGTH_LONG).show();
					}
				}, "onWrongUserPass");
			}

			@Override
			public final void onUnknownError() {}
			public final void onTimeout() {}

			@Override
			public final void hideProgress() {
				RegistrationFragment.this.helper.postIfAdded(new Runnable() {

					public final void run() {
						// Cancels the dialog only if it is still showing, then drops the reference
						// so a later hide does nothing.
						if ((progressDialog != null) && (progressDialog.isShowing())) {
							progressDialog.cancel();
						}
						progressDialog = null;
					}
				}, "onEnd");
			}

			@Override
			public final void showProgress() {
				RegistrationFragment.this.helper.postIfAdded(new Runnable() {

					public final void run() {
						// ProgressDialog.show creates and displays the dialog; keeping the
						// reference lets hideProgress close it.
						progressDialog = ProgressDialog.show(RegistrationFragment.this.activity, RegistrationFragment.this.getText(R.string.profile_progress_title), RegistrationFragment.this.getText(R.string.registration_loging_in));
					}
				}, "onStart");
			}
		};
		// Created after the callback so every handler result can reach the UI; the next button's
		// click handler uses this field.
		this.registrationTask = new IdRegistrationHandler(this.activity, callback);
		// enabled must be set before setStep, otherwise the initial compact layout would be
		// ignored.
		this.viewState.enabled = true;
		this.viewState.setStep(3);

		return v;
	}
	@Override
	public final void adjustSoftInput() {}

	@Override
	public final String labelFor(final Context context) {
		return null;
	}

	@Override
	public void onResume() {
		// Turns step switching back on when the fragment returns; onPause turned it off.
		this.viewState.enabled = true;
		super.onResume();
	}

	@Override
	public void onPause() {
		// While paused, the setStep calls made by the focus listeners do nothing.
		this.viewState.enabled = false;
		super.onPause();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host activity must implement ModeSwitcher. A failing cast is rethrown with the
			// activity's description.
			this.listener = ((ModeSwitcher) activity);
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement IOnRegistrationBtnListener");
		}
	}

	final void showToast(final String message) {
		Toast.makeText(this.activity, message, Toast.LENGTH_LONG).show();
	}

	/**
	 * A password is accepted when UsernameValidator.isLongEnough says so. emitToast selects a
	 * toast for the next button path, and silence for the focus path, which sets a field error
	 * itself.
	 */
	final boolean checkPassword(final String password, final boolean emitToast) {
		boolean valid = UsernameValidator.isLongEnough(password);
		if (valid) {
		} else {
			if (emitToast) {
				showToast(getString(R.string.registration_password_bad));
			}
		}
		return valid;
	}

	/**
	 * Static wrapper around UsernameValidator.validate that returns the same resource id.
	 */
	public static int validateUsername(final String username) {
		return UsernameValidator.validate(username);
	}

	protected final void startLogin(final String login, final String password) {
		// Passes the credentials and the selected country spinner position to SingleActivityLogin,
		// then finishes the hosting activity so back does not return to the form.
		startActivity(SingleActivityLogin.createIntent(
			getActivity(),
			login,
			password,
			RegistrationFragment.this.countrySpinner.getSelectedItemPosition()
			));
		RegistrationFragment.this.activity.finish();
	}
	@Override
	public final String activatedAccountMessage() {
		return getString(R.string.registration_logged_in);
	}
	/**
	 * Supplies the app name as both format arguments, so a message may use it in either
	 * placeholder.
	 */
	protected final String getFormattedMessage(final int resourceId) {
		final String appName = getString(com.ralretra.mjsip.R.string.app_name);
		return getString(resourceId, new Object[] {appName, appName});
	}
}
