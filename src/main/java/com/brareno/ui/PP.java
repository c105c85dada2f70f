package com.brareno.ui;

import android.app.Activity;

import com.brareno.core.ApiCallback;
import com.brareno.core.internal.model.MemberInfo;
import com.brareno.core.model.Achievement;
import com.brareno.core.model.AppProduct;
import com.brareno.core.model.District;
import com.brareno.core.model.Friend;
import com.brareno.core.model.LeaderboardMenu;
import com.brareno.core.model.LeaderboardParam;
import com.brareno.core.model.Member;
import com.brareno.core.model.MemberAppInfo;
import com.brareno.core.model.PagingList;
import com.brareno.core.model.PagingParam;
import com.brareno.core.model.Payment;
import com.brareno.core.model.PurchaseResultLog;
import com.brareno.core.model.Ranker;
import com.brareno.core.model.ScorePostParam;
import com.brareno.core.model.ScorePostResult;
import com.brareno.core.model.Scores;
import com.brareno.core.model.SnsService;
import com.brareno.core.model.Storage;
import com.brareno.core.model.VaAccount;
import com.brareno.core.model.VaChargeHistory;
import com.brareno.core.model.VaProduct;
import com.brareno.ui.activity.BrareNoMain;

import java.util.List;
import java.util.Map;

/**
 * The main interface of Vendor SDK
 *
 */
public interface PP {

    /**
     * the default request code to signup from {@link PP#openSignUp(Activity, int)}
     */
    int DEFAULT_SIGNUP_REQ_CODE = 456;

    /**
     * the purchase result code for a disconnected purchase transaction.
     */
    int RESULT_CODE_DISCONNECTED_PURCHASE_TRANSACTION = 1123900;

    /**
     * the purchase result code for mobile game authentication failure.
     */
    int RESULT_CODE_ERR_MOBILE_GAMEAUTH = 1123901;

    /**
     * Passed to setBgImage with an asset path and returned again by getBgImageTileMode.
     */
    public enum BgTileMode {
        /**
         * Tile repeats the image and Stretch scales it to fill, as the names of the two modes
         * suggest.
         */
        Tile, Stretch
    };

    /**
     * Returns current delegate that was set through the setDelegate.
     *
     * @return delegate
     */
    PPDelegate getDelegate();

    /**
     * Set the delegate.
     *
     * @param delegate
     */
    void setDelegate(PPDelegate delegate);

    /**
     * shows Pmang plus dashboard view
     *
     * @param activity
     */
    void openDashboard(Activity activity);

    /**
     * shows Pmang plus dashboard view with selected tab id
     *
     * @param activity
     * @param selectedTabId
     */
    void openDashboard(Activity activity, BrareNoMain.TabId selectedTabId);

    /**
     * shows Pmang plus leaderboard key selection view
     *
     * @param activity
     */
    void openLeaderboard(Activity activity);

    /**
     * jump to leaderboardId's leaderboard
     *
     * @param activity
     * @param leaderboardId
     */
    void openLeaderboard(Activity activity, long leaderboardId);

    /**
     * shows Pmang plus achievement view
     *
     * @param activity
     */
    void openAchievement(Activity activity);

    /**
     * Opens purchase cash view.
     * 
     * @param activity
     *            the activity
     * @param productId
     *            the product id
     * @param requestCode
     *            the request code
     */
    boolean openPurchaseCashView(Activity activity, long productId, int requestCode);

    /**
     * Opens purchase currency item view.
     * 
     * @param activity
     *            the activity
     * @param productId
     *            the product id
     * @param keyApp
     *            the key app
     * @param requestCode
     *            the request code
     */
    boolean openPurchaseItemView(Activity activity, long productId, String keyApp, int requestCode);

    /**
     * Sign up.
     * 
     * @param activity
     *            the activity
     * @param requestCode
     *            the request code
     */
    void openSignUp(Activity activity, int requestCode);

    /**
     * open banner click event
     *
     */
    boolean openPromotionBanner(Activity activity);

    /**
     * trigger auto login process. see {@link PPDelegate#onLogin(Member)}
     */
    void autoLogin();

    /**
     * Handle auto login result
     *
     * @param activity
     *            the activity
     * @param resultHandler
     *            handling result of auto login
     * @param requestCode
     *            the request code
     */
    void handleAutoLoginResult(Activity activity, AutoLoginResultHandler resultHandler, int requestCode);

    /**
     * whether there is a logged in member.
     *
     * @return true if there is logged in member and it is available to use
     *         BrareNo service, otherwise false
     */
    boolean isLogin();

