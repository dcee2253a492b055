package com.norvavo.android.dialog;

/**
 * Interface that all dialog login implementations should comply to. 
 */
public interface LoginDialogInterface {

	/**
	 * A no-op implementation. Calls to login are ignored.
	 */
	LoginDialogInterface EMPTY = new LoginDialogInterface() {
		@Override
		public final void login(CharSequence email, CharSequence password) {
		}
	};
	
	void login(CharSequence email, CharSequence password);
}
