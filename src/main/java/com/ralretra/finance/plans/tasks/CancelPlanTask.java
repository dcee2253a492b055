/*
 * Uses BuyPlanTask's progress dialog and result sorting, but sends the server method name
 * cancelPlan.
 */
package com.ralretra.finance.plans.tasks;

import android.content.Context;

public final class CancelPlanTask extends BuyPlanTask {

    public CancelPlanTask(PlanCallback callback, int planId, Context context) {
        super(callback, planId, context);
    }

    @Override
    protected final String getMethodName() {
        return "cancelPlan";
    }
}
