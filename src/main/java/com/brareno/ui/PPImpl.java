/*
 * Implements the PP facade on top of the PPCore singleton, which does the real network and account
 * work. Almost every request method takes an optional callback; when the caller passes null, it
 * builds a default callback that sends success and failure to the PPDelegate, so the results still
 * reach the app. init must run before getInstance, and it also starts an asynchronous
 * promotion-banner fetch that openPromotionBanner later consumes once. Auto-login state is shared
 * between autoLogin(), which writes it from PPCore callbacks, and handleAutoLoginResult, which
 * reports it and then resets it. The open* UI methods check login first; when logged out, they
 * start a silent login that replays the requested screen after it succeeds.
 */
package com.brareno.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.brareno.core.ApiCallback;
import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.ErrorCode;
import com.brareno.core.PPConfig;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.internal.ConvertingApiCallback;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.AppBanner;
import com.brareno.core.internal.model.AutologinCallback;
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
import com.brareno.core.model.ProductBase;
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
import com.brareno.core.model.YN;
import com.brareno.ui.activity.PPAchievementMain;
import com.brareno.ui.activity.PPLeaderBoard;
import com.brareno.ui.activity.PPLeaderBoardList;
import com.brareno.ui.activity.PPPaymentActivity;
import com.brareno.ui.activity.BrareNoMain;
import com.brareno.ui.dialog.login.LoginControllerDataStore;
import com.brareno.ui.dialog.login.MembershipProcessController;
import com.brareno.ui.internal.UIHelper;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Process-wide singleton facade; the only way to get one is init, because the constructor is
 * private.
 */
public final class PPImpl implements PP {
	/**
	 * Replaced by every init call, so getInstance returns whichever instance was built last.
	 */
	private static PP instance;
	/**
	 * Dialog background settings stored by setBgImage and returned by the two getters; until set,
	 * the path is null and the mode is Stretch.
	 */
	private String dialogBgImagePath = null;
	private BgTileMode dialogBgTileMode = BgTileMode.Stretch;
	/**
	 * Filled asynchronously by the constructor's banner request, so it stays null until that
	 * request succeeds, or for good if it fails; openPromotionBanner sets it back to null after
	 * showing one banner.
	 */
	List<AppBanner> promotionBannerList = null;
	/**
	 * Set only by the public autoLogin's onFail; handleAutoLoginResult passes it to the handler
	 * and then clears it.
	 */
	Throwable autologinException;

	/**
	 * Outcome of the last public autoLogin() call. It starts as NOT_TRIED, becomes ONGOING while
	 * PPCore works, and becomes one of the result values when a callback fires.
	 */
	AutoLoginResult autoLoginError = AutoLoginResult.NOT_TRIED;

	/**
	 * Never null after construction, because both the constructor and setDelegate fall back or
	 * ignore null; the default callbacks below dereference it without checks.
	 */
	PPDelegate delegate;

	/**
	 * Builds the facade, initialises PPCore with the chosen delegate as its listener, and starts
	 * the banner fetch.
	 */
	private PPImpl(PPConfig config, PPDelegate delegate, Context context, Handler handler) {

		// A null delegate is replaced with PPDelegateImpl, so the default callbacks always have a
		// target.
		if(delegate != null)
			this.delegate = delegate;
		else
			this.delegate = new PPDelegateImpl();


		// Must come before the PPCore.getInstance() call below and before any other method of this
		// class, because all of them go through the initialised core.
		PPCore.init(context, config, handler, this.delegate);

		// Fire-and-forget request. Only onSuccess does anything, so a failed or empty fetch simply
		// leaves openPromotionBanner returning false.
		PPCore.getInstance().getPromotionBanner(new ApiCallback<List<AppBanner>>() {
			@Override
			public void onPrepare() {}

			@Override
			public void onAlreadyRunning() {}

			@Override
			public void onSuccess(List<AppBanner> models) {
				promotionBannerList = models;
			}

			@Override
			public void onError(Throwable e) {}
		});
	}


	/**
	 * Synchronized with getInstance. Each call resets the screen orientation, creates a new PPImpl
	 * and re-initialises PPCore, replacing any earlier instance.
	 */
	public static synchronized PP init(PPConfig pPConfig, PPDelegate pPDelegate, Context context, Handler androidHandler) {
		UIHelper.resetScreenOrientation();

        instance = new PPImpl(pPConfig, pPDelegate, context, androidHandler);
		return instance;
	}

	/**
	 * Throws IllegalStateException if init has not run yet, instead of returning null.
	 */
	public static synchronized PP getInstance() {
		PP ret = instance;
		if (ret == null) {
			throw new IllegalStateException();
		}

		return ret;
	}

