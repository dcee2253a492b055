package com.norvavo.android.model;

/**
 * A row of SESSIONS: the session key (local until login), the test cycle and the initial
 * condition.
 */
public class SessionModel extends BaseModel {

    String key;
    String initialCondition;
    long testCycleId = -1;
    String testCycleName;

    @Override
    public Type getModelType() {
        return Type.SESSION;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getInitialCondition() {
        return initialCondition;
    }

    public void setInitialCondition(String initialCondition) {
        this.initialCondition = initialCondition;
    }

    public long getTestCycleId() {
        return testCycleId;
    }

    public void setTestCycleId(long testCycleId) {
        this.testCycleId = testCycleId;
    }

    public String getTestCycleName() {
        return testCycleName;
    }

    public void setTestCycleName(String testCycleName) {
        this.testCycleName = testCycleName;
    }
}
