package com.ralretra.registration.id;

import com.ralretra.VippieApplication;
import com.ralretra.commons.util.Log;
import com.ralretra.networking.http.FastPostHttp;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Worker thread that posts the activation code from the launch link and passes the server's reply
 * to the fragment.
 */
final class AccountActivationThread
  extends Thread
{

  final LoginFragment fragment;
  final String code;
  AccountActivationThread(LoginFragment fragment, String code)
  {
    super();
    this.fragment = fragment;
    this.code = code;
  }

  @Override
  public final void run()
  {
    String response = null;
    List<NameValuePair> parameters = new ArrayList<>(2);
    parameters.add(new BasicNameValuePair("ac", code));
    FastPostHttp postHttp = new FastPostHttp();
    try
    {
      String url = VippieApplication.getNameResolver().resolveName("/aa.ashx");
      response = postHttp.postForBody(parameters, url);
    }
    catch (Exception exception)
    {
      Log.e("Error during activating account ", exception);
    }

    // If the request throws, response stays null, and AccountActivationResultRunnable reports that as a server
    // error.
    fragment.handleActivationResponse(response);
    Log.d("Response: " + response);
  }
}
