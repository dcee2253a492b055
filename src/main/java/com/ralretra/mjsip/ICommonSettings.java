/*
 * Declares three boolean switches an implementation supplies: two video fixes and Bluetooth.
 */
package com.ralretra.mjsip;

public interface ICommonSettings {
	public boolean isVideoTabletFixEnabled();

	public boolean isPreviewHorizontalFixEnabled();
	
	public boolean isBluetoothEnable();

}