    /**
     * Returns member info.
     *
     * @return member
     */
    Member getMemberInfo();

    /**
     * Set the location.
     *
     * @param location
     */
    void setLocation(String location);

    /**
     * Lists districts.
     *
     * @param countryCode
     *            the country code
     * @param callback
     *            the callback
     */
    void listArea(long countryCode, ApiCallback<List<District>> callback);

    /**
     * Lists achievement. or list user's achievement.
     *
     * @param callback
     *            the callback Success to {@link List<Achievement>}
     */
    void listAchievement(ApiCallback<List<Achievement>> callback);

    /**
     * Lists leaderboard key. or list user's leaderboard key.
     *
     * @param appKey
     *            the app key
     * @param callback
     *            the callback. Success to {@link List<LeaderboardMenu>}
     */
    void listLeaderboard(String appKey, ApiCallback<List<LeaderboardMenu>> callback);

    /**
     * Submits the score
     *
     * @param param
     *            the param
     * @param callback
     *            the callback Success to {@link ScorePostResult}
     */
    boolean submitScore(ScorePostParam param, ApiCallback<ScorePostResult> callback);

    /**
     * Lists the leaderboard rank in global.
     *
     * @param param
     *            the param
     * @param pagingParam
     *            the paging param
     * @param callback
     *            the callback Success to {@link Scores}
     */
    void listLeaderboardRankInGlobal(LeaderboardParam param, PagingParam pagingParam,
            ApiCallback<Scores> callback);

    /**
     * Lists the leaderboard rank for me in global.
     *
     * @param param
     *            the leaderboard param
     * @param userId
     *            the user id
     * @param callback
     *            the callback Success to {@link List<Ranker>}
     */
    boolean listLeaderboardRankForMeInGlobal(LeaderboardParam param, long userId,
            ApiCallback<List<Ranker>> callback);

    /**
     * Lists the leaderboard rank for me in friends.
     *
     * @param param
     *            the leaderboard param
     * @param userId
     *            the user id
     * @param callback
     *            the callback Success to {@link List<Ranker>}
     */
    boolean listLeaderboardRankForMeInFriends(LeaderboardParam param, long userId,
            ApiCallback<List<Ranker>> callback);

    /**
     * Lists the leaderboard rank in friends.
     *
     * @param param
     *            the param
     * @param pagingParam
     *            the paging param
     * @param callback
     *            the callback. Success to {@link Scores}
     */
    boolean listLeaderboardRankInFriends(LeaderboardParam param, PagingParam pagingParam,
            ApiCallback<Scores> callback);

    /**
     * The bundle key of the exception when signup fails.
     */
    public static final String SIGNUP_FAIL_BUNDLE_KEY_EXCEPTION = "exception";

    /**
     * Sets the background image.
     */
    void setBgImage(String assetPath, BgTileMode mode);

    /**
     * Returns the asset path of the background image.
     */
    String getBgImageAssetPath();

    /**
     * Returns the tile mode of the background image.
     */
    BgTileMode getBgImageTileMode();

    /**
     * List storage key.
     *
     * @param callback
     *            the callback Success to {@link List<String>}
     * @return true if obtainable otherwise false
     */
    boolean listStorageKey(ApiCallback<List<String>> callback);

    /**
     * Load storage data.
     *
     * @param key
     *            the storage data key
     * @param callback
     *            the callback Success to {@link Storage}
     * @return true if obtainable otherwise false
     */
    boolean loadStorageData(String key, ApiCallback<Storage> callback);

    /**
     * Save storage data.
     *
     * @param key
     *            the storage data key
     * @param data
     *            the data
     * @param callback
     *            the callback Success to {@link Boolean} type
     * @return true if obtainable otherwise false
     */
    boolean saveStorageData(String key, String data, ApiCallback<Boolean> callback);

    /**
     * Lists app products; the result arrives through the callback, so this returns nothing to
     * check.
     */
    void listAppProducts(final ApiCallback<List<AppProduct>> callback);

    /**
     * Fetches one app product by id and delivers it to the callback.
     */
    void getAppProductInfo(long productId, final ApiCallback<AppProduct> callback);

    /**
     * Lists app products in the given category and delivers them to the callback.
     */
    void listAppCategoryProducts(String categoryId, final ApiCallback<List<AppProduct>> callback);

    /**
     * Lists va products and delivers them to the callback.
     */
    void listVaProducts(final ApiCallback<List<VaProduct>> callback);

    /**
     * Fetches one va product by id and delivers it to the callback.
     */
    void getVaProductInfo(long productId, final ApiCallback<VaProduct> callback);

