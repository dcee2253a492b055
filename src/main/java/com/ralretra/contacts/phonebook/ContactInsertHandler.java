/*
 * Adds a contact with an IM entry to the device contacts. For a new contact, an empty name first
 * opens a name dialog, and then an account chooser lists the Google accounts plus one local phone
 * entry. The chosen account drives one batch of provider inserts: raw contact, name, optional
 * phone and IM. For a picked existing contact, handleResult resolves the returned URI to a raw
 * contact id and inserts one IM row there. contactName and phoneNumber come from the base class
 * and imHandle from the contact; the name dialog can overwrite contactName before the batch is
 * built.
 */
package com.ralretra.contacts.phonebook;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProviderOperation;
import android.content.ContentProviderOperation.Builder;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.ralretra.VippieApplication;
import com.ralretra.commons.util.Log;
import com.ralretra.connect.R;
import com.ralretra.contacts.PhoneContact;
import com.ralretra.ui.dialog.Dialog2;
import com.ralretra.ui.dialog.DialogCallbacks.DialogClickListener;
import com.ralretra.util.DeviceInfo;
import com.ralretra.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Variant for contacts with an IM entry. It writes the contact and its IM handle straight into
 * the contacts provider. For a picked existing contact it adds only the IM row.
 */
public final class ContactInsertHandler extends PhoneBookAddHandler {

	/**
	 * Read once when the class loads. It names the synthetic local entry added to the chooser and
	 * is compared with the chosen account's name to decide whether the contact is stored without
	 * an account.
	 */
	private static final String phoneAccountName = VippieApplication.getAppContext().getString(R.string.account_phone);
	
	/**
	 * Taken from the contact at construction and written into both kinds of IM row this class
	 * inserts.
	 */
	protected String imHandle;
	
	ContactInsertHandler(final PhoneContact contact) {
		super(contact);
		this.imHandle = contact.getImHandle();
	}

	/**
	 * Returns false if applyBatch throws, after logging the error, and true otherwise.
	 */
	public final boolean addContactToAccount(final Account account, final Context context) {
		Log.i("Vippieid Adding contact: " + contactName);

		final ArrayList<ContentProviderOperation> operationsList = new ArrayList<ContentProviderOperation>();
		final Builder rawContactBuilder = ContentProviderOperation.newInsert(RawContacts.CONTENT_URI);
		
		// A null account and the synthetic phone entry both leave account name and type null;
		// picking a Google account stores its name and its "com.google" type instead.
		if (account != null && !phoneAccountName.equals(account.name)) {
			rawContactBuilder.withValue(RawContacts.ACCOUNT_NAME, account.name);
			rawContactBuilder.withValue(RawContacts.ACCOUNT_TYPE, account.type);
		} else {
			rawContactBuilder.withValue(RawContacts.ACCOUNT_NAME, null);
			rawContactBuilder.withValue(RawContacts.ACCOUNT_TYPE, null);
		}
		// The raw contact insert must stay at index 0, because every data row below uses back
		// reference 0 to get the new raw contact id.
		operationsList.add(rawContactBuilder.build());

		final Builder nameBuilder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
		nameBuilder.withValueBackReference(StructuredName.RAW_CONTACT_ID, 0);
		nameBuilder.withValue(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
		// With an empty name, the name row is still inserted, just without a display name.
		if (!StringUtils.isNull(contactName)) {
			nameBuilder.withValue(StructuredName.DISPLAY_NAME, contactName);
		}
		operationsList.add(nameBuilder.build());

		// The phone row is skipped when the base class found no matching entry and left
		// phoneNumber as "".
		if (!StringUtils.isNull(phoneNumber)) {
			final Builder phoneBuilder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
			phoneBuilder.withValueBackReference(Phone.RAW_CONTACT_ID, 0);
			phoneBuilder.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
			phoneBuilder.withValue(Phone.NUMBER, phoneNumber);
			phoneBuilder.withValue(Phone.TYPE, Phone.TYPE_MAIN);
			operationsList.add(phoneBuilder.build());
		}
		
		// The IM row is added on every call, with a custom protocol and label taken from
		// DeviceInfo.
		final Builder imBuilder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
		imBuilder
			.withValueBackReference(Im.RAW_CONTACT_ID, 0)
			.withValue(Data.MIMETYPE, Im.CONTENT_ITEM_TYPE)
			.withValue(Im.DATA, imHandle)
			.withValue(Im.TYPE, Im.TYPE_CUSTOM)
			.withValue(Im.PROTOCOL, Im.PROTOCOL_CUSTOM)
			.withValue(Im.CUSTOM_PROTOCOL, DeviceInfo.googleSchemaUrl)
			.withValue(Im.LABEL, DeviceInfo.appName);
		operationsList.add(imBuilder.build());
		
		boolean result = true;

		try {
			// Any exception from the provider, such as RemoteException or
			// OperationApplicationException, lands in the catch, so the chooser can show the
			// failure toast.
			context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operationsList);
		} catch (Exception e) {
			Log.e("Vippieid Something went wrong during creation!", e);
			result = false;
		}
		
		return result;
	}
	
