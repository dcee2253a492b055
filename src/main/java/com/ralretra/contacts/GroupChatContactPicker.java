/*
 * Number input panel for group chat: it opens the contacts screen in single-number pick mode and
 * writes the picked result into numberField. The picked address's user part is normalized, then
 * replaced by the contacts manager's mapped number when one exists.
 */
package com.ralretra.contacts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ralretra.VippieApplication;
import com.ralretra.commons.util.Log;
import com.ralretra.sip.SipContactsSyncManager;
import com.ralretra.sip.SipManager2;
import com.ralretra.util.StringUtils;
import com.ralretra.util.Uri;

public final class GroupChatContactPicker extends NumberInputPanel
{

  SipManager2 sipService;

  public GroupChatContactPicker(Activity activity)
  {
    super(activity);
    VippieApplication.getInstance().components.inject(this);
  }

  @Override
  protected final void launchPicker(Bundle bundle)
  {
    Intent localIntent = new Intent(activity, ContactsFragmentActivity.class);
    ContactsFragment.applyMode(ContactsFragment.ContactMode.PICK_PHONE_NUMBER, localIntent);
    // A non-zero maxLength is sent as the number-type filter extra; zero sends no filter.
    if (maxLength != 0) {
      localIntent.putExtra("contact_number_types_filter", maxLength);
    }
    // Started for a result on the hosting activity, so the answer arrives in that activity's
    // onActivityResult.
    this.activity.startActivityForResult(localIntent, 10001);
  }

  @Override
  public final void onContactsPicked(Intent paramIntent)
  {
    // The single-number picker returns the chosen number as the "uri" extra. The app number of
    // that number is shown, falling back to the normalized number.
    Uri picked = paramIntent.getParcelableExtra("uri");
    Log.d("GroupChatContactInputPanel: Obtain picked uri:" + picked);
    String str = SipContactsSyncManager.normalizeNumber(picked.user);
    String localName = this.sipService.getContactsManager().getVippieNumber(str);
    if (StringUtils.isNull(localName)) {
      localName = str;
    }
    this.numberField.setText(localName);
  }
}
