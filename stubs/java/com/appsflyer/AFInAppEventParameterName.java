// Stand-in for the AppsFlyer SDK's event parameter names (AFInAppEventParameterName) that the app uses.
package com.appsflyer;

public class AFInAppEventParameterName {
    public static final String CONTENT_TYPE = "af_content_type";
    public static final String CONTENT_ID = "af_content_id";
    public static final String PARAM_1 = "af_param_1";
}
