package com.ralretra.activation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.ralretra.commons.util.Log;

/**
 * Listens for incoming SMS while the registration screen waits for its code. An SMS from the
 * service's sender ("...mjConnect") is passed on inside the app as ACTION_ACTIVATION, carrying the
 * code in EXTRA_ACTIVATION_CODE.
 */
public final class ActivationSmsReceiver extends BroadcastReceiver {

    public static final String ACTION_ACTIVATION = "com.ralretra.activation.ACTION_ACTIVATION";
    public static final String EXTRA_ACTIVATION_CODE = "activation_code";

    static final String SENDER_SUFFIX = "mjConnect";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!"android.provider.Telephony.SMS_RECEIVED".equals(intent.getAction())) {
            return;
        }
        Bundle bundle = intent.getExtras();
        Object[] pdus = bundle == null ? null : (Object[]) bundle.get("pdus");
        if (pdus == null || pdus.length == 0) {
            return;
        }
        String format = intent.getStringExtra("format");
        StringBuilder body = new StringBuilder();
        String sender = null;
        for (Object pdu : pdus) {
            SmsMessage sms = SmsMessage.createFromPdu((byte[]) pdu, format);
            if (sms == null) {
                continue;
            }
            if (sender == null) {
                sender = sms.getDisplayOriginatingAddress();
            }
            body.append(sms.getMessageBody());
        }
        if (sender == null || !sender.trim().endsWith(SENDER_SUFFIX)) {
            return;
        }
        String code = ActivationCodeHelper.extractCode(body.toString());
        Log.d("ActivationSmsReceiver: activation SMS received, code found: " + (code != null));
        if (code != null) {
            Intent activation = new Intent(ACTION_ACTIVATION);
            activation.setPackage(context.getPackageName());
            activation.putExtra(EXTRA_ACTIVATION_CODE, code);
            context.sendBroadcast(activation);
        }
    }
}
