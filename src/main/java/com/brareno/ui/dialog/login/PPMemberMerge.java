/*
 * Runs a sign-up form inside a member-merge flow: an email and a password are typed in, checked,
 * and sent to PPCore's register call together with a nickname taken from the launch intent.
 * onCreate reads the intent extras first, setWidget then finds the views and picks a guide message
 * from the request code, and setListener finally wires up the buttons and text watchers. The
 * watchers mark invalid input by showing warning views, and checkAndRegisterUser treats a visible
 * warning as failed input. If the email is already registered, a login with the same credentials
 * is tried; success closes the dialog with RESULT_OK.
 */
package com.brareno.ui.dialog.login;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.ErrorCode;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.MemberAttribute;
import com.brareno.core.internal.model.MemberValidator;
import com.brareno.core.internal.model.RegisterResult;
import com.brareno.core.model.Member;
import com.brareno.ui.R;
import com.brareno.ui.dialog.PPDialog;
import com.brareno.ui.internal.NonSpaceInputFilter;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.PPDialogEditItem;

public class PPMemberMerge extends PPDialog {

  PPDialogEditItem email;
  PPDialogEditItem pass;
  TextView emailWarn;
  TextView passWarn;
  String nickname;
  Button apprvBtn;
  Button cancelBtn;
  Button loginBtn;
  TextView eula;
  TextView eula_loc;
  TextView msg1;
  TextView msg2;

  /**
   * Request code from the "ETC" extra, 0 when absent; it only chooses the text of msg2.
   */
  int reqCode;

  

