/*
 * Requests login credentials for an already entered number on a worker thread. run posts the
 * device id, the country and number fields, any Facebook or Google id, and the fixed code "-4" to
 * the resolved "/register.ashx" URL. It then maps the reply to callbacks on handler.listener.
 * Credentials are saved as state "1100", and several status codes are saved through
 * handler.saveState under the raw number, which RegistrationHandler.startRegistration reads on the
 * next attempt.
 */
package com.ralretra.registration.number;

import com.ralretra.VippieApplication;
import com.ralretra.commons.util.Log;
import com.ralretra.networking.http.FastPostHttp;
import com.ralretra.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public final class LoginThread extends Thread
{

	final RegistrationHandler		handler;	
	final RegistrationNumber		number;
	
	public LoginThread(RegistrationHandler handler, RegistrationNumber info)
	{	
		this.handler = handler;
		this.number = info;
	}

	public void run()
	{

		// build query

		List<NameValuePair> params = new ArrayList<NameValuePair>(5);

		params.add(new BasicNameValuePair("os", "and"));
		params.add(new BasicNameValuePair("udid", handler.deviceId));
		params.add(new BasicNameValuePair("cc", number.countryCode));
		params.add(new BasicNameValuePair("cn", number.countryIso));
		params.add(new BasicNameValuePair("pn", number.rawNumber));

		// The fb and gl pairs are added only when present, so the request carries 6 to 8 pairs;
		// the initial list capacity of 5 is only a sizing hint.
		if (!StringUtils.isNull(number.facebookId)) {
			params.add(new BasicNameValuePair("fb", number.facebookId));
		}

		if (!StringUtils.isNull(number.googleId)) {
			params.add(new BasicNameValuePair("gl", number.googleId));
		}
		// The fixed "-4" code is what separates this request from RegistrationStep1Thread's, which
		// sends the caller's code with otherwise the same fields.
		params.add(new BasicNameValuePair("code", "-4"));
		Log.d("RegistrationHandler: login" + params.toString());

		String response = "";

		FastPostHttp post = null;
		String url = null;
		post = new FastPostHttp();
		url = VippieApplication.getNameResolver().resolveName("/register.ashx");
		

		try {
			response = post.postForBody(params, url);
			// An empty reply becomes "001", which parses to 1 and reaches onBirthdateRequired; a
			// failed request becomes "500" and reaches onNetworkError.
			if (StringUtils.isNull(response)) {
				// empty response
				response = "001";
			}
		}
		catch (Exception e) {
			Log.e("Error sending login set one request ", e);
			response = "500";
		}

		// json response contains username and pass

		if (response.length() > 3)
		{
			// Replies longer than 3 chars must be JSON with "l" and "p"; otherwise the listener
			// gets onUnknownError.
			try {
				JSONObject obj = new JSONObject(response);
				String login = obj.getString("l");
				String pass = obj.getString("p");

				boolean loginOrPassFault = StringUtils.isNull(pass) ||
						StringUtils.isNull(login);

				if (!loginOrPassFault) {
					handler.listener.onLoginReceived(login, pass, number);
					// Saving "1100" after the callback marks the number as having credentials; on
					// a later startRegistration that value matches no special case, so step 1 runs
					// again.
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
			// A short reply that is not a number leaves stCode at 0, which falls to the default
			// branch; for example "abc" ends in onUnknownError.
			int stCode = 0;
			try {
				stCode = Integer.parseInt(response);
				Log.d("RegistrationActivity: step 1 response code " + response);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Only 201, 202, 421, 422 and 403 are persisted. 201 also starts polling through
			// handler.scheduleRetry, while 414 reports rejection without saving, so the previously
			// saved state for the number stays as it was.
			switch (stCode)
			{

				// birthdate
				case 1:
					handler.listener.onBirthdateRequired();
					break;
				// in progress
				case 201:
					handler.listener.onRegistrationInProgress();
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
