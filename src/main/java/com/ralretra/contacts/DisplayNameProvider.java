/*
 * Turns contacts, addresses and call-log entries into display strings and photos, looking contacts
 * up in the injected repository. A contact's own name is used when the contact has a non-negative
 * id and a non-blank name. Otherwise the given fallback is kept, or, when the fallback is null,
 * the user part of the contact's primary entry is used.
 */
package com.ralretra.contacts;

import android.content.Context;
import android.graphics.Bitmap;

import com.ralretra.VippieApplication;
import com.ralretra.connect.R;
import com.ralretra.recents.CallsLogEntry2;
import com.ralretra.sip.SipContactsSyncManager;
import com.ralretra.util.StringUtils;

public final class DisplayNameProvider
        implements ContactDisplayProvider
{

  ContactsRepository avatarRetriever;

  Context context;

  public DisplayNameProvider()
          {
    VippieApplication.getInstance().components.inject(this);
  }

  @Override
  public final String getDisplayName(Contact paramContact, String paramString) {
	  com.ralretra.commons.util.Log.d("DisplayName for contact"+(paramContact != null ? paramContact.getName() : null));
    // A contact with id -1 or a blank name falls through: with fallback "123" the result is "123",
    // and with a null fallback it is the primary entry's user part, or null when there is no
    // primary entry.
    if ((paramContact != null) && (paramContact.getId() >= 0L) &&
      (paramContact.getName() != null) && (!paramContact.getName().trim().equals(""))) {
      paramString = paramContact.getName();
    } else if ((paramString == null) && (paramContact != null)) {
      Contact.Entry localEntry = paramContact.getPrimaryEntry();
      if (localEntry != null)
        paramString = localEntry.uri.user;
      else
        paramString = null;
    }
    return paramString;
  }

  @Override
  public final String formatNumber(String paramString)
  {
	  com.ralretra.commons.util.Log.d("DisplayName for number1 "+paramString);
    String str = context.getString(R.string.contact_name_default);
    // When StringUtils.isNull holds for the address, the default contact-name string is returned;
    // otherwise the address is looked up and used as its own fallback.
    if (!StringUtils.isNull(paramString))
      str = getDisplayName(avatarRetriever.findContactByAddress(paramString, true), paramString);
    return str;
  }

  @Override
  public final Contact findContact(String paramString)
  {
    return avatarRetriever.findContactByAddress(paramString, true);
  }

  @Override
  public final String getRecentName(CallsLogEntry2 paramCallsLogEntry2)
  {
    String str1 = paramCallsLogEntry2.getNumber();
    str1 = paramCallsLogEntry2.getNumber();
    int i = paramCallsLogEntry2.getType();
    boolean bool3;
    // Call types 0 and 2 get a leading "+" unless the number already starts with one or
    // isAlphaAddress accepts it. Type 2 with 4912345, if isAlphaAddress rejects it, gives
    // +4912345; type 1 and any other type return the number unchanged.
    switch (i) {
      case 0:
      case 2:
        bool3 = true;
        break;
      case 1:
      default:
        bool3 = false;
    }

    String str2 = str1;
    if ((bool3 != false) &&

      (!SipContactsSyncManager.isAlphaAddress(paramCallsLogEntry2.getNumber())) &&
      (!paramCallsLogEntry2.getNumber().startsWith("+")))
    {
      str2 = "+" + str1;
    }
    return str2;
  }

  @Override
  public final Bitmap getPhoto(Contact paramContact)
  {
    // Passes no callback, so only the value loadContactPhoto returns directly is used.
    return this.avatarRetriever.loadContactPhoto(paramContact, null);
  }
}
