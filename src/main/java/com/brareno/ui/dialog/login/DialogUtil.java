/*
 * Holds helpers shared by the login dialogs: one builds an intent with EMAIL and ETC extras, and
 * one is a login callback that closes its PPDialog with a result the controller can route.
 */
package com.brareno.ui.dialog.login;

import android.app.Activity;
import android.content.Intent;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.model.Member;
import com.brareno.ui.dialog.PPDialog;

public class DialogUtil {

    public static Intent createMemberMergeIntent(String email, String etc) {
        Intent intent = new Intent();
        intent.putExtra("EMAIL", email);
        intent.putExtra("ETC", etc);

        return intent;
    }

    static class DialogLoginCallback extends ApiCallbackAdapter<Member> {

        PPDialog act;

        public DialogLoginCallback(PPDialog dialog) {
            this.act = dialog;
        }

        /**
         * When login succeeds, the loading indicator stops and the dialog finishes with
         * RESCODE_LOGIN_ADULT if core reports adult auth is required, otherwise with RESULT_OK.
         * LoginController's handlers then act on that code.
         */
        @Override
        public void onSuccess(Member result) {
            act.stopLoading();
            if (PPCore.getInstance().isRequireAdultAuth()) {
                act.setResult(LoginController.RESCODE_LOGIN_ADULT);
            } else {
                act.setResult(Activity.RESULT_OK);
            }
            act.finish();
        }
    }

}
