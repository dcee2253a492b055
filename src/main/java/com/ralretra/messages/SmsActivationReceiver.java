/*
 * Listens for incoming SMS broadcasts, rebuilds each message from its PDUs and forwards only
 * messages whose sender ends with activationSuffix. handleActivationSms joins the parts, extracts
 * a code with ActivationCodeHelper and rebroadcasts it as ActivationSmsReceiver.ACTION_ACTIVATION,
 * limited to this app's package.
 */
package com.ralretra.messages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.ralretra.activation.ActivationCodeHelper;
import com.ralretra.activation.ActivationSmsReceiver;
import com.ralretra.commons.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SmsActivationReceiver extends BroadcastReceiver {

	private List<Object> pendingMessages = new ArrayList<Object>();
	/**
	 * Compared with the trimmed sender through endsWith; a null suffix would let every SMS through
	 * to the activation handling.
	 */
	private String activationSuffix = "mjConnect";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("SmsBroadcastReceiver: " + intent);
		// Other actions reaching this receiver are dropped before the extras are read.
		if (!"android.provider.Telephony.SMS_RECEIVED".equals(intent.getAction())) {
			return;
		}

		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			// The "pdus" extra holds one byte[] per part of a possibly multipart SMS.
			Object pdus[] = (Object[]) bundle.get("pdus");
			SmsMessage sms[] = new SmsMessage[pdus.length];
			for (int n = 0; n < pdus.length; n++) {
				sms[n] = SmsMessage.createFromPdu((byte[]) pdus[n]);
			}

			if (sms.length > 0) {
				// The sender is taken from the first part only and applied to the whole message.
				String originatingAddress = sms[0].getDisplayOriginatingAddress();
				Log.i(String.format("SmsBroadcastReceiver: Message recieved for number %s",
				  originatingAddress));
				if (activationSuffix != null && !originatingAddress.trim().endsWith(activationSuffix)) {
					Log.i(String.format("SmsBroadcastReceiver: Ignoring sms"));
				}else {
					Log.i(String.format("SmsBroadcastReceiver: Handling sms as activation code sms..."));
					handleActivationSms(context,sms);
				}
			}
		}
	}

	/**
	 * Passes the activation code found in the SMS parts on inside the app as
	 * ActivationSmsReceiver.ACTION_ACTIVATION; an SMS without a code is dropped.
	 */
	public void handleActivationSms(Context context ,SmsMessage[] sms) {
		// Parts are joined in arrival order before extraction, so a code split across two parts is
		// read whole.
		StringBuilder body = new StringBuilder();
		for (SmsMessage part : sms) {
			body.append(part.getMessageBody());
		}
		String code = ActivationCodeHelper.extractCode(body.toString());
		if (code != null) {
			Intent activation = new Intent(ActivationSmsReceiver.ACTION_ACTIVATION);
			// setPackage limits delivery of the code to receivers inside this app.
			activation.setPackage(context.getPackageName());
			activation.putExtra(ActivationSmsReceiver.EXTRA_ACTIVATION_CODE, code);
			context.sendBroadcast(activation);
		}
	}
}
