/*
 * Drives the side menu shown inside a TabsFragmentActivity: it shows the user's own avatar with an
 * account status icon, an editable display name and presence status, and entries that open other
 * screens or switch tabs. onCreateView builds the view and wires each click handler, then starts
 * LoadProfileTask, which fetches the server profile and replaces the name that was first read from
 * settings. Entries that open another activity set profileOpened, so onStop closes the menu later;
 * the tab, settings and premium entries close it at once. Name edits go through saveName and
 * SaveProfileTask, and any non-200 result triggers a reload; saveProfile codes reach
 * messageHandler and appear as toasts. Between onStart and onStop, profileListener keeps the
 * stored name and the name field in step with profile changes.
 */
package com.ralretra.ui.tabs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralretra.VippieApplication;
import com.ralretra.accounts.profile.MyProfileActivity;
import com.ralretra.accounts.profile.UserProfile;
import com.ralretra.accounts.profile.UserProfileService;
import com.ralretra.commons.util.Log;
import com.ralretra.connect.R;
import com.ralretra.contacts.avatar.AvatarManager;
import com.ralretra.contacts.avatar.AvatarObserver;
import com.ralretra.contacts.avatar2.AvatarUpdater;
import com.ralretra.contacts.avatar2.AvatarUpdaterFactory;
import com.ralretra.contacts.search.UserAddActivity;
import com.ralretra.dialer.AccountStatusIcon;
import com.ralretra.dialer.HelpActivity;
import com.ralretra.finance.store.PremiumStoreActivity;
import com.ralretra.settings.AppSettings;
import com.ralretra.settings.SettingsActivity;
import com.ralretra.settings.SettingsStore;
import com.ralretra.settings.SipSettings;
import com.ralretra.sip.SipManager2;
import com.ralretra.socialmedia.tellfriend.TellFriendActivity;
import com.ralretra.ui.widget.MainEditText;
import com.ralretra.util.StorageUtils;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

/**
 * Menu fragment with avatar, status, editable name, some static links and buttons.
 */
public final class MoreMenuFragment extends Fragment {

