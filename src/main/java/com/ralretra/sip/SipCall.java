/*
 * Drives a single pjsip call through the ISipService returned by SipManager.getService(), using
 * callId as the handle in every request. The constructor sets the id to -1; makeCall, or a
 * subclass, replaces it with the id the service returns, and a negative id becomes a
 * CallException. notifyReason stores the raw invite state in sipState and maps it to the call
 * state given to setState, while mediaState decides isConnected and isPaused. Most service
 * operations wrap any exception, including their own checks, in CallException; getDisplayName and
 * updateCallQuality fall back locally instead.
 */
package com.ralretra.sip;

import com.ralretra.VippieApplication;
import com.ralretra.commons.util.Log;
import com.ralretra.sip.SipCall2.CallException;
import com.jalvatra.media.audio.quality.CallQualityListener;
import com.jalvatra.media.audio.quality.CallQualityProvider;

public class SipCall extends AbstractSipCall
{
   /**
    * Raw pjsip invite state as last passed to notifyReason; toString names it through stateName2.
    */
   protected int sipState;

   protected SipCall(SipUri uri, int direction, boolean video)
   {
      super(direction);
      // -1 marks a call the service has not assigned yet. hangup() refuses such a call and
      // getDisplayName() falls back for it.
      super.setCallId(-1);

      this.video = video;
      sipState = 0;

      if (uri == null)
      {
         throw new NullPointerException();
      }

      number = uri;
   }

   @Override
   public String toString()
   {
      return String.format("SipCall uri: %s id: %d pjsip_state: %s state: %s type: %d, isVideoRequested: %b", getRemoteUri(), callId, stateName2(sipState), stateName(state), direction, isVideo());
   }

   public int makeCall() throws CallException
   {
      int id;
      try
      {
         Log.d("SipCall making " + toString());

         // The id is stored before it is checked, so a negative id is kept on the call when
         // CallException is thrown below.
         id = SipManager.getService().dialNumber(getRemoteUri().getFullUri(), isVideo(), false);
         super.setCallId(id);

         Log.i("SipCall - makeCall - assigned call id: " + id);
      }
      catch (Exception e)
      {
         throw new CallException(e);
      }

      if (id < 0)
      {
         throw new CallException("PJSipCall: id < 0");
      }
      return id;
   }

   @Override
   public void answer(boolean video) throws CallException
   {
      try
      {
         Log.d("SipCall accepting " + toString());
         // Only an incoming call that is not on local hold can be accepted. The CallException
         // thrown otherwise is caught below and wrapped again, so callers find it as the cause.
         if (isIncomingCall() && !isLocalHold())
         {
            SipManager.getService().acceptCall(callId, video);
         }
         else
         {
            throw new CallException("Cant accept call: " + toString());
         }
      }
      catch (Exception e)
      {
         Log.e("SipCall error while accepting call: " + e);
         throw new CallException(e);
      }
   }

   @Override
   public void hangup() throws CallException
   {
      try
      {
         Log.d("SipCall ending " + toString());
         if (callId == -1)
         {
            throw new CallException();
         }

         // An incoming call that is neither on local hold nor confirmed is rejected. Any other
         // call is set to state 5 and announced through onStateChanged before hangupCall is sent,
         // so the local state has already changed if the service request then fails.
         if (isIncomingCall() && !isLocalHold() && !isConfirmed())
         {
            SipManager.getService().rejectCall(callId);
         }
         else
         {
            setState(5);
            onStateChanged(4, state);
            SipManager.getService().hangupCall(callId);
         }
      }
      catch (Exception e)
      {
         throw new CallException(e);
      }
   }

   @Override
   public final String getDisplayName()
   {
      String displayName;
      try
      {
         Log.d("SipCall callInfoFromPJSIP " + toString());
         if (callId == -1)
         {
            throw new CallException();
         }
         // The statistics text serves as the display name. Any service failure also falls back to
         // toString().
         displayName = SipManager.getService().getCallStatistics(callId);
      }
      catch (Exception e)
      {
         displayName = this.toString();
      }
      return displayName;
   }

   @Override
   public final void transfer(SipUri uri) throws CallException
   {
      try
      {
         SipManager.getService().transferCall(callId, uri.getFullUri());
      }
      catch (Exception e)
      {
         throw new CallException(e);
      }
   }

   @Override
   public final void setHold(boolean hold) throws CallException
   {
      try
      {
         // The service is asked first, so the inherited hold flag changes only when that request
         // succeeds.
         SipManager.getService().setCallHold(callId, hold);
         super.setHold(hold);
      }
      catch (Exception e)
      {
         throw new CallException(e);
      }
   }

