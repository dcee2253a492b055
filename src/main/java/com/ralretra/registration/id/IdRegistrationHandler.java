package com.ralretra.registration.id;

import android.content.Context;

/**
 * <p>This class can not be inherited.</p>
 */
public final class IdRegistrationHandler {

	/** Response used when a request fails or returns nothing. */
	static final String NETWORK_ERROR = "001";

	/**
	 * Receives every progress and result callback from both tasks, on the task's own thread once
	 * started.
	 */
	LoginCallback listener;

	private Context context;

	String registerPath = "/register.ashx";

	String authorizePath = "/authorize.ashx";

	public IdRegistrationHandler(final Context context, final LoginCallback listener) {		
		this.context = context;
		this.listener = listener;
	}

	/**
	 * Registers a new account id on a worker thread; the result reaches the listener.
	 */
	public final void start(final String username, final String password, final String email) {
		new IdRegistrationTask(this, username, password, email).start();
	}

}
