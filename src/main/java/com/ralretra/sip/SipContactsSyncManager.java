/*
 * Keeps a server-side copy of the phone book and a local table of which phone numbers and user
 * names map to service numbers. open3 loads that table into numberCache, reads the last contact
 * snapshot from a private file, and either diffs it against the repository or sends everything
 * when the file is unreadable. Diffs, full uploads and checks all run on one single-thread
 * executor, so they never overlap. Server replies go to abstract hooks that subclasses implement;
 * these can insert rows through onNewContactAdded. Contact-change callbacks and a handler message
 * restart the diff after a 3 second debounce.
 */
package com.ralretra.sip;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import com.ralretra.DatabaseHelper;
import com.ralretra.VippieApplication;
import com.ralretra.commons.util.Log;
import com.ralretra.contacts.Contact;
import com.ralretra.contacts.ContactsManager;
import com.ralretra.contacts.ContactsRepository;
import com.ralretra.networking.http.FastPostHttp;
import com.ralretra.settings.SipSettings;
import com.ralretra.util.Stopwatch;
import com.ralretra.util.StringUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class SipContactsSyncManager implements ContactsManager.ContactsChangeListener,
		SipManager2.SipManagerListener {

	private Context context;

	/**
	 * Holds phone number to service number pairs in memory; loadVippieNumbers rebuilds it from the
	 * vippie_numbers table and saveVippieNumber adds to it on insert.
	 */
	public VippieNumberCache numberCache = new VippieNumberCache();
	ContactsRepository contactsSource;
	SQLiteDatabase database;

	/**
	 * Set once by the first open3 that runs while registered, so later calls skip the whole sync
	 * start.
	 */
	Boolean syncStarted = false;

	/**
	 * Normalized numbers must be longer than minLength and shorter than maxLength characters, and
	 * numerically between minNumber and maxNumber (both bounds exclusive), before numbersToJson
	 * sends them.
	 */
	public static int maxLength = 15;
	public static Long maxNumber = 999999999999999l;
	public static int minLength = 7;
	public static Long minNumber = 999999l;

	private final static String[] contactColumns = { "id", "vippie_id",
			"phone_number", "vippie_number", "vippie_os", "vippie_mark" };

	/**
	 * Last contact list the server accepted, in the same JSON shape as contactsToJson;
	 * checkChanges diffs the repository against it and it is also written to the vconlist file.
	 */
	protected JSONArray lastContacts;
	/**
	 * One worker thread, so queued diffs and full updates run strictly one after another in
	 * submission order.
	 */
	private ExecutorService executor = Executors.newSingleThreadExecutor();

	/**
	 * Copy-on-write set, so listeners can be added while a worker thread is iterating to notify
	 * them.
	 */
	public final CopyOnWriteArraySet<SipConnectionListener> listeners = new CopyOnWriteArraySet<SipConnectionListener>();

	public static SipContactsSyncManager create(Context context) {
		return new SipContactsSyncManagerNew(context);
	}

	protected SipContactsSyncManager(Context context) {
		this.context = context;
		// Injection fills contactsSource, which open3 and the diff depend on; it must run before
		// any other method is used.
		VippieApplication.getInstance().components.inject(this);
		database = DatabaseHelper.getDatabase();
	}

	public final void addListener(SipConnectionListener listener) {
		listeners.add(listener);
	}

	public final void notifyListeners(String message) {
		for (SipConnectionListener listener : listeners) {
			listener.onStatus(message);
		}
	}

	public final void notifyUpdateDone() {
		for (SipConnectionListener listener : listeners) {
			listener.onClosed();
		}
	}

	/**
	 * Message 0 runs a diff pass (posted by scheduleCheck), message 1 runs the subclass hook one
	 * minute after open3.
	 */
	private Handler handler = new Handler() {
		public final void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				SipContactsSyncManager.this.runCheck();
				break;
			case 1:
				SipContactsSyncManager.this.onVerifyNotNeeded();
				break;

			}
		};
	};

	/**
	 * Does nothing unless the settings report the user as registered; contactsSource gets this
	 * listener even when not registered.
	 */
	public final void open3() {
		Log.d("Sip contacts synchronisation: open() registering contacts listener");
		contactsSource.addListener(this);

		if(VippieApplication.getSettings().isRegistered())
		{
			boolean updateRequested = false;
	
			synchronized (syncStarted) {
				if (!syncStarted) {
					updateRequested = true;
					syncStarted = true;
				}
			}
	
			if (updateRequested) {
				loadVippieNumbers();
				// readContactList returns the literal "error" when the file is missing or
				// unreadable, which triggers the reset path below.
				String contactList = readContactList();
	
				if (contactList.equals("error")) {
					// Clearing the table before a full upload means every mapping is rebuilt from
					// the server reply rather than kept from an older snapshot.
					database.delete("vippie_numbers", null, null);
					Log.d("SipContactsSync: error reading contacs file, clear all vippie numebrs and do full update!");
					scheduleFullUpdate();
				} else {
					try {
						lastContacts = new JSONArray(contactList);
						checkChanges(lastContacts);
					} catch (JSONException e) {
						Log.d("SipContactsSync: error reading contacs file, clear all vippie numebrs and do full update!",
								e);
						database.delete("vippie_numbers", null, null);
						scheduleFullUpdate();
					}
				}
				// Queues a second, debounced diff after the one started above; both run on the
				// executor in order.
				scheduleCheck();
	
				// Removing any pending message 1 first keeps at most one verify callback queued if
				// open3 runs again.
				handler.removeMessages(1);
				handler.sendEmptyMessageDelayed(1, 1000 * 60);
				Log.d("SipContactsSync: verify scheduled");
	
				// Fires right away, before the queued full update or diff has finished on the
				// executor.
				notifyUpdateDone();
			}
		}
	}


	/**
	 * Numbers with * or # are service codes and are left out of the upload both before and after
	 * normalizing.
	 */
	private static boolean containsSpecialChar(String phoneNumber) {
		if (phoneNumber.contains("*") || phoneNumber.contains("#"))
			return true;
		return false;
	}

	/**
	 * Alpha addresses pass through unchanged. All others go to PhoneNumberUtils with the settings
	 * country code as its second argument.
	 */
	public static String normalizeNumber(String number) {
		if (!isAlphaAddress(number)) {
			return PhoneNumberUtils.normalizeNumber(number,
					VippieApplication.getSettings().getCountryCode());
		} else {
			return number;
		}
	}

    /**
     * Example: "alice" matches (starts with a letter), "+4930..." does not, and "int1234567x" is
     * excluded by the second pattern, so it is normalized like a number.
     */
    public static boolean isAlphaAddress(String s)
    {
        return s.matches("\\A[A-Za-z].*") && !s.matches("\\Aint[0-9]{7}.*");
    }

	/**
	 * Example: a non-alpha input gets "+" in front of whatever normalizeNumber returns; alpha
	 * addresses come back untouched.
	 */
	static public String toInternationalNumber(String number) {
		String rnumber = isAlphaAddress(number) ? number : ("+" + SipContactsSyncManager.normalizeNumber(number));
		return rnumber;
	}

	// ////// SYNC

	private void scheduleFullUpdate() {

		// Runs on the executor, so notifyUpdateDone fires only after the server reply was applied
		// successfully.
		Runnable fullThread = new Runnable() {
			public void run() {
				Log.d("SipContactsSynchronizationManager: full thread(thread pool) start");
				if (SipContactsSyncManager.this.doFullUpdate())
					notifyUpdateDone();
			}
		};
		executor.submit(fullThread);

	}

	/**
	 * Synchronized on this instance; builds the complete list, posts it with mode "full", and
	 * saves the snapshot only when applyAddResult reports success, so a failed upload leaves the
	 * old file in place.
	 */
	protected final synchronized boolean doFullUpdate() {
		Log.e("SipContactsSynchronizationManager I'm doing full update!");
		JSONArray jaUpdate = contactsToJson(contactsSource.getAllContacts());
		List<NameValuePair> fullBody = buildParams(jaUpdate.toString(), "full");
		String remoteResponse = postToServer(fullBody, "full");
		Log.d("SipContactsSynchronizationManager Full update sent contacts "
				+ jaUpdate.length());
		boolean ok = applyAddResult(remoteResponse);

		if (ok) {
			lastContacts = jaUpdate;
			SipContactsSyncManager.this.saveContactList(lastContacts
					.toString());
		}

		Log.d("SipContactsSynchronizationManager response after full update: "
				+ remoteResponse);
		return ok;
	}

	abstract protected boolean applyAddResult(String remoteResponse);

	abstract protected boolean applyRemoveResult(String remoteResponse);


	protected final String sendPartUpdate(JSONArray jsonToUpdate) {
		List<NameValuePair> body = buildParams(jsonToUpdate.toString(), "update");
		String remoteResponse = postToServer(body, "update");
		Log.d("SipContactsSynchronizationManager response after part update: "
				+ remoteResponse + "| Sip server registration status: "
				+ VippieApplication.getInstance().sipManager.isRegistered());
		return remoteResponse;
	}

	protected final String sendPartDelete(JSONArray jsonToDelete) {
		List<NameValuePair> body = buildParams(jsonToDelete.toString(), "remove");
		String remoteResponse = postToServer(body, "remove");
		Log.d("SipContactsSynchronizationManager response after part delete: "
				+ remoteResponse + "| Sip server registration status: "
				+ VippieApplication.getInstance().sipManager.isRegistered());
		return remoteResponse;
	}

	/**
	 * Any exception, network or otherwise, is logged and turned into the reply "0", so callers
	 * never see a throw and must treat "0" as failure.
	 */
	static protected String postToServer(List<NameValuePair> body, String cause) {
		String remoteResponse = "0";
		try {
			FastPostHttp http = new FastPostHttp();
			remoteResponse = http.postForBody(body, VippieApplication.getNameResolver().resolveName("/contacts.ashx"));
		} catch (Exception e) {
			Log.e("SipContactsSynchronizationManager " + cause + " error: ",
					e);
		}
		return remoteResponse;
	}

	/**
	 * Every request carries the account user name and password with the JSON list in "cl" and the
	 * mode ("full", "update", "remove") in "sm".
	 */
	protected List<NameValuePair> buildParams(String contactList, String sm) {
		SipSettings settings = VippieApplication.getSettings();
		List<NameValuePair> nvps = new ArrayList<NameValuePair>(4);
		nvps.add(new BasicNameValuePair("l", settings.getUserName()));
		nvps.add(new BasicNameValuePair("p", settings.getPassword()));
		nvps.add(new BasicNameValuePair("cl", contactList));
		nvps.add(new BasicNameValuePair("sm", sm));

		return nvps;
	}

	/**
	 * Contacts that throw or come back null (no usable numbers or users) are dropped, so the array
	 * can be shorter than the input.
	 */
	private JSONArray contactsToJson(Contact[] contacts) {
		JSONObject cObject;
		JSONArray cArray = new JSONArray();
		for (Contact contact : contacts) {
			cObject = null;
			try {
				cObject = contactToJson(contact);
			} catch (JSONException e) {
				Log.e("SipContactSynch: error creating contact "
						+ contact.getId());
			}
			if (null != cObject) {
				cArray.put(cObject);
			}
		}
		return cArray;
	}

	/**
	 * Throws when the name is empty and returns null when neither numbersToJson nor usersToJson
	 * produced anything; callers treat both as "not uploadable".
	 */
	private JSONObject contactToJson(Contact contact) throws JSONException {
		JSONObject cObject;
		String name = contact.getName();
		if (StringUtils.isNull(name)) {
			throw new JSONException("SipContactsSynch: name can't be empty");
		}

		cObject = new JSONObject();
		cObject.put("id", contact.getId());
		cObject.put("name", name);

		boolean goodObject = false;

		JSONArray numbersArray = numbersToJson(contact);
		if (numbersArray.length() > 0) {
			try {
				cObject.put("numbers", numbersArray);
				goodObject = true;
			} catch (JSONException e) {
				Log.e("SipContactsSyncMgr sth failed creating object from contact",
						e);
			}
		}

		JSONArray userArr = usersToJson(contact);
		if (userArr.length() > 0) {
			try {
				cObject.put("users", userArr);
			} catch (JSONException e) {
				Log.e("SipContactsSyncMgr sth failed creating object from contact",
						e);
			}
			// Set even when putting "users" failed, unlike the numbers branch above.
			goodObject = true;
		}

		if (goodObject) {
			return cObject;
		}
		return null;
	}

	/**
	 * Each user object also carries the stored os and mark for that name, defaulting to "" and 0
	 * when the table has no row.
	 */
	private JSONArray usersToJson(Contact contact) {
		JSONArray cArray = new JSONArray();
		JSONObject userObject;
		for (Contact.Entry entry : contact.getEntries()) {
			String number = entry.uri.getDisplayString();
			// entries of type 6 hold user names, all others phone numbers
			if (!StringUtils.isNull(number) && entry.type == 6) {
				userObject = new JSONObject();
				try {
					userObject.put("name", number);
					String os = getVippieOs(number);
					int vippieMark = getVippieMark(number);
					userObject.put("os", os);
					userObject.put("mark", vippieMark);
				} catch (JSONException e) {
					Log.e("SipContactsSync: error creating user jsonObject from contact",
							e);
				}
				cArray.put(userObject);
			}
		}
		return cArray;
	}

	/**
	 * Entries are filtered in order: non-null, not type 6, no * or #, then normalized and checked
	 * against the length and value bounds. Example: a normalized "4915112345678" is 13 characters
	 * and below maxNumber, so it is sent as a long; "1234567" (7 characters) is skipped.
	 */
	private JSONArray numbersToJson(Contact contact) {
		JSONArray cArray = new JSONArray();
		JSONObject numberObject;
		for (Contact.Entry entry : contact.getEntries()) {
			String number1 = entry.uri.getDisplayString();
			if (number1 == null || entry.type == 6
					|| containsSpecialChar(number1))
				continue;

			String number = SipContactsSyncManager.normalizeNumber(number1);

			if (containsSpecialChar(number) || number.length() <= minLength
					|| number.length() >= maxLength) {
				continue;
			}

			numberObject = new JSONObject();
			try {
				// Non-digit text throws NumberFormatException and an out-of-range value throws the
				// generic exception below; both only log and skip this entry.
				Long numberLong = Long.parseLong(number);

				if (numberLong > minNumber && numberLong < maxNumber) {
					numberObject.put("number", numberLong);
				} else {
					throw new Exception("Number " + numberLong
							+ " is not a proper one");
				}

				String os = getVippieOs(number);
				int vippieMark = getVippieMark(number);
				numberObject.put("os", os);
				numberObject.put("mark", vippieMark);
				cArray.put(numberObject);
			} catch (JSONException e) {
				Log.e("SipContactsSync: error creating number jsonObject from contact",
						e);
			}
			catch (NumberFormatException ex)
			{
				Log.e("SipContactsSync: error creating number jsonObject from contact",
						ex);				
			}
			catch (Exception e) {
				Log.e("SipContactsSync: error creating number jsonObject from contact",
						e);
			}
		}
		return cArray;
	}

	// /////////////////////////////_DIFF_////////////////////////////////////////////////////
	public final void scheduleCheck() {
		android.os.Message msg = handler.obtainMessage(0);
		Log.d("SipContactsSync: Removing all pending checks and asigning new one with delay of 3000");
		// Drops any queued check first, so a burst of change events collapses into one diff 3
		// seconds after the last one.
		handler.removeMessages(0);
		handler.sendMessageDelayed(msg, 3000);
	}

	/**
	 * Does nothing until lastContacts exists, that is until open3 parsed the file or a full update
	 * succeeded.
	 */
	public final void runCheck() {
		if (null != lastContacts) {
			checkChanges(lastContacts);
		}
	}

	/**
	 * Always returns true; the real work is queued on the executor and compares every repository
	 * contact with the snapshot by id.
	 */
	private boolean checkChanges(final JSONArray lastContactListJSON) {
		Log.d("SipContactsSync doing check for changes ");
		Runnable checkThread = new Runnable() {
			public void run() {
				JSONArray updateList = new JSONArray();
				JSONArray removeList = new JSONArray();
				Contact[] contacts = contactsSource.getAllContacts();

				Stopwatch sw = new Stopwatch("SipContactsSync doContactsCheckNew() ").start();

				for (Contact contact : contacts) {
					// Linear search in the snapshot, so a pass costs contacts times snapshot size
					// lookups.
					JSONObject oldContact = findContactById(contact.getId(),
							lastContactListJSON);
					JSONObject newContact = null;

					try {
						newContact = contactToJson(contact);
					} catch (JSONException e) {
						Log.e("SipContacySynch: error creating contact "
								+ contact.getId(), e);
					}

					if (null != newContact) {
						// A contact missing from the snapshot is sent as new.
						if (null == oldContact) {
							updateList.put(newContact);
						} else {
							try {
								boolean equals = true;

								ArrayList<String> newNumbers = new ArrayList<String>();
								ArrayList<String> oldNumbers = new ArrayList<String>();

								// Different name marks a change; otherwise numbers and user names
								// from each side are pooled and compared.
								if (!newContact.getString("name").equals(
										oldContact.getString("name"))) {
									equals = false;
								} else {
									addNumbers(newContact, newNumbers);
									addNumbers(oldContact, oldNumbers);

									addUserNames(newContact, newNumbers);
									addUserNames(oldContact, oldNumbers);

									// Lists of different sizes differ; with equal sizes, any new
									// entry left after removing all old ones marks a change.
									// Example: new [A,B] and old [A,C] leaves [B], so the contact
									// is sent.
									if (newNumbers.size() == oldNumbers.size()) {
										newNumbers.removeAll(oldNumbers);

										if (newNumbers.size() > 0) {
											equals = false;
										}
									} else {
										equals = false;
									}
								}

								if (!equals) {
									updateList.put(newContact);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}
				sw.stop().logElapsed();
				boolean contactsSentToServer = false;

				try {
					Log.d("Json changes: \n " + updateList.toString(2));
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				// Snapshot ids that the repository no longer finds are collected for a "remove"
				// request.
				for (int i = 0; i < lastContactListJSON.length(); i++) {
					try {
						Contact toRemove = contactsSource.findContactById(
								lastContactListJSON.getJSONObject(i).getLong(
										"id"), true);

						if (toRemove == null) {

							removeList.put(lastContactListJSON.getJSONObject(i).getLong(
									"id"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				if (removeList.length() > 0) {
					Log.d("I'm doing part delete, " + removeList.toString());
					String response = sendPartDelete(removeList);
					contactsSentToServer = isOkResponse(response);

					// Only after the server answers with an OK reply are local rows for those ids
					// deleted and the cache reloaded.
					if (contactsSentToServer) {
						for (int i = 0; i < removeList.length(); i++) {
							Long toremove = null;
							try {
								toremove = removeList.getLong(i);

								if (toremove != null) {
									String where = "vippie_id LIKE ? ";
									String[] whereArgs = { String
											.valueOf(toremove) };
									int howManyRows = database.delete(
											"vippie_numbers", where, whereArgs);
									Log.d("SipContactsSync: removed "
											+ howManyRows + " rows");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
						loadVippieNumbers();
						SipContactsSyncManager.this.notifyListeners("");
					}

				}

				if (updateList.length() > 0) {
					Log.d("I'm doing part update");
					String response = sendPartUpdate(updateList);
					// When both a delete and an update run, this result replaces the delete result
					// in deciding whether the snapshot is refreshed.
					contactsSentToServer = applyRemoveResult(response);

				}
				if (contactsSentToServer) {
					// The new snapshot is built from the contacts read at the start of this pass,
					// not re-read.
					lastContacts = contactsToJson(contacts);
					SipContactsSyncManager.this.saveContactList(lastContacts
							.toString());
					Log.d("Repo Updated");
				}
			}

		};
		executor.submit(checkThread);
		return true;
	}

	/**
	 * Appends each user object's "name" to the given list; missing "users" adds nothing.
	 */
	private static void addUserNames(JSONObject newContact,
			ArrayList<String> names) throws JSONException {
		if (newContact.has("users")) {
			JSONArray newUsers = newContact.getJSONArray("users");

			for (int i = 0; i < newUsers.length(); i++) {

				names.add(newUsers.getJSONObject(i).getString("name"));
			}
		}
	}

	/**
	 * Numbers are read back as strings, so a long stored in a new object and one parsed from the
	 * file compare equal as text.
	 */
	private static void addNumbers(JSONObject newContact,
			ArrayList<String> newNumbers) throws JSONException {

		if (newContact.has("numbers")) {
			JSONArray jsonArray = newContact.getJSONArray("numbers");

			for (int i = 0; i < jsonArray.length(); i++) {
				newNumbers.add(jsonArray.getJSONObject(i).getString("number"));
			}
		}
	}

	/**
	 * Entries that fail to parse are skipped; returns null when no entry has the id.
	 */
	private static JSONObject findContactById(long id,
			JSONArray lastDatabaseState) {
		for (int i = 0; i < lastDatabaseState.length(); i++) {
			try {
				if (lastDatabaseState.getJSONObject(i).getLong("id") == id)
					return lastDatabaseState.getJSONObject(i);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	// ////////////////////////////_contact_list_file_////////////
	protected final Boolean saveContactList(String contactList) {
		try {
			FileOutputStream fOut = context.openFileOutput("vconlist",
					Context.MODE_PRIVATE);
			fOut.write(contactList.getBytes());
			fOut.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Reads available() characters in one read call and returns "error" on any failure, which
	 * open3 checks for.
	 */
	private String readContactList() {

		String result = "error";
		try {
			FileInputStream fIn = context.openFileInput("vconlist");
			InputStreamReader is = new InputStreamReader(fIn);
			char[] inputBuffer = new char[fIn.available()];
			is.read(inputBuffer);
			result = new String(inputBuffer);
			is.close();
			fIn.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return result;

		} catch (IOException e) {
			e.printStackTrace();
			return result;
		}
		return result;
	}

	/**
	 * Expects an object with optional "phones" (id, n, l, os) and "users" (id, u, l, os) arrays; a
	 * parse failure stops processing and is only logged.
	 */
	public final void onNewContactAdded(String cJSON) {
		JSONObject resultObject;
		try {
			resultObject = new JSONObject(cJSON);
			Log.d("SipContactsSynchronizationManagerNew onNewToAdd() "
					+ cJSON);
			if (resultObject.has("phones")) {
				addPhones(resultObject);
			}
			if (resultObject.has("users")) {
				addUsers(resultObject);
			}
		} catch (JSONException e) {
			Log.d("SipContactsSynchronization: error in adding new vippie contact",
					e);
		}
	}

	private void addPhones(JSONObject resultObject) throws JSONException {
		JSONArray phones = resultObject.getJSONArray("phones");
		for (int i = 0; i < phones.length(); i++) {
			JSONObject phone = phones.getJSONObject(i);
			int vippieId = phone.getInt("id");
			String phoneNumber = phone.getString("n");
			String vippieNumber = phone.getString("l");
			String vippieOs = phone.getString("os");

			saveVippieNumber(vippieId, phoneNumber, vippieNumber, vippieOs);
			// Listeners receive each service number as it is stored.
			notifyListeners(String.valueOf(vippieNumber));
		}
	}

	private void addUsers(JSONObject resultObject) throws JSONException {
		JSONArray users = resultObject.getJSONArray("users");

		for (int j = 0; j < users.length(); j++) {
			JSONObject user = users.getJSONObject(j);
			int vippieId = user.getInt("id");
			String phoneNumber = user.getString("u");
			String vippieNumber = user.getString("l");
			String vippieOs = user.getString("os");

			saveVippieNumber(vippieId, phoneNumber, vippieNumber, vippieOs);
			notifyListeners(String.valueOf(vippieNumber));
		}
	}

	/**
	 * Updates the row for an already known phone number; otherwise inserts a new row and adds it
	 * to numberCache. The update branch leaves numberCache as it is.
	 */
	private void saveVippieNumber(int id, String phoneNumber,
			String vippieNumber, String os) {

		if (isVippieNumber(phoneNumber)) {
			ContentValues cv = new ContentValues();
			cv.put("phone_number", phoneNumber);
			cv.put("vippie_number", vippieNumber);
			cv.put("vippie_mark", 1);
			cv.put("vippie_id", id);
			cv.put("vippie_os", os);
			String where = "phone_number = ?";
			String[] selectionArgs = { phoneNumber };
			database.update("vippie_numbers", cv, where, selectionArgs);
		} else {
			ContentValues cv = new ContentValues();
			cv.put("phone_number", phoneNumber);
			cv.put("vippie_number", vippieNumber);
			cv.put("vippie_mark", 1);
			cv.put("vippie_id", id);
			cv.put("vippie_os", os);
			database.insert("vippie_numbers", null, cv);
			numberCache.put(phoneNumber, vippieNumber);
		}
	}

	/**
	 * Each "phones" entry gives a number read as a long and turned back into text, removed both
	 * from the cache and from the table; listeners are told once at the end.
	 */
	public final void onContactDeleted(String cJSON) {
		try {
			JSONObject resultObject = new JSONObject(cJSON);
			JSONArray deletedPhones = resultObject.getJSONArray("phones");

			for (int i = 0; i < deletedPhones.length(); i++) {
				int deletedVippieNumberId = deletedPhones.getJSONObject(i)
						.getInt("id");
				String deletedPhone = String.valueOf(deletedPhones
						.getJSONObject(i).getLong("n"));

				// Locks the cache object, the same monitor its synchronized methods use, because
				// numberMap is touched directly here.
				synchronized (numberCache) {
					numberCache.numberMap.remove(deletedPhone);
				}

				String where = "phone_number LIKE ? ";

				String[] whereArgs = { String.valueOf(deletedPhone) };

				int success = database.delete("vippie_numbers", where,
						whereArgs);
			}
			SipContactsSyncManager.this.notifyListeners("");
		} catch (JSONException e) {
			Log.d("SipContactsSynchronization: error in deleting vippie contact",
					e);
		}
	}

	abstract protected boolean isOkResponse(String response);

	abstract protected void onVerifyNotNeeded();

	/**
	 * Any repository change only schedules a debounced diff.
	 */
	@Override
	public final void onContactsChanged() {
		scheduleCheck();
	}

	/**
	 * Clears and refills the cache while holding its lock, so readers never see a half-loaded map.
	 */
	private void loadVippieNumbers() {
		String[] selectArgs = { "phone_number", "vippie_number" };

		Cursor c = database.query(true, "vippie_numbers", selectArgs, null,
				null, null, null, null, null);

		synchronized (numberCache) {
			numberCache.numberMap.clear();

			while (c.moveToNext()) {

				numberCache.put(c.getString(0), c.getString(1));

			}
		}
		c.close();

	}

	/**
	 * @param vippieNumber
	 * @return number associated with @vippieNumber or empty String if number
	 *         was not found;
	 */
	public final String getPhoneNumberByVippieNumber(String vippieNumber) {
		String where = "vippie_number LIKE ?";
		String[] selectArgs = { "phone_number" };
		String[] whereArgs = { vippieNumber };
		Cursor c = database.query(true, "vippie_numbers", selectArgs, where,
				whereArgs, null, null, null, null);
		String number = "";
		if (c.moveToFirst()) {
			number = c.getString(0);
		}
		c.close();
		return number;
	}

	/**
	 * @param phoneNumber
	 * @return true if phoneNumber is connected to Vippie account
	 */
	public final boolean isVippieNumber(String phoneNumber) {
		String where = "phone_number LIKE ?";
		String[] selectArgs = { "vippie_number" };
		String[] whereArgs = { phoneNumber };
		Cursor cursor = database.query(true, "vippie_numbers", selectArgs,
				where, whereArgs, null, null, null, null);

		if (cursor.moveToFirst()) {
			cursor.close();
			return true;
		}
		cursor.close();
		return false;
	}

	/**
	 * Get vippie number for phone number
	 * 
	 * @param phoneNumber
	 * @return vippie number or empty string if it was not found
	 */
	public final String getVippieNumber(String phoneNumber) {
		String result = "";
		String where = "phone_number LIKE ?";
		String[] selectArgs = { "vippie_number", "phone_number" };
		String[] whereArgs = { phoneNumber };
		Cursor c = database.query(true, "vippie_numbers", selectArgs, where,
				whereArgs, null, null, null, null);
		if (c.moveToFirst()) {
			result = c.getString(0);
			c.close();
		} else {
			c.close();
			Log.v("Vippie number for number not found");
		}

		return result;
	}

	/**
	 * Returns 0 when the number has no row; usersToJson and numbersToJson send that value as
	 * "mark".
	 */
	private int getVippieMark(String number) {
		int pst = 0;
		String where = "phone_number LIKE ?";
		String[] selectArgs = { "vippie_mark" };
		String[] whereArgs = { number };
		Cursor c = database.query(true, "vippie_numbers", selectArgs, where,
				whereArgs, null, null, null, null);

		if (c.moveToFirst()) {
			pst = c.getInt(0);
			c.close();
		} else {
			c.close();
		}
		return pst;
	}

	/**
	 * Returns the empty string when the number has no row.
	 */
	private String getVippieOs(String number) {
		String pst = "";
		String where = "phone_number LIKE ?";
		String[] selectArgs = { "vippie_os" };
		String[] whereArgs = { number };
		Cursor c = database.query(true, "vippie_numbers", selectArgs, where,
				whereArgs, null, null, null, null);

		if (c.moveToFirst()) {
			pst = c.getString(0);
			c.close();
		} else {
			c.close();
		}
		return pst;
	}

	/**
	 * Try to find vippie number in all entries associated with contact
	 * 
	 * @param contact
	 * @return vippie number
	 */
	public final String findVippieNumber(Contact contact) {
		String number = null;
		Contact.Entry entry = contact.getDefaultEntry();
		if (entry != null) {
			number = normalizeNumber(entry.uri.getDisplayString());
			number = numberCache.get(number);
			if (number != null) {
				return number;
			}
		}

		for (Contact.Entry mentry : contact.getEntries()) {
			number = normalizeNumber(mentry.uri.getDisplayString());
			number = numberCache.get(number);

			if (number != null) {
				return number;
			}
		}
		return number;
	}

	/**
	 * Same search as findVippieNumber but queries the table for each entry instead of the cache.
	 */
	public final String findVippieNumberInList(List<Contact.Entry> entries) {
		String number = null;
		for (Contact.Entry entry : entries) {
			number = entry.uri.getDisplayString();
			String where = "phone_number LIKE ?";
			String[] selectArgs = { "vippie_number" };
			String[] whereArgs = { normalizeNumber(number) };
			Cursor cursor = database.query(true, "vippie_numbers", selectArgs,
					where, whereArgs, null, null, null, null);

			if (cursor.moveToFirst()) {
				number = cursor.getString(0);
				cursor.close();
				return number;
			}

			if (cursor != null)
				cursor.close();
		}
		return null;
	}

	/**
	 * Every access goes through the instance lock, so the sync worker and UI callers can share it.
	 */
	public final class VippieNumberCache {
		Map<String, String> numberMap = new HashMap<String, String>();

		public synchronized void put(String phoneNumber, String vippieNumber) {
			numberMap.put(phoneNumber, vippieNumber);
		}

		public synchronized String get(String phoneNumber) {
			String vn = numberMap.get(phoneNumber);
			return vn;
		}
	}

	/**
	 * The SipManager2 callbacks below deliberately do nothing here.
	 */
	@Override
	public final void onManagerChanged(SipManager2 manager) {

	}

	@Override
	public final void onUnregistered() {

	}

	@Override
	public final void onRegistered() {

	}

	@Override
	public final void onDisconnected() {

	}

	@Override
	public final void onRegistrationStatusChanged(int newStatus, int previousStatus, String reason) {

	}

}
