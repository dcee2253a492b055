package com.norvavo.android.inject;

import com.norvavo.android.session.packet.PacketUploader;

import dagger.internal.Factory;

/**
 * Calls DaggerModule.providePacketUploader on every get(); a null result throws.
 */
public final class DaggerModule$$ProvidePacketUploaderFactory implements Factory<PacketUploader> {
    private final DaggerModule module;

    public DaggerModule$$ProvidePacketUploaderFactory(DaggerModule daggerModule) {
        assert daggerModule != null;
        this.module = daggerModule;
    }

    @Override
    public final PacketUploader get() {
        PacketUploader provided = this.module.providePacketUploader();
        if (provided != null) {
            return provided;
        }
        throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<PacketUploader> create(DaggerModule daggerModule) {
        return new DaggerModule$$ProvidePacketUploaderFactory(daggerModule);
    }
}
