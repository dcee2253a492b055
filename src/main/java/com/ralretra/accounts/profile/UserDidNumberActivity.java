/*
 * Shows a radio list of the user's numbers and returns the one picked. Each onResume creates or
 * empties the radio group, makes a new DidOfferProvider and starts ProfileFetchTask. When the
 * profile arrives, its user name is stored and loadDidNumbers is called. The provider's
 * showNumbers callback then builds one button per candidate and pre-selects the current choice.
 * Callbacks do UI work through the shared handler, and radioButtons, checkedIndex and
 * progressDialog are shared by the callbacks, the task and finish. finish reports a number only
 * when it differs from the pre-selected one.
 */
package com.ralretra.accounts.profile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.ralretra.BaseActionBarActivity;
import com.ralretra.VippieApplication;
import com.ralretra.connect.R;
import com.ralretra.finance.did.Country;
import com.ralretra.finance.did.DidArea;
import com.ralretra.finance.did.DidEntry;
import com.ralretra.finance.did.DidNumber;
import com.ralretra.finance.did.DidOfferProvider;
import com.ralretra.finance.did.DidOfferView;
import com.ralretra.finance.did.NpaRange;
import com.ralretra.settings.SipSettings;
import com.ralretra.sip.SipContactsSyncManager;
import com.ralretra.ui.widget.MainTextView;
import com.ralretra.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONObject;

public class UserDidNumberActivity extends BaseActionBarActivity {
	/**
	 * Profile user name, set in ProfileFetchTask.onPostExecute and shown as the second candidate
	 * when non-empty.
	 */
	String username;

