/*
 * Standalone activity that shows a CallsLogFragment, built by the base class through
 * createFragment, and removes the action bar shadow after creation.
 */
package com.ralretra.recents;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.ralretra.BaseFragmentActivity;

/**
 * Hosts the {@link CallsLogFragment} in a standalone activity.
 */
public class CallsLogFragmentActivity extends BaseFragmentActivity {

  @Override
  public final Fragment createFragment() {
    return new CallsLogFragment();
  }

  /**
   * The intent comes straight from CallsLogFragment.withVoicemailTab, applied to the intent the
   * caller passes in.
   */
  public static Intent createIntent(Intent passedIntent) {
    return CallsLogFragment.withVoicemailTab(passedIntent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // An elevation of zero removes the shadow under the action bar.
    getSupportActionBar().setElevation(0f);
  }

  /** Click handler that intentionally does nothing. */
  public final void nop(View view) {
  }
}
