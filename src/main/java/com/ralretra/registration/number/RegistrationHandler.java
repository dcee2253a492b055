/*
 * Drives phone-number registration. startRegistration reads the state last saved for the number
 * and either starts a RegistrationStep1Thread or reacts to the saved code. Worker threads report
 * results through the RegistrationView listener and persist codes with saveState, and
 * scheduleRetry polls the server state through a delayed Android Handler message. init must run
 * before any method that reads or writes preferences, and finish commits and cancels pending
 * polls.
 */
package com.ralretra.registration.number;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.ralretra.commons.util.Log;

public final class RegistrationHandler
{
	private Context							context;
	public SharedPreferences.Editor			prefsEditor;
	/**
	 * When the one-argument constructor is used, this holds a listener whose callbacks do nothing.
	 */
	RegistrationView						listener;
	/**
	 * Holds the previous rung of the poll delay ladder, not the next delay: 1000 means no poll has
	 * been scheduled since the last reset.
	 */
	private int								retryDelay		= 1000;																				// initial
																																				// delay
	private int								totalWaitTime	= 0;																				// 120
																																				// sec
	private SharedPreferences				prefs;
	RegistrationNumber						currentNumber;
	String									deviceId;
	private String							pendingCode;
	/**
	 * Created with the no-argument Handler constructor, so it binds to the Looper of the thread
	 * that constructs RegistrationHandler. Message what 1 carries a RegistrationResultCallback and
	 * runs the blocking server state check on a new thread.
	 */
	private Handler							handler			= new Handler() {
																@Override
																public final void handleMessage(Message msg)
																{
																	switch (msg.what)
																	{
																		case 1:
																			RegistrationResultCallback met = (RegistrationResultCallback) msg.obj;
																			final RegistrationStateChecker registrationSmsStateCheck = new RegistrationStateChecker(met);
																			new Thread(new Runnable() {
																				@Override
																				public void run()
																				{
																					registrationSmsStateCheck.get(deviceId);
																				}
																			}).start();
																		default:
																			break;
																	}
																}
															};

	public RegistrationHandler(Context context)
	{
		this.context = context;

		this.listener = new RegistrationView() {

			@Override
			public void onStep2Failed()
			{
			}

			@Override
			public void onVerificationFailed()
			{
			}

			@Override
			public void onCodeRequired()
			{
			}

			@Override
			public void onNumberInContacts(RegistrationNumber number)
			{
			}

			@Override
			public void onCredentialsMissing()
			{
			}

			@Override
			public void onNumberRejected(RegistrationNumber number)
			{
			}

			@Override
			public void onUnknownError()
			{
			}

			@Override
			public void onNumberVerified(RegistrationNumber number)
			{
			}

			@Override
			public void onRegistrationCompleted(String login, String password, RegistrationNumber registrationNumber)
			{
			}

			@Override
			public void onNetworkError()
			{
			}

			@Override
			public void onNumberInUse(RegistrationNumber number)
			{
			}

			@Override
			public void onFeedbackSent(boolean success)
			{
			}

			@Override
			public void onEulaRequired()
			{
			}

			@Override
			public void onRegistrationInProgress()
			{
			}

			@Override
			public void onNumberAlreadyVerified()
			{
			}

			@Override
			public void onNoWifi()
			{
			}

			@Override
			public void onProxyError()
			{
			}

			@Override
			public void onBirthdateRequired()
			{
			}

			@Override
			public void onVerificationResult(Boolean result, RegistrationNumber number)
			{
			}

			@Override
			public void onLoginReceived(String login, String password, RegistrationNumber number)
			{
				Log.d("");
			}

		};
	}

	public RegistrationHandler(Context context, RegistrationView listener)
	{
		this.context = context;
		this.listener = listener;
	}

	/**
	 * Reset retry state
	 */
	private void resetRetryState()
	{
		// Removing what-1 messages cancels any queued poll, so a restart or finish does not leave
		// an older callback firing later.
		handler.removeMessages(1);
		totalWaitTime = 0;
		retryDelay = 1000;
	}

	/**
	 * Initializes handler before accessing shared preferences
	 * 
	 * @param id
	 */
	public final void init(String id)
	{
		prefs = context.getSharedPreferences("registration_prefs_vippie", Context.MODE_PRIVATE);
		this.prefsEditor = prefs.edit();
		deviceId = id;
	}

	/**
	 * Clean up actions, resets retry state and commits preferences editor
	 */
	public final void finish()
	{
		prefsEditor.commit();
		resetRetryState();
	}

	/**
	 * Gets key state from shared preferences
	 * 
	 * @param key
	 * @return state
	 */
	final String getSavedState(String key)
	{
		// The "-1" default marks a number with no saved state, which startRegistration treats as a
		// fresh start.
		return prefs.getString(key, "-1");
	}

