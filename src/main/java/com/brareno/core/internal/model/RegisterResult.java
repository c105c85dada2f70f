package com.brareno.core.internal.model;

import com.brareno.core.model.Member;

import java.util.ArrayList;
import java.util.List;

/**
 * Pairs a member with an optional list of apps from a registration call.
 */
public class RegisterResult {

    /** registered; the e-mail must be verified before the member can log in */
    public static final RegisterResult ALL_SUCCESS = new RegisterResult(null);
    /** the server cancelled the registration */
    public static final RegisterResult REGISTER_CANCEL = new RegisterResult(null);
    /** registered and logged in */
    public static final RegisterResult LOGIN_SUCCESS = new RegisterResult(null);

    private Member member;
    private ArrayList<App> apps;

    public RegisterResult(Member member) {
        this.member = member;
    }

    // ///////////
    // getters
    // ///////////

    public ArrayList<App> getApps() {
        return apps;
    }

    public Member getMember() {
        return member;
    }

    // ///////////
    // setter
    // ///////////

    public void setApps(List<App> appsp) {
        // Keeps a private copy of the list so later changes to the caller's list do not show up
        // here; null clears the apps.
        if (appsp != null)
            apps = new ArrayList<App>(appsp);
        else
            apps = null;
    }

    public void setMember(Member member) {
        this.member = member;
    }
}
