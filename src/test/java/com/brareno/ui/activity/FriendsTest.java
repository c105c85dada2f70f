package com.brareno.ui.activity;

import static com.brareno.ui.ScreenFlow.logIn;
import static com.brareno.ui.ScreenFlow.registerMember;
import static com.brareno.ui.ScreenFlow.await;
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
    private static long requestFriendship(String to, String from) throws Exception {
        registerMember(to + "@example.com", to, "secret77");
        // Read the id now, because the next sign-up logs the second member in and replaces the
        // session.
        long toId = PPCore.getInstance().getMemerId();
        registerMember(from + "@example.com", from, "secret77");
        final AtomicBoolean sent = new AtomicBoolean();
        PPCore.getInstance().sendFriendRequest(new ApiCallbackAdapter<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                // The flag is set only when the server answers true, so a false answer leaves the
                // wait to time out.
                sent.set(result);
            }
        }, toId);
        await(sent::get);
        return toId;
    }

    @Test
    public void acceptedRequestShowsInTheFriendList() throws Exception {
        requestFriendship("bee", "ant");
        // requestFriendship leaves ant logged in, so switch to bee, the receiver.
        logIn("bee@example.com", "secret77");
        PPFriendRequested requests = Robolectric.buildActivity(PPFriendRequested.class).setup().get();
        await(() -> requests.adapter.getItemCount() == 1);
        // The row's view is built to press its second button, which accepts the request and
        // removes it from the list.
        requests.adapter.getView(0, null, requests.listView).findViewById(R.id.pp_second_button).performClick();
        await(() -> requests.adapter.getItemCount() == 0);

        PPFriendsFriends friends = Robolectric.buildActivity(PPFriendsFriends.class).setup().get();
        await(() -> friends.friendAdapter.getItemCount() == 1);
        assertEquals("ant", friends.friendAdapter.getItem(0).getTopString().toString());
    }

    @Test
    public void sentMessageIsReadBackByTheFriend() throws Exception {
        long wasp = requestFriendship("wasp", "moth");
        // This is still moth's session, since requestFriendship leaves the second member logged
        // in.
        long moth = PPCore.getInstance().getMemerId();
        final AtomicBoolean accepted = new AtomicBoolean();
        // The request can be accepted only by the member it was sent to.
        logIn("wasp@example.com", "secret77");
        PPCore.getInstance().acceptFriendRequest(new ApiCallbackAdapter<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                accepted.set(result);
            }
        }, moth);
        await(accepted::get);
        // Switch back to moth to write the message.
        logIn("moth@example.com", "secret77");

        // The message screen takes the other member's id and name.
        Intent toWasp = new Intent().putExtra("MEMBER_ID", wasp).putExtra("MEMBER_NAME", "wasp");
        PPMessageList writer = Robolectric.buildActivity(PPMessageList.class, toWasp).setup().get();
        ((EditText) writer.findViewById(R.id.pp_msgs_edit)).setText("hello wasp");
        writer.findViewById(R.id.pp_msgs_btn_send).performClick();
        // The input is cleared once the send has gone through.
        await(() -> ((EditText) writer.findViewById(R.id.pp_msgs_edit)).getText().length() == 0);

        logIn("wasp@example.com", "secret77");
        PPMessageMain threads = Robolectric.buildActivity(PPMessageMain.class).setup().get();
        await(() -> threads.frndsAdapter.getItemCount() == 1);
        threads.frndsList.performItemClick(threads.frndsList, 0, 0);
        // Opening the thread starts PPMessageList, which is built from that Intent.
        Intent open = shadowOf(threads).getNextStartedActivity();
        PPMessageList reader = Robolectric.buildActivity(PPMessageList.class, open).setup().get();
        ListView rows = (ListView) reader.findViewById(R.id.pp_messagelist);
        await(() -> rows.getAdapter().getCount() > 2);
        // The newest message is the last row.
        View last = rows.getAdapter().getView(rows.getAdapter().getCount() - 1, null, rows);
        assertEquals("hello wasp", ((TextView) last.findViewById(R.id.pp_message)).getText().toString());
    }
}
