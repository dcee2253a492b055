/*
 * Activity whose createFragment returns a new MultipleContactsPickFragment on each call; onCreate
 * adds nothing beyond the base class's own handling.
 */
package com.ralretra.contacts;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ralretra.BaseFragmentActivity;

public class ContactsMultipleFragmentActivity extends BaseFragmentActivity {
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public final Fragment createFragment() {
        return new MultipleContactsPickFragment();
    }
}
