/*
 * Adapts a login response for registration: getResult builds a RegisterResult from the
 * LoginResult's member and copies its app list across. All other behaviour comes from
 * PPCore.LoginCallback.
 */
package com.brareno.core.internal;

import com.brareno.core.ApiCallback;
import com.brareno.core.internal.model.LoginResult;
import com.brareno.core.internal.model.RegisterResult;

final class PPCore$17 extends PPCore.LoginCallback {

    public final Object getResult(LoginResult result) {
        RegisterResult registerResult = new RegisterResult(result.getMember());
        registerResult.setApps(result.getApps());
        return registerResult;
    }
    
    PPCore$17(PPCore ppcore, ApiCallback apiCallback) {
        ppcore.super(apiCallback);
        core = ppcore;
    }

    private PPCore core;
}
