/*
 * A row of star ImageViews, one per child, that the user rates by touch. Touch down and move mark
 * stars as pressed, as a preview. Lifting the finger selects that many stars, stores the count as
 * the rating and tells the listener. The rating survives instance-state saves through SavedState,
 * and restoring goes through the same selection path, so the listener also fires on restore.
 */
package com.norvavo.android.ui;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class ApplauseRatingBar extends LinearLayout implements View.OnTouchListener {

    /**
     * Number of selected stars, from 0 up to the child count.
     */
    int rating = 0;
    /**
     * Pixel width of one star slot: the view width divided by the child count, recomputed whenever
     * the size changes.
     */
    int widthPerStar;
    int width = 0;
    ApplauseRatingBar.OnRatingChangeListener onRatingChangeListener = null;

    public ApplauseRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOnTouchListener(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        widthPerStar = width / getChildCount();
    }

    public void setRating(int stars) {
        // Values outside 0..child count are ignored, and the current rating stays as it was.
        if (stars >= 0 && stars <= getChildCount()) {
            setSelectedStars(stars);
        }
    }

    void setSelectedStars(int stars) {
        for (int i = 0; i < getChildCount(); i++) {
            ImageView star = (ImageView) getChildAt(i);
            // Clearing pressed here ends any touch preview drawn by setPressedStars.
            star.setPressed(false);
            star.setSelected(i < stars);
        }
        this.rating = stars;
        // The listener is called on every selection, even when the count did not change.
        notifyListener();
    }

    void setPressedStars(int stars) {
        for (int i = 0; i < getChildCount(); i++) {
            ImageView star = (ImageView) getChildAt(i);
            // Selection is cleared during the preview, so only the pressed stars show while the
            // finger is down.
            star.setSelected(false);
            star.setPressed(i < stars);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.width = w;
        widthPerStar = width / getChildCount();
    }

    /**
     * Change rating on selecting ratingbar
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The position is clamped to 0..child count: with five stars across 500 px, x = 600 gives
        // 6, which becomes 5.
        int selectedStars = Math.max(0, Math.min(getPositionForX(event.getX()), getChildCount()));
        if (event.getAction() == MotionEvent.ACTION_UP) {
            setSelectedStars(selectedStars);
        } else if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            setPressedStars(selectedStars);
        }
        // Returning true for every action keeps the rest of the gesture coming to this view.
        return true;
    }

    public int getPositionForX(float x) {
        int selectedStars = 0;
        // Rounds up to the next whole star: with widthPerStar 100, x = 250 gives 2 plus 1 for the
        // remainder 50, so 3 stars, while x = 200 gives exactly 2.
        selectedStars += (int) x / widthPerStar;
        if (((int) x % widthPerStar) > 0) {
            selectedStars++;
        }
        return selectedStars;
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves every event to onTouchEvent.
        return false;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        savedState.rating = this.rating;
        return savedState;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // States not produced by this class's onSaveInstanceState go straight to the superclass.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
        } else {
            SavedState savedState = (SavedState) state;
            super.onRestoreInstanceState(savedState.getSuperState());
            setSelectedStars(savedState.rating);
        }
    }

    static class SavedState extends BaseSavedState {
        int rating;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            // The read order must match writeToParcel: superclass state first, then the rating
            // int.
            this.rating = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(this.rating);
        }

        public static final Parcelable.Creator<SavedState> CREATOR
                = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    // -----------------------------------------------------------------
    // Listener
    public interface OnRatingChangeListener {
        void onRatingChanged(int rating);
    }

    // Setter Listener
    public void setOnRatingBarChangeListener(ApplauseRatingBar.OnRatingChangeListener onRatingChangeListener) {
        this.onRatingChangeListener = onRatingChangeListener;
    }

    void notifyListener() {
        if (onRatingChangeListener != null) {
            onRatingChangeListener.onRatingChanged(rating);
        }
    }
}
