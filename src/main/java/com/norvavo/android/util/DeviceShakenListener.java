/*
 * Responds to device shakes. When the bootstrap permission allows logging, it shows the report
 * dialog and reports the shake as consumed; otherwise it logs a warning and returns false. The
 * dialog wrapper is injected in the constructor.
 */
package com.norvavo.android.util;

import android.util.Log;

import com.norvavo.android.dialog.report.ReportDialogWrapper;
import com.norvavo.android.inject.DaggerInjector;

public class DeviceShakenListener implements ShakeDetector.OnDeviceShakenListener {
	ReportDialogWrapper reportDialogWrapper;

	public DeviceShakenListener() {
		DaggerInjector.get().inject(this);
	}
	
	@Override
	public boolean onDeviceShaken() {
	    boolean consumed;

		if(!DaggerInjector.get().getBootstrapPermission().canLog()) {
	        Log.w("Applause", "onDeviceShaken used in silent mode and was ignored");
	        consumed = false;
	    } else {
	        Log.v("Applause", "Device shake detected -- opening window for reporting problems");
	        reportDialogWrapper.show();
	        consumed = true;
	    }

	    return consumed;
	}
}
