package com.ralretra.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

import com.ralretra.BaseActivity;
import com.ralretra.VippieApplication;
import com.ralretra.commons.util.Log;

/**
 * Re-appearing dialog activity.
 * Used as Context for dialogs outside activity lifecycle.
 *   
 */
public class GlobalDialog extends BaseActivity {
	
	/**
	 * Creators waiting for their activity to start, keyed by id. Access goes through the
	 * synchronized static methods.
	 */
	private static final SparseArray<DialogCreator> creators = new SparseArray<GlobalDialog.DialogCreator>();
	
	/**
	 * Callback-interface for creating dialogs outside activities life-cycle.
	 */
	public interface DialogCreator {
		public Dialog create(Context context);
	}
	
	/**
	 * Pre-incremented, so the first id is 1 and -1 can never collide with a real id.
	 */
	private static int dialogCounter = 0;

	/**
	 * Generates int-id of new dialog.
	 * @return id of new dialog. Value greater 0.
	 */
	private synchronized static int nextId() {
		return ++dialogCounter;
	}
	
	/**
	 * Shows new dialog produced by specified creator.
	 * @param creator is a creator to show.
	 */
	public static void show(DialogCreator creator) {
		Context context = VippieApplication.getAppContext();
		// Registered before the activity starts so that onCreate can find the creator.
		int dialogId = register(creator);
		Intent i = new Intent(context, GlobalDialog.class);
		// Required because the activity is started from the application context rather than from
		// an activity.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra("id", dialogId);
    	context.startActivity(i);
	}
	
	@Override
	protected void onCreate(Bundle state){
		super.onCreate(state);
		int id = getIntent().getIntExtra("id", -1);
		Log.v("GlobalDialog handleStartIntent id: " + id);
		if (id != -1) {
			// take removes the creator, so an activity recreated from the same intent finds
			// nothing and finishes.
			DialogCreator creator = take(id);
			if (creator != null) {
				Dialog dialog = creator.create(this);
				// Dismissing the dialog finishes this host activity. This replaces any dismiss
				// listener the creator had set.
				dialog.setOnDismissListener(new DismissForwarder());
				Log.v("GlobalDialog showing dialog id: " + id);
				dialog.show();
				return;
			} else {
				Log.w("GlobalDialog creator with specified id not found: " + id);
			}
		}
		// With no dialog to show, the empty host activity closes at once.
		finish();
	}
	
	private final class DismissForwarder implements DialogInterface.OnDismissListener {
		
		private DialogInterface.OnDismissListener delegate = null;
		
		public DismissForwarder() {
		}
		
		public final void onDismiss(DialogInterface dialog) {
			if (delegate != null) {
				delegate.onDismiss(dialog);
			}
			GlobalDialog.this.finish();
		}
	}
	
	/**
	 * Register new dialog-creator.
	 * @param creator creator to register.
	 * @return id for newly registered creator.
	 */
	private synchronized static int register(DialogCreator creator) {
		int id = nextId();
		creators.put(id, creator);
		return id;
	}
	
	/**
	 * Takes dialog-creator by id and removes from storage.
	 * @param creatorId to look up.
	 * @return Creator by specified id, or null if creator not found.
	 */
	private synchronized static DialogCreator take(int creatorId) {
		DialogCreator creator = creators.get(creatorId);
		if (creator != null) {
			creators.remove(creatorId);
		}
		return creator;
	}
}
