package com.ralretra.registration.id;

import android.widget.Toast;

import com.ralretra.connect.R;
import com.ralretra.util.StringUtils;

final class AccountActivationResultRunnable
  implements Runnable
{

  final LoginFragment fragment;
  final String response;
  AccountActivationResultRunnable(LoginFragment fragment, String response)
  {
    this.fragment = fragment;
    this.response = response;
  }

  @Override
  public final void run()
  {
    // Only the exact body "200" counts as success. A null response, from a failed request, or any
    // other text shows the server error. Both toasts are short (0 is Toast.LENGTH_SHORT).
    if ((StringUtils.isNull(response)) || (!response.equals("200"))) {
        Toast.makeText(fragment.activity, fragment.getString(R.string.regstate_server_error), 0)
          .show();
    }
    else {
        Toast.makeText(fragment.activity, fragment.getString(R.string.registration_activated_with_link), 0).show();
    }
  }
}
