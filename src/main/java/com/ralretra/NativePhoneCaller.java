package com.ralretra;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ralretra.commons.util.Log;

/**
 * The PhoneCaller that the component provides: it hands the number to the system dialer with
 * ACTION_CALL. Commas in a call-through string stay in the number as dial pauses.
 */
final class NativePhoneCaller implements PhoneCaller {
    private final Context context;

    NativePhoneCaller(Context context) {
        this.context = context;
    }

    @Override
    public void call(String number) {
        Log.d("NativePhoneCaller calling: " + number);
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception ex) {
            Log.w("NativePhoneCaller cannot start the call: " + ex);
        }
    }
}
