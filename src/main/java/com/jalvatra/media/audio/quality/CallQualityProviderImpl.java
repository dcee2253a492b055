/*
 * Turns a call's statistics text into a quality icon and an encryption icon. parseStatistics must
 * run first, because the getters only read the fields it sets. resetMos clears only the
 * availability flag, so getMosIcon still returns the icon for the last parsed score.
 */
package com.jalvatra.media.audio.quality;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.ralretra.mjsip.R;

import java.util.ArrayList;
import java.util.List;

public final class CallQualityProviderImpl implements CallQualityProvider, CallQualityListener {

	private static final class MosLevel {

		float max;
		float min;
		int iconRes;

		public MosLevel(final float min, final float max, final int iconRes) {
			this.min = min;
			this.max = max;
			this.iconRes = iconRes;
		}
	}

	private static final class MosScore {

		float value;

		public MosScore(final float value) {
			this.value = value;
		}
	}

	/**
	 * Ranges are half-open, from min up to but not including max. A score of 3.1 maps to very
	 * good, while 4.5 and above, or below 0, match no range and give a null icon.
	 */
	private static final List<MosLevel> mosLevels = new ArrayList<MosLevel>();

	static {
		mosLevels.add(new MosLevel(0.0f, 3.1f, R.drawable.ic_call_quality_mos_poor));
		mosLevels.add(new MosLevel(3.1f, 4.5f, R.drawable.ic_call_quality_mos_very_good));
	}

	private MosScore mosScore;
	private boolean mosAvailable;
	private boolean srtpActive;

	@Override
	public Drawable getMosIcon(final Context context) {
		MosLevel icon = null;

		if (mosScore != null) {
			for (final MosLevel current : mosLevels) {
				if (mosScore.value >= current.min && mosScore.value < current.max) {
					icon = current;
					break;
				}
			}
		}

		return icon != null ? context.getResources().getDrawable(icon.iconRes) : null;
	}

	@Override
	public Drawable getEncryptionIcon(final Context context) {
		return srtpActive ? context.getResources().getDrawable(R.drawable.call_encrypted) : context.getResources().getDrawable(R.drawable.call_unencrypted);
	}

	@Override
	public void resetMos() {
	    mosAvailable = false;
	}

	@Override
	public boolean isMosAvailable() {
	    return mosAvailable;
	}

	@Override
	public void parseStatistics(final String statistics) {
		final String[] parts = statistics.split("[\r\n]+");

		for (final String part : parts) {

			if (part.contains("MOS")) {
				// The value is the text after the first '='. If the line has no '=', indexOf
				// returns -1 and the whole line is parsed, so parseFloat throws.
				final float mos = Float.parseFloat(part.substring(part.indexOf("=") + 1));
				mosScore = new MosScore(mos);
				// A score within 0.001 of zero, such as 0.0005, is reported as unavailable, yet it
				// is still stored and maps to the poor icon.
				mosAvailable =  Math.abs(mos - 0.0f) < 0.001f ? false : true;
			}

			if (part.contains("SRTP")) {
				srtpActive = part.contains("Active");
			}

		}

	}

}