	/**
	 * Starts a silent login whose outcome is stored for a later handleAutoLoginResult call,
	 * instead of opening any UI.
	 */
	@Override
	public final void autoLogin() {
		// Set before the request starts, so a handleAutoLoginResult call that arrives while PPCore
		// is still working reports onAutoLoginNotFinished.
		autoLoginError = AutoLoginResult.ONGOING;
		// Each override records the outcome first and then calls super, so the state is already
		// updated when AutologinCallbackImpl notifies the delegate.
		PPCore.getInstance().autoLogin(new AutologinCallbackImpl() {
			@Override
			public void onAdultAuthRequired(Member member) {
				autoLoginError = AutoLoginResult.ERR_ADULT_AUTH;
				super.onAdultAuthRequired(member);
			}

			@Override
			public void onFail(Throwable e) {
				autoLoginError = AutoLoginResult.ERR_FAIL;
				autologinException = e;
				super.onFail(e);
			}

			@Override
			public void onLoginSuccess(Member member) {
				autoLoginError = AutoLoginResult.OK;
				super.onLoginSuccess(member);
			}

			@Override
			public void onMemberMergeNeeded(String phoneNo, String countryCode, String email) {
				autoLoginError = AutoLoginResult.ERR_MEMBER_MERGE;
				super.onMemberMergeNeeded(phoneNo, countryCode, email);
			}

			@Override
			public void onPasswdNeeded(String phoneNo, String countryCode, String email) {
				autoLoginError = AutoLoginResult.ERR_PASSWD_NEEDED;
				super.onPasswdNeeded(phoneNo, countryCode, email);
			}
		});
	}

	/**
	 * PPCore takes the product id first and the transaction id second, the reverse of this
	 * method's parameter order.
	 */
	@Override
	public final boolean consumeProduct(long transactionId, final long productId,
			ApiCallback<PurchaseResultLog> callback) {
		// Default-callback pattern shared by most request methods below. An ApiCallbackAdapter
		// overriding only onError and onSuccess forwards both to the delegate, with the captured
		// final arguments, so the delegate can tell requests apart.
		if(callback == null)
			callback = new ApiCallbackAdapter<PurchaseResultLog>() {
				@Override
				public void onError(Throwable e) {
					delegate.onConsumeProductFail(productId, e);
				}

				@Override
				public void onSuccess(PurchaseResultLog log) {
					delegate.onConsumeProduct(log);
				}
			};
		// Returns PPCore's boolean result unchanged.
		return PPCore.getInstance().consumeProduct(productId, transactionId, callback);
	}

	@Override
	public final void getAppProductInfo(final long productId, ApiCallback<AppProduct> callback) {
		if(callback == null)
			callback = new ApiCallbackAdapter<AppProduct>() {
				@Override
				public void onError(Throwable e) {
					delegate.onGetAppProductInfoFail(productId, e);
				}

				@Override
				public void onSuccess(AppProduct product) {
					delegate.onGetAppProductInfo(product);
				}
			};
		PPCore.getInstance().getAppProductInfo(productId, callback);

	}

	@Override
	public final String getBgImageAssetPath() {
		return dialogBgImagePath;
	}

	@Override
	public final BgTileMode getBgImageTileMode() {
		return dialogBgTileMode;
	}

	@Override
	public final PPDelegate getDelegate() {
		return delegate;
	}

	@Override
	public final boolean getMemberAppInfo(ApiCallback<MemberAppInfo> callback) {
		if(callback == null)
			callback = new ApiCallbackAdapter<MemberAppInfo>() {
				@Override
				public void onError(Throwable e) {
					delegate.onGetMemberAppInfoFail(e);
				}

				@Override
				public void onSuccess(MemberAppInfo info) {
					delegate.onGetMemberAppInfo(info);
				}
			};
		return PPCore.getInstance().getMemberAppInfo(callback);

	}

	/**
	 * Reads the member currently held by PPCore; nothing is fetched.
	 */
	@Override
	public final Member getMemberInfo() {
		return PPCore.getInstance().getLoginMember();
	}

	@Override
	public final boolean getPayinfo(ApiCallback<Payment> callback,
			final String transactionId) {
		if(callback == null)
			callback = new ApiCallbackAdapter<Payment>() {
				@Override
				public void onError(Throwable e) {
					delegate.onGetPayinfoFail(transactionId, e);
				}

				@Override
				public void onSuccess(Payment payment) {
					delegate.onGetPayinfo(transactionId, payment);
				}
			};
		return PPCore.getInstance().getPayinfo(callback, transactionId);
	}

	@Override
	public final void getVaProductInfo(final long productId,
			ApiCallback<VaProduct> callback) {
		if(callback == null)
			callback = new ApiCallbackAdapter<VaProduct>() {
				@Override
				public void onError(Throwable e) {
					delegate.onGetVaProductInfoFail(productId, e);
				}

				@Override
				public void onSuccess(VaProduct product) {
					delegate.onGetVaProductInfo(product);
				}
			};

		PPCore.getInstance().getVaProduct(productId, callback);
	}

