/*
 * Call widget that shows an SRTP encryption icon. On message 0 with a CallQualityProvider, its
 * handler shows the indicator. When the provider yields an encryption icon, the handler sets that
 * image and also makes the whole widget visible. onClick and setCall do nothing.
 */
package com.ralretra.dialer.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.ralretra.connect.R;
import com.ralretra.sip.SipCall2;
import com.jalvatra.media.audio.quality.CallQualityProvider;

public class CallSrtpContent extends CallWidget implements View.OnClickListener {

	private ImageView srtpIndicator;

	/**
	 * Bound to the creating thread's Looper, so view changes run on that thread.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0 /* refreshCallSrtpProtected */:
				if (srtpIndicator != null) {
					CallQualityProvider qualityProvider = (CallQualityProvider)msg.obj;
					// The indicator becomes visible even when the provider is null or returns no
					// icon, keeping its previous image.
					srtpIndicator.setVisibility(VISIBLE);
					if (qualityProvider != null) {
						final Drawable qualityIcon = qualityProvider.getEncryptionIcon(CallSrtpContent.this.getContext());
						if (qualityIcon != null) {
							srtpIndicator.setImageDrawable(qualityIcon);
							setVisibility(VISIBLE);
							srtpIndicator.setVisibility(VISIBLE);
						}
					}
				}
				break;
			default:
				break;
			}
		}
	};

	public CallSrtpContent(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CallSrtpContent(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		this.srtpIndicator = (ImageView) findViewById(R.id.call_srtp_indicator);
		
		// Hidden until the first refresh message arrives.
		this.srtpIndicator.setVisibility(INVISIBLE);
	}
	
	@Override
	protected int getContentLayout() {
		return R.layout.calling_srtp_view;
	}
	

	@Override
	public void onClick(View view) {
		// do nothing
	}

	@Override
	public void setCall(SipCall2 call) {
		// do nothing
	}

}
