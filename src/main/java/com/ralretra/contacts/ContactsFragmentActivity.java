/*
 * Activity whose createFragment returns a new ContactsFragment on each call.
 */
package com.ralretra.contacts;

import android.support.v4.app.Fragment;

import com.ralretra.BaseFragmentActivity;

public class ContactsFragmentActivity extends BaseFragmentActivity {
    @Override
    public final Fragment createFragment() {
        return new ContactsFragment();
    }
}
