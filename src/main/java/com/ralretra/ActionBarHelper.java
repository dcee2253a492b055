package com.ralretra;

import android.app.Activity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

/**
 * Gives the support action bar of an AppCompat activity (the chat screens set their own title
 * view on it).
 */
public final class ActionBarHelper {

    private ActionBarHelper() {
    }

    public static ActionBar actionBarOf(final Activity activity) {
        return ((AppCompatActivity) activity).getSupportActionBar();
    }
}
