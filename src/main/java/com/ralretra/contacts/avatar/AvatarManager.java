/*
 * Keeps the vippie_avatars table in step with the server and stores image files under avatars/ and
 * temp/. A registration change to status 200 either fetches the whole list at once on the first
 * run, or calls scheduleCheck, which posts message 0 to the handler. That message reads the newest
 * stored avatar_last_change and passes it to fetchAvatarList. fetchAvatarList upserts one row per
 * returned AvatarStatus, then downloads the thumbnail of each row still marked "0". Every download
 * goes through downloadAvatar and AvatarDownloadCallback, which writes the file chosen by
 * DownloadType. The success paths update rows and notify the AvatarObserver set.
 */
package com.ralretra.contacts.avatar;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.ralretra.DatabaseHelper;
import com.ralretra.VippieApplication;
import com.ralretra.commons.util.Log;
import com.ralretra.contacts.ContactsRepository;
import com.ralretra.networking.AvatarStatus;
import com.ralretra.networking.request.AvatarCheckRequest;
import com.ralretra.networking.request.AvatarsCheckRequest;
import com.ralretra.networking.request.GetAvatarRequest;
import com.ralretra.networking.request.ResultListener;
import com.ralretra.networking.request.UploadAvatarRequest;
import com.ralretra.settings.AppSettings;
import com.ralretra.settings.SipSettings;
import com.ralretra.sip.SipManager2;
import com.ralretra.util.DateFormatter;
import com.ralretra.util.LooperHolder;
import com.ralretra.util.StorageUtils;

import okhttp3.ResponseBody;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArraySet;

import retrofit2.Response;

public final class AvatarManager implements SipManager2.SipManagerListener {

	/**
	 * Chooses the target file in AvatarDownloadCallback: THUMBNAIL writes
	 * avatars/<id>_thumbnail.jpg, AVATAR_FILE writes avatars/<id>av.jpg, TEMP_THUMBNAIL writes
	 * temp/<id>_thumbnail.jpg, and FULL_SIZE, through the default branch, writes avatars/<id>.jpg.
	 */
	public enum DownloadType {
		FULL_SIZE, THUMBNAIL, AVATAR_FILE, TEMP_THUMBNAIL;
	}
	/**
	 * Observers are notified from background tasks and network callbacks while others may add or
	 * remove themselves. The copy-on-write set lets those loops iterate a snapshot without
	 * locking, and adding the same observer twice keeps one entry.
	 */
	final CopyOnWriteArraySet<AvatarObserver> listeners = new CopyOnWriteArraySet<AvatarObserver>();

	/**
	 * Filled by AvatarManagerMembersInjector; downloadThumbnail uses it to evict a login's cached
	 * avatar.
	 */
	ContactsRepository contacts;

	/**
	 * Null until open2 runs or the handler's first message opens it.
	 */
	public SQLiteDatabase database;

	/**
	 * Created once by createHandler. scheduleCheck drops its request while this is null.
	 */
	public Handler handler;

	/**
	 * Injection runs first. The handler is created here, and open2 only creates one if it is still
	 * missing.
	 */
	public AvatarManager() {
		VippieApplication.getInstance().components.inject(this);
		createHandler();
	}

	private boolean hasHandler() {
		return handler != null;
	}

	/**
	 * Joins the resolved folder and the name, and returns the file only when its canonical path
	 * lies strictly inside that folder. Otherwise, or when canonicalization fails, it returns null
	 * and callers skip the file. For example, "bob.jpg" passes and "../bob.jpg" resolves to the
	 * parent and yields null. Appending the separator to the base also rejects a sibling folder
	 * whose name merely starts with the same characters.
	 */
	private static File fileIn(String folder, String name) {
		File base = new File(StorageUtils.resolvePath(folder));
		File file = new File(StorageUtils.resolvePath(folder) + name);
		try {
			String basePath = base.getCanonicalPath();
			if (file.getCanonicalPath().startsWith(basePath + File.separator)) {
				return file;
			}
		} catch (IOException e) {
			Log.e("AvatarManager: cannot resolve path for " + name);
		}
		return null;
	}

