/*
 * Login screen that takes number-based and id-based login fragments from its layout and hides the
 * ones not needed. The id fragment always starts hidden, and the number fragment is hidden too
 * when a user_id extra is present. selectMode can later hide one more. createIntent builds the
 * launch intent carrying the user id, the password and the country position.
 */
package com.ralretra.registration.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ralretra.BaseActionBarActivity;
import com.ralretra.connect.R;

public class SingleActivityLogin extends BaseActionBarActivity implements
    ModeSelector {

  private Fragment numberFragment;
  private Fragment idFragment;

  TextView modeOrText;

  public static Intent createIntent(Activity caller, String userId,
      String password, int startCountryPosition) {
    Intent intent = new Intent(caller, SingleActivityLogin.class);
    intent.putExtra("user_id", userId);
    intent.putExtra("user_password", password);
    intent.putExtra("country_position", startCountryPosition);
    return intent;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.single_screen_login);

    numberFragment = getSupportFragmentManager().findFragmentById(
        R.id.single_screen_login_number);
    idFragment = getSupportFragmentManager().findFragmentById(
        R.id.single_screen_login_id);
    modeOrText = (TextView) findViewById(R.id.registration_mode_or);

    hideFragment(idFragment);
    // An empty or missing user_id leaves the number fragment visible.
    if (!TextUtils.isEmpty(getIntent().getStringExtra("user_id"))) {
      hideFragment(numberFragment);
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

  /**
   * Every call also hides the text shown between the two modes, even if the given fragment was
   * already hidden.
   */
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
    return getString(R.string.registration_log_in_title);
  }
}
