/*
 * Lets the user choose how to call the number in the EXTRA_NUMBER intent extra: over VoIP through
 * sipClient, or as a call-thru through the PhoneCaller using the configured call-thru number.
 * onCreate strips sip: from the number, titles the dialog with the matching contact's display
 * name, gives two fixed numbers fixed titles, and lists the two choices. onStart and onStop
 * bracket an App Indexing view action, and onStop also finishes the screen.
 */
package com.ralretra.dialer;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.ralretra.PhoneCaller;
import com.ralretra.TrackedListActivity;
import com.ralretra.VippieApplication;
import com.ralretra.commons.util.Log;
import com.ralretra.connect.R;
import com.ralretra.contacts.Contact;
import com.ralretra.contacts.ContactDisplayProvider;
import com.ralretra.contacts.ContactsRepository;
import com.ralretra.contacts.DisplayNameProvider;
import com.ralretra.settings.SettingsManagerImpl;
import com.ralretra.sip.SipManager2;
import com.ralretra.sip.SipUri;

public class CallTypeChooseActivity extends TrackedListActivity {

	SipManager2 sipClient;
	ContactsRepository contactsManager;

	private TextView titleView;
	private ContactDisplayProvider nameFormatter = new DisplayNameProvider();
	private String number;
	PhoneCaller callThruDialer;
	private GoogleApiClient apiClient;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		VippieApplication.getInstance().components.inject(this);
		
		number = getIntent()
				.getStringExtra("EXTRA_NUMBER");
		
		if (number == null) {
			finish();
		} else {
			number = number.replace("sip:", "");
			
			setContentView(R.layout.native_callmode_dialog);
			
			titleView = (TextView) findViewById(R.id.dialog_title);
			Contact tempContact = contactsManager.findContactByAddress(
				number, false);
			if (number.equals("181")){
				titleView.setText("CSR");
			} else if (number.equals("123")){
				titleView.setText("Top up");
			} else {
				titleView.setText(nameFormatter.getDisplayName(tempContact,
					number));
			}
			
			String[] values = { getString(R.string.call_voip),
					getString(R.string.call_thru) };
			
			setListAdapter(new ArrayAdapter<String>(this,
					android.R.layout.simple_list_item_1, values));
			apiClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
			
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		AppIndex.AppIndexApi.end(apiClient, buildAction());
		// Finishing here closes the chooser as soon as it is no longer visible.
		finish();
		apiClient.disconnect();

	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Positions follow the values array: 0 is the VoIP entry and 1 the call-thru entry.
		switch (position) {
		case 0:
			// dial out network
			SipUri address = SipUri.parse(number);
			
			// Auto register on network
			VippieApplication.setAutoRegisterOnNetwork(true);
				
			sipClient.openUriType(CallTypeChooseActivity.this, address, 1);
			// The parsed address is recycled after openUriType, so it must not be used after this
			// line.
			address.recycle();
			break;
		case 1:
			// dial out callthru
			number = number.replace("sip:", "");
			String placeHolderNumber = SettingsManagerImpl.getInstance().store
					.getSetting("settings_key_callthru_number").value;
			Log.d("Callthrunumber: "+placeHolderNumber);
			// A missing or empty call-thru setting shows a toast and places no call.
			if (placeHolderNumber==null || placeHolderNumber.equals("")) {
				// No callthru number configured
				Context context = getApplicationContext();
				String errorMessage = context.getString(R.string.error_configure_call_thru);
				Toast toast = Toast.makeText(context, errorMessage, Toast.LENGTH_LONG);
				toast.show();
				return;
			}
			VippieApplication.setPlaceholderNumber(placeHolderNumber);
			
			// The dial string is the call-thru number, a comma, then the target; e.g. 100 and 200
			// give 100,200.
			String callThruString = String.format("%s,%s", placeHolderNumber,
					number);
			callThruDialer.call(callThruString);
			
			break;
		}
	}
    /**
     * Builds the App Indexing view action; onStart starts it and onStop ends it with an equal
     * action.
     */
    private static Action buildAction() {
        Thing object = new Thing.Builder()
        	    .setName("CallTypeChoose Page")
        	    .setUrl(android.net.Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
        	    .build();

        return new Action.Builder(Action.TYPE_VIEW)
            .setObject(object)
            .setActionStatus(Action.STATUS_TYPE_COMPLETED)
            .build();
    }

	@Override
    public void onStart() {
	    super.onStart();
	    apiClient.connect();
	    AppIndex.AppIndexApi.start(apiClient, buildAction());
	}
}
