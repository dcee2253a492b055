/*
 * Completes the sync manager for a server that answers uploads with a job token and delivers
 * results later. Replies longer than three characters are treated as that token and polled with
 * mode "check" until a result arrives; the result's "add" object goes to onNewContactAdded. Plain
 * replies are judged OK only when they equal "200", and every request carries the extra "rp"
 * parameter.
 */
package com.ralretra.sip;

import android.content.Context;

import com.ralretra.VippieApplication;
import com.ralretra.commons.util.Log;
import com.ralretra.settings.SipSettings;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public final class SipContactsSyncManagerNew extends SipContactsSyncManager
{

	public SipContactsSyncManagerNew(Context context)
	{
		super(context);
	}
	
	@Override
	protected boolean applyAddResult(final String remoteResponse)
	{
		return processResponse(remoteResponse);
	}
	
	@Override
	protected boolean applyRemoveResult(final String remoteResponse)
	{
		return processResponse(remoteResponse);
	}

	@Override
	protected boolean isOkResponse(final String remoteResponse)
	{
		return "200".equals(remoteResponse);
	}

	@Override
	protected void onVerifyNotNeeded()
	{
		Log.i("SipContactsSynchronisationManager verify not needed");
	}

	@Override
	protected List<NameValuePair> buildParams(String contanctsList, String sm)
	{
		List<NameValuePair> parms = super.buildParams(contanctsList, sm);
		parms.add(new BasicNameValuePair("rp", "http"));
		return parms;
	}
	
	/**
	 * Replies of three characters or fewer mean no result to fetch and give false. "{}" means
	 * nothing to add and gives true; a body whose "add" object parses is applied and also gives
	 * true.
	 */
	private Boolean processResponse(final String aName)
	{

		Boolean srtp = false;
		if (aName.length() > 3)
		{
			// Waits half a second before the first check so the server has time to prepare the
			// result.
			sleepMillis(500);
			Log.e("SipContactsSynchronizationManagerNew " + aName);
			String body = pollCheckResult(aName);
			Log.e("SipContactsSynchronizationManagerNew " + body);

			if ("{}".equals(body))
			{
				srtp = true;
			}
			else
			{
				try
				{
					JSONObject json = new JSONObject(body);
					body = json.getJSONObject("add").toString();
					onNewContactAdded(body);
					srtp = true;
				}
				catch (JSONException ex)
				{
					Log.w("SipContactsSynchronizationManagerNew error parsing json", ex);
				}
			}
		}

		return srtp;
	}

	
	/**
	 * Polls up to 100 times, 5 seconds apart while the server answers "454", so the wait is at
	 * most about 500 seconds. A body longer than three characters or "{}" ends polling; any other
	 * reply, interruption or running out of attempts yields "", which processResponse rejects.
	 */
	static private String pollCheckResult(final String aName)
	{
		final long RETRY_INTERVAL = 5000l;
		final int MAX_RETRIES = 100;

		int i = 0;
		long totalTime = 0;
		String responseBody = "";
		for (; i < MAX_RETRIES; i++)
		{
			if (Thread.currentThread().isInterrupted())
			{
				responseBody = "";
				break;
			}
			final List<NameValuePair> nvps;
			final SipSettings settings = VippieApplication.getSettings();
			nvps = new ArrayList<NameValuePair>(4);
			nvps.add(new BasicNameValuePair("l", settings.getUserName()));
			nvps.add(new BasicNameValuePair("p", settings.getPassword()));
			nvps.add(new BasicNameValuePair("cl", aName));
			nvps.add(new BasicNameValuePair("sm", "check"));

			responseBody = postToServer(nvps, "check");

			long response = 0;
			if (responseBody.length() > 3 || "{}".equals(responseBody))
			{
				response = -10;
			}
			else if ("454".equals(responseBody))
			{
				// result not ready yet, ask again later
				response = RETRY_INTERVAL;
			}
			else
			{
				response = -11; // error
			}

			if (response == -10)
			{
				break;
			}
			else if (response == -11)
			{
				responseBody = "";
				break;
			}
			totalTime += response;
			sleepMillis(response);

		}
		Log.e("SipContactsSynchronizationManagerNew got data after " + totalTime
				/ 1000l + "s");
		return responseBody;
	}

	/**
	 * An interrupt is logged and the thread's interrupt flag is restored, so the caller can stop.
	 */
	static private void sleepMillis(final long aSleepTime)
	{
		Log.d("SipContactsSynchronizationManagerNew sleep start");
		try
		{
			Thread.sleep(aSleepTime);
		}
		catch (InterruptedException e1)
		{
			Log.e("SipContactsSynchronizationManagerNew sleep interrupted", e1);
			Thread.currentThread().interrupt();
		}
		Log.d("SipContactsSynchronizationManagerNew sleep stop");

	}

	

	@Override
	public final void onConnected()
	{
		
	}

}
