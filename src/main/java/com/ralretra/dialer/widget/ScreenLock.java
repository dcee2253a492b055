/*
 * Implements an incoming-call lock screen with three horizontally draggable buttons: answer,
 * answer with video and end call. A touch down on one button makes it the active slider, hides the
 * other buttons and starts a repeating arrow animation. Moves and ups go to that slider, and an up
 * or cancel restores the default state. Sliders are built after layout through posted runnables
 * because they need measured sizes. Position listeners clamp each drag to this view's width and
 * call resetState when a button nears an edge.
 */
package com.ralretra.dialer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralretra.commons.util.Log;
import com.ralretra.connect.R;
import com.ralretra.ui.widget.DraggableView;
import com.ralretra.ui.widget.DraggableView.OnPositionChangedListener;
import com.ralretra.ui.widget.HorizontalDraggableView;

public class ScreenLock extends RelativeLayout implements View.OnTouchListener {
	
	public interface ScreenLockListener {
	}

	ImageView endCallButton;

	/**
	 * Starts as an empty implementation so the field is not null unless a caller passes null; the
	 * interface declares no methods.
	 */
	private ScreenLockListener screenLockListener = new ScreenLockListener() {};
	private ImageView acceptCallButton;
	private ImageView acceptVideoButton;
	private ImageView leftArrow;
	private ImageView rightArrow;
	private TextView statusText;
	private HorizontalDraggableView acceptCallSlider;
	HorizontalDraggableView endCallSlider;
	private HorizontalDraggableView acceptVideoSlider;

	/**
	 * Measured width of this layout, captured in postLayoutSetup and used by the position
	 * listeners as the drag range; it stays 0 until the first posted runnable runs.
	 */
	private int screenWidth = 0;
	
	boolean videoEnabled = true;
	
	/**
	 * Slider chosen on ACTION_DOWN; later MOVE, UP and CANCEL events go to it whichever button
	 * they arrive from. It is null when the touched button's slider has not been created yet.
	 */
	private HorizontalDraggableView activeSlider;
	
	private OnPositionChangedListener acceptCallListener = new OnPositionChangedListener() {
		
		@Override
		public void onPositionChanged(DraggableView draggable, MarginLayoutParams newPosition, int xDelta, int yDelta) {
			// Clamps the left margin to [0, screenWidth - width], then turns it into a percentage
			// of that range. Example: screenWidth 500 and button width 100 give right 400; a
			// margin of 380 is 95 percent, so the layout resets, while a margin of exactly 400 is
			// 100 percent and does not.
			if (newPosition.leftMargin < 0) {
				newPosition.leftMargin = 0;
			}
			int right = screenWidth - newPosition.width;
			if (newPosition.leftMargin > right) {
				newPosition.leftMargin = right;
			}
			float ratio = (100f * newPosition.leftMargin / right);
			if (90 < ratio && ratio < 100) {
				resetState();
			}
		}
	};
	
	private OnPositionChangedListener acceptVideoListener = new OnPositionChangedListener() {
		
		@Override
		public void onPositionChanged(DraggableView draggable, MarginLayoutParams newPosition, int xDelta, int yDelta) {
			if (newPosition.leftMargin < 0) {
				newPosition.leftMargin = 0;
			}
			int right = screenWidth - newPosition.width;
			if (newPosition.leftMargin > right) {
				newPosition.leftMargin = right;
			}
			float ratio = (100f * newPosition.leftMargin / right);
			if (90f < ratio && ratio < 100f) {
				resetState();
			}
			// This second pass tests the other end: a margin of 20 out of 400 is 5 percent, inside
			// (0, 10), so the layout also resets when the video button is dragged close to the
			// left edge; a margin of 0 gives 0 percent and does not.
			if (newPosition.leftMargin < 0) {
				newPosition.leftMargin = 0;
			}
			int left = screenWidth - newPosition.width;
			if (newPosition.leftMargin > left) {
				newPosition.leftMargin = left;
			}
			ratio = (100f * newPosition.leftMargin / left);
			if (0f < ratio && ratio < 10f) {
				resetState();
			}
		}
	};
	
