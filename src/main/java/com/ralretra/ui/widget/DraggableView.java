package com.ralretra.ui.widget;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Processor for draggable View.
 *
 */
public class DraggableView {
	
	protected int downX;
	protected int downY;
	protected int startTop;
	protected int startLeft;
	protected boolean downRecorded = false;
	protected View view;
	protected OnPositionChangedListener positionListener;
	
	public DraggableView(View view) {
		this.view = view;
	}
	
	public void handleTouch(MotionEvent event) {
	    switch (event.getAction()) {
		    case MotionEvent.ACTION_DOWN:        
		    	// When downRecorded is true, the earlier touch origin is kept and only the start
		    	// margins are read again.
		    	if (!downRecorded) {
			    	downX = (int) event.getRawX();
			        downY = (int) event.getRawY();
		    	}
		        // The view's parent must give it MarginLayoutParams, or this cast fails.
		        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		        startTop = layoutParams.topMargin;
			    startLeft = layoutParams.leftMargin;
		        break;
		    case MotionEvent.ACTION_POINTER_UP:
		    	// Moving to the down point gives a zero delta, which restores the start margins.
		    	moveTo(downX, downY);
		    	break;
		    case MotionEvent.ACTION_MOVE:        
		        moveTo((int) event.getRawX(), (int) event.getRawY());
		        break;
            case MotionEvent.ACTION_UP:
	        	moveTo(downX, downY);
	        	break;
        }
	}
	
	public final int getDownX() {
		return downX;
	}

	public final int getDownY() {
		return downY;
	}
	
	public final int getStartTop() {
		return startTop;
	}
	
	public final int getStartLeft() {
		return startLeft;
	}
	
	protected void moveTo(int eventX, int eventY) {
	    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
	    int deltaX = eventX - downX;
	    int deltaY = eventY - downY;
	    // leftMargin = startLeft + deltaX and topMargin = startTop + deltaY. For example,
	    // startLeft 10 with down at x 100 and move to x 130 gives leftMargin 40.
	    int top = startLeft + deltaX;
	    int left = startTop + deltaY;
	    layoutParams.leftMargin = top;
		layoutParams.topMargin = left;
		// The listener sees the params before they are applied and may adjust them.
		if (positionListener != null) {
	   	    positionListener.onPositionChanged(this, layoutParams, deltaX, deltaY);
	    }
	    view.setLayoutParams(layoutParams);
	}
	
	/**
	 * @return the view which movements was manages by this DraggableView on handleTouch
	 */
	public View getView() {
		return view;
	}
	
	/**
	 * Set position listener.
	 * @param listener the listener to set
	 */
	public void setPositionListener(OnPositionChangedListener listener) {
		positionListener = listener;
	}
	
	/**
	 * Callback listener for position changes.
	 */
	public interface OnPositionChangedListener {
		/**
		 * Called when view position changed.
		 * @param source source of moving view.
		 * @param layoutParams current layout parameters.
		 * @param deltaX X-axis movement.
		 * @param deltaY Y-axis movement.
		 */
		void onPositionChanged(DraggableView source,
                ViewGroup.MarginLayoutParams layoutParams, int deltaX, int deltaY);
	}

}
