package com.ralretra.activation;

import com.ralretra.messages.SmsActivationReceiver;

/**
 * Listens for incoming SMS while the registration screen waits for its code. SmsActivationReceiver
 * passes an SMS from the service's sender ("...mjConnect") on inside the app as
 * ACTION_ACTIVATION, carrying the code in EXTRA_ACTIVATION_CODE.
 */
public final class ActivationSmsReceiver extends SmsActivationReceiver {

    public static final String ACTION_ACTIVATION = "com.ralretra.activation.ACTION_ACTIVATION";
    public static final String EXTRA_ACTIVATION_CODE = "activation_code";
}
