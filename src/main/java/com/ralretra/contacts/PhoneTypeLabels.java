/*
 * Builds parallel arrays of labels and URIs for a contact's entries whose type passes a mask, so
 * labels[i] describes uris[i]. The same mask test also drives counting and choosing a fallback
 * URI.
 */
package com.ralretra.contacts;

import android.content.Context;
import android.content.res.Resources;

import com.ralretra.commons.util.Log;
import com.ralretra.connect.R;
import com.ralretra.util.Uri;

import java.util.ArrayList;

public final class PhoneTypeLabels
{
  /**
   * The entry types accepted when the mask test is on; any type not in this list is rejected.
   */
  private static final int[] typeIds = { 1, 2, 3, 4, -1, 6 };
  public String[] labels;
  public Uri[] uris;
  
  private static boolean matchesTypeMask(int typeMask, int type)
  {
    // Only the lowest mask bit is examined. Mask 3 accepts types 2 and 6, while masks 0 and 2
    // accept nothing and so give empty arrays and a count of 0.
    if ((typeMask & 1) != 0)
    {
      for (int typeId : typeIds)
      {
        if (typeId == type) {
          return true;
        }
      }
    }
    return false;
  }
  
  public final void buildLabels(Context paramContext, Contact paramContact, int paramInt)
  {
    ArrayList localArrayList1 = new ArrayList(10);
    ArrayList localArrayList2 = new ArrayList(10);
    for (Contact.Entry localEntry : paramContact.getEntries())
    {
      if (matchesTypeMask(paramInt, localEntry.type))
      {
        Resources localResources = paramContext.getResources();
        int i;
        // Accepted types without their own case, such as 6 or -1, get the "other" label.
        switch (localEntry.type)
        {
          default: 
            i = R.string.phone_type_other;
            break;
          case 2: 
            i = R.string.phone_type_home;
            break;
          case 3: 
            i = R.string.phone_type_mobile;
            break;
          case 4: 
            i = R.string.phone_type_work;
            break;
          case 1: 
            i = R.string.phone_type_sip_uri;
        }
        String str = localResources.getString(i);
        Uri localUri = localEntry.uri;
        localArrayList2.add(localUri);
        // Compares the resolved resource text: when it reads "SIP:", a fixed "Call for free" label
        // replaces the type-and-address label.
        if (str.equals("SIP:")) {
          localArrayList1.add("Call for free");
        } else {
          localArrayList1.add(str + " " + localUri.getDisplayString());
        }
        Log.d("Dodany label: " + str);
      }
    }
    // Both arrays are replaced on each call and always have the same length.
    this.uris = new Uri[localArrayList2.size()];
    localArrayList2.toArray(this.uris);
    this.labels = new String[localArrayList1.size()];
    localArrayList1.toArray(this.labels);
  }
  
  public static int countMatching(Contact paramContact, int paramInt)
  {
    int i = 0;
    for (Contact.Entry localEntry : paramContact.getEntries()) {
      if (matchesTypeMask(paramInt, localEntry.type)) {
        i += 1;
      }
    }
    return i;
  }
  
  public static Uri findMatchingUri(Contact paramContact, int paramInt)
  {
    // A default entry is returned without being checked against the mask; the mask applies only
    // when there is no default entry.
    Contact.Entry localEntry = paramContact.getDefaultEntry();
    if (localEntry == null)
    {
      // first non-SIP entry of a matching type
      for (Contact.Entry localCandidate : paramContact.getEntries())
      {
        int i = localCandidate.type;
        // Type 1 entries are skipped here even when the mask accepts them, and the method returns
        // null when nothing qualifies.
        if ((matchesTypeMask(paramInt, i)) && (i != 1)) {
          return localCandidate.uri;
        }
      }
      return null;
    }
    return localEntry.uri;
  }
}