   @Override
   public final void toggleVideo() throws CallException
   {
      try
      {
         // Asks for the video the call doesn't have: isConnected() is true only when mediaState is 1.
         SipManager.getService().setCallVideo(callId, !isConnected());
      }
      catch (Exception e)
      {
         Log.e(e);
         throw new CallException(e);
      }
   }

   @Override
   public final void sendDtmf(String msg) throws CallException
   {
      try
      {
         // The DTMF mode is read from settings on every send. The inherited sendDtmf runs only
         // after the service has accepted the digits.
         int preference = VippieApplication.getSettings().getDtmfMode();
         SipManager.getService().dialDtmf(callId, msg, preference);
         super.sendDtmf(msg);
      }
      catch (Exception e)
      {
         throw new CallException(e);
      }
   }

   @Override
   public final void joinConference() throws CallException
   {
      try
      {
         // Does nothing unless connected is set; only a failing service request raises
         // CallException.
         if (connected)
         {
            SipManager.getService().addToConference(callId);
         }
      }
      catch (Exception e)
      {
         throw new CallException(e);
      }

   }

   @Override
   public final void leaveConference() throws CallException
   {
      try
      {
         SipManager.getService().removeFromConference(callId);
      }
      catch (Exception e)
      {
         throw new CallException(e);
      }
   }

   // Stores the pjsip invite state and maps it to the call state.
   final void notifyReason(int objEvent)
   {
      // Invite states 0 and 1 keep the default call state 2, and values outside 0 to 6 give 0.
      int st = 2;
      sipState = objEvent;
      switch (objEvent)
      {
         case 0:
         case 1:
            break;
         case 2:
            st = 1;
            break;
         case 3:
            st = 3;
            break;
         case 4:
            // With the current state 3 the result is 4; with state 1 the call stays at 1.
            st = state;
            if (st == 3)
            {
               st = 4;
            }
            break;
         case 5:
            st = 4;
            break;
         case 6:
            st = 5;
            break;
         default:
            st = 0;
            break;
      }
      setState(st);
   }

   final void setPjsipState(int state)
   {
      // Stored as the status code, not in sipState.
      super.setStatusCode(state);
   }

   @Override
   protected final void setCallId(int incomingCallId)
   {
      super.setCallId(incomingCallId);
   }

   @Override
   protected final void setMediaState(int mediaState)
   {
      super.setMediaState(mediaState);
   }

   @Override
   protected final void setReason(int reason)
   {
      super.setReason(reason);
   }

   @Override
   protected final void notifyUpdated()
   {
      super.notifyUpdated();
   }

   public static String stateName2(int state)
   {
      // Names the invite states that notifyReason handles; any other value gives "INVALID!!!".
      String stateDescr = "";
      switch (state)
      {
         case 1:
            stateDescr = "CALLING";
            break;
         case 5:
            stateDescr = "CONFIRMED";
            break;
         case 4:
            stateDescr = "CONNECTING";
            break;
         case 6:
            stateDescr = "DISCONNECTED";
            break;
         case 3:
            stateDescr = "EARLY";
            break;
         case 2:
            stateDescr = "INCOMING";
            break;
         case 0:
            stateDescr = "IDLE";
            break;
         default:
            stateDescr = "INVALID!!!";
            break;
      }

      return stateDescr;
   }

   @Override
   public final boolean isConnected()
   {
      return mediaState == 1;
   }

   @Override
   public final boolean isPaused()
   {
      // Media states 2 and 3 both count as paused. Only 1 counts as connected, so no value is
      // both.
      return mediaState == 2 || mediaState == 3;
   }

   @Override
   public final void updateCallQuality(CallQualityProvider qualityProvider)
   {
      try
      {
         // Statistics are fetched again on each update. Any failure, including a missing service,
         // resets the MOS instead of throwing.
         String callInfo = SipManager.getService().getCallStatistics(callId);
         Log.v("SipCall callInfo: " + callInfo);
         // qualityProvider must also implement CallQualityListener. Otherwise the cast fails and
         // the MOS flag is reset.
         CallQualityListener listener = (CallQualityListener) qualityProvider;
         listener.parseStatistics(callInfo);
      }
      catch (Exception e)
      {
         Log.w("SipCall Quality retrieve error: ", e);
         qualityProvider.resetMos();
      }
   }

}
