/*
 * Runs the game's PPImpl and PPCore against PlatformServerStub. Results are checked both through
 * callbacks and through the stub's own records. Coverage includes banner fetch and guest
 * auto-login, score posting and ranking, and posts queued while logged out. It also includes
 * achievements, paid product listing and consumption, profile image upload, and paging of the app
 * list. Callback results are collected in Result, and every wait goes through ScreenFlow.await,
 * which drains the main looper every 10 ms for up to 20 s. The PPImpl instance comes from
 * MainApplication, so tests reach a logged-in state through autoLogin.
 */
package com.brareno.ui;

import static com.brareno.ui.ScreenFlow.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.PPConfig;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.App;
import com.brareno.core.internal.model.MemberInfo;
import com.brareno.core.internal.request.RequestProcessor;
import com.brareno.core.internal.request.UrlFileGetRequest;
import com.brareno.core.internal.request.dto.UrlFile;
import com.brareno.core.model.Achievement;
import com.brareno.core.model.AppProduct;
import com.brareno.core.model.LeaderboardParam;
import com.brareno.core.model.PagingList;
import com.brareno.core.model.PagingParam;
import com.brareno.core.model.PurchaseResultLog;
import com.brareno.core.model.ScorePostParam;
import com.brareno.core.model.Scores;
import com.brareno.stubs.PlatformServerStub;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The platform SDK's jobs as the game calls them (MainApplication's PPImpl.init), against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PPImplTest {

    @BeforeClass
    public static void startServer() {
        PlatformServerStub.start();
    }

    /**
     * A callback that keeps whichever of onSuccess or onError ran. done is set after the value or
     * error, so a wait that sees done can read them. It serves a single call unless the caller
     * resets done, as the achievement poll below does.
     */
    public static final class Result<T> extends ApiCallbackAdapter<T> {
        public T value;
        public Throwable error;
        boolean done;

        @Override
        public void onSuccess(T result) {
            value = result;
            done = true;
        }

        @Override
        public void onError(Throwable e) {
            error = e;
            done = true;
        }

        /**
         * Waits until either callback has run and returns this for chaining, leaving error for the
         * caller to check.
         */
        public Result<T> await() throws Exception {
            ScreenFlow.await(() -> done);
            return this;
        }

        /**
         * Turns a failure into an AssertionError carrying the cause; on success it returns the
         * value, which may be null.
         */
        T get() throws Exception {
            await();
            if (error != null) {
                throw new AssertionError(error);
            }
            return value;
        }
    }

    /**
     * Starts the auto-login and waits until PPImpl reports logged in; tests call this before any
     * request that needs a member.
     */
    static void autoLogin() throws Exception {
        PPImpl.getInstance().autoLogin();
        await(() -> PPImpl.getInstance().isLogin());
    }

    @Test
    public void initFetchesBannersAndAutoLoginKeepsTheGuestOfTheStoredToken() throws Exception {
        PPImpl game = (PPImpl) PPImpl.getInstance(); // made by MainApplication
        // Banners arrive asynchronously after init, and the field stays null until then.
        await(() -> game.promotionBannerList != null);
        assertEquals("New songs", game.promotionBannerList.get(0).getTitle());

        autoLogin();
        long guest = PPCore.getInstance().getMemerId();
        // An anonymousYn of Y marks the auto-logged-in member as a guest.
        assertEquals("Y", PPCore.getInstance().getLoginMember().getAnonymousYn().name());
        assertNotNull(ShadowToast.getLatestToast()); // the welcome toast

        // the next start logs the same guest in with the token it stored
        PPConfig config = PPCore.getInstance().getConfig();
        // Calling init again with the same config and delegate acts as a new start. The fresh
        // instance is not logged in until autoLogin runs, and it must then return with the same
        // member id.
        PPImpl.init(config, game.getDelegate(), RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()));
        assertFalse(PPImpl.getInstance().isLogin());
        autoLogin();
        assertEquals(guest, PPCore.getInstance().getMemerId());
    }

    @Test
    public void submittedScoreIsRankedByTheServer() throws Exception {
        autoLogin();
        int toasts = ShadowToast.shownToastCount();
        // While logged in, submitScore returns true. The delegate then shows a toast, detected by
        // the toast count rising above the number taken before.
        assertTrue(PPImpl.getInstance().submitScore(new ScorePostParam(7, 900), null));
        await(() -> ShadowToast.shownToastCount() > toasts); // the delegate's "score posted" toast

        LeaderboardParam board = new LeaderboardParam();
        board.setBoardSrl(7);
        board.setAppId(1);
        Result<Scores> scores = new Result<Scores>();
        // Board 7 of app 1 is ranked globally from the first page: the single score of 900 ranks
        // first and belongs to this member.
        PPCore.getInstance().listLeaderboardRankInGlobal(scores, board, new PagingParam(0));
        assertEquals(900, scores.get().getMyScore());
        assertEquals(1, scores.get().getMyRanking());
        assertEquals(PPCore.getInstance().getMemerId(), scores.get().getRankers().getList().get(0).getMemberId());
    }

    @Test
    public void scoresAndAchievementsSavedWhileLoggedOutArePostedAfterLogin() throws Exception {
        // While logged out, both posts return false. The values are still posted once autoLogin
        // succeeds, as the stub's ranking for board 8 then shows.
        assertFalse(PPImpl.getInstance().submitScore(new ScorePostParam(8, 300), null));
        assertFalse(PPImpl.getInstance().postAchievementStatus(11, Achievement.Status.DONE, null));

        autoLogin();
        long me = PPCore.getInstance().getMemerId();
        await(() -> !PlatformServerStub.ranking(8).isEmpty());
        // Each ranking entry is an array holding the member id and then the score.
        assertEquals(me, PlatformServerStub.ranking(8).get(0)[0]);
        assertEquals(300, PlatformServerStub.ranking(8).get(0)[1]);

        Result<List<Achievement>> achievements = new Result<List<Achievement>>();
        // The achievement may not be posted yet, so the list is fetched again on each poll. done
        // is reset to reuse the same Result, and get makes the wait fail if a fetch errors.
        await(() -> {
            achievements.done = false;
            PPCore.getInstance().getAchievements(achievements, 1);
            return achievements.get().get(0).getStatus() == Achievement.Status.DONE;
        });
    }

    @Test
    public void postedAchievementShowsInTheAppsAchievements() throws Exception {
        autoLogin();
        Result<Achievement> posted = new Result<Achievement>();
        assertTrue(PPImpl.getInstance().postAchievementStatus(12, Achievement.Status.UNLOCK, posted));
        assertEquals(12, posted.get().getAchievementId());

        Result<List<Achievement>> list = new Result<List<Achievement>>();
        PPImpl.getInstance().listAchievement(list);
        // Achievement 12 appears as the second entry of the app's list.
        assertEquals(12, list.get().get(1).getAchievementId());
        assertEquals(Achievement.Status.UNLOCK, list.get().get(1).getStatus());
    }

    @Test
    public void paidProductIsListedAndConsumedOnce() throws Exception {
        autoLogin();
        // Records a payment of product 101 in the stub under this member's token, as a store
        // purchase would.
        assertNotNull(PlatformServerStub.recordPayment(PPCore.getInstance().getAccessToken(), "app", 101, "tid-1"));

        Result<Map<String, List<PurchaseResultLog>>> owned = new Result<Map<String, List<PurchaseResultLog>>>();
        assertTrue(PPImpl.getInstance().listPurchasedProduct(owned));
        // Purchases are keyed by product id as a string; product 101 is the coupon pack with ten
        // uses.
        PurchaseResultLog log = owned.get().get("101").get(0);
        assertEquals("Coupon x10", log.getProduct().getProductName());
        assertEquals(10, log.getRemainCount());

        Result<PurchaseResultLog> consumed = new Result<PurchaseResultLog>();
        assertTrue(PPImpl.getInstance().consumeProduct(log.getBuyId(), 101, consumed));
        // Consuming by buy id and product id takes one use, so the remaining count goes from 10 to
        // 9.
        assertEquals(9, consumed.get().getRemainCount());
        assertEquals(101, consumed.get().getProduct().getProductId());
    }

    @Test
    public void uploadedProfileImageIsServedUnderTheMembersUrl() throws Exception {
        autoLogin();
        // A four-byte temp file is enough to compare what comes back byte for byte.
        File image = File.createTempFile("profile", ".png");
        Files.write(image.toPath(), new byte[] { 1, 2, 3, 4 });
        Result<Boolean> uploaded = new Result<Boolean>();
        assertTrue(PPCore.getInstance().uploadProfileImage(uploaded, image.getPath()));
        assertTrue(uploaded.get());

        Result<List<MemberInfo>> me = new Result<List<MemberInfo>>();
        PPCore.getInstance().listMembers(new long[] { PPCore.getInstance().getMemerId() }, me);
        String url = me.get().get(0).getProfileImgUrl();
        // Downloads the profile URL with a RequestProcessor for the REAL server setting, outside
        // PPCore, and compares the downloaded temp file with the upload.
        UrlFile file = new RequestProcessor(PPConfig.ApiServer.REAL).exec(new UrlFileGetRequest(url), null);
        assertArrayEquals(new byte[] { 1, 2, 3, 4 }, Files.readAllBytes(file.getTempFile().toPath()));
    }

    @Test
    public void shopListsTheAppsProducts() throws Exception {
        Result<List<AppProduct>> products = new Result<List<AppProduct>>();
        PPImpl.getInstance().listAppProducts(products);
        assertEquals(101, products.get().get(0).getProductId());
        // The VAT-inclusive price comes back as the string 0.99.
        assertEquals("0.99", products.get().get(0).getPriceVat());
        assertEquals(2, products.get().size()); // the vcash product is not an app product
    }

    @Test
    public void pagingListGivesTheNextPageUntilTheLast() throws Exception {
        Result<PagingList<App>> first = new Result<PagingList<App>>();
        PPCore.getInstance().getAppList(first, new PagingParam(0, 1));
        assertEquals("TapSonic", first.get().getList().get(0).getAppTitle());
        // PagingParam(0, 1) asks for one item from start 0, so the next page starts at 1.
        PagingParam next = first.get().nextPageParam();
        assertEquals(1, next.start);

        Result<PagingList<App>> second = new Result<PagingList<App>>();
        PPCore.getInstance().getAppList(second, next);
        assertEquals("Puzzle Town", second.get().getList().get(0).getAppTitle());
        // The second app is the last one, so no further page is offered.
        assertNull(second.get().nextPageParam());
    }
}
