/*
 * Shows and edits the signed-in user's own account screen: name, email, username, password,
 * presence status, phone number, balance, active plans, DID numbers and avatar. onCreate wires
 * each view to its dialog and starts three network loads (profile, plans, DID numbers), whose
 * callbacks fill the views and the shared userProfile field. Edits change userProfile in memory,
 * and onDestroy sends it with SetProfileRequest only when its changed flag is set, routing error
 * codes through uiHandler. An avatar change runs as a chain of request codes in onActivityResult:
 * camera or gallery, then cropping, then JPEG compression, upload and a presence update carrying
 * the returned stamp. The static pendingImageUri and cropImageUri carry file locations between
 * these steps.
 */
package com.ralretra.accounts.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.InputType;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.ralretra.BaseActionBarActivity;
import com.ralretra.VippieApplication;
import com.ralretra.accounts.profile.dialogs.NameDialog;
import com.ralretra.accounts.profile.dialogs.PasswordDialog;
import com.ralretra.accounts.profile.dialogs.ProfileTextDialog;
import com.ralretra.accounts.profile.dialogs.VippieIdDialog;
import com.ralretra.commons.DeviceInfo;
import com.ralretra.commons.util.Log;
import com.ralretra.connect.R;
import com.ralretra.contacts.avatar.AvatarManager;
import com.ralretra.contacts.avatar.AvatarObserver;
import com.ralretra.contacts.avatar2.AvatarUpdaterFactory;
import com.ralretra.dialer.AccountStatusIcon;
import com.ralretra.finance.balance.Balance;
import com.ralretra.finance.balance.BalanceManager;
import com.ralretra.finance.balance.bonus.Bonus;
import com.ralretra.finance.did.Country;
import com.ralretra.finance.did.DidArea;
import com.ralretra.finance.did.DidEntry;
import com.ralretra.finance.did.DidNumber;
import com.ralretra.finance.did.DidOfferProvider;
import com.ralretra.finance.did.DidOfferView;
import com.ralretra.finance.did.NpaRange;
import com.ralretra.finance.plans.Plan;
import com.ralretra.finance.recharge.AccountFragmentActivity;
import com.ralretra.finance.store.PremiumStorePurchaseActivity;
import com.ralretra.networking.request.DeleteAvatarRequest;
import com.ralretra.networking.request.PlansRequest;
import com.ralretra.networking.request.ProfileRequest;
import com.ralretra.networking.request.ResultListener;
import com.ralretra.networking.request.SetProfileRequest;
import com.ralretra.registration.fragment.ModeSwitcher;
import com.ralretra.registration.number.ChangeNumberFragment;
import com.ralretra.settings.AppSettings;
import com.ralretra.settings.SipSettings;
import com.ralretra.sip.ContactPresenceManager;
import com.ralretra.sip.PhoneNumberUtils;
import com.ralretra.ui.BaseDialog;
import com.ralretra.ui.StatusDialogController;
import com.ralretra.ui.StatusDialogOkListener;
import com.ralretra.ui.widget.LinearListView;
import com.ralretra.util.StorageUtils;
import com.ralretra.util.StringUtils;
import com.ralretra.util.camera.CropImageActivityNew;

import okhttp3.ResponseBody;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

import retrofit2.Response;

public class MyProfileActivity extends BaseActionBarActivity implements ModeSwitcher, ChangeNumberFragment.OnChangeNumberResult{

    /**
     * Request codes that onActivityResult switches on, so all four must stay distinct.
     * REQUEST_DETAILS returns an edited profile from DetailsActivity. CAMERA_PIC_REQUEST and
     * PHOTO_PICKED_WITH_DATA both lead into the crop step, and IMG_CROP_CAMERA handles the cropped
     * image.
     */
    private static final int REQUEST_DETAILS = 6;
    private static final int CAMERA_PIC_REQUEST = 11;
    private static final int IMG_CROP_CAMERA = 12;
    private static final int PHOTO_PICKED_WITH_DATA = 13;
    /**
     * Every avatar file lives under StorageUtils.resolvePath(AVATARS_FOLDER). The two temporary
     * names are appended to that path, and deleteTempAvatarFiles removes both files once an upload
     * ends.
     */
    private static final String AVATARS_FOLDER = "avatars/";
    private static final String AVATAR_CAPTURED_FILENAME = "VippieAvatarTemp.jpg";
    private static final String CROPPED_FILENAME = "VippieCropTemp.jpg";

    /**
     * pendingImageUri is the image to crop: either the camera output file set in
     * createAvatarChooser or the gallery pick resolved in onActivityResult. cropImageUri is where
     * the cropper writes, and the IMG_CROP_CAMERA case reads it back. Both are static because the
     * static createAvatarChooser writes pendingImageUri without an instance.
     */
    private static Uri pendingImageUri = null;
    private static Uri cropImageUri = null;

    private TextView nameView;
    private TextView nameHeaderView;
    private TextView phoneView;
    private TextView balanceView;
    TextView vippieIdView;
    TextView passwordView;
    /**
     * Holds the presence status text. onResume fills it from settings, and both avatar upload and
     * avatar deletion read it so presence is republished with the same status next to the new
     * stamp.
     */
    EditText statusEdit;
    private ImageView avatarStatusIcon;
    /**
     * Protected rather than private because the static avatar chooser reaches it through a cast
     * activity to show the empty placeholder after a delete.
     */
    protected ImageView avatarView;
    private TextView emailView;
    private LinearLayout emailRow;
    private LinearLayout nameRow;
    private LinearLayout phoneRow;
    private LinearLayout balanceRow;
    private LinearLayout detailsSection;
    private LinearLayout accountDetailsSection;
    private FloatingActionButton changeNameButton;

    private LinearLayout plansSection;
    private LinearListView plansList;
    private LinearLayout didNumbersSection;
    private LinearListView didNumbersList;

    private ProfileTextDialog emailDialog;
    PasswordDialog passwordDialog;
    private NameDialog nameDialog;
    VippieIdDialog vippieIdDialog;

