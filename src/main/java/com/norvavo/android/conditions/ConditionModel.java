package com.norvavo.android.conditions;

import com.norvavo.android.protocol.JsonModel;

import org.json.JSONObject;

/**
 * A condition model that gathers its data through {@link #acquire()}.
 */
public interface ConditionModel extends JsonModel {
    /**
     * Shared instance whose acquire does nothing and whose toJson returns the NULL value inherited
     * from JsonModel.
     */
    public static final ConditionModel NULL_MODEL = new ConditionModel() {
        @Override public void acquire() {
            //do nothing
        }

        @Override public JSONObject toJson() {
            return NULL;
        }
    };

    void acquire();
}
