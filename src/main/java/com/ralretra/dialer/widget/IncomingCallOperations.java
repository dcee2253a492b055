package com.ralretra.dialer.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralretra.connect.R;
import com.ralretra.ui.widget.AnsweringArrow;
import com.ralretra.ui.widget.DraggableView;
import com.ralretra.ui.widget.DraggableView.OnPositionChangedListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * UI component letting the user pick an incoming call operation by dragging
 * the lock over it.
 */
public class IncomingCallOperations extends RelativeLayout implements View.OnTouchListener,
    OnPositionChangedListener {

    /**
     * Listener to be implemented to receive callback when user will select one
     * operation
     */
    public interface OperationSelectListener {

        /**
         * Callback for when user select one operation
         * 
         * @param callOperationView the operation view selected
         */
        public void onOperationSelected(View callOperationView);
    }

    /* views in layout */
    protected View             circleBackground;
    /**
     * The lock sits at the center and is dragged onto an operation view to select it.
     */
    protected ImageView        lockView;
    protected DraggableView   lockDragger;
    /**
     * Every descendant tagged "call_operation", in depth-first order; operationDraggers uses the
     * same indices.
     */
    protected View[]           operationViews;
    protected DraggableView[] operationDraggers;
    protected AnsweringArrow   answerLeftArrow;
    protected AnsweringArrow   answerRightArrow;
    protected AnsweringArrow   answerTopArrow;

    /**
     * Size from the last layoutButtons run; both start at 0, so the first non-zero measure always
     * lays the buttons out.
     */
    private int                lastWidth;
    private int                lastHeight;

    private OperationSelectListener selectListener;
    /**
     * Set on ACTION_DOWN and cleared after the first selection seen during a move, so the listener
     * fires at most once per touch.
     */
    private boolean touchActive;
    /**
     * The view last marked selected, kept so its state can be cleared when the lock leaves it.
     */
    private View selectedView;
    /**
     * Visible state of buttons. All buttons are visbile by default.
     */
    private final Map<Integer, Boolean> operationVisibility = new HashMap<Integer, Boolean>();


    public IncomingCallOperations(Context context) {
        super(context);
        init();
    }

    public IncomingCallOperations(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IncomingCallOperations(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        LayoutInflater li = LayoutInflater.from(getContext());
        // Inflation must come first: every findViewById below, and the operation collection,
        // searches the inflated children.
        li.inflate(R.layout.incoming_call_operations, this);

        /* setup dragging to lock view */
        circleBackground = findViewById(R.id.circle_background);
        lockView = (ImageView) findViewById(R.id.lock);
        lockView.setOnTouchListener(this);
        lockDragger = new DraggableView(lockView);
        lockDragger.setPositionListener(this);

        /* collect operation views */
        List<View> operations = new ArrayList<View>();
        // Collected before createDraggers, which sizes its array from operationViews, and before
        // setCallOperationsVisible, which iterates it.
        collectOperationViews(this, operations);
        operationViews = new View[operations.size()];
        operations.toArray(operationViews);

        /* setup for answering arrows */
        answerLeftArrow = (AnsweringArrow) findViewById(R.id.answer_left_arrow);
        answerRightArrow = (AnsweringArrow) findViewById(R.id.answer_right_arrow);
        answerTopArrow = (AnsweringArrow) findViewById(R.id.answer_top_arrow);

        createDraggers();

        // Operations start hidden; the first ACTION_DOWN shows them.
        setCallOperationsVisible(false);
    }

    private void hideArrows() {
        // Each arrow may be absent from the layout, hence the null checks.
        if (answerLeftArrow != null) {
            answerLeftArrow.stop();
        }
        if (answerRightArrow != null) {
            answerRightArrow.stop();
        }
        if (answerTopArrow != null) {
            answerTopArrow.stop();
        }
    }

    /**
     * Builds one dragger per operation at the same index; a null view leaves a null dragger, which
     * onTouch skips.
     */
    private void createDraggers() {
        /* setup dragging to operation views */
        operationDraggers = new DraggableView[operationViews.length];
        for (int i = 0; i < operationViews.length; i++) {

            if (operationViews[i] == null) {
                continue;
            }
            operationDraggers[i] = new DraggableView(operationViews[i]);
            operationDraggers[i].setPositionListener(this);
            operationViews[i].setOnTouchListener(this);
        }
    }

    /**
     * Collect all operation views
     * 
     * @param viewGroup the view group to start to collect operation views
     * @param result the result
     */
    private void collectOperationViews(ViewGroup viewGroup, List<View> result) {
        // Depth-first walk. Only a tag equal to the String "call_operation" counts. A tagged
        // ViewGroup is added and its children are still searched.
        for (int i = 0, n = viewGroup.getChildCount(); i < n; i++) {

            View child = viewGroup.getChildAt(i);

            /* is this a call operation view? */
            if (child.getTag() instanceof String) {

                if ("call_operation".equals(child.getTag())) {

                    result.add(child);
                }
            }

            /* is this a group view? Look for call operation children */
            if (child instanceof ViewGroup) {
                collectOperationViews((ViewGroup) child, result);
            }
        }
    }

    /**
     * Set video call operation visible
     */
    public final void setVideoOperationVisible(boolean visible) {
        // Only records the flag for the video answer button; it takes effect on the next
        // setCallOperationsVisible(true).
        operationVisibility.put(R.id.call_operation_answer_video, visible);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int newWidth = getMeasuredWidth();
        int newHeight = getMeasuredHeight();
        // Buttons are repositioned only when the measured size changes, so a plain re-measure
        // leaves dragged positions alone.
        if (newWidth != this.lastWidth || newHeight != this.lastHeight) {

            this.lastWidth = newWidth;
            this.lastHeight = newHeight;
            layoutButtons();
        }
    }

    /**
     * Manually layout buttons.
     */
    private void layoutButtons() {
        /* lock view must be centered */
        MarginLayoutParams mlp = (MarginLayoutParams) lockView.getLayoutParams();
        // Centers the lock, e.g. container 300 high, lock 100 high: topMargin 100.
        mlp.topMargin = (getMeasuredHeight() - lockView.getMeasuredHeight()) / 2;
        mlp.leftMargin = (getMeasuredWidth() - lockView.getMeasuredWidth()) / 2;
        lockView.setLayoutParams(mlp);

        /* resposition the start point of every button */
        View callOperationReject = findViewById(R.id.call_operation_reject);
        mlp = (MarginLayoutParams) callOperationReject.getLayoutParams();
        mlp.topMargin = (getMeasuredHeight() - callOperationReject.getMeasuredHeight()) / 2;
        mlp.leftMargin = 0;
        callOperationReject.setLayoutParams(mlp);

        layoutVideoButton();

        View callOperationAnswerAudio = findViewById(R.id.call_operation_answer_audio);
        mlp = (MarginLayoutParams) callOperationAnswerAudio.getLayoutParams();
        mlp.topMargin = (getMeasuredHeight() - callOperationAnswerAudio.getMeasuredHeight()) / 2;
        // Audio answer starts at the right edge, e.g. width 400, button 80: leftMargin 320.
        mlp.leftMargin = getMeasuredWidth() - callOperationAnswerAudio.getMeasuredWidth();
        callOperationAnswerAudio.setLayoutParams(mlp);
    }

    public final void layoutVideoButton() {
        View callOperationAnswerVideo = findViewById(R.id.call_operation_answer_video);
        // The video answer button is optional in the layout.
        if (null != callOperationAnswerVideo) {
            MarginLayoutParams mlp = (MarginLayoutParams) callOperationAnswerVideo.getLayoutParams();
            mlp.topMargin = 0;
            mlp.leftMargin = (getMeasuredWidth() - callOperationAnswerVideo.getMeasuredWidth()) / 2;
            callOperationAnswerVideo.setLayoutParams(mlp);
        }
    }

    /**
     * Set the visibility of the call operations
     * 
     * @param visible the visible state
     */
    public void setCallOperationsVisible(boolean visible) {
        // Hiding uses GONE, and on hide every operation is hidden regardless of
        // operationVisibility.
        int visibility = visible ? View.VISIBLE : View.GONE;
        circleBackground.setVisibility(visibility);

        for (View callOperationView : operationViews) {
            if (!visible) {
                /* when not visible we always hide operation buttons */
                callOperationView.setVisibility(visibility);
                continue;
            }

            /* else, only set visible when button should be visible */
            int id = callOperationView.getId();
            Boolean operationVisible = operationVisibility.get(id);
            // No entry means visible; only an explicit false keeps a button at its current
            // visibility.
            boolean visibility1 = operationVisible == null ? true : operationVisible;
            if (!visibility1) {
                continue;
            }

            callOperationView.setVisibility(visibility);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        /* let the draggable view know about the touch event */
        int vId = v.getId();
        // The touch goes to the dragger of the view that received it, matched by id.
        if (vId == lockView.getId()) {
            lockDragger.handleTouch(event);
        }
        else {
            for (int i = 0; i < operationDraggers.length; i++) {
                if (operationDraggers[i] != null && operationViews[i].getId() == vId) {
                    operationDraggers[i].handleTouch(event);
                }
            }
        }

        View selectedCallOperation;
        switch (event.getAction()) {

        /* touch started - sets touchActive flag */
        case MotionEvent.ACTION_DOWN:
            setCallOperationsVisible(true);
            touchActive = true;
            break;

        /* user end touch event */
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            // Re-running layoutButtons returns every dragged view to its start margins.
            setCallOperationsVisible(true);
            layoutButtons();
            break;

        /* lock moved over an operation - call select listener */
        case MotionEvent.ACTION_MOVE:
            if (touchActive) {
                selectedCallOperation = getSelectedCallOperation();
                if (selectedCallOperation != null && selectListener != null) {
                    selectListener.onOperationSelected(selectedCallOperation);
                }
                if (selectedCallOperation != null) {
                    touchActive = false;
                }
            }
            break;
        }

        /* mark the operation under the lock as selected */
        selectedCallOperation = getSelectedCallOperation();
        if (selectedCallOperation != null) {
            if (!selectedCallOperation.isSelected()) {
                selectedCallOperation.setSelected(true);
            }
            selectedView = selectedCallOperation;
        }
        else if (selectedView != null) {
            selectedView.setSelected(false);
            selectedView = null;
        }

        return true;
    }

    /**
     * Keeps the dragged view inside a circle around this view's center. hDelta/vDelta are the
     * touch-down offset from the center; adding xDelta/yDelta gives the current offset. Beyond
     * RADIUS, that offset is scaled back onto the circle and rebased on the start margins.
     * Example: hDelta 100, xDelta 200, no vertical offset, RADIUS 150: dist 300, r 0.5, leftMargin
     * = startLeft + 150 - 100 = startLeft + 50.
     */
    @Override
    public final void onPositionChanged(DraggableView draggable,
                                        MarginLayoutParams newPosition,
                                        int xDelta,
                                        int yDelta) {
        /* lock view can move only inside a circle */
        Rect rParent = new Rect();
        this.getGlobalVisibleRect(rParent);
        // The names are swapped: centerParentH holds the x center and centerParentW the y center.
        int centerParentH = rParent.centerX(); /* width is the hotizontal axis */
        int centerParentW = rParent.centerY(); /* height is the vertical axis */

        int hDelta = draggable.getDownX() - centerParentH;
        int vDelta = draggable.getDownY() - centerParentW;

        /* check if is needed to limit in circle */
        double RADIUS = (this.getMeasuredWidth() - draggable.getView().getMeasuredWidth()) / 2;

        double pSquire = Math.pow((xDelta + hDelta), 2);
        double qSquire = Math.pow((yDelta + vDelta), 2);

        /* distance of the new position to the center of the circle */
        double dist = Math.sqrt(pSquire + qSquire);

        if (dist > RADIUS) {
            double r = RADIUS / dist;

            newPosition.leftMargin = draggable.getStartLeft() + (int) ((xDelta + hDelta) * r) - hDelta;
            newPosition.topMargin = draggable.getStartTop() + (int) ((yDelta + vDelta) * r) - vDelta;
        }
    }

    /**
     * Returns the first operation whose visible bounds fully contain the lock's core, or null. The
     * core is the lock shrunk on every side by a third of its smaller side, e.g. 90x120 shrinks by
     * 30 to 30x60.
     */
    private View getSelectedCallOperation() {
        Rect rLock = new Rect();
        Rect rSelector;
        for (View op : operationViews) {
            /* shrink the lock bounds by a third of its smaller side */
            rLock.setEmpty();
            View lockView = this.lockView;
            lockView.getGlobalVisibleRect(rLock);

            int expandLockWidth = Math.min(rLock.width(), rLock.height()) / 3;
            rLock.left = rLock.left + expandLockWidth;
            rLock.top = rLock.top + expandLockWidth;
            rLock.right = rLock.right - expandLockWidth;
            rLock.bottom = rLock.bottom - expandLockWidth;

            rSelector = new Rect();
            View view = op;
            view.getGlobalVisibleRect(rSelector);

            if (rSelector.contains(rLock)) {
                /* custom pressed */
                return view;
            }
        }
        return null;
    }

    /**
     * A newly set listener gets a selection only after the next ACTION_DOWN.
     */
    public void setCallOperationSelectListener(OperationSelectListener selectListener) {
        this.selectListener = selectListener;
        touchActive = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        /* stop the arrows animation */
        hideArrows();
        super.onDetachedFromWindow();
    }

    /**
     * Rotate the answering arrows and start their animation. The top arrow is
     * made visible when requested.
     * 
     * @param visible whether the top arrow should be made visible
     */
    public void setAnsweringArrowsVisible(boolean visible) {

        /* rotate the right and top arrows */
        if (answerRightArrow != null) {
            // The left arrow keeps its orientation; the right arrow is turned 180 degrees and the
            // top arrow 90.
            answerRightArrow.setRotation(180);
        }
        if (answerTopArrow != null) {
            answerTopArrow.setRotation(90);
        }

        // false does not hide the top arrow; it keeps its current visibility.
        if (visible) {
            answerTopArrow.setVisibility(View.VISIBLE);
        }

        if (answerLeftArrow != null) {
            answerLeftArrow.start();
        }
        if (answerRightArrow != null) {
            answerRightArrow.start();
        }
        // The top arrow animates only while it is visible.
        if (answerTopArrow != null && answerTopArrow.getVisibility() == View.VISIBLE) {
            answerTopArrow.start();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // Any value other than VISIBLE (INVISIBLE or GONE) stops the arrows before hiding.
        if (visibility != View.VISIBLE) {
            hideArrows();
        }
        super.setVisibility(visibility);
    }
}
