/*
 * Receives the outcome of an automatic login: success with the member, failure with the cause, or
 * one of three follow-up cases that need more from the user.
 */
package com.brareno.core.internal.model;

import com.brareno.core.model.Member;

public interface AutologinCallback {
    void onLoginSuccess(Member member);

    void onFail(Throwable throwable);

    /**
     * Both this and onMemberMergeNeeded get the e-mail, SNS type and SNS account id so the caller
     * can continue that flow.
     */
    void onPasswdNeeded(String email, String snsType, String snsAccountId);

    void onMemberMergeNeeded(String email, String snsType, String snsAccountId);

    void onAdultAuthRequired(Member member);
}
