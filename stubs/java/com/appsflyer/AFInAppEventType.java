// Stand-in for the AppsFlyer SDK's event names (AFInAppEventType) that the app uses.
package com.appsflyer;

public class AFInAppEventType {
    public static final String INITIATED_CHECKOUT = "af_initiated_checkout";
}
