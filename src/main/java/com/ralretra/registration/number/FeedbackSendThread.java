/*
 * Sends a feedback report on its own thread: run posts the phone number, device id, email, OS
 * release, device name and app version to the resolved "/nc.ashx" URL. It reports the outcome once
 * through handler.listener.onFeedbackSent. The callback fires on this worker thread, so a listener
 * that touches UI has to switch threads itself.
 */
package com.ralretra.registration.number;

import android.os.Build;

import com.ralretra.VippieApplication;
import com.ralretra.commons.util.Log;
import com.ralretra.networking.http.FastPostHttp;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

final class FeedbackSendThread extends Thread
{
	final RegistrationHandler		handler;
	final String					phoneNumber;
	final String					deviceId;
	final String					email;

	FeedbackSendThread(RegistrationHandler handler, String phoneNumber, String deviceId, String email)
	{
		this.handler = handler;
		this.phoneNumber = phoneNumber;
		this.deviceId = deviceId;
		this.email = email;

	}

	public void run()
	{
		// build query

		List<NameValuePair> params = new ArrayList<NameValuePair>(6);
		params.add(new BasicNameValuePair("pn", phoneNumber));
		params.add(new BasicNameValuePair("os", "and"));
		params.add(new BasicNameValuePair("osvn", Build.VERSION.RELEASE));
		params.add(new BasicNameValuePair("d", Build.DEVICE));
		params.add(new BasicNameValuePair("vvn", VippieApplication.getVersionName()));
		params.add(new BasicNameValuePair("udid", deviceId));
		params.add(new BasicNameValuePair("em", email));
		FastPostHttp post = new FastPostHttp();
		try {
			String response = post.postForBody(params, VippieApplication.getNameResolver().resolveName("/nc.ashx"));
			Log.d("FeedbackActivity: feedback send response" + response);
			// Only a body exactly equal to "200" counts as sent; any other text, including "200"
			// with surrounding whitespace or a null body, reports false.
			if ("200".equals(response)) {
				handler.listener.onFeedbackSent(true);
			} else {
				handler.listener.onFeedbackSent(false);
			}
		} catch (Exception e) {
			// A request that throws is logged and reported as not sent.
			Log.e("Error setting voicemail attachmend send email ", e);
			handler.listener.onFeedbackSent(false);
		}
	}
}
