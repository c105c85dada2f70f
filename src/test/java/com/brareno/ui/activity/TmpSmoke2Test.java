package com.brareno.ui.activity;

import static com.brareno.ui.activity.ScreenTestSupport.signUp;
import static com.brareno.ui.activity.ScreenTestSupport.logIn;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.model.ScorePostParam;
import com.brareno.stubs.PlatformServerStub;
import com.brareno.ui.PPImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TmpSmoke2Test {
    void tryIt(Class<? extends Activity> c, Intent i) {
        try {
            shadowOf(androidx.test.core.app.ApplicationProvider.getApplicationContext() instanceof android.app.Application ? (android.app.Application) androidx.test.core.app.ApplicationProvider.getApplicationContext() : null).clearNextStartedActivities();
        } catch (Throwable t) { }
        try {
            Activity a = Robolectric.buildActivity(c, i).setup().get();
            for (int k = 0; k < 60; k++) { shadowOf(android.os.Looper.getMainLooper()).idle(); Thread.sleep(30); }
            Intent next = shadowOf(a).peekNextStartedActivity();
            System.out.println("OK " + c.getSimpleName() + " next=" + (next == null ? null : next.getComponent() + " " + next.getExtras()));
        } catch (Throwable t) {
            System.out.println("FAIL " + c.getSimpleName() + " " + t);
            t.printStackTrace(System.out);
        }
    }

    @Test
    public void smoke() throws Exception {
        PlatformServerStub.start();
        signUp("s1@example.com", "smoke1");
        long s1 = PPCore.getInstance().getMemerId();
        signUp("s2@example.com", "smoke2");
        long s2 = PPCore.getInstance().getMemerId();
        PPCore.getInstance().sendFriendRequest(new ApiCallbackAdapter<Boolean>(), s1);
        PPImpl.getInstance().submitScore(new ScorePostParam(1, 77), new ApiCallbackAdapter<com.brareno.core.model.ScorePostResult>());
        for (int k = 0; k < 30; k++) { shadowOf(android.os.Looper.getMainLooper()).idle(); Thread.sleep(30); }
        logIn("s1@example.com");
        PPCore.getInstance().acceptFriendRequest(new ApiCallbackAdapter<Boolean>(), s2);
        PPCore.getInstance().sendMessage(new ApiCallbackAdapter<Boolean>(), s2, "hey");
        PPImpl.getInstance().submitScore(new ScorePostParam(1, 99), new ApiCallbackAdapter<com.brareno.core.model.ScorePostResult>());
        for (int k = 0; k < 30; k++) { shadowOf(android.os.Looper.getMainLooper()).idle(); Thread.sleep(30); }
        org.robolectric.shadows.ShadowLog.stream = System.out;
        tryIt(PPMainMe.class, new Intent());
        tryIt(PPMainFriend.class, new Intent());
        tryIt(PPMainPP.class, new Intent());
        tryIt(PPGameInfo.class, new Intent().putExtra("APP_ID", 1L).putExtra("APP_TITLE", "T"));
        tryIt(PPAchievementMain.class, new Intent().putExtra("APP_ID", 1L));
        tryIt(PPCompareFriend.class, new Intent().putExtra("APP_ID", 1L).putExtra("MEMBER_ID", s2).putExtra("MEMBER_NAME", "smoke2").putExtra("APP_TITLE", "T"));
        tryIt(PPFriendInfo.class, new Intent().putExtra("MEMBER_ID", s2).putExtra("MEMBER_NAME", "smoke2"));
        tryIt(PPFriendsFriends.class, new Intent());
        tryIt(PPNoticeList.class, new Intent());
        tryIt(PPSelectDistrict.class, new Intent().putExtra("county_srl", 0));
        tryIt(PPMessageMain.class, new Intent());
        tryIt(PPFindPPFriend.class, new Intent());
        tryIt(PPMemberSetting.class, new Intent());
        tryIt(PPLeaderBoard.class, new Intent().putExtra("APP_ID", 1L).putExtra("BOARD_SRL", 1L));
    }
}
