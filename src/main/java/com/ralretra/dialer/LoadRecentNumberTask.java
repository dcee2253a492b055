/*
 * Background job started by the dialer's call button when no number is entered. It queries the
 * calls log for entry types "1" and "3", takes the first entry returned and posts its number to
 * uiHandler as message 11, which puts it on the dialpad.
 */
package com.ralretra.dialer;

import android.os.Message;

import com.ralretra.commons.util.Log;
import com.ralretra.recents.CallsLogEntry2;

final class LoadRecentNumberTask implements Runnable {
    final DialerFragment2 fragment;

    LoadRecentNumberTask(DialerFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        CallsLogEntry2[] callsLogEntries = fragment.callsLogRepository.findByTypes(new String[]{"1", "3"});
        Log.d("DialerFragment: CallsLogEntries size: " + (callsLogEntries != null ? callsLogEntries.length : null));
        // Nothing is posted when the query returns null or no entries.
        if (callsLogEntries != null && callsLogEntries.length > 0) {
            Message msg = new Message();
            CallsLogEntry2 callsLogEntry = callsLogEntries[0];
            String name = callsLogEntry.getName();
            String number;
            // A name starting with "int" supplies the number, with "+" in place of every "int".
            // Otherwise the stored number is used with spaces removed, so "030 1234" becomes
            // "0301234".
            if (name.startsWith("int")) {
                number = name.replace("int", "+");
            } else {
                number = callsLogEntry.getNumber().replaceAll(" ", "");
            }
            msg.obj = number;
            Log.d("DialerFragment: CallsLogEntry number: " + number);
            msg.what = 11;
            fragment.uiHandler.sendMessage(msg);
        }
    }
}
