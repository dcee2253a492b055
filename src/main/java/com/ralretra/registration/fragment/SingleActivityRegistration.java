/*
 * Account creation screen combining number, social and id registration fragments from one layout.
 * The launch intent decides which stay visible. The social flag keeps either the social or the
 * number fragment, the id fragment is always hidden, and registration_type_extra can hide one more
 * through selectMode. The static with helpers add the extras that onCreate passes to the number
 * and social fragments for prefilling. Back and Up both lead to the main screen.
 */
package com.ralretra.registration.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.ralretra.BaseActionBarActivity;
import com.ralretra.Main;
import com.ralretra.commons.util.Log;
import com.ralretra.connect.R;
import com.ralretra.registration.number.RegistrationFragment;
import com.ralretra.registration.number.RegistrationNumber;
import com.ralretra.registration.number.SocialRegistrationFragment;

public class SingleActivityRegistration extends BaseActionBarActivity
    implements ModeSwitcher {

  private RegistrationFragment numberFragment;
  private Fragment idFragment;

  TextView modeOrText;
  private SocialRegistrationFragment socialFragment;
  public OnBackListener backListener;

  /**
   * Sets the type to 1, which selectMode treats as hiding the id fragment.
   */
  public static Intent withRegistrationType(Intent intent) {
    return intent.putExtra("registration_type_extra", 1);
  }

  public static Intent withNumber(Intent intent,
      RegistrationNumber registrationNumber) {
    return RegistrationFragment.putRegistrationNumber(intent,
        registrationNumber);
  }

  public static Intent withSocialRegister(Intent intent) {
    return intent.putExtra("extra_social_register", true);
  }

  public static Intent withDisplayName(Intent intent, String displayName) {
    return intent.putExtra("extra_displayname", displayName);
  }

  public static Intent withEmail(Intent intent, String email) {
    return intent.putExtra("extra_email", email);
  }

  public static Intent withPhotoUri(Intent intent, Uri photoUri) {
    return intent.putExtra("extra_photo_uri", photoUri);
  }

  public static Intent withFacebookToken(Intent intent, String fbToken) {
    return intent.putExtra("extra_fb_token", fbToken);
  }

  public static Intent withGoogleToken(Intent intent, String glToken) {
    return intent.putExtra("extra_gl_token", glToken);
  }

  public static Intent createIntent(Activity caller) {
    Intent intent = new Intent(caller, SingleActivityRegistration.class);
    return intent;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.single_screen_registration);

    numberFragment = (RegistrationFragment) getSupportFragmentManager()
        .findFragmentById(R.id.single_screen_register_number);
    socialFragment = (SocialRegistrationFragment) getSupportFragmentManager()
        .findFragmentById(R.id.single_screen_register_social);
    idFragment = getSupportFragmentManager().findFragmentById(
        R.id.single_screen_register_id);
    modeOrText = (TextView) findViewById(R.id.registration_mode_or);

    // Exactly one of the number and social fragments is hidden, chosen by the flag that
    // withSocialRegister sets.
    if (getIntent().getBooleanExtra("extra_social_register", false)) {
      hideFragment(numberFragment);
    } else {
      hideFragment(socialFragment);
    }
    hideFragment(idFragment);

    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      // A missing type reads as 0, which hides nothing.
      selectMode(extras.getInt("registration_type_extra"));
      // only the keys are logged, the values may hold tokens and e-mails
      Log.d("SingleActivityRegistration extras: " + extras.keySet());
      // Both fragments receive all extras, whichever of them is hidden.
      numberFragment.prefillFromBundle(extras);
      socialFragment.prefillFromBundle(extras);
    }
  }

  @Override
  public void selectMode(int mode) {
    Fragment toHide = null;
    // Mode 2 hides the number fragment and mode 1 the id fragment; other values change nothing.
    if (mode == 2) {
      toHide = numberFragment;
    } else if (mode == 1) {
      toHide = idFragment;
    }

    if (toHide != null) {
      hideFragment(toHide);
    }
  }

  private void hideFragment(Fragment toHide) {
    getSupportFragmentManager().beginTransaction()
        .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
        .hide(toHide).commit();
    modeOrText.setVisibility(View.GONE);
  }

  @Override
  protected boolean isResumeTracked() {
    return false;
  }

  @Override
  public String getTitleText() {
    return getString(R.string.registration_create_account_title);
  }

  /**
   * The default handling runs first. Then the main screen is started, and only afterwards is
   * backListener told.
   */
  @Override
  public void onBackPressed() {
    super.onBackPressed();
    openMainScreen();

    if (backListener != null) {
      backListener.onBack();
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      openMainScreen();
      return true;
    } else {
      return super.onOptionsItemSelected(item);
    }
  }

  /**
   * CLEAR_TOP closes any activities above an existing main activity in this task, so this screen
   * does not stay on the back stack under it.
   */
  private void openMainScreen() {
    Intent i = new Intent(this, Main.class);
    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

    startActivity(i);
  }
  
  /**
   * Set from outside through the public backListener field. It is called on back after the main
   * screen has been started.
   */
  public interface OnBackListener {
      void onBack();
  }
}
