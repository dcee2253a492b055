package com.ralretra.finance.store;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ralretra.commons.util.Log;
import com.ralretra.connect.R;
import com.ralretra.finance.plans.tasks.PlanCallback;
import com.ralretra.finance.recharge.RechargeOffer;
import com.ralretra.finance.store.purchase.TopupPurchase;
import com.ralretra.networking.GoogleTransaction;
import com.ralretra.networking.request.GoogleTransactionRequest;
import com.ralretra.networking.request.RechargeAmountsRequest;
import com.ralretra.networking.request.ResultListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Response;

/**
 * Lists the credit amounts of the shop (store.ashx) and buys the chosen one as a Play in-app item
 * (SKU RechargeOffer.localeKey, the shop's nonce as payload). The purchase is handed to the shop
 * (android.finalize) and consumed once the shop accepted it.
 */
public class MinutesFragment extends StoreFragment {

    private PurchaseListener purchaseListener;
    private final List<RechargeOffer> offers = new ArrayList<RechargeOffer>();
    private ArrayAdapter<String> adapter;
    private RechargeOffer selectedOffer;

    public final void setPurchaseListener(final PurchaseListener listener) {
        purchaseListener = listener;
    }

    @Override
    boolean isBillingEnabled() {
        return true;
    }

    @Override
    protected String getScreenName() {
        return "StoreOffersMinutes";
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.store_minutes_fragment, container, false);
        final ListView list = (ListView) view.findViewById(R.id.store_minutes_list);
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View v, final int position,
                    final long id) {
                buyOffer(offers.get(position));
            }
        });
        loadOffers();
        return view;
    }

    private void loadOffers() {
        new RechargeAmountsRequest(getActivity()).execute(new ResultListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(final Response<?> response) {
                final List<RechargeOffer> body = (List<RechargeOffer>) response.body();
                if (body == null) {
                    showConnectionError();
                    return;
                }
                offers.clear();
                adapter.clear();
                for (RechargeOffer offer : body) {
                    // the SKU is built from the amount, as the constructor does
                    final RechargeOffer item = new RechargeOffer(offer.amount, offer.description);
                    offers.add(item);
                    adapter.add(item.description);
                }
            }

            @Override
            public void onFailure(final String errorMessage) {
                showConnectionError();
            }
        });
    }

    private void buyOffer(final RechargeOffer offer) {
        selectedOffer = offer;
        new GoogleTransactionRequest(getActivity()).execute(new ResultListener() {
            @Override
            public void onSuccess(final Response<?> response) {
                final GoogleTransaction transaction = (GoogleTransaction) response.body();
                if (transaction == null || !"0".equals(transaction.status)
                        || transaction.nonce == null || transaction.nonce.length() == 0) {
                    showHttpError(getString(R.string.billing_missing_transaction_id));
                    return;
                }
                startPurchase(offer.localeKey, "inapp", transaction.nonce);
            }

            @Override
            public void onFailure(final String errorMessage) {
                showConnectionError();
            }
        });
    }

    @Override
    String getOwnedItemType() {
        return "inapp";
    }

    /**
     * Credit bought earlier but not yet handed to the shop (still owned) is finalized now.
     */
    @Override
    protected void onSubscriptionsOwned(final ArrayList<String> purchaseData,
            final ArrayList<String> signatures) {
        for (int i = 0; i < purchaseData.size(); i++) {
            try {
                final String sku = new JSONObject(purchaseData.get(i)).getString("productId");
                final Double amount = Double.valueOf(sku.substring(sku.lastIndexOf('.') + 1));
                finalizePurchase(purchaseData.get(i), signatures.get(i), new RechargeOffer(amount, sku));
            } catch (Exception e) {
                Log.e(e);
            }
        }
    }

    @Override
    protected void onSubscriptionPurchased(final String purchaseData, final String signature) {
        super.onSubscriptionPurchased(purchaseData, signature);
        final RechargeOffer offer = selectedOffer;
        if (offer == null) {
            return;
        }
        finalizePurchase(purchaseData, signature, offer);
    }

    private void finalizePurchase(final String purchaseData, final String signature, final RechargeOffer offer) {
        new TopupPurchase(getActivity(), purchaseData, signature, "TOPUP", offer)
                .execute(new PlanCallback() {
                    @Override
                    public void onSuccess(final String response) {
                        consume(purchaseData);
                        if (purchaseListener != null) {
                            purchaseListener.onBalanceUpdated(offer.description);
                        }
                    }

                    @Override
                    public void onError(final String errorMessage) {
                        Log.d("MinutesFragment top-up refused: " + errorMessage);
                        showHttpError(errorMessage);
                    }
                });
    }

    private void consume(final String purchaseData) {
        final String packageName = getActivity().getPackageName();
        new Thread() {
            @Override
            public void run() {
                try {
                    final String token = new JSONObject(purchaseData).getString("purchaseToken");
                    billingService.consumePurchase(3, packageName, token);
                } catch (Exception e) {
                    Log.e(e);
                }
            }
        }.start();
    }
}
