package com.brareno.ui;

import com.brareno.core.PPStatusListener;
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
import com.brareno.core.model.Payment;
import com.brareno.core.model.PurchaseResultLog;
import com.brareno.core.model.Ranker;
import com.brareno.core.model.ScorePostResult;
import com.brareno.core.model.Scores;
import com.brareno.core.model.SnsService;
import com.brareno.core.model.VaAccount;
import com.brareno.core.model.VaChargeHistory;
import com.brareno.core.model.VaProduct;

import java.util.List;
import java.util.Map;

/**
 * The listener interface for receiving PP events. The class that is interested
 * in processing a PP event implements this interface, and the object created
 * with that class is registered with a component using the component's
 * setDelegate method.
 */
public interface PPDelegate extends PPStatusListener {

    /**
     * The Enum UIType. 기능탭을 구분 (프로미션 제외)
     */
    static enum UIType {

        /** 유저정보 */
        DASHBOARD,

        /** 랭킹정보 */
        LEADERBOARD,

        /**
         * Tab showing achievements; passed to onBrareNoAppear and onBrareNoDisappear.
         */
        ACHIEVEMENT,

        /**
         * Tab showing payment; passed to onBrareNoAppear and onBrareNoDisappear.
         */
        PAYMENT
    }

    /**
     * Fire when post achievement status success.
     *
     * @param data
     *            the data
     */
    void onPostAchievementStatus(Achievement data);

    /**
     * Fire when post achievement status fail.
     *
     * @param achievementId
     *            the achievement id
     * @param t
     *            the throwable
     */
    void onPostAchievementStatusFail(long achievementId, Throwable t);

    /**
     * Fire when purchase currency item.
     *
     * @param data
     *            the data
     */
    void onPurchaseCurrencyItem(PurchaseResultLog data);

    /**
     * Fire when purchase currency item fail.
     *
     * @param productId
     *            the product id
     * @param memberAppKey
     *            the member app key
     * @param t
     *            the throwable
     */
    void onPurchaseCurrencyItemFail(long productId, long memberAppKey, Throwable t);

    /**
     * Fire when purchase currency items with quantity.
     *
     * @param data
     *            the data
     */
    void onPurchaseCurrencyItem(List<PurchaseResultLog> data);

    /**
     * Fire when purchase currency items with quantity fail.
     *
     * @param productId
     *            the product id
     * @param memberAppKey
     *            the member app key
     * @param quantity
     *            the quantity
     * @param t
     *            the throwable
     */
    void onPurchaseCurrencyItemFail(long productId, long memberAppKey, int quantity, Throwable t);

    /**
     * Fire when get payinfo.
     *
     * @param payinfoKey
     *            the key for payinfo
     * @param data
     *            the data
     */
    void onGetPayinfo(String payinfoKey, Payment data);

    /**
     * Fire when get payinfo fail.
     *
     * @param payinfoKey
     *            the key for payinfo
     * @param t
     *            the throwable
     */
    void onGetPayinfoFail(String payinfoKey, Throwable t);

    /**
     * Fire When list invalid payinfo success.
     *
     * @param payments
     *            the payments
     */
    void onListInvalidPayinfo(List<Payment> payments);

    /**
     * Fire When list invalid payinfo fail.
     *
     * @param t
     *            the throwable
     */
    void onListInvalidPayinfoFail(Throwable t);

    /**
     * Fire when list vendor authentication account.
     *
     * @param data
     *            the data
     */
    void onListVaAccounts(List<VaAccount> data);

    /**
     * Fire when list vendor authentication account fail.
     *
     * @param t
     *            the throwable
     */
    void onListVaAccountsFail(Throwable t);

    /**
     * Fire when use va point success.
     *
     * @param data
     *            the data
     */
    void onUseVaPoint(VaAccount data);

    /**
     * Fire when use va point fail.
     *
     * @param vaAccountId
     *            the va account id
     * @param amount
     *            the amount
     * @param searchKey1
     *            the search key 1
     * @param searchKey2
     *            the search key 2
     * @param searchKey3
     *            the search key 3
     * @param t
     *            the throwable
     */
    void onUseVaPointFail(long vaAccountId, long amount, long searchKey1, long searchKey2,
            String searchKey3, Throwable t);

    /**
     * Fire When list va charge history success.
     *
     * @param data
     *            the data
     */
    void onListVaChargeHistory(PagingList<VaChargeHistory> data);

    /**
     * Fire When list va charge history fail.
     *
     * @param t
     *            the throwable
     */
    void onListVaChargeHistoryFail(Throwable t);

