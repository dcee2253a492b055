/*
 * A list of audio codecs with priorities that count only while enabled.
 */
package com.ralretra.sip;

public interface CodecList {
	public void clear();
	final class Codec {
		final String name;
		final int clockRate;
		private int priority;
		boolean enabled;
		
		public Codec(String name, int priority, int clockRate) {
			this.name = name;
			this.clockRate = clockRate;
			this.priority = priority;
		}

		/**
		 * A disabled codec reports 0 whatever its stored priority, so priority 5 gives 0 until
		 * enabled is set.
		 */
		public final int getEffectivePriority() {
			return this.enabled ? this.priority : 0;
		}
	}

	public Codec[] getCodecs();
}
