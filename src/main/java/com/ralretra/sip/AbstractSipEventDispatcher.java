/*
 * Turns clear() into one handleCodec call for each codec that getCodecs() returns, and leaves it
 * to subclasses to decide what handling a codec means.
 */
package com.ralretra.sip;

public abstract class AbstractSipEventDispatcher implements CodecList {
    private SipManager2 manager;

    protected void setManager(SipManager2 manager) {
        this.manager = manager;
    }

    protected void clearManager() {
        manager = null;
    }

    public abstract void handleCodec(CodecList.Codec codec);

    @Override
    public void clear() {
        CodecList.Codec[] codecs = getCodecs();
        for (CodecList.Codec codec : codecs) {
            handleCodec(codec);
        }
    }
}
