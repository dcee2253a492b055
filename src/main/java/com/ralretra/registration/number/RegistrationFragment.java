/*
 * Runs a phone-number sign-up screen. The user types a number, the fragment asks the registration
 * handler to send a verification code, then takes the four-digit code from the keyboard, a
 * broadcast or the SMS inbox and submits it on a background thread. RegistrationHandler reports
 * each outcome through the RegistrationView callbacks, which mostly post to the UI thread, dismiss
 * the progress dialog and then either show a toast or move the RegistrationStateMachine. The state
 * machine decides which views are visible, and states 2 and 7 also start a sixty-second
 * ResendTimer whose end switches to state 3. resendCount is shared by the timer, the state machine
 * and bindSupportAction, and it moves the support button from resending, to a callback offer, to a
 * support email. Receivers are registered in onResume and removed in onPause, where the state
 * machine is also deactivated so setState calls made while paused are ignored.
 */
package com.ralretra.registration.number;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tagmanager.DataLayer;
import com.ralretra.VippieApplication;
import com.ralretra.activation.ActivationCodeHelper;
import com.ralretra.activation.ActivationSmsReceiver;
import com.ralretra.commons.util.Log;
import com.ralretra.connect.R;
import com.ralretra.contacts.avatar2.AvatarUpdaterFactory;
import com.ralretra.dialer.FeedbackActivity;
import com.ralretra.registration.BaseRegistrationFragment;
import com.ralretra.registration.BeginActivity;
import com.ralretra.registration.CountryLookup;
import com.ralretra.registration.EditTextInputListener;
import com.ralretra.registration.InputValidator;
import com.ralretra.registration.fragment.ModeSwitcher;
import com.ralretra.registration.fragment.SingleActivityRegistration;
import com.ralretra.settings.AppSettings;
import com.ralretra.sip.PhoneNumberUtils;
import com.ralretra.socialmedia.tellfriend.TellFriendSender;
import com.ralretra.ui.dialog.AlertDialogBuilder;
import com.ralretra.ui.dialog.Dialog2;
import com.ralretra.ui.dialog.DialogBackKeyListener;
import com.ralretra.ui.dialog.DialogCallbacks;
import com.ralretra.ui.widget.DefocusableEditText;
import com.ralretra.util.EmailValidator;
import com.ralretra.util.StorageUtils;
import com.ralretra.util.StringUtils;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Implements OnBackListener so that a SingleActivityRegistration host can pass its back press
 * here; onAttach registers this fragment as the listener and onDetach clears it.
 */
public class RegistrationFragment extends BaseRegistrationFragment implements SingleActivityRegistration.OnBackListener {
   /**
    * Country codes that normalizePhoneNumber leaves at the front of the number;
    * isExemptCountryCode checks them.
    */
   private final static List<String> excludedCountryCodes = Arrays.asList("7", "47", "39", "91");
   /**
    * Created once with the fragment and inactive in state 10 until onCreateView sets it active;
    * every screen change goes through it.
    */
   protected final RegistrationStateMachine stateMachine = new RegistrationStateMachine();
   protected ImageView avatarImage;
   protected DefocusableEditText nameInput;
   protected DefocusableEditText emailInput;
   RegistrationHandler registrationService;
   TextView supportActionText;
   ModeSwitcher modeSwitcher;
   ResendTimer resendTimer;
   LinearLayout registerButton;
   LinearLayout sendCodeButton;
   DefocusableEditText verificationCodeInput;

   /**
    * Set to true when the handler reports that no code was received.
    */
   boolean accountCreated = false;
   /**
    * True when the launching intent's action is "action_update_phone_number" or when a subclass's
    * isNumberUpdateMode returns true; it is passed to every startRegistration call and to the
    * step-two thread.
    */
   boolean updatePhoneNumber = false;
   /**
    * Set from the prefillFromBundle arguments and copied into every RegistrationNumber built here;
    * if the extras are absent, prefillFromBundle sets them to null.
    */
   protected String facebookToken = "";
   protected String googleToken = "";
   private SmsCodeReceiver smsReceiver;
   private TextView countdownText;
   private LinearLayout supportActionButton;
   private TextView createInfoText;

   private RegistrationNumber registrationNumber;
   private LinearLayout verificationCodeSection;
   private TextView codeSentText;
   private ActivationCodeHelper activationCodeReader;

   /**
    * Counts taps on the support button. bindSupportAction, ResendTimer and the state machine read
    * it to choose the resend, callback or support-email stage.
    */
   private int resendCount = 0;
   private LinearLayout phoneNumberFrame;
   private DefocusableEditText phoneNumberInput;
   private TextView countryCodeText;
   private TextView sendCodeText;
   private ViewGroup rootContainer;

   private ActivationSmsReceiver activationCodeReceiver;
   /**
    * Time in milliseconds of the last submitRegistration; the send-code click reports the time
    * elapsed since then.
    */
   protected long signupTime = 0;

   /**
    * Filled by readNumberFromBundle from a RegistrationNumber extra. fillPhoneNumberField writes
    * savedCountryCode into the number field, and applySavedNumber passes savedPhoneNumber to
    * selectCountry. Both stay empty when no extra was seen.
    */
   private String savedCountryCode = "";
   private String savedPhoneNumber = "";
   private String savedText = "";