    /**
     * Lists va products in the given category and delivers them to the callback.
     */
    void listVaCategoryProducts(String categoryId, final ApiCallback<List<VaProduct>> callback);

    /**
     * purchase cash item.
     *
     * @param productId
     * @param memberAppKey
     * @param callback
     *            Success to {@link PurchaseResultLog}
     */
    boolean purchaseCurrencyItem(final long productId, final long memberAppKey,
            ApiCallback<PurchaseResultLog> callback);

    /**
     * @param productId
     * @param memberAppKey
     * @param quantity
     * @param callback
     *            Success to {@link PurchaseResultLog}
     */
    boolean purchaseCurrencyItem(final long productId, final long memberAppKey, final int quantity,
            ApiCallback<List<PurchaseResultLog>> callback);

    /**
     * @param purchaseLogId
     * @param productId
     * @param callback
     *            Success to {@link PurchaseResultLog}
     */
    boolean consumeProduct(final long purchaseLogId, final long productId,
            ApiCallback<PurchaseResultLog> callback);

    /**
     * Gets the payinfo.
     *
     * @param callback
     *            the callback
     * @param payinfoKey
     *            the payinfo key
     * @return true, if successful
     */
    boolean getPayinfo(final ApiCallback<Payment> callback, final String payinfoKey);

    /**
     * Lists purchase history.
     * 
     * @param callback
     */
    boolean listPurchaseHistory(final ApiCallback<List<Payment>> callback);

    /**
     * Lists invalid payinfo entries; the boolean return follows the other list calls that report
     * whether the request was made.
     */
    boolean listInvalidPayinfo(ApiCallback<List<Payment>> callback);

    /**
     * Gets the member app info.
     *
     * @param callback
     *            the callback
     * @return true, if successful
     */
    boolean getMemberAppInfo(ApiCallback<MemberAppInfo> callback);

    /**
     * Post achievement status.
     *
     * @param achievementId
     *            the id of achievement
     * @param status
     *            the status of achievement
     * @param callback
     *            the callback
     * @return true, if successful
     */
    boolean postAchievementStatus(long achievementId, Achievement.Status status,
            ApiCallback<Achievement> callback);

    /**
     * Validate payinfo.
     *
     * @param callback
     *            the callback
     * @param payinfoKey
     *            the key for payinfo
     * @param payload
     *            the payload
     * @return true, if successful
     */
    boolean validatePayinfo(final ApiCallback<Boolean> callback, String payinfoKey, String payload);

    /**
     * Lists vendor authentication account.
     *
     * @param callback
     *            the callback
     * @return true, if successful
     */
    boolean listVaAccounts(final ApiCallback<List<VaAccount>> callback);

    /**
     * Uses va point.
     *
     * @param vaAccountId
     *            the va account id
     * @param amount
     *            the amount
     * @param searchKey1
     *            the search key from vendor product info
     * @param searchKey2
     *            the search key from vendor product info
     * @param searchKey3
     *            the search key from vendor product info
     * @param callback
     * @return true, if successful
     */
    boolean useVaPoint(final long vaAccountId, final long amount, final long searchKey1,
            final long searchKey2, final String searchKey3, ApiCallback<VaAccount> callback);

    /**
     * Lists charge history for one va account, one page at a time, as set by pagingParam.
     */
    boolean listVaChargeHistory(long vaAccountId, PagingParam pagingParam,
            ApiCallback<PagingList<VaChargeHistory>> callback);

    /**
     * Post to sns.
     *
     * @param serviceId
     *            the service id
     * @param message
     *            the message
     * @param callback
     *            the callback
     * @return true, if successful
     */
    boolean postToSns(SnsService serviceId, String message, ApiCallback<SnsService> callback);

    /**
     * listing Brareno registered friends.
     *
     * @param callback
     * @param pagingParam
     *            the paging param
     * @return true, if successful
     */
    boolean listFriend(PagingParam pagingParam, final ApiCallback<PagingList<Friend>> callback);

    /**
     * Lists members
     *
     * @param deviceIdArray
     * @param callback
     * @return true, if successful
     */
    boolean listMembers(long[] deviceIdArray, final ApiCallback<List<MemberInfo>> callback);

    /**
     * listing member's consumable product list
     *
     * @param callback
     * @return true, if successful
     */
    boolean listPurchasedProduct(final ApiCallback<Map<String, List<PurchaseResultLog>>> callback);

    /**
     * Check whether the user of sns is connected to Pmang Plus
     *
     * @param svcType
     */
    boolean isSnsConnected(SnsService svcType);

}
