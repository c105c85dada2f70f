/*
 * Implements every AutoLoginResultHandler callback with an empty body, so passing it to
 * handleAutoLoginResult ignores each outcome, errors included. A caller can extend it and override
 * only the outcomes it handles.
 */
package com.brareno.ui;

/**
 * Dummy handler of {@link AutoLoginResultHandler} interface.
 */
public class AutoLoginResultHandlerImpl implements AutoLoginResultHandler {

    @Override
    public void onSuccess() {
    }

    @Override
    public void onAutoLoginNotTried() {
    }

    @Override
    public void onAutoLoginNotFinished() {
    }

    @Override
    public void onPasswordInputRequired() {
    }

    @Override
    public void onAdultAuthenticationRequired() {
    }

    @Override
    public void onMemberMergeRequired() {
    }

    @Override
    public void onError(Throwable t) {
    }

}
