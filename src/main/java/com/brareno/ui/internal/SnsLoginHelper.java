/*
 * Starts the service-specific SNS login activity for a result, then turns that result into a move
 * to the friend-finder or post screen through UIHelper. openSnsLogin chooses the activity by
 * service and tags the intent with the service name. handleActivityResult must be fed from the
 * caller's onActivityResult with the same request codes. It reads the service back from the
 * returned intent and hands it, with the listener, to UIHelper.
 */
package com.brareno.ui.internal;

import android.app.Activity;
import android.content.Intent;

import com.brareno.core.model.SnsService;
import com.brareno.ui.dialog.PPChineseSnsLogin;
import com.brareno.ui.dialog.PPFbLogin;
import com.brareno.ui.dialog.PPTwtLogin;

public class SnsLoginHelper {

    public static void openSnsLogin(Activity activity, SnsService snsService, int requestCode) {

        // Stays null for any service without a login screen, so such a call starts nothing and
        // returns silently.
        Class<?> activityClass = null;
        switch (snsService) {
            case FB:
                activityClass = PPFbLogin.class;
                break;
            case TWT:
                activityClass = PPTwtLogin.class;
                break;
            case KAIXIN:
            case WEIBO:
                activityClass = PPChineseSnsLogin.class;
                break;
            default:
                break;
        }

        if (activityClass != null) {
            Intent intent = new Intent(activity, activityClass);
            // The service travels as its enum name under the "SNS" key.
            intent.putExtra("SNS", snsService.name());
            activity.startActivityForResult(intent, requestCode);
        }
    }

    public static boolean handleActivityResult(int requestCode, int resultCode, Intent intent, Activity activity, SnsLoginListener snsLoginListener) {
        boolean result = false;
        // 1123403: open friend finder after SNS login, 1123401: open post after SNS login
        if (requestCode == UIHelper.REQ_CODE_SNS_LOGIN_FOR_FRIENDS || requestCode == UIHelper.REQ_CODE_SNS_LOGIN_FOR_POST) {
            // True is returned as soon as the request code matches, even when login was cancelled,
            // so the caller can treat the result as consumed; any other request code gives false.
            result = true;
            if(resultCode == Activity.RESULT_OK) {
                SnsService service = null;
                if (intent.getExtras() != null) {
                    // The cast needs the returned "SNS" extra to be an SnsService; with no extras
                    // the service stays null and no screen opens.
                    service = (SnsService)intent.getExtras().get("SNS");
                }

                if (service != null) {
                    switch (requestCode) {
                        case UIHelper.REQ_CODE_SNS_LOGIN_FOR_FRIENDS:
                            UIHelper.openSnsFriend(activity, service, snsLoginListener);
                            break;
                        case UIHelper.REQ_CODE_SNS_LOGIN_FOR_POST:
                            UIHelper.openSnsPost(activity, service, snsLoginListener);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        return result;
    }
}
