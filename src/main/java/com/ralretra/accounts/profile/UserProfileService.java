/*
 * Talks to the profile endpoints over HTTP POST. fetchProfile URL-decodes and parses the profile
 * body. saveProfile and postProfileEmail send fields to /pd.ashx and read the reply as an integer
 * code, and setUsername posts to /un.ashx. It also stores the email and registration user name in
 * local app settings and loads the avatar bitmap from storage. A static listener list is notified
 * by saveProfile after each attempt, successful or not.
 */
package com.ralretra.accounts.profile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ralretra.VippieApplication;
import com.ralretra.commons.util.Log;
import com.ralretra.networking.http.FastPostHttp;
import com.ralretra.settings.AppSettings;
import com.ralretra.settings.SipSettings;
import com.ralretra.util.DateFormatter;
import com.ralretra.util.StorageUtils;
import com.ralretra.util.StringUtils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers for profile HTTP calls. Every request sends the user name as "l" and the
 * password as "p" first.
 */
public final class UserProfileService {
	/**
	 * Created by the first addListener; notifyListeners skips it while null.
	 */
	private static ArrayList<ProfileChangeListener>	listeners;
	private final static DateFormatter				DATE_FORMAT	= new DateFormatter("yyyy-MM-dd");

	/**
	 * Returns null when the request throws, the body is null, or decoding or parsing throws;
	 * callers such as ProfileFetchTask must handle null.
	 */
	public static JSONObject fetchProfile() {
		JSONObject jsonObject = null;

		try {
			String profileJsonStr = requestProfileRaw();
			if (profileJsonStr != null) {
				// The body arrives URL-encoded and is decoded as UTF-8 first, e.g. %7B%22fn%22
				// becomes {"fn".
				profileJsonStr = URLDecoder.decode(profileJsonStr, "UTF-8");
				jsonObject = new JSONObject(profileJsonStr);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * Returns the server's integer reply, or -1 when the post or the integer parse fails.
	 */
	public static int saveProfile(Context context, UserProfile profile) {
		List<NameValuePair> params = new ArrayList<NameValuePair>(11);

		SipSettings sipSettings = VippieApplication.getSettings();
		params.add(new BasicNameValuePair("l", sipSettings.getUserName()));
		params.add(new BasicNameValuePair("p", sipSettings.getPassword()));
		// Empty fields go out as the literal NULL, which the UserProfile JSON constructor turns
		// back into empty names.
		params.add(new BasicNameValuePair("fn", nullIfEmpty(profile.firstName)));
		params.add(new BasicNameValuePair("ln", nullIfEmpty(profile.lastName)));
		params.add(new BasicNameValuePair("em", nullIfEmpty(profile.email)));
		// Country is sent as is, without the NULL substitution.
		params.add(new BasicNameValuePair("co", profile.country));
		params.add(new BasicNameValuePair("ci", nullIfEmpty(profile.city)));
		params.add(new BasicNameValuePair("sx", nullIfEmpty(profile.gender)));
		params.add(new BasicNameValuePair("tz", nullIfEmpty(String.valueOf(profile.timezone))));
		// bd is sent as yyyy-MM-dd via DATE_FORMAT unless formatBirthDate's text equals
		// 1900-01-01, in which case NULL is sent.
		if (!profile.formatBirthDate(context).equals("1900-01-01")) {
			String date = DATE_FORMAT.formatDate(profile.birthDate);
			params.add(new BasicNameValuePair("bd", date));
		} else {
			params.add(new BasicNameValuePair("bd", "NULL"));
		}
		boolean isSpecialPromo = profile.promoFlag == 1;
		// sp is "1" for promo value 1, otherwise String.valueOf(false), the text "false".
		params.add(new BasicNameValuePair("sp", isSpecialPromo ? "1" : String.valueOf(UserProfile.DEFAULT_PROMO_FLAG)));
		int rc1 = -1;
		// the first two entries are the credentials and are kept out of the log
		Log.d("MyProfileManager setProfile: " + params.subList(2, params.size()).toString());
		FastPostHttp fph = new FastPostHttp();
		try {
			rc1 = Integer.parseInt(fph.postForBody(params, VippieApplication.getNameResolver().resolveName("/pd.ashx")));
			Log.d("response from setProfile from userProfile: " + rc1);
		} catch (Exception ex) {
			Log.e(ex);
		}
		// Listeners are told even when the post failed and rc1 is -1.
		notifyListeners(profile);
		return rc1;
	}

	private static String nullIfEmpty(String string) {
		if (StringUtils.isNull(string)) {
			return "NULL";
		} else {
			return string;
		}
	}

	public static void saveProfileEmail(String email) {
		AppSettings appSettings = VippieApplication.getSettings().getAppSettings();
		appSettings.getSetting("my_profile_email").value = email;
		appSettings.writeToFile();
	}

	public static String getProfileEmail() {
		return VippieApplication.getSettings().getAppSettings().getSetting("my_profile_email").value;
	}

	public static void saveRegistrationUsername(String username) {
		AppSettings appSettings = VippieApplication.getSettings().getAppSettings();
		appSettings.getSetting("settings_key_registration_username").value = username;
		appSettings.writeToFile();

	}

	public static int postProfileEmail(String email) {
		// Unlike saveProfile, a failed post or parse returns 0 here.
		int rc = 0;
		List<NameValuePair> params = new ArrayList<NameValuePair>(5);

		SipSettings sipSettings = VippieApplication.getSettings();
		params.add(new BasicNameValuePair("l", sipSettings.getUserName()));
		params.add(new BasicNameValuePair("p", sipSettings.getPassword()));
		params.add(new BasicNameValuePair("em", email));
		FastPostHttp fph = new FastPostHttp();
		try {
			rc = Integer.parseInt(fph.postForBody(params, VippieApplication.getNameResolver().resolveName("/pd.ashx")));
			Log.d("response from setProfile: " + rc);
		} catch (Exception ex) {
			Log.e(ex);
		}
		return rc;
	}

	/**
	 * Returns the raw body, or null if the post threw.
	 */
	private static String requestProfileRaw() {
		List<NameValuePair> params = new ArrayList<NameValuePair>(2);
		SipSettings sipSettings = VippieApplication.getSettings();
		params.add(new BasicNameValuePair("l", sipSettings.getUserName()));
		params.add(new BasicNameValuePair("p", sipSettings.getPassword()));
		FastPostHttp fph = new FastPostHttp();
		String body = null;
		try {
			body = fph.postForBody(params, VippieApplication.getNameResolver().resolveName("/profile.ashx"));
			Log.d("response from Request profile: " + body);
		} catch (Exception ex) {
			Log.e(ex);
		}
		return body;
	}

	/**
	 * Returns the raw reply, or null when the post throws; the null is still logged.
	 */
	public static String setUsername(String username) {
		List<NameValuePair> params = new ArrayList<NameValuePair>(3);
		SipSettings sipSettings = VippieApplication.getSettings();
		params.add(new BasicNameValuePair("l", sipSettings.getUserName()));
		params.add(new BasicNameValuePair("p", sipSettings.getPassword()));
		params.add(new BasicNameValuePair("un", username));
		FastPostHttp fph = new FastPostHttp();
		String body = null;
		try {
			body = fph.postForBody(params, VippieApplication.getNameResolver().resolveName("/un.ashx"));
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		Log.d("response from set User profile: " + body);
		return body;
	}

	public static String buildAlertMessage(String code, String message) {
		// E.g. code "42" and message "Saved" give <alc>42</alc><text>Saved</text>.
		return String.format("<alc>%s</alc><text>%s</text>", code, message);
	}

	public static Bitmap loadAvatar() {
		SipSettings sipSettings = VippieApplication.getSettings();
		String userName = sipSettings.getUserName();
		// The path is the avatars directory plus user name plus "av.jpg".
		// BitmapFactory.decodeFile returns null if the file is missing or cannot be decoded.
		String avatarPath = StorageUtils.resolvePath("avatars/") + userName + "av.jpg";
		return BitmapFactory.decodeFile(avatarPath);
	}

	public interface ProfileChangeListener {
		public void onProfileChanged(UserProfile newProfile);
	}

	/**
	 * Calls listeners in the order they were added, on the caller's thread.
	 */
	public static void notifyListeners(UserProfile newProfile) {
		if (listeners != null) {
			for (int i = 0; i < listeners.size(); i++) {
				listeners.get(i).onProfileChanged(newProfile);
			}
		}
	}

	public static void addListener(ProfileChangeListener profileChangeListener) {
		if (listeners == null) {
			listeners = new ArrayList<UserProfileService.ProfileChangeListener>();
		}
		listeners.add(profileChangeListener);
	}

	public static void removeListener(ProfileChangeListener profileChangeListener) {
		listeners.remove(profileChangeListener);
	}
}
