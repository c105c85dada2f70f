package com.brareno.ui.activity;

import static com.brareno.ui.ScreenFlow.registerMember;
import static com.brareno.ui.ScreenFlow.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.model.LeaderboardMenu;
import com.brareno.core.model.ScorePostParam;
import com.brareno.core.model.ScorePostResult;
import com.brareno.stubs.PlatformServerStub;
import com.brareno.ui.PPImpl;
import com.brareno.ui.R;
import com.brareno.ui.widget.RoundedRectListView;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LeaderboardTest {

    @BeforeClass
    public static void startServer() {
        PlatformServerStub.start();
    }

    @Test
    public void submittedScoreIsListedOnTheBoard() throws Exception {
        // Signing up logs the member in, so the post below goes out under this nickname.
        registerMember("ranker@example.com", "ranker", "secret77");
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        PPImpl.getInstance().openLeaderboard(game);
        // openLeaderboard only records the start of the list screen, which is built from that
        // Intent.
        Intent listIntent = shadowOf(game).getNextStartedActivity();
        PPLeaderBoardList list = Robolectric.buildActivity(PPLeaderBoardList.class, listIntent).setup().get();
        await(() -> list.adapter.getItemCount() > 0);
        // Each row carries its LeaderboardMenu as the value.
        LeaderboardMenu menu = (LeaderboardMenu) list.adapter.getItem(0).getValue();

        final AtomicBoolean posted = new AtomicBoolean();
        // The score is posted to the first listed board, which is the same board opened below.
        PPImpl.getInstance().submitScore(new ScorePostParam(menu.getBoardSrl(), 4321L),
                new ApiCallbackAdapter<ScorePostResult>() {
                    @Override
                    public void onSuccess(ScorePostResult result) {
                        posted.set(true);
                    }
                });
        // Wait for the server's answer before opening the board, so the ranking is loaded with the
        // score in it.
        await(posted::get);

        RoundedRectListView boards = (RoundedRectListView) list.findViewById(R.id.boardlist);
        // Clicking the first board starts PPLeaderBoard.
        boards.performItemClick(boards, 0, 0);
        Intent boardIntent = shadowOf(list).getNextStartedActivity();
        assertEquals(PPLeaderBoard.class.getName(), boardIntent.getComponent().getClassName());
        PPLeaderBoard board = Robolectric.buildActivity(PPLeaderBoard.class, boardIntent).setup().get();
        await(() -> board.adapterGlobal.getItemCount() > 0);

        PPLeaderBoard.RankingMember first = (PPLeaderBoard.RankingMember) board.adapterGlobal.getItem(0);
        // The row shows the member's nickname, the posted score and rank 1.
        assertEquals("ranker", first.getTopString().toString());
        assertEquals(4321L, first.getPoint());
        assertEquals(1L, first.getRanking());
    }
}
