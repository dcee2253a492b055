/*
 * Adds a "pm" parameter to PlanTask's method parameter; it holds a JSON object with the plan id.
 * Subclasses reuse this and change only the method name.
 */
package com.ralretra.finance.plans.tasks;

import android.util.Log;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPlanTask extends PlanTask {
    protected int planId;

    public GetPlanTask(PlanCallback callback, int planId) {
        super(callback);
        this.planId = planId;
    }

    @Override
    protected String getMethodName() {
        return "getPlan";
    }

    @Override
    protected final List<NameValuePair> buildParams() {
        List<NameValuePair> params = super.buildParams();
        JSONObject requestJson = buildRequestJson();
        if (requestJson != null) {
            params.add(new BasicNameValuePair("pm", requestJson.toString()));
        } else {
            // A null list makes PlanTask.performRequest skip the post and report "001" as an
            // error.
            params = null;
        }
        return params;
    }

    public JSONObject buildRequestJson() {
        JSONObject obj = new JSONObject();
        try {
            // For example, planId 42 gives {"id":42}, which is sent as pm={"id":42}.
            obj.put("id", planId);
        } catch (JSONException e) {
            Log.w("Problem with parsing JSON in GetSinglePlanAsyncTask", e);
            // Returning null here makes buildParams drop every parameter, the base "m" one
            // included.
            obj = null;
        }
        return obj;
    }
}
