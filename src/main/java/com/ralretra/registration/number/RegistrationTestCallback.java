package com.ralretra.registration.number;

import com.ralretra.commons.util.Log;

/**
 * Gets callback from registration state checker thread
 * 
 */
final class RegistrationTestCallback implements RegistrationResultCallback
{
	final RegistrationHandler	handler;
	final RegistrationNumber	number;
	final String				code;

	RegistrationTestCallback(RegistrationHandler handler, RegistrationNumber number, String code)
	{
		this.handler = handler;
		this.number = number;
		this.code = code;
	}

	@Override
	public void onResult(String phone, RegistrationStateChecker.RegistrationState state)
	{
		RegistrationHandler hand = handler;
		RegistrationNumber number = this.number;
		Log.e("Registration test: " + phone + " " + state.toString());
		// Codes 0, 4, 6, 9, 11 and 15 end polling. Any other code, including -1 from a failed
		// request, schedules another poll until the 120 s limit in scheduleRetry.
		switch (state.code)
		{
		case 0:
			hand.listener.onVerificationResult(true, number);
			break;
		// on state call
		case 15:
		// W verification (you are calling)
		case 11:
		// error in operator
		case 9:
			hand.reportCodeRequired();
			break;
		// user didn't complete registration
		case 4:
		// verification not possible
		case 6:
			hand.listener.onVerificationResult(false, number);
			break;
		// init or pending
		default:
			hand.scheduleRetry();
		}
	}
}
