package com.norvavo.android.inject;

import android.content.Context;
import android.os.Handler;

import com.norvavo.android.report.video.RecordingSession;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Calls DaggerModule.provideRecordingSession on every get(),
 * with the values its providers give at that moment; a null result throws.
 */
public final class DaggerModule$$ProvideRecordingSessionFactory implements Factory<RecordingSession> {
    private final DaggerModule module;
    private final Provider<Context> contextProvider;
    private final Provider<Handler> handlerProvider;

    public DaggerModule$$ProvideRecordingSessionFactory(DaggerModule daggerModule, Provider<Context> contextProvider, Provider<Handler> handlerProvider) {
        assert daggerModule != null;
        this.module = daggerModule;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
        assert handlerProvider != null;
        this.handlerProvider = handlerProvider;
    }

    @Override
    public final RecordingSession get() {
        RecordingSession provided = this.module.provideRecordingSession(this.contextProvider.get(), this.handlerProvider.get());
        if (provided != null) {
            return provided;
        }
        throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<RecordingSession> create(DaggerModule daggerModule, Provider<Context> contextProvider, Provider<Handler> handlerProvider) {
        return new DaggerModule$$ProvideRecordingSessionFactory(daggerModule, contextProvider, handlerProvider);
    }
}