    /**
     * Reports the stored auto-login outcome to the handler, which is called in every case, so it
     * must not be null. The adult-auth, password and member-merge cases also open the login dialog
     * with REQ_ACTION_NOTHING, so nothing is replayed after that dialog finishes.
     */
    @Override
    public final void handleAutoLoginResult(Activity act, AutoLoginResultHandler handler, int reqCode) {
        switch (autoLoginError) {
            case NOT_TRIED:
                handler.onAutoLoginNotTried();
                break;
            case OK:
                handler.onSuccess();
                break;
            case ONGOING:
                handler.onAutoLoginNotFinished();
                break;
            case ERR_ADULT_AUTH:
                handler.onAdultAuthenticationRequired();
                UIHelper.openLoginDialogAfterAutoLogin(act, MembershipProcessController.LoginFlow.AutoLoginAdultAuth, reqCode,
                        UIHelper.REQ_ACTION_NOTHING, null);
                break;
            case ERR_PASSWD_NEEDED:
                handler.onPasswordInputRequired();
                UIHelper.openLoginDialogAfterAutoLogin(act, MembershipProcessController.LoginFlow.AutoLoginFirstRunPassword, reqCode,
                        UIHelper.REQ_ACTION_NOTHING, null);
                break;
            case ERR_FAIL:
                handler.onError(autologinException);
                break;
            case ERR_MEMBER_MERGE:
                handler.onMemberMergeRequired();
                UIHelper.openLoginDialogAfterAutoLogin(act, MembershipProcessController.LoginFlow.SignUp, reqCode, UIHelper.REQ_ACTION_NOTHING, null);
                break;
        }
        // Each finished result is reported once. For example, after ERR_FAIL the handler gets
        // onError(e), the state returns to NOT_TRIED, and a second call reports
        // onAutoLoginNotTried. ONGOING is kept so a later call can still see the real result.
        if (autoLoginError != AutoLoginResult.ONGOING) {
            autoLoginError = AutoLoginResult.NOT_TRIED;
        }
        // Cleared even while ONGOING; it is only written again by a later onFail.
        autologinException = null;
    }

	@Override
	public final boolean isLogin() {
		return PPCore.getInstance().isLoggedIn();
	}

	@Override
	public final boolean isSnsConnected(SnsService service) {
		return PPCore.getInstance().isSnsConnected(service);
	}

	@Override
	public final void listAchievement(ApiCallback<List<Achievement>> callback) {
		if(callback == null)
			callback = new ApiCallbackAdapter<List<Achievement>>() {
				@Override
				public void onError(Throwable e) {
					delegate.onListAchievementFail(e);
				}

				@Override
				public void onSuccess(List<Achievement> list) {
					delegate.onListAchievement(list);
				}
			};

		// Achievements are requested for the app id from the PPCore config, not for a
		// caller-supplied id.
		PPCore.getInstance().getAchievements(callback, PPCore.getInstance().getConfig().appId);

	}

	@Override
	public final void listAppCategoryProducts(final String productCategory,
			ApiCallback<List<AppProduct>> callback) {
		if(callback == null)
			callback = new ApiCallbackAdapter<List<AppProduct>>() {
				@Override
				public void onError(Throwable e) {
					delegate.onListAppCategoryProductsFail(productCategory, e);
				}

				@Override
				public void onSuccess(List<AppProduct> list) {
					delegate.onListAppCategoryProducts(productCategory, list);
				}
			};

		PPCore.getInstance().listAppCategoryProducts(productCategory, callback);
	}

	@Override
	public final void listAppProducts(ApiCallback<List<AppProduct>> callback) {
		if(callback == null )
			callback = new ApiCallbackAdapter<List<AppProduct>>() {
				@Override
				public void onError(Throwable e) {
					delegate.onListAppProductsFail(e);
				}

				@Override
				public void onSuccess(List<AppProduct> list) {
					delegate.onListAppProducts(list);
				}
			};
		PPCore.getInstance().listAppProducts(callback);

	}

	@Override
	public final void listArea(long parent, ApiCallback<List<District>> callback) {

		if(callback == null)
			callback = new ApiCallbackAdapter<List<District>>() {
				@Override
				public void onError(Throwable e) {
					delegate.onListAreaFail(e);
				}

				@Override
				public void onSuccess(List<District> list) {
					delegate.onListArea(list);
				}
			};

		// A parent of 0 lists the top-level districts; any other value lists the counties under
		// that parent id.
		if(parent == 0)
			PPCore.getInstance().listDistrict(callback);
		else
			PPCore.getInstance().listCounty(callback, parent);
	}

	@Override
	public final boolean listFriend(final PagingParam pagingOption,
			ApiCallback<PagingList<Friend>> callback) {
		if(callback == null)
			callback = new ApiCallbackAdapter<PagingList<Friend>>() {

				@Override
				public void onError(Throwable e) {
					delegate.onListFriendFail(e);
				}

				@Override
				public void onSuccess(PagingList<Friend> list) {
					delegate.onListFriend(list);
				}
			};
		return PPCore.getInstance().getGameFriendList(callback,-1, pagingOption);

	}

	@Override
	public final boolean listInvalidPayinfo(ApiCallback<List<Payment>> callback) {
		if(callback == null)
			callback = new ApiCallbackAdapter<List<Payment>>() {

				@Override
				public void onError(Throwable e) {
					delegate.onListInvalidPayinfoFail(e);
				}

				@Override
				public void onSuccess(List<Payment> list) {
					delegate.onListInvalidPayinfo(list);
				}
			};
		return PPCore.getInstance().listInvalidPayinfo(callback);
	}

	@Override
	public final void listLeaderboard(String gameId,
			ApiCallback<List<LeaderboardMenu>> callback) {
		if(callback == null)
			callback = new ApiCallbackAdapter<List<LeaderboardMenu>>() {

				@Override
				public void onError(Throwable e) {
					delegate.onListLeaderbordFail(e);
				}

				@Override
				public void onSuccess(List<LeaderboardMenu> list) {
					delegate.onListLeaderbord(list);
				}
			};
		PPCore.getInstance().getLeaderboards(callback, gameId);
	}

