/*
 * Logs in with an existing account id on its own thread. It posts the username and password to the
 * handler's authorizePath and reports the reply to the handler's listener, with showProgress
 * before the request and hideProgress after the outcome. A reply longer than three characters is
 * read as JSON holding a login and password. A shorter one is read as a numeric status code. A
 * failed or empty request becomes NETWORK_ERROR, so it follows the network-error path.
 */
package com.ralretra.registration.id;

import com.ralretra.VippieApplication;
import com.ralretra.commons.util.Log;
import com.ralretra.networking.http.FastPostHttp;
import com.ralretra.registration.number.RegistrationNumber;
import com.ralretra.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>This class can not be inherited.</p>
 */
final class AccountLoginTask extends Thread {

	/**
	 * Supplies both the listener that gets every outcome and the authorizePath that is posted to.
	 */
	final IdRegistrationHandler handler;

	final String username;

	final String password;

	/**
	 * Never read here except to be handed unchanged to onLoggedIn.
	 */
	final RegistrationNumber number;

	AccountLoginTask(final IdRegistrationHandler handler, final String username, final String password, final RegistrationNumber number) {
		this.handler = handler;
		this.username = username;
		this.password = password;
		this.number = number;
	}

	@Override
	public void run() {
		// Every path below assigns this before it is read, so the null never reaches length().
		String response = null;
		List<NameValuePair> params = new ArrayList<NameValuePair>(2);
		params.add(new BasicNameValuePair("un", this.username));
		params.add(new BasicNameValuePair("up", this.password));
        Log.d("RegistrationHandler: id login " + this.username);
        this.handler.listener.showProgress();
		FastPostHttp fhtp = new FastPostHttp();
		try {
			// The relative authorizePath goes through the application's name resolver before it is
			// posted.
			response = fhtp.postForBody(params, VippieApplication.getNameResolver().resolveName(this.handler.authorizePath));
			if (StringUtils.isNull(response))
				response = new String(IdRegistrationHandler.NETWORK_ERROR);
		} catch (Exception e) {
			Log.e("Error sending login by id request ", e);
			response = new String(IdRegistrationHandler.NETWORK_ERROR);
					
		}
		// Longer responses carry the account credentials as JSON, shorter ones are status codes
		if (response.length() > 3) {
			try {
				JSONObject json = new JSONObject(response);
				String login = json.getString("l");
				String loginPassword = json.getString("p");
				// Both fields must be non-empty, so a reply such as {"l":"","p":"x"} is rejected
				// rather than logged in.
				if (!"".equals(login) && !"".equals(loginPassword)) {
					this.handler.listener.onLoggedIn(login, loginPassword, this.username, this.number);
				} else {
					this.handler.listener.onLoginRejected();
				}
			} catch (JSONException e) {
				// A long body that isn't valid JSON, or that lacks l or p, is reported
				// through onUnknownError.
				Log.d("Registration Activity login id: error or not a JsonObject " + response, e);
				this.handler.listener.onUnknownError();
			}
			this.handler.listener.hideProgress();
		} else {
			// If the body is not a number, code stays 0 and falls to onUnknownError.
			int code = 0;
			try {
				// NETWORK_ERROR "001" is only three characters long, so it lands here and parses
				// to 1, which selects onNetworkError.
				code = Integer.parseInt(response);
				Log.d("RegistrationActivityId: register response code " + response);
			} catch (Exception e) {
				e.printStackTrace();
			}
			switch (code) {
				case 1:
					this.handler.listener.onNetworkError();
					break;
				// Status codes 400 and 406 both count as a rejected login.
				case 400:
				case 406:
					this.handler.listener.onLoginRejected();
					break;
				case 445:
					this.handler.listener.onLoginCode445();
					break;
				case 451:
					this.handler.listener.onLoginCode451();
					break;
				default:
					this.handler.listener.onUnknownError();
					break;
			}
			this.handler.listener.hideProgress();
		}
	}

}
