/*
 * Turns call and send intents into app actions and places an intercepted call once SIP
 * registration allows it. interceptIntent copies the relevant action, data and SMS body into an
 * output intent. With pendingNumber set, a CALL_REGISTERING message is handled on the handler's
 * thread. If already registered, the call is placed; otherwise a registration listener is added,
 * and a later successful registration posts CALL_DELAYED, which places the call and cancels the
 * interception. A failed registration or an unregistration cancels it instead.
 */
package com.ralretra.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.ralretra.VippieApplication;
import com.ralretra.commons.util.Log;
import com.ralretra.sip.SipContactsSyncManager;
import com.ralretra.sip.SipManager2;
import com.ralretra.sip.SipServersManager;
import com.ralretra.sip.SipUri;

import java.util.Arrays;

public final class NativeActionInterceptor {

    private Context context;
    /**
     * Not assigned in this class; NativeActionInterceptorInjector sets it, and every handler and
     * listener path calls it.
     */
    SipManager2 sip;

    /**
     * The number awaiting a call; null means nothing is pending, and cancelInterception clears it.
     */
    public String pendingNumber;

    /**
     * Created without a looper argument, so it binds to the looper of the thread that constructs
     * this object, and all call placing runs there.
     */
    public Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case CALL_DELAYED: {
                    try {
                        String n = pendingNumber;
                        Log.d("NativeActionInterceptHelper making call after registration: " + n);
                        if (n != null && sip.isRegistered()) {
                            placeCall(n);
                        }
                    } catch (Exception e) {
                        Log.w("NativeActionInterceptHelper Error while handling call interception: "
                                        + e, e);
                    }
                    // Cancels whether or not the call was placed, so one successful registration
                    // places the call at most once.
                    cancelInterception();
                    break;
                }
                case CALL_REGISTERING: {
                    try {
                        String n = pendingNumber;
                        Log.d("NativeActionInterceptHelper making call registration: " + n);
                        if (n != null) {
                            if (sip.isRegistered()) {
                                placeCall(n);
                            } else {
                                // Not yet registered, so the call waits until the listener hears a
                                // registration result.
                                waitUntilRegister();
                            }
                        }
                    } catch (Exception e) {
                        Log.w("NativeActionInterceptHelper Error while handling call interception: "
                                        + e);
                        cancelInterception();
                    }
                    break;
                }
            }
        }
    };

    private SipManager2.SipManagerListener listener = new SipManager2.SipManagerListener() {

        @Override
        public final void onConnected() {
            // Do nothing
        }

        @Override
        public final void onRegistered() {
            // do nothing
        }

        @Override
        public final void onManagerChanged(SipManager2 sip) {
        }

        @Override
        public final void onRegistrationStatusChanged(int newStatus, int previousStatus, String reason) {
            // registered (also again, as a refresh); otherwise registration wasn't successful => cancel request
            if (newStatus == 200)
            {
                // Success is posted to the handler rather than acted on directly, so the call is
                // placed on the handler's thread.
                sendDelayedCall();
            }
            else
            {
                Log.d("NativeActionInterceptHelper registration failed, intercepted call cancelled");
                cancelInterception();
            }
        }

        @Override
        public final void onUnregistered() {
            Log.d("NativeActionInterceptHelper registration failed, intercepted call cancelled");
            cancelInterception();
        }

        @Override
        public final void onDisconnected() {
        }
    };
    private static final int CALL_DELAYED = 8;
    private static final int CALL_REGISTERING = 7;

    private void waitUntilRegister() {
        Log.d("NativeActionInterceptHelper waiting until register");
        // The registration state is checked again after adding the listener, so a registration
        // that completes before the listener is attached is not missed.
        sip.addListener(listener);
        if (sip.isRegistered())
        {
            sendDelayedCall();
        }
    }

    private void cancelInterception() {
        pendingNumber = null;
        // Removing the listener stops later registration events from posting calls for a number
        // that is gone.
        sip.removeListener(listener);
    }

    public NativeActionInterceptor(Context ctx) {
        context = ctx;
        VippieApplication.getInstance().components.inject(this);
    }

    private void sendDelayedCall() {
        handler.sendEmptyMessage(CALL_DELAYED);
    }

    /**
     * Uses an exact, case-sensitive match against callActions; a null action is never a call
     * action.
     */
    public static boolean isCallAction(String action) {
        if (action != null)
        {
            for (String a : callActions)
            {
                if (a.equals(action))
                {
                    return true;
                }
            }
        }

        return false;
    }

    public static final String[] callActions = new String[] {
            "android.intent.action.CALL_PRIVILEGED", "android.intent.action.CALL_DIAL", Intent.ACTION_CALL,
            Intent.ACTION_NEW_OUTGOING_CALL, Intent.ACTION_DIAL };

    public static final String[] sendActions = new String[] { Intent.ACTION_SENDTO,
            Intent.ACTION_SEND };

    /**
     * Parses incoming intent for possible call/send actions
     * 
     * @param intent incoming intent
     * @param output out intent receiving the extracted action and data
     * 
     */
    public static void interceptIntent(Intent intent, Intent output) {
        String action = intent.getAction();
        int flags = intent.getFlags();

        // Intents relaunched from recent tasks are ignored, so reopening the app does not repeat
        // the call or message.
        boolean isLaunchedFromHistory = (flags & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0;

        if (!isLaunchedFromHistory)
        {
            if (NativeActionInterceptor.isCallAction(action))
            {
                Uri data = intent.getData();
                Log.d(String.format("Start intent Action: %s uri: %s", action,
                        data != null ? data.toString() : null));

                // A call action without data falls through to the send check, which does not match
                // it, and is only logged.
                if (data != null)
                {
                    output.setAction(action);
                    output.setData(data);
                    return;
                }
            }
            // Send actions also need data; the sms_body extra is copied only when present.
            if (Arrays.asList(sendActions).contains(action))
            {
                Uri data = intent.getData();
                String smsBody = intent.getStringExtra("sms_body");

                Log.d(String.format("Start intent Action: %s uri: %s body: %b", action,
                        data != null ? data.toString() : null, smsBody != null));

                if (data != null)
                {
                    output.setAction(action);
                    output.setData(data);
                    if (smsBody != null)
                    {
                        output.putExtra("sms_body", smsBody);
                    }
                    return;
                }
            }
            Log.i("NativeActionInterceptHelper: obtained action: " + action);
        }
    }

    /**
     * Normalizes the number in two steps. If the contacts manager knows it, a SIP call is started
     * to the number it maps to, using the DNS for that number's prefix; otherwise no call is made
     * and only a default URI prefixed with int is set.
     */
    private void placeCall(String number) {
        String normalized = VippieApplication.normalizeNumber(number);
        String pn = SipContactsSyncManager.normalizeNumber(normalized);
        Log.i(String.format("NativeActionInterceptHelper call %s normalized:%s prepared:%s",
                number, normalized, pn));

        // vippie number - starting call, otherwise setting an "internal" uri
        // as default
        if (sip.getContactsManager().isVippieNumber(pn)) {
            String vippieNumber = sip.getContactsManager().getVippieNumber(pn);
            SipUri uri = SipUri.obtain(vippieNumber,
                    SipServersManager.getDnsForPrefix(vippieNumber), pn, "");

            sip.startCall(context, uri);
        } else {
            SipUri uri = SipUri.obtain("int" + pn, "", pn, "");
            sip.setDefaultUri(uri);
        }
    }

}
