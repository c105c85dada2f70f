package com.brareno.ui.activity;

import static com.brareno.ui.ScreenFlow.registerMember;
import static com.brareno.ui.ScreenFlow.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brareno.stubs.PlatformServerStub;
import com.brareno.ui.R;
import com.brareno.ui.internal.UIHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MemberSettingTest {

    @BeforeClass
    public static void startServer() {
        PlatformServerStub.start();
    }

    @Test
    public void nicknameChangesAndATakenOneIsRefused() throws Exception {
        // Nickname taken1 is claimed first so it can be refused below.
        registerMember("taken@example.com", "taken1", "secret77");
        // The second sign-up leaves setter logged in, so the settings screen edits setter's data.
        registerMember("setter@example.com", "setter", "secret77");
        PPMemberSetting setting = Robolectric.buildActivity(PPMemberSetting.class).setup().get();
        ListView rows = (ListView) setting.findViewById(R.id.pp_setting_list_member);
        // Row 1 is the nickname row, and it opens the input screen for a result.
        rows.performItemClick(rows, 1, 1);
        Intent intent = shadowOf(setting).getNextStartedActivityForResult().intent;
        PPMemberSettingInput input = Robolectric.buildActivity(PPMemberSettingInput.class, intent).setup().get();
        EditText edit = (EditText) input.findViewById(R.id.pp_setting_input);
        // The input starts filled with the current nickname.
        assertEquals("setter", edit.getText().toString());

        edit.setText("taken1");
        input.findViewById(R.id.pp_setting_btn_confirm).performClick();
        // A taken nickname brings up a confirm dialog and keeps the screen open.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        TextView message = (TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(UIHelper.CONFIRM_DIAG_MSG_ID);
        assertEquals(input.getString(R.string.pp_signup_nick_wrong_already_diag), message.getText().toString().trim());

        // A free nickname is saved, and the screen finishes with RESULT_OK.
        edit.setText("renamed");
        input.findViewById(R.id.pp_setting_btn_confirm).performClick();
        await(input::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(input).getResultCode());
        // The new nickname is checked on the server's record, not only in the UI.
        assertEquals("renamed", PlatformServerStub.memberByEmail("setter@example.com").get("nickname"));
    }
}
