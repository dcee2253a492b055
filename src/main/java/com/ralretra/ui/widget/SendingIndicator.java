package com.ralretra.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.ralretra.commons.util.Log;
import com.ralretra.connect.R;

/**
 * Looping three-frame animation driven by what==1 handler messages. Frames 2 and 3 show for
 * updateDelay and frame 1 for pauseDelay, so one default cycle is 2 × 1000 + 1000 = 3000 ms.
 * Subclasses supply other bitmaps through loadFrame.
 */
public class SendingIndicator extends ImageView {

    /**
     * Delay of switching to the next frame of the animation in milliseconds
     */
    protected int updateDelay = 1000;

    /**
     * Delay in milliseconds before the animation goes on after it returned to the first frame
     */
    protected int pauseDelay = 1000;

    /**
     * Index of the frame currently displayed
     */
    protected int frameIndex = 1;

    /**
     * Context for this view
     */
    protected Context context;

    /**
     * Image that is being drawn
     */
    protected Bitmap frame;

    /**
     * Creates an {@code SendingIndicator} with the given context and the default
     * drawable resources.
     * @param context         the context of the view
     */
    public SendingIndicator(Context context) {
        super(context);
        // context must be set before loadFrame, which reads it.
        this.context = context;
        // An overridden loadFrame runs here, before the subclass's field initializers and
        // constructor body, so it sees only default field values.
        loadFrame();
    }

    public SendingIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        loadFrame();
    }

    public SendingIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        loadFrame();
    }


    @Override
    protected void onDraw(Canvas canvas) {

        if (!isInEditMode()) {
            // The frame is drawn at the top left before the base drawing, so any ImageView
            // drawable paints over it. The layout editor shows no frame.
            canvas.drawBitmap(frame, 0, 0, null);
        }

        super.onDraw(canvas);
        Log.d("Odmalowuje indicator");
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopping first removes pending messages, so nothing advances the frames after detach.
        stop();
        super.onDetachedFromWindow();
    }

    /**
     * Starts the animation unless it is already running.
     */
    public final void start() {
    	// A pending what==1 message is the only record that the animation is running.
    	if (handler.hasMessages(1)) {
    		return;
    	}
        // stop() does not reset frameIndex, so start resumes from the frame where it left off and
        // advances at once.
        loadFrame();
        advanceFrame();
    }

    /**
     * Stops the animation.
     */
    public final void stop() {
    	// handler is assigned only after the ImageView constructor returns, so a call made from
    	// inside it sees null.
    	if (handler != null) {
    		handler.removeMessages(1);
    	}
    }
    
    protected void loadFrame() {
    	Resources r = context.getResources();
        switch (frameIndex) {
            case 1:
               frame = BitmapFactory.decodeResource(r, R.drawable.ic_sending1);
               break;
            case 2:
                frame = BitmapFactory.decodeResource(r, R.drawable.ic_sending2);
                break;
            case 3:
                frame = BitmapFactory.decodeResource(r, R.drawable.ic_sending3);
                break;
            default:
                // An index outside 1–3 falls back to the first bitmap.
                frame = BitmapFactory.decodeResource(r, R.drawable.ic_sending1);
                break;
        }
    }

    private void advanceFrame() {
        // Update the index of the current frame.
        switch (frameIndex) {
            case 1:
                frameIndex = 2;
                scheduleFrame(updateDelay);
            break;
            case 2:
                frameIndex = 3;
                scheduleFrame(updateDelay);
            break;
            case 3:
                frameIndex = 1;
                scheduleFrame(pauseDelay);
            break;

        }

        // Loads the new index's bitmap and requests a redraw.
        loadFrame();
        invalidate();

    }

    /**
     * Sets the delay between showing two frames
     *
     * @param updateDelay
     */
    public void setUpdateDelay(int updateDelay) {
        // Applies from the next scheduled frame. A message already queued keeps its old delay.
        this.updateDelay = updateDelay;
    }

    private void scheduleFrame(int afterTime) {
        if (handler != null) {
	        Message msg = handler.obtainMessage(1);
	        handler.sendMessageDelayed(msg, afterTime);
        }
    }

    /**
     * A handler to manage the switching between the frames
     */
    private Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
        	
            // Handler() binds to the Looper of the thread that creates the view, so frame switches
            // run on that thread.
            switch (msg.what) {
                case 1:
                    advanceFrame();
                    Log.d("ZMiana stanu na "+frameIndex);
                    break;
            }
        }
    };
    
    @Override
    public void setVisibility(int visibility) {
    	// Hiding stops the animation. Showing again does not restart it; start() must be called.
    	if (visibility != View.VISIBLE) {
    		stop();
    	}
    	super.setVisibility(visibility);
    }

}
