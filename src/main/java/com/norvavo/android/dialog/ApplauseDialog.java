package com.norvavo.android.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.norvavo.android.R;
import com.norvavo.android.inject.DaggerInjector;
import com.norvavo.android.navigation.NavigationCenter;

/**
 * This class was designed to mimic the Android SDK <code>Dialog</code> class.
 * It allows for reporting dialogs to be shown and dismissed in a FrameLayout.
 */
@SuppressLint("ViewConstructor")
public class ApplauseDialog extends FrameLayout {

	/** The view that should be displayed. */
	public int resId;

	Context context;

	/** A handler used to control UI thread */
	Handler handler;

	/** The NavigationCenter - manages dialogs and screens */
	NavigationCenter navigationCenter;

	/** A simple Bundle for storing saved data */
	Bundle lastBundle = new Bundle();

	/**
	 * Constructs a new ApplauseDialog.
	 *
	 * @param context The instance of the Activity we should reference views from.
	 * @param resId The id for the view to display.
	 */
	public ApplauseDialog(Context context, int resId) {
		// The context argument is only handed to the View superclass. The context field is filled
		// by injection just below.
		super(context);

		this.resId = resId;

		// Inject the dependencies
		DaggerInjector.get().inject(this);

		// attachViews reads the injected context field, so it must run after injection. In
		// subclasses it also runs before their own constructor body, so overridden margin getters
		// must not read subclass fields.
		attachViews();
	}

	/**
	 * The method responsible for creating and attaching the child views to the dialog.
	 */
	void attachViews() {
		// Remove all old views before re-creating them
		removeAllViews();

		// Create an empty background layout
		FrameLayout frameLayout = new FrameLayout(context);

		// Create the inflater for the layout
		LayoutInflater inflater = LayoutInflater.from(context);
		// With a null root, the layout params in the XML root are ignored. The params built below
		// decide the size and margins.
		View view = inflater.inflate(resId, null);

		// Add the views to the overall layout
		addView(frameLayout);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams
				(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		int horizontalMargin = getHorizontalMargin();
		int verticalMargin = getVerticalMargin();
		// For example, a 16px horizontal margin on a 400px-wide parent leaves 368px for the
		// content.
		layoutParams.setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);
		addView(view, layoutParams);

		// Center dialog content with no-op click listener to ensure underlying view doesn't receive events
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

	/**
	 * Provide the vertical margin for the dialog.
	 * @return the vertical margin
	 */
	public int getVerticalMargin() {
		// getDimension returns pixels as a float, and the cast truncates toward zero.
		return (int)context.getResources().getDimension(R.dimen.applause_dialog_vertical_margin);
	}

	/**
	 * Provide the horizontal margin for the dialog.
	 * @return the horizontal margin
	 */
	public int getHorizontalMargin() {
		return (int)context.getResources().getDimension(R.dimen.applause_dialog_horizontal_margin);
	}

	/**
	 * Save the state of the views from this dialog.
	 *
	 * @return The Bundle containing the saved state of the views.
	 */
	public Bundle saveState() {
		// Subclasses start from this fresh, empty bundle and add their own keys to it.
		Bundle bundle = new Bundle();
		return bundle;
	}

	/**
	 * Restores all views based on the data from the given bundle.
	 *
	 * @param bundle The Bundle that contains the state of the views to recreate.
	 */
	public void restoreState(Bundle bundle) {
		// Empty method in case this is overridden in sub-classes of ApplauseDialog
	}

	/**
	 * Shows this dialog on top of the current activity.
	 */
	public void show() {
		// When the app is not in the foreground, nothing is shown and the call has no effect.
		if(navigationCenter.isInForeground()) {
			navigationCenter.showDialog(this);
		}
	}

	/**
	 * Hides this dialog from the current activity.
	 */
	public void dismiss() {
		navigationCenter.dismissDialog(this);
	}

	/**
	 * If a dialog wishes to be cancelable then it will override this method.
	 */
	public void onCancelled() {
		// EMPTY
	}

	/**
	 * Removes this ApplauseDialog from the current parent.
	 */
	public void removeFromParent() {
		ViewGroup parent = (ViewGroup)getParent();
		// A dialog that is not attached is left as it is.
		if(parent != null) {
			parent.removeView(this);
		}
	}
}