   /**
    * Replaces the register button's submit action, so a later tap saves the profile and finishes
    * as an activated account with these credentials instead of starting a new registration.
    */
   private void bindRegisterButton(final String s, final String s1, final RegistrationNumber number) {
      this.registerButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            RegistrationFragment.this.saveProfile();
            RegistrationFragment.this.showActivatedAccount(s, s1, "", number);
         }
      });
   }

   /**
    * Stores the number under the key that readNumberFromBundle looks up.
    */
   public static Intent putRegistrationNumber(Intent intent, RegistrationNumber number) {
      return intent.putExtra("registration_number_extra", number);
   }

   /**
    * Makes onCreateView start the state machine in state 2, the code screen with a running timer,
    * instead of the default state 10.
    */
   public static Intent putRegistrationState(Intent intent) {
      return intent.putExtra("registration_state_extra", 2);
   }

   @Override
   public int getLayoutResId() {
      return R.layout.registration_activity_number;
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View v = super.onCreateView(inflater, container, savedInstanceState);
      this.rootContainer = container;

      // Pans the window instead of resizing it and keeps the keyboard hidden when the screen
      // opens.
      this.activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
      Log.d("ANdorid version: " + Build.VERSION.RELEASE + ", Device model: " + Build.MANUFACTURER + " " + Build.MODEL + ", device Id is: " + this.deviceId);
      boolean action = "action_update_phone_number".equals(this.activity.getIntent().getAction());
      this.updatePhoneNumber = action || this.isNumberUpdateMode();
      // Handler callbacks are posted to the UI thread through helper.postIfAdded, with the
      // string used as a tag, before touching views or the state machine. onNoCodeReceived is the
      // exception and runs its dialog code directly.
      this.registrationService = new RegistrationHandler(this.activity, new RegistrationView() {
         @Override
         public final void onNetworkError() {
            helper.postIfAdded(new Runnable() {
               public final void run() {
                  dismissProgress();
                  Toast.makeText(activity, getText(R.string.registration_problem_with_internet_connection), Toast.LENGTH_LONG).show();
               }
            }, "onConnectionError");
         }

         // A sent code moves to state 2, which shows the code screen and starts the countdown;
         // otherwise the user is offered the callback dialog.
         @Override
         public final void onVerificationResult(final Boolean sent, final RegistrationNumber number) {
            helper.postIfAdded(new Runnable() {
               public final void run() {
                  if(sent.booleanValue()) {
                     dismissProgress();
                     stateMachine.setState(2);
                  } else {
                     dismissProgress();
                     showCallbackDialog(number);
                  }
               }
            }, "onSmsState");
         }

         // After the rate-limit toast, the callback dialog is offered as a fallback to SMS.
         public final void onTooManySmsRequests(final RegistrationNumber number) {
            helper.postIfAdded(new Runnable() {
               public final void run() {
                  dismissProgress();
                  Toast.makeText(activity, getText(R.string.registration_too_many_sms_request_from_the_same_device), Toast.LENGTH_LONG).show();
                  showCallbackDialog(number);
               }
            }, "onTooManySmsRequests");
         }

         @Override
         public final void onFeedbackSent(final boolean success) {
            helper.postIfAdded(new Runnable() {
               public final void run() {
                  Toast.makeText(activity, success?getText(R.string.registration_we_will_get):getText(R.string.registration_we_will_get_error), Toast.LENGTH_LONG).show();
               }
            }, "onFeedbackSent");
         }

         @Override
         public final void onLoginReceived(final String s, final String s1, final RegistrationNumber number) {
            // The number belongs to an existing account. The typed profile is saved only in
            // profile-required mode, then the credentials go to showExistingAccount.
            helper.postIfAdded(new Runnable() {
               public final void run() {
                  if(isProfileRequired()) {
                     saveProfile();
                  }
                  dismissProgress();
                  showExistingAccount(s, s1, "", number);
               }
            }, "onAccountAlreadyExists");
         }

         @Override
         public final void onUnknownError() {
            helper.postIfAdded(new Runnable() {
               public final void run() {
                  dismissProgress();
               }
            }, "onUnknownError");
         }

         public final void onNoCodeReceived(final RegistrationNumber number) {
            // Offers a dialog whose email field is prefilled from FeedbackActivity. Its OK button
            // starts a FeedbackSendThread with the prepared number, the device id and the entered
            // email, then closes the dialog.
            dismissProgress();
            RegistrationFragment.this.accountCreated = true;
            Activity activity;
            Dialog2 dialog;
            DialogCallbacks.DialogClickListener clickListener;

            activity = RegistrationFragment.this.activity;

            clickListener = new DialogCallbacks.DialogClickListener() {

               @Override
               public final void onClick(Dialog2 dialog, Object... params) {
                  String email = (String) params[0];
                  // params[0] is expected to be the email string passed on by EditTextInputListener.
                  new FeedbackSendThread(RegistrationFragment.this.registrationService, number.preparedNumber, RegistrationFragment.this.deviceId, email).start();
                  dialog.alertDialog.cancel();
               }
            };
            dialog = new Dialog2(activity);
            View dialogView = dialog.setContentLayout(R.layout.registration_dialog_number_register_nocode);
            EditText emailEdit = (EditText) dialogView.findViewById(R.id.registration_dialog_nocode_email);
            emailEdit.setText(FeedbackActivity.createEmailEditText(activity).getText());
            dialog.addButton(activity.getString(R.string.button_ok), -1, new EditTextInputListener(emailEdit, clickListener));

            dialog.show();
         }

         @Override
         public final void onRegistrationCompleted(final String s, final String s1, final RegistrationNumber number) {
            // In profile-required mode the account is finished at once. Otherwise the register
            // button is rebound through bindRegisterButton and the screen returns to number entry
            // (state 1), so the next register tap completes the activation instead of registering
            // again.
            helper.postIfAdded(new Runnable() {
               public final void run() {
                  dismissProgress();
                  if(isProfileRequired()) {
                     saveProfile();
                     showActivatedAccount(s, s1, "", number);
                  } else {
                     RegistrationFragment.this.bindRegisterButton(s, s1, number);
                     stateMachine.setState(1);
                  }
               }
            }, "onAccountActivated");
         }

         @Override
         public final void onEulaRequired() {
            helper.postIfAdded(new Runnable() {
               public final void run() {
                  dismissProgress();
               }
            }, "onUnknownError");
         }

         @Override
         public final void onNumberInContacts(final RegistrationNumber number) {
            // A number found in contacts is not sent an SMS here; the user is offered the callback
            // dialog.
            helper.postIfAdded(new Runnable() {
               public final void run() {
                  dismissProgress();
                  showCallbackDialog(number);
               }
            }, "onBlacklistedNumberSmsSentError");
         }

         @Override
         public final void onCredentialsMissing() {
            helper.postIfAdded(new Runnable() {
               public final void run() {
                  dismissProgress();
                  Toast.makeText(activity, "Badly deactivated account error", Toast.LENGTH_LONG).show();
               }
            }, "onBadlyDeactivatedAccount");
         }

         @Override
         public final void onNumberVerified(final RegistrationNumber number) {
         }

         @Override
         public final void onNumberRejected(final RegistrationNumber number) {
            helper.postIfAdded(new Runnable() {
               public final void run() {
                  dismissProgress();
                  Toast.makeText(activity, R.string.registration_wrong_number, Toast.LENGTH_LONG).show();
               }
            }, "onWrongNumberSmsSentError");
         }

         @Override
         public final void onVerificationFailed() {
            helper.postIfAdded(new Runnable() {
               public final void run() {
                  dismissProgress();
                  Toast.makeText(activity, getText(R.string.registration_wrong_authorisation_code), Toast.LENGTH_LONG).show();
               }
            }, "onWrongAuthorizationCode");
         }

         public final void onTooManyAuthorizationAttempts() {
            helper.postIfAdded(new Runnable() {
               public final void run() {
                  dismissProgress();
                  Toast.makeText(activity, getText(R.string.registration_too_many_authorisation_attempts), Toast.LENGTH_LONG).show();
               }
            }, "onTooManyAuthorizationAttempts");
         }

         @Override
         public final void onRegistrationInProgress() {
            // A registration already in progress resumes the code screen in state 2 and restarts
            // the sixty-second countdown.
            helper.postIfAdded(new Runnable() {
               public final void run() {
                  dismissProgress();
                  stateMachine.setState(2);
               }
            }, "onSmsPending");
         }

         @Override
         public final void onCodeRequired() {
            // State 7 shows the same code screen and countdown as state 2, entered after a
            // callback has started.
            helper.postIfAdded(new Runnable() {
               public final void run() {
                  dismissProgress();
                  Toast.makeText(activity, getText(R.string.registration_callback_started), Toast.LENGTH_LONG).show();
                  stateMachine.setState(7);
               }
            }, "onCallbackStarted");
         }

         @Override
         public final void onNumberInUse(final RegistrationNumber number) {
            helper.postIfAdded(new Runnable() {
               public final void run() {
                  dismissProgress();
                  Toast.makeText(activity, getText(R.string.registration_already_exist_number), Toast.LENGTH_LONG).show();
               }
            }, "onAlreadyExistNumberError");
         }

         @Override
         public final void onNumberAlreadyVerified() {
            helper.postIfAdded(new Runnable() {
               public final void run() {
                  dismissProgress();
                  Toast.makeText(activity, getText(R.string.registration_already_assigned_number), Toast.LENGTH_LONG).show();
               }
            }, "onAlreadyAssignedNumberError");
         }

         @Override
         public final void onStep2Failed() {
            // A failed code check returns to state 2, so the countdown restarts and the user can
            // enter the code again.
            helper.postIfAdded(new Runnable() {
               public final void run() {
                  dismissProgress();
                  stateMachine.setState(2);
               }
            }, "onAccountActivationError");
         }

         @Override
         public final void onNoWifi() {
            // Wi-Fi and proxy failures share the network-error toast.
            onNetworkError();
         }

         @Override
         public final void onProxyError() {
            onNetworkError();
         }

         @Override
         public final void onBirthdateRequired() {
            // Handled like an unknown error, which only dismisses the progress dialog.
            onUnknownError();
         }
      });
      // The handler is initialised with the device id before any request is made.
      this.registrationService.init(this.deviceId);

      this.phoneNumberInput = (DefocusableEditText)v.findViewById(R.id.registration_phone_number_value);
      this.phoneNumberFrame = (LinearLayout)v.findViewById(R.id.registration_phone_number_frame);
      this.verificationCodeInput = (DefocusableEditText)v.findViewById(R.id.verification_code_value);
      this.countryCodeText = (TextView)v.findViewById(R.id.registration_country_code_value);
      this.registerButton = (LinearLayout)v.findViewById(R.id.registration_register_button);
      this.sendCodeButton = (LinearLayout)v.findViewById(R.id.registration_send_code_button);
      // The label sits inside the send-code button layout, so it is looked up from that view.
      this.sendCodeText = (TextView)this.sendCodeButton.findViewById(R.id.go_btn_text);
      this.sendCodeText.setText(R.string.registration_activate);
      this.supportActionButton = (LinearLayout)v.findViewById(R.id.registration_support_action_button);
      this.supportActionText = (TextView)v.findViewById(R.id.registration_support_action_text);
      this.nameInput = (DefocusableEditText)v.findViewById(R.id.registration_name_value);
      this.emailInput = (DefocusableEditText)v.findViewById(R.id.registration_email_value);
      this.verificationCodeSection = (LinearLayout)v.findViewById(R.id.verification_code_section);
      this.codeSentText = (TextView)v.findViewById(R.id.registration_code_sent);
      this.countdownText = (TextView)v.findViewById(R.id.registration_countdown);
      this.createInfoText = (TextView)v.findViewById(R.id.registration_create_info);
      this.avatarImage = (ImageView)v.findViewById(R.id.avatar_image);
      this.avatarImage.setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            RegistrationFragment.this.analytics.trackEvent("Avatar");
         }
      });
      this.verificationCodeInput.addTextChangedListener(new TextWatcher() {
         @Override
         public final void onTextChanged(CharSequence sequence, int start, int before, int count) {
            // Only exactly four characters enable the send button; any other length, shorter or
            // longer, disables it.
            if(sequence.length() == 4) {
               RegistrationFragment.this.enableSendCode();
            } else {
               RegistrationFragment.this.disableSendCode();
            }
         }

         @Override
         public final void afterTextChanged(Editable editable) {}

         @Override
         public final void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}
      });
      // Reads the arguments before the initial setState, so fillPhoneNumberField in state 1 or 10
      // already sees the saved number.
      this.readNumberFromBundle(this.getArguments());
      // Default action. bindRegisterButton may later replace it once the account is activated.
      this.registerButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            RegistrationFragment.this.submitRegistration();
         }
      });
      this.sendCodeButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            String verificationCode = RegistrationFragment.this.verificationCodeInput.getText().toString();
            // A non-matching code only sets an error on the field; nothing is sent.
            if(InputValidator.isFourDigitPin(verificationCode)) {
               // State 9 hides the support button and disables the send button while the code is
               // checked.
               RegistrationFragment.this.stateMachine.setState(9);
               long t = System.currentTimeMillis();
               // Duration is now minus signupTime; for example, a code submitted 45000 ms after
               // the register tap reports 45000.
               RegistrationFragment.this.pushEvent("Timing", DataLayer.mapOf("Duration", Long.valueOf(t - RegistrationFragment.this.signupTime), "Label", "Sms"));
               // The number is rebuilt from the current fields rather than taken from
               // registrationNumber.
               RegistrationNumber number = new RegistrationNumber(RegistrationFragment.this.getSelectedCountryIso(), RegistrationFragment.this.getSelectedCountryCode(), RegistrationFragment.this.getFullNumber(), RegistrationFragment.this.facebookToken, RegistrationFragment.this.googleToken);
               RegistrationFragment.this.progressDialog = ProgressDialog.show(RegistrationFragment.this.activity, getText(R.string.profile_progress_title), getText(R.string.please_wait));
               final RegistrationHandler handler = RegistrationFragment.this.registrationService;
               boolean isUpdate = RegistrationFragment.this.updatePhoneNumber;
               (new RegistrationStep2Thread(handler, number, verificationCode, isUpdate)).start();
            } else {
               RegistrationFragment.this.verificationCodeInput.setError(getText(R.string.registration_invalid_verification_code));
            }

         }
      });
      // Must come before setState, because setState ignores every call while the machine is
      // inactive.
      this.stateMachine.active = true;
      // Uses state 2 when putRegistrationState marked the intent, and state 10 when the extra is
      // absent.
      int state = this.activity.getIntent().getIntExtra("registration_state_extra", 10);
      this.stateMachine.setState(state);
      this.phoneNumberInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
         @Override
         public final void onFocusChange(View view, boolean hasFocus) {
            // The first focus on the number field in the initial state 10 switches to number entry
            // (state 1) and asks the host to select mode 1; in later states focus changes nothing.
            if(RegistrationFragment.this.stateMachine.state == 10) {
               RegistrationFragment.this.adjustSoftInput();
               RegistrationFragment.this.stateMachine.setState(1);
               RegistrationFragment.this.modeSwitcher.selectMode(1);
            }

         }
      });
      this.phoneNumberInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
         @Override
         public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
            boolean handled = false;
            // Action id 5 is EditorInfo.IME_ACTION_NEXT; it acts as a tap on the register button.
            if(actionId == 5) {
               RegistrationFragment.this.registerButton.performClick();
               handled = true;
            }

            return handled;
         }
      });
      this.verificationCodeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
         @Override
         public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
            boolean handled = false;
            // Action id 2 is EditorInfo.IME_ACTION_GO; it acts as a tap on the send-code button.
            if(actionId == 2) {
               RegistrationFragment.this.sendCodeButton.performClick();
               handled = true;
            }

            return handled;
         }
      });
      this.activationCodeReader = new ActivationCodeHelper(this.activity);
      return v;
   }

   /**
    * Fills name, email, avatar and tokens from optional extras, then the phone number if a
    * RegistrationNumber extra exists. When the profile is not required, it submits the
    * registration at once without waiting for a register tap.
    */
   public final void prefillFromBundle(Bundle arguments) {
      if(arguments != null) {
         String displayName = arguments.getString("extra_displayname");
         if(!StringUtils.isNull(displayName)) {
            this.nameInput.setText(displayName);
         }

         String email = arguments.getString("extra_email");
         if(!StringUtils.isNull(email)) {
            this.emailInput.setText(email);
         }

         Uri photoUri = (Uri)arguments.get("extra_photo_uri");
         if(photoUri != null) {
            // When the image loads, the bitmap is saved to storage under "REGISTRATION_AVATAR" and
            // shown as the avatar; failed or cancelled loads leave the current image.
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(photoUri.toString(), new com.nostra13.universalimageloader.core.imageaware.ImageViewAware(this.avatarImage), null, new com.nostra13.universalimageloader.core.assist.ImageLoadingListener() {
               @Override
               public final void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                  StorageUtils.saveBitmapToFile(bitmap, "REGISTRATION_AVATAR");
                  AvatarUpdaterFactory.create().setAvatar(RegistrationFragment.this.avatarImage, bitmap);
               }
               @Override
               public final void onLoadingStarted(String imageUri, View view) {}
               @Override
               public final void onLoadingCancelled(String imageUri, View view) {}
               @Override
               public final void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {}
            });
         }

         this.facebookToken = (String)arguments.get("extra_fb_token");
         this.googleToken = (String)arguments.get("extra_gl_token");
      }
      if(this.readNumberFromBundle(arguments)) {
         this.fillPhoneNumberField();
         this.applySavedNumber();
         // Moves from the initial state to number entry only; any later state is kept.
         if(this.stateMachine.state == 10) {
            this.stateMachine.setState(1);
         }
      }
      if(!this.isProfileRequired()) {
         this.submitRegistration();
      }
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      // Applies a saved number once the view exists; it does nothing when nothing was saved.
      this.applySavedNumber();
   }

    /**
     * Skips selectCountry when savedPhoneNumber is empty; otherwise it is passed with false,
     * unlike the true used in submitRegistration.
     */
    private void applySavedNumber() {
        if (this.savedPhoneNumber.length() > 0) {
            this.selectCountry(this.savedPhoneNumber, false);
        }
    }

    /**
     * Returns true only when the arguments hold a RegistrationNumber extra. savedCountryCode
     * receives its rawNumber and savedPhoneNumber its countryIso. Null arguments or a missing
     * extra leave both fields unchanged.
     */
    private boolean readNumberFromBundle(Bundle arguments) {
        if (arguments != null) {
            Parcelable extra = arguments.getParcelable("registration_number_extra");
            if (extra != null) {
                this.savedCountryCode = ((RegistrationNumber)extra).rawNumber;
                this.savedPhoneNumber = ((RegistrationNumber)extra).countryIso;
                return true;
            }
        }
        return false;
    }

   /**
    * Hook for subclasses; returning true turns on number-update mode and shows the country spinner
    * in setFieldsEnabled.
    */
   protected boolean isNumberUpdateMode() {
      return false;
   }

   @Override
   public void onResume() {
      String code = null;
      super.onResume();
      this.stateMachine.active = true;
      // Saved state 201 for the entered number triggers a search of the inbox for a code that
      // arrived while the screen was away.
      if(201 == Integer.parseInt(this.registrationService.getSavedState(this.getEnteredNumber()))) {
         // Looks for an activation code in SMS already received from the service
         ActivationCodeHelper reader = this.activationCodeReader;
         // Reads message bodies newest first, filtered to a fixed sender address suffix; only the
         // most recent match is examined.
         Cursor cursor = reader.activity.getContentResolver().query(Uri.parse("content://sms/inbox"), new String[]{"body"}, "address like ('%mjConnect')", null, "date desc");
         reader.activity.startManagingCursor(cursor);
         if(cursor.moveToFirst()) {
            code = ActivationCodeHelper.extractCode(cursor.getString(cursor.getColumnIndexOrThrow("body")).toString());
         } else {
            Log.w(String.format("Not found SMS with activation code for contact: %s", "mjConnect"));
         }

         // The toast appears only when extractCode found a code; setting the text also runs the
         // four-character TextWatcher.
         if(code != null) {
            this.verificationCodeInput.setText(code);
            Toast.makeText(this.activity, this.getResources().getText(R.string.account_activation_sms_obtained), Toast.LENGTH_SHORT).show();
         }
      }
      try {
         IntentFilter intentFilter = new IntentFilter(ActivationSmsReceiver.ACTION_ACTIVATION);
         this.smsReceiver = new SmsCodeReceiver();
         this.activity.registerReceiver(this.smsReceiver, intentFilter);
         this.activationCodeReceiver = new ActivationSmsReceiver();
         IntentFilter phoneFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
         // Registers a second receiver for incoming SMS at priority 4, next to the one for
         // activation broadcasts.
         phoneFilter.setPriority(4);
         this.activity.registerReceiver(this.activationCodeReceiver, phoneFilter);
      } catch (Exception e) {
         Log.w("HFProxyActivationCodeInputActivity: Error registering ActivationCode request receiver");
      }

   }

   @Override
   public void onAttach(Activity activity) {
      super.onAttach(activity);

      try {
         // The host must implement ModeSwitcher; otherwise the ClassCastException is rethrown with
         // the host's name.
         this.modeSwitcher = (ModeSwitcher)activity;
         // Only a SingleActivityRegistration host gets this fragment as its back listener.
         if(activity instanceof SingleActivityRegistration) {
            ((SingleActivityRegistration)activity).backListener = this;
            return;
         }
      } catch (ClassCastException e) {
         throw new ClassCastException(activity.toString() + " must implement IOnRegistrationBtnListener");
      }
   }

   @Override
   public void onPause() {
      super.onPause();
      try {
         // A failure in either unregister is logged and does not stop the deactivation below.
         this.activity.unregisterReceiver(this.smsReceiver);
         this.activity.unregisterReceiver(this.activationCodeReceiver);
         this.activationCodeReceiver = null;
         this.smsReceiver = null;
      } catch (Exception e) {
         Log.w("HFProxyActivationCodeInputActivity: Error unregistering ActivationCode request receiver");
      }
      // Deactivating here means that handler callbacks arriving after pause no longer change the
      // state.
      this.stateMachine.active = false;
      this.registrationService.finish();
   }

   @Override
   public void onDetach() {
      super.onDetach();
      // Clears the back listener only if the host is a SingleActivityRegistration, matching
      // onAttach.
      if(this.getActivity() != null && this.getActivity() instanceof SingleActivityRegistration) {
         ((SingleActivityRegistration)this.getActivity()).backListener = null;
      }
      // Cancels the countdown so that onFinish does not run against a detached fragment.
      if(this.resendTimer != null) {
         this.resendTimer.cancel();
      }
   }

   private boolean isEmailValid() {
      return EmailValidator.isValid(this.emailInput.getText().toString());
   }

   private boolean isNameValid() {
      return !StringUtils.isNull(this.nameInput.getText().toString());
   }

   /**
    * Validates the profile, records signup time, corrects the country from the typed digits,
    * builds a RegistrationNumber and requests verification when its length is valid.
    */
   protected final void submitRegistration() {
      boolean isNameValid = this.isNameValid();
      boolean isEmailValid = this.isEmailValid();
      // Invalid name or email blocks submission only in profile-required mode; otherwise it
      // continues.
      if(!isNameValid || !isEmailValid) {
         if(this.isProfileRequired()) {
            Activity activity = this.activity;
            // Names one field. An empty name names the name field even if the email is also
            // invalid; a valid name with an invalid email names the email field.
            String string = this.getString(R.string.registration_profile_not_valid, (isNameValid) ?
                            (isEmailValid ? "" : this.getString(R.string.registration_field_email)) :
                            this.getString(R.string.registration_field_name));
            Toast.makeText(activity, string, Toast.LENGTH_LONG).show();
            return;
         }

      }
      this.signupTime = System.currentTimeMillis();
      this.analytics.trackEvent("Signup");
      hideKeyboard();
      // When checkNumberCountry returns an entry, that country is selected and its dial prefix is
      // stripped from the typed text before the number is built.
      CountryLookup.CountryEntry entry = this.checkNumberCountry(this.getEnteredNumber());
      if(entry != null) {
         this.selectCountry(entry.getPrefixDigits(), true);
         this.phoneNumberInput.setText(PhoneNumberUtils.stripDialPrefix(this.getEnteredNumber(), String.valueOf(entry.countryCode)));
      }
      this.phoneNumberInput.clearFocus();
      this.registrationNumber = new RegistrationNumber(this.getSelectedCountryIso(), this.getSelectedCountryCode(), this.getFullNumber(), this.facebookToken, this.googleToken);
      // The raw number must be 5 to 15 characters long; otherwise only the field error is shown
      // and nothing is sent.
      if(isNumberLengthValid(this.registrationNumber.rawNumber)) {
         this.requestVerification(this.registrationNumber);
         this.progressDialog = ProgressDialog.show(this.activity, this.getText(R.string.profile_progress_title), this.getText(R.string.please_wait));
         // Binds the support button for the current resendCount; it becomes clickable only in
         // later states.
         this.bindSupportAction(this.registrationNumber);
         return;
      }

      showNumberLengthError(this.phoneNumberInput);
   }

   /**
    * Picks the listener from resendCount at binding time. Counts 0 and 1 request another SMS,
    * count 2 offers the callback dialog, and 3 or more opens a support email. Each tap raises the
    * count, and the next binding moves to the next stage.
    */
   protected final void bindSupportAction(final RegistrationNumber number) {
      android.view.View.OnClickListener listener;
      if(this.resendCount < 2) {
         listener = new android.view.View.OnClickListener() {
            @Override
            public final void onClick(View view) {
               RegistrationFragment.this.pushEvent("Click", DataLayer.mapOf("Element", "Resend"));
               RegistrationFragment fragment = RegistrationFragment.this;
               // For example, with a count of 0 a tap requests a new code and raises the count to
               // 1, so the next binding still resends.
               ++fragment.resendCount;
               RegistrationFragment.this.requestVerification(number);
            }
         };
      } else if(this.resendCount == 2) {
         listener = new android.view.View.OnClickListener() {
            @Override
            public final void onClick(View view) {
               RegistrationFragment.this.showCallbackDialog(number);
               RegistrationFragment fragment = RegistrationFragment.this;
               ++fragment.resendCount;
            }
         };
      } else {
         listener = new android.view.View.OnClickListener() {
            @Override
            public final void onClick(View view) {
               Activity activity = RegistrationFragment.this.activity;
               String fullNumber = number.preparedNumber;
               String string = "";

               try {
                  // If the package lookup fails, the version stays an empty string in the email.
                  string = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
               } catch (PackageManager.NameNotFoundException e1) {
                  Log.e(e1);
               }

               // The body holds the prepared number, the app version name and the device model;
               // the title and body are URI-encoded into the mailto query.
               String subject = RegistrationFragment.this.getString(R.string.registration_support_email_body, new Object[]{fullNumber, string, Build.MODEL});
               String subjectTitle = RegistrationFragment.this.getString(R.string.registration_support_email_title);
               String emailto = "mailto:" + RegistrationFragment.this.getString(R.string.support_email) + "?subject=" + Uri.encode(subjectTitle) + "&body=" + Uri.encode(subject);
               TellFriendSender.openUri(activity, emailto);

               RegistrationFragment fragment = RegistrationFragment.this;
               ++fragment.resendCount;
            }
         };
      }

      this.supportActionButton.setOnClickListener(listener);
   }

   public static void showNumberLengthError(EditText editText) {
      editText.setError(editText.getContext().getString(R.string.registration_wrong_number_length));
   }

   /**
    * Inclusive bounds on string length, not digit count; "12345" passes, while "1234" and a
    * 16-digit string fail.
    */
   public static boolean isNumberLengthValid(String number) {
      return number.length() >= 5 && number.length() <= 15;
   }

    /**
     * Uses savedCountryCode when it is non-empty, otherwise the number that getSimPhoneNumber
     * returns.
     */
    private void fillPhoneNumberField() {
       String countryCode = this.savedCountryCode;
       String phoneNumber;
        if (countryCode.length() == 0) {
            phoneNumber = this.getSimPhoneNumber();
        } else {
            phoneNumber = countryCode;
        }
        this.phoneNumberInput.setText(phoneNumber);
    }

   @Override
   protected final String getScreenName() {
      return "SignUp";
   }

   protected final void setNameEmailVisibility(int visibility) {
      this.nameInput.setVisibility(visibility);
      this.emailInput.setVisibility(visibility);
   }

   private String getEnteredNumber() {
      return this.phoneNumberInput.getText().toString();
   }

   /**
    * Normalises the typed text against the selected country code; this is the value sent as the
    * full number.
    */
   protected final String getFullNumber() {
      return normalizePhoneNumber(this.getEnteredNumber(), this.getSelectedCountryCode());
   }

   // Strips international dialling prefixes and, unless the country is exempt, the leading country code
   public static String normalizePhoneNumber(String dialString, String countryCode) {
      // Removes every non-digit, so spaces, dashes and brackets disappear; for example, "(0044)
      // 20-7946" becomes "0044207946".
      String digits = dialString.replaceAll("\\D", "");
      if(digits.startsWith("+")) {
         digits = digits.substring(1);
      } else if(digits.startsWith("00")) {
         // An international "00" prefix is dropped; "0044207946" becomes "44207946".
         digits = digits.substring(2);
      } else if(digits.startsWith("011")) {
         digits = digits.substring(3);
      } else if(digits.startsWith("0")) {
         // A leading trunk zero is replaced by the country code; "0123456" with code "49" becomes
         // "49123456", which the last step reduces to "123456".
         digits = countryCode + digits.substring(1);
      }

      // Removes the first occurrence of the code, which after the startsWith check is the leading
      // one; "44207946" with "44" returns "207946". Exempt codes keep their prefix, so "0123" with
      // "7" returns "7123".
      return (!digits.startsWith(countryCode) || isExemptCountryCode(countryCode))?digits:digits.replaceFirst(countryCode, "");
   }

   /**
    * Returns true on the first entry equal to the code and false once the list is exhausted; a
    * null code matches nothing.
    */
   private static boolean isExemptCountryCode(String countryCode) {
      Iterator<String> iterator = excludedCountryCodes.iterator();
      boolean exempt;
      while(true) {
         if(iterator.hasNext()) {
            if(!iterator.next().equals(countryCode)) {
               continue;
            }

            exempt = true;
            break;
         }

            exempt = false;
            break;
      }
      return exempt;
   }

   protected final void requestVerification(RegistrationNumber number) {
      // Always passes "-1"; the callback dialog calls the same method with "-2".
      this.registrationService.startRegistration(number, "-1", this.updatePhoneNumber);
   }

   protected final void showCallbackDialog(final RegistrationNumber number) {
      // The number is shown as "+", the country code, two spaces and the raw number, for example
      // "+44  207946".
      final String display = "+" + number.countryCode + "  " + number.rawNumber;
      final Activity activity = this.activity;

      final DialogCallbacks.DialogClickListener clickListener = new DialogCallbacks.DialogClickListener() {
         @Override
         public final void onClick(Dialog2 dialog, Object... params) {
            Log.d("Show Registration clicked");
            // The positive button restarts registration for the same number with "-2" and closes
            // the dialog.
            RegistrationFragment.this.registrationService.startRegistration(number, "-2", RegistrationFragment.this.updatePhoneNumber);
            dialog.alertDialog.cancel();
         }
      };

      // Cancel returns to BeginActivity with CLEAR_TOP and finishes this activity, which abandons
      // the registration.
      final DialogCallbacks.DialogClickListener continueClickListener = new DialogCallbacks.DialogClickListener() {
         @Override
         public final void onClick(Dialog2 dialog, Object... params) {
            Intent intent = new Intent(RegistrationFragment.this.getActivity(), BeginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            RegistrationFragment.this.startActivity(intent);
            RegistrationFragment.this.getActivity().finish();
         }
      };

      final DialogCallbacks.DialogClickListener cancelClickListener = new DialogCallbacks.DialogClickListener() {
         @Override
         public final void onClick(Dialog2 dialog, Object... params) {
            Intent intent = new Intent(RegistrationFragment.this.getActivity(), BeginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            RegistrationFragment.this.startActivity(intent);
            RegistrationFragment.this.getActivity().finish();
         }
      };

      final AlertDialogBuilder dialog = new AlertDialogBuilder(activity);
      View contentView = dialog.setContentLayout(R.layout.registration_dialog_callback_ask);
      TextView numberText = (TextView) contentView.findViewById(R.id.registration_dialog_callback_number);
      numberText.setText(activity.getString(R.string.registration_callback_dialog_title, display));

      dialog.setPositiveListener(clickListener);
      dialog.setPositiveButtonText(activity.getString(R.string.serial_input_button));
      dialog.setNegativeButtonText(activity.getString(R.string.button_cancel));
      dialog.setupButtons();
      dialog.applyButtonStyle();

      // The negative listener is set after setupButtons and applyButtonStyle; the back key goes to
      // the same navigation through DialogBackKeyListener.
      dialog.setNegativeListener(continueClickListener);
      dialog.alertDialog.setOnKeyListener(new DialogBackKeyListener(dialog, cancelClickListener));
      dialog.show();
   }

   @Override
   public void onBack() {
      // Back always leaves registration for BeginActivity and clears the activities above it.
      Intent intent = new Intent(this.getActivity(), BeginActivity.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      this.startActivity(intent);
      this.getActivity().finish();
   }

   /**
    * Does nothing without a timer; an exception from cancel is logged, not thrown.
    */
   protected final void cancelResendTimer() {
      if(this.resendTimer != null) {
         try {
            this.resendTimer.cancel();
         } catch (Exception e) {
            Log.w("RegistrationActivityStepTwo error finish counter: ", e);
         }
      }
   }

   /**
    * Hook for subclasses; when true, the name and email become mandatory and results are saved as
    * a profile.
    */
   protected boolean isProfileRequired() {
      return false;
   }

   protected final void enableSendCode() {
      // The colour is changed together with the enabled flag, so a greyed button is always inert.
      this.sendCodeButton.setBackgroundResource(R.color.dialog_btn_go);
      this.sendCodeButton.setEnabled(true);
   }

   protected final void disableSendCode() {
      this.sendCodeButton.setBackgroundResource(R.color.mj_gray_light8);
      this.sendCodeButton.setEnabled(false);
   }

   @Override
   public final void onCountryChanged(String countryCode) {
      // Prefixes the code with "+", for example "44" becomes "+44"; the code screen reuses this
      // text.
      this.countryCodeText.setText("+" + countryCode);
   }

   @Override
   public final String labelFor(Context context) {
      return null;
   }

   protected final void saveProfile() {
      Log.d("MYPROFILEREG saving user profile...");
      // Stores name, email and a flag marking the profile as set from registration, then writes
      // the settings to file.
      AppSettings settings = VippieApplication.getSettings().getAppSettings();
      settings.setStringValue("my_profile_name", this.nameInput.getText().toString());
      settings.setStringValue("my_profile_email", this.emailInput.getText().toString());
      settings.setBooleanValue("my_profile_set_from_register", true);
      settings.writeToFile();
   }

   /**
    * Maps numeric states to screens. States 1 and 10 show number entry, 2, 7 and 11 show the code
    * screen (2 and 7 also start the timer), 3 is the code screen after the timer ends, and 9 is
    * submitting a code. Other values are recorded but change nothing.
    */
   protected final class RegistrationStateMachine {
      boolean active = false;
      int state = 10;

      public final void setState(int newState) {
         // While inactive, the state is neither recorded nor applied.
         if(this.active) {
            this.state = newState;
            switch(newState) {
            case 2:
            case 7:
               // Cancels any running timer before starting a new one, so only one countdown runs.
               if(RegistrationFragment.this.resendTimer != null) {
                  RegistrationFragment.this.resendTimer.cancel();
               }

               RegistrationFragment.this.resendTimer = RegistrationFragment.this.new ResendTimer();
               RegistrationFragment.this.resendTimer.start();
               // Greys the support text until ResendTimer.onFinish turns it blue again.
               RegistrationFragment.this.supportActionText.setTextColor(RegistrationFragment.this.getResources().getColor(R.color.mj_gray_light8));
               break;
            // After the countdown, the support button becomes clickable and the countdown text is
            // hidden while the code can still be entered.
            case 3:
               RegistrationFragment.this.cancelResendTimer();
               this.setFieldsEnabled(false);
               RegistrationFragment.this.verificationCodeSection.setVisibility(View.VISIBLE);
               RegistrationFragment.this.sendCodeButton.setVisibility(View.VISIBLE);
               RegistrationFragment.this.sendCodeButton.setEnabled(true);
               RegistrationFragment.this.codeSentText.setVisibility(View.VISIBLE);
               RegistrationFragment.this.supportActionButton.setVisibility(View.VISIBLE);
               RegistrationFragment.this.countdownText.setVisibility(View.GONE);
               RegistrationFragment.this.registerButton.setVisibility(View.GONE);
               RegistrationFragment.this.supportActionButton.setClickable(true);
               RegistrationFragment.this.termsLayout.setVisibility(View.GONE);
               RegistrationFragment.this.createInfoText.setVisibility(View.GONE);
               RegistrationFragment.this.setNameEmailVisibility(View.GONE);
               return;
            // The send button stays visible but disabled, and support and "code sent" text are
            // hidden while the code is checked.
            case 9:
               RegistrationFragment.this.cancelResendTimer();
               this.setFieldsEnabled(false);
               RegistrationFragment.this.verificationCodeSection.setVisibility(View.VISIBLE);
               RegistrationFragment.this.sendCodeButton.setVisibility(View.VISIBLE);
               RegistrationFragment.this.sendCodeButton.setEnabled(false);
               RegistrationFragment.this.codeSentText.setVisibility(View.GONE);
               RegistrationFragment.this.supportActionButton.setVisibility(View.GONE);
               RegistrationFragment.this.countdownText.setVisibility(View.GONE);
               RegistrationFragment.this.registerButton.setVisibility(View.GONE);
               RegistrationFragment.this.termsLayout.setVisibility(View.GONE);
               RegistrationFragment.this.createInfoText.setVisibility(View.GONE);
               RegistrationFragment.this.setNameEmailVisibility(View.GONE);
               return;
            case 1:
            case 10:
               this.setFieldsEnabled(true);
               // Entering state 1 or 10 rewrites the number field from the saved or SIM number.
               RegistrationFragment.this.fillPhoneNumberField();
               RegistrationFragment.this.registerButton.setVisibility(View.VISIBLE);
               RegistrationFragment.this.verificationCodeSection.setVisibility(View.GONE);
               RegistrationFragment.this.sendCodeButton.setVisibility(View.GONE);
               RegistrationFragment.this.codeSentText.setVisibility(View.GONE);
               RegistrationFragment.this.supportActionButton.setVisibility(View.GONE);
               RegistrationFragment.this.countdownText.setVisibility(View.GONE);
               RegistrationFragment.this.termsLayout.setVisibility(View.GONE);
               RegistrationFragment.this.createInfoText.setVisibility(View.GONE);
               RegistrationFragment.this.countryCodeText.setVisibility(View.VISIBLE);
               RegistrationFragment.this.setNameEmailVisibility(View.VISIBLE);
               return;
            case 11:
               break;
            default:
               return;
            }

            // States 2, 7 and 11 show the code verification screen
            RegistrationFragment.this.getActivity().setTitle(R.string.registration_code_verification_title);
            // Builds the displayed target, for example "+44" and "207946" give "+44  207946".
            StringBuilder sentTo = new StringBuilder(RegistrationFragment.this.countryCodeText.getText().toString()).append("  ").append(RegistrationFragment.this.phoneNumberInput.getText().toString());
            RegistrationFragment.this.codeSentText.setText(String.format(RegistrationFragment.this.getString(R.string.registration_sms_sent), sentTo));
            // After more than two support taps the message says a callback was made instead of an
            // SMS.
            if(RegistrationFragment.this.resendCount > 2) {
               RegistrationFragment.this.codeSentText.setText(String.format(RegistrationFragment.this.getString(R.string.registration_callback_sent), sentTo));
            }

            // Keeps the send button in step with a code already in the field, such as one filled
            // from the inbox.
            if(RegistrationFragment.this.verificationCodeInput.getText().length() > 3) {
               RegistrationFragment.this.enableSendCode();
            } else {
               RegistrationFragment.this.disableSendCode();
            }

            RegistrationFragment.this.supportActionButton.setEnabled(false);
            this.setFieldsEnabled(false);
            RegistrationFragment.this.verificationCodeSection.setVisibility(View.VISIBLE);
            RegistrationFragment.this.sendCodeButton.setVisibility(View.VISIBLE);
            RegistrationFragment.this.codeSentText.setVisibility(View.VISIBLE);
            RegistrationFragment.this.supportActionButton.setVisibility(View.VISIBLE);
            RegistrationFragment.this.supportActionButton.setClickable(false);
            // Rebinds the support action for the current resendCount each time the code screen is
            // shown.
            RegistrationFragment.this.bindSupportAction(RegistrationFragment.this.registrationNumber);
            RegistrationFragment.this.countdownText.setVisibility(View.VISIBLE);
            RegistrationFragment.this.registerButton.setVisibility(View.GONE);
            RegistrationFragment.this.termsLayout.setVisibility(View.GONE);
            RegistrationFragment.this.createInfoText.setVisibility(View.GONE);
            RegistrationFragment.this.setNameEmailVisibility(View.GONE);
         }

      }

      /**
       * Visibility 0 is View.VISIBLE and 8 is View.GONE. The country spinner frame is always
       * hidden unless the profile is required or update mode is on.
       */
      private void setFieldsEnabled(boolean enabled) {
         int visibility;
         if(enabled) {
            visibility = 0;
         } else {
            visibility = 8;
         }

         RegistrationFragment.this.avatarImage.setVisibility(visibility);
         RegistrationFragment.this.phoneNumberFrame.setVisibility(visibility);
         if(!RegistrationFragment.this.isProfileRequired() && !RegistrationFragment.this.isNumberUpdateMode()) {
            RegistrationFragment.this.countrySpinnerFrame.setVisibility(8);
         } else {
            RegistrationFragment.this.countrySpinnerFrame.setVisibility(visibility);
         }

         if(enabled) {
            RegistrationFragment.this.countrySpinner.setEnabled(enabled);
            RegistrationFragment.this.phoneNumberInput.setTextColor(RegistrationFragment.this.activity.getResources().getColor(R.color.registration_number));
         } else {
            RegistrationFragment.this.countrySpinner.setEnabled(enabled);
            RegistrationFragment.this.phoneNumberInput.setTextColor(RegistrationFragment.this.activity.getResources().getColor(R.color.registration_number_disabled));
         }
      }
   }

   /**
    * Counts down 60000 ms with a tick every 1000 ms, updating the countdown text and unlocking the
    * support button at the end.
    */
   private final class ResendTimer extends CountDownTimer {
      public ResendTimer() {
         super(60000L, 1000L);
      }

      @Override
      public final void onFinish() {
         // Switches to state 3 first, then sets the countdown text to zero and rebinds the support
         // button.
         RegistrationFragment.this.stateMachine.setState(3);
         RegistrationFragment.this.countdownText.setText(RegistrationFragment.this.getString(R.string.registration_waiting, new Object[]{Integer.valueOf(0)}));
         RegistrationFragment.this.bindSupportAction(RegistrationFragment.this.registrationNumber);
         RegistrationFragment.this.supportActionButton.setEnabled(true);
         RegistrationFragment.this.supportActionText.setTextColor(RegistrationFragment.this.getResources().getColor(R.color.mj_blue_light));
         // Relabels the button for the stage that bindSupportAction just chose: count 2 means
         // callback, 3 or more means support; counts 0 and 1 keep the existing label.
         if(RegistrationFragment.this.resendCount > 2) {
            RegistrationFragment.this.supportActionText.setText(R.string.registration_request_support);
         } else if(RegistrationFragment.this.resendCount > 1) {
            RegistrationFragment.this.supportActionText.setText(R.string.registration_request_callback);
         }

      }

      @Override
      public final void onTick(long millisUntilFinished) {
         // Seconds left are truncated; 42750 ms shows 42.
         if(RegistrationFragment.this.resendCount > 2) {
            RegistrationFragment.this.countdownText.setText(RegistrationFragment.this.getString(R.string.registration_callback_waiting, new Object[]{Integer.valueOf((int)(millisUntilFinished / 1000L))}));
         } else {
            RegistrationFragment.this.countdownText.setText(RegistrationFragment.this.getString(R.string.registration_waiting, new Object[]{Integer.valueOf((int)(millisUntilFinished / 1000L))}));
         }

      }
   }

   /**
    * Receives activation broadcasts registered in onResume. A non-empty code fills the field,
    * which enables sending through the TextWatcher when it has four characters, and cancels the
    * timer so the screen does not switch to state 3.
    */
   final class SmsCodeReceiver extends BroadcastReceiver {
      @Override
      public final void onReceive(Context context, Intent intent) {
         String code = intent.getStringExtra(ActivationSmsReceiver.EXTRA_ACTIVATION_CODE);
         if(code != null && !"".equals(code)) {
            RegistrationFragment.this.verificationCodeInput.setText(code);
            RegistrationFragment.this.cancelResendTimer();
            Toast.makeText(RegistrationFragment.this.activity, RegistrationFragment.this.getResources().getText(R.string.account_activation_sms_received), Toast.LENGTH_SHORT).show();
         }

      }
   }
}
