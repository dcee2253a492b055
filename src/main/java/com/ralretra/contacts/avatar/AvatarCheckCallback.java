/*
 * Handles the server's answer for one avatar check, doing for a single AvatarStatus the same row
 * update that AvatarManager.fetchAvatarList does for a list. On success, a background task upserts
 * the login's vippie_avatars row through the manager's database and helpers. With flags 1 it keeps
 * the row or resets it to "0" and requests the thumbnail. Otherwise it marks the row "1" and
 * deletes the cached image files. The manager's database must already be open, because
 * isInDatabase and the update helpers query it without a null check.
 */
package com.ralretra.contacts.avatar;

import android.content.ContentValues;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;

import com.ralretra.commons.util.Log;
import com.ralretra.networking.AvatarStatus;
import com.ralretra.networking.request.ResultListener;
import com.ralretra.util.StorageUtils;

import java.io.File;
import java.io.IOException;

import retrofit2.Response;

public final class AvatarCheckCallback implements ResultListener {

	final AvatarManager avatarManager;

	/**
	 * Used only to name the avatar in the failure log.
	 */
	final String avatarId;

	public AvatarCheckCallback(AvatarManager avatarManager, String avatarId) {
		this.avatarManager = avatarManager;
		this.avatarId = avatarId;
	}

	/**
	 * Same containment check as AvatarManager.fileIn: returns the file only when its canonical
	 * path stays inside the folder, and null otherwise or on an I/O error. For example, "../x.jpg"
	 * yields null.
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
			Log.e("AvatarCheckCallback: cannot resolve path for " + name);
		}
		return null;
	}

	/**
	 * The body is cast to AvatarStatus, and the database and file work runs in an AsyncTask's
	 * background thread.
	 */
	@Override public void onSuccess(final Response<?> response) {
		final AvatarStatus as = (AvatarStatus) response.body();
		final String vippie_login = as.login;

		new AsyncTask<Void, Void, Void>() {

			@Override protected Void doInBackground(Void... params) {
				Void aVoid = null;
				try {
					// flags 1 means the login has an avatar, the same test downloadOwnAvatar uses.
					if (as.flags == 1) {
						if (avatarManager.isInDatabase(vippie_login)) {

							String lastAlc = avatarManager.getLastChange(vippie_login);
							String newAlc = as.timestamp;
							// The row exists here, so lastAlc comes from it. A different server
							// timestamp resets the row to "0" and clears both filenames.
							if (!lastAlc.equals(newAlc)) {
								avatarManager.updateAvatarRecord(vippie_login, as.timestamp, "0");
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
							avatarManager.database.insert("vippie_avatars", null, values);
						}
						// Requested whether or not the timestamp changed, so an unchanged avatar
						// is downloaded again.
						avatarManager.downloadThumbnail(vippie_login);
					} else {

						// No avatar: the row becomes "1" so the pending-download query skips it,
						// and both cached files are removed.
						if (avatarManager.isInDatabase(vippie_login)) {
							avatarManager.updateAvatarRecord(vippie_login, as.timestamp, "1");
						} else {
							ContentValues values = new ContentValues();
							values.put("vippie_login", vippie_login);
							values.put("avatar_last_change", as.timestamp);
							values.put("downloaded", "1");
							values.put("avatar_thumbnail_fialename", "null");
							values.put("avatar_filename", "null");
							avatarManager.database.insert("vippie_avatars", null, values);
						}

						File avatarFile = fileIn("avatars/", vippie_login + ".jpg");
						if (avatarFile != null) {
							avatarFile.delete();
						}
						File thumbnailFile = fileIn("avatars/", vippie_login + "_thumbnail" + ".jpg");
						if (thumbnailFile != null) {
							thumbnailFile.delete();
						}
					}
					String state = avatarManager.getDownloadedState(vippie_login);
					Log.d("AvatarManager state for" + vippie_login + " is " + AvatarManager.describeState(state));
				} catch (SQLiteException e) {
					Log.e("AvataManager: database doesn't exist");
					e.printStackTrace();
				}
				return aVoid;
			}
		}.execute();

	}

	@Override public void onFailure(String resp) {
		Log.d("Problem during checking avatar for " + avatarId);
	}
}
