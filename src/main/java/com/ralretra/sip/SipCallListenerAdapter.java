/*
 * Provides a CallListener that ignores every event and leaves onCallListChanged as the one method
 * a subclass can override. A subclass such as SipCallsManagerStateHolder therefore takes the whole
 * call array and the active call in one callback instead of per-call events.
 */
package com.ralretra.sip;

import com.ralretra.sip.CallManager.CallListener;

/**
 * Every callback does nothing. All are final except onCallListChanged, so subclasses can react only to
 * call list updates.
 */
public class SipCallListenerAdapter implements CallListener
{

   @Override
   public final void onCallStarted(SipCall2 call)
   {
   }

   @Override
   public final void onCallEnded(SipCall2 call)
   {
   }

   @Override
   public final void onCallRinging(SipCall2 call)
   {
   }

   @Override
   public final void onCallConnected(SipCall2 call)
   {
   }

   @Override
   public final void onCallHeld(SipCall2 call)
   {
   }

   @Override
   public final void onCallInfo(SipCall2 call, String info)
   {
   }

   @Override
   public final void onCallStateChanged(SipCall2 call, int state)
   {
   }

   @Override
   public final void onCallResumed(SipCall2 call)
   {
   }

   @Override
   public final void onCallFailed(SipCall2 call)
   {
   }

   @Override
   public final void onCallRedirected(SipCall2 call, SipUri uri)
   {
   }

   @Override
   public final void onCallReplaced(SipCall2 call, SipCall2 otherCall)
   {
   }

   @Override
   public final void onConferenceAdded(Conference conference)
   {
   }

   @Override
   public final void onConferenceRemoved(Conference conference)
   {
   }

   /**
    * SipCallsManagerStateHolder overrides this to cache the array and the active call.
    */
   @Override
   public void onCallListChanged(SipCall2[] calls, SipCall2 activeCall)
   {
   }

}
