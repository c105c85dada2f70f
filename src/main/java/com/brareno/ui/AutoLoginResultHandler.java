package com.brareno.ui;

/**
 * A handler that handles result code of {@link PP#handleAutoLoginResult} method.
 */
public interface AutoLoginResultHandler {

    /**
     * Handle auto login success result.
     */
    void onSuccess();

    /**
     * Handle auto login not tried result. 
     */
    void onAutoLoginNotTried();

    /**
     * Handle auto login not finished result.
     */
    void onAutoLoginNotFinished();

    /**
     * Handle password input required result.
     */
    void onPasswordInputRequired();

    /**
     * Handle adult authentiction required result.
     */
    void onAdultAuthenticationRequired();

    /**
     * Handle member merge required result.
     */
    void onMemberMergeRequired();

    /**
     * Handle error result.
     *
     * @param t
     *            an error
     */
    void onError(Throwable t);
}
