package com.ralretra.finance.store;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralretra.connect.R;

/**
 * Confirmation shown after a store purchase: a title, a message, a caption with its value (the new
 * balance by default) and a button that closes the store.
 */
public class CreditThankYouFragment extends StoreFragment {

    protected TextView mainText;
    protected TextView messageText;
    protected TextView subText;
    protected TextView valueText;
    protected View buttonView;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.store_thank_you_fragment, container, false);
        mainText = (TextView) view.findViewById(R.id.store_thank_you_main);
        messageText = (TextView) view.findViewById(R.id.store_thank_you_message);
        subText = (TextView) view.findViewById(R.id.store_thank_you_sub);
        valueText = (TextView) view.findViewById(R.id.store_thank_you_value);
        buttonView = view.findViewById(R.id.store_thank_you_button);
        buttonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                getActivity().finish();
            }
        });
        return view;
    }

    @Override
    protected String getScreenName() {
        return "StoreOffersCreditThankYou";
    }
}
