package com.ralretra.registration.number;

import com.ralretra.VippieApplication;
import com.ralretra.commons.util.Log;
import com.ralretra.networking.http.AuthenticatedFastPostHttp;
import com.ralretra.networking.http.FastPostHttp;
import com.ralretra.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registration start thread
 * 
 */
final class RegistrationStep1Thread extends Thread
{
	final RegistrationHandler		handler;
	final String					code;
	final RegistrationNumber		number;
	final boolean					useSpn;

	RegistrationStep1Thread(RegistrationHandler handler, RegistrationNumber info, String code, boolean useSpn)
	{
		this.handler = handler;
		this.number = info;
		this.code = code;
		this.useSpn = useSpn;
	}

	/**
	 * Blocks on HTTP, so it runs on its own thread; every result reaches the listener from this
	 * thread.
	 */
	public void run()
	{

		// build query

		List<NameValuePair> params = new ArrayList<NameValuePair>(5);

		params.add(new BasicNameValuePair("os", "and"));
		params.add(new BasicNameValuePair("udid", handler.deviceId));
		params.add(new BasicNameValuePair("cc", number.countryCode));
		params.add(new BasicNameValuePair("cn", number.countryIso));
		params.add(new BasicNameValuePair("pn", number.rawNumber));

		// fb and gl are sent only when set.
		if (!StringUtils.isNull(number.facebookId)) {
			params.add(new BasicNameValuePair("fb", number.facebookId));
		}

		if (!StringUtils.isNull(number.googleId)) {
			params.add(new BasicNameValuePair("gl", number.googleId));
		}

		// here is where step1 and login differs
		params.add(new BasicNameValuePair("code", code));
		Log.d("RegistrationHandler: step 1" + params.toString());

		String response = "";

		FastPostHttp post = null;
		String url = null;
		// useSpn selects an authenticated post to spn.ashx; otherwise an unauthenticated post goes
		// to register.ashx.
		if (useSpn)
		{
			post = new AuthenticatedFastPostHttp();
			url = VippieApplication.getNameResolver().resolveName("/spn.ashx");
		}
		else
		{
			post = new FastPostHttp();
			url = VippieApplication.getNameResolver().resolveName("/register.ashx");
		}

		try {
			response = post.postForBody(params, url);
			// An empty reply becomes "001". That parses to 1 and reaches the case 1 branch below;
			// a failed request becomes "500" and reaches the network error branch.
			if (StringUtils.isNull(response)) {
				// empty response
				response = "001";
			}
		}
		catch (Exception e) {
			Log.e("Error sending registration set one request ", e);
			response = "500";
		}

		// json response contains username and pass

		if (response.length() > 3)
		{
			// Replies longer than 3 chars are read as JSON with "l" and "p". A missing key or
			// non-JSON text is logged and reported through onUnknownError.
			try {
				JSONObject obj = new JSONObject(response);
				String login = obj.getString("l");
				String pass = obj.getString("p");

				boolean loginOrPassFault = StringUtils.isNull(pass) ||
						StringUtils.isNull(login);

				if (!loginOrPassFault) {
					handler.listener.onLoginReceived(login, pass, number);
					handler.saveState(number, "1100");
				} else {
					handler.listener.onCredentialsMissing();
					Log.d("RegistrationHandler: login:" + login + " pass:" + (StringUtils.isNull(pass) ? pass : "***"));
				}
			} catch (JSONException e) {
				Log.d("Registration Activity: error or not a JsonObject " + response);
				e.printStackTrace();
				handler.listener.onUnknownError();
			}
		}
		// error code response
		else
		{
			// Replies of 3 chars or less are status codes; a non-number leaves 0 and ends in
			// onUnknownError.
			int stCode = 0;
			try {
				stCode = Integer.parseInt(response);
				Log.d("RegistrationActivity: step 1 response code " + response);
			} catch (Exception e) {
				e.printStackTrace();
			}

			switch (stCode)
			{

				// birthdate
				case 1:
					handler.listener.onBirthdateRequired();
					break;
				// in progress
				case 201:
					handler.listener.onRegistrationInProgress();
					// State is saved only for 201, 202, 421, 422 and 403; the other codes leave
					// the previous saved state as it was.
					handler.scheduleRetry();
					handler.saveState(number, response);
					break;
				// number already verified
				case 202:
					handler.listener.onNumberAlreadyVerified();
					handler.saveState(number, response);
					break;
				// code required
				case 421:
					handler.reportCodeRequired();
					handler.saveState(number, response);
					break;
				// wrong phone number
				case 422:
					handler.reportNumberRejected(number);
					handler.saveState(number, response);
					break;
				// number verified on another device
				case 414:
					handler.reportNumberRejected(number);
					break;
				// number in device's contacts
				case 427:
					handler.listener.onNumberInContacts(number);
					break;
				// {"error":"ErrorNumberInUse"}
				case 403:
					handler.listener.onNumberInUse(number);
					handler.saveState(number, response);
					break;
				case 441:
					handler.listener.onProxyError();
					break;
				// no wifi connection
				case 436:
					handler.listener.onNoWifi();
					break;
				// network error
				case 500:
					handler.listener.onNetworkError();
					break;

				// unknown error
				default:
					handler.listener.onUnknownError();

			}
		}

	}
}
