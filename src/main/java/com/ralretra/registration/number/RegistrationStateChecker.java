/*
 * Asks the server for the current registration state. get posts the given value as "udid" to the
 * resolved "/ds.ashx" URL and hands the parsed result to the RegistrationResultCallback. It blocks
 * on the network, which is why RegistrationHandler runs it on a new thread.
 */
package com.ralretra.registration.number;

import com.ralretra.VippieApplication;
import com.ralretra.commons.util.Log;
import com.ralretra.networking.http.FastPostHttp;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks registration progress status on the server
 * 
 */
public final class RegistrationStateChecker
{
	RegistrationResultCallback handler;

	public final class RegistrationState
	{
		public int		code;
		public String	state;

		public RegistrationState(String state, int code)
		{
			this.code = code;
			this.state = state;
		}

		@Override
		public final String toString()
		{
			return "registration state: " + code + " " + state;
		}
	}

	public RegistrationStateChecker(RegistrationResultCallback handler)
	{
		this.handler = handler;
	}

	/**
	 * RegistrationHandler passes its device id here, and the same value comes back as the phone
	 * argument of onResult.
	 */
	public final void get(String number)
	{

		// generate state request data
		List<NameValuePair> params = new ArrayList<NameValuePair>(1);
		params.add(new BasicNameValuePair("udid", number));

		String response = "";

		FastPostHttp post = new FastPostHttp();
		try {
			response = post.postForBody(params, VippieApplication.getNameResolver().resolveName("/ds.ashx"));
		} catch (Exception e) {
			Log.e("Error sending registration set one request ", e);
			// state -1 means error, wait and poll registration later
			handler.onResult(number, new RegistrationState("error", -1));
		}

		// After a failed request the response is still "", so only the error result is delivered.
		// A reply of three characters or fewer, or one without "s" and "c", produces no callback,
		// and then RegistrationTestCallback schedules no further poll.
		if (response.length() > 3)
		{
			try {
				JSONObject obj = new JSONObject(response);
				String state = obj.getString("s");
				int code = Integer.parseInt(obj.getString("c"));
				handler.onResult(number, new RegistrationState(state, code));
			} catch (JSONException e) {
				Log.d("RegistrationSmsStateCheck: error or not a JsonObject " + response);
				e.printStackTrace();
			}
		}
	}
}
