/*
 * Holds a partial CPU wake lock for a bounded time. acquireFor takes the lock and starts a
 * one-shot Timer. When that timer fires, or when release is called directly, every hold is
 * released and the timer is dropped. The lock, Timer and TimerTask fields are guarded by the
 * instance monitor because the timer callback runs on the Timer's own thread.
 */
package com.ralretra.sip.service;

import android.content.Context;
import android.os.PowerManager;

import com.ralretra.commons.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public final class CpuWakeLock {
	private Context context;
	private PowerManager.WakeLock wakeLock;
	private Timer releaseTimer;
	private TimerTask releaseTask;

	public CpuWakeLock(final Context context) {
		this.context = context;
	}

	/**
	 * Each call adds one hold and restarts the countdown, so acquireFor(5000) followed by
	 * acquireFor(1000) leaves one timer, which fires 1000 ms after the second call and frees both
	 * holds.
	 */
	public synchronized final void acquireFor(final long ticks) {
		Log.v(String.format("CpuWakeLock acquiring for %d ms...", ticks));
		try {
			if (this.wakeLock == null) {
				Log.v("CpuWakeLock initializing");
				final PowerManager powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
				wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,"Vippie");
			}
			this.wakeLock.acquire();
			Log.d("CpuWakeLock acquired");
			scheduleRelease(ticks);
		} catch (Exception e) {
			Log.w("CpuWakeLock error acquiring wake lock: " + e);
		}
	}

	private synchronized void scheduleRelease(final long ticks) {
		// Cancelling first keeps at most one timer pending, so the most recent delay wins.
		cancelRelease();
		Log.v("CpuWakeLock scheduling relase timer...");
		releaseTimer = new Timer();
		releaseTask = new TimerTask() {
			@Override
			public void run() {
				onReleaseTimer(this);
			}
		};
		try {
			releaseTimer.schedule(releaseTask,ticks);
			Log.d(String.format("CpuWakeLock relase timer scheduled for %d ms", ticks));
		} catch (Exception e) {
			Log.w("CpuWakeLock release timer schedule error: " + e);
			// If schedule throws, for example on a negative delay, the lock stays held until
			// release is called.
			clearTimer();
		}
	}

	private synchronized void cancelRelease() {
		Log.v("CpuWakeLock cancelling relase timer");
		if (releaseTimer != null) {
			try {
				releaseTimer.cancel();
				Log.d("CpuWakeLock relase timer cancelled");
			} catch (Exception e) {
				Log.w("CpuWakeLock relase timer cancel error: " + e);
			}
			clearTimer();
		} else {
			Log.v("CpuWakeLock no relase timer scheduled");
		}
	}

	private void clearTimer() {
		releaseTimer = null;
		releaseTask = null;
	}

	synchronized final void onReleaseTimer(final TimerTask launcher) {
		// A task that fires after it has been replaced no longer matches releaseTask and is
		// ignored.
		if (launcher == this.releaseTask) {
			Log.v("CpuWakeLock relase timer launched");
			cancelRelease();
			release();
		}
	}

	public synchronized final void release() {
		Log.v("CpuWakeLock: releasing wake lock until ref count is zero");
		if (this.wakeLock != null) {
			try {
				// Each acquireFor added one hold, so release repeats until no hold remains.
				while (wakeLock.isHeld()) {
					this.wakeLock.release();
				}
				Log.i("CpuWakeLock: wake lock released");
			} catch (Exception e) {
				Log.w("CpuWakeLock error releasing wake lock: " + e);
			}
			if (!this.wakeLock.isHeld()) {
				this.wakeLock = null;
			}
			cancelRelease();
		} else {
			Log.v("CpuWakeLock: no wake lock");
		}
	}
}