    private BalanceManager balanceManager;

    private AvatarObserver contactsListener;
    private AccountStatusIcon statusWatcher;

    private DidOfferProvider didManager;
    PasswordManager passwordManager;
    /**
     * Stays null until ProfileRequest succeeds, and a REQUEST_DETAILS result replaces it. While it
     * is null, the name and email dialogs refuse to open and onDestroy skips saving.
     */
    UserProfile userProfile = null;
    /**
     * Created by the PasswordManager showProgress callback and dismissed by hideProgress or
     * onStop. onStop also sets it back to null, so a later showProgress builds a new one.
     */
    ProgressDialog progressDialog;

    /**
     * Always this activity, assigned at the start of onCreate. The toast helpers and intent
     * builders depend on it, so they must not run before onCreate.
     */
    Context context;

    /**
     * Only the plans whose active flag is true, as filtered by the plans request callback.
     */
    List<Plan> plans;

    /**
     * Set true when the loaded profile has a non-empty username, at the same point the username
     * view stops accepting clicks.
     */
    private boolean vippieIdSet = false;
    /**
     * Cancelled from the progress dialog's cancel and dismiss listeners whenever it is non-null.
     */
    AsyncTask<Void, Void, JSONObject> profileTask;


    // Status codes reported when saving the profile
    Handler uiHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // msg.what carries the numeric status from the profile save in onDestroy: 409 and 410
            // show email errors, and -1 shows an id error formatted with the app name. Any other
            // code shows nothing. The Handler is built during field initialisation on the main
            // thread, so these toasts run on that thread.
            switch (msg.what){
                case 409:
                    showLongToast(getString(R.string.profile_error_email_used));
                    break;
                case 410:
                    showLongToast(getString(R.string.profile_error_email_wrong));
                    break;
                case -1:
                    showLongToast(String.format(getString(R.string.profile_error_id_error),
                            getString(com.ralretra.mjsip.R.string.app_name)));
                    break;
            }
        }
    };

    /**
     * The balance manager may call onBalanceChanged from another thread, so the update is posted
     * to uiHandler before showBalance touches the view. Bonus changes are ignored on this screen.
     */
    private BalanceManager.BalanceListener balanceListener = new BalanceManager.BalanceListener() {

        public void onBonusesChanged(CopyOnWriteArrayList<Bonus> aBonuses) {
        }

        public void onBalanceChanged(final Balance aBalance) {
            uiHandler.post(new Runnable() {

                public void run() {
                    showBalance(aBalance);
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById below; otherwise each lookup returns null
        // and the listener setup fails.
        setContentView(R.layout.my_profile_activity);

        context = this;

        avatarView = (ImageView)findViewById(R.id.avatar_image);
        avatarStatusIcon = (ImageView)findViewById(R.id.avatar_status_icon);
        phoneView = (TextView)findViewById(R.id.profile_your_number_val);
        phoneRow = (LinearLayout)findViewById(R.id.profile_your_number_click);
        nameView = (TextView)findViewById(R.id.profile_name_val);
        // Tapping either the name value or its whole row opens the same name dialog.
        nameView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showNameDialog();

            }
        });
        nameRow = (LinearLayout) findViewById(R.id.profile_name_clikck);
        nameRow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showNameDialog();
            }
        });
        nameHeaderView = (TextView)findViewById(R.id.profile_name);


        // Must stay after phoneView and phoneRow are found, because setPhoneClickListeners
        // attaches listeners to both of them.
        setPhoneClickListeners();


        emailView = (TextView)findViewById(R.id.profile_email_val);
        emailView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showEmailDialog();

            }
        });
        emailRow = (LinearLayout)findViewById(R.id.profile_email_click);
        emailRow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showEmailDialog();

            }
        });

        vippieIdView = (TextView)findViewById(R.id.profile_vippie_id_val);
        vippieIdView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d("MyProfileActivity: showSetVippieIdDialog");
                // A new dialog is built on each tap and kept in the field, because the worker
                // thread's UI callback later reads its input, hint and visibility through that
                // field.
                vippieIdDialog = new VippieIdDialog(MyProfileActivity.this);
                vippieIdDialog.okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View pV) {
                        final String username = vippieIdDialog.input.getText().toString().trim();
                        // toggleVisibility runs once before the request. It runs a second time
                        // only on a 408 response, where the dialog stays open for another attempt;
                        // the other outcomes either toast or dismiss without calling it.
                        vippieIdDialog.toggleVisibility();

                        // setUsername is a blocking call, so it runs on a new thread. The result
                        // is handed back with runOnUiThread because the dialog and views may only
                        // be changed on the main thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d("MyProfileActivity: setVippieId");
                                String responseCode = new UserProfileService().setUsername(username);
                                final String result = responseCode;
                                Log.d("response for login: " + username + ": " + responseCode);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The server code arrives as a string. "408" means the
                                        // name is taken and is shown in the dialog hint. "405"
                                        // gives a server-error toast. Any other value that is not
                                        // "200", including null because "200".equals(null) is
                                        // false, gives the unexpected-error toast. Only "200"
                                        // counts as success.
                                        if ("408".equals(result)){
                                            vippieIdDialog.hintView.setText(vippieIdDialog.activity.getString(R.string.set_username_already_in_use_please_choose_another));
                                            vippieIdDialog.toggleVisibility();
                                        }
                                        else if ("405".equals(result)){
                                            showLongToast(getString(R.string.set_username_server_error_try_again_later));
                                        }
                                        else if (!"200".equals(result)){
                                            showLongToast(getString(R.string.set_username_unexpected_error_try_again_later));
                                        } else {
                                            // On success the username becomes read-only: its click
                                            // listener is removed and it can no longer take focus.
                                            // updateChangedFlag receives the old value before the
                                            // field is overwritten, so this order must be kept.
                                            vippieIdView.setText(username);
                                            vippieIdView.setOnClickListener(null);
                                            vippieIdView.setFocusable(false);
                                            userProfile.updateChangedFlag(userProfile.username, username);
                                            userProfile.username = username;
                                            vippieIdDialog.dismiss();
                                        }
                                    }
                                });
                            }
                        }).start();
                    }
                });
                vippieIdDialog.show();
            }
        });
        // Both the username hint and the status hint are format strings filled with the app name
        // resource.
        vippieIdView.setHint(String.format(getString(R.string.profile_vippie_id),
                getString(com.ralretra.mjsip.R.string.app_name)));

        statusEdit = (EditText)findViewById(R.id.profile_status);
        detailsSection = (LinearLayout) findViewById(R.id.profile_details_section);
        accountDetailsSection = (LinearLayout) findViewById(R.id.account_details_section);


        passwordView = (TextView)findViewById(R.id.profile_password_val);
        statusEdit.setHint(String.format(getString(R.string.profile_my_status),
                getString(com.ralretra.mjsip.R.string.app_name)));

        // Each PasswordManager callback wraps its work in runOnUiThread, so views and toasts are
        // touched on the main thread no matter which thread calls it.
        passwordManager  = new PasswordManager(context, new PasswordManager.PasswordCallback() {

            @Override
            public void showProgress() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A new progress dialog is built only when none is showing. An existing
                        // dialog that is no longer showing is dismissed first and then replaced.
                        if(progressDialog == null || !progressDialog.isShowing()){
                            if (progressDialog != null){
                                progressDialog.dismiss();
                            }

                            progressDialog = ProgressDialog.show(MyProfileActivity.this, getText(R.string.profile_progress_title), getText(R.string.profile_progress_message));
                            // Back cancels the dialog but a touch outside it does not. Cancelling
                            // also ends the whole activity (see the cancel listener), so the user
                            // is never left on a screen without data.
                            progressDialog.setCancelable(true);
                            progressDialog.setCanceledOnTouchOutside(false);

                            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                                @Override
                                public void onCancel(DialogInterface pDialog) {
                                    if(profileTask != null){
                                        profileTask.cancel(true);
                                    }
                                    Log.d("MyProfile: profile data obtaining canceled");
                                    Toast.makeText(context, getString(R.string.profile_data_canceled), Toast.LENGTH_LONG).show();
                                    MyProfileActivity.this.finish();

                                }
                            });

                            // The dismiss listener fires on every dismiss, including the ones from
                            // hideProgress and onStop, so any of them cancels profileTask as well.
                            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface pDialog) {
                                    if(profileTask != null){
                                        profileTask.cancel(true);
                                    }

                                }
                            });



                        }
                    }
                });
            }

            @Override
            public void onPasswordChangeFailed() {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        showShortToast(getString(R.string.password_communication_error));

                    }
                });

            }

            @Override
            public void hideProgress() {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Dismisses only a dialog that is showing, and skips the call when the
                        // activity is finishing.
                        if(progressDialog != null && progressDialog.isShowing() && !isFinishing()){
                            progressDialog.dismiss();
                        }

                    }
                });

            }

            @Override
            public void onPasswordSetFailed() {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        showShortToast(getString(R.string.password_communication_error));

                    }
                });
            }

            @Override
            public void onWrongOldPassword() {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        showShortToast(getString(R.string.password_wrong_old_pass));

                    }
                });
            }

            @Override
            public void onNewPasswordEqualsOld() {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        showShortToast(getString(R.string.new_password_equals_old_error));

                    }
                });
            }

            @Override
            public void onPasswordSet() {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        showShortToast(getString(R.string.password_set_success));
                        // After a successful set, the field shows six asterisks and its click now
                        // opens PasswordDialog with true, the mode for a password that already
                        // exists.
                        passwordView.setText("******");
                        passwordView.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        passwordView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                PasswordManager manager = passwordManager;
                                PasswordDialog d = new PasswordDialog(MyProfileActivity.this,
                                        true,
                                        manager);
                                passwordDialog = d;
                                passwordDialog.show();

                            }
                        });

                    }
                });

            }

            @Override
            public void onPasswordChecked(final boolean pWasSet) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // pWasSet decides both the dialog mode passed on each click and the field
                        // display: asterisks when a password exists, otherwise the set-password
                        // hint.
                        passwordView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                PasswordManager manager = passwordManager;
                                PasswordDialog d = new PasswordDialog(MyProfileActivity.this,
                                        pWasSet,
                                        manager);
                                passwordDialog = d;
                                passwordDialog.show();
                            }
                        });

                        if(pWasSet){
                            passwordView.setText("******");
                            passwordView.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        }
                        else{
                            passwordView.setHint(R.string.set_password);
                        }


                    }
                });


            }

            @Override
            public void onPasswordChanged() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showShortToast(getString(R.string.password_changed));

                    }
                });


            }
        });


        // Loads the profile asynchronously. onSuccess treats the response body as a UserProfile
        // and fills views, settings and the password check from it.
        ProfileRequest r = new ProfileRequest(this);
        r.setSettings(VippieApplication.getSettings());
        ResultListener listener = new ResultListener() {

            @Override
            public void onSuccess(Response<?> pResponse) {
                Log.d("Profile Response " + ((UserProfile) pResponse.body()).phoneNumber);


                new UserProfileService();
                userProfile = (UserProfile) pResponse.body();
                userProfile.refreshBirthDate();
                vippieIdView.setText(userProfile.username);
                emailView.setText(userProfile.email);
                String name = userProfile.getFullName();
                String lName = userProfile.lastName;
                StringBuilder sb = new StringBuilder(name);
                sb.append(" ");
                sb.append(userProfile.lastName);

                // The name is saved to the my_profile_name setting and shown only when the full
                // name or the last name is non-empty. When the full name is empty but the last
                // name is not, the empty result of getFullName is still what gets saved and shown.
                if(!name.isEmpty() || !lName.isEmpty()){
                    name = userProfile.getFullName();

                    AppSettings settings = VippieApplication.getSettings().getAppSettings();
                    settings.getSetting("my_profile_name").value = name;
                    settings.save();
                    setDisplayedName(name);


                }

                // A non-empty username locks the username view, in the same way a successful set
                // does in the dialog flow.
                if(!StringUtils.isNull(userProfile.username)){
                    vippieIdSet = true;
                    vippieIdView.setOnClickListener(null);
                    vippieIdView.setFocusable(false);
                }


                // A non-empty phone number is shown with a leading "+" and stored as the
                // registration username, and onResume shows that value again on later visits.
                String phone = userProfile.phoneNumber;
                if(!StringUtils.isNull(phone)){
                    showPhone(phone);

                    UserProfileService.saveRegistrationUsername(phone);

                }
                UserProfileService.saveProfileEmail(userProfile.email);
                // The check starts only while the activity is not finishing. The thread is given
                // passwordManager, whose callbacks drive the password row.
                if(!isFinishing()){
                    // checks in the background whether a password was set
                    new NumberCheckThread(passwordManager).start();

                }


            }

            @Override
            public void onFailure(String pReason) {
                Log.d("Profile Response error" + pReason);
            }
        };
        r.execute(listener);

        // The chooser is built once with the delete entry always listed, and the same dialog is
        // shown on every tap of the avatar.
        AlertDialog.Builder adb = createAvatarChooser(this, true);
        final AlertDialog dialog = adb.create();
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.show();
            }
        });

        detailsSection.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // userProfile is passed exactly as it stands, which is null when the profile has
                // not loaded yet. The edited copy comes back through REQUEST_DETAILS.
                Intent intent = new Intent(context, DetailsActivity.class);
                intent.putExtra("extraUserProfile", userProfile);
                startActivityForResult(intent, REQUEST_DETAILS);

            }
        });
        accountDetailsSection.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AccountFragmentActivity.class);
                startActivity(intent);

            }
        });

        // Drives avatarStatusIcon. Its listener is added in onResume and removed in onPause, and
        // refreshStatus sets the icon right away.
        statusWatcher = new AccountStatusIcon(avatarStatusIcon);
        statusWatcher.refreshStatus();
        // Only onOwnAvatarChanged does anything, posting updateAvatar to the main thread. onResume
        // registers this observer only when no own-avatar stamp is stored, and onPause removes it.
        contactsListener = new AvatarObserver() {

            @Override
            public void onThumbnailChanged() {
            }

            @Override
            public void onOwnAvatarChanged() {
                uiHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        updateAvatar();

                    }
                });
            }

            @Override
            public void onFullSizeAdded(String pArg0) {

            }
        };


        // Draws the avatar currently stored on the device before any download or upload has
        // finished.
        updateAvatar();

        changeNameButton = (FloatingActionButton) findViewById(R.id.profile_change_name_btn);
        changeNameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Builds the status dialog by hand: the input starts with statusEdit's current
                // text, and StatusDialogOkListener receives both the input and statusEdit as its
                // target.
                AppSettings settings = VippieApplication.getSettings().getAppSettings();
                EditText target = statusEdit;
                StatusDialogController controller = new StatusDialogController(MyProfileActivity.this, settings);
                controller.dialog = new BaseDialog(controller.context);
                controller.dialog.setTitleText(controller.context.getString(R.string.dialog_set_status_title));
                controller.dialog.setupButtons();
                EditText input = (EditText) controller.dialog.inflate(R.layout.set_status_dialog).findViewById(R.id.enter_status_et);
                input.setText(target.getText());
                controller.dialog.okButton.setOnClickListener(new StatusDialogOkListener(controller, input, target));
                controller.dialog.getWindow().setSoftInputMode(4);
                controller.dialog.show();
            }
        });

        balanceRow = (LinearLayout) findViewById(R.id.profile_your_blance_click);
        balanceView = (TextView) findViewById(R.id.profile_your_blance_val);
        balanceRow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PremiumStorePurchaseActivity.class);
                startActivity(intent);
            }
        });

        // The manager can be null, in which case the balance row keeps its layout text and no
        // listener is registered. onDestroy removes the listener again.
        balanceManager = VippieApplication.getCommonsManager().getBalanceManager();
        if(balanceManager != null){
            balanceManager.addListener(balanceListener);
            showBalance(balanceManager.getBalance());
        }


        didNumbersSection = (LinearLayout) findViewById(R.id.profile_did_numbers_section);
        didNumbersList = (LinearListView) findViewById(R.id.profile_phone_number_listView);
        // Hides the DID section until numbers arrive through showNumbers.
        showDidNumbers(null);

        // Only showNumbers acts, posting the list to the main thread. Every other DidOfferView
        // callback is empty here.
        DidOfferView didOffer = new DidOfferView() {

            @Override
            public void hideProgress() {
            }

            @Override
            public void showNumbers(final ArrayList<DidNumber> pDidNumbers) {
                uiHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        showDidNumbers(pDidNumbers);

                    }
                });

            }

            @Override
            public void showProgress() {
            }

            @Override
            public void onBuyError(String pCountryCode) {
            }

            @Override
            public void onNumberBought(DidNumber pSelectedNumber) {
            }

            @Override
            public void showCountries(TreeMap<String, Country[]> pCountriesOffers) {

            }

            @Override
            public void showAreas(ArrayList<DidArea> pAreaEntries) {

            }

            @Override
            public void onFailure() {
            }

            @Override
            public void showPlans(List<DidEntry> pDefaultDidNumbers) {
            }

            @Override
            public void showRanges(List<NpaRange> pListRanges) {
            }

            @Override
            public void onNumberCancelled() {
            }
        };
        didManager = new DidOfferProvider(context, didOffer);
        didManager.loadDidNumbers();



        plansSection = (LinearLayout) findViewById(R.id.profile_plans_section);
        plansList = (LinearListView) findViewById(R.id.profile_phone_plans_listView);
        // Hides the plans section until the plans request returns at least one active plan.
        showPlans(null);
        PlansRequest plansRequest = new PlansRequest(this);
        ResultListener listen = new ResultListener() {

            @Override
            public void onSuccess(Response<?> pResponse) {
                Log.d(this.getClass().getSimpleName() + " Success getting plans");
                // Keeps only active plans. For example, three plans flagged true, false and true
                // produce two rows, and a list with no active plans leaves the section hidden.
                ArrayList<Plan> allPlans = (ArrayList<Plan>) pResponse.body();
                ArrayList<Plan> actPlans = new ArrayList<Plan>();
                for (Plan plan : allPlans) {
                    if(plan.active == true){
                        actPlans.add(plan);
                    }
                }
                plans = actPlans;
                showPlans(plans);
            }

            @Override
            public void onFailure(String pReason) {
                Log.d(this.getClass().getSimpleName() + " Error getting plans " + pReason);
            }
        };
        plansRequest.execute(listen);


    }


    @Override
    protected final String getScreenName() {
        // Fixed screen name that this activity reports to BaseActionBarActivity.
        return "MyAccount";
    }

    private void showDidNumbers(ArrayList<DidNumber> pDidNumbers) {
        // A null or empty list hides the section. Otherwise each number gets a "+" prefix and is
        // formatted with the settings country code; for example, "123456" is formatted as
        // "+123456".
        if(pDidNumbers != null && pDidNumbers.size() != 0){
            didNumbersSection.setVisibility(View.VISIBLE);
            ArrayList<String> listNumbers = new ArrayList<String>();
            for (int i = 0; i < pDidNumbers.size(); i++) {
                listNumbers.add(PhoneNumberUtils.formatForDisplay("+" + pDidNumbers.get(i).phoneNumber,
                        VippieApplication.getSettings().getCountryCode()));

            }
            ArrayAdapter<String> numbersArrayAdapter = new ArrayAdapter<String>(this, R.layout.my_profile_row, listNumbers);
            didNumbersList.setAdapter(numbersArrayAdapter);
        }
        else {
            didNumbersSection.setVisibility(View.GONE);
        }

    }

    private void showPlans(List<Plan> pPlans) {
        Plan current = null;
        String exdate = null;
        // A null or empty list hides the section. Each row is the plan name directly followed by
        // the expiry text from the profile_plan_expiry_date format, so any spacing between them
        // comes only from that resource.
        if ((pPlans == null) || (pPlans.size() == 0)
                ) {
            plansSection.setVisibility(View.GONE);
        } else {
            plansSection.setVisibility(View.VISIBLE);
            ArrayList<String> listPlans = new ArrayList<String>();
            for (int i = 0; i < pPlans.size(); i++) {
                current = pPlans.get(i);
                exdate = String.format(context.getString(R.string.profile_plan_expiry_date),
                        current.expiry);
                listPlans.add(current.name + exdate);
            }
            ArrayAdapter<String> plansAdapter = new ArrayAdapter<String>(this, R.layout.my_profile_row, listPlans);
            plansList.setAdapter(plansAdapter);
        }


    }

    private void showBalance(Balance pBalance) {
        String balance = null;
        // The view changes only when a non-null balance has a non-null formattedAmount. Otherwise
        // the previous text stays.
        if (pBalance != null) {
            balance = pBalance.formattedAmount;

        }
        if (balance != null) {
            balanceView.setText(balance);
        }
    }



    protected final void showEmailDialog() {
        // Refused while the profile is unloaded. OK writes the new email to userProfile through
        // setEmail and to the view, and it reaches the server only when onDestroy saves.
        if (userProfile == null) {
            showShortToast(getString(R.string.profile_not_obtained));
            return;
        }
        ProfileTextDialog d = new ProfileTextDialog(this, emailView);
        emailDialog = d;
        emailDialog.setOkListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                String email = emailDialog.getInputText();
                userProfile.setEmail(email);
                emailView.setText(email);


                emailDialog.dismiss();

            }
        });
        emailDialog.show();
    }

    protected final void showNameDialog() {
        // Same flow as the email dialog. setDisplayedName updates both the name value and the
        // header.
        if (userProfile == null) {
            showShortToast(getString(R.string.profile_not_obtained));
            return;
        }
        NameDialog d = new NameDialog(this, nameView);
        nameDialog = d;
        nameDialog.setOkListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                String name = nameDialog.getInputText();

                userProfile.setFullName(name);
                setDisplayedName(name);

                nameDialog.dismiss();

            }
        });
        nameDialog.show();

    }

    @Override
    public void onBackPressed() {
        // While the change-number fragment exists, back never leaves the activity. It closes the
        // fragment only if the fragment is added and visible; otherwise the press is consumed
        // and nothing happens. The tag must match the one used in showRegistrationNumber.
        ChangeNumberFragment fragment = (ChangeNumberFragment) getSupportFragmentManager().findFragmentByTag(ChangeNumberFragment.class.getSimpleName());
        if (fragment != null) {
            if (fragment.isAdded() && fragment.isVisible()) {
                fragment.onBack();
            }
        } else {
            super.onBackPressed();
        }
    }

    final void showLongToast(String pMsg) {
        // Both toast helpers use the context field, so they work only after onCreate has assigned
        // it.
        Toast.makeText(context, pMsg, Toast.LENGTH_LONG).show();
    }

    final void showShortToast(String pMsg) {
        Toast.makeText(context, pMsg, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onResume() {

        super.onResume();

        // Paired with removeListener in onPause, so the icon is watched only while the screen is
        // visible.
        statusWatcher.addListener();
        SipSettings settings = VippieApplication.getSettings();
        String presenceStatus = settings.getSipPresenceStatus();
        String registrationUsername = settings.getRegistrationUsername();
        // The status field is filled from the presence status, and a non-empty registration user
        // name is shown as the phone number.
        statusEdit.setText(presenceStatus);
        if(!StringUtils.isNull(registrationUsername)){
            showPhone(registrationUsername);
        }
        String alc = settings.getMyProfileAlc();
        // With an own-avatar stamp (alc) stored, the avatar is drawn from what
        // UserProfileService.loadAvatar returns. Only with no stamp and the first-check flag unset
        // is the avatar observer registered and a refresh requested.
        if (!alc.equals("")) {
            updateAvatar();

        } else {
            if(!settings.isMyProfileAvatarFirstCheck()){
                // The downloaded avatar reaches the screen through
                // contactsListener.onOwnAvatarChanged, which calls updateAvatar.
                sipService.getAvatarManager().addListener(contactsListener);
                sipService.getAvatarManager().downloadOwnAvatar();
            }
        }

    }

    private void showPhone(String pRealm) {
        // An empty value clears the number and attaches the click listeners again. Any other value
        // is shown with a "+" prefix, for example "123" as "+123". The method is used by onResume,
        // by the profile load and by onNumberChanged.
        if(pRealm.length() == 0){
            //show nothing
            phoneView.setText("");
            setPhoneClickListeners();

        }
        else{
            phoneView.setText("+" + pRealm);

        }
    }

    final void updateAvatar() {
        // The stored avatar bitmap is passed to an updater from AvatarUpdaterFactory. The null
        // check skips drawing when avatarView has not been found yet.
        Bitmap avatar = UserProfileService.loadAvatar();
        if (avatarView != null) {
            AvatarUpdaterFactory.create().setAvatar(avatarView, avatar);
        }
    }

    public static AlertDialog.Builder createAvatarChooser(Context context, boolean pShowDeleteAlways) {
        // The index of the tapped item chooses the action: 0 camera, 1 gallery, 2 delete. Without
        // pShowDeleteAlways only two items exist, so the delete branch cannot be chosen. The
        // context must be an Activity to start the pickers, and a MyProfileActivity for delete
        // because of the cast there.
        String items[] = null;

        if(pShowDeleteAlways){
            items = new String[]{context.getString(R.string.profile_camera), context.getString(
                    R.string.profile_phone), context.getString(R.string.date_delete)};
        }
        else{
            items = new String[]{context.getString(R.string.profile_camera), context.getString(
                    R.string.profile_phone)};
        }

        // Only the builder uses the themed wrapper, while the adapter is built on the original
        // context.
        Context contextThemeWrapper = new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.select_dialog_item, items);
        AlertDialog.Builder builder = new AlertDialog.Builder(contextThemeWrapper);
        builder.setTitle(R.string.profile_select_image);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int selected) {
                // Each choice pushes a Click event naming the chosen element to the Tag Manager
                // data layer.
                DataLayer push =
                        TagManager.getInstance(context).getDataLayer();
                if (selected == 0) {
                    push.push("Click", DataLayer.mapOf("Element", "AvatarCamera"));
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera writes to the temporary capture file. pendingImageUri is set
                    // before launch because the CAMERA_PIC_REQUEST case crops from it and does not
                    // read the returned intent.
                    File file = new File(StorageUtils.resolvePath(AVATARS_FOLDER) + AVATAR_CAPTURED_FILENAME);
                    pendingImageUri = Uri.fromFile(file);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, pendingImageUri);
                    // Without a camera app the exception is only printed and nothing else happens.
                    try {

                        ((Activity) context).startActivityForResult(intent, CAMERA_PIC_REQUEST);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                } else if(selected == 1){
                    push.push("Click", DataLayer.mapOf("Element", "AvatarGallery"));
                    // Opens a picker for images through a chooser. EXTRA_LOCAL_ONLY is added only
                    // on Honeycomb and later.
                    Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    try {
                        photoPickerIntent.setType("image/*");


                        if (DeviceInfo.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB)
                            photoPickerIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);

                        ((Activity) context).startActivityForResult(Intent.createChooser(photoPickerIntent, "Complete action using"), PHOTO_PICKED_WITH_DATA);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Delete runs three steps without waiting on each other: a background delete
                    // of local avatar rows and the cached file, the server delete request, and an
                    // immediate switch of the view to the empty placeholder.
                    final MyProfileActivity logger = (MyProfileActivity) context;


                    new AsyncTask() {

                        protected Object doInBackground(Object[] pArg0) {
                            // Removes the rows in the vippie_avatars table whose vippie_login
                            // matches the current user name, then deletes <username>av.jpg, the
                            // same cached file an upload writes in onSent.
                            String contact = VippieApplication.getSettings().getUserName();
                            AvatarManager contactsManager = new AvatarManager();
                            contactsManager.open2();
                            String whereClause = "vippie_login LIKE ? ";
                            String[] whereArgs = new String[]{contact};
                            int items = contactsManager.database.delete("vippie_avatars", whereClause, whereArgs);
                            File file = new File(StorageUtils.resolvePath(AVATARS_FOLDER) + contact + "av.jpg");
                            file.delete();
                            Log.d("Delete Avatar items: " + items);
                            return null;
                        }

                    }.execute();

                    DeleteAvatarRequest deleteRequest = new DeleteAvatarRequest();
                    deleteRequest.setSettings(VippieApplication.getSettings());
                    ResultListener deleteListener = new ResultListener() {
                        @Override
                        public void onSuccess(Response<?> pArg0) {
                            // Only a non-empty body is acted on. Every "T" in it, not just the
                            // first, becomes a space in the value used for the presence note,
                            // while setMyProfileAlc receives the unreplaced string.
                            String alc = (String) pArg0.body();
                            if ((alc != null) && !alc.isEmpty()) {
                                final String replaced = alc.replace("T", " ");

                                Log.d("AvatarManager: myOwn alc: " + alc);
                                SipSettings settings = VippieApplication.getSettings();
                                settings.setMyProfileAlc(alc);
                                // The status text is captured on the main thread before the
                                // background task publishes presence with the new stamp.
                                final Editable text = logger.statusEdit.getText();
                                new AsyncTask(){

                                    @Override
                                    protected Object doInBackground(Object[] params) {
                                        signalPresenceChanged(UserProfileService.buildAlertMessage(replaced, text.toString()), text.toString());
                                        return null;
                                    }

                                }.execute();
                            }

                        }
                        @Override
                        public void onFailure(String pArg0) {
                            Log.d("Problem deleting avatar");

                        }
                    };
                    deleteRequest.execute(deleteListener);
                    // The placeholder is shown at once, whatever the server later answers.
                    logger.avatarView.setImageDrawable(logger.context.getResources().getDrawable(R.drawable.avatar_empty_large));

                }
            }
        });
        return builder;
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("MyProfileActivity: onPause");
        // Only when the activity is finishing is the displayed name written back into userProfile,
        // before onDestroy checks its changed flag. An empty name is not written.
        if (isFinishing()){

            String name = nameView.getText().toString();

            if(!StringUtils.isNull(name)){
                userProfile.setFullName(name);
            }

        }

        // Undoes the listener registrations made in onResume.
        sipService.getAvatarManager().removeListener(contactsListener);
        statusWatcher.removeListener();

    }

    @Override
    protected void onStop() {
        // Dismissing here also fires the dismiss listener, which cancels profileTask. Setting the
        // field to null makes showProgress build a fresh dialog next time.
        if(progressDialog != null){
            progressDialog.dismiss();
        }
        progressDialog = null;

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.d("MyProfileActivity: onDestroy");

        // Removes the listener added in onCreate so the balance manager no longer calls back into
        // this activity.
        if (balanceManager != null) {
            balanceManager.removeListener(balanceListener);
            balanceManager = null;
        }

        if(userProfile != null && userProfile.changed){
            // save the changed profile
            SetProfileRequest request = new SetProfileRequest(this);
            request.profile = userProfile;
            request.setSettings(VippieApplication.getSettings());

            ResultListener listener = new ResultListener() {

                @Override
                public void onSuccess(Response<?> pResponse) {
                    UserProfileService serv = new UserProfileService();
                    serv.notifyListeners(userProfile);
                    String status = null;
                    try {
                        // The response body is read as a status string. A non-null value other
                        // than "200" is parsed and sent to uiHandler, so "409" shows the
                        // email-in-use toast. With "200", the email is stored, and an empty string
                        // is stored when it is null.
                        status = ((ResponseBody) pResponse.body()).string();
                    } catch (IOException pE) {
                        pE.printStackTrace();
                    }
                    Log.d("MYPROFILEREG sending user profile status: " + status);
                    if((status == null || !"200".equals(status))){
                        if(uiHandler != null && status != null)
                        uiHandler.sendEmptyMessage(Integer.parseInt(status));
                    }
                    else{
                        if(userProfile.email != null){
                            UserProfileService.saveProfileEmail(userProfile.email);
                        }
                        else{
                            UserProfileService.saveProfileEmail("");

                        }
                    }

                }

                @Override
                public void onFailure(String pReason) {

                }
            };
            request.execute(listener);
        }

        super.onDestroy();

    }

    /**
     * Static. When the status differs from the current presence status, it is written to settings and
     * published as presence, with a note built from the own-avatar stamp (alc).
     */
    public static void saveVippieStatus(String pStatus) {
        SipSettings settings = VippieApplication.getSettings();
        String currentStatus = settings.getSipPresenceStatus();
        // pStatus must be non-null because equals is called on it. When it equals the current
        // status, nothing is saved or published.
        if (!pStatus.equals(currentStatus)) {
            settings.setSipPresenceStatus(pStatus);

            signalPresenceChanged(UserProfileService.buildAlertMessage(settings.getMyProfileAlc(), pStatus), pStatus);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled or failed results are ignored, and any temporary files from that attempt stay
        // in place.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode){
            case REQUEST_DETAILS:{
                // Replaces the profile with the copy edited in DetailsActivity. The views are not
                // refreshed here.
                userProfile = data.getParcelableExtra("extraUserProfile");
                break;
            }
            case PHOTO_PICKED_WITH_DATA:
            case CAMERA_PIC_REQUEST: {
                if (requestCode == PHOTO_PICKED_WITH_DATA) {
                    Uri imageUri = data.getData();

                    String imagePath = imageUri.toString();
                    if (!imagePath.startsWith("content://com.google.android.apps.photos.content")) {
                        imagePath = getImagePath(imageUri);
                        if (StringUtils.isNull(imagePath)) {
                            Toast.makeText(context, getString(R.string.wrong_image_provider), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (!imagePath.startsWith("file://"))
                            imagePath = "file://" + imagePath;
                    }

                    Uri newUri = Uri.parse(imagePath);

                    // When the parsed URI turns out empty, the original returned URI is cropped
                    // instead.
                    if (StringUtils.isNull(newUri.toString())) {
                        pendingImageUri = data.getData();
                    } else {
                        pendingImageUri = newUri;
                    }

                }

                // Both sources then go to the cropper: a 400 by 400 square via putCropExtras,
                // written to the temporary crop file that cropImageUri points at.
                Intent intent = new Intent(this, CropImageActivityNew.class);
                intent.setDataAndType(pendingImageUri, "image/*");
                putCropExtras(intent);
                File cropfile = new File(StorageUtils.resolvePath(AVATARS_FOLDER) + CROPPED_FILENAME);
                cropImageUri = Uri.fromFile(cropfile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, cropImageUri);
                startActivityForResult(intent, IMG_CROP_CAMERA);

                break;
            }
            case IMG_CROP_CAMERA:{
                // The cropped file is decoded here. It is then compressed in the background at
                // quality 95 into the capture file, overwriting the camera temp file, and
                // uploaded. When decoding yields null, compress throws, and the outer catch
                // deletes the temp files and logs.
                String path = cropImageUri.getPath();
                Log.d("On crop from camera result");
                if (path != null) {
                    final Bitmap bitmap = BitmapFactory.decodeFile(path);

                    new AsyncTask() {
                        protected Object doInBackground(Object[] pArg0) {
                            try {
                                File file = new File(StorageUtils.resolvePath(AVATARS_FOLDER) + AVATAR_CAPTURED_FILENAME);
                                OutputStream outStream = new FileOutputStream(file);
                                try {
                                    boolean compressSaved = bitmap.compress(Bitmap.CompressFormat.JPEG, 95, outStream);
                                    Log.d("On crop from camera result of saving: " + compressSaved);
                                    outStream.flush();
                                } finally {
                                    outStream.close();
                                }

                                final File uploadFile = file;
                                // The upload listener finishes the chain: success publishes the
                                // new stamp and caches the image, while failure only deletes the
                                // temp files.
                                AvatarManager.sendAvatar(file.getPath(), new AvatarManager.AvatarSendListener() {
                                    @Override
                                    public void onSent(String pAlc) {
                                        Log.d("Uploaded " + uploadFile.getName() + " as avatar");

                                        SipSettings settings = VippieApplication.getSettings();
                                        // Every "T" in the stamp becomes a space before it is
                                        // stored and published, so "xTy" is kept as "x y". The
                                        // delete path stores its stamp unreplaced.
                                        pAlc = pAlc.replace("T", " ");
                                        settings.setMyProfileAlc(pAlc);
                                        String status = statusEdit.getText().toString();
                                        signalPresenceChanged(UserProfileService.buildAlertMessage(pAlc, status), status);
                                        // The bitmap is also written to <username>av.jpg, the file
                                        // the delete branch removes, and only then is the redraw
                                        // posted. The finally block deletes the temp files whether
                                        // or not this copy succeeds.
                                        File sFile = new File(StorageUtils.resolvePath(AVATARS_FOLDER) + settings.getUserName() + "av.jpg");

                                        try {
                                            OutputStream outStream = new FileOutputStream(sFile);
                                            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, outStream);

                                            outStream.flush();
                                            outStream.close();
                                            uiHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    updateAvatar();
                                                }
                                            });

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        } finally {
                                            deleteTempAvatarFiles();
                                        }
                                    }

                                    @Override
                                    public void onSendFailed() {
                                        deleteTempAvatarFiles();
                                        Log.d("Couldn't upload " + uploadFile.getName() + " as avatar");
                                    }
                                });
                            } catch (Exception e) {
                                deleteTempAvatarFiles();
                                Log.e("MyProfileActivity: error sending avatar", e);
                            }

                            return null;
                        }

                    }.execute();

                }
                break;

            }
            default:
                break;

        }

    }

    private static void deleteTempAvatarFiles() {
        // Removes both the capture and crop temp files if they exist. It runs after every upload
        // outcome: sent, failed or thrown.
        File file = new File(StorageUtils.resolvePath(AVATARS_FOLDER) + AVATAR_CAPTURED_FILENAME);
        if (file.exists()) {
            file.delete();
        }

        File cropfile = new File(StorageUtils.resolvePath(AVATARS_FOLDER) + CROPPED_FILENAME);
        if (cropfile.exists()) {
            cropfile.delete();
        }
    }

    public static void putCropExtras(Intent pIntent) {
        // Asks the cropper for a 400 by 400 output with a 1:1 aspect ratio and scaling turned on.
        pIntent.putExtra("outputX", 400);
        pIntent.putExtra("outputY", 400);
        pIntent.putExtra("aspectX", 1);
        pIntent.putExtra("aspectY", 1);
        pIntent.putExtra("scale", true);
    }

    private String getImagePath(Uri pUri) {
        // Reads the DATA column of the first row. Any exception, such as a null cursor or an empty
        // result where moveToFirst fails, returns null, and the caller treats null as an
        // unsupported provider. stopManagingCursor hands the cursor back so the finally block can
        // close it.
        String imagePath = null;
        try {
            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = managedQuery(pUri, projection, null, null, null);
            stopManagingCursor(cursor);
            try {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                imagePath = cursor.getString(column_index);
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
        }
        return imagePath;
    }

    private void setDisplayedName(String pName) {
        // Keeps the name value and the header showing the same text.
        nameView.setText(pName);
        nameHeaderView.setText(pName);
    }

    /**
     * Runs UserProfileService.saveProfile off the main thread. With a null profile the task does
     * nothing.
     */
    public static final class ProfileSaveTask extends AsyncTask {
        private final Context context;
        private final UserProfile profile;
        private final Handler handler;

        @Override
        protected final Object doInBackground(Object[] pArg0) {

            if (profile != null) {
                UserProfileService userService = new UserProfileService();
                userService.saveProfile(context, profile);
                Log.d("MYPROFILEREG sending user profile status: 0");
                if(handler != null)
                    handler.sendEmptyMessage(0);
            }
            return null;
        }

        public ProfileSaveTask(Context pCtx, UserProfile pProfile) {
            context = pCtx;
            profile = pProfile;
            handler = null;
        }
    }


    public static void signalPresenceChanged(String pAlc, String pStatus) {
        // Sends nothing when the presence manager is null. It is called both from background tasks
        // and from saveVippieStatus.
        ContactPresenceManager p = VippieApplication.getInstance().sipManager.getContactPresenceManager();
        if (p != null) {

            p.setPresence(2, pAlc, pStatus);
        }
    }

    private void setPhoneClickListeners() {
        // Both the number value and its row open the change-number fragment. This runs in onCreate
        // and again whenever showPhone gets an empty number.
        Log.d("xxx mPhone.getText()" + phoneView.getText());
        phoneRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRegistrationNumber();
            }
        });
        phoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRegistrationNumber();
            }
        });

    }

    public final void showRegistrationNumber() {
        // Replaces the content root with a new fragment tagged by its simple class name, which is
        // the tag onBackPressed looks up. The transaction is not added to the back stack, so back
        // presses reach onBackPressed.
        ChangeNumberFragment fragment = new ChangeNumberFragment();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(android.R.id.content, fragment, ChangeNumberFragment.class.getSimpleName());
        fragmentTransaction.commit();
    }

    @Override
    public final void onNumberChanged(String pNewNumber) {
        showPhone(pNewNumber);

    }

    @Override
    public final String getTitleText() {
        return getString(R.string.profile_title);
    }

    @Override
    public final void selectMode(int pModeId) {
    }




}