	OnPositionChangedListener endCallListener = new OnPositionChangedListener() {
		
		@Override
		public void onPositionChanged(DraggableView draggable, MarginLayoutParams newPosition, int xDelta, int yDelta) {
			// Same clamp as the accept listeners, but it resets only when the end-call button sits
			// within the first tenth of the range; for example, a margin of 30 out of 400 is 7.5
			// percent.
			if (newPosition.leftMargin < 0) {
				newPosition.leftMargin = 0;
			}
			int left = screenWidth - newPosition.width;
			if (newPosition.leftMargin > left) {
				newPosition.leftMargin = left;
			}
			float ratio = (100f * newPosition.leftMargin / left);
			if (0f < ratio && ratio < 10f) {
				resetState();
			}
		}
	};
	
	public ScreenLock(Context context) {
		super(context);
		/* normal inflate */
		initViews();
	}

	public ScreenLock(Context context, AttributeSet attrs) {
		super(context, attrs);
		/* inflate from xml */
		initViews();
	}

	public ScreenLock(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		/* inflate from xml */
		initViews();
	}

	private void initViews() {
		LayoutInflater li = LayoutInflater.from(getContext());
		li.inflate(R.layout.new_calling_screenlock, this);

		statusText = (TextView) findViewById(R.id.screen_lock_text);
		acceptCallButton = (ImageView) findViewById(R.id.active_main_accept_call);
		acceptVideoButton = (ImageView) findViewById(R.id.active_main_accept_video);
		endCallButton = (ImageView) findViewById(R.id.active_main_call_end);
		leftArrow = (ImageView) findViewById(R.id.arrow_left);
		rightArrow = (ImageView) findViewById(R.id.arrow_right);

		acceptCallButton.setOnTouchListener(this);
		acceptVideoButton.setOnTouchListener(this);
		endCallButton.setOnTouchListener(this);

		// In the layout editor the posted slider setup is skipped.
		if (!isInEditMode()) {
			postLayoutSetup();
		}
	}

	private void postLayoutSetup() {
		// Read before posting so the inner runnables can capture it as a final local.
		final int margin = (int) getResources().getDimension(R.dimen.contact_info_button_margin_right);
		// Posting delays setup until after this view is laid out, so getMeasuredWidth returns the
		// real width; each button then posts its own runnable so its slider is built once that
		// button is measured.
		post(new Runnable() {
			
			@Override
			public void run() {
				screenWidth = getMeasuredWidth();
				acceptCallButton.post(new Runnable() {

					@Override
					public void run() {
						acceptCallSlider = new HorizontalDraggableView(acceptCallButton);
						acceptCallSlider.setPositionListener(acceptCallListener);
					}
				});
				acceptVideoButton.post(new Runnable() {
					
					@Override
					public void run() {
						acceptVideoSlider = new HorizontalDraggableView(acceptVideoButton);
						/* set it as right */
						acceptVideoSlider.basePosition = acceptVideoButton.getMeasuredWidth() + margin;

						acceptVideoSlider.setPositionListener(acceptVideoListener);
						
						ViewTreeObserver vto = endCallButton.getViewTreeObserver();

						// endCallSlider is not assigned in this method, so onTouch treats it as
						// possibly null when end call is pressed.
						ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new EndCallSliderLayoutListener(ScreenLock.this, margin);
						vto.addOnGlobalLayoutListener(globalLayoutListener);
					}
				});
			}
		});
	}
	
	/**
	 * Set a listener for events
	 * 
	 * @param screenLockListener the screen listener
	 */
	public void setScreenLockListener(ScreenLockListener screenLockListener) {
		this.screenLockListener = screenLockListener;
	}

