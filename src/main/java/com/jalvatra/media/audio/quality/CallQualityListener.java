package com.jalvatra.media.audio.quality;

/**
 * Receives a call's statistics text ("MOS=..." and "SRTP ..." lines).
 */
public interface CallQualityListener {

	void parseStatistics(String statistics);
}
