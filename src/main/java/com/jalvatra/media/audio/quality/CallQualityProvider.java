package com.jalvatra.media.audio.quality;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Call quality (MOS) and encryption (SRTP) icons from a call's statistics
 * (implemented by CallQualityProviderImpl).
 */
public interface CallQualityProvider {

	Drawable getMosIcon(Context context);

	Drawable getEncryptionIcon(Context context);

	void resetMos();

	boolean isMosAvailable();
}
