package com.ralretra.finance.store;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;

import com.android.vending.billing.IInAppBillingService;
import com.ralretra.commons.util.Log;
import com.ralretra.connect.R;
import com.ralretra.finance.plans.Plan;
import com.ralretra.tagmanager.GtmLayerProxy;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the store screens: the parent link walked by PremiumStoreActivity, the progress dialog,
 * error dialogs and Play subscriptions (owned list on connect, buy flow with request code 1001).
 */
public abstract class StoreFragment extends Fragment {

    static final int REQUEST_CODE_BUY = 1001;

    /**
     * Fragment to return to on back; set by PremiumStoreActivity.showFragment.
     */
    StoreFragment parentStore;

    ProgressDialog progressDialog;

    IInAppBillingService billingService;

    private final ServiceConnection billingConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(final ComponentName name, final IBinder service) {
            billingService = IInAppBillingService.Stub.asInterface(service);
            queryOwnedSubscriptions();
        }

        @Override
        public void onServiceDisconnected(final ComponentName name) {
            billingService = null;
        }
    };

    private boolean billingBound;

    public interface PurchaseListener {

        void onPurchaseCompleted();

        void onBalanceUpdated(String amount);
    }

    public final StoreFragment getParentStoreFragment() {
        return parentStore;
    }

    protected String getScreenName() {
        return null;
    }

    boolean isBillingEnabled() {
        return false;
    }

    /**
     * Called with the plans loaded for the screen; screens that show plans override it.
     */
    public void onPlansLoaded(final List<Plan> plans) {
    }

    protected void onSubscriptionPurchased(final String purchaseData, final String signature) {
        Log.d(getClass().getSimpleName() + " subscription purchased");
    }

    /**
     * The type of the owned Play items handed to onSubscriptionsOwned on connect.
     */
    String getOwnedItemType() {
        return "subs";
    }

    protected void onSubscriptionsOwned(final ArrayList<String> purchaseData,
            final ArrayList<String> signatures) {
    }

    protected final void initProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.setCancelable(true);
        }
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        initProgressDialog();
        if (isBillingEnabled() && !billingBound) {
            final Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            intent.setPackage("com.android.vending");
            billingBound = activity.getApplicationContext().bindService(intent, billingConnection,
                    Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        final String screenName = getScreenName();
        if (screenName != null) {
            GtmLayerProxy.getInstance(getActivity()).pushScreenName(screenName);
        }
    }

    @Override
    public void onDestroy() {
        if (billingBound) {
            billingBound = false;
            getActivity().getApplicationContext().unbindService(billingConnection);
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    private void queryOwnedSubscriptions() {
        try {
            final Bundle owned = billingService.getPurchases(3, getActivity().getPackageName(),
                    getOwnedItemType(), null);
            if (owned.getInt("RESPONSE_CODE") == 0) {
                final ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                final ArrayList<String> signatures =
                        owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                if (data != null && signatures != null) {
                    onSubscriptionsOwned(data, signatures);
                }
            }
        } catch (Exception e) {
            Log.e(e);
        }
    }

    /**
     * Starts the Play subscription flow for the product; the result comes back through the host
     * activity's onActivityResult with request code 1001.
     */
    protected final void buySubscription(final String productId) {
        startPurchase(productId, "subs", "");
    }

    /**
     * Starts the Play buy flow for an item of the given type ("inapp" or "subs").
     */
    final void startPurchase(final String productId, final String itemType,
            final String developerPayload) {
        try {
            if (billingService == null) {
                throw new IllegalStateException("billing service not connected");
            }
            final Bundle buyIntent = billingService.getBuyIntent(3, getActivity().getPackageName(),
                    productId, itemType, developerPayload);
            final PendingIntent pendingIntent = buyIntent.getParcelable("BUY_INTENT");
            if (buyIntent.getInt("RESPONSE_CODE") != 0 || pendingIntent == null) {
                throw new IllegalStateException("no buy intent, code "
                        + buyIntent.getInt("RESPONSE_CODE"));
            }
            getActivity().startIntentSenderForResult(pendingIntent.getIntentSender(),
                    REQUEST_CODE_BUY, new Intent(), 0, 0, 0);
        } catch (Exception e) {
            Log.e(e);
            showBillingError(productId);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_BUY && resultCode == Activity.RESULT_OK && data != null) {
            onSubscriptionPurchased(data.getStringExtra("INAPP_PURCHASE_DATA"),
                    data.getStringExtra("INAPP_DATA_SIGNATURE"));
        }
    }

    private void showBillingError(final String productId) {
        if (!isAdded()) {
            return;
        }
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.billing_cannot_connect_title)
                .setMessage(getString(R.string.billing_cannot_connect_message, productId))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    protected final void showConnectionError() {
        showError(R.string.http_connection_failed, null);
    }

    protected final void showHttpError(final String error) {
        showError(R.string.store_http_error, error);
    }

    private void showError(final int messageId, final String error) {
        if (progressDialog != null) {
            progressDialog.cancel();
        }
        if (!isAdded()) {
            return;
        }
        new AlertDialog.Builder(getActivity())
                .setMessage(getString(messageId, error))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
