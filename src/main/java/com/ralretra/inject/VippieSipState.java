/*
 * PresenceInfo subclass that has sipService injected in its constructor and then sets status 3.
 * toString prints isVippie as true whenever this object is not the SIP service's own presence
 * object.
 */
package com.ralretra.inject;

import com.ralretra.VippieApplication;
import com.ralretra.sip.ContactPresenceManager;
import com.ralretra.sip.SipManager2;

public final class VippieSipState extends ContactPresenceManager.PresenceInfo {
    SipManager2 sipService;

    public VippieSipState() {
        VippieApplication.getInstance().components.inject(this);
        setStatus(3);
    }

    @Override
    public final int getIconResource() {
        return super.getIconResource();
    }

    @Override
    public final String toString() {
        // Uses sipService, so toString throws NullPointerException if injection in the constructor
        // left it null.
        return String.format("isVippie:%b %s", new Object[]{Boolean.valueOf(this.sipService.getContactPresenceManager().getOwnPresence() != this), super.toString()});
    }
}
