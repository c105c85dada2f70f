/*
 * Shows the logged-in member's profile image, nickname and a feeling prompt after login, and lets
 * the member edit the image and feeling through PPPlayerInfo. Next is the only way out and
 * finishes with RESULT_OK. Picked images come back through onActivityResult and are uploaded; an
 * expired token goes to handleTokenException and any other error to an error dialog. Dialog ids 1
 * and 4 are built by playerInfo, and id 4 is refreshed each time it is shown.
 */
package com.brareno.ui.dialog.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.exception.TokenExpiredException;
import com.brareno.core.internal.ImageGetter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.ImageCallbackAdapter;
import com.brareno.core.model.Member;
import com.brareno.ui.R;
import com.brareno.ui.dialog.PPDialog;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.PPPlayerInfo;

public class PPOptionalInfo extends PPDialog {

  Button nextBtn;

  PPPlayerInfo playerInfo;

  final int DIAG_WRONG_EMAIL = 933;

  /**
   * Empty on purpose: back is ignored, so the user can only leave with Next.
   */
  @Override
  public void onBackPressed() {}

  @Override
  protected int getButtonId() {
    return R.layout.pp_diag_optionalinfo_btn;
  }

  @Override
  protected int getContentId() {
    return R.layout.pp_diag_optional_info;
  }

  @Override
  protected String getDiagTitle() {
    return Utility.getResourceSafely(getResources(), R.string.pp_optionalinfo_title);
  }

  private void setMemberSummaryInfo(Member member) {

    // The image loads asynchronously and is set as the background only when onLoad fires, while
    // nickname and prompt are set at once.
    ImageGetter.getImage(new ImageCallbackAdapter() {
      @Override
      public void onLoad(Bitmap bm) {
        playerInfo.getImage().setBackgroundDrawable(new BitmapDrawable(bm));
      }
    }, member.getProfileImgUrl(), true);

    playerInfo.getNick().setText(member.getNickname());
    playerInfo.getFeeling().setText(R.string.pp_request_feeling);
    playerInfo.getFeeling().setGravity(Gravity.CENTER_VERTICAL);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only successful results for image-picking request codes are handled; all other results are
    // dropped without calling super.
    if (resultCode == Activity.RESULT_OK && UIHelper.isImageGetRequest(requestCode)) {
      UIHelper.uploadImage(UIHelper.onReturnImageGet(this, data, requestCode), this, new ApiCallbackAdapter<Boolean>() {
        @Override
        public void onError(Throwable t) {
          // An expired token gets its own handling; any other failure only shows an error dialog.
          if (t instanceof TokenExpiredException) {
            handleTokenException();
          } else {
            showErrorDiaglog(t);
          }
        }
      }, playerInfo);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    nextBtn = (Button) findViewById(R.id.pp_diag_optionalinfo_confirmBtn);
    nextBtn.setText(R.string.pp_next);
    nextBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        setResult(Activity.RESULT_OK);
        finish();
      }
    });

    playerInfo = (PPPlayerInfo) findViewById(R.id.pp_main_me_player_info);
    // The context is set again in onResume so playerInfo keeps pointing at the current activity.
    playerInfo.setContext(this);
    playerInfo.setUsingDialog();
    playerInfo.setFeelingUpdateListener(new PPPlayerInfo.PlayerFeelingUpdateListener() {

      @Override
      public void prepareFeelingUpdate() {}

      @Override
      public void onFeelingUpdateFail(Throwable t) {
        // The confirm button's listener is empty, so the dialog only informs and changes nothing.
        UIHelper.showConfirmDiag(PPOptionalInfo.this, getString(R.string.pp_err_update_memberinfo),
            false, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {}
            });
      }

      @Override
      public void onFeelingUpdate(String feeling) {}
    });

    // getLoginMember is used without a null check, so a member must already be logged in when this
    // screen opens.
    setMemberSummaryInfo(PPCore.getInstance().getLoginMember());
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog = null;
    switch (id) {
      // Ids 1 and 4 are built by playerInfo; every other id falls through to PPDialog.
      case 1:
        dialog = playerInfo.makeProfileEditDialog();
        break;
      case 4:
        dialog = playerInfo.makeFeelingEditDialog(this);
        break;
      default:
        dialog = super.onCreateDialog(id);
        break;
    }
    return dialog;
  }

  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {

    // onPrepareDialog runs before each display, so the feeling dialog is refreshed every time,
    // while the profile dialog keeps the state it was built with.
    switch (id) {
      case 4:
        playerInfo.prepareEditFeelingDialog(dialog);
        break;
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    playerInfo.setContext(this);
  }
}
