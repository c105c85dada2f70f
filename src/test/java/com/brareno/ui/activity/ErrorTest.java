package com.brareno.ui.activity;

import static com.brareno.ui.ScreenFlow.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.brareno.core.exception.ApiFailException;
import com.brareno.stubs.PlatformServerStub;
import com.brareno.ui.PPDelegate;
import com.brareno.ui.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ErrorTest {

    @BeforeClass
    public static void startServer() {
        PlatformServerStub.start();
    }

    /**
     * This builds the error screen as a caller starts it: the error type as a class name, the
     * white label flag, and the UI it came from.
     */
    private static PPError error(String type, boolean whiteLabel) {
        Intent intent = new Intent().putExtra("ERROR_TYPE", type).putExtra("WHITELABEL", whiteLabel)
                .putExtra("UI_TYPE", PPDelegate.UIType.LEADERBOARD);
        return Robolectric.buildActivity(PPError.class, intent).setup().get();
    }

    @Test
    public void otherErrorsOnlyExitAndWhiteLabelExitFinishesTheCaller() throws Exception {
        PPError error = error(ApiFailException.class.getName(), true);
        // This error type offers no reload button.
        assertEquals(View.GONE, error.findViewById(R.id.pp_btn_reload).getVisibility());
        error.onBackPressed();
        // Pressing back ends the screen with this result code for the caller to act on.
        assertEquals(1123899, shadowOf(error).getResultCode());
        assertTrue(error.isFinishing());
    }

    @Test
    public void unreachableServerOpensErrorAndRetryReloads() throws Exception {
        // start() returns the server address, which is kept to restore afterwards.
        String server = PlatformServerStub.start();
        // The SDK is pointed at an address with nothing serving, so the list's first load fails.
        System.setProperty("brareno.server", "http://127.0.0.1:1");
        Intent intent = new Intent().putExtra("APP_ID", 1L);
        PPLeaderBoardList list = Robolectric.buildActivity(PPLeaderBoardList.class, intent).setup().get();
        ShadowActivity shadow = shadowOf(list);
        try {
            // The error screen is started for a result, so wait for that start.
            await(() -> shadow.peekNextStartedActivityForResult() != null);
        } finally {
            // This is restored in finally, because the retry below needs the stub server again.
            System.setProperty("brareno.server", server);
        }
        ShadowActivity.IntentForResult shown = shadow.getNextStartedActivityForResult();
        assertEquals(PPError.class.getName(), shown.intent.getComponent().getClassName());
        // The loading overlay is hidden while the error shows.
        assertEquals(View.GONE, list.findViewById(R.id.pp_loading_layout).getVisibility());
        PPError error = Robolectric.buildActivity(PPError.class, shown.intent).setup().get();
        error.findViewById(R.id.pp_btn_reload).performClick();

        // The result is handed back as Android would, and the list then reloads from the restored
        // server.
        shadow.receiveResult(shown.intent, shadowOf(error).getResultCode(), null);
        await(() -> list.adapter.getItemCount() > 0);
        assertEquals("Morning Star 4L BASIC", list.adapter.getItem(0).getTopString().toString());
    }
}
