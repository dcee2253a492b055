package com.ralretra.dialer.widget;

import android.os.Build;
import android.view.ViewTreeObserver;

import com.ralretra.ui.widget.HorizontalDraggableView;

/**
 * Builds the end-call slider once the end button has been laid out, and unregisters first so it
 * runs once per registration.
 */
final class EndCallSliderLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	private final ScreenLock screenLock;

	EndCallSliderLayoutListener(ScreenLock screenLock, int margin) {
		this.screenLock = screenLock;
		this.margin = margin;
	}

	private final int margin;

	@Override
	public void onGlobalLayout() {
		// removeOnGlobalLayoutListener exists only from API 16; older levels use the deprecated
		// name.
		if (Build.VERSION.SDK_INT < 16) {
			screenLock.endCallButton.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		} else {
			screenLock.endCallButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		}
		screenLock.endCallSlider = new HorizontalDraggableView(screenLock.endCallButton);
		screenLock.endCallSlider.setPositionListener(screenLock.endCallListener);
		// E.g. button 80, margin 16: 192 with video, 96 without.
		if (screenLock.videoEnabled) {
			/* set it as right */
			screenLock.endCallSlider.basePosition = screenLock.endCallButton.getMeasuredWidth() * 2 + margin * 2;
		} else {
			/* set it as right */
			screenLock.endCallSlider.basePosition = screenLock.endCallButton.getMeasuredWidth() + margin;
		}
	}
}
