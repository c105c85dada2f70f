/*
 * Stores the new feeling on core.loginMember after a successful call. The wrapped callback is told
 * first; only afterwards is the member updated, the listener notified and core.clone cleared.
 */
package com.brareno.core.internal;

import com.brareno.core.ApiCallback;

final class PPCore$4 extends WrappedApiCallback<Boolean, Boolean> {

    private String feeling;
    private PPCore core;

    PPCore$4(PPCore ppcore, ApiCallback apiCallback, String s) {
        super(apiCallback);
        core = ppcore;
        feeling = s;
    }

    public final void onSuccess(Boolean flag) {
        super.onSuccess(flag);
        core.loginMember.setFeeling(feeling);
        core.statusListener.onMemberInfoChanged(core.loginMember);
        core.clone = null;
    }
}
