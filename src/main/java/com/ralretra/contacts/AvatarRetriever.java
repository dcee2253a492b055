/*
 * Loads contact avatars on a worker thread and hands them back on a caller-supplied handler,
 * either into an ImageView or to a callback. Each load builds a task keyed by the address, cancels
 * any pending task for that address, records the new one in pendingRequests and posts it to a
 * handler on the looper from LooperHolder. A task looks the contact up in the repository and asks
 * it for the photo. It then delivers either the bitmap returned at once or one passed later to
 * onBitmapLoaded, and delivery re-checks cancellation, the activity and the validity checker
 * before applying it. After destroy quits the work looper, both load methods throw.
 */
package com.ralretra.contacts;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;

import com.ralretra.VippieApplication;
import com.ralretra.commons.util.Log;
import com.ralretra.contacts.avatar2.AvatarUpdaterFactory;
import com.ralretra.util.BitmapCallbacks;
import com.ralretra.util.LooperHolder;

import java.util.HashMap;

public final class AvatarRetriever {
	/**
	 * Holds the latest task per address, since a newer load for the same address replaces the
	 * entry.
	 */
	private final HashMap<String, AvatarTask> pendingRequests = new HashMap<String, AvatarTask>();

	/**
	 * Null after destroy, and both load methods use that null as the destroyed marker.
	 */
	private Handler workHandler;

	public AvatarRetriever() {
		workHandler = new Handler(new LooperHolder().getLooper());
	}

	public final synchronized void load(String uri, ValidityChecker validityChecker, ImageView target, Activity activity, Handler handler) {
		if (workHandler == null) {
			throw new IllegalStateException("Already destroyed");
		}
		// cancel existing
		AvatarTask task = pendingRequests.get(uri);
		// Cancelling only clears the old task's active flag, so it may still run and query the
		// repository, but applyBitmap skips it.
		if (task != null) {
			task.cancel();
		}

		// schedule
		task = new ImageViewAvatarTask(uri, validityChecker, activity, handler, target);
		// Replacing the entry makes the old task's later removeTask call do nothing, so its
		// completion cannot evict this newer task.
		pendingRequests.put(uri, task);
		workHandler.post(task);
	}

	public final synchronized void load(String uri, AvatarCallback callback, Activity activity, Handler handler) {
		if (workHandler == null) {
			throw new IllegalStateException("Already destroyed");
		}
		// cancel existing
		AvatarTask task = pendingRequests.get(uri);
		if (task != null) {
			task.cancel();
		}

		// schedule
		task = new CallbackAvatarTask(uri, callback, activity, handler);
		pendingRequests.put(uri, task);
		workHandler.post(task);
	}

	public final synchronized void destroy() {
		if (workHandler != null) {
			// Looper.quit discards messages still queued, so tasks posted but not yet run never
			// execute.
			workHandler.getLooper().quit();
			workHandler = null;
		}
	}

	private synchronized void removeTask(AvatarTask task) {
		// Compares identity, not equals: AvatarTask.equals matches any task with the same key, so
		// equals would let a cancelled task remove its replacement.
		if (pendingRequests.get(task.key) == task) {
			pendingRequests.remove(task.key);
		}
	}

	public interface AvatarCallback {
		void onAvatarLoaded(String uri, Bitmap avatar);
	}

	/**
	 * Applies the bitmap to the target view through the updater from AvatarUpdaterFactory.
	 */
	private final class ImageViewAvatarTask extends AvatarTask {
		private ImageView target;

		public ImageViewAvatarTask(String uri, ValidityChecker validityChecker, Activity activity, Handler handler, ImageView target) {
			super(uri, validityChecker, activity, handler);
			this.target = target;
		}

		@Override
		protected final void onBitmapReady(Bitmap bitmap) {
			AvatarUpdaterFactory.create().setAvatar(target, bitmap);
		}

		@Override
		protected final void onFinished() {
			removeTask(this);
		}
	}

	private final class CallbackAvatarTask extends AvatarTask {
		private AvatarCallback callback;

		public CallbackAvatarTask(String uri, AvatarCallback callback, Activity activity, Handler handler) {
			// Passes no validity checker, so delivering to the callback depends only on
			// cancellation and the activity's state.
			super(uri, null, activity, handler);
			this.callback = callback;
		}

		@Override
		protected final void onBitmapReady(Bitmap bitmap) {
			callback.onAvatarLoaded(key, bitmap);
		}

