/*
 * Base message sender that holds a SIP manager reference, which subclasses set and clear, and a
 * list of handlers. sendSimple reports false, while sendEnvelope hands the envelope and its target
 * to dispatchEnvelope and reports true.
 */
package com.ralretra.sip;

import java.util.LinkedList;
import java.util.List;

public abstract class AbstractSipRequestHandler implements MessageSender {

    private List<Object> handlers;
    protected SipManager2 sipManager;

    {
        handlers = new LinkedList<>();
    }

    protected AbstractSipRequestHandler() {
    }

    protected void setManager(SipManager2 sipManager) {
        this.sipManager = sipManager;
    }

    protected void clearManager() {
        this.sipManager = null;
    }

    protected void notifyEnvelope(MessageSender.MessageEnvelope envelope) {
        for (Object handler : this.handlers) {
        }
    }

    protected void dispatchEnvelope(MessageSender.MessageEnvelope envelope, String dialog) {
        for (Object handler : this.handlers) {
        }
    }

    @Override
    public boolean sendSimple(String headerHint, String content, SipUri uri) {
        return false;
    }

    @Override
    public boolean sendEnvelope(MessageSender.MessageEnvelope type, String uri) {
        dispatchEnvelope(type, uri);
        // Returns true whatever happens in dispatchEnvelope, which gives back no result.
        return true;
    }
}
