/*
 * Runs the membership dialogs as a state machine. Each dialog is opened for a FlowStep, which
 * pairs a flow with a screen. When a dialog returns, onActivityResult rebuilds the step from the
 * request code and hands it, with the result code and data, to the cached handler for that flow. A
 * handler opens the next dialog, ends with completeLogin or failLogin, or returns false, and false
 * makes the controller fail with ApiFailException. completeLogin runs the post-login action that
 * onCreate read from the launching intent, notifies the delegate and finishes. A token-expired
 * result from any dialog restarts at the SignUp flow's Login screen.
 */
package com.brareno.ui.dialog.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brareno.core.exception.ApiFailException;
import com.brareno.core.exception.TaskCanceledException;
import com.brareno.core.internal.PPCore;
import com.brareno.ui.PPImpl;
import com.brareno.ui.activity.BrareNoMain;
import com.brareno.ui.internal.UIHelper;

import java.io.Serializable;
import java.util.Locale;
import java.util.WeakHashMap;

public class LoginController extends MembershipProcessController {

    /**
     * Result codes that dialogs return to steer the flow; the handlers switch on them together
     * with Activity.RESULT_OK and RESULT_CANCELED, so the values must stay distinct from those and
     * from each other.
     */
    public static final int RESCODE_SIGNUP_LOGIN = 12;
    public static final int RESCODE_SIGNUP_ADULT = 13;
    public static final int RESCODE_SIGNUP_OPTIONINFO = 14;
    public static final int RESCODE_SIGNUP_EULA = 15;
    public static final int RESCODE_LOGIN_RESETPASSWD = 16;
    public static final int RESCODE_LOGIN_ADULT = 17;
    public static final int RESCODE_SIGNUPOK_FINDFRND = 18;
    public static final int RESCODE_FIRSTPASSWORD_LOGIN = 19;
    public static final int RESCODE_TOKEN_EXPIRED = 20;
    public static final int RESCODE_FIRSTPASSWORD_ADULT = 22;

    /**
     * ACTION holds an int that chooses what completeLogin opens, and ACTION_OPTION holds a
     * Serializable argument for that action.
     */
    public static final String LOGIN_BUNDLE_KEY_ACTION = "ACTION";
    public static final String LOGIN_BUNDLE_KEY_ACTION_OPTION = "ACTION_OPTION";

    /**
     * If the launching intent has no ACTION extra, this stays REQ_ACTION_NOTHING, and
     * completeLogin only sets the result, notifies the delegate and finishes.
     */
    private int loginSuccessAction = UIHelper.REQ_ACTION_NOTHING;

    /**
     * There is one factory per controller, so each flow's handler is created once and reused for
     * every dialog result.
     */
    FlowHandlerFactory factory = new FlowHandlerFactory();

    private void completeLogin() {
        setResult(RESULT_OK);

        // The option extra is cast by action: dashboard expects a BrareNoMain.TabId and direct
        // leaderboard expects a Long, so any other type throws ClassCastException. Actions without
        // a case open nothing.
        switch (loginSuccessAction) {
            case UIHelper.REQ_ACTION_DASHBOARD:
                UIHelper.openDashboard(this, (BrareNoMain.TabId) getLoginSuccessActionOption());
                break;
            case UIHelper.REQ_ACTION_ACHIEVEMENT:
                PPImpl.getInstance().openAchievement(this);
                break;
            case UIHelper.REQ_ACTION_LEADERBOARD:
                PPImpl.getInstance().openLeaderboard(this);
                break;
            case UIHelper.REQ_ACTION_LEADERBOARD_DIRECT:
                PPImpl.getInstance().openLeaderboard(this, (Long) getLoginSuccessActionOption());
                break;
            default:
                break;
        }

        // The delegate is told about the login only after the next screen has been started, and
        // just before the controller finishes.
        PPImpl.getInstance().getDelegate().onLogin(PPImpl.getInstance().getMemberInfo());

        finish();
    }

