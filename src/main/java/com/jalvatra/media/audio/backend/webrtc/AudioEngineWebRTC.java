/*
 * Exposes call-audio controls (mute, loudspeaker, DTMF mode, echo cancellation, gain control,
 * noise suppression, network type and statistics) by forwarding each call to static WebRTCWrapper
 * methods and returning their int or boolean results unchanged. Because the wrapper is static, the
 * settings are global: the shared instance from getInstance and any directly constructed instance
 * act on the same state.
 */
package com.jalvatra.media.audio.backend.webrtc;

import android.content.Context;

import com.ralretra.mjsip.webrtcwrapper.WebRTCWrapper;
import com.jalvatra.media.audio.LabelHolder;
import com.jalvatra.media.audio.backend.AudioEngine;

public class AudioEngineWebRTC implements AudioEngine {
	private static AudioEngineWebRTC sInstance = null;

	public static AudioEngineWebRTC getInstance() {
		// The class lock ensures that only one instance is created, even when several threads make
		// their first call at the same time.
		synchronized (AudioEngineWebRTC.class) {
			if (sInstance == null) {
				sInstance = new AudioEngineWebRTC();
			}
		}

		return sInstance;
	}

	private Context mContext;

	public AudioEngineWebRTC() {
	}

	public void release() {
	}

	@Override
	public void setContext(Context context) {
		this.mContext = context;
	}

	@Override
	public void setInternetConnectionInfo(boolean wifi) {
		WebRTCWrapper.setInternetConnectionType(wifi);
	}

	public int setDtmfMode(final boolean dtmfMode) {
		return WebRTCWrapper.setDTMFMode(dtmfMode);
	}

	public int setCallMuted(final int callId, final boolean muteStatus) {
		return WebRTCWrapper.setCallMute(callId, muteStatus);
	}

	public boolean isCallMuted(final int callId) {
		return WebRTCWrapper.getCallMuteStatus(callId);
	}

	public int setLoudspeaker(final boolean loudspeakerStatus) {
		return WebRTCWrapper.setLoudspeakerStatus(loudspeakerStatus);
	}

	public boolean isLoudspeakerOn() {
		return WebRTCWrapper.getLoudspeakerStatus();
	}

	public LabelHolder getCallAudioStreamStatistics(final int callId) {
		// Each call wraps the wrapper's raw statistics in a new LabelHolder.
		return new LabelHolder(WebRTCWrapper.getCallInfoStatistics(callId));
	}

	public int setEchoCancellation(final boolean echoStatus) {
		return WebRTCWrapper.setECStatus(echoStatus);
	}

	public int setAutoGainControl(final boolean agcStatus) {
		return WebRTCWrapper.setAGCStatus(agcStatus);
	}

	public int setNoiseSuppresion(final boolean noiseStatus) {
		return WebRTCWrapper.setNSStatus(noiseStatus);
	}
}
