/*
 * Records an app launch when it is constructed: it reads the stored launch count and versions,
 * adds one launch, saves the result and builds the JSON that toJson returns. Since all the work
 * happens in the constructor, each new instance counts one more launch, and acquire adds nothing.
 */
package com.norvavo.android.conditions;

import com.norvavo.android.inject.DaggerInjector;
import com.norvavo.android.protocol.JsonUtils;
import com.norvavo.android.ui.util.PreferencesStore;

import org.json.JSONObject;

public class BuildCondition implements ConditionModel {
    PreferencesStore preferencesStore;

    int launchCount = 0;
    /**
     * -1 means no version change was seen, and it keeps changed_from out of the JSON.
     */
    int changedFrom = -1;

    JSONObject jsonObject = new JSONObject();

    BuildCondition() {
        DaggerInjector.get().inject(this);
        acquireImpl();
    }

    private void buildJson() {
        JsonUtils.safePut(jsonObject, "launch_count", launchCount);
        // installation is true only when the stored count was 0, which makes this the first
        // recorded launch.
        JsonUtils.safePut(jsonObject, "installation", launchCount == 1);

        if (changedFrom != -1) {
            JsonUtils.safePut(jsonObject, "changed_from", changedFrom);
        }
    }

    private void acquireImpl() {
        launchCount = preferencesStore.getLaunchCount();
        int currentVersion = preferencesStore.getCurrentVersion();
        int previousVersion = preferencesStore.getPreviousVersion();

        // For example, previous version 3 and current version 4 give changed_from 3, while equal
        // versions leave it at -1.
        if (previousVersion != currentVersion) {
            changedFrom = previousVersion;
        }
        // The count is incremented after reading, so a stored 0 on a first run becomes 1.
        ++launchCount;

        // The new count and the current version are stored before the JSON is built.
        preferencesStore.putLaunchCountAndVersion(launchCount, currentVersion);
        buildJson();
    }

    @Override
    public void acquire() {

    }

    @Override public JSONObject toJson() {
        return jsonObject;
    }
}
