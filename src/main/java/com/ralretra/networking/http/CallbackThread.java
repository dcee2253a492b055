/*
 * A Thread subclass that carries a public BooleanCallback field for callers to set.
 */
package com.ralretra.networking.http;

public class CallbackThread extends Thread {

    public BooleanCallback listener;
}
