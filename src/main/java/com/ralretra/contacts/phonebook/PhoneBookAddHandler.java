/*
 * Base phone-book handler that hands contact creation and editing to the contacts app through
 * intents. The constructor injects the contacts repository first, because insertContact,
 * pickContact and handleResult all build their intents through it, and then captures a phone
 * number and a name from the contact. showDialog offers to create a new contact or choose an
 * existing one. Choosing an existing one starts a picker for a result, which the caller passes to
 * handleResult; that opens the picked contact for editing with the number supplied.
 */
package com.ralretra.contacts.phonebook;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.ralretra.VippieApplication;
import com.ralretra.commons.util.Log;
import com.ralretra.connect.R;
import com.ralretra.contacts.Contact;
import com.ralretra.contacts.ContactsRepository;
import com.ralretra.contacts.PhoneContact;

public class PhoneBookAddHandler implements PhoneBookHandler {
	
	/**
	 * Set during construction through components.inject before any intent is built.
	 */
	ContactsRepository contacts;
	
	protected String phoneNumber;
	protected String contactName;
	
	PhoneBookAddHandler(final PhoneContact contact) {
		VippieApplication.getInstance().components.inject(this);
		this.phoneNumber = findPhoneNumber(contact);
		this.contactName = contact.getName();
	}
	
	/**
	 * Returns the user part of the first entry whose type is 2, 3 or -1, or "" when none matches,
	 * so phoneNumber is never null here.
	 */
	private static String findPhoneNumber(final PhoneContact contact) {
	   	for(Contact.Entry entry : contact.getEntries()) {
    					boolean toFind = entry.type == 2 ||
    					entry.type == 3 || entry.type == -1;		
			   if(toFind)
			     return entry.uri.user;
	   	}
	   	return "";
	}	
	
	@Override
	public final void showDialog(final Activity activity, final int requestCode) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.menu_add_to_phonebook);

		builder.setItems(
				new String[] {
						activity.getResources().getString(R.string.menu_create_new_contact), 
						activity.getResources().getString(R.string.menu_choose_existing_contact) 
				}, 
				  new DialogInterface.OnClickListener() {	   
        	       public void onClick(final DialogInterface dialog, final int whichButton) { 
	  
        	    	   // Item 0 creates a new contact and item 1 picks an existing one; an
        	    	   // exception from either is only logged as a warning.
        	    	   switch(whichButton) {
        	    	   case 0:
        	    		   try {
							insertContact(activity);
						} catch(Exception e) {
							Log.w("PhoneBookAddHandler unable to create contact: " + e);
						}
        	    		   break;
        	    	   case 1:
        	    		   try {
							pickContact(activity, requestCode);
						} catch(Exception e) {
							Log.w("PhoneBookAddHandler unable to update contact: " + e);
						}
        	    		   break;
        	    	   }
        	      } 
        	 });
		builder.create().show();
	}
	
	@Override
	public void addContact(Context context) {
		insertContact(context);
	}
	
	protected void insertContact(final Context activity) {
		// Both extra keys are mapped through getInsertExtraKey before they are used.
		final Intent intent = contacts.createInsertIntent();
		intent.putExtra(contacts.getInsertExtraKey("intent_insert_phone"),  phoneNumber); 
		intent.putExtra(contacts.getInsertExtraKey("intent_insert_name"),  contactName); 
		activity.startActivity(intent);
	}
	
	@Override
	public final void pickContact(final Activity activity, final int requestCode) {
		final Intent intent = contacts.createPickIntent();
		activity.startActivityForResult(intent, requestCode);
	}
	
	@Override
	public void handleResult(final Activity activity, final int resultCode, final Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			try {
				final Uri contactData = data.getData();
				// Opens the picked contact for editing, with the number passed as an extra; any
				// exception is logged rather than thrown.
				final Intent intent = new Intent(Intent.ACTION_EDIT, contactData);
				intent.putExtra(contacts.getInsertExtraKey("intent_insert_phone"),  phoneNumber); 
				activity.startActivity(intent);
			} catch(Exception e) {
				Log.w("PhoneBookAddHandler handle picked contact error: " + e);
			}
		}
	}
}