	/**
	 * Does nothing when a handler exists, so the constructor and open2 can both call it.
	 */
	private void createHandler() {
		if (!hasHandler()) {
			Log.d("AvatarManager: creating handler");
			handler = new Handler(new LooperHolder().getLooper()) {

				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
						// Message 0 is the delayed check posted by scheduleCheck.
						case 0:
							// Opens the database lazily, because a check can arrive before open2.
							if (database == null) {
								database = DatabaseHelper.getDatabase();
							}
							String max_alc = null;

							// Selects distinct values in descending string order, so the first row
							// holds the greatest stored avatar_last_change. For fixed-width
							// yyyy-MM-ddTHH:mm:ss text, that is also the latest time.
							Cursor cursor = database.query(true, "vippie_avatars", new String[] {
									"avatar_last_change" }, null, null, null, null,
									"avatar_last_change DESC", null);
							if (cursor.moveToFirst()) {
								max_alc = cursor.getString(0);
								cursor.close();
								Log.d("Newest alc is: " + max_alc);
							} else {
								cursor.close();
							}

							// An empty table falls back to the same early threshold the first
							// check after registration uses.
							if (max_alc != null) {
								fetchAvatarList(max_alc);
							} else {
								fetchAvatarList("1900-01-01T00:00:00");
							}
							break;
					}
				}
			};
			Log.d("AvatarManager: creating handler done handler is: " + handler);
		}
	}

	/**
	 * Opens the database before any query helper runs, and creates the handler if none exists yet.
	 */
	public void open2() {
		Log.d("AvatarManager: open()");
		database = DatabaseHelper.getDatabase();
		createHandler();
	}

	public void addListener(final AvatarObserver observer) {
		listeners.add(observer);
	}

	public void removeListener(AvatarObserver observer) {
		listeners.remove(observer);
	}

	/**
	 * Replaces any pending avatar check with a new one delayed by 3 seconds.
	 */
	public void scheduleCheck() {
		if (!hasHandler()) {
			Log.e("AvatarManager handler is null!");
			return;
		}
		// The message is obtained before the pending ones are removed. removeMessages(0) touches
		// only queued messages, so this one is still sent. Calls within 3000 ms therefore collapse
		// into one check: calls at 0 ms and 2000 ms give a single check at about 5000 ms.
		Message m = handler.obtainMessage(0);

		Log.d("AvatarManager: Removing all pending checks and asigning new one with delay of 3000");
		Log.d("AvatarManager removind pending checks! " + handler.hasMessages(0));
		handler.removeMessages(0);
		Log.d("AvatarManager pending checks removed so do we have any?  " + handler.hasMessages(0));
		handler.sendMessageDelayed(m, 3000);
	}

	/**
	 * Fetches the avatar changes newer than the given timestamp, stores them in the database
	 * and downloads the thumbnails that are not downloaded yet.
	 */

	void fetchAvatarList(final String threshold) {
		AvatarsCheckRequest r = new AvatarsCheckRequest();
		// The threshold timestamp is carried in the request's login field.
		r.login = threshold;
		r.setSettings(VippieApplication.getSettings());

		r.execute(new ResultListener() {
			@Override
			public void onSuccess(final Response<?> response) {
				// The body is cast to a list of AvatarStatus. The upserts and queries below run in
				// an AsyncTask's background thread.
				ArrayList<AvatarStatus> returnedAvatars = (ArrayList<AvatarStatus>) response.body();

				new AsyncTask<Void, Void, Void>() {

					@Override protected Void doInBackground(Void... params) {
						Void aVoid = null;
						try {
							for (AvatarStatus as : returnedAvatars) {
								String vippie_login = as.login;
								// Any flags value other than 1 means no avatar. The row is stored
								// as "1" with filenames "null", so the pending query below skips
								// it, and any cached full-size and thumbnail files are deleted.
								if (as.flags != 1) {
									if (isInDatabase(vippie_login)) {
										updateAvatarRecord(vippie_login, as.timestamp, "1");
									} else {
										ContentValues values = new ContentValues();
										values.put("vippie_login", vippie_login);
										values.put("avatar_last_change", as.timestamp);
										values.put("downloaded", "1");
										values.put("avatar_thumbnail_fialename", "null");
										values.put("avatar_filename", "null");
										database.insert("vippie_avatars", null, values);
									}
									File avatarFile = fileIn("avatars/", vippie_login + ".jpg");
									if (avatarFile != null) {
										avatarFile.delete();
									}
									File thumbnailFile = fileIn("avatars/", vippie_login + "_thumbnail" + ".jpg");
									if (thumbnailFile != null) {
										thumbnailFile.delete();
									}
								} else {
									if (isInDatabase(vippie_login)) {

										String lastAlc = getLastChange(vippie_login);
										String newAlc = as.timestamp;
										// A changed timestamp resets the row to "0" and clears
										// both filenames, so the thumbnail is fetched again. An
										// equal timestamp leaves the row and its state as they
										// were.
										if (!lastAlc.equals(newAlc)) {
											updateAvatarRecord(vippie_login, as.timestamp, "0");
										} else {
											Log.d("This avatar timestamp is in database, not added");
										}
									} else {
										ContentValues values = new ContentValues();
										values.put("vippie_login", vippie_login);
										values.put("avatar_last_change", as.timestamp);
										values.put("downloaded", "0");
										values.put("avatar_thumbnail_fialename", "null");
										values.put("avatar_filename", "null");
										database.insert("vippie_avatars", null, values);
									}
								}
							}
						} catch (SQLiteException e) {
							// A database error ends the upsert loop for the remaining avatars, but
							// the download pass below still runs.
							Log.e("AvataManager: database doesn't exist");
							e.printStackTrace();
						}

						// Second pass: collects every login whose row is still "0". This includes
						// rows left by earlier checks whose thumbnail download failed, since that
						// failure only logs.
						final List<String> vippie_logins = new ArrayList<String>();
						try {
							Cursor aCursor = database.query(true, "vippie_avatars", new String[] {
									"vippie_login",
									"downloaded" }, "downloaded"
									+ " LIKE ?", new String[] { "0" }, null, null, null, null);

							while (aCursor.moveToNext()) {
								// check if it's a fresh logins
								vippie_logins.add(aCursor.getString(0));
							}

							aCursor.close();

							// now download full size of my own Avatar
							for (String vippie_login : vippie_logins) {
								// The account's own login also gets its full-size file through the
								// AVATAR_FILE path, in addition to the thumbnail.
								if (vippie_login.equals(VippieApplication.getSettings().getUserName())) {
									downloadFullSize(vippie_login, new AvatarDownloadListener() {

										@Override public void onSuccess() {
											Log.d("Own avatar successfully downloaded");
										}

										@Override public void onFailure() {
											Log.d("Couldn't download own avatar");
										}
									});
								}

								// download all thumbnails checked

								downloadThumbnail(vippie_login);
								// Logged right after the download is requested. The row only turns
								// "1" in downloadThumbnail's success task.
								String state = getDownloadedState(vippie_login);
								Log.d("AvatarManager state for" + vippie_login + " is " + describeState(state));
							}
						} catch (SQLiteException e) {
							Log.e("AvataManager: database doesn't exist");
							e.printStackTrace();
						}
						return aVoid;
					}
				}.execute();
			}

			@Override
			public void onFailure(String resp) {
				Log.d("Problem during checking avatars.");
			}
		});
	}

	/**
	 * Requests a 70x70 image into avatars/<login>_thumbnail.jpg. On success, a background task
	 * records the thumbnail name, clears avatar_filename, deletes the old full-size file, marks
	 * the row "1", evicts the contact's cached avatar and notifies observers. On failure the row
	 * keeps its state, so a later list check retries it.
	 */
	void downloadThumbnail(final String login) {
		Log.e("AvatarManager check start");

		downloadAvatar(String.valueOf(login), 70, 70, DownloadType.THUMBNAIL, new AvatarDownloadListener() {

			@Override public void onSuccess() {

				new AsyncTask<Void, Void, Void>() {

					@Override protected Void doInBackground(Void... params) {

						final String thumbnailFileName = (login + "_thumbnail" + ".jpg");
						ContentValues values = new ContentValues();
						values.put("avatar_thumbnail_fialename", thumbnailFileName);
						database.update("vippie_avatars", values,
								"vippie_login" + " = ?", new String[] { login });
						updateAvatarFilename(login, "null");
						// Removing avatars/<login>.jpg matters because getAvatarPath returns any
						// existing file at that path without checking its age. Removing it makes
						// getAvatarPath fetch the newer original.
						final File f = fileIn("avatars/", login + ".jpg");
						if (f != null) {
							f.delete();
						}
						final String _flag = "1";
						ContentValues values1 = new ContentValues();
						values1.put("downloaded", _flag);
						database.update("vippie_avatars", values1,
								"vippie_login" + " = ?",
								new String[] { String.valueOf(login) });
						Log.e("AvatarManager clear cache by login");
						contacts.evictAvatar(login);
						Log.e("AvatarManager notify new thumbnail");
						// Observers receive no login, so they cannot tell which thumbnail changed.
						for (AvatarObserver aListener : listeners) {
							aListener.onThumbnailChanged();
						}
						Log.d("Downloaded avatar for " + login);
						return null;
					}
				}.execute();
			}

			@Override public void onFailure() {
				Log.e("Couldn't download avatar for " + login);
			}
		});
	}

	/**
	 * Uploads the file at avatarUrl; the listener learns the result through AvatarUploadCallback.
	 */
	public static void sendAvatar(String avatarUrl, final AvatarSendListener listener) {
		UploadAvatarRequest r = new UploadAvatarRequest();
		r.filePath = avatarUrl;
		r.setSettings(VippieApplication.getSettings());

		r.execute(new AvatarUploadCallback(listener));
	}

	/**
	 * Reports an avatar upload to its listener; GroupChatFragment uses it for group avatars too.
	 */
	public static final class AvatarUploadCallback implements ResultListener {
		private final AvatarSendListener listener;

		public AvatarUploadCallback(AvatarSendListener listener) {
			this.listener = listener;
		}

		/**
		 * The listener must be non-null, because both callbacks call it without a check.
		 */
		@Override
		public void onSuccess(Response<?> response) {
			Log.d("Avatar sent successfully.");
			String alc = (String) response.body();
			listener.onSent(alc);
		}

		@Override
		public void onFailure(String resp) {
			Log.d("Problem sending avatar.");
			listener.onSendFailed();
		}

	}

	public interface AvatarSendListener {

		/**
		 * Callback to inform about sent avatar successfully.
		 * 
		 * @param alc
		 *            Response body returned by the server.
		 */
		void onSent(String alc);

		/**
		 * Callback to inform about unsuccessfully sent avatar.
		 */
		void onSendFailed();
	}

	/**
	 * Checks the own account's avatar and downloads it when the server reports one.
	 */

	public synchronized void downloadOwnAvatar() {
		final SipSettings settings = VippieApplication.getSettings();
		// Runs only while no own-avatar timestamp is stored. Once setMyProfileAlc saves one, later
		// calls do nothing.
		if (settings.getMyProfileAlc().equals("")) {
			final String login = settings.getUserName();
			AvatarCheckRequest r = new AvatarCheckRequest();
			r.login = login;
			r.setSettings(VippieApplication.getSettings());

			r.execute(new ResultListener() {
				@Override
				public void onSuccess(Response<?> response) {
					AvatarStatus as = (AvatarStatus) response.body();
					final String timestamp = as.timestamp;
					boolean hasAvatar = as.flags == 1;
					// Needs both a non-empty timestamp and flags 1. Otherwise nothing is
					// downloaded and the stored timestamp stays empty, so a later call checks
					// again.
					if (!timestamp.equals("") && hasAvatar) {
						downloadFullSize(login, new AvatarDownloadListener() {

							@Override public void onSuccess() {
								Log.d("AvatarManager: myOwn alc: " + timestamp.replace("T", " ") + " for " + login);
								// The timestamp is stored through setMyProfileAlc only after the
								// file has been written. Observers are notified after that.
								settings.setMyProfileAlc(timestamp);
								for (AvatarObserver aListener : listeners) {
									aListener.onOwnAvatarChanged();
								}
							}

							@Override public void onFailure() {
								Log.d("Couldn't get own avatar for " + login);
							}
						});

					}
				}

				@Override
				public void onFailure(String resp) {
					Log.d("Problem during checking avatar for " + login);
				}
			});
		}
	}

	/**
	 * Fetches the own avatar with both sizes 0 into avatars/<login>av.jpg.
	 */
	public synchronized void downloadFullSize(final String login, final AvatarDownloadListener l) {
		downloadAvatar(login, 0, 0, DownloadType.AVATAR_FILE, l);
	}

	/**
	 * Fetches a 50x50 image into temp/ with no listener, so the result is not reported.
	 */
	public synchronized void downloadSmallThumbnail(final String login) {
		downloadAvatar(login, 50, 50, DownloadType.TEMP_THUMBNAIL, null);
	}

	/**
	 * Uses both sizes 0 like downloadFullSize, but the FULL_SIZE type writes avatars/<login>.jpg,
	 * the path getAvatarPath checks.
	 */
	public synchronized void downloadOriginal(final String login, final AvatarDownloadListener l) {
		downloadAvatar(login, 0, 0, DownloadType.FULL_SIZE, l);
	}

	/**
	 * Downloads avatar and stores it by provided Type name
	 */
	private synchronized void downloadAvatar(final String avatarId, int width, int height, final DownloadType downloadType, final AvatarDownloadListener l) {
		GetAvatarRequest r = new GetAvatarRequest();
		r.avatarId = avatarId;
		r.width = width;
		r.height = height;
		r.setSettings(VippieApplication.getSettings());

		r.execute(new AvatarDownloadCallback(this, downloadType, avatarId, l));

	}

	/**
	 * Writes a downloaded avatar to the file of its DownloadType and reports to the listener,
	 * which may be null. GroupChatFragment uses it for group avatars too.
	 */
	public static final class AvatarDownloadCallback implements ResultListener {
		private final DownloadType downloadType;
		private final String avatarId;
		private final AvatarDownloadListener l;

		public AvatarDownloadCallback(AvatarManager manager, DownloadType downloadType, String avatarId, AvatarDownloadListener l) {
			this.downloadType = downloadType;
			this.avatarId = avatarId;
			this.l = l;
		}

		@Override
		public void onSuccess(Response<?> response) {
			try {
				final FileOutputStream fileStream;
				final File targetFile;
				switch (downloadType) {
				case THUMBNAIL:
					targetFile = fileIn("avatars/", avatarId
							+ "_thumbnail" + ".jpg");
					break;
				case AVATAR_FILE:
					targetFile = fileIn("avatars/", avatarId
							+ "av" + ".jpg");
					break;
				case TEMP_THUMBNAIL:
					targetFile = fileIn("temp/", avatarId
							+ "_thumbnail" + ".jpg");
					break;
				default:
					targetFile = fileIn("avatars/", avatarId+ ".jpg");

					break;
				}
				// A null target means the name fell outside its folder. Throwing IOException sends
				// it down the same onFailure path as a write error.
				if (targetFile == null) {
					throw new IOException("Invalid avatar path for " + avatarId);
				}
				// FileOutputStream truncates an existing file, so a new download replaces the old
				// image in place.
				fileStream = new FileOutputStream(targetFile);
				InputStream is = null;
				try {
					ResponseBody responseBody = (ResponseBody) response.body();
					is = responseBody.byteStream();
					// Copies in 50 KB chunks until read returns -1. A read may fill less than the
					// buffer, so only the first count bytes are written each time.
					byte data[] = new byte[50 * 1024];
					int count;
					while ((count = is.read(data)) != -1) {
						fileStream.write(data, 0, count);
					}
				} finally {
					// The nested finally closes the file first, and still closes the input stream
					// if that close throws.
					try {
						fileStream.close();
					} finally {
						if (is != null) {
							is.close();
						}
					}
				}
				// Success is reported only after both streams are closed, so listeners see a
				// complete file.
				if (l != null) {
					l.onSuccess();
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
				if (l != null) {
					l.onFailure();
				}
			} catch (IOException e) {
				e.printStackTrace();
				if (l != null) {
					l.onFailure();
				}
			}
		}

		@Override
		public void onFailure(String resp) {
			Log.d("Problem during downloading avatar.");
			if (l != null) {
				l.onFailure();
			}
		}
	}

	/**
	 * Returns true when at least one row matches the login; the cursor is closed on both branches.
	 */
	public boolean isInDatabase(String login) {
		boolean result = false;
		Log.d("checking if vippie login is in avatars database for: " + login);
		Cursor aCursor = database.query(true, "vippie_avatars", new String[] { "vippie_login" },
				"vippie_login" + " LIKE ?", new String[] { login }, null, null,
				null, null);
		if (aCursor.moveToFirst()) {
			result = true;
			aCursor.close();
			Log.d("Avatars database contains " + login);
		} else {
			aCursor.close();
		}

		return result;
	}

	public String getThumbnailFilename(String login) {
		// The text "null" is both the default and the value stored for no file, so callers compare
		// against that string. A null login, an unopened database or any query error also return
		// it.
		String avatarThumbnail = "null";
		if (login != null && database != null) {
			try {
				Cursor aCursor = database.query(
						true,
						"vippie_avatars",
						new String[] { "avatar_thumbnail_fialename" },
						"vippie_login" + " LIKE ?", new String[] { login },
						null, null, null, null);
				if (aCursor.moveToFirst()) {
					avatarThumbnail = aCursor.getString(0);
					aCursor.close();
				} else {
					aCursor.close();
				}
			} catch (Exception e) {
				Log.e("AvatarsManager: problem getting avatarThumbnail filename");
			}
		}
		return avatarThumbnail;
	}

	/**
	 * Returns the path only if avatars/<login>.jpg already exists. Otherwise, when a thumbnail
	 * name is recorded, it starts a FULL_SIZE download and returns "null" at once. The path is
	 * found on a later call, after observers hear onFullSizeAdded. With no thumbnail recorded,
	 * nothing is downloaded.
	 */
	public String getAvatarPath(final String login) {
		if (login != null) {
			final String path = StorageUtils.resolvePath("avatars/") + login + ".jpg";
			if (new File(path).exists()) {
				return path;
			}

			String thumbnail = getThumbnailFilename(login);
			if (!"null".equals(thumbnail)) {
				Log.d("Avatar get for: " + login);
				downloadOriginal(login, new AvatarDownloadListener() {

					@Override public void onSuccess() {
						new AsyncTask<Void, Void, Void>() {

							@Override protected Void doInBackground(Void... params) {
								// The filename update runs in its own task, so the observers below
								// can be notified before the row changes.
								updateAvatarFilename(login, login + ".jpg");
								return null;
							}
						}.execute();
						for (AvatarObserver aListener : listeners) {
							aListener.onFullSizeAdded(login);
						}
						Log.d("Added avatar full size for: " + login);
					}

					@Override public void onFailure() {
						Log.d("Problem downloading avatar full size for: " + login);
					}
				});
			}
		}
		return "null";
	}

	/**
	 * Returns the number of rows changed, which is 0 when the login has no row.
	 */
	public int updateAvatarFilename(String login, String avatarFilename) {
		ContentValues values = new ContentValues();
		values.put("avatar_filename", avatarFilename);
		int num = database.update("vippie_avatars", values,
				"vippie_login" + " = ?", new String[] { login });
		return num;

	}

	/**
	 * Returns "" when no row matches the login.
	 */
	public String getLastChange(String login) {
		String last_change = "";
		Cursor aCursor = database.query(true, "vippie_avatars", new String[] { "avatar_last_change" },
				"vippie_login" + " LIKE ?", new String[] { login }, null, null,
				null, null);
		if (aCursor.moveToFirst()) {
			last_change = aCursor.getString(0);
			aCursor.close();
		} else {
			aCursor.close();
		}

		return last_change;
	}

	/**
	 * Returns the stored "0" or "1" text, or null when the login has no row.
	 */
	public String getDownloadedState(String login) {
		String downloaded = null;
		Cursor aCursor = database.query(true, "vippie_avatars", new String[] { "downloaded" },
				"vippie_login" + " LIKE ?", new String[] { login }, null, null,
				null, null);
		if (aCursor.moveToFirst()) {
			downloaded = aCursor.getString(0);
			aCursor.close();
		} else {
			aCursor.close();
		}
		return downloaded;
	}

	public static String describeState(String state) {
		if (state == null) {
			return "not exist";
		} else if ("1".equals(state)) {
			return "downloaded";
		} else {
			return "not downloaded";
		}
	}

	/**
	 * Rewrites every column of the login's row and resets both filenames to "null", dropping any
	 * recorded thumbnail name. It never inserts, so a login without a row yields 0.
	 */
	public int updateAvatarRecord(final String vippie_login, String timestamp, String downloaded_state) {
		ContentValues values = new ContentValues();
		values.put("vippie_login", vippie_login);
		values.put("avatar_last_change", timestamp);
		values.put("downloaded", downloaded_state);
		values.put("avatar_thumbnail_fialename", "null");
		values.put("avatar_filename", "null");
		int num = database.update("vippie_avatars", values,
				"vippie_login" + " = ?", new String[] { vippie_login });
		return num;
	}

	public interface AvatarDownloadListener {

		/**
		 * Callback method to inform about avatar download success.
		 */
		void onSuccess();

		/**
		 * Callback method to inform about avatar download failure.
		 */
		void onFailure();
	}

	/**
	 * Only registration status changes are acted on; the other listener events are ignored.
	 */
	@Override public void onRegistered() {

	}

	@Override public void onUnregistered() {

	}

	@Override public void onConnected() {

	}

	@Override public void onDisconnected() {

	}

	@Override public void onManagerChanged(SipManager2 oldManager) {

	}

	@Override public void onRegistrationStatusChanged(int newStatus, int previousStatus, String reason) {
		// Acts only on a transition into 200 from any other status, not on a repeated 200 report.
		if ((newStatus == 200 && previousStatus != 200)) {
			Log.d("AvatarsManager: sip changed from unregistered into registered so init()");
			Log.d("AvatarManager called init");

			// The first check fetches from the earliest threshold at once. It then saves
			// first_avatar_check as false to the settings file, so later registrations take the
			// scheduled path.
			if (VippieApplication.getSettings().isFirstAvatarCheck()) {
				Log.d("AvatarManager first avatar check");
				fetchAvatarList("1900-01-01T00:00:00");
				// Setting for next runs
				AppSettings appSettings = VippieApplication.getSettings().getAppSettings();
				appSettings.getSetting("first_avatar_check").setBoolean(false);
				appSettings.writeToFile();
			} else {
				// The formatted UTC time is only logged. The scheduled check takes its threshold
				// from the database instead.
				DateFormatter sdf = new DateFormatter("yyyy-MM-dd'T'HH:mm:ss");
				sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
				Date now = new Date(System.currentTimeMillis());
				Log.d("AvatarManager current timestamp: " + sdf.formatDate(now));
				scheduleCheck();
			}
		}

	}
}
