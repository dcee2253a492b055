package com.ralretra;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ralretra.contacts.ContactsRepository;
import com.ralretra.sip.SipManager2;
import com.ralretra.tagmanager.GtmLayerProxy;
import com.ralretra.util.StringUtils;

import java.util.Map;

import javax.inject.Inject;

/**
 * Base of the action bar screens. It injects the SIP manager and the contacts repository, finishes
 * on the finish broadcast, pushes the screen name on resume and shows getTitleText in the action bar
 * with an up arrow that closes the screen.
 */
public class BaseActionBarActivity extends AppCompatActivity {

    @Inject
    public SipManager2 sipService;

    @Inject
    public ContactsRepository contactsManager;

    private final FinishRequestHelper lifecycle = new FinishRequestHelper();

    private GtmLayerProxy gtmProxy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VippieApplication.getInstance().components.inject(this);
        gtmProxy = GtmLayerProxy.getInstance(getApplicationContext());
        lifecycle.register(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setupActionBar();
    }

    /** Shows the up arrow and, when getTitleText gives one, the title. */
    protected void setupActionBar() {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            final String title = getTitleText();
            if (title != null) {
                actionBar.setTitle(title);
            }
        }
    }

    @Override
    protected void onResume() {
        VippieApplication.scheduleForeground(true);
        super.onResume();
        if (isResumeTracked()) {
            final String screenLabel = getScreenName();
            if (!StringUtils.isNull(screenLabel)) {
                trackScreen(screenLabel);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        VippieApplication.scheduleForeground(false);
    }

    @Override
    protected void onDestroy() {
        lifecycle.unregister();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Title of the action bar, or null to keep the current one. */
    public String getTitleText() {
        return null;
    }

    /** Screen name pushed on resume; null pushes nothing. */
    protected String getScreenName() {
        return null;
    }

    /** Subclasses return false to push no screen name on resume. */
    protected boolean isResumeTracked() {
        return true;
    }

    public final void trackScreen(final String screenName) {
        gtmProxy.pushScreenName(screenName);
    }

    public final void trackEvent(final String category, final Map<String, Object> values) {
        gtmProxy.pushGtmEvent(category, values);
    }

    public void setActionBarTitle(final String title) {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    /** Closes the soft keyboard of the focused view, if any. */
    public final void hideKeyboard() {
        final View focus = getCurrentFocus();
        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (focus != null && imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
