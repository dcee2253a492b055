/*
 * Base for store purchases that send a Google Play receipt (signedData and encryptedData) to the
 * server. execute is the entry point. It fires the subclass analytics and AppsFlyer events, pushes
 * a screen name from getPurchaseEventName, and then calls submit. The default submit posts
 * buildRequestBody() to buyPlan under getServiceMethod() and passes the response body text to the
 * callback. Subclasses may replace submit entirely. PurchaseParams is a plain holder for the
 * values a caller collects before picking a subclass.
 */
package com.ralretra.finance.store.purchase;

import android.content.Context;

import com.ralretra.tagmanager.GtmLayerProxy;
import com.ralretra.connect.R;
import com.ralretra.finance.did.DidArea;
import com.ralretra.finance.did.DidEntry;
import com.ralretra.finance.did.NpaRange;
import com.ralretra.finance.plans.Plan;
import com.ralretra.finance.plans.tasks.PlanCallback;
import com.ralretra.finance.recharge.RechargeOffer;
import com.ralretra.networking.NetworkClient;
import com.ralretra.networking.PurchaseNetworkingService;

import okhttp3.ResponseBody;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class PlanPurchase {

    protected Context context;
    protected Plan plan;
    protected String contentType;
    protected String encryptedData;
    /**
     * Expected to be a JSON string containing packageName and productId; buildPurchaseJson parses
     * it.
     */
    protected String signedData;

    PlanPurchase(Context c, Plan plan, String signedData, String encryptedData, String contentType) {

        this(c, signedData, encryptedData, contentType);
        this.plan = plan;

    }

    /**
     * Leaves plan null; used for purchases that have no plan, such as top-ups.
     */
    PlanPurchase(Context c, String signedData, String encryptedData, String contentType) {
        this.signedData = signedData;
        this.encryptedData = encryptedData;
        this.contentType = contentType;
        this.context = c;
    }

    /**
     * Shown subclasses catch JSONException and return null or a partial object rather than
     * throwing.
     */
    protected abstract JSONObject buildRequestBody();

    /**
     * With signedData {"packageName":"p","productId":"s"} the result is
     * {"id":planId,"gp":{"pn":"p","sid":"s","pd":<signedData as the original
     * string>,"ed":encryptedData}}. JSONObject.get throws JSONException if either key is missing,
     * and a null plan throws NullPointerException.
     */
    protected final JSONObject buildPurchaseJson() throws JSONException {

        JSONObject json = new JSONObject();
        final JSONObject playJson = new JSONObject();

        final JSONObject sign = new JSONObject(signedData);
        final Object packageName = sign.get("packageName");
        final Object productId = sign.get("productId");

        playJson.put("pn", packageName);
        playJson.put("sid", productId);
        playJson.put("pd", signedData);
        playJson.put("ed", encryptedData);
        json.put("id", plan.planId);
        json.put("gp", playJson);

        return json;
    }

    public void submit(final PlanCallback callback) {

        final JSONObject json = buildRequestBody();

        // The subclass decides the method name passed as the first argument; the request body may
        // be null if building it failed.
        final Call<ResponseBody> response = NetworkClient.createService(PurchaseNetworkingService.class).buyPlan
                (getServiceMethod(), json);

        response.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {

                    try {
                        // The body is read as a string once; on IOException only a stack trace is
                        // printed, and the callback gets neither success nor error.
                        callback.onSuccess(response.body().string());
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }

                }
                else {
                    // For example, a 404 reply yields "http404".
                    callback.onError("http" + response.code());

                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                callback.onError(context.getString(R.string.did_error_general));
            }
        });
    }

    /**
     * Tracking runs before submit, so purchase events are recorded even if the server call later
     * fails. submit is asynchronous, so execute returns before the callback fires.
     */
    public final void execute(final PlanCallback callback) {

        trackAnalytics();
        trackAppsFlyer();

        final GtmLayerProxy tagManager = GtmLayerProxy.getInstance(context);
        // The pushed screen name comes from getPurchaseEventName, which is a subclass-specific
        // purchase event name.
        tagManager.pushScreenName(getPurchaseEventName());

        submit(callback);
    }

    protected abstract void trackAnalytics();

    protected abstract String getPurchaseEventName();

    protected abstract void trackAppsFlyer();

    protected abstract String getServiceMethod();


    /**
     * In the shown code only StorePlanCityListFragment fills this holder, and it sets only the
     * plan-with-area fields.
     */
    public static final class PurchaseParams {
        public Context context;
        public String signedData;
        public String encryptedData;
        public Plan plan;
        public DidArea didInfo;
        public NpaRange didRegion;
        public DidEntry didSearch;
        public String contentType;
        public RechargeOffer rechargeItem;
    }

}