	/**
	 * Starts registration procedure
	 * 
	 * @param number
	 * @param code
	 * @param useSpn
	 */
	public final void startRegistration(RegistrationNumber number, String code, boolean useSpn)
	{
		this.currentNumber = number;
		this.pendingCode = code;
		resetRetryState();
		// States are keyed by the raw number, so each number keeps its own last server code.
		String savedState = getSavedState(currentNumber.rawNumber);
		Boolean success = false;
		if ("-1".equals(savedState))
		{
			success = true;
			retryDelay = 1000;
		}
		else
		{
			// Code "-2" takes the checkSavedState path: a saved 202 calls onNumberVerified and a
			// saved 421 does nothing, and in both cases no step 1 starts.
			if (code.equals("-2"))
			{
				success = checkSavedState(savedState, number);
			}
			else
			{
				success = resumeFromSavedState(savedState, number);
			}
		}

		if (success)
		{
			RegistrationStep1Thread step1thread = new RegistrationStep1Thread(this, currentNumber, code, useSpn);
			step1thread.start();
		}
	}

	/**
	 * Resolves the saved state when the code is "-2"
	 * 
	 * @param savedState
	 * @param number
	 * @return whether registration step 1 should start
	 */
	private Boolean checkSavedState(String savedState, RegistrationNumber number)
	{
		int savedCode = 0;

		try
		{
			// An unparsable state leaves savedCode at 0, which falls to the default branch and
			// starts step 1.
			savedCode = Integer.valueOf(savedState);
		}
		catch (Exception e)
		{
			Log.e("RegistrationHandler: error parsing saved state (int convertison error): " + savedState);
		}

		Boolean success 		= false;		
		
		switch (savedCode)
		{
		// number already verified
		case 202:
			listener.onNumberVerified(number);
			break;
		// code required
		case 421:
			break;
			
		default:
			Log.e("RegistrationHandler: starting callback, last state was: " + savedState);
			success = true;
		}		
		return success;
	}

	/**
	 * Resolves the saved state for any code other than "-2"
	 * 
	 * @param savedState
	 * @param number
	 * @return whether registration step 1 should start
	 */
	private boolean resumeFromSavedState(String savedState, RegistrationNumber number)
	{
		boolean success = true;

		int stCode = 0;
		try
		{
			stCode = Integer.parseInt(savedState);
			Log.d("RegistrationActivity: on saved state " + stCode);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// Any code not listed here, such as "1100" or "403", keeps success true, so step 1 runs.
		// 201 takes the false returned by scheduleRetry and waits for the poll instead.
		switch (stCode)
		{
		// in progress
		case 201:
			listener.onRegistrationInProgress();
			success = scheduleRetry();
			break;
		// wrong phone number
		case 422:
			reportNumberRejected(number);
			success = false;
			break;
		case 414:
			reportNumberRejected(number);
			success = false;
			break;
		// code required
		case 421:
			reportCodeRequired();
			success = false;
			break;
		}
		return success;
	}

	/**
	 * Schedules registration test after an interval starting with 2 sec and up to 10 sec
	 * 
	 * @return always false
	 */
	final boolean scheduleRetry()
	{
		// Delays go 2 s, 5 s, then 10 s each time, so totals run 2000, 7000, 17000, 27000 and so
		// on. The call that sees 117000 still schedules one more poll, reaching 127000, and the
		// next call schedules nothing: 14 polls in all.
		boolean timeout = totalWaitTime > 120 * 1000;

		if (!timeout)
		{
			int delay = 0;

			String code = pendingCode;
			RegistrationNumber number = currentNumber;

			RegistrationTestCallback met = new RegistrationTestCallback(this, number, code);

			switch (retryDelay)
			{
			case 1000:
				this.retryDelay = 2000;
				delay = 2000;
				break;
			case 2000:
				this.retryDelay = 5000;
				delay = 5000;
				break;
			case 5000:
				this.retryDelay = 10000;
				delay = 10000;
				break;
			case 10000:
				delay = 10000;
				break;
			}

			Message msg = handler.obtainMessage(1, met);
			totalWaitTime += delay;
			handler.sendMessageDelayed(msg, delay);
		}

		return false;
	}

	final void reportNumberRejected(RegistrationNumber number)
	{
		listener.onNumberRejected(number);
	}

	final void reportCodeRequired()
	{
		listener.onCodeRequired();
	}

	/**
	 * Saves state to preferences
	 * 
	 * @param number
	 * @param state
	 */
	final void saveState(RegistrationNumber number, String state)
	{
		prefsEditor.putString(number.rawNumber, state);
		// Each save commits at once, so the state persists even if finish is never called.
		prefsEditor.commit();
	}

	/**
	 * Password comes first in this signature but the listener receives login first; callers pass
	 * (pass, login, number).
	 */
	final void handleCredentials(String password, String login, RegistrationNumber number)
	{
		listener.onRegistrationCompleted(login, password, number);
		saveState(number, "1100");	
	}

}
