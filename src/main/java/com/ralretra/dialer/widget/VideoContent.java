package com.ralretra.dialer.widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralretra.commons.util.Log;
import com.ralretra.connect.R;
import com.ralretra.sip.CallControls;
import com.ralretra.sip.SipCall2;
import com.jalvatra.media.video.frame.FrameListener;

/**
 * Full-size remote video with the local camera preview inset in the top-left corner.
 */
public class VideoContent extends CallWidget {

	public CallControls videoController;

	/**
	 * The camera preview
	 */
	private CameraPreview localPreview;

	/**
	 * The video view
	 */
	private VideoView remoteVideoView;

	/**
	 * The spinner used for displaying an waiting sign
	 */
	private ProgressBar waitingSpinner;

	/**
	 * The text shown while waiting
	 */
	private TextView waitingText;

	/**
	 * Bounds of the local camera preview.
	 */
	private Rect videoBounds = new Rect();

	/**
	 * Layout receiving the click listener set for this view.
	 */
	private LinearLayout touchInterceptor;

	/**
	 * Video state listener
	 */
	private VideoStateListener stateListener = new VideoStateListener();

	/**
	 * Reference to SipCall object
	 */
	private SipCall2 call;

	/**
	 * Finish the inflation with all members initialised
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// In edit mode these lookups are skipped and the fields stay null.
		if (!isInEditMode()) {

			remoteVideoView = (VideoView) findViewById(R.id.calling_video_view);
			remoteVideoView.setListener(stateListener);
			localPreview = (CameraPreview) findViewById(R.id.calling_camera_view);
			touchInterceptor = (LinearLayout) findViewById(R.id.calling_video_touch_interceptor);
			waitingSpinner = (ProgressBar) findViewById(R.id.calling_video_waiting_spinner);
			waitingText = (TextView) findViewById(R.id.calling_video_waiting_textView);
			videoController = sipManager.getMediaManager();
			videoController.setCameraPreview(localPreview);
		}
	}

	public void setListener(OnClickListener listener) {
		if (touchInterceptor != null) {
			touchInterceptor.setOnClickListener(listener);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		Log.i("VideoContent onLayout()");
		/* Set the video layout */
		int left = 0;
		int top = 0;
		int right = r - l;
		int bottom = b - t;
		remoteVideoView.layout(left, top, right, bottom);

		int w = localPreview.getMeasuredWidth();
		int h = localPreview.getMeasuredHeight();
		// The preview box is inset by a 40th of the width and a 50th of the height, and its width
		// is the preview's measured height. Example: width 800, height 1000, w 120, h 160 gives
		// left 20, top 20, right 180, bottom 140.
		right = (r - l) / 40 + left + h;
		bottom = (b - t) / 50 + w;
		videoBounds.set((r - l) / 40 + left, (b - t) / 50, right, bottom);
		localPreview.layout(videoBounds.left, videoBounds.top, videoBounds.right, videoBounds.bottom);
		// The remote view is laid out again after the preview, with the same bounds.
		remoteVideoView.layout(0, 0, r - l, b - t);

	}

	@Override
	public void setVisibility(int visibility) {
		// When shown, the preview draws as a media overlay above the remote view, frames go to the
		// remote view, and the waiting sign stays until onVideoStarted. When hidden, frames are
		// detached and the remote view is released.
		boolean visible = (visibility == VISIBLE);
		if (visible) {
			localPreview.setZOrderMediaOverlay(true);
			localPreview.setVisibility(View.VISIBLE);
			videoController.setVideoRendererListener(remoteVideoView);
			remoteVideoView.idleNotified = true;
			remoteVideoView.setVisibility(View.VISIBLE);
			showWaiting();
		} else {
			localPreview.setVisibility(View.GONE);
			videoController.setVideoRendererListener((FrameListener)null);
			remoteVideoView.release();
			remoteVideoView.setVisibility(View.GONE);
			hideWaiting();
		}
		super.setVisibility(visibility);
	}

	/**
	 * Create the content from code
	 * 
	 * @param context the context
	 */
	public VideoContent(Context context) {
		super(context);
	}

	/**
	 * Inflate content from xml
	 * 
	 * @param context the context
	 * @param attrs the attrs
	 */
	public VideoContent(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VideoContent(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected int getContentLayout()
	{
		return R.layout.calling_video_view;
	}

    /**
     * Set the SipCall object
     */
    @Override
    public void setCall(SipCall2 call) {
        this.call = call;
    }


	/**
	 * Show waiting popup
	 */
	final void showWaiting() {
		waitingSpinner.setVisibility(View.VISIBLE);
		waitingText.setVisibility(View.VISIBLE);
	}

	/**
	 * Hide waiting popup
	 */
	final void hideWaiting() {
		waitingSpinner.setVisibility(View.GONE);
		waitingText.setVisibility(View.GONE);
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		/* remove call reference */
		call = null;
		if (localPreview != null) {
			localPreview = null;
		}
		if (remoteVideoView != null) {
			remoteVideoView.release();
			remoteVideoView = null;
		}
		stateListener = null;
		if (touchInterceptor != null) {
			touchInterceptor.setOnClickListener(null);
			touchInterceptor = null;
		}
		videoController.setVideoRendererListener((FrameListener)null);
		videoController.setCameraPreview((SurfaceView)null);
		videoController = null;
	}

	/**
	 * what 0 hides the waiting sign (video started); what 1 shows it (stalled). The handler binds
	 * to the looper of the thread constructing the view.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				VideoContent.this.post(new Runnable() {
					@Override
					public void run() {
						hideWaiting();
					}
				});
				break;
			case 1:
				VideoContent.this.post(new Runnable() {
					@Override
					public void run() {
						showWaiting();
					}
				});
				break;
			}
			super.handleMessage(msg);
		}
		
	};

	/**
	 * Maps video events to handler messages: started → 0, stalled → 1.
	 */
	private final class VideoStateListener implements VideoView.VideoListener {
		@Override
		public void onFrameResumed() {
			messageHandler.sendEmptyMessage(0);
		}

		@Override
		public void onFrameTimeout() {
			messageHandler.sendEmptyMessage(1);
		}
	}
}