	@Override
	public final boolean listLeaderboardRankForMeInFriends(final LeaderboardParam param, long boardSrl,
			ApiCallback<List<Ranker>> callback) {
		if(callback == null)
			callback = new ApiCallbackAdapter<List<Ranker>>() {

				@Override
				public void onError(Throwable e) {
					delegate.onListLeaderboardRankForMeInFriendsFail(param, e);
				}

				@Override
				public void onSuccess(List<Ranker> list) {
					delegate.onListLeaderboardRankForMeInFriends(param, list);
				}
			};

		// Writes the configured app id into the caller's param object before the request. The
		// default callback captured the same object, so the delegate also sees the app id set.
		param.setAppId(PPCore.getInstance().getConfig().appId);

		return PPCore.getInstance().listLeaderboardRankForMeInFriends(callback, param, boardSrl);
	}

	@Override
	public final boolean listLeaderboardRankForMeInGlobal(final LeaderboardParam param,
			long boardSrl, ApiCallback<List<Ranker>> callback) {
		if(callback == null)
			callback = new ApiCallbackAdapter<List<Ranker>>() {

				@Override
				public void onError(Throwable e) {
					delegate.onListLeaderboardRankForMeInGlobalFail(param, e);
				}

				@Override
				public void onSuccess(List<Ranker> list) {
					delegate.onListLeaderboardRankForMeInGlobal(param, list);
				}
			};
		// Same app-id injection as the friends variant; the caller's param is modified.
		param.setAppId(PPCore.getInstance().getConfig().appId);

		return PPCore.getInstance().listLeaderboardRankForMeInGlobal(callback, param, boardSrl);
	}

	@Override
	public final boolean listLeaderboardRankInFriends(final LeaderboardParam param, PagingParam pagingParam,
			ApiCallback<Scores> callback) {
		if(callback == null)
			callback = new ApiCallbackAdapter<Scores>() {

				@Override
				public void onError(Throwable e) {
					delegate.onListLeaderbodRankInFriendsFail(param, e);
				}

				@Override
				public void onSuccess(Scores scores) {
					// On success, the delegate receives only the scores, while the failure path
					// also gets the param.
					delegate.onListLeaderbodRankInFriends(scores);
				}
			};
		// Overwrites any app id the caller put in param.
		param.setAppId(PPCore.getInstance().getConfig().appId);

		return PPCore.getInstance().listLeaderboardRankInFriends(callback, param, pagingParam);
	}

	@Override
	public final void listLeaderboardRankInGlobal(final LeaderboardParam param,
			PagingParam pagingParam, ApiCallback<Scores> callback) {
		if(callback == null)
			callback = new ApiCallbackAdapter<Scores>() {

				@Override
				public void onError(Throwable e) {
					delegate.onListLeaderbodRankInGlobalFail(param, e);
				}

				@Override
				public void onSuccess(Scores scores) {
					delegate.onListLeaderbodRankInGlobal(scores);
				}
			};
		// Unlike the friends variant, this method returns nothing; PPCore's result is dropped.
		param.setAppId(PPCore.getInstance().getConfig().appId);

		PPCore.getInstance().listLeaderboardRankInGlobal(callback, param, pagingParam);
	}

	@Override
	public final boolean listMembers(long[] memberSrls,
			ApiCallback<List<MemberInfo>> callback) {
		if(callback == null)
			callback = new ApiCallbackAdapter<List<MemberInfo>>() {

				@Override
				public void onError(Throwable e) {
					delegate.onListMembersFail(e);
				}

				@Override
				public void onSuccess(List<MemberInfo> list) {
					delegate.onListMembers(list);
				}
			};
		return PPCore.getInstance().listMembers(memberSrls, callback);
	}

	@Override
	public final boolean listPurchaseHistory(ApiCallback<List<Payment>> callback) {
		if(callback == null)
			callback = new ApiCallbackAdapter<List<Payment>>() {

				@Override
				public void onError(Throwable e) {
					delegate.onListPurchaseHistoryFail(e);
				}

				@Override
				public void onSuccess(List<Payment> list) {
					delegate.onListPurchaseHistory(list);
				}
			};

		return PPCore.getInstance().listPurchaseHistory(callback);
	}

	@Override
	public final boolean listPurchasedProduct(
			ApiCallback<Map<String, List<PurchaseResultLog>>> callback) {
		if(callback == null)
			callback = new ApiCallbackAdapter<Map<String, List<PurchaseResultLog>>>() {

				@Override
				public void onError(Throwable e) {
					delegate.onListPurchasedProductFail(e);
				}

				@Override
				public void onSuccess(Map<String, List<PurchaseResultLog>> map) {
					delegate.onListPurchasedProduct(map);
				}
			};
		return PPCore.getInstance().listPurchasedProduct(callback);
	}

	@Override
	public final boolean listStorageKey(ApiCallback<List<String>> callback) {
		if(callback == null)
			callback = new ApiCallbackAdapter<List<String>>() {

				@Override
				public void onError(Throwable e) {
					delegate.onListStorageKeyFail(e);
				}

				@Override
				public void onSuccess(List<String> list) {
					delegate.onListStorageKey(list);
				}
			};

		return PPCore.getInstance().listStorageKey(callback);
	}

