/*
 * Runs the member merge flow as a chain of child screens. It opens the MemberMerge screen first.
 * In onActivityResult it decodes from the request code which screen answered, then opens the next
 * screen or finishes. The caller's extras, read in onCreate, decide what is passed to the merge
 * screen and how a finished merge ends: by opening the dashboard or by returning RESULT_OK.
 */
package com.brareno.ui.dialog.login;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.brareno.ui.activity.BrareNoMain;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;

public class MemberMergeController extends MembershipProcessController {

	public static final int RESCODE_MOVE_TO_CONFIRM = 777;
	public static final int RESCODE_MOVE_TO_LOGIN = 8820;
	String nickname;
	int reqCode;
	/**
	 * Read only when reqCode is REQ_CODE_ANONY_MERGE_SHOW_DASHBOARD; otherwise it stays null.
	 */
	BrareNoMain.TabId tabId;

	private void handleLogin(int res, Intent data) {
		switch (res) {
		case RESULT_OK:
			mergeDone();
			break;
		case RESULT_CANCELED:
			showMergeDialog();
			break;
		// Result code 16 from the Login screen leads to ResetPassword; any result code not listed
		// here leaves the flow as it is.
		case 16:
			openDialog(new FlowStep(LoginFlow.Merge, MembershipScreen.ResetPassword), data);
			break;
		case RESCODE_MOVE_TO_CONFIRM:
			openDialog(new FlowStep(LoginFlow.Merge, MembershipScreen.MergeConfirmFromLogin), data);
			break;
		}
	}

	private void handleMemberMerge(int res, Intent data) {
		switch (res) {
		case RESULT_OK:
			mergeDone();
			break;
		case RESCODE_MOVE_TO_CONFIRM:
			openDialog(new FlowStep(LoginFlow.Merge, MembershipScreen.MergeConfirmFromMemberMerge), data);
			break;
		case RESCODE_MOVE_TO_LOGIN:
			openDialog(new FlowStep(LoginFlow.Merge, MembershipScreen.Login), data);
			break;
		case RESULT_CANCELED:
			setResult(RESULT_CANCELED);
			finish();
			break;
		}
	}

	private void handleMergeConfirm(FlowStep step, int res, Intent data) {
		switch (res) {
		case RESULT_OK:
			mergeDone();
			break;
		case RESULT_CANCELED:
			// Cancelling a confirm screen returns to where it came from: Login for
			// MergeConfirmFromLogin, the merge dialog for MergeConfirmFromMemberMerge.
			if (step.requestedScreen == MembershipScreen.MergeConfirmFromLogin)
				openDialog(new FlowStep(LoginFlow.Merge, MembershipScreen.Login), data);
			else
				showMergeDialog();
			break;
		}
	}

	private void mergeDone() {
		// With the dashboard request code the dashboard opens instead of a result being set; in
		// both cases the controller then finishes.
		if (reqCode == UIHelper.REQ_CODE_ANONY_MERGE_SHOW_DASHBOARD) {
			UIHelper.openDashboard(getApplicationContext(), tabId);
		} else {
			setResult(RESULT_OK);
		}
		finish();
	}

	private void showMergeDialog() {
		Intent intent = new Intent();
		intent.putExtra("MEMBER_NAME", nickname);

		// Only these four request codes forward ETC to the merge screen; others send just the
		// member name.
		if (reqCode == UIHelper.REQ_CODE_ANONY_MERGE_FIND_FRND || reqCode == UIHelper.REQ_CODE_ANONY_MERGE_CHG_PROFILE || reqCode == UIHelper.REQ_CODE_ANONY_MERGE_ACHV_COMPARE
				|| reqCode == UIHelper.REQ_CODE_ANONY_MERGE_PAYMENT) {
			intent.putExtra("ETC", reqCode);
		}

		openDialog(new FlowStep(LoginFlow.Merge, MembershipScreen.MemberMerge), intent);
	}

	@Override
	protected void showInitialDiaglog(LoginFlow flow) {
		showMergeDialog();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("pplus_temp", "memberMergeControl:onActivityResult," + requestCode + ":" + resultCode);
		// Rebuilds the step from the request code openDialog sent, which tells which screen
		// answered.
		FlowStep curStep = new FlowStep(requestCode);

		switch (curStep.requestedScreen) {
		case Login:
			handleLogin(resultCode, data);
			break;
		case ResetPassword:
			// Whatever ResetPassword returns, the flow goes back to Login with its data.
			openDialog(new FlowStep(LoginFlow.Merge, MembershipScreen.Login), data);
			break;
		case MemberMerge:
			handleMemberMerge(resultCode, data);
			break;
		case MergeConfirmFromLogin:
		case MergeConfirmFromMemberMerge:
			handleMergeConfirm(curStep, resultCode, data);
			break;
		case Complete:
			mergeDone();
			break;
		default:
			setResult(RESULT_CANCELED);
			finish();
			break;

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.nickname = getIntent().getExtras().getString("MEMBER_NAME");
		this.reqCode = getIntent().getExtras().getInt("ETC");
		if (this.reqCode == UIHelper.REQ_CODE_ANONY_MERGE_SHOW_DASHBOARD)
			this.tabId = (BrareNoMain.TabId) getIntent().getExtras().getSerializable("DASHBOARD_TAPID");

		if (reqCode == UIHelper.REQ_CODE_ANONY_MERGE_SHOW_DASHBOARD)
			Utility.setBackground(this);
	}
}
