package com.ralretra;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ralretra.commons.util.Log;

/**
 * Base of the plain (non action bar) screens: the tracking and finish-broadcast handling of
 * TrackedActivity, a title from getTitleText, a back key that subclasses may block, and keyboard
 * hiding.
 */
public class BaseActivity extends TrackedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String title = getTitleText();
        if (title != null) {
            setTitle(title);
        }
    }

    /** Title of the screen, or null to keep the default one. */
    public String getTitleText() {
        return null;
    }

    /** Subclasses return false to ignore the back key. */
    protected boolean allowBack() {
        return true;
    }

    @Override
    public void onBackPressed() {
        if (allowBack()) {
            super.onBackPressed();
        }
    }

    /** Closes the soft keyboard of the focused view, if any. */
    public final void hideKeyboard() {
        final View focus = getCurrentFocus();
        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (focus != null && imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        } else {
            Log.d("BaseActivity: no focused view, keyboard not hidden");
        }
    }
}
