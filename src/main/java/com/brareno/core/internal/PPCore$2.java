/*
 * Applies a confirmed attribute change to core.loginMember. An EMAIL or NICKNAME value is written
 * into the member, and other attributes change nothing locally. Then core.clone is cleared and the
 * listener is notified before the wrapped callback.
 */
package com.brareno.core.internal;

import com.brareno.core.ApiCallback;
import com.brareno.core.internal.model.MemberAttribute;

final class PPCore$2 extends WrappedApiCallback<Boolean, Boolean> {

    private PPCore core;
    private MemberAttribute attribute;
    private String value;

    PPCore$2(PPCore ppcore, ApiCallback apiCallback, MemberAttribute memberattribute, String s) {
        super(apiCallback);
        core = ppcore;
        attribute = memberattribute;
        value = s;
    }

    public final void onSuccess(Boolean flag) {
        switch (attribute) {
            case EMAIL:
                core.loginMember.setEmail(value);
                break;
            case NICKNAME:
                core.loginMember.setNickname(value);
                break;
            default:
                break;
        }
        // This is cleared for every attribute, including those that are not copied above.
        core.clone = null;
        core.statusListener.onMemberInfoChanged(core.loginMember);
        super.onSuccess(flag);
    }
}
