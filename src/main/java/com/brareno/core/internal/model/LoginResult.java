/*
 * Carries what a login or registration returns: the member, an access token, extra string values,
 * the adult-auth requirement, the member's apps, SNS registration info keyed by string, and the
 * post-registration e-mail step.
 */
package com.brareno.core.internal.model;

import com.brareno.core.model.Member;

import java.util.List;
import java.util.Map;

public class LoginResult {
    private Member member;
    private Map<String, String> extraInfos;

    private String accessToken;
    /**
     * Stays false unless setRequireAdultAuth is called.
     */
    private boolean requireAdultAuth;
    private List<App> apps;
    private Map<String, SnsRegInfo> snsInfos;
    /**
     * After a registration: 1 means the e-mail must be verified first, 2 that the registration was
     * cancelled; any other value logs the new member in.
     */
    private int showEmailVerify;

    public LoginResult() {
    }

    public String getAccessToken() {
        return accessToken;
    }

    public List<App> getApps() {
        return apps;
    }

    public Map<String, String> getExtraInfos() {
        return extraInfos;
    }

    public Member getMember() {
        return member;
    }

    public int getShowEmailVerify() {
        return showEmailVerify;
    }

    public Map<String, SnsRegInfo> getSnsInfos() {
        return snsInfos;
    }

    public boolean isRequireAdultAuth() {
        return requireAdultAuth;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setApps(List<App> apps) {
        this.apps = apps;
    }

    public void setExtraInfos(Map<String, String> extraInfos) {
        this.extraInfos = extraInfos;
    }

    public void setMember(Member member) {
        this.member = member;
    }

    public void setRequireAdultAuth(boolean requireAdultAuth) {
        this.requireAdultAuth = requireAdultAuth;
    }

    public void setSnsInfos(Map<String, SnsRegInfo> snsInfos) {
        this.snsInfos = snsInfos;
    }

    @Override
    public String toString() {
        // The printout leaves out showEmailVerify.
        return "LoginResult [member=" + member + ", accessToken=" + accessToken + ", extraInfos=" + extraInfos + ", requireAdultAuth=" + requireAdultAuth
               + ", apps=" + apps + ", snsInfos=" + snsInfos + "]";
    }
}
