/*
 * Builds the screenshot annotation editor. It inflates the editor layout, links it to its
 * OverlayView and drives a floating action menu whose buttons pick the pen or blur tool or wipe
 * the drawing. The view reads currentTool and forwards every touch to gestureDetector here, so a
 * single tap reaches onSingleTapUp, which asks the host through UiOperations to toggle its action
 * bar and shows or hides the menu button. Callers set both image paths with setImagePaths before
 * startLoadingBitmaps, which decodes the files on a background task and hands them to the view;
 * stopLoadingBitmaps cancels a pending load.
 */
package com.norvavo.android.ui.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.norvavo.android.R;
import com.norvavo.android.inject.DaggerInjector;
import com.norvavo.android.ui.util.SimpleOnGestureListener;
import com.norvavo.android.util.BitmapUtils;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import java.lang.ref.WeakReference;

public class OverlayLayout extends SimpleOnGestureListener
        implements View.OnClickListener, FloatingActionMenu.OnMenuToggleListener {

    private View content;
    private OverlayView overlayView;
    /**
     * OverlayView reads this on every touch to choose between stroking a path and stamping noise;
     * change it only through setCurrentTool so the menu icon stays in step.
     */
    DrawingTool currentTool = DrawingTool.PEN;
    Context context;
    /**
     * Built in the field initializer with this object as listener, and fed by
     * OverlayView.onTouchEvent rather than by a view of its own.
     */
    GestureDetector gestureDetector = new GestureDetector(this);
    FloatingActionMenu actionMenu;
    FloatingActionButton resetActionButton;
    FloatingActionButton blurActionButton;
    FloatingActionButton brushActionButton;
    /**
     * A no-op default lets onSingleTapUp call it without a null check before a host registers.
     */
    private UiOperations uiOperations = UiOperations.DEFAULT;
    private String overlayPath;
    private String screenshotPath;
    private LoadImagesTask loadImagesTask;

    public OverlayLayout(Context context) {
        this.context = context;
        LayoutInflater inflater = DaggerInjector.get().getLayoutInflater();
        content = inflater.inflate(R.layout.applause_editor, null);
        overlayView = (OverlayView) content.findViewById(R.id.applause_overlay);
        // The back-reference gives the view the current tool and gesture detector; its
        // onTouchEvent dereferences it, so this must run before any touch.
        overlayView.setOverlayLayout(this);

        actionMenu = (FloatingActionMenu) content.findViewById(R.id.applause_editor_actions_menu);
        actionMenu.setIconAnimated(false);

        resetActionButton = (FloatingActionButton) content.findViewById(R.id.applause_editor_reset_action);
        resetActionButton.setLabelText(context.getString(R.string.applause_editor_reset_label));
        resetActionButton.setOnClickListener(this);

        blurActionButton = (FloatingActionButton) content.findViewById(R.id.applause_editor_blur_action);
        blurActionButton.setLabelText(context.getString(R.string.applause_editor_blur_label));
        blurActionButton.setOnClickListener(this);

        brushActionButton = (FloatingActionButton) content.findViewById(R.id.applause_editor_brush_action);
        brushActionButton.setLabelText(context.getString(R.string.applause_editor_brush_label));
        brushActionButton.setOnClickListener(this);

        // Start with the pen, and paint the closed menu button in the selected colors, which is
        // what onMenuToggle(false) sets later as well.
        setCurrentTool(DrawingTool.PEN);

        actionMenu.setMenuButtonColorNormalResId(R.color.applause_editor_menu_button_selected_background_normal);
        actionMenu.setMenuButtonColorPressedResId(R.color.applause_editor_menu_button_selected_background_pressed);

        actionMenu.setOnMenuToggleListener(this);
    }

    public View getContentView() {
        return content;
    }


    /**
     * Returns the mutable bitmap the user draws into, or null until a load task has delivered.
     */
    public Bitmap getOverlayBitmap() {
        return overlayView.bitmap;
    }

    /**
     * The paths are only stored here; a task captures them when it is created, so a later change
     * affects only the next startLoadingBitmaps.
     */
    public void setImagePaths(final String overlayPath, final String screenshotPath) {
        this.overlayPath = overlayPath;
        this.screenshotPath = screenshotPath;
    }

    public void clear() {
        overlayView.clear();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.applause_editor_reset_action) {
            resetActionSelected();
        } else if (id == R.id.applause_editor_blur_action) {
            blurActionSelected();
        } else if (id == R.id.applause_editor_brush_action) {
            brushActionSelected();
        }
    }

    private void setCurrentTool(DrawingTool tool) {
        currentTool = tool;
        // While the menu is closed, its button shows the active tool's icon.
        actionMenu.getMenuIconView().setImageDrawable(context.getResources().getDrawable(tool.iconId));
    }

    public void brushActionSelected() {
        setCurrentTool(DrawingTool.PEN);
        actionMenu.close(true);
    }

    public void blurActionSelected() {

        // SPRAY is the blur tool: OverlayView stamps squares of gray noise instead of drawing a
        // stroke.
        setCurrentTool(DrawingTool.SPRAY);
        actionMenu.close(true);
    }

    public void resetActionSelected() {
        // Wipes the drawn content but keeps the current tool.
        clear();
        actionMenu.close(true);
    }

    public void startLoadingBitmaps() {
        // Any earlier task is cancelled first so an older load never delivers after a newer one. A
        // new load starts if either image is missing, and it then replaces both; once both are
        // set, the call does nothing.
        stopLoadingBitmaps();
        if (!overlayView.isScreenshotSet() || !overlayView.isOverlaySet()) {
            loadImagesTask = new LoadImagesTask(screenshotPath, overlayPath, overlayView);
            loadImagesTask.execute();
        }
    }

    public void stopLoadingBitmaps() {
        if (loadImagesTask != null) {
            // AsyncTask skips onPostExecute for a cancelled task, so a cancelled load never
            // touches the view.
            loadImagesTask.cancel(true);
            loadImagesTask = null;
        }
    }

    public void setUiOperations(UiOperations uiOperations) {
        this.uiOperations = uiOperations;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        uiOperations.toggleActionBar();
        // Show the hidden menu button, or hide the visible one (closing the menu first if it is open)
        actionMenu.toggleMenuButton(true);
        // Returning false leaves the tap unconsumed; OverlayView ignores this detector's result
        // anyway.
        return false;
    }

    @Override
    public void onMenuToggle(boolean opened) {
        // An open menu shows the add icon with the plain colors, and a closed menu shows the
        // current tool's icon with the selected colors. For example, after picking SPRAY the
        // closed menu shows the blur icon.
        int tool = !opened ? currentTool.iconId : R.drawable.applause_fab_add;
        int normalColorResourceId = opened ? R.color.applause_editor_menu_button_background_normal : R.color.applause_editor_menu_button_selected_background_normal;
        int pressedColorResourceId = opened ?
                R.color.applause_editor_menu_button_background_pressed :
                R.color.applause_editor_menu_button_selected_background_pressed;
        actionMenu.setMenuButtonColorNormalResId(normalColorResourceId);
        actionMenu.setMenuButtonColorPressedResId(pressedColorResourceId);
        actionMenu.getMenuIconView().setImageDrawable(context.getResources().getDrawable(tool));
    }

    enum DrawingTool {
        PEN(R.drawable.applause_editor_brush_white_icon),
        SPRAY(R.drawable.applause_editor_blur_white_icon);

        int iconId;

        DrawingTool(final int iconId) {
            this.iconId = iconId;
        }
    }

    public interface UiOperations {
        void toggleActionBar();

        UiOperations DEFAULT = new UiOperations() {
            @Override
            public final void toggleActionBar() {

            }
        };
    }

    /**
     * Static, and holding the view only weakly, so a pending load does not keep the view and its
     * context alive.
     */
    public static class LoadImagesTask extends AsyncTask<Void, Void, Bitmap[]> {

        String screenshotPath;
        String overlayPath;
        WeakReference<OverlayView> overlayViewWeakReference;

        public LoadImagesTask(String screenshotPath, String overlayPath, OverlayView overlayView) {
            this.screenshotPath = screenshotPath;
            this.overlayPath = overlayPath;
            this.overlayViewWeakReference = new WeakReference<>(overlayView);
        }

        @Override
        protected Bitmap[] doInBackground(Void... params) {
            Bitmap[] bitmaps = new Bitmap[2];
            BitmapUtils bitmapUtils = DaggerInjector.get().getBitmapUtils();
            // Index 0 holds the screenshot and index 1 the overlay; onPostExecute relies on that
            // order.
            bitmaps[0] = bitmapUtils.decode(screenshotPath);
            bitmaps[1] = bitmapUtils.decode(overlayPath);
            return bitmaps;
        }

        @Override
        protected void onPostExecute(Bitmap[] result) {
            OverlayView overlayView = overlayViewWeakReference.get();
            // The view may have been collected while decoding ran, in which case the results are
            // dropped.
            if (overlayView != null) {
                overlayView.setScreenshotBitmap(result[0]);
                // A null overlay makes the view create a blank bitmap the size of the display.
                overlayView.setOverlayBitmap(result[1]);
                overlayView.invalidate();
            }
        }
    }
}
