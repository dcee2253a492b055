/*
 * Submits the verification code for a number on a worker thread. run posts device, OS and number
 * fields with the code, using an authenticated poster and "/spn.ashx" when useSpn is set and
 * "/register.ashx" otherwise. It turns the reply into listener callbacks. Credentials from a JSON
 * reply, or those already held in the app settings on a plain "200", go through
 * handler.handleCredentials, which reports completion and saves state "1100".
 */
package com.ralretra.registration.number;

import android.os.Build;

import com.ralretra.VippieApplication;
import com.ralretra.commons.util.Log;
import com.ralretra.networking.http.AuthenticatedFastPostHttp;
import com.ralretra.networking.http.FastPostHttp;
import com.ralretra.registration.InputValidator;
import com.ralretra.util.StringUtils;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Step 2
 * 
 */
final class RegistrationStep2Thread extends Thread
{
	final RegistrationHandler		handler;
	final String					code;
	final RegistrationNumber		number;
	final boolean					useSpn;

	RegistrationStep2Thread(RegistrationHandler handler, RegistrationNumber info, String code, boolean useSpn)
	{
		this.handler = handler;
		this.number = info;
		this.code = code;
		this.useSpn = useSpn;
	}

	public void run()
	{
		// build query

		List<NameValuePair> params = new ArrayList<NameValuePair>(8);

		// random password below
		String allowedChars = "abcdefghijklmnopqrstuwxyz" + "12345678901234567890" + "ABCDEFGHIJKLMNOPQRSTUWXYZ";

		Random random = new SecureRandom();
		int attempt = 0;
		while (true)
		{
			String pass = "";
			for (int i = 0; i < 13; i++)
			{

				int randomInt = random.nextInt(allowedChars.length());

				pass = pass + allowedChars.charAt(randomInt);

			}
			attempt++;

			if (InputValidator.isStrongPassword(pass))
			{
				System.out.println("pass generation count " + attempt);
				break;
			}
		}

		// random password above

		String udid = handler.deviceId;

		params.add(new BasicNameValuePair("os", "and"));
		params.add(new BasicNameValuePair("osvn", Build.VERSION.RELEASE));
		params.add(new BasicNameValuePair("udid", udid));
		// Unlike the step 1 and login requests, the device field here is manufacturer plus model
		// rather than Build.DEVICE.
		params.add(new BasicNameValuePair("d", Build.MANUFACTURER + " " + Build.MODEL));
		params.add(new BasicNameValuePair("cc", number.countryCode));
		params.add(new BasicNameValuePair("cn", number.countryIso));
		params.add(new BasicNameValuePair("pn", number.rawNumber));

		// step 2
		params.add(new BasicNameValuePair("code", code));

		Log.d("RegistrationHandler step 2: " + params.toString());

		String response = "";

		FastPostHttp post = null;
		String url = null;
		// useSpn switches both the poster class and the endpoint; the parameters are the same
		// either way.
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

		try
		{
			response = post.postForBody(params, url);
			// a long response carries the credentials, keep it out of the log
			Log.d("response: " + (response != null && response.length() >= 7 ? "***" : response));
			// An empty reply becomes "001": onStep2Failed and then onBirthdateRequired. A failed
			// request becomes "500": onStep2Failed and then onNetworkError.
			if (StringUtils.isNull(response))
			{
				response = "001";
			}
		}
		catch (Exception e)
		{
			Log.e("Error sending registration set one request ", e);
			response = "500";
		}

		// JSON response containing login and pass
		if (response.length() >= 7)
		{
			String pass = "";
			String login = "";
			try
			{
				JSONObject obj = new JSONObject(response);
				login = obj.getString("l");
				pass = obj.getString("p");
			}
			catch (JSONException e)
			{
				Log.e(e);
			}
			// A parse failure or a missing "l" or "p" key leaves login or pass empty, so the
			// result is onCredentialsMissing rather than onUnknownError.
			if (StringUtils.isNull(pass) || StringUtils.isNull(login))
			{
				handler.listener.onCredentialsMissing();
			}
			else
			{
				handler.handleCredentials(pass, login, number);
			}
		}
		// code or proxy error response
		else
		{
			// successful login
			if ("200".equals(response.trim())) {
				// A "200" reply carries no credentials, so the ones already stored in the app
				// settings are reused for completion.
				String pass = VippieApplication.getSettings().getPassword();
				String login = VippieApplication.getSettings().getUserName();
				handler.handleCredentials(pass, login, number);
			}
			else {
				int stCode = 0;
				try
				{
					// Trimming lets a code with surrounding whitespace still match; for example "
					// 412\n" parses to 412 and reaches onEulaRequired.
					stCode = Integer.parseInt(response.trim());
					Log.d("RegistrationActivity: step 2 response code " + response);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				
				// Every short reply other than 200 reports onStep2Failed first and then one more
				// specific callback. For example "405" gives onStep2Failed followed by
				// onVerificationFailed, and an unparsable reply leaves stCode at 0 and gives
				// onUnknownError.
				handler.listener.onStep2Failed();
				
				switch (stCode)
				{

					case 1:
						handler.listener.onBirthdateRequired();
						break;
					// number verification failed
					case 405:
						handler.listener.onVerificationFailed();
						break;
					// EULA
					case 412:
						handler.listener.onEulaRequired();
						break;
					// no wifi connection
					case 436:
						handler.listener.onNoWifi();
						break;
					// proxy
					case 441:
						handler.listener.onProxyError();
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

}