  private void setListener() {

    // Both links open UIHelper.showEula and differ only in the key passed.
    eula.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        UIHelper.showEula(PPMemberMerge.this, "eula");
      }
    });

    eula_loc.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        UIHelper.showEula(PPMemberMerge.this, "eula_loc");
      }
    });

    apprvBtn.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        checkAndRegisterUser();
      }
    });

    // Cancel goes through onBackPressed, so it ends the dialog the same way a back press does.
    cancelBtn.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        onBackPressed();
      }
    });

    // The email watcher controls emailWarn, and the password listener controls passWarn and the
    // approve button; checkAndRegisterUser later reads the visibility of these same warnings.
    email.getEdit().setFilters(new InputFilter[] { new NonSpaceInputFilter() });
    email.getEdit().addTextChangedListener(new PPSignup.EamilTextWatcher(emailWarn));
    PPSignup.PasswordListener listener = new PPSignup.PasswordListener(passWarn, apprvBtn);

    pass.getEdit().addTextChangedListener(listener);
    pass.getEdit().setOnEditorActionListener(listener);

    loginBtn.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // The caller receives result code 8820 and the dialog closes without registering.
        setResult(8820);
        finish();
      }
    });
  }

  /**
   * Relies on reqCode already being read in onCreate; if it ran first, msg2 would always show the
   * default text.
   */
  private void setWidget() {
    email = (PPDialogEditItem) findViewById(R.id.pp_diag_signup_email);
    email.getEdit().setInputType(
        InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
    pass = (PPDialogEditItem) findViewById(R.id.pp_diag_signup_pass);
    pass.getEdit().setTransformationMethod(new PasswordTransformationMethod());
    pass.getEdit().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD
        | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    pass.getEdit().setTypeface(Typeface.DEFAULT);
    eula = (TextView) findViewById(R.id.pp_diag_signup_eula);
    // The terms labels are wrapped in <u> and parsed as HTML so they appear underlined.
    eula.setText(Html.fromHtml("<u>" + Utility.getResourceSafely(getResources(), R.string.pp_eula)
        + "</u>"));

    eula_loc = (TextView) findViewById(R.id.pp_diag_signup_eula_loc);
    eula_loc.setText(Html
        .fromHtml("<u>" + Utility.getResourceSafely(getResources(), R.string.pp_eula_loc)
            + "</u>"));
    emailWarn = (TextView) findViewById(R.id.pp_diag_signup_email_warn);
    passWarn = (TextView) findViewById(R.id.pp_diag_signup_pass_warn);
    apprvBtn = (Button) findViewById(R.id.pp_diag_signup_apprvBtn);
    cancelBtn = (Button) findViewById(R.id.pp_diag_signup_cancelBtn);
    loginBtn = (Button) findViewById(R.id.pp_diag_signup_loginBtn);
    msg1 = (TextView) findViewById(R.id.pp_member_merge_msg1);
    msg2 = (TextView) findViewById(R.id.pp_member_merge_msg2);

    // 요청 코드별 안내 문구
    if(reqCode == UIHelper.REQ_CODE_ANONY_MERGE_FIND_FRND) {
      msg2.setText(getString(R.string.pp_merge_regi_add_friend));
    } else if(reqCode == UIHelper.REQ_CODE_ANONY_MERGE_CHG_PROFILE) {
      msg2.setText(getString(R.string.pp_merge_regi_to_edit));
    } else if(reqCode == UIHelper.REQ_CODE_ANONY_MERGE_ACHV_COMPARE) {
      msg2.setText(getString(R.string.pp_achv_regi_compare));
    } else if(reqCode == UIHelper.REQ_CODE_ANONY_MERGE_PAYMENT) {
      msg2.setText(getString(R.string.pp_merge_regi_to_pay));
    } else {
      // Any code not matched above, including the default 0, shows both generic merge lines joined
      // by a newline.
      msg2.setText(getString(R.string.pp_diag_member_merge_1) + "\n" + getString(R.string.pp_diag_member_merge_2));
    }

    
    
  }

  /**
   * 가입하려는 아이디가 중복되어 시도한 로그인이 실패했을 때의 DIALOG
   */
  final int DIAG_LOGIN_ERROR = 931;

  @Override
  protected String getDiagTitle() {
    return getString(R.string.pp_signup);
  }

  @Override
  protected int getContentId() {
    return R.layout.pp_diag_member_merge;
  }

  @Override
  protected int getButtonId() {
    return R.layout.pp_diag_member_merge_btn;
  }

  /**
   * DIAG_LOGIN_ERROR maps to the same login-fail string that PPLogin uses; other ids go to
   * PPDialog.
   */
  @Override
  protected int getErrorDiagMsgId(int errorType) {
    switch (errorType) {
    case DIAG_LOGIN_ERROR:
      return R.string.pp_login_fail;
    default:
      return super.getErrorDiagMsgId(errorType);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // getExtras() is dereferenced directly, so the launch intent is expected to carry extras;
    // MEMBER_NAME becomes the nickname sent to register.
    nickname = getIntent().getExtras().getString("MEMBER_NAME");
    reqCode = getIntent().getExtras().getInt("ETC",0);

    // setListener uses the views that setWidget finds, so this order must be kept.
    setWidget();
    setListener();

  }

  final void checkAndRegisterUser() {
    boolean checkedUserInput = true;
    // Input fails when the format check fails or a watcher has already made the warning visible;
    // for example a well-formed email whose warning is showing still blocks sign-up.
    if (!MemberValidator.isValidMemberAttrFormat(MemberAttribute.EMAIL,
        email.getEditVal()) || emailWarn.getVisibility() == View.VISIBLE) {
     // A warning that is already visible keeps the text its watcher set, and only a newly shown
     // one gets the wrong-email text.
     if (emailWarn.getVisibility() != View.VISIBLE) {
       emailWarn.setText(R.string.pp_signup_email_wrong);
      }
     emailWarn.setVisibility(View.VISIBLE);
      checkedUserInput = false;
    }
    if (!MemberValidator.isValidMemberAttrFormat(MemberAttribute.PASSWORD,
        pass.getEditVal()) || passWarn.getVisibility() == View.VISIBLE) {
      // The password warning text is replaced every time, even when a watcher set other text.
      passWarn.setVisibility(View.VISIBLE);
      passWarn.setText(R.string.pp_signup_pass_wrong);
      checkedUserInput = false;
    }
    
    if(checkedUserInput){
      // Approve is disabled during the request so it cannot be sent twice; the error paths below
      // enable it again.
      apprvBtn.setEnabled(false);
      // Register takes email, nickname and password in that order, and showLoading stays on until
      // a callback calls stopLoading.
      showLoading(PPCore.getInstance().register(new ApiCallbackAdapter<RegisterResult>() {
        @Override
        public void onSuccess(RegisterResult result) {
          setResult(RESULT_OK);
          stopLoading();
          finish();
        }

        @Override
        public void onAlreadyRunning() {
          // 이미 다른 api 호출이 있었다.
          stopLoading();
        }

        @Override
        public void onError(Throwable ex) {
          if (ex instanceof ApiFailException) {
            ApiFailException e = (ApiFailException) ex;
            // A duplicate account leaves the loading state and disabled button in place, because
            // tryLogin handles both once the login returns.
            if (e.resultCode == ErrorCode.API_ERR_REGISTER_DUP_ACCOUNT) {
              // 로그인 가능.
              tryLogin();
            } else {
              stopLoading();
              apprvBtn.setEnabled(true);
              
              // As in PPLogin, the server's "apps" list is stored and 777 is returned with an
              // intent holding the typed credentials.
              if (e.resultCode==ErrorCode.API_ERR_AUTH_ACCOUNT_MERGE_REQUIRE) {
                LoginControllerDataStore.saveMergedApps(e.errorParams.get("apps"));
                setResult(777, DialogUtil.createMemberMergeIntent(email.getEditVal(), pass.getEditVal()));
                finish();
			}
              else {
            	  showErrorDiaglog(ex);
              }
            }
          } else {
            stopLoading();
            showErrorDiaglog(ex);
            apprvBtn.setEnabled(true);
          }

        }

        // Logs in with the email and password just used to register; success returns RESULT_OK
        // like a successful registration.
        private void tryLogin() {
          PPCore.getInstance().login(new ApiCallbackAdapter<Member>() {
            @Override
            public void onSuccess(Member result) {
              stopLoading();
              setResult(RESULT_OK);
              finish();
            }

            @Override
            public void onError(Throwable ex) {
              stopLoading();
              apprvBtn.setEnabled(true);
              if (ex instanceof ApiFailException) {
                ApiFailException e = (ApiFailException) ex;
                // Wrong credentials for the existing account show DIAG_LOGIN_ERROR, which maps to
                // the login-fail message.
                if (e.resultCode == ErrorCode.API_ERR_AUTH_MEMBER) {
                  showDialog(DIAG_LOGIN_ERROR);
                } else if (e.resultCode == ErrorCode.API_ERR_AUTH_ACCOUNT_MERGE_REQUIRE) {
                  LoginControllerDataStore.saveMergedApps(e.errorParams.get("apps"));
                  setResult(777, DialogUtil.createMemberMergeIntent(email.getEditVal(), pass.getEditVal()));
                  finish();
                } else {
                  showErrorDiaglog(ex);
                }
              } else {
            	  showErrorDiaglog(ex);
              }
            }
          }, email.getEditVal(), pass.getEditVal(), false);
        }
      }, email.getEditVal(), nickname, pass.getEditVal()));
    }
  }

}
