package com.norvavo.android.protocol;

import org.json.JSONObject;

/**
 * A model that can be written as a JSON object.
 */
public interface JsonModel {

    /**
     * An empty object for models that have nothing to report.
     */
    JSONObject NULL = new JSONObject();

    JSONObject toJson();
}
