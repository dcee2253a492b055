/*
 * Treats a call as internal when its remote user starts with "int"; a null call gives false.
 */
package com.ralretra.sip;

public final class SipInternalCheck
{
   public static boolean isInternalCall(SipCall2 call)
   {
      return call != null ? call.getRemoteUri().user.startsWith("int") : false;
   }
}
