/*
 * Contract for adding a contact to the phone book, either by creating one or by picking an
 * existing one and finishing in handleResult.
 */
package com.ralretra.contacts.phonebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public interface PhoneBookHandler {
	void addContact(Context context);
	void handleResult(Activity activity, int resultCode, Intent data);
	void pickContact(Activity activity, int requestCode);
	void showDialog(Activity activity, int requestCode);
}