	@Override
	public final boolean listVaAccounts(ApiCallback<List<VaAccount>> callback) {
		if(callback == null)
			callback = new ApiCallbackAdapter<List<VaAccount>>() {

				@Override
				public void onError(Throwable e) {
					delegate.onListVaAccountsFail(e);
				}

				@Override
				public void onSuccess(List<VaAccount> list) {
					delegate.onListVaAccounts(list);
				}
			};
		return PPCore.getInstance().listVaAccounts(callback);
	}

	@Override
	public final void listVaCategoryProducts(final String productCategory,
			ApiCallback<List<VaProduct>> callback) {

		if(callback == null)
			callback = new ApiCallbackAdapter<List<VaProduct>>() {

				@Override
				public void onError(Throwable e) {
					delegate.onListVaCategoryProductsFail(productCategory, e);
				}

				@Override
				public void onSuccess(List<VaProduct> list) {
					delegate.onListVaCategoryProducts(productCategory, list);
				}
			};

		PPCore.getInstance().listVaCategoryProducts(productCategory, callback);
	}

	@Override
	public final boolean listVaChargeHistory(long accountId,
			PagingParam pagingOption, ApiCallback<PagingList<VaChargeHistory>> callback) {
		if(callback == null)
			callback = new ApiCallbackAdapter<PagingList<VaChargeHistory>>() {

				@Override
				public void onError(Throwable e) {
					delegate.onListVaChargeHistoryFail(e);
				}

				@Override
				public void onSuccess(PagingList<VaChargeHistory> list) {
					delegate.onListVaChargeHistory(list);
				}
			};

		return PPCore.getInstance().listVaChargeHistory(accountId, pagingOption, callback);
	}

	@Override
	public final void listVaProducts(ApiCallback<List<VaProduct>> callback) {
		if(callback == null)
			callback = new ApiCallbackAdapter<List<VaProduct>>() {

				@Override
				public void onError(Throwable e) {
					delegate.onListVaProductsFail(e);
				}

				@Override
				public void onSuccess(List<VaProduct> list) {
					delegate.onListVaProducts(list);
				}
			};

		PPCore.getInstance().listVaProducts(callback);
	}

	@Override
	public final boolean loadStorageData(final String key, ApiCallback<Storage> callback) {
		if(callback == null)
			callback = new ApiCallbackAdapter<Storage>() {

				@Override
				public void onError(Throwable e) {
					delegate.onLoadStorageDataFail(key, e);
				}

				@Override
				public void onSuccess(Storage storage) {
					// The delegate gets the key and the storage's data field, not the Storage
					// object.
					delegate.onLoadStorageData(key, storage.data);
				}
			};
		return PPCore.getInstance().loadStorageData(key, callback);
	}

	/**
	 * When logged out, this triggers a silent login with REQ_ACTION_ACHIEVEMENT. On success,
	 * handleAutologinResultForStandalone calls this method again, and then it passes the login
	 * check.
	 */
	@Override
	public final void openAchievement(Activity activity) {
		if(!isLogin()){
			autoLogin(activity, -1, UIHelper.REQ_ACTION_ACHIEVEMENT, null);
		}else{
			UIHelper.resetScreenOrientation();

			Intent intent = new Intent(activity, PPAchievementMain.class);
			intent.putExtra("APP_ID", PPCore
					.getInstance().getConfig().appId);
			intent.putExtra("WHITELABEL", true);
			// NEW_TASK with CLEAR_TOP brings an existing achievement screen to the front instead
			// of stacking another one.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(intent);

			// Called after startActivity, once the screen has been requested.
			delegate.onBrareNoAppear(PPDelegate.UIType.ACHIEVEMENT);
		}
	}



    // Runs the action requested through autoLogin once the login has succeeded
    protected final void handleAutologinResultForStandalone(Activity act, int reqAction, Serializable reqActionOption) {
        // reqAction values other than these four do nothing, including REQ_ACTION_NOTHING.
        switch (reqAction) {
            case UIHelper.REQ_ACTION_DASHBOARD:
                // Any option that is not a TabId, null included, falls back to openDashboard(act),
                // which opens the Game tab.
                if (reqActionOption instanceof BrareNoMain.TabId)
                    this.openDashboard(act, (BrareNoMain.TabId) reqActionOption);
                else
                    this.openDashboard(act);
                break;
            case UIHelper.REQ_ACTION_ACHIEVEMENT:
                this.openAchievement(act);
                break;
            case UIHelper.REQ_ACTION_LEADERBOARD:
                this.openLeaderboard(act);
                break;
            case UIHelper.REQ_ACTION_LEADERBOARD_DIRECT:
                // REQ_ACTION_LEADERBOARD_DIRECT expects reqActionOption to be the Long boxed by
                // openLeaderboard(Activity, long).
                this.openLeaderboard(act, ((Long) reqActionOption).longValue());
                break;
        }
    }

	@Override
	public final void openDashboard(Activity activity) {
		// Game is the default tab.
		openDashboard(activity, BrareNoMain.TabId.Game);
	}

