/*
 * Wraps the callback of a score post. On success it stamps the result with the board serial taken
 * from the posted parameters. On any failure other than ApiFailException it stores those
 * parameters through dbService before passing the error on.
 */
package com.brareno.core.internal;

import com.brareno.core.ApiCallback;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.model.ScorePostParam;
import com.brareno.core.model.ScorePostResult;

final class PPCore$10 extends WrappedApiCallback<ScorePostResult, ScorePostResult> {

    private PPCore core;
    private ScorePostParam scoreParam;

    PPCore$10(PPCore ppcore, ApiCallback apiCallback, ScorePostParam scorepostparam) {
        super(apiCallback);
        core = ppcore;
        scoreParam = scorepostparam;
    }

    public final void onError(Throwable throwable) {
        // Keep the score to resend it later unless the server rejected it
        if (!(throwable instanceof ApiFailException)) {
            core.dbService.saveScore(scoreParam);
        }
        super.onError(throwable);
    }

    public final void onSuccess(ScorePostResult scoreposresult_) {
        ScorePostResult scoreposresult = scoreposresult_;
        // The result is changed in place, so the caller gets the same object with boardSrl copied
        // from scoreParam.
        scoreposresult.setBoardSrl(scoreParam.boardSrl);
        super.onSuccess(scoreposresult);
    }
}
