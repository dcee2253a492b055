/*
 * Answers whether a SipUri is subscribed to presence and caches answers in an in-memory map. On a
 * miss it reads the stored flag from shared preferences, with true as the default. It then caches
 * that flag under a URI whose blank host is replaced by the account.
 */
package com.ralretra.sip;

import android.content.Context;

import com.ralretra.commons.util.Log;
import com.ralretra.util.StringUtils;
import com.ralretra.util.Uri;

import java.util.Map;

public final class SubscriptionStore
{
  private static final Boolean TRUE_VALUE = Boolean.TRUE;
  private String account;
  private Context context;
  Map<SipUri, Boolean> subscriptions;
  
  public final boolean isSubscribed(SipUri paramSipUri)
  {
    Boolean localBoolean;
    synchronized (this.subscriptions)
    {
      localBoolean = this.subscriptions.get(paramSipUri);
      if (localBoolean == null)
      {
        // Mode 0 is MODE_PRIVATE. The key is the URI's display string, and a URI with no stored
        // flag counts as subscribed.
        localBoolean = this.context.getSharedPreferences("SubscriptionsSharedPreferences", 0).getBoolean(paramSipUri.getDisplayString(), Boolean.TRUE);
        Uri localUri;
        // A uri without host falls back to the account's host
        if (StringUtils.isBlank(paramSipUri.host)) {
          localUri = SipUri.obtain(paramSipUri.user, this.account, paramSipUri.displayName, paramSipUri.suffix);
        } else {
          localUri = SipUri.obtain(paramSipUri.user, paramSipUri.host, paramSipUri.displayName, paramSipUri.suffix);
        }
        // When both the URI's host and the account are blank, nothing is cached, so every such
        // call reads preferences again.
        if (StringUtils.isBlank(localUri.host)) {
          Log.w(String.format("SipPresenceManager - adding invalid uri to subscriptions: %s", new Object[] { localUri }));
        } else {
          ((Map)this.subscriptions).put(localUri, localBoolean);
        }
      }
    }
    // The answer comes from preferences even when it was not cached.
    return localBoolean;
  }
}
