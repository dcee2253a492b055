/*
 * Keeps the call manager's latest call array and active call, written on the thread whose Looper
 * the constructor's Handler is bound to. After register(true), each onCallListChanged is posted
 * through that Handler. The first update sets ready and wakes the threads waiting on readyLock.
 */
package com.ralretra.sip;

import android.os.Handler;

import com.ralretra.VippieApplication;
import com.ralretra.commons.util.Log;

import java.util.Arrays;

public final class SipCallsManagerStateHolder extends SipCallListenerAdapter
{

   private Handler handler;
   SipCall2[] calls;
   public SipCall2 activeCall;
   boolean ready = false;
   final Object readyLock;

   public SipCallsManagerStateHolder()
   {
      // new Handler() binds to the constructing thread's Looper, and Android throws if that thread
      // has none.
      handler = new Handler();
      readyLock = new Object();
      ready = false;
   }

   @Override
   public final void onCallListChanged(final SipCall2[] calls, final SipCall2 activeCall)
   {
      handler.post(new Runnable()
      {
         @Override
         public final void run()
         {
            Log.v(String.format("SipCallsManagerStateHolder.onCalls: %s active:%s", Arrays.toString(calls), activeCall));
            SipCallsManagerStateHolder.this.calls = calls;
            SipCallsManagerStateHolder.this.activeCall = activeCall;
            // ready is written only here, on the Handler thread, so notifyAll runs for the first
            // list only.
            if (!ready)
            {
               ready = true;
               synchronized (readyLock)
               {
                  readyLock.notifyAll();
               }
            }
         }
      });
   }

   public final void register(boolean register)
   {
      CallManager callManager = VippieApplication.getInstance().sipManager.getCallManager();
      if (register)
      {
         callManager.addListener(this);
      }
      else
      {
         callManager.removeListener(this);
      }
   }

}
