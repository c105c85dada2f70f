/*
 * Reacts to SDK events by showing a top-of-screen toast for four successes: login, achievement
 * status post, score submission and SNS post. Each of those four picks an icon id, a localized
 * message from the resources of the shared PPCore context, and an optional image URL. It then
 * hands them to showToast, which inflates a notification layout and shows it either at once or
 * after the remote image arrives. All failure callbacks and every other event, including logout
 * and member or SNS status changes, have empty bodies, so they have no visible effect.
 */
package com.brareno.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brareno.core.internal.ImageGetter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.ImageCallbackAdapter;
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
 * Default delegate that shows toast notifications for login, achievement,
 * score and sns post events.
 */
public class PPDelegateImpl implements PPDelegate {

    /**
     * Empty, like the other status-listener events below: logout, member info changes and SNS
     * connection changes show nothing.
     */
    @Override
    public void onLogout() {
    }

    @Override
    public void onMemberInfoChanged(Member data) {

    }

    @Override
    public void onSnsConnectStatusChanged(SnsService svcType, boolean connected) {

    }

    /**
     * Chooses the icon, remote image and text from the achievement's status before showing the
     * toast; data must be non-null, since its getters are called without a check.
     */
    @Override
    public void onPostAchievementStatus(Achievement data) {



        // The locked-achievement icon is the default placeholder. It is kept for LOCK
        // achievements, and for any status with a non-empty image URL until that image loads.
        int imgId = R.drawable.pp_locked_achivement_icon;
        String imgUrl = null;


        // Stays empty for any status other than DONE or UNLOCK, e.g. LOCK, so such a toast shows
        // only the icon area and no text.
        String message = "";

        // A non-LOCK achievement without an image URL gets the generic list icon and no remote
        // load; e.g. UNLOCK with an empty URL yields the list icon and an immediate toast.
        // Otherwise the URL is passed on; for a LOCK entry it may still be null, and then the
        // toast also shows at once.
        if (data.getStatus() != Achievement.Status.LOCK && (data.getImgUrl() == null || data.getImgUrl().length() <= 0)){
            imgId = R.drawable.pp_ic_achievement_list;
        }
        else{
            imgUrl = data.getImgUrl();
        }

        if (data.getStatus() == Achievement.Status.DONE) {
            // Formats the achievement title into the localized done or unlock template.
            message = PPCore.getInstance().getCtx().getResources().getString(R.string.pp_noti_achv_post_done, data.getTitle());
        } else if (data.getStatus() == Achievement.Status.UNLOCK) {
            message = PPCore.getInstance().getCtx().getResources().getString(R.string.pp_noti_achv_post_unlock, data.getTitle());
        }

        // false hides the logo, which only login toasts show.
        showToast(imgId, message, imgUrl , false);
    }

    /**
     * This failure, like every other failure callback in this class, is ignored: no toast is
     * shown.
     */
    @Override
    public void onPostAchievementStatusFail(long achievementId, Throwable t) {

    }

    /**
     * Purchase, payinfo and VA account results below are all empty, so no purchase event triggers
     * a notification.
     */
    @Override
    public void onPurchaseCurrencyItem(PurchaseResultLog data) {

    }

    @Override
    public void onPurchaseCurrencyItemFail(long productId, long memberAppKey, Throwable t) {

    }

    @Override
    public void onPurchaseCurrencyItem(List<PurchaseResultLog> data) {

    }

    @Override
    public void onPurchaseCurrencyItemFail(long productId, long memberAppKey, int quantity, Throwable t) {

    }

    @Override
    public void onGetPayinfo(String payinfoKey, Payment data) {

    }

    @Override
    public void onGetPayinfoFail(String payinfoKey, Throwable t) {


    }

    @Override
    public void onListInvalidPayinfo(List<Payment> payments) {

    }

    @Override
    public void onListInvalidPayinfoFail(Throwable t) {

    }

    @Override
    public void onListVaAccounts(List<VaAccount> data) {

    }

    @Override
    public void onListVaAccountsFail(Throwable t) {

    }

    @Override
    public void onUseVaPoint(VaAccount data) {

    }

    @Override
    public void onUseVaPointFail(long vaAccountId, long amount, long searchKey1, long searchKey2, String searchKey3, Throwable t) {

    }

    @Override
    public void onListVaChargeHistory(PagingList<VaChargeHistory> histories) {

    }

    @Override
    public void onListVaChargeHistoryFail(Throwable t) {

    }