		@Override
		protected final void onFinished() {
			removeTask(this);
		}
	}

	public interface ValidityChecker {
		boolean isValid();
	}

	/**
	 * Work-thread task whose subclasses supply onBitmapReady, which runs on the caller's handler
	 * thread, and onFinished. onFinished is called after each delivery attempt, when no usable
	 * contact is found, and when run throws.
	 */
	public static abstract class AvatarTask implements BitmapCallbacks.BitmapCallback<Contact>, Runnable {
		@Override
		public final void onBitmapLoaded(Bitmap bitmap) {
			Log.v(String.format("ContactAvatarRetriever avatar retrieving finished for: %s - image available: %b", key, bitmap != null));
			deliver(bitmap);
		}

		private boolean active = true;

		/**
		 * Set by the application component's inject call in the constructor.
		 */
		ContactsRepository cache;

		protected String key;

		private Activity activity;

		private Handler handler;

		private ValidityChecker validator;

		public AvatarTask(String uri, ValidityChecker validator, Activity activity, Handler handler) {
			VippieApplication.getInstance().components.inject(this);
			this.key = uri;
			if (validator != null) {
				this.validator = validator;
			}
			this.activity = activity;
			this.handler = handler;
		}

		public final synchronized void cancel() {
			this.active = false;
		}

		private synchronized boolean isActive() {
			return this.active;
		}

		@Override
		public void run() {
			try {
				Log.v(String.format("ContactAvatarRetriever retrieving avatar for: %s", key));
				Contact contact = cache.findContactByAddress(key, true);
				// Only a found contact with a non-negative id gets a photo lookup; otherwise the
				// task finishes without delivering.
				if (contact != null && contact.getId() >= 0) {
					Log.v(String.format("ContactAvatarRetriever retrieving avatar for: %s", contact));
					// Passing this as the callback lets a later load arrive through
					// onBitmapLoaded. A null return delivers nothing here.
					Bitmap bitmap = cache.loadContactPhoto(contact, this);
					if (bitmap != null) {
						Log.v(String.format("ContactAvatarRetriever retrieving avatar for: %s - using cached image", key));
						deliver(bitmap);
					}
				} else {
					onFinished();
				}
			} catch (Exception e) {
				Log.w("ContactAvatarRetriever error loading avatar: " + e);
				onFinished();
			}
		}

		private void deliver(final Bitmap bitmap) {
			// Runs inline when already on the handler's thread and posts otherwise, so
			// onBitmapReady always runs on the handler's looper thread.
			if (handler.getLooper().getThread().equals(Thread.currentThread())) {
				applyBitmap(bitmap);
			} else {
				handler.post(new Runnable() {
					@Override
					public final void run() {
						applyBitmap(bitmap);
					}
				});
			}
		}

		private void applyBitmap(Bitmap bitmap) {
			try {
				// The checks run in order: cancellation, then a finishing activity, then the
				// validator. Any failure skips the bitmap, but the finally block still calls
				// onFinished.
				if (!isActive()) {
					Log.w("ContactAvatarRetriever avatar setting skipped, invalid");
					return;
				}

				if (activity != null && activity.isFinishing()) {
					Log.v(String.format("ContactAvatarRetriever setting avatar for: %s - activity no longer valid", key));
					return;
				}

				if (validator != null && !validator.isValid()) {
					Log.v(String.format("ContactAvatarRetriever setting avatar for: %s - uri no longer valid", key));
					return;
				}

				Log.d("ContactAvatarRetriever setting avatar for: " + key);
				onBitmapReady(bitmap);

			} catch (Exception e) {
				Log.w(String.format("ContactAvatarRetriever error setting avatar for uri:%s e:%s", key, e));
			} finally {
				// Runs whether the bitmap was applied, skipped or threw, so the pending entry is
				// always released.
				onFinished();
			}
		}

		protected abstract void onBitmapReady(Bitmap bitmap);

		protected void onFinished() {
		}

		@Override
		public boolean equals(Object object) {
			// Equality and hashCode use only the address key, so two distinct tasks for the same
			// address compare equal.
			if (!(object instanceof AvatarTask)) {
				return false;
			}
			if (object == this) {
				return true;
			}
			return ((AvatarTask) object).key.equals(key);
		}

		@Override
		public int hashCode() {
			return key.hashCode();
		}
	}
}
