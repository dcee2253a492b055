package com.norvavo.android.session;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A uTest test cycle the session reports against. Only cycles with a positive id are valid; the
 * session starts with id -1.
 */
public class TestCycle {

    final long id;
    final String name;

    public TestCycle(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isValid() {
        return id > 0;
    }

    /**
     * Reads [{"id": long, "name": string}, ...]; a null array gives an empty list, and entries
     * without a positive id are skipped.
     */
    public static List<TestCycle> fromJsonArray(JSONArray array) {
        List<TestCycle> testCycles = new ArrayList<TestCycle>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                TestCycle testCycle = new TestCycle(item.optLong("id", -1), item.optString("name", ""));
                if (testCycle.isValid()) {
                    testCycles.add(testCycle);
                }
            }
        }
        return testCycles;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TestCycle that = (TestCycle) o;
        if (id != that.id) return false;
        return name != null ? name.equals(that.name) : that.name == null;
    }

    @Override
    public int hashCode() {
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + (name != null ? name.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "TestCycle{id=" + id + ", name='" + name + "'}";
    }
}