    /**
     * Fire when post to sns success.
     */
    void onPostToSns(SnsService svcType);

    /**
     * Fire when post to sns fail.
     *
     * @param svcType
     *            the svc type
     * @param t
     *            the throwable
     */
    void onPostToSnsFail(SnsService svcType, Throwable t);

    /**
     * Fire When load storage data success.
     *
     * @param key
     *            the key
     */
    void onLoadStorageData(String key, String data);

    /**
     * Fire When load storage data fail.
     *
     * @param key
     *            the key
     * @param t
     *            the throwable
     */
    void onLoadStorageDataFail(String key, Throwable t);

    /**
     * Fire When save storage data success.
     *
     * @param key
     *            the key
     */
    void onSaveStorageData(String key);

    /**
     * Fire When save storage data fail.
     *
     * @param key
     *            the key
     * @param t
     *            the throwable
     */
    void onSaveStorageDataFail(String key, Throwable t);

    /**
     * Fire when list storage key success.
     *
     * @param data
     *            the data
     */
    void onListStorageKey(List<String> data);

    /**
     * Fire when list storage key fail.
     *
     * @param t
     *            the throwable
     */
    void onListStorageKeyFail(Throwable t);

    /**
     * Fire when login success.
     *
     * @param nativeAccount
     *            the native account
     */
    void onLogin(Member nativeAccount);

    /**
     * Fire when login fail.
     *
     * @param isAutoLogin
     *            auto login or not
     * @param reason
     *            the throwable
     */
    void onLoginFail(boolean isAutoLogin, Throwable reason);

    /**
     * Fire when validate payinfo success.
     *
     * @param payinfoKey
     *            the key for payinfo
     * @param data
     *            the data
     */
    void onValidatePayinfo(String payinfoKey, Boolean data);

    /**
     * Fire when validate payinfo fail.
     *
     * @param payinfoKey
     *            the key for payinfo
     * @param reason
     *            the reason
     */
    void onValidatePayinfoFail(String payinfoKey, Throwable reason);

    /**
     * Fire when consume product success.
     *
     * @param data
     *            the data
     */
    void onConsumeProduct(PurchaseResultLog data);

    /**
     * Fire when consume product fail.
     *
     * @param purchaseLogId
     *            the purchase log id
     * @param t
     *            the throwable
     */
    void onConsumeProductFail(long purchaseLogId, Throwable t);

    /**
     * Fire representing that submit score was processed
     *
     * @param scorePostResult
     */
    void onSumbitScore(ScorePostResult scorePostResult);

    /**
     * Fire when submit score is fail.
     *
     * @param leaderboardId
     *            the leaderboard id
     * @param reason
     *            the reason
     */
    void onSubmitScoreFail(long leaderboardId, Throwable reason);

    /**
     * Fire when list app products success.
     *
     * @param data
     *            the data
     */
    void onListAppProducts(List<AppProduct> data);

    /**
     * Fire when list app products failed.
     *
     * @param t
     *            the throwable
     */
    void onListAppProductsFail(Throwable t);

    /**
     * Fire when get app product info success.
     *
     * @param data
     *            the data
     */
    void onGetAppProductInfo(AppProduct data);

    /**
     * Fire when get app product info failed.
     *
     * @param productId
     *            the id of product
     * @param t
     *            the throwable
     */
    void onGetAppProductInfoFail(long productId, Throwable t);

    /**
     * Fire when list app category products success.
     *
     * @param categoryId
     *            the category id
     * @param data
     *            the data
     */
    void onListAppCategoryProducts(String categoryId, List<AppProduct> data);

    /**
     * Fire when list app category products failed.
     *
     * @param categoryId
     *            the category id
     * @param t
     *            the throwable
     */
    void onListAppCategoryProductsFail(String categoryId, Throwable t);

    /**
     * Fire when list va products success.
     *
     * @param data
     *            the data
     */
    void onListVaProducts(List<VaProduct> data);

    /**
     * Fire when list va products failed.
     *
     * @param t
     *            the throwable
     */
    void onListVaProductsFail(Throwable t);

    /**
     * Fire when get va product info success.
     *
     * @param data
     *            the data
     */
    void onGetVaProductInfo(VaProduct data);

    /**
     * Fire when get va product info failed.
     *
     * @param productId
     *            the id of product
     * @param t
     *            the throwable
     */
    void onGetVaProductInfoFail(long productId, Throwable t);

    /**
     * Fire when list va category products success.
     *
     * @param categoryId
     *            the category id
     * @param data
     *            the data
     */
    void onListVaCategoryProducts(String categoryId, List<VaProduct> data);