	/**
	 * Index in radioButtons of the button pre-selected when the list was built; finish compares
	 * against it to tell whether the user changed the choice.
	 */
	private int				checkedIndex;
	Context context;
	/**
	 * Made at field init with no looper given, so it posts to the thread that built the activity;
	 * callbacks use it for all widget and dialog changes.
	 */
	Handler handler = new Handler();
	ArrayList<RadioNumberButton> radioButtons;
	ProgressDialog progressDialog;
	RadioGroup radioGroup;
	private DidOfferProvider didManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dids_details);
		context = this;

	}

	@Override
	protected void onResume() {

		super.onResume();

		// On a later resume the existing group is emptied rather than replaced, so
		// radiogroup_holder keeps one group.
		if (radioGroup != null) {
			radioGroup.removeAllViews();
		} else {
			LinearLayout layout = (LinearLayout) findViewById(R.id.radiogroup_holder);
			radioGroup = new RadioGroup(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layout.addView(radioGroup, params);
		}

		// A new provider is made on each resume. Of its callbacks, only showNumbers, hideProgress
		// and onFailure do work, and each posts it to the handler.
		didManager = new DidOfferProvider(context, new DidOfferView() {

			@Override
			public final void showNumbers(final ArrayList<DidNumber> list) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						// Buttons are added in this order: registration user name, profile user
						// name, then each offered number. The capacity leaves room for the two
						// extra entries.
						radioButtons = new ArrayList<RadioNumberButton>(list.size() + 2);

						SipSettings app_settings = VippieApplication.getSettings();

						String _SipRealm = app_settings.getRegistrationUsername();
						if (!StringUtils.isNull(_SipRealm)) {
							RadioNumberButton aRadioButton = new RadioNumberButton(context);
							styleRadioButton(aRadioButton);
							aRadioButton.setNumber(_SipRealm);
							radioGroup.addView(aRadioButton);
							radioButtons.add(aRadioButton);

						}
						if (!TextUtils.isEmpty(username)) {

							RadioNumberButton aRadioButton = new RadioNumberButton(context);
							styleRadioButton(aRadioButton);

							aRadioButton.setNumber(username);
							radioGroup.addView(aRadioButton);

							radioButtons.add(aRadioButton);
						}

						for (int i = 0; i < list.size(); i++) {
							RadioNumberButton aRadioButton = new RadioNumberButton(context);

							styleRadioButton(aRadioButton);
							radioGroup.addView(aRadioButton);
							// Offered numbers are forced to show a leading '+' whatever their
							// format.
							aRadioButton.setNumber(list.get(i).phoneNumber, true);
							radioButtons.add(aRadioButton);

						}

						String callerId = app_settings.getCallerId();
						String sipURL = app_settings.getRegistrationUsername();

						// The caller ID is tried first. If no button text equals it, the
						// registration user name is tried, and failing that the first button is
						// checked.
						boolean isDidNumber = selectMatchingButton(callerId, false);

						if (!isDidNumber) {
							selectRadioByText(sipURL);
						}

					}
				});

			}

			@Override
			public final void showCountries(TreeMap<String, Country[]> list) {

			}

			@Override
			public void showAreas(ArrayList<DidArea> list) {

			}

			@Override
			public final void onNumberBought(DidNumber number) {

			}

			@Override
			public void onNumberCancelled() {

			}

			@Override
			public void onBuyError(String error) {

			}

			@Override
			public void showProgress() {

			}

			@Override
			public void hideProgress() {

				handler.post(new Runnable() {

					@Override
					public void run() {
						if (progressDialog != null && progressDialog.isShowing()) {

							progressDialog.dismiss();
						}
						progressDialog = null;
					}
				});

			}

			@Override
			public final void onFailure() {
				handler.post(new Runnable() {
					@Override
					public void run() {

						Toast.makeText(context, getString(R.string.did_communication_error), Toast.LENGTH_SHORT).show();

					}
				});
			}

			@Override
			public void showPlans(List<DidEntry> plansList) {

			}

			@Override
			public void showRanges(List<NpaRange> list) {

			}

		});
		new ProfileFetchTask().execute();


		// Set again on each resume. It only restores the previously checked button's colour and
		// remembers the new one.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			private RadioButton	selectedButton;

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton aRadioButton = (RadioButton) group.findViewById(checkedId);
				if (selectedButton != null) {
					selectedButton.setTextColor(getResources().getColor(R.color.text_noneditable));
				}

				selectedButton = aRadioButton;

			}
		});

	}

	@Override
	public void onPause() {
		super.onPause();
		// Closes any dialog left open by the fetch so it does not outlive the visible screen.
		if (progressDialog != null && progressDialog.isShowing()) {

			progressDialog.dismiss();
		}
		progressDialog = null;
	}

	@Override
	protected final String getScreenName() {
		return "SettingsDisplayName";
	}

	private void styleRadioButton(RadioButton button) {
		button.setTextColor(getResources().getColor(R.color.text_noneditable));
		MainTextView.setCustomFont(button);
	}

	// called if there was not any matching item
	final void selectRadioByText(String text) {
		// With duplicate texts the last match stays checked and sets checkedIndex. For example,
		// the registration name and an equal profile user name give two equal buttons.
		boolean isMatched = false;
		for (int i = 0; i < radioButtons.size(); i++) {
			if (radioButtons.get(i) != null
					&& radioButtons.get(i).getText().toString().trim().equals(text)) {
				checkedIndex = i;
				radioButtons.get(i).setChecked(true);
				isMatched = true;

			}

		}

		if (!isMatched) {

			radioButtons.get(0).setChecked(true);
			checkedIndex = 0;
		}

	}

	/**
	 * Check and select a radio button that has a text attribute that matches
	 * the passed parameter
	 * 
	 * @return Whether the text match was found, therefore an action was invoked
	 */
	private boolean selectMatchingButton(String text, boolean isMatched) {
		for (int i = 0; i < radioButtons.size(); i++) {
			if (radioButtons.get(i) != null
					&& radioButtons.get(i).getText().toString().trim().equals(text)) {
				checkedIndex = i;
				radioButtons.get(i).setChecked(true);
				isMatched = true;

			}

		}
		return isMatched;
	}

	@Override
	public void finish() {

		// -1 means nothing is checked; then no result is set here.
		int id = radioGroup.getCheckedRadioButtonId();
		if (id != -1) {
			RadioButton checkedButton = (RadioButton) radioGroup.findViewById(id);

			if (checkedButton != null) {

				// A result is returned only if the checked button is not the one pre-selected at
				// build time; re-picking the original gives RESULT_CANCELED.
				if (radioButtons != null && radioButtons.get(checkedIndex) != checkedButton) {

					String title = checkedButton.getText().toString().trim();
					// The number travels as the Intent's action string, e.g. a button shown as "
					// +15551234567" yields the action "15551234567" when getText removes the plus.
					setResult(Activity.RESULT_OK, new Intent(title));
				} else {
					setResult(Activity.RESULT_CANCELED);
				}
			}

		}
		super.finish();
	}

	private final class ProfileFetchTask extends AsyncTask<Void, Void, JSONObject> {

		@Override
		protected final JSONObject doInBackground(Void... params) {
			// Runs off the main thread; yields null on any failure.
			UserProfileService profileService = new UserProfileService();
			return profileService.fetchProfile();
		}

		@Override
		protected final void onPostExecute(JSONObject result) {
			JSONObject jsonObject = result;
			// On failure the dialog is closed and the DID list is never requested, so no buttons
			// are built.
			if (jsonObject == null) {

				handler.post(new Runnable() {
					@Override
					public void run() {
						if (progressDialog != null && progressDialog.isShowing()) {

							progressDialog.dismiss();
						}
						progressDialog = null;
					}
				});
				Toast.makeText(context, getString(R.string.display_name_error_retrieving_data), Toast.LENGTH_SHORT).show();
			} else {
				UserProfile newProfile = new UserProfile(jsonObject);
				username = newProfile.username;
				// The dialog stays open here; hideProgress, onPause or a user cancel close it.
				didManager.loadDidNumbers();

			}
		}

		@Override
		protected final void onPreExecute() {
			super.onPreExecute();
			// Dialog creation is posted; the dismiss listener clears the field so later checks see
			// no dialog.
			if (progressDialog == null || !progressDialog.isShowing()) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						progressDialog = ProgressDialog.show(context, "",
								getString(R.string.please_wait));
						progressDialog.setCancelable(true);
						progressDialog.setCanceledOnTouchOutside(true);

						progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								progressDialog = null;
							}
						});
					}
				});

			}
		}

		@Override
		protected final void onCancelled() {
			super.onCancelled();

		}

	}

	@Override
	public final String getTitleText() {
		return getString(R.string.settings_screen_display_name);
	}

	private final class RadioNumberButton extends RadioButton {

		public RadioNumberButton(Context context) {
			super(context);
		}


		// Non-alphanumeric addresses, or any when forced, are shown with a leading '+'
		public final void setNumber(final String number, final boolean addPlusSign) {
			final String value;
			if (SipContactsSyncManager.isAlphaAddress(number) && !addPlusSign) {
				value = number;
			} else {
				value = "+" + number;
			}
			// Two leading spaces pad the text from the radio circle; getText trims them back off.
			super.setText("  " + value);
		}


		public final void setNumber(final String number) {
			setNumber(number, false);
		}

		@Override
		public final CharSequence getText() {
			// Every reader of the text, including matching and finish, sees this form: trimmed
			// and, for text isAlphaAddress rejects, without a leading '+'. So "  +4420" reads as
			// "4420".
			String text = super.getText().toString().trim();
			if (SipContactsSyncManager.isAlphaAddress(text)) {
				return text;
			} else {
				if (text.startsWith("+")) {
					return text.substring(1);
				}
				return text;
			}
		}

	}


}