	@Override
	public final void addContact(final Context context) {
		// Skips the name prompt in insertContact and goes straight to the account chooser with the
		// current name.
		showAccountChooser(context);
	}

	@Override
	protected final void insertContact(final Context context) {
		// Reached from the create option in showDialog. An empty name opens the name dialog first;
		// otherwise the account chooser opens directly.
		if(StringUtils.isNull(contactName)) {
		    // The context must be an Activity here, because the name dialog is built on it.
		    final Activity activity = (Activity)context;
		    // Saves the entered name on this handler, opens the account chooser, and only then
		    // cancels the name dialog.
		    final DialogClickListener okListener = new DialogClickListener() {
		    	@Override
		    	public void onClick(Dialog2 dialog, Object... args) {
		    		final String name = (String) args[0];
				ContactInsertHandler.this.contactName = name;
				showAccountChooser(context);
		    		dialog.alertDialog.cancel();
		    	}
		    };
		    final AddContactDialog contactDialog = new AddContactDialog(activity);
			final View dialogView = contactDialog.setContentLayout(R.layout.contact_dialog_add);
			final EditText firstNameField = (EditText)dialogView.findViewById(R.id.contact_firstname);
			final EditText lastNameField = (EditText)dialogView.findViewById(R.id.contact_lastname);
			lastNameField.setOnEditorActionListener(new OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
				// Send, done or go on the last-name keyboard act like tapping save; other actions
				// return false, so the default handling runs.
				if ((actionId == EditorInfo.IME_ACTION_SEND) || (actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_GO)) {
					contactDialog.positiveButton.performClick();
						return true;
				}
					return false;
				}
			});
			contactDialog.setPositiveListener(new DialogClickListener() {
				@Override
				public void onClick(Dialog2 clickedDialog, Object... args) {
		    		String firstName = firstNameField.getText().toString();
		    		String lastName = lastNameField.getText().toString();
		    		// If both fields are empty, a toast is shown and the dialog stays open.
		    		if(StringUtils.isNull(firstName) && StringUtils.isNull(lastName)) {
		    			Toast.makeText(activity, R.string.add_empty_name, Toast.LENGTH_SHORT).show();
		    		} else {
		    			// The name is "first last" when a first name is given, else the last name
		    			// alone; for example "Ann" and "Lee" give "Ann Lee", while "" and "Lee"
		    			// give "Lee".
		    			String contactName = lastName;
		    			if(!StringUtils.isNull(firstName))
		    				contactName = firstName + ' ' + lastName;
		    			okListener.onClick(clickedDialog, contactName);
		    		}
				}
			});
			contactDialog.show();
		} else {
			showAccountChooser(context);
		}
	}
	
	/**
	 * Lists every Google account followed by one synthetic entry named by phoneAccountName. For
	 * example, two Google accounts give three rows with the local entry last; with no Google
	 * account, only the local entry is listed.
	 */
	protected final void showAccountChooser(final Context context) {
	    	final AlertDialog.Builder builder = new AlertDialog.Builder(context);
	    	builder.setIcon(R.drawable.icon);
	    	builder.setTitle(R.string.contact_add_choose_account);
	    	
	    	final AccountManager manager = AccountManager.get(context);
	    	final Account[] googleAccounts = manager.getAccountsByType("com.google");
	    	// copyOf with length + 1 keeps the Google accounts in order and leaves a null last
	    	// slot for the local entry.
	    	final Account[] phoneAccounts = Arrays.copyOf(googleAccounts, googleAccounts.length + 1);
	    	phoneAccounts[phoneAccounts.length - 1] = new Account(ContactInsertHandler.phoneAccountName, ContactInsertHandler.phoneAccountName);
	    	for(int i=0;i<phoneAccounts.length;++i) {
	    		Log.e("PhoneBookAdd account type" + phoneAccounts[i]);
	    	}
	    	
	        final AccountChooserAdapter adapter = new AccountChooserAdapter(context, phoneAccounts);
	        // On a pick, the contact is written. Success finishes the host, so context must be an
	        // Activity, and a toast reports the outcome either way.
	        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
	            public void onClick(final DialogInterface dialog, final int which) {
	                final Account account = adapter.getItem(which);
	                final boolean result = addContactToAccount(account, context);
					String idAdded = context.getString(R.string.contact_add_error);
					if (result) {
						idAdded = context.getString(R.string.contact_add_success);
						((Activity) context).finish();
					}
					Toast.makeText(context, idAdded, Toast.LENGTH_SHORT).show();
	            }
	        }); 
	        builder.show();
	}
	
	@Override
	public final void handleResult(final Activity activity, final int resultCode, final Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			final Uri contactData = data.getData();

			// Add the IM info if contact already exists
			final String[] projection = { Contacts._ID };
			// The first lookup turns the picked contact URI into its contacts _ID, and contactId
			// stays -1 when the cursor is empty.
			Cursor cursor = activity.getContentResolver().query(contactData, projection, null, null, null);
			int contactId = -1;
			if (cursor.moveToFirst()) {
				contactId = cursor.getInt(0);
			}
			cursor.close();

			final String[] rawProjection = { Data.RAW_CONTACT_ID };
			final String rawSelectClause = Data.CONTACT_ID + "=?";
			final String[] rawSelectArgs = { String.valueOf((long) contactId) };
			// The second lookup takes the raw contact id of the first data row of that contact,
			// because data rows belong to raw contacts rather than to aggregated contacts.
			cursor = VippieApplication.getAppContentResolver().query(Data.CONTENT_URI, rawProjection, rawSelectClause, rawSelectArgs, null);
			int rawId = -1;
			if (cursor.moveToFirst()) {
				rawId = cursor.getInt(cursor.getColumnIndex(Data.RAW_CONTACT_ID));
			}
			cursor.close();

			// Same IM values as in the addContactToAccount batch, so both paths write matching IM
			// rows.
			ContentValues values = new ContentValues();
			values.put(Data.RAW_CONTACT_ID, rawId);
			values.put(Data.MIMETYPE, Im.CONTENT_ITEM_TYPE);
			values.put(Im.DATA, imHandle);
			values.put(Im.TYPE, Im.TYPE_CUSTOM);
			values.put(Im.PROTOCOL, Im.PROTOCOL_CUSTOM);
			values.put(Im.CUSTOM_PROTOCOL, DeviceInfo.googleSchemaUrl);
			values.put(Im.LABEL, DeviceInfo.appName);

			activity.getContentResolver().insert(Data.CONTENT_URI, values);
		}
	}
	
	/**
	 * Backs the account chooser; each row shows only the account's name.
	 */
	private final class AccountChooserAdapter extends ArrayAdapter<Account> {
		
		private LayoutInflater inflater;

		public AccountChooserAdapter(final Context context, final Account[] accounts) {
			// Resource id 0 is never inflated, because getView uses its own layout.
			super(context, 0, accounts);
			inflater = LayoutInflater.from(context);
		}

	    @Override
	    public final View getView(final int position, final View convertView, final ViewGroup parent) {
	    	final Account entry = getItem(position);
	    	View view = convertView;
	        // A recycled row is reused when given, and a new one is inflated only otherwise.
	        if (view == null) {
	        	view = inflater.inflate(R.layout.select_dialog_account_choice, null);
	        }
	        TextView nameView = (TextView)view.findViewById(R.id.choice_account_name);
	        nameView.setText(entry.name);
	        return view;
		}
	}
}
