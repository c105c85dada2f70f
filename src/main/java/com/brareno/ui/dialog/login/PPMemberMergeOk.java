/*
 * Shows the screen that closes a completed sign-up or merge. When LoginControllerDataStore holds
 * merged apps, it shows a pluralised count, the logged-in member's email and a read-only game
 * list. Otherwise it hides that section and restyles the button bar. flow, read from the "FLOW"
 * extra, decides whether the find-friend button is offered. That button opens a dialog built with
 * snsLoginCb, and the same callback receives results routed back through onActivityResult.
 */
package com.brareno.ui.dialog.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.App;
import com.brareno.ui.R;
import com.brareno.ui.dialog.PPDialog;
import com.brareno.ui.dialog.login.MembershipProcessController.LoginFlow;
import com.brareno.ui.internal.SnsLoginAdapter;
import com.brareno.ui.internal.SnsLoginHelper;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.PPCommonAdapter;
import com.brareno.ui.widget.PPGameAdapter;
import com.brareno.ui.widget.PPGameItem;
import com.brareno.ui.widget.RoundedRectListView;

import java.util.ArrayList;

public class PPMemberMergeOk extends PPDialog {

  TextView text1;
  TextView text2;
  TextView text3;
  RoundedRectListView gameList;
  PPCommonAdapter<PPGameItem> gameAdapter;

  LoginFlow flow;
  /**
   * Id passed to showDialog and matched in onCreateDialog.
   */
  private final int DIAG_FIND_FRIEND = 1;

  @Override
  protected int getButtonId() {
    return R.layout.pp_diag_signup_ok_btn;
  }

  @Override
  protected int getContentId() {
    return R.layout.pp_diag_member_merge_ok;
  }

  @Override
  protected String getDiagTitle() {
    return getString(R.string.pp_signup_ok_title);
  }

  private void setListener() {
    Button findFrndBtn = (Button) findViewById(R.id.pp_diag_signup_ok_find_frnd);

    // In the Merge flow the find-friend button is removed from the layout, so only the complete
    // button remains.
    if (LoginFlow.Merge == flow) {
      findFrndBtn.setVisibility(View.GONE);
    } else {
      findFrndBtn.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          showDialog(DIAG_FIND_FRIEND);
        }
      });
    }

    // Complete is the only way to finish with RESULT_OK, since back is ignored below.
    findViewById(R.id.pp_diag_signup_ok_complete).setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        setResult(Activity.RESULT_OK);
        finish();
      }
    });
  }

  /**
   * Empty on purpose: without calling super, back never closes this screen.
   */
  @Override
  public void onBackPressed() {}

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    text1 = (TextView) findViewById(R.id.pp_merge_member_text);
    text2 = (TextView) findViewById(R.id.pp_merge_member_text2);
    text3 = (TextView) findViewById(R.id.pp_merge_member_text3);
    gameList = (RoundedRectListView) findViewById(R.id.pp_merge_member_games);

    // flow must be read before setListener runs, because setListener uses it to decide whether the
    // find-friend button is shown.
    flow = (LoginFlow) getIntent().getSerializableExtra("FLOW");

    setListener();

    View root = findViewById(R.id.pp_diag_content);

    ArrayList<App> apps = LoginControllerDataStore.getMergedApps();

    if (apps != null) {
      String email = PPCore.getInstance().getLoginMember().getEmail();

      text1.setVisibility(View.GONE);
      // The plural form is picked from the quantity that Utility.getPPQuantity gives for the app
      // count, and applyFormatArg then fills in the count itself.
      String text = getApplicationContext().getResources()
          .getQuantityString(R.plurals.pp_merge_member, Utility.getPPQuantity(apps.size()));
      text2.setText(text);
      Utility.applyFormatArg(text2, apps.size());
      text2.setVisibility(View.VISIBLE);
      text3.setVisibility(View.VISIBLE);
      gameList.setVisibility(View.VISIBLE);
      text3.setText(email);

      // The arrow is hidden and choice, click and focus are turned off below, so rows are
      // display-only.
      gameAdapter = new PPGameAdapter(this.getApplicationContext()) {
        @Override
        protected boolean showArrow() {
          return false;
        }
      };
      gameAdapter.setListViewHeightAutoChange(gameList);
      gameList.setAdapter(gameAdapter);
      gameList.setChoiceMode(ListView.CHOICE_MODE_NONE);
      gameList.setClickable(false);
      gameList.setFocusable(false);

      BitmapDrawable defaultDrawable =
          Utility.getBitmapDrawable(R.drawable.pp_loading_icon_game, getResources());

      for (App app : apps) {
        gameAdapter.add(new PPGameItem(app, defaultDrawable, getResources().getDimensionPixelSize(
            R.dimen.pp_img_profile_small)));
      }

      gameAdapter.notifyDataSetChanged();

      root.setPadding(root.getPaddingLeft(), 0, root.getPaddingRight(), root.getPaddingBottom());
    }

    else {
      // setBackgroundResource can replace a view's padding with the new background's padding, so
      // the bottom padding is saved first and put back, while left, top and right are read after
      // the change.
      int bottom = btnLayout.getPaddingBottom();
      btnLayout.setBackgroundResource(R.drawable.pp_diag_bottom_bg_3);
      btnLayout.setPadding(btnLayout.getPaddingLeft(), btnLayout.getPaddingTop(),
          btnLayout.getPaddingRight(), bottom);

      // With no game list, the content area loses both its top and its bottom padding.
      root.setPadding(root.getPaddingLeft(), 0, root.getPaddingRight(), 0);
    }
  }


  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog = null;
    // Only DIAG_FIND_FRIEND is built here; any other id returns null without reaching super.
    switch (id) {
      case DIAG_FIND_FRIEND:
        dialog = UIHelper.findFriend(this, snsLoginCb);
        break;
    }
    return dialog;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // SnsLoginHelper gets the result first; the default handling runs only when it reports the
    // result as not its own.
    if (!SnsLoginHelper.handleActivityResult(requestCode, resultCode, data, this, snsLoginCb)) {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  /**
   * Shared by the find-friend dialog and onActivityResult, so both paths end in the same finish
   * logic.
   */
  SnsLoginAdapter snsLoginCb = new SnsLoginAdapter() {

    @Override
    public void onMoveToFindScreen() {
      // Result code 18 is returned to the caller in place of RESULT_OK when the user moves to the
      // find screen.
      setResult(18);
      finish();
    }
  };
}