	/**
	 * Set if video is enabled for answering with video
	 * 
	 * @param videoEnabled whether answering with video is offered
	 */
	public void setVideoEnabled(boolean videoEnabled) {
		Log.d("ScreenLock + setVideoEnabled " + videoEnabled);
		this.videoEnabled = videoEnabled;
		// Resetting first applies the new flag to the video button; postLayoutSetup then builds
		// new sliders and adds another layout listener on each call.
		resetState();
		postLayoutSetup();
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true in every path keeps the buttons receiving the rest of each gesture.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Each case forwards the down event before changing visibility, so the chosen slider
			// sees the gesture from its start.
			switch (v.getId()) {
			case R.id.active_main_call_end:
				activeSlider = endCallSlider;
				if (activeSlider != null) {
					activeSlider.handleTouch(event);
				}
				statusText.setText(R.string.screen_lock_slide_reject);
				acceptCallButton.setVisibility(View.GONE);
				acceptVideoButton.setVisibility(View.GONE);
				endCallButton.setVisibility(View.VISIBLE);
				
				leftArrow.setImageResource(R.drawable.lock_reject);
				leftArrow.setVisibility(View.VISIBLE);
				rightArrow.setVisibility(View.GONE);
				
				leftArrow.startAnimation(createArrowAnimation(false));
				return true;
			case R.id.active_main_accept_video:
				activeSlider = acceptVideoSlider;
				if (activeSlider != null) {
					activeSlider.handleTouch(event);
				}
				statusText.setText(R.string.screen_lock_slide_answer);
				acceptCallButton.setVisibility(View.GONE);
				acceptVideoButton.setVisibility(View.VISIBLE);
				endCallButton.setVisibility(View.GONE);
				
				rightArrow.setImageResource(R.drawable.lock_video_right);
				rightArrow.setVisibility(View.VISIBLE);
				
				leftArrow.setImageResource(R.drawable.lock_video_left);
				leftArrow.setVisibility(View.VISIBLE);
				
				rightArrow.startAnimation(createArrowAnimation(true));
				leftArrow.startAnimation(createArrowAnimation(false));
				return true;
			// This case has no return of its own and reaches the return after the inner switch; a
			// down on any other view id changes nothing but still returns true.
			case R.id.active_main_accept_call:
				activeSlider = acceptCallSlider;
				if (activeSlider != null) {
					activeSlider.handleTouch(event);
				}
				statusText.setText(R.string.screen_lock_slide_answer);
				acceptCallButton.setVisibility(View.VISIBLE);
				acceptVideoButton.setVisibility(View.GONE);
				endCallButton.setVisibility(View.GONE);
				
				rightArrow.setImageResource(R.drawable.lock_answer);
				rightArrow.setVisibility(View.VISIBLE);
				leftArrow.setVisibility(View.GONE);
				rightArrow.startAnimation(createArrowAnimation(true));
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			if (activeSlider != null) {
				activeSlider.handleTouch(event);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		// The up or cancel reaches the slider first, then the screen returns to its default state;
		// activeSlider is kept until the next down.
		case MotionEvent.ACTION_UP:
			if (activeSlider != null) {
				activeSlider.handleTouch(event);
			}
			resetState();
			break;
		}
		return true;
	}

	/**
	 * Reset to the default state
	 */
	private void resetState() {
		// Also called from the position listeners mid-drag, so the default layout can come back
		// while the finger is still down.
		statusText.setText(R.string.screen_lock_slide_to_answer_or_reject);
		acceptCallButton.setVisibility(View.VISIBLE);
		if (videoEnabled) {
			acceptVideoButton.setVisibility(View.VISIBLE);
		} else {
			acceptVideoButton.setVisibility(View.GONE);
		}
		endCallButton.setVisibility(View.VISIBLE);
		
		leftArrow.clearAnimation();
		leftArrow.setVisibility(View.GONE);
		rightArrow.clearAnimation();
		rightArrow.setVisibility(View.GONE);
	}
	
	/**
	 * Builds an endlessly repeating 1.5-second cue: a fade-in from transparent combined with a
	 * slide of one own width, to the right when right is true and to the left otherwise.
	 * AnimationSet(false) lets each child keep its own interpolator.
	 */
	private static AnimationSet createArrowAnimation(boolean right) {

		AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.f);
		alphaAnimation.setRepeatMode(Animation.RESTART);
		alphaAnimation.setRepeatCount(Animation.INFINITE);
		alphaAnimation.setDuration(1500);

		TranslateAnimation translateAnimation;
		if (right) {
		    translateAnimation = new TranslateAnimation(
		        Animation.ABSOLUTE, 0,
		        Animation.RELATIVE_TO_SELF, 1.0f,
		        Animation.ABSOLUTE, 0,
		        Animation.ABSOLUTE, 0);
		} else {
		    translateAnimation = new TranslateAnimation(
			        Animation.ABSOLUTE, 0,
			        Animation.RELATIVE_TO_SELF, -1.0f,
			        Animation.ABSOLUTE, 0,
			        Animation.ABSOLUTE, 0);
		}
		translateAnimation.setRepeatMode(Animation.RESTART);
		translateAnimation.setRepeatCount(Animation.INFINITE);
		translateAnimation.setDuration(1500);
		translateAnimation.setFillAfter(true);

		AnimationSet animationSet = new AnimationSet(false);
		animationSet.addAnimation(alphaAnimation);
		animationSet.addAnimation(translateAnimation);
		
		return animationSet;
	}
}
