/*
 * Holds the latest login and identify responses and picks which one supplies the bootstrap. Both
 * start from defaults, so the getters return a usable object before any server reply.
 */
package com.norvavo.android.protocol;

import com.norvavo.android.protocol.identify.IdentifyResponse;
import com.norvavo.android.protocol.login.LoginResponse;
import com.norvavo.android.protocol.model.Bootstrap;

public class ApiResponseCache {
    LoginResponse loginResponse = LoginResponse.getDefault();
    boolean hasLoginResponse = false;

    IdentifyResponse identifyResponse = IdentifyResponse.getDefault();
    boolean hasIdentifyResponse = false;

    public LoginResponse getLoginResponse() {
        return loginResponse;
    }

    public void setLoginResponse(LoginResponse loginResponse) {
        this.loginResponse = loginResponse;
        this.hasLoginResponse = true;
    }

    public IdentifyResponse getIdentifyResponse() {
        return identifyResponse;
    }

    public void setIdentifyResponse(IdentifyResponse identifyResponse) {
        this.identifyResponse = identifyResponse;
        this.hasIdentifyResponse = true;
    }

    public Bootstrap getBootstrap() {
        // Once a login response has been stored, its bootstrap wins. Before that the identify
        // response's bootstrap is used, which is the default one if none was stored.
        return hasLoginResponse ? loginResponse.bootstrap : identifyResponse.getBootstrap();
    }

}
