/*
 * Implements the system authenticator for the contacts account type. addAccount answers with an
 * intent rather than an account: to the failure activity when any account of the type exists,
 * otherwise to Main for setup. hasAccount looks accounts up by type and name through
 * AccountManager. getAccountRemovalAllowed checks the app's sync flag, and the remaining overrides
 * return null.
 */
package com.ralretra.contacts.auth;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ralretra.VippieApplication;
import com.ralretra.commons.util.Log;
import com.ralretra.connect.R;
import com.ralretra.Main;

/**
 * Authenticator for the application's contacts account type.
 */
public final class ContactsAccountAuthenticator extends AbstractAccountAuthenticator
{

  /** store our context so we can use it later when needed */
  private Context            context;

  public ContactsAccountAuthenticator(final Context context)
  {
    super(context);
    // Kept for building intents in addAccount and reading resources in getAccountRemovalAllowed.
    this.context = context;
  }

  /**
   * If an account already exists, shows a failure message; otherwise starts the
   * launcher (Main) so the user can set up the account.
   */
  @Override
  public final Bundle addAccount(final AccountAuthenticatorResponse response, final String accountType, final String authTokenType, final String[] requiredFeatures, final Bundle options) throws NetworkErrorException
  {
    final Bundle resultBundle = new Bundle();
    // An empty name asks whether any account of the type exists; one existing account of any name
    // makes this true, so a second account is refused here.
    if (hasAccount(context, ""))
    {
      final Bundle reply = new Bundle();
      final Intent i = new Intent(context, AccountFailedActivity.class);
      // AccountAuthenticatorActivity reads the response from this extra to report its result back.
      i.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
      // Returning KEY_INTENT makes AccountManager start this activity instead of receiving a
      // finished account.
      reply.putParcelable(AccountManager.KEY_INTENT, i);
      return reply;
    }
    else
    {
      // Main receives the same response extra as the failure path.
      final Intent i = new Intent(context, Main.class);
      i.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
      resultBundle.putParcelable(AccountManager.KEY_INTENT, i);
    }
    return resultBundle;
  }

  /**
   * An empty username matches any existing account of our type.
   */
  public static Boolean hasAccount(final Context context, final String username)
  {

    Boolean result = false;
    try
    {
      AccountManager manager;
      manager = AccountManager.get(context);
      // Only accounts of the type named in resources are considered.
      final Account[] accountList = manager.getAccountsByType(context.getString(R.string.account_type));

      // With an empty name, one or more accounts give true at once; with zero accounts the loop
      // runs no times and the result stays false. Other names need an exact, case-sensitive match,
      // so "bob" misses "Bob", and a null name matches nothing.
      if (accountList.length > 0 && "".equals(username))
      {
        result = true;
      }
      else
      {
        for (int i = 0; i < accountList.length; i++)
        {

          if (accountList[i].name.equals(username))
          {
            result = true;
            break;
          }
        }
      }

    }

    catch (final Exception e)
    {
      // Any exception is logged and reported as no account instead of reaching the caller.
      Log.w("Authenticator hasAccount error: " + e);
      result = false;
    }

    return result;

  }

  /**
   * The remaining methods are not supported and return null.
   */

  @Override
  public final Bundle confirmCredentials(final AccountAuthenticatorResponse r, final Account account, final Bundle bundle)
  {
    return null;
  }

  @Override
  public final Bundle editProperties(final AccountAuthenticatorResponse response, final String accountType)
  {
    return null;
  }

  @Override
  public final Bundle getAuthToken(final AccountAuthenticatorResponse response, final Account account, final String authTokenType, final Bundle loginOptions) throws NetworkErrorException
  {
    return null;
  }

  @Override
  public final String getAuthTokenLabel(final String authTokenType)
  {
    return null;
  }

  @Override
  public final Bundle updateCredentials(final AccountAuthenticatorResponse response, final Account account, final String authTokenType, final Bundle loginOptions)
  {
    return null;
  }

  @Override
  public final Bundle hasFeatures(final AccountAuthenticatorResponse response, final Account account, final String[] features) throws NetworkErrorException
  {
    return null;
  }

  /**
   * Removal is refused while a sync is in progress.
   */
  @Override
  public final Bundle getAccountRemovalAllowed(final AccountAuthenticatorResponse response, final Account account) throws NetworkErrorException
  {
    final Bundle result = new Bundle();
    // The flag is read once per call, so a sync starting afterwards does not affect this answer.
    if (VippieApplication.getSettings().isSyncInProgress())
    {
      result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
      // The refusal carries an error code and a localized message alongside the false result.
      result.putString(AccountManager.KEY_ERROR_CODE, "001");
      result.putString(AccountManager.KEY_ERROR_MESSAGE, (String) context.getText(R.string.account_sync_progress));
    }
    else
    {
      // With no sync running, removal is allowed at once and no error fields are set.
      result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, true);
    }
    return result;
  }

}
