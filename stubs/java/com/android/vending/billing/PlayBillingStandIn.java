// Stand-in for the Google Play store's in-app billing service, which can't be had here. It answers
// unpaid: nothing is owned, and a purchase can't be bought (getBuyIntent answers
// BILLING_UNAVAILABLE with no buy intent). Only a test's own call to addOwnedPurchase makes an item
// owned; consuming it removes it. isGenuine answers a server whether Play made a purchase.
// A run or test binds it for the app's bind intent
// ("com.android.vending.billing.InAppBillingService.BIND", package "com.android.vending"), e.g.
// with Robolectric's ShadowApplication.setComponentNameAndServiceForBindServiceForIntent.
package com.android.vending.billing;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class PlayBillingStandIn extends IInAppBillingService.Stub {

    public static final int RESULT_OK = 0;
    public static final int RESULT_BILLING_UNAVAILABLE = 3;
    public static final int RESULT_DEVELOPER_ERROR = 5;
    public static final int RESULT_ITEM_NOT_OWNED = 8;

    private final ArrayList<String> ownedSkus = new ArrayList<String>();
    private final ArrayList<String> ownedData = new ArrayList<String>();
    private final ArrayList<String> ownedSignatures = new ArrayList<String>();
    private final ArrayList<String> ownedTypes = new ArrayList<String>();

    /** For tests only: makes an item owned. purchaseData is Play's purchase JSON. */
    public synchronized void addOwnedPurchase(String type, String purchaseData, String signature) throws JSONException {
        ownedSkus.add(new JSONObject(purchaseData).getString("productId"));
        ownedData.add(purchaseData);
        ownedSignatures.add(signature);
        ownedTypes.add(type);
        synchronized (PlayBillingStandIn.class) {
            orders.add(purchaseData + "\n" + signature);
        }
    }

    /** Every purchase Play made, as its data and signature; what a server checks a purchase against. */
    private static final ArrayList<String> orders = new ArrayList<String>();

    /** Whether Play made this purchase (its data with its signature), as a server asks Play. */
    public static synchronized boolean isGenuine(String purchaseData, String signature) {
        return orders.contains(purchaseData + "\n" + signature);
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle answer = new Bundle();
        if (apiVersion < 3) {
            answer.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
            return answer;
        }
        ArrayList<String> skus = new ArrayList<String>();
        ArrayList<String> data = new ArrayList<String>();
        ArrayList<String> signatures = new ArrayList<String>();
        for (int i = 0; i < ownedData.size(); i++) {
            if (ownedTypes.get(i).equals(type)) {
                skus.add(ownedSkus.get(i));
                data.add(ownedData.get(i));
                signatures.add(ownedSignatures.get(i));
            }
        }
        answer.putInt("RESPONSE_CODE", RESULT_OK);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
        return answer;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (int i = 0; i < ownedData.size(); i++) {
            try {
                if (new JSONObject(ownedData.get(i)).optString("purchaseToken").equals(purchaseToken)) {
                    ownedSkus.remove(i);
                    ownedData.remove(i);
                    ownedSignatures.remove(i);
                    ownedTypes.remove(i);
                    return RESULT_OK;
                }
            } catch (JSONException e) {
                // an entry that isn't JSON can't match
            }
        }
        return RESULT_ITEM_NOT_OWNED;
    }
}
