/*
 * Builds the member settings screen for a logged-in user. It shows editable account rows, two SNS
 * connect/disconnect rows and a logout button. reloadData fills all three sections when logged in;
 * otherwise it reports a TokenExpiredException through gotoError. Account rows open
 * PPMemberSettingInput for a result. Any RESULT_OK rebuilds the screen through init, so changed
 * values are read again. SNS buttons either unregister a token in place or launch an SNS login for
 * a result. The isSnsProcessing flag keeps only one SNS action running at a time. Logout goes
 * through confirm, progress and error dialogs, all created in onCreateDialog from the ids declared
 * here.
 */
package com.brareno.ui.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.LogLevel;
import com.brareno.core.exception.TokenExpiredException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.Member;
import com.brareno.core.model.SnsService;
import com.brareno.ui.PPImpl;
import com.brareno.ui.R;
import com.brareno.ui.internal.SnsLoginHelper;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.widget.PPLabelValueAdapter;
import com.brareno.ui.widget.PPLabelValueItem;
import com.brareno.ui.widget.PPStatusButtonAdapter;
import com.brareno.ui.widget.PPStatusButtonItem;
import com.brareno.ui.widget.RoundedRectListView;

import java.util.concurrent.atomic.AtomicBoolean;

public class PPMemberSetting extends PPTitleActivity {

    final int DIAG_LOGOUT_CONFIRM = 931;
    final int DIAG_LOGOUT_ERROR = 932;
    final int DIAG_LOGOUT_PROGRESS = 933;
    final int DIAG_ERROR_WEIBO = 934;
    final int DIAG_ERROR_KAIXIN = 935;

    /**
     * One request code serves both the SNS login launch and the check in onActivityResult that
     * ends SNS processing.
     */
    private final int snsLoginReqCode = UIHelper.REQ_CODE_SNS_LOGIN_FOR_FRIENDS;

