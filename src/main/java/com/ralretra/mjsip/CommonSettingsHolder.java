/*
 * Keeps one lazily created, process-wide holder through which callers share an ICommonSettings
 * implementation; getCommonSettings returns null until setCommonSettings is called.
 */
package com.ralretra.mjsip;

public class CommonSettingsHolder {
	
	private ICommonSettings mCommonSettings;
	private static CommonSettingsHolder instance = null;	


	public ICommonSettings getCommonSettings() {
		return mCommonSettings;
	}

	public void setCommonSettings(ICommonSettings commonSettings) {
		this.mCommonSettings = commonSettings;
	}
	
	public static CommonSettingsHolder getInstance() {
		if (instance == null) {
			instance = new CommonSettingsHolder();
		}
		return instance;
	}

}
