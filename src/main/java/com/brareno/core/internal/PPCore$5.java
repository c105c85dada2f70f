/*
 * Wraps an achievement callback so that any failure other than ApiFailException stores the
 * achievement through dbService before the error is passed on. Success uses the inherited
 * handling.
 */
package com.brareno.core.internal;

import com.brareno.core.ApiCallback;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.model.Achievement;

final class PPCore$5 extends WrappedApiCallback<Achievement, Achievement> {

    private Achievement achievement;
    private PPCore core;

    PPCore$5(PPCore ppcore, ApiCallback apiCallback, Achievement achievement1) {
        super(apiCallback);
        core = ppcore;
        achievement = achievement1;
    }

    public final void onError(Throwable throwable) {
        // Keep the achievement to resend it later unless the server rejected it
        if (!(throwable instanceof ApiFailException)) {
            core.dbService.saveAchievement(achievement);
        }
        super.onError(throwable);
    }
}
