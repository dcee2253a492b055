/*
 * Hosts a new PlansFragment, which createFragment returns as this activity's fragment.
 */
package com.ralretra.finance.plans;

import android.support.v4.app.Fragment;

import com.ralretra.BaseFragmentActivity;

public class PlansFragmentActivity extends BaseFragmentActivity {

	@Override
	public final Fragment createFragment() {
		return new PlansFragment();
	}

}
