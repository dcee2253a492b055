/*
 * Click handler for the dialer's credits view that opens the premium store purchase screen from
 * the fragment's current activity.
 */
package com.ralretra.dialer;

import android.content.Intent;
import android.view.View;

import com.ralretra.finance.store.PremiumStorePurchaseActivity;

final class OpenStoreClickListener implements View.OnClickListener {
    final DialerFragment2 fragment;

    /**
     * Despite its name, the argument is the fragment, not the view.
     */
    OpenStoreClickListener(DialerFragment2 creditsView) {
        fragment = creditsView;
    }

    @Override
    public void onClick(View v) {
        this.fragment.startActivity(new Intent(this.fragment.getActivity(), PremiumStorePurchaseActivity.class));
    }
}