    /**
     * Builds the shared notification toast: msg fills the text, loginNoti toggles the logo, and
     * imgId is the placeholder shown until, or instead of, the image at imgUrl. A null imgUrl
     * shows the toast immediately. It must run on a thread with a Looper, as Android's Toast
     * requires.
     */
    private  void showToast(int imgId, String msg,String imgUrl, boolean loginNoti){


        final Context ctx = PPCore.getInstance().getCtx();

        // Inflated with no parent, so the layout root's own params are ignored; the explicit
        // params given to addView below define its size.
        View view = LayoutInflater.from(ctx).inflate(R.layout.pp_noti_welcome, null);
        ((TextView) view.findViewById(R.id.pp_noti_welcome_text)).setText(msg);
        // Only login toasts show the logo; GONE rather than INVISIBLE frees its space for the
        // others.
        if(loginNoti){
            view.findViewById(R.id.pp_noti_welcome_logo).setVisibility(View.VISIBLE);
        }else{
            view.findViewById(R.id.pp_noti_welcome_logo).setVisibility(View.GONE);
        }
        final ImageView imageView = (ImageView) view.findViewById(R.id.pp_noti_welcome_img);
        // Placeholder drawable; it stays visible whenever no remote image is loaded.
        imageView.setImageDrawable(ctx.getResources().getDrawable(imgId));

        final Toast toast = new Toast(ctx);
        // Pinned to the top edge with zero offsets; the wrapper padding below supplies the actual
        // inset.
        toast.setGravity(Gravity.TOP, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);

        // The wrapper lets the toast carry padding from resources around the inflated view, which
        // is stretched to the wrapper's width.
        LinearLayout parent = new LinearLayout(ctx);
        parent.setOrientation(LinearLayout.VERTICAL);

        parent.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        final int padding = PPCore.getInstance().getCtx().getResources().getDimensionPixelSize(R.dimen.pp_noti_side_padding);
        // Both sides share one padding value, and the bottom padding is zero.
        final int topPadding = PPCore.getInstance().getCtx().getResources().getDimensionPixelSize(R.dimen.pp_noti_top_padding);

        parent.setPadding(padding, topPadding, padding, 0);
        toast.setView(parent);

        // With a URL, the toast waits for the image: show() is called only from onLoad, so nothing
        // appears unless the loader delivers a bitmap.
        if (imgUrl != null) {
            // Async load image from imgUrl
            ImageCallbackAdapter imgCallback = new ImageCallbackAdapter() {
                @Override
                public void onLoad(Bitmap image) {
                    // Replaces the placeholder with the downloaded bitmap before the toast is
                    // shown, so the placeholder is never displayed in this path.
                    imageView.setImageBitmap(image);
                    toast.show();
                }
            };

            ImageGetter.getImage(imgCallback, imgUrl, true);
        } else {
            toast.show();
        }

    }

    @Override
    public void onPostToSns(SnsService svcType) {
        // Only TWT selects the pp_sns_twt label; every other service value, null included, falls
        // back to pp_sns_fb.
        int iStrId = svcType == SnsService.TWT ? R.string.pp_sns_twt : R.string.pp_sns_fb;
        String strSns = PPCore.getInstance().getCtx().getResources().getString(iStrId);
        // The service label is formatted into the post-done template; with no image URL the toast
        // shows immediately.
        showToast(R.drawable.pp_ic_msg_list, PPCore.getInstance().getCtx().getString(R.string.pp_noti_sns_post_done, strSns), null, false);    }

    @Override
    public void onPostToSnsFail(SnsService svcType, Throwable t) {

    }

    /**
     * Storage load, save and key-listing results are ignored.
     */
    @Override
    public void onLoadStorageData(String key, String data) {

    }

    @Override
    public void onLoadStorageDataFail(String key, Throwable t) {

    }

    @Override
    public void onSaveStorageData(String key) {

    }

    @Override
    public void onSaveStorageDataFail(String key, Throwable t) {

    }

    @Override
    public void onListStorageKey(List<String> data) {

    }

    @Override
    public void onListStorageKeyFail(Throwable t) {

    }

    /**
     * Welcome toast with the nickname; the small user icon is the placeholder until the profile
     * image loads, and a null profile URL shows the toast at once. nativeAccount must be non-null.
     */
    @Override
    public void onLogin(Member nativeAccount) {
        // true makes this the only toast in the class that shows the logo.
        showToast(R.drawable.pp_user_icon_small, PPCore.getInstance().getCtx().getString(R.string.pp_login_success, nativeAccount.getNickname()), nativeAccount.getProfileImgUrl(), true);
    }

    /**
     * Auto and manual login failures alike show nothing.
     */
    @Override
    public void onLoginFail(boolean isAutoLogin, Throwable reason) {

    }