    private Dialog createLogoutDialog() {
        DialogInterface.OnClickListener confirmOnClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        processLogout();
                        break;

                    default:
                        break;
                }
            }
        };

        // The logged-in member's email is inserted into the confirm text; only the positive button
        // goes on to processLogout.
        return UIHelper.makeConfirmDiag(this, getString(R.string.pp_logout_confirm, PPCore.getInstance().getLoginMember().getEmail()), true,
                confirmOnClickListener, R.string.pp_logout);
    }

    private void processLogout() {
        // The progress dialog is shown before the call so it covers the whole logout request.
        showDialog(DIAG_LOGOUT_PROGRESS);

        PPCore.getInstance().logout(new ApiCallbackAdapter<Boolean>() {

            @Override
            public void onError(Throwable e) {
                // Activity.dismissDialog throws IllegalArgumentException when that id was never
                // shown, so a failure here is logged at WARN and the error dialog still appears.
                try {
                    dismissDialog(DIAG_LOGOUT_PROGRESS);
                } catch (Throwable t) {
                    if (PPCore.isLoggable(LogLevel.WARN))
                        Log.w("pplus", "progress diag dismiss failed in PPMemberSetting", t);
                }
                showDialog(DIAG_LOGOUT_ERROR);
            }

            @Override
            public void onSuccess(Boolean result) {
                // removeDialog also drops the cached instance, and the user then leaves this
                // screen through exitToGame.
                removeDialog(DIAG_LOGOUT_PROGRESS);
                UIHelper.exitToGame(PPMemberSetting.this);
            }
        });
    }

    private void setLogout() {
        Button btnLogout = (Button) findViewById(R.id.pp_setting_btn_logout);
        // When Util.isTabSonic holds for the configured server and app id, the button is hidden
        // and no logout is reachable from this screen.
        if (Util.isTabSonic(PPCore.getInstance().getConfig().targetServer, PPCore.getInstance().getConfig().appId)) {
            btnLogout.setVisibility(View.GONE);
        } else {
            btnLogout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog(DIAG_LOGOUT_CONFIRM);
                }
            });
        }
    }

    private void setMyInfo() {
        RoundedRectListView listView = (RoundedRectListView) findViewById(R.id.pp_setting_list_member);
        final PPLabelValueAdapter adapter = new PPLabelValueAdapter(getApplicationContext());
        final Member member = PPCore.getInstance().getLoginMember();

        listView.setAdapter(adapter);
        adapter.setListViewHeightAutoChange(listView);

        // Each row's request code serves as both the ATTR_CODE extra and the
        // startActivityForResult request code.
        adapter.add(new MemberEditItem(getResources().getString(R.string.pp_email), member.getEmail(), UIHelper.REQ_CODE_MEMBER_SET_EMAIL));
        adapter.add(new MemberEditItem(getResources().getString(R.string.pp_nickname), member.getNickname(), UIHelper.REQ_CODE_MEMBER_SET_NICK));
        // The password row shows a fixed mask, so that mask is what is sent as ATTR_VALUE for it.
        adapter.add(new MemberEditItem(getResources().getString(R.string.pp_password), "*********", UIHelper.REQ_CODE_MEMBER_SET_PASSWORD));
        adapter.notifyDataSetChanged();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                final Intent intent = new Intent(PPMemberSetting.this, PPMemberSettingInput.class);
                // The cast holds because this adapter is only given MemberEditItem rows.
                final MemberEditItem item = (MemberEditItem) adapter.getItem(position);

                intent.putExtra("ATTR_CODE", item.reqKey);
                intent.putExtra("ATTR_VALUE", item.value);
                startActivityForResult(intent, item.reqKey);
            }
        });
    }

    private void settingSns() {
        RoundedRectListView listView = (RoundedRectListView) findViewById(R.id.pp_setting_list_sns);
        final String login = getString(R.string.pp_login);
        final String logout = getString(R.string.pp_logout);

        final SnSEditItemAdapter adapter = new SnSEditItemAdapter(getApplicationContext());
        listView.setAdapter(adapter);
        adapter.setListViewHeightAutoChange(listView);

        // 중국 SNS를 사용할 경우 weibo, kaixin
        if (PPCore.getInstance().isUsingChineseSNS()) {
            SnsEditItem weiboItem = new SnsEditItem(getString(R.string.pp_sns_weibo),
                    PPCore.getInstance().isSnsConnected(SnsService.WEIBO), login, logout, SnsService.WEIBO);
            SnsEditItem kaixinItem = new SnsEditItem(getString(R.string.pp_sns_kaixin),
                    PPCore.getInstance().isSnsConnected(SnsService.KAIXIN), login, logout, SnsService.KAIXIN);
            adapter.add(weiboItem);
            adapter.add(kaixinItem);
        }
        // 그외의 경우 facebook, twitter
        else {
            SnsEditItem fbItem = new SnsEditItem(getString(R.string.pp_sns_fb),
                    PPCore.getInstance().isSnsConnected(SnsService.FB), login, logout, SnsService.FB);
            SnsEditItem twtItem = new SnsEditItem(getString(R.string.pp_sns_twt),
                    PPCore.getInstance().isSnsConnected(SnsService.TWT), login, logout, SnsService.TWT);
            adapter.add(fbItem);
            adapter.add(twtItem);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Set by a button click and cleared by the unregister callbacks or by an SNS login result in
     * onActivityResult.
     */
    AtomicBoolean isSnsProcessing = new AtomicBoolean(false);

    final class SnSEditItemAdapter extends PPStatusButtonAdapter<SnsEditItem> {

        private SnSEditItemAdapter(Context context) {
            super(context);
        }

        @Override
        public final void onBtnClicked(final SnsEditItem item) {
            // getAndSet returns the old value, so a click while an action is still running is
            // ignored.
            if (isSnsProcessing.getAndSet(true))
                return;

            // A connected service is unregistered in place; an unconnected one opens the SNS
            // login, whose result arrives in onActivityResult.
            if (item.loggedIn) {
                PPCore.getInstance().unregisterSnsToken(new ApiCallbackAdapter<Boolean>() {

                    @Override
                    public void onPrepare() {
                        // pDialog is created here in onPrepare and dismissed by whichever of
                        // onSuccess or onError runs.
                        pDialog = ProgressDialog.show(PPMemberSetting.this, "", getString(R.string.pp_process_logout));
                        super.onPrepare();
                    }

                    @Override
                    public void onSuccess(Boolean result) {
                        isSnsProcessing.set(false);
                        // Flipping loggedIn and notifying the adapter switches the button to the
                        // login text and makes isSelected true.
                        item.loggedIn = false;
                        notifyDataSetChanged();
                        pDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        isSnsProcessing.set(false);
                        pDialog.dismiss();
                        UIHelper.showConfirmDiag(PPMemberSetting.this, getString(R.string.pp_err_update_member_sns_token));
                    }
                }, item.svc);
            } else {
                SnsLoginHelper.openSnsLogin(PPMemberSetting.this, item.svc, snsLoginReqCode);
            }
        }
    }

    @Override
    int getContentId() {
        return R.layout.pp_member_setting;
    }

    /**
     * Holds the progress dialog shown during SNS unregister, shared by that call's callbacks.
     */
    ProgressDialog pDialog;

    @Override
    void init() {
        setTitle(getString(R.string.pp_setting));
        reloadData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cleared whatever the result code is, so the SNS buttons work again after any return from
        // the login screen.
        if (requestCode == snsLoginReqCode)
            isSnsProcessing.set(false);

        // RESULT_OK from any request rebuilds every section, so edited fields and SNS status are
        // read again from PPCore.
        if (resultCode == RESULT_OK) {
            init();
        } else if (requestCode == snsLoginReqCode && data != null) {
            // A failed SNS login that returns data names its service under "SNS"; KAIXIN and WEIBO
            // get their own error dialogs, and other services go to the superclass.
            final SnsService svc = (SnsService) data.getExtras().getSerializable("SNS");
            if (svc == SnsService.KAIXIN)
                showDialog(DIAG_ERROR_KAIXIN);
            else if (svc == SnsService.WEIBO)
                showDialog(DIAG_ERROR_WEIBO);
            else
                super.onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == DIAG_LOGOUT_CONFIRM) {
            return createLogoutDialog();
        } else if (id == DIAG_LOGOUT_ERROR) {
            return UIHelper.makeConfirmDiag(this, getString(R.string.pp_err_logout));
        } else if (id == DIAG_LOGOUT_PROGRESS) {
            return UIHelper.getLoadingDiag(this, R.string.pp_process_logout);
        } else if (id == DIAG_ERROR_WEIBO) {
            return UIHelper.makeConfirmDiag(this, getString(R.string.pp_err_reg_sns_token_weibo));
        } else if (id == DIAG_ERROR_KAIXIN) {
            return UIHelper.makeConfirmDiag(this, getString(R.string.pp_err_reg_sns_token_kaixin));
        }
        // Ids not declared in this class are left to the superclass.
        return super.onCreateDialog(id);
    }

    @Override
    protected void reloadData() {
        // The login state comes from PPImpl, while the member data shown is read from PPCore.
        if (PPImpl.getInstance().isLogin()) {
            setMyInfo();
            settingSns();
            setLogout();
            stopLoadingSplash();
        } else {
            gotoError(new TokenExpiredException(null));
        }
    }

    /**
     * Row for one account field; reqKey tells the input screen which field to edit and is also the
     * request code.
     */
    class MemberEditItem implements PPLabelValueItem {

        String label;
        String value;
        int reqKey;

        public MemberEditItem(String label, String value, int reqKey) {
            this.label = label;
            this.value = value;
            this.reqKey = reqKey;
        }

        @Override
        public String getLabel() {
            return label;
        }

        @Override
        public String getValue() {
            return value;
        }
    }

    /**
     * Row for one SNS service; loggedIn is mutable and picks the button text, e.g. true shows
     * logoutStr, false shows loginStr.
     */
    class SnsEditItem implements PPStatusButtonItem {

        String svcName;
        boolean loggedIn;
        String loginStr;
        String logoutStr;
        SnsService svc;

        public SnsEditItem(String svcName, boolean loggedIn, String loginStr, String logoutStr, SnsService svc) {
            this.svcName = svcName;
            this.loggedIn = loggedIn;
            this.loginStr = loginStr;
            this.logoutStr = logoutStr;
            this.svc = svc;
        }

        @Override
        public String getButtonText() {
            return (loggedIn ? logoutStr : loginStr);
        }

        @Override
        public String getTitle() {
            return svcName;
        }

        @Override
        public boolean isSelected() {
            // Selected is the inverse of loggedIn, so only disconnected services are shown as
            // selected.
            return !loggedIn;
        }
    }

}
