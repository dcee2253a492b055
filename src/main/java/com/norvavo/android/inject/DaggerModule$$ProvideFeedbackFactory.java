package com.norvavo.android.inject;

import com.norvavo.android.model.FeedbackModel;

import dagger.internal.Factory;

/**
 * Calls DaggerModule.provideFeedback on every get(); a null result throws.
 */
public final class DaggerModule$$ProvideFeedbackFactory implements Factory<FeedbackModel> {
    private final DaggerModule module;

    public DaggerModule$$ProvideFeedbackFactory(DaggerModule daggerModule) {
        assert daggerModule != null;
        this.module = daggerModule;
    }

    @Override
    public final FeedbackModel get() {
        FeedbackModel provided = this.module.provideFeedback();
        if (provided != null) {
            return provided;
        }
        throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<FeedbackModel> create(DaggerModule daggerModule) {
        return new DaggerModule$$ProvideFeedbackFactory(daggerModule);
    }
}
