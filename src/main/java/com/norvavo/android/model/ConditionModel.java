/*
 * Stored condition record holding one JSON object, which can be set from an object or from JSON
 * text.
 */
package com.norvavo.android.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ConditionModel extends BaseModel {

    private JSONObject data;

    public ConditionModel() {

    }

    public ConditionModel(JSONObject data) {
        this.data = data;
    }

    /**
     * Throws NullPointerException when no data was set, as after the no-argument constructor.
     */
    public String getDataStr() {
        return data.toString();
    }

    public JSONObject getData() {
        return data;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    public void setData(String dataStr) {
        try {
            this.data = new JSONObject(dataStr);
        } catch (JSONException e) {
            // Invalid JSON text becomes an empty object rather than an error.
            this.data = new JSONObject();
        }
    }

    @Override
    public Type getModelType() {
        return Type.CONDITION;
    }
}
