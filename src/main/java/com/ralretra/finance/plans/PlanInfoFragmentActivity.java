/*
 * Hosts a new PlanInfoFragment, which createFragment returns as this activity's fragment.
 */
package com.ralretra.finance.plans;

import android.support.v4.app.Fragment;

import com.ralretra.BaseFragmentActivity;

public class PlanInfoFragmentActivity extends BaseFragmentActivity {

	@Override
	public final Fragment createFragment() {
		return new PlanInfoFragment();
	}

}
