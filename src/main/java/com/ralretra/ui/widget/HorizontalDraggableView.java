/*
 * Drags a view sideways inside a LinearLayout by rewriting its left margin from the raw touch X,
 * reusing the base class's touch-down fields and position listener. On touch-down the margin snaps
 * to basePosition, moves shift it by the finger's X travel, and release or cancel restores the
 * margin that was read at touch-down. Vertical travel is reported to the listener but never moves
 * the view.
 */
package com.ralretra.ui.widget;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Draggable view that moves only by horizontal axis.
 *
 */
public final class HorizontalDraggableView extends DraggableView {

    /**
     * Left margin read at touch-down, before the snap to basePosition; it is restored on release.
     */
    private int downLeft;
    public int basePosition;
    /**
     * Origin that moveTo adds the X delta to: basePosition while dragging, downLeft on release.
     */
    private int baseLeft;

    public HorizontalDraggableView(View view) {
        super(view);

        // Zero weight with a fixed measured width keeps the view from stretching as its margin
        // changes; the cast needs a LinearLayout parent.
        LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        linearLayoutParams.weight = 0;
        linearLayoutParams.width = view.getMeasuredWidth();
        view.setLayoutParams(linearLayoutParams);
    }

    /* (non-Javadoc)
     * @see com.ralretra.ui.widget.DraggableView#handleTouch(android.view.MotionEvent)
     */
    @Override
    public void handleTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!downRecorded) {
                    downX = (int) event.getRawX();
                    downY = (int) event.getRawY();
                }
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                downLeft = layoutParams.leftMargin;
                baseLeft = basePosition;

                // The delta is zero here, so leftMargin jumps to basePosition at once.
                moveTo(downX, downY);
                break;
            case MotionEvent.ACTION_MOVE:
                moveTo((int) event.getRawX(), (int) event.getRawY());
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // On release or cancel the delta is zero, so leftMargin goes back to its touch-down value.
                baseLeft = downLeft;
                moveTo(downX, downY);
                break;
        }
    }

    /* (non-Javadoc)
     * @see com.ralretra.ui.widget.DraggableView#moveTo(int, int)
     */
    @Override
    protected void moveTo(int eventX, int eventY) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        int deltaX = eventX - downX;
        int deltaY = eventY - downY;

        // Example: basePosition 40, touch-down at raw X 100 and the finger at 130 give a
        // leftMargin of 70.
        int left = baseLeft + deltaX;
        layoutParams.leftMargin = left;

        // The listener runs before setLayoutParams, so any change it makes to layoutParams is
        // applied as well.
        if (positionListener != null) {
            positionListener.onPositionChanged(this, layoutParams, deltaX, deltaY);
        }
        view.setLayoutParams(layoutParams);
    }

    /* (non-Javadoc)
     * @see com.ralretra.ui.widget.DraggableView#getView()
     */
    @Override
    public View getView() {
        return view;
    }

    /* (non-Javadoc)
     * @see com.ralretra.ui.widget.DraggableView#setPositionListener(com.ralretra.ui.widget.DraggableView.OnPositionChangedListener)
     */
    @Override
    public void setPositionListener(OnPositionChangedListener listener) {
        positionListener = listener;
    }
}