    /**
     * Fire when list va category products failed.
     *
     * @param categoryId
     *            the category id
     * @param t
     *            the throwable
     */
    void onListVaCategoryProductsFail(String categoryId, Throwable t);

    /**
     * Fire When list friend success.
     *
     * @param data
     *            the data
     */
    void onListFriend(PagingList<Friend> data);

    /**
     * Fire when list friend fail.
     *
     * @param t
     *            the throwable
     */
    void onListFriendFail(Throwable t);

    /**
     * Fire when list members success.
     *
     * @param data
     *            the data
     */
    void onListMembers(List<MemberInfo> data);

    /**
     * Fire when list members fail.
     *
     * @param t
     *            the throwable
     */
    void onListMembersFail(Throwable t);

    /**
     * Fire When list purchase history success.
     *
     * @param payments
     *            the payments
     */
    void onListPurchaseHistory(List<Payment> payments);

    /**
     * Fire when list purchase history fail.
     *
     * @param t
     *            the throwable
     */
    void onListPurchaseHistoryFail(Throwable t);

    /**
     * Fire When list purchased product success.
     *
     * @param data
     *            the data
     */
    void onListPurchasedProduct(Map<String, List<PurchaseResultLog>> data);

    /**
     * Fire When brareno appear on screen
     *
     * @param UIType
     */
    void onBrareNoAppear(UIType UIType);

    /**
     * Fire When brareno disappear from screen
     *
     * @param UIType
     */
    void onBrareNoDisappear(UIType UIType);

    /**
     * Fire when list purchased product fail.
     *
     * @param t
     *            the throwable
     */
    void onListPurchasedProductFail(Throwable t);

    /**
     * Fire when list location success.
     *
     * @param data
     *            the data
     */
    void onListArea(List<District> data);

    /**
     * Fire when list location fail.
     *
     * @param t
     *            the throwable
     */
    void onListAreaFail(Throwable t);

    /**
     * Fire when list leaderboard rank in global success.
     *
     * @param data
     *            the data
     */
    void onListLeaderbodRankInGlobal(Scores data);

    /**
     * Fire when list leaderboard rank in global fail.
     *
     * @param param
     *            the param
     * @param t
     *            the throwable
     */
    void onListLeaderbodRankInGlobalFail(LeaderboardParam param, Throwable t);

    /**
     * Fire when list leaderboard rank for me in global success
     *
     * @param param
     *            the param
     * @param datas
     *            the data
     */
    void onListLeaderboardRankForMeInGlobal(LeaderboardParam param, List<Ranker> datas);

    /**
     * Fire when list leaderboard rank for me in global fail
     *
     * @param param
     *            the param
     * @param t
     *            the throwable
     */
    void onListLeaderboardRankForMeInGlobalFail(LeaderboardParam param, Throwable t);

    /**
     * Fire when list leaderboard rank for me in friends success
     *
     * @param param
     *            the param
     * @param datas
     *            the data
     */
    void onListLeaderboardRankForMeInFriends(LeaderboardParam param, List<Ranker> datas);

    /**
     * Fire when list leaderboard rank for me in friends fail
     *
     * @param param
     *            the param
     * @param t
     *            the throwable
     */
    void onListLeaderboardRankForMeInFriendsFail(LeaderboardParam param, Throwable t);

    /**
     * Fire when list leaderboard rank in friends success.
     *
     * @param data
     *            the data
     */
    void onListLeaderbodRankInFriends(Scores data);

    /**
     * Fire when list leaderboard rank in friends fail.
     *
     * @param param
     *            the param
     * @param t
     *            the throwable
     */
    void onListLeaderbodRankInFriendsFail(LeaderboardParam param, Throwable t);

    /**
     * Fire when list leaderboard menu
     *
     * @param data
     *            the data
     */
    void onListLeaderbord(List<LeaderboardMenu> data);

    /**
     * Fire when list leaderboard menu fail.
     *
     * @param t
     *            the t
     */
    void onListLeaderbordFail(Throwable t);

    /**
     * Fire when list achievements menu
     *
     * @param data
     *            the data
     */
    void onListAchievement(List<Achievement> data);

    /**
     * Fire when list achievements menu fail.
     *
     * @param t
     *            the t
     */
    void onListAchievementFail(Throwable t);

    /**
     * Close promotion banner.
     */
    void onClosePromotionBanner();

    /**
     * get member application specific information including vendor
     * authentication
     *
     * @param data
     */
    void onGetMemberAppInfo(MemberAppInfo data);

    /**
     * Called when fetching the member application info fails; t carries the cause.
     */
    void onGetMemberAppInfoFail(Throwable t);

}
