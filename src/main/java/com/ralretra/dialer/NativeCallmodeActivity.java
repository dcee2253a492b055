/*
 * Asks whether a number passed in as EXTRA_NUMBER should be called through the phone's native
 * dialer or through the app. It finishes at once with no UI if the extra is missing. Its
 * dependencies are injected in onCreate. The title shows the matching contact's display name,
 * falling back to the number, and the activity finishes whenever it is stopped.
 */
package com.ralretra.dialer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralretra.PhoneCaller;
import com.ralretra.TrackedListActivity;
import com.ralretra.VippieApplication;
import com.ralretra.connect.R;
import com.ralretra.contacts.Contact;
import com.ralretra.contacts.ContactDisplayProvider;
import com.ralretra.contacts.ContactsRepository;
import com.ralretra.contacts.DisplayNameProvider;
import com.ralretra.sip.SipContactsSyncManager;
import com.ralretra.sip.SipManager2;
import com.ralretra.sip.SipUri;

public class NativeCallmodeActivity extends TrackedListActivity
{
    SipManager2 sipClient;
    PhoneCaller phoneCaller;
    ContactsRepository contactRepository;
    private String number;
    private TextView titleView;
    private ContactDisplayProvider contactNameFormatter = new DisplayNameProvider();

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must run before any of the injected fields is used below.
        VippieApplication.getInstance().components.inject(this);
        Intent intent = getIntent();

        number = intent.getStringExtra("EXTRA_NUMBER");
        if (number == null) {
            finish();
        } else {
            setContentView(R.layout.native_callmode_dialog);

            titleView = (TextView) findViewById(R.id.dialog_title);

            Contact contact = contactRepository.findContactByAddress(number, false);

            titleView.setText(contactNameFormatter.getDisplayName(contact, number));

            // The order of these choices must match the positions handled in onListItemClick: 0 is
            // native and 1 is the app.
            String[] choices = new String[2];
            choices[0] = getString(R.string.native_callmode_dialog_native);
            choices[1] = getString(com.ralretra.mjsip.R.string.app_name);
            setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, choices));
        }
    }
    
    
    
    @Override
    public void onStop() {
        super.onStop();
        // Finishing on stop means the chooser never stays in the back stack once hidden.
        finish();
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        switch (position) {
        case 0:
            phoneCaller.call(number);
            finish();
            break;
        case 1:
            // The number is normalized, then passed through the client's normalizeUri and
            // canonicalize, and opened as type 1. The URI is recycled after use. This branch does
            // not finish the activity itself; onStop does that when the screen is hidden.
            SipUri uri = SipUri.parse(SipContactsSyncManager.normalizeNumber(number));
            uri = sipClient.normalizeUri(uri);
            uri = sipClient.canonicalize(uri);
            sipClient.openUriType(this, uri, 1);
            uri.recycle();
            break;
        }
    }    
}
