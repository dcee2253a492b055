package com.ralretra.finance.store;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import com.ralretra.BaseFragmentActivity;
import com.ralretra.connect.R;

/**
 * Base class for the store offers page.
 */
public class PremiumStoreActivity extends BaseFragmentActivity implements
		StoreFragment.PurchaseListener {

	/**
	 * Main UI handler.
	 */
	static Handler handler = new Handler();

	/**
	 * Store fragment being currently displayed.
	 */
	protected StoreFragment currentFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public Fragment createFragment() {
		currentFragment = new OffersFragment();
		return currentFragment;
	}

	@Override
	public String getTitleText() {
		return getString(R.string.store_title);
	}

	/**
	 * This method is to be overridden in each inheriting class if needed.
	 */
	@Override
	public void onPurchaseCompleted() {
		// Nothing to do here

	}

	/**
	 * This method is to be overridden in each inheriting class if needed.
	 */
	@Override
	public void onBalanceUpdated(String amount) {
		// Nothing to do here

	}

	/**
	 * Shows the specified fragment on top of the stack.
	 * 
	 * @param fragment new Fragment to be shown.
	 * @param addCurrentAsParent flag denoting whether the current fragment
	 * should be assigned as parent to this new fragment.
	 */
	public final void showFragment(final StoreFragment fragment,
			final boolean addCurrentAsParent) {
		if (addCurrentAsParent) {
			// This parent link is what popFragment and back navigation walk; without it a pushed
			// fragment has nothing to return to.
			fragment.parentStore = currentFragment;
		}
		currentFragment = fragment;
		replaceFragment(currentFragment);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = false;

		switch (item.getItemId()) {
		case android.R.id.home:
			consumed = popFragment();
			if (consumed) {
				break;
			}

		// Reached when home finds no parent fragment: there is no break above, so control falls
		// through and the base class handles the item.
		default:
			consumed = super.onOptionsItemSelected(item);
			break;
		}
		return consumed;
	}

	/**
	 * Returns false at the root fragment, when nothing was shown. Popping passes false, so the
	 * parent keeps its own parent link and the chain can be walked further back. Requires
	 * currentFragment to be set.
	 */
	protected final boolean popFragment() {
		StoreFragment parent = currentFragment.getParentStoreFragment();
		boolean hasParent = parent != null;
		if (hasParent) {
			showFragment(parent, false);
		}
		return hasParent;
	}

	@Override
	public void onBackPressed() {
		// Back first steps through the parent chain and leaves the activity only from the root.
		boolean popped = popFragment();
		if (!popped) {
			super.onBackPressed();
		}
	}
}
