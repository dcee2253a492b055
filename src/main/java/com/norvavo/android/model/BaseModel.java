/*
 * Base for stored records: each model keeps a row id and a creation timestamp, and names its kind
 * through Type, whose label and weight travel with each kind.
 */
package com.norvavo.android.model;

import com.norvavo.android.util.Common;

public abstract class BaseModel {

    /**
     * Zero until setRowId assigns one.
     */
    long rowId;
    long timestamp;

    public BaseModel() {
        timestamp = Common.getCurrentTimestamp();
    }

    public abstract Type getModelType();

    public long getRowId() {
        return rowId;
    }

    public void setRowId(long rowId) {
        this.rowId = rowId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public enum Type {
        BUG("PROBLEM", 200),
        CONDITION("CONDITION", 1),
        CRASH("CRASH", 0),
        FEEDBACK("FEEDBACK", 200),
        ATTACHMENT("ATTACHMENT", 0),
        LOG("DEBUG", 1),
        SESSION("SESSION", 0);

        Type(String label, long weight) {
            this.label = label;
            this.weight = weight;
        }

        String label;
        long weight;

        public final String getLabel() {
            return label;
        }

        /**
         * Matches the enum name, not the label, ignoring case, and falls back to BUG for null or
         * unknown text: "log" gives LOG, but "DEBUG" or "PROBLEM" give BUG.
         */
        public static Type fromString(String type) {
            if (type != null) {
                for (Type b : Type.values()) {
                    if (type.equalsIgnoreCase(b.name())) {
                        return b;
                    }
                }
            }
            return Type.BUG;
        }

        public final long getWeight() {
            return weight;
        }
    }
}
