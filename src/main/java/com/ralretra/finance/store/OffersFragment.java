package com.ralretra.finance.store;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralretra.connect.R;

/**
 * Root of the premium store: one row per offer, each opening the store screen that sells it.
 */
public class OffersFragment extends StoreFragment {

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.store_offers_fragment, container, false);
        bindOffer(view, R.id.store_offer_minutes, PremiumStorePurchaseActivity.class);
        bindOffer(view, R.id.store_offer_international_plan,
                PremiumStoreInternationalPlanActivity.class);
        bindOffer(view, R.id.store_offer_us_plan, PremiumStoreAmericanPlanActivity.class);
        bindOffer(view, R.id.store_offer_international_number, PremiumStoreDidActivity.class);
        return view;
    }

    private void bindOffer(final View parent, final int rowId, final Class<?> storeActivity) {
        parent.findViewById(rowId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                startActivity(new Intent(getActivity(), storeActivity));
            }
        });
    }

    @Override
    protected String getScreenName() {
        return "StoreOffers";
    }
}