	@Override
	public final void openDashboard(Activity activity, BrareNoMain.TabId openTabId) {

		if(!isLogin()){
			// openTabId is passed as the replay option, so the 1122001 replay opens the
			// requested tab.
			autoLogin(activity, -1, UIHelper.REQ_ACTION_DASHBOARD, openTabId);
		}else{
			// An anonymous member is sent to the anonymous-merge screen instead, with the
			// requested tab and nickname, and the dashboard is not opened here.
			if (PPCore.getInstance().getLoginMember().getAnonymousYn() == YN.Y) {
				UIHelper.openAnonymousMerge(activity, UIHelper.REQ_CODE_ANONY_MERGE_SHOW_DASHBOARD, openTabId, PPCore.getInstance().getLoginMember().getNickname());
				return;
			}

			UIHelper.openDashboard(activity, openTabId);
		}
	}

	@Override
	public final void openLeaderboard(Activity activity) {
		// Same login-then-replay path as openAchievement, with REQ_ACTION_LEADERBOARD.
		if(!isLogin()){
			autoLogin(activity, -1, UIHelper.REQ_ACTION_LEADERBOARD, null);
		}else{
			UIHelper.resetScreenOrientation();

			Intent intent = new Intent(activity, PPLeaderBoardList.class);
			intent.putExtra("APP_ID", PPCore
					.getInstance().getConfig().appId);
			intent.putExtra("WHITELABEL", true);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(intent);

			delegate.onBrareNoAppear(PPDelegate.UIType.LEADERBOARD);
		}
	}

