package com.ralretra;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

/**
 * Action bar screen that hosts the one fragment createFragment gives, in the content view.
 */
public abstract class BaseFragmentActivity extends BaseActionBarActivity {

    /** The fragment this screen shows. */
    public abstract Fragment createFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        replaceFragment(createFragment());
    }

    /** Shows the given fragment in place of the current one. */
    public final void replaceFragment(final Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }

    /** The action bar of a hosting activity, which must be an AppCompatActivity. */
    public static ActionBar getTitleBar(final Activity activity) {
        return ((AppCompatActivity) activity).getSupportActionBar();
    }
}
