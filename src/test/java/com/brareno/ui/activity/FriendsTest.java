package com.brareno.ui.activity;

import static com.brareno.ui.activity.ScreenTestSupport.logIn;
import static com.brareno.ui.activity.ScreenTestSupport.signUp;
import static com.brareno.ui.activity.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.stubs.PlatformServerStub;
import com.brareno.ui.R;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

    @BeforeClass
    public static void startServer() {
        PlatformServerStub.start();
    }

    /** Signs up two members, the second asking the first for friendship; returns the first's id. */
    private static long requestFriendship(String to, String from) {
        signUp(to + "@example.com", to);
        long toId = PPCore.getInstance().getMemerId();
        signUp(from + "@example.com", from);
        final AtomicBoolean sent = new AtomicBoolean();
        PPCore.getInstance().sendFriendRequest(new ApiCallbackAdapter<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                sent.set(result);
            }
        }, toId);
        waitFor(sent::get);
        return toId;
    }

    @Test
    public void acceptedRequestShowsInTheFriendList() {
        requestFriendship("bee", "ant");
        logIn("bee@example.com");
        PPFriendRequested requests = Robolectric.buildActivity(PPFriendRequested.class).setup().get();
        waitFor(() -> requests.adapter.getItemCount() == 1);
        requests.adapter.getView(0, null, requests.listView).findViewById(R.id.pp_second_button).performClick();
        waitFor(() -> requests.adapter.getItemCount() == 0);

        PPFriendsFriends friends = Robolectric.buildActivity(PPFriendsFriends.class).setup().get();
        waitFor(() -> friends.friendAdapter.getItemCount() == 1);
        assertEquals("ant", friends.friendAdapter.getItem(0).getTopString().toString());
    }

    @Test
    public void sentMessageIsReadBackByTheFriend() {
        long wasp = requestFriendship("wasp", "moth");
        long moth = PPCore.getInstance().getMemerId();
        final AtomicBoolean accepted = new AtomicBoolean();
        logIn("wasp@example.com");
        PPCore.getInstance().acceptFriendRequest(new ApiCallbackAdapter<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                accepted.set(result);
            }
        }, moth);
        waitFor(accepted::get);
        logIn("moth@example.com");

        Intent toWasp = new Intent().putExtra("MEMBER_ID", wasp).putExtra("MEMBER_NAME", "wasp");
        PPMessageList writer = Robolectric.buildActivity(PPMessageList.class, toWasp).setup().get();
        ((EditText) writer.findViewById(R.id.pp_msgs_edit)).setText("hello wasp");
        writer.findViewById(R.id.pp_msgs_btn_send).performClick();
        waitFor(() -> ((EditText) writer.findViewById(R.id.pp_msgs_edit)).getText().length() == 0);

        logIn("wasp@example.com");
        PPMessageMain threads = Robolectric.buildActivity(PPMessageMain.class).setup().get();
        waitFor(() -> threads.frndsAdapter.getItemCount() == 1);
        threads.frndsList.performItemClick(threads.frndsList, 0, 0);
        Intent open = shadowOf(threads).getNextStartedActivity();
        PPMessageList reader = Robolectric.buildActivity(PPMessageList.class, open).setup().get();
        ListView rows = (ListView) reader.findViewById(R.id.pp_messagelist);
        waitFor(() -> rows.getAdapter().getCount() > 2);
        View last = rows.getAdapter().getView(rows.getAdapter().getCount() - 1, null, rows);
        assertEquals("hello wasp", ((TextView) last.findViewById(R.id.pp_message)).getText().toString());
    }
}