	@Override
	public final void openLeaderboard(Activity activity, long boardSrl) {
		if(!isLogin()){
            // The board serial is boxed into a Long so it can travel as the Serializable replay
            // option and be unboxed in handleAutologinResultForStandalone.
            Serializable reqActionOption = Long.valueOf(boardSrl);
			autoLogin(activity, -1, UIHelper.REQ_ACTION_LEADERBOARD_DIRECT, reqActionOption);
		}else{

			Intent intent = new Intent(activity, PPLeaderBoard.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("APP_ID", PPCore
					.getInstance().getConfig().appId);
			intent.putExtra("BOARD_SRL", boardSrl);
			intent.putExtra("WHITELABEL", true);

			// Started from the application context instead of the activity; the
			// FLAG_ACTIVITY_NEW_TASK set above is what Android needs to start an activity from a
			// non-activity context.
			activity.getApplicationContext().startActivity(intent);

			delegate.onBrareNoAppear(PPDelegate.UIType.LEADERBOARD);
		}
	}

	/**
	 * Returns false when no banners were loaded. Otherwise it shows one banner and discards the
	 * list, so later calls return false until init fetches again.
	 */
	@Override
	public final boolean openPromotionBanner(Activity activity) {
		if(promotionBannerList == null || promotionBannerList.size() == 0){
			return false;
		}else{


			// With several banners, the current time in milliseconds modulo the list size picks
			// one. For example, size 3 at time 1000 gives 1000 % 3 = 1, the second banner.
			AppBanner banner = promotionBannerList.size() > 1 ? promotionBannerList.get((int) (System.currentTimeMillis() % promotionBannerList.size())) : promotionBannerList.get(0);
			UIHelper.showAppBanner(activity, banner);

			// Dropping the list ensures at most one banner is shown per fetch.
			if(promotionBannerList != null)
				promotionBannerList = null;

			return true;
		}

	}

	/**
	 * Unlike the open* screens, this does not start a login; it just returns false when logged
	 * out. The payment screen reports back through the activity's onActivityResult with
	 * requestCode.
	 */
	@Override
	public final boolean openPurchaseCashView(Activity activity,
			long commandNo, int requestCode) {
		if(!isLogin()){
			return false;
		}else{
			Intent intent = new Intent(activity, PPPaymentActivity.class);
			intent.putExtra("WHITELABEL", true);
			// VCASH here and APP in openPurchaseItemView is the only thing telling
			// PPPaymentActivity which kind of product commandNo refers to.
			intent.putExtra("PRODUCT_TYPE", ProductBase.ProductType.VCASH);
			intent.putExtra("PRODUCT_ID", commandNo);
			activity.startActivityForResult(intent, requestCode);

			delegate.onBrareNoAppear(PPDelegate.UIType.PAYMENT);

			return true;
		}
	}

	@Override
	public final boolean openPurchaseItemView(Activity activity,
			long commandNo, String gameAuth, int requestCode) {
		if(!isLogin()){
			return false;
		}else{
			Intent intent = new Intent(activity, PPPaymentActivity.class);
			intent.putExtra("WHITELABEL", true);
			intent.putExtra("PRODUCT_TYPE", ProductBase.ProductType.APP);
			intent.putExtra("PRODUCT_ID", commandNo);
			// Only the item purchase passes the game auth string.
			intent.putExtra("GAMEAUTH", gameAuth);
			activity.startActivityForResult(intent, requestCode);

			delegate.onBrareNoAppear(PPDelegate.UIType.PAYMENT);

			return true;
		}
	}

	@Override
	public final void openSignUp(Activity activity, int requestCode) {
		UIHelper.openSignUp(activity, requestCode);
	}

	@Override
	public final boolean postAchievementStatus(final long achievementId,
			Achievement.Status status, ApiCallback<Achievement> callback) {
		if(callback == null)
			callback = new ApiCallbackAdapter<Achievement>() {
				@Override
				public void onError(Throwable e) {
					delegate.onPostAchievementStatusFail(achievementId, e);
				}

				@Override
				public void onSuccess(Achievement achievement) {
					delegate.onPostAchievementStatus(achievement);
				}
			};
		// PPCore method name used as it stands.
		return PPCore.getInstance().postAchivement(achievementId, status, callback);
	}

	@Override
	public final boolean postToSns(final SnsService svc, String message,
			ApiCallback<SnsService> callback) {
		if(callback == null)
			callback = new ApiCallbackAdapter<SnsService>() {

				@Override
				public void onError(Throwable e) {
					delegate.onPostToSnsFail(svc, e);
				}

				@Override
				public void onSuccess(SnsService service) {
					// Reports svc, the service captured from the arguments.
					delegate.onPostToSns(svc);
				}
			};

		// writeOnSns reports a Boolean. The converting wrapper replaces it with svc, so the
		// callback receives the service posted to whatever the boolean was.
		return PPCore.getInstance().writeOnSns(new ConvertingApiCallback<Boolean, SnsService>(callback) {
			@Override
			protected SnsService convert(Boolean model) {
				return svc;
			}
		}, svc, message);
	}

	@Override
	public final boolean purchaseCurrencyItem(final long accountId, final long productId, final int amount,
			ApiCallback<List<PurchaseResultLog>> callback) {
		// Built as a full ApiCallback with empty onPrepare and onAlreadyRunning instead of an
		// adapter; the effect is the same, delegate-only handling.
		if(callback == null)
			callback = new ApiCallback<List<PurchaseResultLog>>(){

				@Override
				public void onAlreadyRunning() {}

				@Override
				public void onError(Throwable e) {
					delegate.onPurchaseCurrencyItemFail(accountId, productId, amount, e);

				}

				@Override
				public void onPrepare() {}

				@Override
				public void onSuccess(List<PurchaseResultLog> list) {
					delegate.onPurchaseCurrencyItem(list);
				}
			};
		// This overload, with an amount, yields a list of logs; the one without an amount yields a
		// single log.
		return PPCore.getInstance().purchaseCurrencyItem(accountId, productId, amount, callback);
	}

	@Override
	public final boolean purchaseCurrencyItem(final long accountId, final long productId,
			ApiCallback<PurchaseResultLog> callback) {

		if(callback == null)
			callback = new ApiCallbackAdapter<PurchaseResultLog>() {
				@Override
				public void onError(Throwable e) {
					delegate.onPurchaseCurrencyItemFail(accountId, productId, e);
				}

				@Override
				public void onSuccess(PurchaseResultLog log) {
					delegate.onPurchaseCurrencyItem(log);
				}
			};
		return PPCore.getInstance().purchaseCurrencyItem(accountId, productId, callback);
	}

	@Override
	public final boolean saveStorageData(final String key, String data, ApiCallback<Boolean> callback) {
		if(callback == null)
			callback = new ApiCallbackAdapter<Boolean>() {

				@Override
				public void onError(Throwable e) {
					delegate.onSaveStorageDataFail(key, e);
				}

				@Override
				public void onSuccess(Boolean saved) {
					delegate.onSaveStorageData(key);
				}
			};

		return PPCore.getInstance().saveStorageData(key, data, callback);
	}

	@Override
	public final void setBgImage(String dialogBgImagePath,
			BgTileMode dialogBgTileMode) {
		// Only stored here; the getters return these values unchanged.
		this.dialogBgImagePath = dialogBgImagePath;
		this.dialogBgTileMode = dialogBgTileMode;
	}

	@Override
	public final void setDelegate(PPDelegate delegate) {
		// A null argument keeps the current delegate, but it is still passed to PPCore as the
		// status listener.
		if(delegate != null)
			this.delegate = delegate;
		PPCore.getInstance().setStatusListener(delegate);
	}

	@Override
	public final void setLocation(String location) {
		PPCore.getInstance().setAreaName(location);
	}

	@Override
	public final boolean submitScore(final ScorePostParam param, ApiCallback<ScorePostResult> callback) {
		if(callback == null)
			callback = new ApiCallbackAdapter<ScorePostResult>() {
				@Override
				public void onError(Throwable e) {
					// The failure report reads param.boardSrl, so param must not be null when the
					// default callback is used.
					delegate.onSubmitScoreFail(param.boardSrl, e);
				}

				@Override
				public void onSuccess(ScorePostResult result) {
					delegate.onSumbitScore(result);
				}
			};
		return PPCore.getInstance().postScore(param, callback);
	}

	@Override
	public final boolean useVaPoint(final long accountId, final long cash, final long point,
			final long mileage, final String useReason,
			ApiCallback<VaAccount> callback) {

		if(callback == null)
			callback = new ApiCallbackAdapter<VaAccount>() {

				@Override
				public void onError(Throwable e) {
					delegate.onUseVaPointFail(accountId, cash, point, mileage, useReason, e);
				}

				@Override
				public void onSuccess(VaAccount account) {
					delegate.onUseVaPoint(account);
				}
			};
		// PPCore takes the callback first, before the account and amount arguments.
		return PPCore.getInstance().useVaAccountPoint(callback, accountId, cash, point, mileage, useReason);

	}

	@Override
	public final boolean validatePayinfo(ApiCallback<Boolean> callback,
			final String transactionId, final String purchaseInfo) {
		if(callback == null)
			callback = new ApiCallbackAdapter<Boolean>() {

				@Override
				public void onError(Throwable e) {
					delegate.onValidatePayinfoFail(transactionId, e);
				}

				@Override
				public void onSuccess(Boolean valid) {
					delegate.onValidatePayinfo(transactionId, valid);
				}
			};
		return PPCore.getInstance().validatePayinfo(callback, transactionId, purchaseInfo);
	}


	/**
	 * Internal login used by the open* methods, with reqAction and its option naming the screen to
	 * reopen on success. It does not touch autoLoginError, so handleAutoLoginResult never sees
	 * these attempts.
	 */
	private void autoLogin(final Activity act, final int reqCode, final int reqAction, final Serializable reqActionOption) {
		// After an explicit logout, silent login is skipped and the login dialog opens directly in
		// the SignUp flow, carrying the action to replay.
		if(PPCore.getInstance().isIntentionalLogout()){
			UIHelper.openLoginDialogAfterAutoLogin(act, MembershipProcessController.LoginFlow.SignUp, reqCode, reqAction, reqActionOption);
		}else{
			// The request code is always -1 here, whatever reqCode holds.
			AutologinCallback callback = new InteralAutologinCallbackImpl(act, -1, reqAction, reqActionOption);

			PPCore.getInstance().autoLogin(callback);
		}
	}

	/**
	 * States of the public auto-login. NOT_TRIED is both the initial state and the state after a
	 * result has been reported.
	 */
	enum AutoLoginResult{
		NOT_TRIED, OK, ONGOING, ERR_ADULT_AUTH, ERR_PASSWD_NEEDED, ERR_FAIL, ERR_MEMBER_MERGE
	}

	/**
	 * Base auto-login callback that only informs the delegate. Each failure reaches onLoginFail
	 * with true as the first argument; adult-auth, merge and password cases are wrapped in an
	 * ApiFailException carrying the matching ErrorCode.
	 */
	class AutologinCallbackImpl implements AutologinCallback {
		@Override
		public void onAdultAuthRequired(Member member) {

			delegate.onLoginFail(true, new ApiFailException(ErrorCode.API_ERR_AUTH_ADULT, null));
		}

		@Override
		public void onFail(Throwable e) {
			delegate.onLoginFail(true, e);
		}

		@Override
		public void onLoginSuccess(Member member) {
			delegate.onLogin(member);
		}

		@Override
		public void onMemberMergeNeeded(String phoneNo, String countryCode, String email) {
			delegate.onLoginFail(true, new ApiFailException(ErrorCode.API_ERR_AUTH_ACCOUNT_MERGE_REQUIRE, null));
		}

		@Override
		public void onPasswdNeeded(String phoneNo, String countryCode, String email) {
			// The phone number, country code and email are stored in LoginControllerDataStore
			// before the failure is reported.
			LoginControllerDataStore.saveFirstRunInfo(phoneNo, countryCode, email);
			delegate.onLoginFail(true, new ApiFailException(ErrorCode.API_ERR_AUTH_NEED_PASSWORD, null));
		}
	}

	/**
	 * Adds UI to the base callback. Each failure first notifies the delegate through super, then
	 * opens the login dialog in the matching flow, passing reqAction and its option along. Success
	 * replays the action directly.
	 */
	class InteralAutologinCallbackImpl extends AutologinCallbackImpl {
		/**
		 * Captured at construction so the callbacks, which arrive later, know which activity to
		 * use and which action to resume.
		 */
		final Activity act;
		final int reqCode;
        final int reqAction;
        final Serializable reqActionOption;


        public InteralAutologinCallbackImpl(Activity act, int reqCode, int reqAction, Serializable reqActionOption) {
            super();
            this.act = act;
            this.reqCode = reqCode;
            this.reqAction = reqAction;
            this.reqActionOption = reqActionOption;
        }

        @Override
		public void onAdultAuthRequired(Member member) {
			super.onAdultAuthRequired(member);
			UIHelper.openLoginDialogAfterAutoLogin(act, MembershipProcessController.LoginFlow.AutoLoginAdultAuth, reqCode, reqAction, reqActionOption);
		}

		@Override
		public void onFail(Throwable e) {
			super.onFail(e);
            // A plain failure falls back to the SignUp flow, the same flow used for member merge.
            UIHelper.openLoginDialogAfterAutoLogin(act, MembershipProcessController.LoginFlow.SignUp, reqCode, reqAction, reqActionOption);
		}

		@Override
		public void onLoginSuccess(Member member) {
			super.onLoginSuccess(member);
            // Runs only after super has reported the login to the delegate; the replayed open*
            // call now finds isLogin true.
            handleAutologinResultForStandalone(act, reqAction, reqActionOption);
		}

		@Override
		public void onMemberMergeNeeded(String phoneNo, String countryCode, String email) {
			super.onMemberMergeNeeded(phoneNo, countryCode, email);
			UIHelper.openLoginDialogAfterAutoLogin(act, MembershipProcessController.LoginFlow.SignUp, reqCode, reqAction, reqActionOption);
		}

		@Override
		public void onPasswdNeeded(String phoneNo, String countryCode, String email) {
			super.onPasswdNeeded(phoneNo, countryCode, email);
			// The password flow can use the first-run info that super stored just before.
			UIHelper.openLoginDialogAfterAutoLogin(act, MembershipProcessController.LoginFlow.AutoLoginFirstRunPassword, reqCode, reqAction, reqActionOption);
		}
	}


}