    /**
     * Puts the throwable into the "exception" extra of a RESULT_CANCELED result, reports the
     * failure to the delegate with false as the flag, then finishes.
     */
    private void failLogin(Throwable t) {
        Intent intent = new Intent();
        intent.putExtra("exception", t);
        setResult(RESULT_CANCELED, intent);

        PPImpl.getInstance().getDelegate().onLoginFail(false, t);

        finish();
    }

    private Serializable getLoginSuccessActionOption() {
        return getIntent().getSerializableExtra(LOGIN_BUNDLE_KEY_ACTION_OPTION);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code identifies which flow and screen produced this result.
        FlowStep step = new FlowStep(requestCode);

        if (resultCode == RESCODE_TOKEN_EXPIRED) { //현재 진행하는 Flow와 상관없이 처리
            // Returns here, so the handler for the current flow does not run on the same result.
            openDialog(new FlowStep(LoginFlow.SignUp, MembershipScreen.Login), null);
            return;
        }
        // If the handler does not recognise the screen and result pair, the login ends as a
        // failure.
        if (!factory.getFlowHandler(step.flow).handleFlow(step, resultCode, data)) {
            failLogin(new ApiFailException(null));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent param = getIntent();
        loginSuccessAction = param.getIntExtra(LOGIN_BUNDLE_KEY_ACTION, UIHelper.REQ_ACTION_NOTHING);
    }

    @Override
    protected void showInitialDiaglog(LoginFlow flow) {
        // Picks the first screen for the starting flow; a flow without a case leaves screen null,
        // so no dialog opens.
        MembershipScreen screen = null;
        showDiagFlag = false;

        switch (flow) {
            case AutoLoginFirstRunPassword:
                screen = MembershipScreen.FirstPassword;
                break;
            case AutoLoginAdultAuth:
                screen = MembershipScreen.ApproveAdultFromAutologin;
                break;
            case SignUp:
                //welcome notice only for the Korean locale
                if ((PPCore.getInstance().isShowNotice()) && (Locale.getDefault().getLanguage().equals(Locale.KOREA.getLanguage()))) {
                    screen = MembershipScreen.Welcome;
                } else {
                    screen = MembershipScreen.SignUp;
                }
                break;
            default:
                break;
        }
        if (screen != null) {
            openDialog(new FlowStep(flow, screen), null);
        }
    }

    /**
     * Handles only the ApproveAdultFromAutologin screen. OK completes the login, cancel moves over
     * to the SignUp flow, and any other code returns false so the controller fails the login.
     */
    class AutoLoginAdultAuthFlowHandler implements FlowHandler {

        @Override
        public boolean handleFlow(FlowStep step, int resultCode, Intent intent) {
            boolean result = true;

            switch (step.requestedScreen) {
                case ApproveAdultFromAutologin:
                    switch (resultCode) {
                        case Activity.RESULT_OK: {
                            completeLogin();
                            break;
                        }
                        case Activity.RESULT_CANCELED:
                            // Switching to LoginFlow.SignUp means the next result is routed to
                            // SignUpFlowHandler.
                            openDialog(new FlowStep(LoginFlow.SignUp, MembershipScreen.SignUp));
                            break;
                        default:
                            result = false;
                    }
                    break;
                default:
                    result = false;
            }
            return result;
        }
    }

    /**
     * Covers the full sign-up path: Welcome, SignUp, adult approval, OptionalInfo, Complete,
     * Login, merge confirm and password reset. Each helper maps one screen's result codes to the
     * next step.
     */
    class SignUpFlowHandler implements FlowHandler {

        /**
         * A cancelled approval goes back to the screen that asked for it: Login for
         * ApproveAdultFromLogin, otherwise SignUp. Other codes open nothing.
         */
        private void handleAdultApprove(FlowStep step, int resultCode) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    // The controller stays open, so the result from OptionalInfo comes back here.
                    openDialog(new FlowStep(step.flow, MembershipScreen.OptionalInfo));
                    break;
                case Activity.RESULT_CANCELED:
                    if (step.requestedScreen == MembershipScreen.ApproveAdultFromLogin)
                        openDialog(new FlowStep(step.flow, MembershipScreen.Login));
                    else
                        openDialog(new FlowStep(step.flow, MembershipScreen.SignUp));
                    break;
            }
        }

