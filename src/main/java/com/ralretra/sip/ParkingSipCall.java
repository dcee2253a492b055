/*
 * Models a call that, once answered, is not accepted but placed by the SIP service as a parking
 * call to the stored parking number. The constructor records invite state 2, which notifyReason
 * maps to call state 1, and arms a one-shot Timer whose ExpiryTask calls hangup(). answer()
 * cancels that timer first, while hangup() cancels it last. answer() places the call at once when
 * the service reports an account id of 0 or more; otherwise it registers a SipManagerListener that
 * places the call from a callback and then removes itself. hangup() removes that listener before
 * ending the call and refreshing the call list.
 */
package com.ralretra.sip;

import android.os.RemoteException;

import com.ralretra.VippieApplication;
import com.ralretra.commons.util.Log;
import com.ralretra.sip.SipCall2.CallException;
import com.ralretra.sip.SipManager2.SipManagerListener;
import com.ralretra.sip.service.ISipService;
import com.ralretra.util.Uri;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Call that reaches its remote side through a parking number. It starts in invite state 2 and ends
 * itself through hangup() if nothing else happens within 30 seconds.
 */
public class ParkingSipCall extends SipCall
{
   private Timer timer;
   /**
    * Set only on answer()'s not-ready path; it is the object handed to the SipManager both to add
    * and to remove.
    */
   private SipManagerListener stackReadyListener;
   /**
    * Passed unchanged as the third argument of makeParkingCall, while the dialed URI is built from
    * the remote URI.
    */
   private String parkingNumber;

   public ParkingSipCall(SipUri uri, String parkNumber, boolean video)
   {
      // Direction 0 goes to SipCall, which also sets the call id to -1 until placeParkingCall
      // stores the id the service returns.
      super(uri, 0, video);
      parkingNumber = parkNumber;

      notifyReason(2);
      timer = new Timer();
      // Fires once after 30,000 ms. cancelTimer stops it once hangup() or answer() runs.
      timer.schedule(new ExpiryTask(), 30 * 1000);
   }

   /**
    * Timer.cancel() discards the pending ExpiryTask. Nulling the field makes a repeated call do
    * nothing, as when answer() is later followed by hangup().
    */
   private void cancelTimer()
   {
      if (timer != null)
      {
         timer.cancel();
         timer = null;
      }
   }

   @Override
   public final void hangup() throws CallException
   {
      // Removed first, so a later stack callback cannot place the parking call for a call that is
      // being ended.
      removeStackListener();
      super.hangup();
      Log.d("ParkingSipCall end");
      notifyCallsChanged();
      // hangup() can also run on the Timer thread, through ExpiryTask.
      cancelTimer();
   }

   @Override
   public final void answer(boolean video) throws CallException
   {
      cancelTimer();
      Log.d("ParkingSipCall accept");
      notifyCallsChanged();
      try
      {
         Log.d("ParkingSipCall: what is null ?: getUri().getUriStringWithScheme(): " + getRemoteUri().getFullUri() + " getService() " + SipManager.getService());
         Uri remoteUri = getRemoteUri();
         // Keeps the host, display name and suffix of the remote URI but sets the user part to the
         // literal "9999". It is final so the anonymous listener can capture it.
         final SipUri uri = SipUri.obtain("9999", remoteUri.host, remoteUri.displayName, remoteUri.suffix);
         ISipService manager = SipManager.getService();
         // An account id below 0 is handled the same as a missing service: the call is deferred to
         // the listener.
         if (manager != null && manager.getAccountId() >= 0)
         {
            Log.e("ParkingSipCall pjsip stack is ready, calling parking now");
            placeParkingCall(video, uri, manager);
         }
         else
         {
            Log.e("ParkingSipCall pjsip stack is not ready, registering callback");
            stackReadyListener = new SipManagerListener()
            {
               public final void onConnected()
               {
               }

               public final void onRegistrationStatusChanged(int newStatus, int previousStatus, String reason)
               {
               }

               public final void onManagerChanged(SipManager2 manager)
               {
               }

               public final void onRegistered()
               {
               }

               public final void onUnregistered()
               {
               }

               public final void onDisconnected()
               {
                  // The finally block removes the listener whether placing succeeded or threw, so
                  // this callback makes one attempt at most.
                  try
                  {
                     Log.e("ParkingSipCall pjsip stack and accounts ready, make parking call");
                     ISipService manager = SipManager.getService();
                     placeParkingCall(video, uri, manager);
                  }
                  catch (RemoteException e)
                  {
                     Log.e("ParkingSipCall problem calling parking", e);
                  }
                  catch (CallException e)
                  {
                     Log.e("ParkingSipCall problem calling parking", e);
                  }
                  finally{
                     removeStackListener();
                  }
               }
            };
            VippieApplication.getInstance().sipManager.addListener(stackReadyListener);

         }
      }
      catch (Exception e)
      {
         // Failures on the immediate path reach the caller wrapped in CallException, while
         // failures inside the deferred callback are only logged.
         throw new CallException(e);
      }
   }

   final void placeParkingCall(boolean paused, final SipUri uri, ISipService manager) throws RemoteException, CallException
   {
      // The returned id is stored before it is checked, so a negative id stays on the call when
      // CallException is thrown.
      setCallId(manager.makeParkingCall(uri.getFullUri(), paused, parkingNumber));
      if (callId < 0)
      {
         throw new CallException("PJSipCall: id < 0");
      }
   }

   private static void notifyCallsChanged()
   {
      ((AbstractSipCallsManager) VippieApplication.getInstance().sipManager.getCallManager()).notifyCallsChanged();
   }

   /**
    * Does nothing until answer() has registered a listener.
    */
   final void removeStackListener()
   {
      if (stackReadyListener != null)
      {
         VippieApplication.getInstance().sipManager.removeListener(stackReadyListener);
         Log.e("ParkingSipCall unregistering listener");
      }
   }

   private final class ExpiryTask extends TimerTask
   {
      public final void run()
      {
         try
         {
            // TimerTask.run cannot throw the checked CallException, so a failed hangup on the
            // Timer thread is only logged.
            ParkingSipCall.this.hangup();
         }
         catch (CallException e)
         {
            Log.e(e);
         }
      }
   }

   @Override
   protected final boolean isReadyToStart()
   {
      return true;
   }

   @Override
   public String toString()
   {
      return String.format("ParkingCall uri:%s id: %d state: %d", getRemoteUri(), callId, state);
   }

}
