/*
 * Times a span in wall-clock milliseconds and logs it under a tag; start and stop return the
 * instance for chaining.
 */
package com.ralretra.util;

import com.ralretra.commons.util.Log;

public final class Stopwatch {

	private String tag;
	private long startTime;
	private long stopTime;
	private long elapsed;
	
	public Stopwatch(String tag) {
		this.tag = tag;
	}
	
	public final Stopwatch start() {
		startTime = System.currentTimeMillis();
		return this;
	}
	
	public final Stopwatch stop() {
		stopTime = System.currentTimeMillis();
		elapsed = stopTime - startTime;
		return this;
	}
	
	public final void logElapsed() {
		// Logs the span from the last stop(), or 0 if stop was never called.
		Log.i(tag + " duration: " + elapsed + " ms");
	}
	
}
