/*
 * Listens for message-waiting broadcasts while voicemail is enabled and parses each body into the
 * state fields inherited from SipRegistrationState. When the parsed state reports ready, it
 * notifies the registered listeners and may show a voicemail notification. publish registers the
 * receiver, and onManagerChanged calls it. refresh unregisters the receiver, and reset calls it.
 */
package com.ralretra.sip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralretra.VippieApplication;
import com.ralretra.commons.util.Log;
import com.ralretra.util.NotificationHelper;

public final class MwiReceiverFeature
  extends SipRegistrationState
{
  Context context;
  
  protected MwiReceiverFeature(Context paramContext)
  {
    this.context = paramContext;
  }
  
  private BroadcastReceiver mwiReceiver = new BroadcastReceiver()
  {
    @Override
    public final void onReceive(Context paramAnonymousContext, Intent paramAnonymousIntent)
    {
      int newMessages = 0;
      String str = paramAnonymousIntent.getStringExtra("EXTRA_MESSAGE_BODY");
      SipRegistrationState localState = MwiReceiverFeature.this;
      if (str != null)
      {
        // The MWI body carries MESSAGES-WAITING and VOICE-MESSAGE lines
        String[] lines = str.toUpperCase().split("\n");
        int i = lines.length;
        boolean bool1 = false;
        for (int j = 0; j < i; j++)
        {
          String line = lines[j];
          int k = line.indexOf("MESSAGES-WAITING:");
          if (k >= 0)
          {
            // 17 is the length of "MESSAGES-WAITING:", so "Messages-Waiting: yes" becomes "YES"
            // after trimming and sets started to true.
            localState.started = line.substring(k + 17).trim().equals("YES");
          }
          else
          {
            k = line.indexOf("VOICE-MESSAGE:");
            if (k >= 0) {
              bool1 = localState.parseRegistrationHeader(k, line);
            }
          }
        }
        // ready needs both the waiting flag and a VOICE-MESSAGE line that parsed true. A null body
        // leaves ready as it was from the previous broadcast.
        localState.ready = (localState.started) && (bool1);
      }
      Log.d("MWI: mMessagesWaiting=" + localState.started + " mVoiceMessagesNew=" + localState.activeCount + " mVoiceMessagesOld=" + localState.maxCount);
      if (localState.ready)
      {
        Log.v("MWI: VoiceMessagesChanged");
        // Listeners are called on the receiver's thread, once per broadcast that leaves ready
        // true.
        localState.locked = false;
        for (PresenceManager.PresenceUpdateListener localListener : localState.listeners) {
          localListener.onOnline();
        }
        newMessages = localState.activeCount;
      }
      // A notification is shown only for a positive activeCount; a zero count only logs.
      if (newMessages > 0) {
        NotificationHelper.showVoicemailNotification(paramAnonymousContext, newMessages);
      }
    }
  };
  
  @Override
  protected final void onManagerChanged(SipManager2 paramSipManager2)
  {
    super.onManagerChanged(paramSipManager2);
    publish();
  }
  
  @Override
  protected final void reset()
  {
    super.reset();
    refresh();
  }
  
  @Override
  public final void publish()
  {
    if (VippieApplication.getSettings().isVoicemailEnabled()) {
      // The filter matches only this one action, and nothing is registered while voicemail is
      // disabled.
      this.context.registerReceiver(this.mwiReceiver, new IntentFilter("com.ralretra.connect.MWI"));
    }
  }
  
  @Override
  public final void refresh()
  {
    try
    {
      // Android throws when the receiver was never registered, for example when publish skipped
      // it. The empty catch lets refresh run in every state.
      this.context.unregisterReceiver(this.mwiReceiver);
    }
    catch (Exception localException) {}
  }
}
