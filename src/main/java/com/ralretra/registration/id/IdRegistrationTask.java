/*
 * Registers a new account id on a worker thread started by IdRegistrationHandler.start. It posts
 * os, un, up, em and a fixed code of -3 to the handler's registerPath, parses the whole reply as
 * an integer, and maps it to one listener callback. The callback falls between showProgress and
 * hideProgress. A failed or empty request is replaced by NETWORK_ERROR, so it ends in
 * onNetworkError.
 */
package com.ralretra.registration.id;

import com.ralretra.VippieApplication;
import com.ralretra.commons.util.Log;
import com.ralretra.networking.http.FastPostHttp;
import com.ralretra.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

final class IdRegistrationTask extends Thread {

	final IdRegistrationHandler handler;

	final String username;

	final String password;

	final String email;

	/**
	 * Constructs Registration user/pass task.
	 * @param handler
	 * @param username
	 * @param password
	 * @param email 
	 */
	IdRegistrationTask(final IdRegistrationHandler handler, final String username, final String password, final String email) {
		this.handler = handler;
		this.username = username;
		this.password = password;
		this.email = email;
	}

	@Override
	public void run() {
		String response;
		// The capacity of 5 matches the five parameters added below.
		List<NameValuePair> params = new ArrayList<NameValuePair>(5);
        params.add(new BasicNameValuePair("os", "and"));
        params.add(new BasicNameValuePair("un", this.username));
        params.add(new BasicNameValuePair("up", this.password));
        params.add(new BasicNameValuePair("em", this.email));
        // Concatenating with the empty string sends the value as the text "-3".
        params.add(new BasicNameValuePair("code", ""+ -3));
        Log.d("RegistrationHandler: id registration " + this.username);
        this.handler.listener.showProgress();
		FastPostHttp fhtp = new FastPostHttp();
		try {
			response = fhtp.postForBody(params, VippieApplication.getNameResolver().resolveName(this.handler.registerPath));
			// When StringUtils.isNull flags the body, it becomes "001", which parses to 1 below
			// and selects onNetworkError.
			if (StringUtils.isNull(response))
				response = new String(IdRegistrationHandler.NETWORK_ERROR);
		} catch (Exception e) {
			Log.e("Error sending registration by id request ", e);
			response = new String(IdRegistrationHandler.NETWORK_ERROR);
		}
		// Code stays 0 when the reply is not a plain integer, so JSON or text bodies end in
		// onUnknownError.
		int code = 0;
		try {
			code = Integer.parseInt(response);
			Log.d("RegistrationActivityId: register response code " + response);
		} catch (Exception e) {
			e.printStackTrace();
		}
		switch (code) {
			case 1:
				this.handler.listener.onNetworkError();
				break;
			case 201:
				// Only status 201 counts as success, and the listener gets the username and
				// password this task was given.
				this.handler.listener.onRegistered(this.username, this.password);
				break;
			case 408:
				this.handler.listener.onRegisterCode408();
				break;
			case 409:
				this.handler.listener.onRegisterCode409();
				break;
			case 410:
				this.handler.listener.onRegisterCode410();
				break;
			default:
				this.handler.listener.onUnknownError();
				break;
		}
		// This runs after every branch, so each showProgress is matched by one hideProgress.
		this.handler.listener.hideProgress();
	}

}
