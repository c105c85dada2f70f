/*
 * Provides the base for controllers that drive a flow of dialog activities. Each step pairs a
 * LoginFlow with a MembershipScreen. getRequestCode packs both into the request code passed to
 * startActivityForResult, so a subclass can rebuild the step in onActivityResult. onResume shows
 * the subclass's first screen once, guarded by a flag that survives instance state saving, and
 * finish clears LoginControllerDataStore on every exit.
 */
package com.brareno.ui.dialog.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.brareno.ui.activity.PPBaseActivity;

public abstract class MembershipProcessController extends PPBaseActivity {

	public static final String LOGIN_BUNDLE_KEY_FLOW = "FLOW";

	public static enum LoginFlow {
		SignUp, AutoLoginFirstRunPassword, AutoLoginAdultAuth, Merge
	}

	public static final int RESCODE_COMMON_MEMBER_MERGE = 777;

	private final String showDiagFlagName = "show_diag_flag";

	boolean showDiagFlag = true;

	protected static enum MembershipScreen {
		Welcome(7101, PPWelcomeDialog.class),
		SignUp(7102, PPSignup.class),
		Login(7103, PPLogin.class),
		FirstPassword(7104, PPFirstrunCheckPasswd.class),
		ResetPassword(7105, PPResetPasswd.class),
		ApproveAdultFromAutologin(7106, PPAdultApprove.class),
		ApproveAdultFromLogin(7107, PPAdultApprove.class),
		ApproveAdultFromSignup(7108, PPAdultApprove.class),
		OptionalInfo(7109, PPOptionalInfo.class),
		Complete(7110, PPMemberMergeOk.class),
		MergeConfirmFromMemberMerge(7111, PPMemberMergeConfirm.class),
		MergeConfirmFromLogin(7112, PPMemberMergeConfirm.class),
		MemberMerge(7113, PPMemberMerge.class);

		int screenId;
		Class<? extends PPBaseActivity> screenActivity;

		MembershipScreen(int id, Class<? extends PPBaseActivity> act) {
			this.screenId = id;
			this.screenActivity = act;
		}

		/**
		 * Linear search over the screen ids; an id that matches no screen yields null.
		 */
		static MembershipScreen getScreenByScreenId(int screenId) {
			for (MembershipScreen screen: values()) {
				if (screen.screenId == screenId)
					return screen;
			}
			return null;
		}

	}

	static class FlowStep {
		final LoginFlow flow;
		final MembershipScreen requestedScreen;

		FlowStep(int reqCode) {
			// Reverses getRequestCode: the quotient by 10000 picks the flow by ordinal, and the
			// remainder picks the screen.
			flow = LoginFlow.values()[reqCode / 10000];
			requestedScreen = MembershipScreen.getScreenByScreenId(reqCode % 10000);
		}

		FlowStep(LoginFlow flow, MembershipScreen screen) {
			this.flow = flow;
			this.requestedScreen = screen;
		}

		int getRequestCode() {
			// Screen ids are four digits, so the parts do not overlap: Merge (ordinal 3) with
			// Login (7103) gives 37103.
			return flow.ordinal() * 10000 + requestedScreen.screenId;
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			showDiagFlag = savedInstanceState.getBoolean(showDiagFlagName);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Cleared before the call so the first screen opens only once; restoring the saved flag
		// keeps a recreated activity from opening it again.
		if (showDiagFlag) {
			showDiagFlag = false;
			showInitialDiaglog((LoginFlow) getIntent().getSerializableExtra(LOGIN_BUNDLE_KEY_FLOW));
		}
	}

	@Override
	public void onContentChanged() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes every key press so no key reaches default handling.
		return true;
	}

	@Override
	public void finish() {
		LoginControllerDataStore.clearData();
		super.finish();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putBoolean(showDiagFlagName, showDiagFlag);
		super.onSaveInstanceState(outState);
	}

	abstract protected void showInitialDiaglog(LoginFlow flow);

	protected void openDialog(FlowStep step) {
		openDialog(step, null);
	}

	protected void openDialog(FlowStep step, Intent optData) {
		Intent nextIntent = new Intent(this, step.requestedScreen.screenActivity);
		// With CLEAR_TOP, if the target activity is already in the task, the activities above it
		// are closed.
		nextIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		nextIntent.putExtra(LOGIN_BUNDLE_KEY_FLOW, step.flow);
		// Extras from optData are added after FLOW, so a FLOW key in optData replaces it.
		if (optData != null)
			nextIntent.putExtras(optData);

		startActivityForResult(nextIntent, step.getRequestCode());
	}
}
