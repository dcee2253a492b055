/*
 * Call widget that shows a call-quality (MOS) icon refreshed from a background thread.
 * startMonitor launches a QualityMonitor thread, which every five seconds fills a fresh
 * CallQualityProviderImpl from the call and posts it to uiHandler; stopMonitor interrupts it.
 * uiHandler either sets the icon from the provider or hides the indicator, so view changes run on
 * the handler's thread rather than the monitor thread. Start and stop are synchronized on the
 * widget, so the field holds at most one monitor at a time.
 */
package com.ralretra.dialer.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.ralretra.commons.util.Log;
import com.ralretra.connect.R;
import com.ralretra.sip.SipCall2;
import com.jalvatra.media.audio.quality.CallQualityProvider;
import com.jalvatra.media.audio.quality.CallQualityProviderImpl;

public class CallQualityContent extends CallWidget implements View.OnClickListener {

	private ImageView qualityIndicator;
	
	private Thread monitorThread;
	/**
	 * Created on the thread that builds the view, so the monitor's messages are handled there:
	 * what 0 refreshes the indicator, what 1 hides it.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0 /* refreshCallQuality */:
				if (qualityIndicator != null) {
					CallQualityProvider qualityProvider = (CallQualityProvider)msg.obj;
					if ((qualityProvider != null) && (qualityProvider.isMosAvailable())) {
						final Drawable qualityIcon = qualityProvider.getMosIcon(CallQualityContent.this.getContext());
						if (qualityIcon != null) {
							qualityIndicator.setImageDrawable(qualityIcon);
							qualityIndicator.setVisibility(VISIBLE);
						}
						break;
					}
					// Reached when there is no provider or no MOS value: the indicator is shown
					// with whatever image it already holds.
					qualityIndicator.setVisibility(VISIBLE);
				}
				break;
			case 1 /* hideCallQuality */:
				if (qualityIndicator != null) {
					qualityIndicator.setVisibility(INVISIBLE);
				}
				break;
			default:
				break;
			}
		}
	};
	
	public CallQualityContent(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CallQualityContent(Context context) {
		super(context);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		this.qualityIndicator = (ImageView) findViewById(R.id.call_quality_indicator);
		
		// Hidden until the first refresh message arrives.
		this.qualityIndicator.setVisibility(INVISIBLE);
	}
	
	@Override
	protected int getContentLayout() {
		return R.layout.calling_quality_view;
	}
	
	@Override
	public void onClick(View view) {
		// do nothing
	}

	@Override
	public void setCall(SipCall2 call) {
		// do nothing
	}
	
	public final synchronized void startMonitor(SipCall2 call) {
		// A second start while a thread is recorded only logs a warning, and the new call is
		// ignored.
		if (this.monitorThread == null) {
			Log.d("CallQualityContent Call quality monitor starting...");
			this.monitorThread = new Thread(new QualityMonitor(call),QualityMonitor.class.getName());
			this.monitorThread.start();
		}
		else {
			Log.w("CallQualityContent Call quality monitor already started");
		}
	}
	
	public final synchronized void stopMonitor() {
		if (this.monitorThread != null) {
			Log.d("CallQualityContent Call quality monitor stopping...");
			this.monitorThread.interrupt();
			// Clearing the field lets a later startMonitor create a new thread; the interrupted
			// thread ends at its next check.
			this.monitorThread = null;
		}
	}

	private class QualityMonitor implements Runnable {
		
		private final SipCall2 call;
		
		public QualityMonitor(SipCall2 call) {
			this.call = call;
		}
		
		@Override
		public void run() {
			Log.d("CallQualityContent Call quality monitor started");
			// With a null call the thread just logs and ends, but monitorThread stays set until
			// stopMonitor is called.
			if (this.call != null) {
				// The first sample is taken only after an initial five-second wait.
				pause();
				do {
					if (Thread.currentThread().isInterrupted()) {
						break;
					}					
					CallQualityProviderImpl qp = new CallQualityProviderImpl();
					call.updateCallQuality(qp);
					if (!(call.isConnected() || call.isOnHold())) {
						// Each message carries its own provider object, so the handler never reads
						// one that the monitor is still filling.
						Message m = CallQualityContent.this.uiHandler.obtainMessage(0, qp);
						CallQualityContent.this.uiHandler.sendMessage(m);
					}
					else {
						Message m = CallQualityContent.this.uiHandler.obtainMessage(1);
						CallQualityContent.this.uiHandler.sendMessage(m);
					}
					pause();
				} while (!Thread.currentThread().isInterrupted());
			}
			Log.d("CallQualityContent Call quality monitor stopped");
		}
		
		
		/**
         * Pauses the thread for 5 seconds.
         */
        private void pause() {
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that sleep cleared, so the loop's checks see it; an
                // interrupt during the wait ends the loop without another sample.
                Thread.currentThread().interrupt();
            }
        }
	}

}
