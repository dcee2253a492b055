package com.norvavo.android.inject;

import com.norvavo.android.logic.ContextualFeedbackReceiver;

import dagger.internal.Factory;

/**
 * Calls DaggerModule.provideContextualFeedbackReceiver on every get(); a null result throws.
 */
public final class DaggerModule$$ProvideContextualFeedbackReceiverFactory implements Factory<ContextualFeedbackReceiver> {
    private final DaggerModule module;

    public DaggerModule$$ProvideContextualFeedbackReceiverFactory(DaggerModule daggerModule) {
        assert daggerModule != null;
        this.module = daggerModule;
    }

    @Override
    public final ContextualFeedbackReceiver get() {
        ContextualFeedbackReceiver provided = this.module.provideContextualFeedbackReceiver();
        if (provided != null) {
            return provided;
        }
        throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<ContextualFeedbackReceiver> create(DaggerModule daggerModule) {
        return new DaggerModule$$ProvideContextualFeedbackReceiverFactory(daggerModule);
    }
}
