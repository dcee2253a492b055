package com.jalvatra.media;

import com.ralretra.VippieApplication;
import com.ralretra.mjsip.ICommonSettings;

/**
 * Each flag is read from VippieApplication.getSettings() on every call. Nothing is cached here, so
 * a changed setting shows on the next call.
 */
public final class AppCommonSettings implements ICommonSettings {
    /* (non-Javadoc)
     * @see com.ralretra.mjsip.ICommonSettings#isBluetoothEnable()
     */
    @Override
    public final boolean isBluetoothEnable() {
        return VippieApplication.getSettings().isBluetoothEnabled();
    }

    /* (non-Javadoc)
     * @see com.ralretra.mjsip.ICommonSettings#isVideoTabletFixEnabled()
     */
    @Override
    public final boolean isVideoTabletFixEnabled() {
        return VippieApplication.getSettings().isVideoTabletFixEnabled();
    }

    /* (non-Javadoc)
     * @see com.ralretra.mjsip.ICommonSettings#isPreviewHorizontalFixEnabled()
     */
    @Override
    public final boolean isPreviewHorizontalFixEnabled() {
        return VippieApplication.getSettings().isPreviewHorizontalFixEnabled();
    }
}
