/*
 * Shows a thank-you screen after a DID purchase with the bought phone number, reusing the layout
 * and text views of CreditThankYouFragment. The number is stored in the fragment arguments under
 * "phone_number", and onCreateView reads it back from there, falling back to the field when the
 * key is absent. The button opens the tabs activity on the dialpad tab and finishes the current
 * activity.
 */
package com.ralretra.finance.store;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralretra.connect.R;
import com.ralretra.ui.tabs.TabsFragmentActivity;

public final class StoreDidThankYouFragment extends CreditThankYouFragment {

    private String phoneNumber = "";

    /**
     * For the system, which recreates the fragment from its arguments after a restart.
     */
    public StoreDidThankYouFragment() {
    }

    /**
     * The number is kept in the fragment's arguments too, so a recreated fragment still shows it.
     */
    public StoreDidThankYouFragment(final String phoneNumber) {
        this.phoneNumber = phoneNumber;
        final Bundle arguments = new Bundle();
        arguments.putString("phone_number", phoneNumber);
        setArguments(arguments);
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        // Reading from the arguments lets a fragment rebuilt through the empty constructor still
        // show the number; the arguments must have been set, as the one-argument constructor does.
        phoneNumber = getArguments().getString("phone_number", phoneNumber);
        mainText.setText(getString(R.string.store_finalize_did_title));
        messageText.setText(getString(R.string.store_finalize_did_message));
        subText.setText(getString(R.string.store_finalize_did_subtitle));
        valueText.setText(phoneNumber);
        buttonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                final Activity activity = getActivity();
                final Intent intent = new Intent(activity, TabsFragmentActivity.class);

                TabsFragmentActivity.createStartTabIntent(TabsFragmentActivity.Tab.TAB_DIALPAD,
                        intent);
                startActivity(intent);
                // Finishing the current activity means Back from the dialpad does not return to
                // this screen.
                activity.finish();
            }
        });
        return view;
    }

    @Override
    protected final String getScreenName() {
        return "StoreOffersUSThankYou";
    }
}
