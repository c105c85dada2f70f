/*
 * Checks the platform dashboard screens under Robolectric against PlatformServerStub, started once
 * for the class. Each test first registers a member through ScreenFlow.registerMember. One test
 * follows openDashboard into BrareNoMain and starts its selected tab by hand. The other builds a
 * tab activity directly. Both wait with await until the tab has loaded from the server.
 */
package com.brareno.ui.activity;

import static com.brareno.ui.ScreenFlow.registerMember;
import static com.brareno.ui.ScreenFlow.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.brareno.stubs.PlatformServerStub;
import com.brareno.ui.PPImpl;
import com.brareno.ui.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    @BeforeClass
    public static void startServer() {
        PlatformServerStub.start();
    }

    @Test
    public void openDashboardShowsGameTabFromServer() throws Exception {
        registerMember("dash@example.com", "dasher", "secret77");
        // A bare Activity takes the game's place; openDashboard must start BrareNoMain from it.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        PPImpl.getInstance().openDashboard(game);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(BrareNoMain.class.getName(), intent.getComponent().getClassName());

        BrareNoMain main = Robolectric.buildActivity(BrareNoMain.class, intent).setup().get();
        // Robolectric's TabHost only records the tabs; start the selected one as the host would.
        TabHost.TabSpec selected = shadowOf(main.getTabHost()).getCurrentTabSpec();
        assertEquals("Game", selected.getTag());
        // getContentAsIntent gives the intent the tab was added with, used to build PPMainGame as
        // the host would.
        Intent tabIntent = shadowOf(selected).getContentAsIntent();
        final PPMainGame tab = Robolectric.buildActivity(PPMainGame.class, tabIntent).setup().get();
        final TextView title = (TextView) tab.findViewById(R.id.pp_main_game_title);
        // Waits for both the title text and isLoadingData to turn false, so the notice row and
        // loading layout are checked only after loading ends.
        await(() -> title.getText().length() > 0 && !tab.isLoadingData.get());

        // app 1 of stubs/test/com/brareno/stubs/platform.json, with its first notice
        assertEquals("TapSonic", title.getText().toString());
        assertEquals("Welcome", ((TextView) tab.findViewById(R.id.pp_row_notice_title)).getText().toString());
        assertEquals(View.GONE, tab.findViewById(R.id.pp_loading_layout).getVisibility());
        assertFalse(tab.isFinishing());
    }

    @Test
    @Config(qualifiers = "land")
    public void ppTabInLandscapeListsTheAppsWhenNoWideBannerIsSet() throws Exception {
        // nanoTime keeps the email and name unique per run; the name keeps the low eight digits,
        // e.g. n = 123456789012 gives pp56789012.
        long n = System.nanoTime();
        registerMember("pp" + n + "@example.com", "pp" + (n % 100000000L), "secret77");
        final PPMainPP tab = Robolectric.buildActivity(PPMainPP.class).setup().get();
        // The loading layout going GONE is taken as the end of the server load before the list is
        // counted.
        await(() -> tab.findViewById(R.id.pp_loading_layout).getVisibility() == View.GONE);
        // platform.json has no WIDE_LIST_TOP banner
        assertEquals(2, ((ListView) tab.findViewById(R.id.pp_gamelist)).getAdapter().getCount());
    }
}