    /**
     * The contacts, messages and dialer containers both switch tabs when clicked and show the
     * current tab through selectTab.
     */
    private LinearLayout contactsContainer;
    private LinearLayout messagesContainer;
    private LinearLayout dialerContainer;
    /**
     * Left package-private so the inner tasks can use it; it stays null until onResume runs, which
     * is why the avatar copy callback checks it.
     */
    ImageView avatarImage;
    private AccountStatusIcon avatarStatus;
    /**
     * Only one observer is kept: onResume removes the previous one before it creates a new one,
     * and onDestroyView removes the last one.
     */
    private AvatarObserver avatarListener;
    private MainEditText nameField;
    MainEditText statusField;
    // Set when an activity is opened from the menu; the menu is closed again in onStop
    boolean profileOpened;
    /**
     * Set in onAttach by a cast, so the host activity must be a TabsFragmentActivity or attaching
     * throws ClassCastException.
     */
    TabsFragmentActivity tabsActivity;
    private FocusKeyboardHider focusListener = new FocusKeyboardHider();
    /**
     * Stays null until LoadProfileTask or profileListener supplies a profile; while it is null,
     * saveName does nothing.
     */
    private UserProfile profile;
    /**
     * Filled in onCreate by the injector; onResume and onDestroyView read it, so injection must
     * come first.
     */
    SipManager2 sipManager;
    /**
     * Created without a Looper argument, so it runs on the thread that constructs the fragment.
     * SaveProfileTask sends it saveProfile result codes from its background thread. Only 409, 410
     * and -1 show a toast, and any other code, including 200, is ignored silently.
     */
    private Handler messageHandler = new Handler() {

        public void handleMessage(Message message) {
            switch (message.what) {
                case 409:
                    showToast(getActivity().getString(R.string.profile_error_email_used));
                    break;

                case 410:
                    showToast(getActivity().getString(R.string.profile_error_email_wrong));
                    break;

                case -1:
                    // Puts the application name into the id-error message.
                    showToast(String.format(MoreMenuFragment.this.getString(R.string.profile_error_id_error),
                            getString(com.ralretra.mjsip.R.string.app_name)));
                    break;
            }
        }
    };
    /**
     * Registered in onStart and removed in onStop. It may be called off the UI thread, so it
     * switches to it before touching the view. It stores the new full name under my_profile_name
     * first and then shows it; a null profile clears the field reference and changes nothing on
     * screen.
     */
    private UserProfileService.ProfileChangeListener profileListener = new UserProfileService.ProfileChangeListener() {

        @Override
        public void onProfileChanged(final UserProfile userProfile) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    profile = userProfile;
                    if (profile != null) {
                        String name = profile.getFullName();
                        SettingsStore settings = VippieApplication.getSettings();
                        settings.getAppSettings().getSetting("my_profile_name").value = name;
                        settings.getAppSettings().writeToFile();
                        nameField.setText(name);
                    }
                }
            });
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dependency injection sets sipManager here, before any lifecycle step that uses it.
        VippieApplication.getInstance().components.inject(this);
    }

    @Override
    public void onAttach(Activity activity) {
        tabsActivity = (TabsFragmentActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public void onStart() {
        UserProfileService.addListener(profileListener);
        super.onStart();
    }

    @Override
    public void onStop() {
        UserProfileService.removeListener(profileListener);

        if (profileOpened) {
            profileOpened = false;
            tabsActivity.setMenuOpen(false);
        }
        super.onStop();
    }

    @Override
    public void onResume() {
        // Skips the view work when the fragment is not attached, since getView and getActivity
        // would have nothing to return.
        if (isAdded()) {

            final View root = getView();
            final FragmentActivity activity = getActivity();

            avatarImage = (ImageView) root.findViewById(R.id.avatar_image);
            // bind the avatar to listener
            final AvatarUpdater avatarUpdater = AvatarUpdaterFactory.create();
            // First tries the avatar already saved on disk; setAvatar reports whether it was able
            // to show it.
            Bitmap avatarFromFile = UserProfileService.loadAvatar();
            final boolean avatarSet = avatarUpdater.setAvatar(avatarImage, avatarFromFile);

            if (!avatarSet) {
                // If no avatar present set listener trying to download it
                sipManager.getAvatarManager().removeListener(avatarListener);
                avatarListener = new AvatarObserver() {
                    @Override
                    public void onFullSizeAdded(String uri) {
                    }

                    @Override
                    public void onThumbnailChanged() {
                    }

                    @Override
                    public void onOwnAvatarChanged() {
                        // The observer can fire from another thread and after the fragment has
                        // left its activity, so the reload runs on the UI thread and only while
                        // the fragment is still added.
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                if (MoreMenuFragment.this.isAdded()) {
                                    Bitmap avatarFromFile = UserProfileService.loadAvatar();
                                    avatarUpdater.setAvatar(avatarImage, avatarFromFile);
                                } else {
                                    Log.e("More menu fragment not added, drop avatar set");
                                }
                            }
                        });
                    }
                };

                AvatarManager avman = sipManager.getAvatarManager();
                avman.addListener(avatarListener);
                // Asks the avatar manager to fetch the own avatar; the observer above reloads the
                // image from file once it reports a change.
                avman.downloadOwnAvatar();
            }

            // process avatar clicks
            avatarImage.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Marks that another screen was opened, so onStop closes the menu while that
                    // screen is in front.
                    profileOpened = true;
                    startActivity(new Intent(getActivity(), MyProfileActivity.class));
                }
            });

            // Overwrites any unsaved text in the status field with the stored presence status each
            // time the fragment resumes.
            populateStatus();
        }

        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final FragmentActivity activity = getActivity();

        View v = inflater.inflate(R.layout.more_fragment, container, false);

        ImageView avatarStatusView = (ImageView) v.findViewById(R.id.avatar_status_icon);
        // The status icon registers its own listener here and removes it in onDestroyView;
        // refreshStatus shows the current state right away.
        avatarStatus = new AccountStatusIcon(avatarStatusView);
        avatarStatus.addListener();
        avatarStatus.refreshStatus();

        // linearlayouts containing click receiver
        LinearLayout setClick = (LinearLayout) v.findViewById(R.id.more_settings_click_receiver);
        LinearLayout friendsClick = (LinearLayout) v.findViewById(R.id.more_tell_friends_click_receiver);
        dialerContainer = (LinearLayout) v.findViewById(R.id.more_dialer_container);

        LinearLayout topUpClick = (LinearLayout) v.findViewById(R.id.more_top_up_click_receiver);
        v.findViewById(R.id.more_top_up);

        LinearLayout helpClick = (LinearLayout) v.findViewById(R.id.more_help_click_receiver);
        v.findViewById(R.id.more_search);

        LinearLayout searchClick = (LinearLayout) v.findViewById(R.id.more_search_click_receiver);
        v.findViewById(R.id.more_premium);

        LinearLayout premiumClick = (LinearLayout) v.findViewById(R.id.more_premium_click_receiver);
        v.findViewById(R.id.more_exit);

        LinearLayout exitClick = (LinearLayout) v.findViewById(R.id.more_exit_click_receiver);
        RelativeLayout logs = (RelativeLayout) v.findViewById(R.id.more_logs);

        v.findViewById(R.id.more_logs_click_receiver);
        v.findViewById(R.id.more_debug_click_receiver);
        RelativeLayout debug = (RelativeLayout) v.findViewById(R.id.more_debug);

        contactsContainer = (LinearLayout) v.findViewById(R.id.more_contacts_container);
        messagesContainer = (LinearLayout) v.findViewById(R.id.more_messages_container);

        // Premium, dialer, settings, contacts and messages close the menu right after starting
        // their activity. The profile, tell-friend, help and search entries set profileOpened
        // instead and leave closing to onStop.
        premiumClick.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, PremiumStoreActivity.class));
                tabsActivity.setMenuOpen(false);
            }
        });

        dialerContainer.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Starts TabsFragmentActivity again with an intent that asks it to open on the
                // dial pad tab.
                final Intent intent = new Intent(activity, TabsFragmentActivity.class);
                TabsFragmentActivity.createStartTabIntent(TabsFragmentActivity.Tab.TAB_DIALPAD, intent);
                startActivity(intent);
                tabsActivity.setMenuOpen(false);
            }
        });

        setClick.setOnClickListener((new OnClickListener() {

            public void onClick(View v) {
                Intent preferencesActivity = new Intent(activity, SettingsActivity.class);
                startActivity(preferencesActivity);
                tabsActivity.setMenuOpen(false);
            }
        }));

        // This entry opens the profile screen.
        topUpClick.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                profileOpened = true;
                startActivity(new Intent(activity, MyProfileActivity.class));
            }
        });

        friendsClick.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                profileOpened = true;
                startActivity(new Intent(activity, TellFriendActivity.class));
            }
        });

        helpClick.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                profileOpened = true;
                startActivity(new Intent(activity, HelpActivity.class));
            }
        });

        searchClick.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                profileOpened = true;
                startActivity(new Intent(activity, UserAddActivity.class));
            }
        });

        exitClick.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the application to exit and then finishes the host activity.
                VippieApplication.getInstance().exit(false);
                activity.finish();
            }
        });

        // debug buttons are hidden
        logs.setVisibility(View.GONE);
        debug.setVisibility(View.GONE);

        contactsContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(activity, TabsFragmentActivity.class);
                TabsFragmentActivity.createStartTabIntent(TabsFragmentActivity.Tab.TAB_CONTACTS, intent);
                startActivity(intent);
                tabsActivity.setMenuOpen(false);
            }
        });

        messagesContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(activity, TabsFragmentActivity.class);
                TabsFragmentActivity.createStartTabIntent(TabsFragmentActivity.Tab.TAB_MESSAGES, intent);
                startActivity(intent);
                tabsActivity.setMenuOpen(false);
            }
        });

        final String hint = getString(R.string.more_menu_status_hint);

        statusField = (MainEditText) v.findViewById(R.id.contact_info_status);
        statusField.setFocusable(true);
        // populateStatus fills the status field and returns the settings object, which is then
        // reused to read the stored name.
        SipSettings settings = populateStatus();
        statusField.setHint(hint);

        nameField = (MainEditText) v.findViewById(R.id.more_new_name);
        // The name stored locally is shown at once. The fetch runs in the background, and its
        // onPostExecute runs later on the UI thread and replaces this text, so the order of
        // execute and setText here does not matter.
        String name = settings.getMyProfileName();
        (new LoadProfileTask()).execute(new Void[0]);
        nameField.setText(name);

        // Pressing back while the keyboard is up saves the name, just like an IME action does.
        nameField.setOnBackWhenShowKeyboardListener(
                new MainEditText.OnBackWhenShowKeyboardListener() {

                    @Override
                    public void onBackWhenKeyboardShown() {
                        saveName();
                    }
                });
        nameField.setOnFocusChangeListener(focusListener);
        nameField.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView arg0, int actionId, KeyEvent arg2) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:
                    case EditorInfo.IME_ACTION_DONE:
                    case EditorInfo.IME_ACTION_NEXT:
                        saveName();
                        break;

                }
                // Returning false leaves the action unconsumed, so the system's default IME
                // handling still takes place after the save.
                return false;
            }
        });

        statusField.setOnBackWhenShowKeyboardListener(
                new MainEditText.OnBackWhenShowKeyboardListener() {

                    @Override
                    public void onBackWhenKeyboardShown() {
                        saveStatus();
                    }
                });

        statusField.setOnFocusChangeListener(focusListener);

        statusField.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:
                    case EditorInfo.IME_ACTION_DONE:
                    case EditorInfo.IME_ACTION_NEXT: {
                        // Clearing focus after saving makes FocusKeyboardHider hide the keyboard;
                        // the name field does not clear its own focus.
                        saveStatus();
                        statusField.clearFocus();
                        break;
                    }
                }
                return false;
            }
        });

        return v;
    }

    /**
     * Reads the presence status from settings into the status field and returns the same settings
     * for later reads by the caller.
     */
    private SipSettings populateStatus() {
        final SipSettings settings = VippieApplication.getSettings();
        statusField.setText(settings.getSipPresenceStatus());
        return settings;
    }

    @Override
    public void onDestroyView() {
        // Removes both listeners that were added for this view, so they do not outlive it.
        avatarStatus.removeListener();
        sipManager.getAvatarManager().removeListener(avatarListener);
        super.onDestroyView();
    }

    /**
     * Saves every time it is called, with no check for change: it sends the status through
     * MyProfileActivity and also stores it as the SIP presence status.
     */
    final void saveStatus() {
        String status = statusField.getText().toString();
        MyProfileActivity.saveVippieStatus(status);
        VippieApplication.getSettings().setSipPresenceStatus(status);
    }

    /**
     * Saves only when a profile is loaded and the text differs from it. For example, with the
     * profile name "Ann", a field holding "Ann" does nothing, while "Anna" updates the profile and
     * starts SaveProfileTask.
     */
    final void saveName() {
        String name = nameField.getText().toString();
        if (profile != null && !name.equals(profile.getFullName())) {
            profile.setFullName(nameField.getText().toString());
            (new SaveProfileTask()).execute(new Void[0]);
        }
    }

    /**
     * Marks exactly one of the three containers as selected. It does nothing before onCreateView
     * has assigned them, and the null check on messagesContainer stands for all three.
     */
    public void selectTab(TabsFragmentActivity.Tab tab) {
        if (messagesContainer != null) {
            switch (tab) {
                case TAB_MESSAGES:
                    messagesContainer.setSelected(true);
                    contactsContainer.setSelected(false);
                    dialerContainer.setSelected(false);
                    break;
                case TAB_CONTACTS:
                    contactsContainer.setSelected(true);
                    messagesContainer.setSelected(false);
                    dialerContainer.setSelected(false);
                    break;
                case TAB_DIALPAD:
                    dialerContainer.setSelected(true);
                    messagesContainer.setSelected(false);
                    contactsContainer.setSelected(false);
                    break;

            }
        }

    }

    /**
     * Both text fields share one instance; when either loses focus it hides the soft keyboard for
     * that field's window.
     */
    private final class FocusKeyboardHider implements OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                InputMethodManager mInputMethodManager = (InputMethodManager) getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
    }

    /**
     * Uploads the in-memory profile in the background and then reports the outcome in two ways:
     * the code goes to messageHandler for a toast, and it also becomes the task result for
     * onPostExecute.
     */
    private final class SaveProfileTask extends AsyncTask {

        /**
         * Returns the saveProfile result code once it has run and -1 when there was no profile to save.
         */
        protected Object doInBackground(Object[] args) {
            int result = -1;
            if (profile != null) {
                int code = (new UserProfileService())
                        .saveProfile(getActivity(), profile);
                // Sent from the worker thread; messageHandler shows the toast on its own thread.
                messageHandler.sendEmptyMessage(code);
                result = code;
            }
            return Integer.valueOf(result);
        }

        protected void onPostExecute(Object resultObj) {
            // Any result other than 200, including -1 when there was no profile, reloads the
            // profile from the server. For example, a 409 shows the email-used toast, then
            // LoadProfileTask fetches the profile again and resets the name field.
            if (((Integer) resultObj).intValue() != 200) {
                (new LoadProfileTask()).execute(new Void[0]);
            }
        }

    }

    /**
     * Fetches the profile JSON in the background and applies it on the UI thread in onPostExecute;
     * a null result leaves the profile and the name field unchanged.
     */
    private final class LoadProfileTask extends AsyncTask {

        protected Object doInBackground(Object[] arg0) {
            Log.d("MYPROFILEREG obtaining profile...");
            return (new UserProfileService()).fetchProfile();
        }

        protected void onCancelled() {
            super.onCancelled();
        }

        protected void onPostExecute(Object resultObj) {
            JSONObject json_obj = (JSONObject) resultObj;

            if (json_obj != null) {
                profile = new UserProfile(json_obj);
                if (profile != null) {
                    AppSettings deviceSettings = VippieApplication.getSettings().getAppSettings();
                    // After a registration, the name and email kept in settings override the
                    // fetched ones and are saved to the server. The flag is then cleared and
                    // written to file so this happens only once.
                    if (Boolean.parseBoolean(deviceSettings.getSetting("my_profile_set_from_register").value)) {
                        String name = deviceSettings.getSetting("my_profile_name").value;
                        profile.setFullName(name);
                        String email = deviceSettings.getSetting("my_profile_email").value;
                        profile.setEmail(email);
                        new MyProfileActivity.ProfileSaveTask(getActivity(), profile).execute(new Void[0]);
                        deviceSettings.setBooleanValue("my_profile_set_from_register", false);
                        deviceSettings.writeToFile();

                        // A registration avatar waiting in the temp folder is uploaded. On success
                        // it is copied into the avatars folder under the user name and then shown;
                        // on failure the upload is only logged.
                        final String regAvatarPath = StorageUtils.getRootPath() + "temp/REGISTRATION_AVATAR";
                        File regAvatar = new File(regAvatarPath);
                        Log.d("MoreMenuFragment Avatar setting...");
                        if (regAvatar.exists()) {
                            final File file = regAvatar;
                            AvatarManager.sendAvatar(regAvatar.getPath(), new AvatarManager.AvatarSendListener() {

                                public void onSent(String fileName) {
                                    Log.d("Uploaded " + file.getName() + " as avatar");

                                    final File localAvatar = new File(StorageUtils.resolvePath("avatars/") +
                                            VippieApplication.getSettings().getUserName() + "av.jpg");

                                    new AsyncTask() {

                                        // Returns false, after logging, when the copy throws
                                        // IOException, so the avatar view is not reloaded.
                                        private Boolean copyAvatarFile() {
                                            try {
                                                StorageUtils.copyFile(file, localAvatar);
                                            } catch (IOException e) {
                                                Log.e(e);
                                                return false;
                                            }
                                            return true;
                                        }


                                        @Override
                                        protected Object doInBackground(Object[] params) {
                                            return copyAvatarFile();
                                        }

                                        @Override
                                        protected void onPostExecute(Object result) {
                                            Boolean success = (Boolean) result;
                                            // avatarImage is still null if onResume has not yet
                                            // run, and then nothing is reloaded.
                                            if (success && avatarImage != null) {
                                                AvatarUpdater avatarUpdater = AvatarUpdaterFactory.create();
                                                Bitmap avatarFromFile = UserProfileService.loadAvatar();
                                                boolean avatarSet = avatarUpdater.setAvatar(avatarImage, avatarFromFile);
                                                Log.d("MoreMenuFragment Avatar set: " + avatarSet);
                                            }
                                        }
                                    }.execute(new Void[0]);
                                }

                                public void onSendFailed() {
                                    Log.d("Couldn't upload " + file.getName() + " as avatar");
                                }
                            });
                        }
                    }

                    // On both paths, with or without registration data, the profile's final name
                    // is stored under my_profile_name and shown in the name field.
                    String name = profile.getFullName();

                    final SettingsStore settings = VippieApplication.getSettings();
                    settings.getAppSettings().getSetting("my_profile_name").value = name;
                    settings.getAppSettings().writeToFile();

                    nameField.setText(name);

                }
            }
        }

    }

    /**
     * Shows a long toast on the host activity; messageHandler uses it for save errors.
     */
    private void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }

}
