/*
 * Shows a merge confirmation listing the games from LoginControllerDataStore.getMergedApps() and
 * the email from the "EMAIL" extra, then either logs in again or cancels. onCreate builds the
 * widgets first and only afterwards copies the "EMAIL", "ETC" and "FLOW" extras into email, passwd
 * and flow. The confirm listener reads email and passwd only when clicked, so by then they are
 * filled. A login error stops the loading indicator and shows an error dialog. Cancel, and back in
 * the Merge flow only, finish with RESULT_CANCELED.
 */
package com.brareno.ui.dialog.login;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.App;
import com.brareno.ui.R;
import com.brareno.ui.dialog.PPDialog;
import com.brareno.ui.dialog.login.DialogUtil.DialogLoginCallback;
import com.brareno.ui.dialog.login.MembershipProcessController.LoginFlow;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.PPCommonAdapter;
import com.brareno.ui.widget.PPGameAdapter;
import com.brareno.ui.widget.PPGameItem;
import com.brareno.ui.widget.RoundedRectListView;

import java.util.ArrayList;

public class PPMemberMergeConfirm extends PPDialog {

  Button confirmBtn;
  Button cancelBtn;
  RoundedRectListView appList;
  PPCommonAdapter<PPGameItem> gameAdapter;
  String email;
  String passwd;
  LoginFlow flow;

  @Override
  protected int getButtonId() {
    return R.layout.pp_diag_member_merge_confirm_btn;
  }

  @Override
  protected int getContentId() {
    return R.layout.pp_diag_member_merge_confirm;
  }

  @Override
  protected String getDiagTitle() {
    return getString(R.string.pp_member_merge_confirm_title);
  }

  private void setAppList() {

    // The anonymous subclass hides the row arrow, and the calls below turn off choice, click and
    // focus, so the list is a read-only summary.
    gameAdapter = new PPGameAdapter(this.getApplicationContext()) {
      @Override
      protected boolean showArrow() {
        return false;
      }
    };
    gameAdapter.setListViewHeightAutoChange(appList);
    appList.setAdapter(gameAdapter);
    appList.setChoiceMode(ListView.CHOICE_MODE_NONE);
    appList.setClickable(false);
    appList.setFocusable(false);

    ArrayList<App> apps = LoginControllerDataStore.getMergedApps();

    BitmapDrawable defaultDrawable =
        Utility.getBitmapDrawable(R.drawable.pp_loading_icon_game, getResources());

    // A null list from the data store leaves the list empty instead of failing; each app row gets
    // the shared loading icon as a placeholder and the small profile image size.
    if (apps != null) {
      for (App app : apps) {
        gameAdapter.add(new PPGameItem(app, defaultDrawable, getResources().getDimensionPixelSize(
            R.dimen.pp_img_profile_small)));
      }
    }

    // One refresh after all rows are added, rather than one per add.
    gameAdapter.notifyDataSetChanged();
  }

  private void setWidget() {
    appList = (RoundedRectListView) findViewById(R.id.pp_member_merge_confirm_apps);
    confirmBtn = (Button) findViewById(R.id.pp_diag_btn_confirm);
    cancelBtn = (Button) findViewById(R.id.pp_diag_btn_cancel);

    TextView email = (TextView) findViewById(R.id.pp_member_merge_confirm_email);
    email.setText(this.email);

    cancelBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onCancel();
      }
    });

    confirmBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Inside setWidget the local TextView named email hides the field, so the qualified
        // PPMemberMergeConfirm.this.email is needed to send the address string and not the view.
        showLoading(PPCore.getInstance().login(
            new DialogLoginCallback(PPMemberMergeConfirm.this) {
              @Override
              public void onError(Throwable t) {
                stopLoading();
                showErrorDiaglog(t);
              }
            }, PPMemberMergeConfirm.this.email, passwd, true));
      }
    });

    email = (TextView) findViewById(R.id.pp_member_merge_confirm_email);
    // The text is taken straight from the intent extras because the email field has not been read
    // yet when setWidget runs.
    email.setText(getIntent().getExtras().getString("EMAIL"));

    setAppList();

    View root = findViewById(R.id.pp_diag_content);
    root.setPadding(root.getPaddingLeft(), 0, root.getPaddingRight(), root.getPaddingBottom());

    // btnLayout comes from PPDialog; horizontal orientation puts cancel and confirm side by side.
    btnLayout.setOrientation(LinearLayout.HORIZONTAL);
  }

  @Override
  public void onBackPressed() {
    // In any other flow back does nothing, because super.onBackPressed is never called and a
    // button must be used.
    if (flow == LoginFlow.Merge) {
      onCancel();
    }
  }

  protected void onCancel() {
    setResult(Activity.RESULT_CANCELED);
    finish();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setWidget();

    email = getIntent().getStringExtra("EMAIL");
    passwd = getIntent().getStringExtra("ETC");
    flow = (LoginFlow) getIntent().getSerializableExtra("FLOW");
  }
}
