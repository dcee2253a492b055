/*
 * Declares no members; SipManagerFactory only stores the instance it receives.
 */
package com.ralretra.sip;

public final class SipModule {}