    @Override
    public void onValidatePayinfo(String payinfoKey, Boolean data) {

    }

    @Override
    public void onValidatePayinfoFail(String payinfoKey, Throwable reason) {

    }

    @Override
    public void onConsumeProduct(PurchaseResultLog data) {

    }

    @Override
    public void onConsumeProductFail(long purchaseLogId, Throwable t) {

    }

    @Override
    public void onSubmitScoreFail(long leaderboardId, Throwable reason) {

    }

    /**
     * Shows one fixed score-posted message with the ranking icon and no remote image.
     */
    @Override
    public void onSumbitScore(final ScorePostResult scorePostResult) {
        showToast(R.drawable.pp_ic_rangking_list, PPCore.getInstance().getCtx().getResources().getString(R.string.pp_noti_score_post), null, false);
    }

    /**
     * Product catalog results, for both app and VA products, are ignored.
     */
    @Override
    public void onListAppProducts(List<AppProduct> data) {

    }

    @Override
    public void onListAppProductsFail(Throwable t) {

    }

    @Override
    public void onGetAppProductInfo(AppProduct data) {

    }

    @Override
    public void onGetAppProductInfoFail(long productId, Throwable t) {

    }

    @Override
    public void onListAppCategoryProducts(String categoryId, List<AppProduct> data) {

    }

    @Override
    public void onListAppCategoryProductsFail(String categoryId, Throwable t) {

    }

    @Override
    public void onListVaProducts(List<VaProduct> data) {

    }

    @Override
    public void onListVaProductsFail(Throwable t) {

    }

    @Override
    public void onGetVaProductInfo(VaProduct data) {

    }

    @Override
    public void onGetVaProductInfoFail(long productId, Throwable t) {

    }

    @Override
    public void onListVaCategoryProducts(String categoryId, List<VaProduct> data) {

    }

    @Override
    public void onListVaCategoryProductsFail(String categoryId, Throwable t) {

    }

    /**
     * Friend and member listing results are ignored.
     */
    @Override
    public void onListFriend(PagingList<Friend> data) {

    }

    @Override
    public void onListFriendFail(Throwable t) {

    }

    @Override
    public void onListMembers(List<MemberInfo> data) {

    }

    @Override
    public void onListMembersFail(Throwable t) {

    }

    @Override
    public void onListPurchaseHistory(List<Payment> payments) {

    }

    @Override
    public void onListPurchaseHistoryFail(Throwable t) {

    }

    @Override
    public void onListPurchasedProduct(Map<String, List<PurchaseResultLog>> data) {

    }

    /**
     * Appear and disappear events are ignored for every UIType.
     */
    @Override
    public void onBrareNoAppear(UIType UIType) {

    }

    @Override
    public void onBrareNoDisappear(UIType UIType) {

    }

    @Override
    public void onListPurchasedProductFail(Throwable t) {

    }

    @Override
    public void onListArea(List<District> data) {

    }

    @Override
    public void onListAreaFail(Throwable t) {

    }

    /**
     * Leaderboard rank results, global and friends, are ignored.
     */
    @Override
    public void onListLeaderbodRankInGlobal(Scores data) {

    }

    @Override
    public void onListLeaderbodRankInGlobalFail(LeaderboardParam param, Throwable t) {

    }

    @Override
    public void onListLeaderboardRankForMeInGlobal(LeaderboardParam param, List<Ranker> datas) {

    }

    @Override
    public void onListLeaderboardRankForMeInGlobalFail(LeaderboardParam param, Throwable t) {

    }

    @Override
    public void onListLeaderboardRankForMeInFriends(LeaderboardParam param, List<Ranker> datas) {

    }

    @Override
    public void onListLeaderboardRankForMeInFriendsFail(LeaderboardParam param, Throwable t) {

    }

    @Override
    public void onListLeaderbodRankInFriends(Scores data) {

    }

    @Override
    public void onListLeaderbodRankInFriendsFail(LeaderboardParam param, Throwable t) {

    }

    @Override
    public void onListLeaderbord(List<LeaderboardMenu> data) {

    }

    @Override
    public void onListLeaderbordFail(Throwable t) {

    }

    @Override
    public void onListAchievement(List<Achievement> data) {

    }

    @Override
    public void onListAchievementFail(Throwable t) {

    }

    /**
     * Closing the promotion banner triggers nothing.
     */
    @Override
    public void onClosePromotionBanner() {
    }

    @Override
    public void onGetMemberAppInfo(MemberAppInfo data) {
    }

    /**
     * Member app info success and failure both end with no action.
     */
    @Override
    public void onGetMemberAppInfoFail(Throwable t) {
    }
}
