/*
 * Holds a call array, the selected call and an active flag that start and stop toggle; clear and
 * onActivityResult do nothing.
 */
package com.ralretra.dialer;

import android.content.Intent;
import com.ralretra.sip.SipCall2;

public class CallSelector {
  SipCall2[] calls = new SipCall2[0];
  SipCall2 selectedCall;
  boolean active;

  public void start() {
    active = true;
  }

  public void stop() {
    active = false;
  }

  public void clear() {
  }

  public void setCalls(SipCall2[] calls, SipCall2 currentCall) {
    this.calls = calls;
    this.selectedCall = currentCall;
  }

  public void onActivityResult(int requestCode, int resultCode, Intent data) {

  }
}