        /**
         * With RESCODE_SIGNUPOK_FINDFRND, completeLogin is skipped: the post-login action does not
         * run, and only the delegate is notified before finishing with RESULT_OK.
         */
        private void handleComplete(int resultCode) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    completeLogin();
                    break;
                case RESCODE_SIGNUPOK_FINDFRND:
                    PPImpl.getInstance().getDelegate().onLogin(PPImpl.getInstance().getMemberInfo());
                    setResult(RESULT_OK);
                    finish();
                    break;
            }
        }

        /**
         * For 777, the Login dialog's returned intent is passed on to the merge-confirm dialog. A
         * cancel goes back to SignUp rather than ending the login.
         */
        private void handleLogin(FlowStep step, int resultCode, Intent intent) {
            switch (resultCode) {
                case RESCODE_LOGIN_ADULT:
                    openDialog(new FlowStep(step.flow, MembershipScreen.ApproveAdultFromLogin));
                    break;
                case RESCODE_LOGIN_RESETPASSWD:
                    openDialog(new FlowStep(step.flow, MembershipScreen.ResetPassword));
                    break;
                case Activity.RESULT_OK:
                    completeLogin();
                    break;
                case 777:
                    openDialog(new FlowStep(step.flow, MembershipScreen.MergeConfirmFromLogin), intent);
                    break;
                case Activity.RESULT_CANCELED:
                    openDialog(new FlowStep(step.flow, MembershipScreen.SignUp));
                    break;
            }
        }

        private void handleMergeConfirm(FlowStep step, int resultCode) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    openDialog(new FlowStep(step.flow, MembershipScreen.Complete));
                    break;
                case Activity.RESULT_CANCELED:
                    openDialog(new FlowStep(step.flow, MembershipScreen.SignUp));
                    break;
            }
        }

        /**
         * Each forwarded case except 777 clears the intent, so only the merge-confirm dialog
         * receives the sign-up dialog's data. Any unlisted code ends the login: RESULT_CANCELED
         * (0) is not a case, so it falls to default and fails with TaskCanceledException.
         */
        private void handleSignUp(FlowStep step, int resultCode, Intent data) {

            Intent intent = data;
            MembershipScreen nextScreen;
            switch (resultCode) {
                case RESCODE_SIGNUP_ADULT:
                    intent = null;
                    nextScreen = MembershipScreen.ApproveAdultFromSignup;
                    break;
                case RESCODE_SIGNUP_OPTIONINFO:
                    intent = null;
                    nextScreen = MembershipScreen.OptionalInfo;
                    break;
                case RESCODE_SIGNUP_EULA:
                    intent = null;
                    nextScreen = MembershipScreen.Welcome;
                    break;
                case RESCODE_SIGNUP_LOGIN:
                    intent = null;
                    nextScreen = MembershipScreen.Login;
                    break;
                case 777:
                    nextScreen = MembershipScreen.MergeConfirmFromLogin;
                    break;
                // Sign-up fell back to logging in an existing account (DialogLoginCallback).
                case Activity.RESULT_OK:
                    completeLogin();
                    return;
                case RESCODE_LOGIN_ADULT:
                    intent = null;
                    nextScreen = MembershipScreen.ApproveAdultFromLogin;
                    break;
                default:
                    failLogin(new TaskCanceledException("user canceled login"));
                    return;
            }
            openDialog(new FlowStep(step.flow, nextScreen), intent);
        }

        @Override
        public boolean handleFlow(FlowStep step, int resultCode, Intent data) {
            boolean result = true;
            switch (step.requestedScreen) {
                // The result code is ignored; leaving Welcome always leads to SignUp.
                case Welcome:
                    openDialog(new FlowStep(step.flow, MembershipScreen.SignUp));
                    break;
                case SignUp:
                    handleSignUp(step, resultCode, data);
                    break;
                case ApproveAdultFromSignup:
                case ApproveAdultFromLogin:
                    handleAdultApprove(step, resultCode);
                    break;
                case OptionalInfo:
                    // After an intentional logout, the Complete screen is skipped and the login
                    // finishes directly.
                    if (PPCore.getInstance().isIntentionalLogout()) {
                        completeLogin();
                    } else {
                        openDialog(new FlowStep(step.flow, MembershipScreen.Complete));
                    }
                    break;
                case Complete:
                    handleComplete(resultCode);
                    break;
                case MergeConfirmFromLogin:
                    handleMergeConfirm(step, resultCode);
                    break;
                case Login:
                    handleLogin(step, resultCode, data);
                    break;
                // Whatever the reset dialog returns, the flow goes back to Login.
                case ResetPassword:
                    openDialog(new FlowStep(step.flow, MembershipScreen.Login));
                    break;
                default:
                    result = false;
            }

            return result;
        }

    }

    /**
     * Handles the FirstPassword, Login and ResetPassword screens. The adult and merge branches
     * open their screens under LoginFlow.SignUp, so later results go to SignUpFlowHandler. A
     * cancelled Login returns to FirstPassword instead of SignUp.
     */
    class FirstRunPasswodFlowHandler implements FlowHandler {

        @Override
        public boolean handleFlow(FlowStep step, int resultCode, Intent data) {
            boolean result = true;

            switch (step.requestedScreen) {
                case FirstPassword:
                    switch (resultCode) {
                        case Activity.RESULT_OK: {
                            completeLogin();
                            break;
                        }
                        case RESCODE_FIRSTPASSWORD_LOGIN:
                            openDialog(new FlowStep(step.flow, MembershipScreen.Login));
                            break;
                        case RESCODE_FIRSTPASSWORD_ADULT:
                            openDialog(new FlowStep(LoginFlow.SignUp, MembershipScreen.ApproveAdultFromSignup));
                            break;
                        default:
                            result = false;
                    }
                    break;
                case Login:
                    switch (resultCode) {
                        case Activity.RESULT_OK:
                            completeLogin();
                            break;
                        case 777:
                            openDialog(new FlowStep(LoginFlow.SignUp, MembershipScreen.MergeConfirmFromLogin), data);
                            break;
                        case RESCODE_LOGIN_ADULT:
                            openDialog(new FlowStep(LoginFlow.SignUp, MembershipScreen.ApproveAdultFromLogin));
                            break;
                        case RESCODE_LOGIN_RESETPASSWD:
                            openDialog(new FlowStep(step.flow, MembershipScreen.ResetPassword));
                            break;
                        case Activity.RESULT_CANCELED:
                            openDialog(new FlowStep(step.flow, MembershipScreen.FirstPassword));
                            break;
                        default:
                            result = false;
                    }
                    break;
                case ResetPassword:
                    openDialog(new FlowStep(step.flow, MembershipScreen.Login));
                    break;
                default:
                    result = false;
            }
            return result;
        }
    }

    class FlowHandlerFactory {

        /**
         * The keys are enum constants, which stay strongly reachable, so cached handlers are not
         * dropped by the weak map.
         */
        WeakHashMap<LoginFlow, FlowHandler> flowHandlerMap = new WeakHashMap<MembershipProcessController.LoginFlow, FlowHandler>();

        /**
         * The synchronized method creates each handler lazily and stores it for the flow. A flow
         * without a case yields null.
         */
        synchronized FlowHandler getFlowHandler(LoginFlow next) {
            FlowHandler flowHandler = flowHandlerMap.get(next);
            if (flowHandler == null) {
                switch (next) {
                    case AutoLoginAdultAuth:
                        flowHandler = new AutoLoginAdultAuthFlowHandler();
                        break;
                    case AutoLoginFirstRunPassword:
                        flowHandler = new FirstRunPasswodFlowHandler();
                        break;
                    case SignUp:
                        flowHandler = new SignUpFlowHandler();
                        break;
                }
                flowHandlerMap.put(next, flowHandler);
            }
            return flowHandler;
        }

    }

    /**
     * Returning false means the step or result code was not handled, and onActivityResult then
     * fails the login.
     */
    interface FlowHandler {

        /**
         * @param dialogStep 이전에 다이얼로그 종류
         * @param resultCode activity result code
         * @param data       activity data
         */
        boolean handleFlow(FlowStep dialogStep, int resultCode, Intent data);

    }

}
