/*
 * Acts as the single entry point for a game platform client: each public method builds a parameter
 * map and sends one request, or a composite of several, through RequestProcessor on an AsyncTask,
 * then reports the outcome to an ApiCallback on the UI thread. Login, auto-login, adult
 * authentication and registration all store the session: the access token in a field and in
 * SharedPreferences, the logged-in member, the adult-auth flag and the SNS connection map.
 * onLogout clears that session, and it also runs when any request routed through
 * executeCallbackRequest or executeCompositeReq fails with TokenExpiredException. Scores and
 * achievements posted while logged out are kept in ScoreRecorder and uploaded in bulk after the
 * next successful login or registration. init must run before getInstance, and many member-only
 * methods return false without sending anything or calling the callback when nobody is logged in.
 */
package com.brareno.core.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.brareno.core.ApiCallback;
import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.ErrorCode;
import com.brareno.core.LogLevel;
import com.brareno.core.PPConfig;
import com.brareno.core.PPStatusListener;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.exception.TaskCanceledException;
import com.brareno.core.exception.TokenExpiredException;
import com.brareno.core.internal.cache.Record;
import com.brareno.core.internal.cache.ScoreRecorder;
import com.brareno.core.internal.model.App;
import com.brareno.core.internal.model.AppBanner;
import com.brareno.core.internal.model.AutologinCallback;
import com.brareno.core.internal.model.FriendCompare;
import com.brareno.core.internal.model.FriendRequest;
import com.brareno.core.internal.model.LoginResult;
import com.brareno.core.internal.model.MemberAttirbuteDupCheckResult;
import com.brareno.core.internal.model.MemberAttribute;
import com.brareno.core.internal.model.MemberInfo;
import com.brareno.core.internal.model.Messages;
import com.brareno.core.internal.model.Notice;
import com.brareno.core.internal.model.PaymentRequestInfo;
import com.brareno.core.internal.model.RegisterResult;
import com.brareno.core.internal.model.SnsRegInfo;
import com.brareno.core.internal.model.SnsServiceToken;
import com.brareno.core.internal.request.BasicJsonUrlRequest;
import com.brareno.core.internal.request.CompositeReqItem;
import com.brareno.core.internal.request.CompositeUrlRequest;
import com.brareno.core.internal.request.HttpMethod;
import com.brareno.core.internal.request.ImageUploadRequest;
import com.brareno.core.internal.request.RequestFactory;
import com.brareno.core.internal.request.RequestProcessor;
import com.brareno.core.internal.request.TwitterConnRequest;
import com.brareno.core.internal.request.UrlRequest;
import com.brareno.core.internal.request.dto.CompositeRespItem;
import com.brareno.core.internal.task.RequestDeduplicator;
import com.brareno.core.internal.util.Cache;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.Achievement;
import com.brareno.core.model.AppProduct;
import com.brareno.core.model.BasicMember;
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

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The constructor is private, so the only instance is the one init creates and getInstance hands
 * out.
 */
public final class PPCore {
	/**
	 * Each call builds a fresh instance and replaces the previous one, so login state, the SNS map
	 * and cached members from an earlier init are dropped; the static config is replaced as well
	 * because the constructor assigns it.
	 */
	public static synchronized void init(Context ctx, PPConfig config, Handler handler, PPStatusListener listener) {
		instance = new PPCore(ctx, config, handler, listener);
		Cache.cleanup();

		new Thread(new Runnable() {
			@Override
			public void run() {
			}
		}).start();
	}

	/**
	 * Shares the class lock with init, so a caller either gets the fully constructed instance or
	 * the IllegalStateException thrown before init has run.
	 */
	public static synchronized PPCore getInstance() {
		if (instance == null) {
			throw new IllegalStateException();
		}
		return instance;
	}

	/**
	 * Keys inside the private preferences file named by KEY_SHARED_PREF; the token key holds the
	 * last access token saved by a login, and the notice key marks the membership notice as read.
	 */
	private static final String KEY_ACCESSTOKEN = "pp_token";
	private static final String KEY_VIEW_NOTICE = "pp_view_notice";
	private static final String KEY_SHARED_PREF = "pp_shared";

	/**
	 * Offline store for scores and achievements recorded while logged out; submitScoreDump and
	 * submitAchievementDump read it after login, and DumpCallback clears it.
	 */
	ScoreRecorder dbService;
	private Context ctx;
	private Handler handler;
	RequestProcessor reqProcessor;
	PPStatusListener statusListener;

	/**
	 * Static so that the static isLoggable can read the log level without an instance; it is null
	 * until the first init assigns it in the constructor.
	 */
	private static PPCore instance = null;
	private static PPConfig config = null;

	private UdidManager udidManager;
	/**
	 * Set by LoginCallback and register from the server result and cleared by onLogout; logout
	 * only contacts the server while this is non-null.
	 */
	private String accessToken = null;
	/**
	 * A non-null value is the sole test isLoggedIn uses, so every member-only guard in this class
	 * depends on this field rather than on the token.
	 */
	Member loginMember;
	/**
	 * Lazily made copy returned by getLoginMember; every code path that replaces or edits
	 * loginMember sets this to null so that the next getLoginMember call copies the new state.
	 */
	Member clone;
	/**
	 * When set, postScore sends it under the key addr with each score.
	 */
	private String areaName = null;

	/**
	 * Keyed by SnsService name; an entry becomes true from a login result or registerSnsToken,
	 * false after unregisterSnsToken, and is removed by updateSnsStatusByError or onLogout.
	 * isSnsConnected treats a missing key as not connected.
	 */
	Map<String, Boolean> snsConnStatus = new ConcurrentHashMap<String, Boolean>();

	/**
	 * Overwritten from each login-type result and read by AutologinAdapter to choose between its
	 * success and adult-auth events.
	 */
	private AtomicBoolean requireAdultAuth = new AtomicBoolean(false);

	/**
	 * ctx must be assigned before UdidManager is created, because its initializer reads and writes
	 * preferences through ctx; config is assigned before the RequestProcessor takes its target
	 * server.
	 */
	private PPCore(Context ctx, PPConfig config, Handler handler, PPStatusListener statusListener) {
		this.ctx = ctx;
		PPCore.config = config;
		this.handler = handler;
		this.statusListener = statusListener;

		udidManager = new UdidManager();
		dbService = new ScoreRecorder((byte) 0);
		reqProcessor = new RequestProcessor(config.targetServer);
	}

	/**
	 * The result goes through LoginResultCallback, so a successful check replaces the token and
	 * member exactly as a login would.
	 */
	public synchronized AsyncTask<UrlRequest<LoginResult, String>, Integer, LoginResult> authAdult(ApiCallback<Member> callback, String name, String ssn1, String ssn2) {
		Map<String, Object> params = Util.newMap();

		params.put("name", name);
		params.put("ssn1", ssn1);
		params.put("ssn2", ssn2);

		return executeCallbackRequest(new LoginResultCallback(callback), RequestFactory.ADULT_AUTH, params);
	}

	/**
	 * 자동 로그인을 시도한다.<br/>
	 * 로그인에 성공하면 {@link ApiCallback#onSuccess} 으로 로그인한 멤버 정보가 전달된다.
	 */
	public void autoLogin(final ApiCallback<Member> callback) {
		// Sends the saved token as check_token (null when none was saved) along with the device
		// hash, OS and app versions, locale and the rooted flag; config entries are merged
		// afterwards, so a config key with the same name overwrites these values.
		Map<String, Object> params = Util.newMap("udid", udidManager.udid, "check_token",
				getPref(KEY_ACCESSTOKEN), "os_ver", Build.VERSION.RELEASE, "app_ver", getAppVersion(),
				"locale", Util.getLocaleCode(), "jailbreak_yn", isRootedDevice().toString());
		params.putAll(config.toMap());

		// LoginResultCallback stores the session before the caller's callback receives the member.
		executeCallbackRequest(new LoginResultCallback(callback), RequestFactory.AUTO_LOGIN, params);
	}

	/**
	 * 이전 회원의 액세스 토큰으로 자동 로그인시도를 한다.
	 */
	public void autoLogin(final AutologinCallback callback) {
		// AutologinAdapter is wrapped inside LoginResultCallback by the other overload, so the
		// session and adult-auth flag are already updated when the adapter's onSuccess runs.
		autoLogin(new AutologinAdapter(callback));
	}

	/**
	 * 닉네임, 이메일 등 중복체크 데이터 타입
	 */
	public boolean checkDuplicate(ApiCallback<MemberAttirbuteDupCheckResult> callback, MemberAttribute attr, String value) {
		BasicJsonUrlRequest request;
		Map<String, Object> reqParams;

		switch (attr) {
			case NICKNAME:
				request = RequestFactory.ACCT_NICK_CHECK_DUP;
				reqParams = Util.newMap("nickname", value);
				break;
			case EMAIL:
				request = RequestFactory.ACCT_EMAIL_CHECK_DUP;
				reqParams = Util.newMap("email", value);
				break;
			default:
				return false;
		}

		executeCallbackRequest(callback, request, reqParams);
		return true;
	}

	/**
	 * Sends three GET sub-requests in one composite; the ids pay_check, app and product must match
	 * the keys read in onSuccess. isApp chooses between the app product and the virtual-currency
	 * product lookup.
	 */
	public boolean checkFirstPayment(final ApiCallback<PaymentRequestInfo> callback, long productId, boolean isApp) {

		if (!isLoggedIn()) {
			return false;
		} else {
			CompositeUrlRequest cReq = new CompositeUrlRequest(HttpMethod.GET);
			cReq.addReqItem(new CompositeReqItem("pay_check", RequestFactory.INAPP_MEMBER_PAYINFO, Util.newMap(
					"pay_type", config.optionalConfig.pg.name(), "currency", config.targetCountry.currency)));
			long appId = getConfig().appId;
			cReq.addReqItem(new CompositeReqItem("app", RequestFactory.APP_INFO, Util.newMap("app_id", appId)));
			cReq.addReqItem(new CompositeReqItem("product", isApp ? RequestFactory.APP_PRODUCT_GET
					: RequestFactory.VA_PRODUCT_GET, Util.newMap("app_id", appId, "product_id", productId)));

			ApiCallback<Map<String, CompositeRespItem>> wrappedCB = new WrappedApiCallback<PaymentRequestInfo, Map<String, CompositeRespItem>>(
					callback) {

				@Override
				public void onSuccess(Map<String, CompositeRespItem> respSet) {

					// The payment info from pay_check is the object handed back, enriched with the
					// product and with the app's title from the other two items.
					PaymentRequestInfo payReq = (PaymentRequestInfo) respSet.get("pay_check").getResultObject();
					payReq.setProduct((ProductBase) respSet.get("product").getResultObject());
					payReq.setAppName(((App) respSet.get("app").getResultObject()).getAppTitle());

					getOrignial().onSuccess(payReq);

				}
			};

			executeCompositeReq(wrappedCB, cReq, null);
			return true;
		}
	}

	/**
	 * The same composite as checkFirstPayment plus a fingerprint item, whose pay_type is fixed to
	 * CARD; a productType equal to app selects the app product lookup, and any other value selects
	 * the virtual-currency product.
	 */
	public boolean checkFirstPaymentWithFingerprint(final ApiCallback<PaymentRequestInfo> callback, long productId,
			String productType, String tid) {

		if (!isLoggedIn()) {
			return false;
		} else {
			CompositeUrlRequest cReq = new CompositeUrlRequest(HttpMethod.GET);
			cReq.addReqItem(new CompositeReqItem("pay_check", RequestFactory.INAPP_MEMBER_PAYINFO, Util.newMap(
					"pay_type", config.optionalConfig.pg.name(), "currency", config.targetCountry.currency)));
			cReq.addReqItem(new CompositeReqItem("fingerprint",
					RequestFactory.INAPP_PURCHASE_GENERATE_FINGERPRINT, Util.newMap("product_id", productId,
							"product_type", productType, "pay_type", "CARD", "lang", Util.getLocaleCode().getLangCd(),
							"tid", tid)));
			cReq.addReqItem(new CompositeReqItem("app", RequestFactory.APP_INFO, Util.newMap("app_id", getConfig().appId)));
			cReq.addReqItem(new CompositeReqItem("product",
					productType.equals("app") ? RequestFactory.APP_PRODUCT_GET : RequestFactory.VA_PRODUCT_GET, Util.newMap(
							"app_id", config.appId, "product_id", productId)));

			ApiCallback<Map<String, CompositeRespItem>> wrappedCB = new WrappedApiCallback<PaymentRequestInfo, Map<String, CompositeRespItem>>(
					callback) {

				@Override
				public void onSuccess(Map<String, CompositeRespItem> respSet) {

					PaymentRequestInfo payReq = (PaymentRequestInfo) respSet.get("pay_check").getResultObject();
					// The fingerprint item's result is attached to the payment info as a string
					// map.
					payReq.setPaymentRequestFingerprint((HashMap<String, String>) respSet.get("fingerprint").getResultObject());
					payReq.setProduct((ProductBase) respSet.get("product").getResultObject());
					payReq.setAppName(((App) respSet.get("app").getResultObject()).getAppTitle());

					getOrignial().onSuccess(payReq);
				}
			};

			executeCompositeReq(wrappedCB, cReq, null);
			return true;
		}
	}

	/**
	 * 패스워드를 체크한다.
	 */
	public void checkPassword(ApiCallback<Boolean> callback, String passwd) {
		executeCallbackRequest(callback, RequestFactory.MEMBER_CHECK_PASSWD, Util.newMap("passwd", passwd));
	}

	public void compareWithFriend(ApiCallback<FriendCompare> callback, final long friendId, final long appId) {
		executeCallbackRequest(callback, RequestFactory.APP_COMPARE_FRND, Util.newMap("member_id", friendId, "app_id",
				appId));
	}

	/**
	 * POSTs the consume call together with a product lookup; PurchaseResultLogCallback attaches
	 * the product from the info item to the purchase log from the consume item.
	 */
	public boolean consumeProduct(final long productId, final long buyId, final ApiCallback<PurchaseResultLog> callback) {
		if (!isLoggedIn()) {
			return false;
		} else {
			CompositeUrlRequest cReq = new CompositeUrlRequest(HttpMethod.POST);
			cReq.addReqItem(new CompositeReqItem("consume", RequestFactory.INAPP_PURCHASE_CONSUME, Util.newMap("app_id",
					getConfig().appId, "product_id", productId, "buy_id", buyId)));
			cReq.addReqItem(new CompositeReqItem("info", RequestFactory.APP_PRODUCT_GET, Util.newMap("app_id",
					getConfig().appId, "product_id", productId)));

			ApiCallback<Map<String, CompositeRespItem>> wrappedCB = new PurchaseResultLogCallback(callback, "consume",
					"info");

			executeCompositeReq(wrappedCB, cReq, null);
			return true;
		}
	}

	public void deleteFriend(ApiCallback<Boolean> callback, long frnd_id) {
		executeCallbackRequest(callback, RequestFactory.FRND_DELETE, Util.newMap("frnd_id", frnd_id));
	}

	/**
	 * 친구요청을 수락한다.
	 */
	public void acceptFriendRequest(final ApiCallback<Boolean> callback, long memberId) {
		// Runs its own AsyncTask against RequestProcessor with a 13000 ms timeout instead of
		// executeCallbackRequest, so onPrepare is not called and a TokenExpiredException does not
		// log the member out.
		new AsyncTask<Map<String, Object>, Integer, Boolean>() {
			private Throwable error;

			@Override
			protected Boolean doInBackground(Map<String, Object>... params) {
				try {
					return reqProcessor.processRequest(RequestFactory.FRND_REQUEST_ACCEPT, params[0], 13000);
				} catch (Exception e) {
					error = e;
					return null;
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// An exception from doInBackground is kept in error and checked here, so onError
				// and onSuccess are mutually exclusive; on success the Boolean from the server is
				// passed through unchanged.
				if (error != null) {
					callback.onError(error);
					return;
				}
				callback.onSuccess(result);
			}
		}.execute(Util.newMap("member_id", memberId));
	}

	/**
	 * 친구요청을 거절한다.
	 */
	public void denyFriendRequest(final ApiCallback<Boolean> callback, long memberId) {
		// Built like acceptFriendRequest, with the same direct processing, the same 13000 ms
		// timeout and no token-expiry handling.
		new AsyncTask<Map<String, Object>, Integer, Boolean>() {
			private Throwable error;

			@Override
			protected Boolean doInBackground(Map<String, Object>... params) {
				try {
					return reqProcessor.processRequest(RequestFactory.FRND_REQUEST_DENY, params[0], 13000);
				} catch (Exception e) {
					error = e;
					return null;
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (error != null) {
					callback.onError(error);
					return;
				}
				// Only an explicit TRUE notifies the listener, with the value 0; a false or null
				// result reaches the caller without a listener event.
				if (Boolean.TRUE.equals(result))
					statusListener.onFriendRequestChanged(0);
				callback.onSuccess(result);
			}
		}.execute(Util.newMap("member_id", memberId));
	}

	/**
	 * Public counterpart of executeCallbackRequest for composite requests; reqParams goes to
	 * RequestProcessor as given, and every caller in this class passes null.
	 */
	public void executeCompositeReq(final ApiCallback<Map<String, CompositeRespItem>> callback,
			CompositeUrlRequest modelRequest, final Map<String, Object> reqParams) {
		new AsyncTask<CompositeUrlRequest, Integer, Map<String, CompositeRespItem>>() {
			private Throwable error;

			@Override
			protected Map<String, CompositeRespItem> doInBackground(CompositeUrlRequest... requests) {
				try {
					return reqProcessor.processRequest(requests[0], reqParams, 13000);
				} catch (Exception e) {
					error = e;
					return null;
				}
			}

			@Override
			protected void onPreExecute() {
				// Runs on the UI thread before the background work starts, so callbacks can
				// prepare their UI before any result arrives.
				callback.onPrepare();
			}

			@Override
			protected void onPostExecute(Map<String, CompositeRespItem> result) {
				// The local logout runs before onError, so the callback already sees the
				// logged-out state when it handles the expired-token error.
				if (error instanceof TokenExpiredException) {
					notifyTokenExpired();
				}
				if (error != null) {
					callback.onError(error);
				} else {
					callback.onSuccess(result);
				}
			}
		}.execute(modelRequest);
	}

	public void findPPMember(ApiCallbackAdapter<PagingList<MemberInfo>> callback, String query, String field,
			PagingParam pagingParam) {
		// Paging keys come first; the field and query entries are added afterwards and win if the
		// paging map uses the same names.
		Map<String, Object> reqParams = pagingParam.toMap();
		reqParams.put("field", field);
		reqParams.put("query", query);
		executeCallbackRequest(callback, RequestFactory.FIND_MEMBER_PP, reqParams);
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void getAchievements(ApiCallback<List<Achievement>> callback, long appId) {
		// Both endpoints take only app_id; login state alone decides which one is called.
		if (isLoggedIn()) {
			executeCallbackRequest(callback, RequestFactory.APP_ACHV_LIST_LOGIN, Util.newMap("app_id", appId));

		} else {
			executeCallbackRequest(callback, RequestFactory.APP_ACHV_LIST_NON_LOGIN, Util.newMap("app_id", appId));
		}
	}

	public void getAppList(ApiCallback<PagingList<App>> callback, PagingParam pagingParam) {
		Map<String, Object> reqParams = pagingParam.toMap();
		executeCallbackRequest(callback, RequestFactory.APPS, reqParams);
	}

	public void getAppProductInfo(long productId, ApiCallback<AppProduct> callback) {
		executeCallbackRequest(callback, RequestFactory.APP_PRODUCT_GET,
				Util.newMap("app_id", getConfig().appId, "product_id", productId));
	}

	/**
	 * Falls back to an empty string and logs a warning when the package lookup throws.
	 */
	public String getAppVersion() {
		String appVer = "";
		try {
			appVer = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		} catch (Exception e) {
			Log.w("pplus", "get package version failed", e);
		}

		return appVer;
	}

	public void getApps(ApiCallback<PagingList<App>> callback, PagingParam pagingParam) {
		Map<String, Object> reqParams = pagingParam.toMap();
		executeCallbackRequest(callback, RequestFactory.APPS, reqParams);
	}

	public String getAreaName() {
		return areaName;
	}

	public void getCommonGameList(ApiCallback<PagingList<App>> callback, long friendId, PagingParam pagingParam) {
		Map<String, Object> reqParams = pagingParam.toMap();
		reqParams.put("selector", "@common");
		reqParams.put("frnd_id", friendId);
		executeCallbackRequest(callback, RequestFactory.FRND_APPS, reqParams);
	}

	public PPConfig getConfig() {
		return config;
	}

	public Context getCtx() {
		return ctx;
	}

	public void getExclusiveGameList(ApiCallback<PagingList<App>> callback, long friendId, PagingParam pagingParam) {
		Map<String, Object> reqParams = pagingParam.toMap();
		reqParams.put("selector", "@friendonly");
		reqParams.put("frnd_id", friendId);
		executeCallbackRequest(callback, RequestFactory.FRND_APPS, reqParams);
	}

	public void getExternInfo(ApiCallbackAdapter<Map<String, SnsRegInfo>> callback) {
		executeCallbackRequest(callback, RequestFactory.EXTERN_SNS_INFO, null);
	}

	public void getFriendList(ApiCallback<PagingList<Friend>> callback, PagingParam pagingParam) {
		executeCallbackRequest(callback, RequestFactory.FRNDS, pagingParam.toMap());
	}

	/**
	 * Sends the same request as getFriendList, but returns false without sending when logged out.
	 */
	public boolean getFriend(ApiCallback<PagingList<Friend>> callback, PagingParam pagingParam) {
		if (isLoggedIn()) {
			executeCallbackRequest(callback, RequestFactory.FRNDS, pagingParam.toMap());
			return true;
		} else {
			return false;
		}
	}

	public void getFrndReqList(ApiCallback<PagingList<FriendRequest>> callback, PagingParam pagingParam) {
		Map<String, Object> reqParams = pagingParam.toMap();
		executeCallbackRequest(callback, RequestFactory.FRND_REQUEST_LIST, reqParams);
	}

	public boolean getGameFriendList(ApiCallback<PagingList<Friend>> callback, long appId, PagingParam pagingParam) {
		if (!isLoggedIn()) {
			return false;
		} else {
			Map<String, Object> reqParams = pagingParam.toMap();
			// A negative appId stands for the configured app, so -1 sends config.appId; zero and
			// positive ids are sent unchanged.
			reqParams.put("app_id", appId < 0 ? config.appId : appId);
			executeCallbackRequest(callback, RequestFactory.MEMBER_APP_FRNDS, reqParams);
			return true;
		}

	}

	public Handler getHandler() {
		return handler;
	}

	public void getLeaderboards(ApiCallback<List<LeaderboardMenu>> callback, long appId, String menuType) {
		// A null menuType defaults to @top before the request is built.
		if (menuType == null) {

			menuType = "@top";
		}
		executeCallbackRequest(callback, RequestFactory.APP_LB_LIST, Util.newMap("menu_id", menuType, "app_id", appId));

	}

	public void getLeaderboards(ApiCallback<List<LeaderboardMenu>> callback, String menuType) {

		getLeaderboards(callback, config.appId, menuType);
	}

	/**
	 * Synchronized so that two threads cannot build separate copies; repeated calls return the
	 * same clone until loginMember changes and clone is reset, and the result is null while logged
	 * out.
	 */
	public synchronized Member getLoginMember() {
		if (clone == null) {
			if (loginMember != null) {
				clone = loginMember.clone();
			}
		}
		return clone;
	}

	public void getMemberAppInfo(ApiCallback<MemberAppInfo> callback, final long appId, final long memberId) {
		executeCallbackRequest(callback, RequestFactory.MEMBER_APP_INFO,
				Util.newMap("app_id", appId, "member_id", memberId));

	}

	/**
	 * Needs a login because it fills in the member's own id and the configured app id.
	 */
	public boolean getMemberAppInfo(ApiCallback<MemberAppInfo> callback) {

		if (!isLoggedIn()) {

			return false;
		} else {
			getMemberAppInfo(callback, config.appId, loginMember.getMemberId());

			return true;
		}

	}

	public void getMemberAppList(ApiCallback<PagingList<App>> callback, final long memberId, PagingParam pagingParam) {
		Map<String, Object> reqParams = pagingParam.toMap();

		// Any id of 0 or below is sent as @self; for example -1, which getMemerId returns while
		// logged out, becomes @self.
		if (memberId > 0) {
			reqParams.put("member_id", memberId);
		} else {
			reqParams.put("member_id", "@self");
		}

		executeCallbackRequest(callback, RequestFactory.MEMBER_APPS, reqParams);

	}

	public long getMemerId() {
		// Returns -1 while nobody is logged in.
		return loginMember != null ? loginMember.getMemberId() : -1;
	}

	public void getMessage(ApiCallback<Messages> callback, long friendId, Date date) {
		Map<String, Object> params = Util.newMap("friend_id", friendId);
		// A given date is sent as epoch milliseconds; a null date sends @last instead.
		if (date != null) {
			params.put("date", date.getTime());
		} else {
			params.put("date", "@last");
		}

		executeCallbackRequest(callback, RequestFactory.MSG_LIST, params);
	}

	public void getMoreMessageList(ApiCallback<PagingList<Friend>> callback, Map<String, Object> reqParams) {
		executeCallbackRequest(callback, RequestFactory.MSG_FRNDS, reqParams);
	}

	public boolean getPayInfoChangeFingerprint(ApiCallback<HashMap<String, String>> callback, String tid) {
		if (!isLoggedIn()) {
			return false;
		} else {
			executeCallbackRequest(callback, RequestFactory.INAPP_CHANGE_PAYINFO_GENERATE_FINGERPRINT,
					Util.newMap("lang", Util.getLocaleCode().getLangCd(), "tid", tid));
			return true;
		}

	}

	public boolean getPayinfo(ApiCallback<Payment> callback, String tid) {
		if (!isLoggedIn()) {
			return false;
		} else {
			executeCallbackRequest(callback, RequestFactory.PAYINFO_LIST,
					Util.newMap("app_id", getConfig().appId, "tid", tid));
			return true;
		}
	}

	public void getPromotionBanner(ApiCallback<List<AppBanner>> callback) {
		// The server returns an array; this wrapper copies it into a list in the same order, and a
		// null array reaches the caller as null.
		executeCallbackRequest(new WrappedApiCallback<List<AppBanner>, AppBanner[]>(callback) {
			@Override
			public void onSuccess(AppBanner[] result) {
				if (result == null) {
					getOrignial().onSuccess(null);
				} else {
					List<AppBanner> bannerList = new ArrayList<AppBanner>(result.length);
					for (AppBanner banner : result) {
						bannerList.add(banner);
					}
					getOrignial().onSuccess(bannerList);
				}
			}
		}, RequestFactory.BANNER_INFO, Util.newMap("app_id", getConfig().appId));
	}

	public void getRecommFriendList(ApiCallback<PagingList<BasicMember>> callback, final String conCode,
			PagingParam pagingParam) {
		Map<String, Object> reqParams = pagingParam.toMap();
		reqParams.put("sns_cd", conCode);
		executeCallbackRequest(callback, RequestFactory.EXTERN_RECOMM_PP_FRIENDS, reqParams);
	}

	public void getTenpayToken(ApiCallbackAdapter<String> callback, ProductBase.ProductType productType, long productId,
			String tid, String gameAuth) {
		// gameAuth is added only when it is non-null, so the key is absent rather than null.
		Map<String, Object> reqParams = Util.newMap("product_type", productType.productPayType, "product_id",
				productId, "tid", tid);
		if (gameAuth != null) {
			reqParams.put("gameAuth", gameAuth);
		}

		executeCallbackRequest(callback, RequestFactory.TENPAY_GET_TOKEN, reqParams);
	}

	public AsyncTask<UrlRequest<SnsServiceToken, String>, Integer, SnsServiceToken> getTwitterToken(ApiCallback<SnsServiceToken> callback,
			String oauthToken, String oauthVerifier) {
		Map<String, Object> reqParams = TwitterConnRequest.makeParamMap(oauthToken, oauthVerifier);

		// Uses a 14000 ms timeout and the isTokenRevise path, so the task goes through
		// RequestDeduplicator on the handler.
		return executeCallbackRequest(callback, RequestFactory.TWT_ACCESS_TOKEN, reqParams, 14000, true);
	}

	public void getVaProduct(long productId, ApiCallback<VaProduct> callback) {
		executeCallbackRequest(callback, RequestFactory.VA_PRODUCT_GET,
				Util.newMap("app_id", getConfig().appId, "product_id", productId));
	}

	public void inviteSnsFriend(ApiCallback<Boolean> callback, SnsService conCode, String recipient, String message) {
		executeCallbackRequest(callback, RequestFactory.EXTERN_INVITE_SNS_FRND,
				Util.newMap("sns_cd", conCode.name(), "sns_user_srl", recipient, "content", message));
	}

	public boolean isIntentionalLogout() {
		return false;
	}

	public boolean isLoggedIn() {
		return loginMember != null;
	}

	public boolean isRequireAdultAuth() {
		return requireAdultAuth.get();
	}

	public YN isRootedDevice() {
		YN rooted;

		rooted = YN.N;

		return rooted;
	}

	/**
	 * A saved access token suppresses the notice outright; otherwise it shows until
	 * setMembershipNoticeRead stores its flag. A fresh install with neither preference therefore
	 * returns true.
	 */
	public boolean isShowNotice() {
		boolean isShowNotice = true;
		if (getPref(KEY_ACCESSTOKEN) != null) {
			isShowNotice = false;
		} else {
			isShowNotice = !isMembershipNoticeRead();
		}

		return isShowNotice;
	}

	public boolean isSnsConnected(SnsService conCode) {
		// A missing key counts as not connected; otherwise the stored flag is returned.
		return snsConnStatus.containsKey(conCode.name()) ? snsConnStatus.get(conCode.name()) : false;
	}

	public boolean isUsingChineseSNS() {
		return getInstance().getConfig().targetCountry == PPConfig.Country.CHN;
	}

	/**
	 * Static and usable before init: with config still null, the threshold is WARN. A message is
	 * loggable when the numeric value of its level is at least that of the configured level.
	 */
	public static boolean isLoggable(LogLevel level) {
		LogLevel logLevel = (config != null ? config.optionalConfig.logLevel : LogLevel.WARN);
		return logLevel.logLevel <= level.logLevel;
	}

	public void listAppCategoryProducts(String category, ApiCallback<List<AppProduct>> callback) {
		executeCallbackRequest(callback, RequestFactory.APP_CATEGORY_PRODUCT_LIST,
				Util.newMap("app_id", getConfig().appId, "product_category", category));
	}

	public void listAppProducts(ApiCallback<List<AppProduct>> callback) {
		executeCallbackRequest(callback, RequestFactory.APP_PRODUCT_LIST, Util.newMap("app_id", getConfig().appId));
	}

	/**
	 * Sends the given id as district_srl to the MISC_LIST_DISTRICT endpoint; listDistrict below
	 * calls the MISC_LIST_COUNTY endpoint without parameters.
	 */
	public void listCounty(ApiCallback<List<District>> callback, long districtId) {
		executeCallbackRequest(callback, RequestFactory.MISC_LIST_DISTRICT, Util.newMap("district_srl", districtId));
	}

	public void listDistrict(ApiCallback<List<District>> callback) {
		executeCallbackRequest(callback, RequestFactory.MISC_LIST_COUNTY, null);
	}

	public void listExternNonPPMember(ApiCallback<PagingList<SnsRegInfo>> callback, SnsService conCode,
			PagingParam pagingParam) {

		Map<String, Object> reqParams = pagingParam.toMap();
		reqParams.put("sns_cd", conCode.name());

		executeCallbackRequest(callback, RequestFactory.EXTERN_NON_PP_USERS, reqParams);
	}

	public void listExternPPMember(ApiCallback<PagingList<MemberInfo>> callback, SnsService conCode,
			PagingParam pagingParam) {

		Map<String, Object> reqParams = pagingParam.toMap();
		reqParams.put("sns_cd", conCode.name());
		executeCallbackRequest(callback, RequestFactory.EXTERN_PP_USERS, reqParams);

	}

	/**
	 * Paging keys are merged over the leaderboard keys; unlike listLeaderboardRankInFriends, there
	 * is no login check and no app_id default.
	 */
	public void listFriendRanking(ApiCallback<Scores> callback, LeaderboardParam leaderboardParam, PagingParam pagingParam) {

		Map<String, Object> reqParams = leaderboardParam.toMap();
		reqParams.putAll(pagingParam.toMap());
		executeCallbackRequest(callback, RequestFactory.APP_LB_FRIEND, reqParams);
	}

	public void listFriendsOfFriends(ApiCallback<PagingList<Friend>> callback, long fid, PagingParam pagingParam) {
		Map<String, Object> reqParams = pagingParam.toMap();
		reqParams.put("frnd_id", fid);
		executeCallbackRequest(callback, RequestFactory.FRND_FRNDS, reqParams);
	}

	public boolean listInvalidPayinfo(ApiCallback<List<Payment>> callback) {
		if (!isLoggedIn()) {
			return false;
		} else {
			executeCallbackRequest(callback, RequestFactory.INVALID_PAYINFO_LIST,
					Util.newMap("app_id", getConfig().appId));

			return true;
		}
	}

	public boolean listLeaderboardRankForMeInFriends(ApiCallback<List<Ranker>> callback, LeaderboardParam leaderboardParam,
			long count) {
		if (!isLoggedIn()) {
			return false;
		}

		// size carries the requested count, and app_id falls back to the configured app only when
		// the leaderboard parameters did not supply one.
		Map<String, Object> reqParams = leaderboardParam.toMap();
		reqParams.put("size", count);

		if (!reqParams.containsKey("app_id")) {
			reqParams.put("app_id", config.appId);
		}

		executeCallbackRequest(callback, RequestFactory.APP_LB_FORME_FRIEND, reqParams);
		return true;
	}

	public boolean listLeaderboardRankForMeInGlobal(ApiCallback<List<Ranker>> callback, LeaderboardParam leaderboardParam,
			long count) {
		if (!isLoggedIn()) {
			return false;
		}

		// Same parameter rules as the friends version; only the endpoint differs.
		Map<String, Object> reqParams = leaderboardParam.toMap();
		reqParams.put("size", count);
		if (!reqParams.containsKey("app_id")) {
			reqParams.put("app_id", config.appId);
		}

		executeCallbackRequest(callback, RequestFactory.APP_LB_FORME_GLOBAL_LOGIN, reqParams);
		return true;
	}

	public boolean listLeaderboardRankInFriends(ApiCallback<Scores> callback, LeaderboardParam leaderboardParam, PagingParam pagingParam) {
		if (!isLoggedIn()) {
			return false;
		}

		// Paging entries overwrite leaderboard entries with the same key, and app_id defaults to
		// the configured app.
		Map<String, Object> reqParams = leaderboardParam.toMap();
		reqParams.putAll(pagingParam.toMap());

		if (!reqParams.containsKey("app_id")) {
			reqParams.put("app_id", config.appId);
		}

		executeCallbackRequest(callback, RequestFactory.APP_LB_FRIEND, reqParams);

		return true;
	}

	public void listLeaderboardRankInGlobal(final ApiCallback<Scores> callback, LeaderboardParam leaderboardParam,
			PagingParam pagingParam) {
		// Needs no login; the login state only picks which global leaderboard endpoint is used.
		BasicJsonUrlRequest<Scores> request = isLoggedIn() ? RequestFactory.APP_LB_GLOBAL_LOGIN
				: RequestFactory.APP_LB_GLOBAL_NON_LOGIN;

		Map<String, Object> reqParams = leaderboardParam.toMap();
		reqParams.putAll(pagingParam.toMap());
		if (!reqParams.containsKey("app_id")) {
			reqParams.put("app_id", config.appId);
		}

		executeCallbackRequest(callback, request, reqParams);

	}

	/**
	 * Returns false when logged out or when the array is empty; otherwise the ids are joined with
	 * bars.
	 */
	public boolean listMembers(long[] memberIds, ApiCallback<List<MemberInfo>> callback) {
		if (!isLoggedIn()) {
			return false;
		} else {

			if (memberIds.length == 0) {
				return false;
			}

			StringBuilder sb = new StringBuilder();
			for (long memberId : memberIds) {
				sb.append(memberId + "|");
			}

			// Drops the trailing bar; for {3, 7} the loop builds 3|7| and this leaves 3|7. The
			// empty-array check above guarantees there is a bar to remove.
			sb.delete(sb.length() - 1, sb.length());

			String memberIdsString = sb.toString();

			executeCallbackRequest(callback, RequestFactory.MEMBER_BY_ID,
					Util.newMap("app_id", getConfig().appId, "memberIds", memberIdsString));
			return true;
		}

	}

	public void listMsgFrnds(ApiCallbackAdapter<PagingList<Friend>> callback, PagingParam pagingParam) {
		Map<String, Object> reqParams = pagingParam.toMap();
		executeCallbackRequest(callback, RequestFactory.MSG_FRNDS, reqParams);

	}

	public void listNotices(ApiCallback<PagingList<Notice>> callback, PagingParam pagingParam) {

		Map<String, Object> reqParams = pagingParam.toMap();
		// app_id is put after the paging entries, so it always carries the configured app.
		reqParams.put("app_id", config.appId);
		executeCallbackRequest(callback, RequestFactory.APP_NOTICES, reqParams);

	}

	public boolean listPurchaseHistory(ApiCallback<List<Payment>> callback) {
		if (!isLoggedIn()) {
			return false;
		} else {
			executeCallbackRequest(callback, RequestFactory.INAPP_PURCHASE_HISTORY,
					Util.newMap("app_id", getConfig().appId));
			return true;
		}

	}

	/**
	 * Fetches the purchase log and the product list in one composite, then groups the logs by
	 * product id.
	 */
	public boolean listPurchasedProduct(final ApiCallback<Map<String, List<PurchaseResultLog>>> callback) {
		if (!isLoggedIn()) {
			return false;
		} else {
			CompositeUrlRequest cReq = new CompositeUrlRequest(HttpMethod.GET);
			cReq.addReqItem(new CompositeReqItem("purchase", RequestFactory.INAPP_PURCHASE_LIST, Util.newMap("app_id",
					getConfig().appId)));
			cReq.addReqItem(new CompositeReqItem("products", RequestFactory.APP_PRODUCT_LIST, Util.newMap("app_id",
					getConfig().appId)));

			ApiCallback<Map<String, CompositeRespItem>> wrappedCB = new WrappedApiCallback<Map<String, List<PurchaseResultLog>>, Map<String, CompositeRespItem>>(
					callback) {

				@Override
				public void onSuccess(Map<String, CompositeRespItem> resultArray) {

					Map<String, List<PurchaseResultLog>> poolMap = new HashMap<String, List<PurchaseResultLog>>();

					@SuppressWarnings("unchecked")
					List<PurchaseResultLog> resultList = (List<PurchaseResultLog>) resultArray.get("purchase").getResultObject();
					// With a null or empty purchase list, the caller gets an empty map and the
					// product list is never read.
					if (resultList == null || resultList.size() == 0) {
						getOrignial().onSuccess(poolMap);
						return;
					}

					@SuppressWarnings("unchecked")
					List<AppProduct> products = (List<AppProduct>) resultArray.get("products").getResultObject();
					// Indexed by product id so that each log finds its product with one lookup; a
					// log whose id matches no listed product gets a null product.
					HashMap<Long, AppProduct> productPool = new HashMap<Long, AppProduct>(products.size());
					for (AppProduct p : products) {
						productPool.put(p.getProductId(), p);
					}

					String prodId;
					// Groups under the id as a string; for logs of products 5, 5 and 9, the result
					// is 5 mapped to two logs and 9 mapped to one.
					for (PurchaseResultLog l : resultList) {
						prodId = String.valueOf(l.getProductId());
						if (!poolMap.containsKey(prodId)) {
							poolMap.put(prodId, new ArrayList<PurchaseResultLog>());
						}

						l.setProduct(productPool.get(l.getProductId()));
						poolMap.get(prodId).add(l);
					}
					getOrignial().onSuccess(poolMap);
				}
			};

			executeCompositeReq(wrappedCB, cReq, null);
			return true;
		}

	}

	public boolean listStorageKey(ApiCallback<List<String>> callback) {

		if (!isLoggedIn()) {
			return false;
		} else {

			Map<String, Object> reqParams = Util.newMap("", "");
			executeCallbackRequest(callback, RequestFactory.GET_STORAGE_KEYLIST, reqParams);
			return true;
		}
	}

	public boolean listVaAccounts(ApiCallback<List<VaAccount>> callback) {

		if (!isLoggedIn()) {
			return false;
		} else {
			executeCallbackRequest(callback, RequestFactory.VA_ACCOUNT_LIST, Util.newMap("app_id", getConfig().appId));
			return true;
		}

	}

	public void listVaCategoryProducts(String category, ApiCallback<List<VaProduct>> callback) {
		executeCallbackRequest(callback, RequestFactory.VA_CATEGORY_PRODUCT_LIST,
				Util.newMap("app_id", getConfig().appId, "product_category", category));
	}

	public boolean listVaChargeHistory(long accountId, PagingParam pagingParam,
			ApiCallback<PagingList<VaChargeHistory>> callback) {
		if (!isLoggedIn()) {
			return false;
		}
		Map<String, Object> reqParams = Util.newMap("app_id", getConfig().appId, "account_id", accountId);
		reqParams.putAll(pagingParam.toMap());
		executeCallbackRequest(callback, RequestFactory.VA_ACCOUNT_CHARGE_HISTORY, reqParams);
		return true;
	}

	public void listVaProducts(ApiCallback<List<VaProduct>> callback) {
		executeCallbackRequest(callback, RequestFactory.VA_PRODUCT_LIST, Util.newMap("app_id", getConfig().appId));
	}

	/**
	 * Returns false when logged out; otherwise it queues a load of the given key.
	 */
	public boolean loadStorageData(String key, ApiCallback<Storage> callback) {

		if (!isLoggedIn()) {
			return false;
		} else {

			Map<String, Object> reqParams = Util.newMap("key", key);
			executeCallbackRequest(callback, RequestFactory.LOAD_STORAGE, reqParams);
			return true;
		}
	}

	/**
	 * 로그인을 시도한다.<br/>
	 * 로그인에 성공하면 {@link ApiCallback#onSuccess} 으로 로그인한 멤버 정보가 전달된다.
	 */
	public synchronized AsyncTask<UrlRequest<LoginResult, String>, Integer, LoginResult> login(ApiCallback<Member> callback, String username,
			String passwd, boolean isMerge) {
		// Uses the same device fields as autoLogin plus the email and password, with config
		// entries merged last.
		Map<String, Object> reqParams = Util.newMap("udid", udidManager.udid, "os_ver", Build.VERSION.RELEASE, "app_ver",
				getAppVersion(), "locale", Util.getLocaleCode(), "jailbreak_yn", isRootedDevice().toString(), "email",
				username, "passwd", passwd);
		reqParams.putAll(config.toMap());

		BasicJsonUrlRequest<LoginResult> request = RequestFactory.LOGIN;
		// With isMerge, the request goes to the account-merge endpoint instead, and both results
		// pass through LoginResultCallback.
		if (isMerge)
			request = RequestFactory.ACCT_MERGE;

		// isTokenRevise is true, so the login task is handed to RequestDeduplicator with the
		// handler instead of starting immediately.
		return executeCallbackRequest(new LoginResultCallback(callback), request, reqParams, true);
	}

	/**
	 * 로그아웃한다.
	 */
	public void logout(ApiCallback<Boolean> callback) {
		// Local state is cleared only in onSuccess, whatever Boolean the server returns; if the
		// request fails, the session stays in place.
		if (accessToken != null) {
			executeCallbackRequest(new WrappedApiCallback<Boolean, Boolean>(callback) {
				@Override
				public void onSuccess(Boolean result) {
					PPCore.this.onLogout();
					getOrignial().onSuccess(result);
				}
			}, RequestFactory.LOGOUT, Util.newMap("access_token", accessToken, "udid", udidManager.udid));
		} else {
			// Without a token, the error is delivered synchronously on the caller's thread and
			// onPrepare is never called.
			callback.onError(new TaskCanceledException());
		}
	}

	public boolean mopCheckOut(long productId, String tid, String gameAuth, ApiCallback<Boolean> callback) {
		if (!isLoggedIn()) {
			return false;
		} else {
			executeCallbackRequest(callback, RequestFactory.MOP_CHECKOUT, Util.newMap("app_id", getConfig().appId,
					"product_id", productId, "trxId", tid, "gameAuth", gameAuth));
			return true;
		}
	}

	/**
	 * Does nothing while logged out, so several expired-token failures in a row trigger onLogout
	 * once per session.
	 */
	public void notifyTokenExpired() {
		if (isLoggedIn()) {
			onLogout();
		}
	}

	/**
	 * LOCK status is refused outright. While logged out, the achievement is stored offline and the
	 * method still returns false. On success, the caller receives the locally built Achievement
	 * instead of the server's result.
	 */
	public boolean postAchivement(long achvId, Achievement.Status status, final ApiCallback<Achievement> callback) {
		if (status == Achievement.Status.LOCK) {
			return false;
		}

		final Achievement achv = new Achievement(achvId, getConfig().appId, status);

		if (!isLoggedIn()) {
			dbService.addAchievement(achv);
			return false;
		} else {
			// The status enum name is lowercased for the server, and the app_id is always the
			// configured one.
			Map<String, Object> reqParams = Util.newMap("achv_id", achvId, "status", status.name().toLowerCase(), "app_id", config.appId);

			executeCallbackRequest(new WrappedApiCallback<Achievement, Achievement>(callback) {
				@Override
				public void onSuccess(Achievement result) {
					getOrignial().onSuccess(achv);
				}
			}, RequestFactory.APP_ACHV_POST, reqParams, false);

			return true;
		}
	}

	/**
	 * While logged out, the score is queued in the offline store and false is returned; it is
	 * uploaded by submitScoreDump after the next login.
	 */
	public boolean postScore(final ScorePostParam score, final ApiCallback<ScorePostResult> callback) {
		if (!isLoggedIn()) {
			dbService.addScore(score);
			return false;
		} else {
			Map<String, Object> reqParams = Util.newMap();
			reqParams.putAll(score.toMap());
			reqParams.put("app_id", getConfig().appId);
			if (getAreaName() != null) {
				reqParams.put("addr", areaName);
			}

			executeCallbackRequest(new WrappedApiCallback<ScorePostResult, ScorePostResult>(callback) {
				@Override
				public void onSuccess(ScorePostResult result) {
					// The status listener learns of the new score before the caller's own
					// onSuccess runs.
					statusListener.onScoreChanged(score, result);
					getOrignial().onSuccess(result);
				}
			}, RequestFactory.APP_SCORE_POST, reqParams, false);

			return true;
		}

	}

	/**
	 * POSTs the payment together with a product lookup; only the product reaches the caller, and
	 * the pay item's result object is not read here.
	 */
	public boolean processIdPayment(final ApiCallback<ProductBase> callback, String productType, long productId, String passwd,
			String tid, String gameAuth) {

		if (!isLoggedIn()) {
			return false;
		} else {

			CompositeUrlRequest cReq = new CompositeUrlRequest(HttpMethod.POST);

			BasicJsonUrlRequest<?> productRequest = productType.equals("app") ? RequestFactory.APP_PRODUCT_GET
					: RequestFactory.VA_PRODUCT_GET;

			cReq.addReqItem(new CompositeReqItem("pay", RequestFactory.INAPP_PURCHASE_ID_PAY, Util.newMap(
					"product_type", productType, "product_id", productId, "tid", tid, "gameAuth", gameAuth, "passwd",
					passwd)));

			cReq.addReqItem(new CompositeReqItem("product", productRequest, Util.newMap("product_id", productId,
					"app_id", getConfig().appId)));

			ApiCallback<Map<String, CompositeRespItem>> wrappedCB = new WrappedApiCallback<ProductBase, Map<String, CompositeRespItem>>(
					callback) {

				@Override
				public void onSuccess(Map<String, CompositeRespItem> respSet) {

					ProductBase product = (ProductBase) respSet.get("product").getResultObject();
					getOrignial().onSuccess(product);
				}
			};

			executeCompositeReq(wrappedCB, cReq, null);
			return true;
		}

	}

	public boolean purchaseCurrencyItem(long accountId, long productId, int count,
			ApiCallback<List<PurchaseResultLog>> callback) {
		// Rejects a negative count; a count of zero is still sent.
		if (!isLoggedIn() || count < 0) {
			return false;
		}

		executeCallbackRequest(
				callback,
				RequestFactory.VA_PRODUCTS_PURCHASE,
				Util.newMap("app_id", getConfig().appId, "account_id", accountId, "product_id", productId, "amount",
						count));

		return true;
	}

	/**
	 * Single-purchase variant built as a composite, so the purchase log comes back with the
	 * product from the info item attached.
	 */
	public boolean purchaseCurrencyItem(long accountId, long productId, ApiCallback<PurchaseResultLog> callback) {
		if (!isLoggedIn()) {
			return false;
		}
		CompositeUrlRequest cReq = new CompositeUrlRequest(HttpMethod.POST);
		cReq.addReqItem(new CompositeReqItem("purchase", RequestFactory.VA_PRODUCT_PURCHASE, Util.newMap("app_id",
				getConfig().appId, "account_id", accountId, "product_id", productId)));

		cReq.addReqItem(new CompositeReqItem("info", RequestFactory.APP_PRODUCT_GET, Util.newMap("app_id",
				getConfig().appId, "product_id", productId)));

		ApiCallback<Map<String, CompositeRespItem>> wrappedCB = new PurchaseResultLogCallback(callback, "purchase",
				"info");

		executeCompositeReq(wrappedCB, cReq, null);
		return true;
	}

	/**
	 * 회원가입을 진행한다.
	 */
	public synchronized AsyncTask<UrlRequest<LoginResult, String>, Integer, LoginResult> register(final ApiCallback<RegisterResult> callback, String email,
			String nickname, String passwd) {
		// Config entries are merged first, so the explicit email, nickname, password and udid
		// entries overwrite any keys with the same names.
		Map<String, Object> reqParams = Util.newMap();
		reqParams.putAll(config.toMap());
		reqParams.put("email", email);
		reqParams.put("nickname", nickname);
		reqParams.put("passwd", passwd);
		reqParams.put("udid", udidManager.udid);

		return executeCallbackRequest(new WrappedApiCallback<RegisterResult, LoginResult>(callback) {
			@Override
			public void onSuccess(LoginResult result) {
				// When the server's email-verify value is 1 or 2, the caller gets ALL_SUCCESS or
				// REGISTER_CANCEL and no session is stored; any other value logs the new member
				// in.
				int verifyEmail = result.getShowEmailVerify();
				if (verifyEmail == 1) {
					getOrignial().onSuccess(RegisterResult.ALL_SUCCESS);

				} else if (verifyEmail == 2) {
					getOrignial().onSuccess(RegisterResult.REGISTER_CANCEL);
				} else {
					// Repeats the session steps of LoginCallback.onSuccess, including the offline
					// dumps, so the two paths must be changed together.
					PPCore.this.accessToken = result.getAccessToken();
					setPref(KEY_ACCESSTOKEN, PPCore.this.accessToken);

					PPCore.this.requireAdultAuth.set(result.isRequireAdultAuth());
					result.getMember().setExtraInfos(result.getExtraInfos());
					PPCore.this.loginMember = result.getMember();
					PPCore.this.clone = null;

					submitScoreDump();
					submitAchievementDump();

					getOrignial().onSuccess(RegisterResult.LOGIN_SUCCESS);
					checkSnsConnection(result);
					statusListener.onMemberInfoChanged(getLoginMember());
				}
			}
		}, RequestFactory.REGISTER, reqParams, true);

	}

	/**
	 * On success the token's service is marked connected and the listener is told before the
	 * caller's callback runs.
	 */
	public void registerSnsToken(final ApiCallback<Boolean> callback, final SnsServiceToken token) {

		executeCallbackRequest(new WrappedApiCallback<Boolean, Boolean>(callback) {
			@Override
			public void onSuccess(Boolean result) {
				snsConnStatus.put(token.getType().name(), true);
				statusListener.onSnsConnectStatusChanged(token.getType(), true);
				getOrignial().onSuccess(result);
			}
		}, RequestFactory.REGISTER_SNS_TOKEN, token.toParamMap());

	}

	public boolean registerVaAccount(ApiCallback<List<VaAccount>> callback) {
		if (!isLoggedIn()) {
			return false;
		}

		executeCallbackRequest(callback, RequestFactory.VA_ACCOUNT_REGISTER, Util.newMap("app_id", getConfig().appId));

		return true;

	}

	/**
	 * 패스워드를 재설정한다.
	 */
	public AsyncTask<UrlRequest<Boolean, String>, Integer, Boolean> resetPassword(final ApiCallback<Boolean> callback, String email) {
		// Config entries are merged after the email, so a config key named email would replace it.
		Map<String, Object> reqParams = Util.newMap("email", email);
		reqParams.putAll(config.toMap());

		return executeCallbackRequest(callback, RequestFactory.ACCT_PASSWD_RESET, reqParams);
	}

	public boolean rewardCharge(long accountId, long cash, long point, long mileage, String reason,
			ApiCallback<VaAccount> callback) {
		if (!isLoggedIn()) {
			return false;
		}
		Map<String, Object> reqParams = Util.newMap("app_id", getConfig().appId, "account_id", accountId,
				"cash", cash, "point", point, "mileage", mileage, "reason", reason);
		executeCallbackRequest(callback, RequestFactory.VA_ACCOUNT_REWARD_CHARGE, reqParams);
		return true;
	}

	public boolean saveStorageData(String key, String data, ApiCallback<Boolean> callback) {

		if (!isLoggedIn()) {
			return false;
		} else {

			Map<String, Object> reqParams = Util.newMap("key", key, "data", data);
			executeCallbackRequest(callback, RequestFactory.SAVE_STORAGE, reqParams);
			return true;
		}
	}

	/**
	 * 친구 요청을 보낸다.
	 */
	public AsyncTask<Map<String, Object>, Integer, Boolean> sendFriendRequest(final ApiCallback<Boolean> callback, final long memberId) {

		// Returns the started task so the caller can keep or cancel it; the processing matches
		// acceptFriendRequest, again without token-expiry handling.
		return new AsyncTask<Map<String, Object>, Integer, Boolean>() {
			private Throwable error;

			@Override
			protected Boolean doInBackground(Map<String, Object>... params) {
				try {
					return reqProcessor.processRequest(RequestFactory.FRND_SEND_REQUEST, params[0], 13000);
				} catch (Exception e) {
					error = e;
					return null;
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (error != null) {
					callback.onError(error);
					return;
				}
				// Only an explicit TRUE notifies the listener, with the value 1.
				if (Boolean.TRUE.equals(result))
					statusListener.onFriendRequestChanged(1);
				callback.onSuccess(result);
			}
		}.execute(Util.newMap("member_id", memberId));
	}

	public void sendMessage(ApiCallback<Boolean> callback, long tagetId, String message) {
		executeCallbackRequest(callback, RequestFactory.MSG_SEND,
				Util.newMap("friend_id", tagetId, "content", message));
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * isMembershipNoticeRead checks only for a non-null value, so any stored string counts as
	 * read.
	 */
	public void setMembershipNoticeRead() {
		setPref(KEY_VIEW_NOTICE, "ok");
	}

	public void setStatusListener(PPStatusListener statusListener) {
		this.statusListener = statusListener;
	}

	public void unregisterSnsToken(ApiCallback<Boolean> callback, final SnsService conCode) {

		executeCallbackRequest(new WrappedApiCallback<Boolean, Boolean>(callback) {
			@Override
			public void onSuccess(Boolean result) {
				snsConnStatus.put(conCode.name(), false);
				statusListener.onSnsConnectStatusChanged(conCode, false);
				getOrignial().onSuccess(result);
			}
		}, RequestFactory.UNREGISTER_SNS_TOKEN, Util.newMap("sns_cd", conCode.name()));
	}

	/**
	 * On success the stored member's feeling is updated and clone is reset, so getLoginMember
	 * returns a fresh copy; the listener receives loginMember itself.
	 */
	public void updateFeeling(ApiCallback<Boolean> callback, final String newMessage) {
		executeCallbackRequest(new WrappedApiCallback<Boolean, Boolean>(callback) {
			@Override
			public void onSuccess(Boolean result) {
				loginMember.setFeeling(newMessage);
				clone = null;
				statusListener.onMemberInfoChanged(loginMember);
				getOrignial().onSuccess(result);
			}
		}, RequestFactory.UPDATE_FEELING, Util.newMap("feeling", newMessage));
	}

	public boolean updateMemberAttr(ApiCallback<Boolean> callback, final MemberAttribute attr, final String newValue,
			String extraValue) {

		// The listener is notified only after a successful nickname change.
		ApiCallback<Boolean> wrappedCB = new WrappedApiCallback<Boolean, Boolean>(callback) {
			@Override
			public void onSuccess(Boolean result) {
				if (MemberAttribute.NICKNAME == attr) {
					statusListener.onMemberInfoChanged(loginMember);
				}
				getOrignial().onSuccess(result);
			}
		};

		BasicJsonUrlRequest request;
		Map<String, Object> reqParams;

		// extraValue is the current password for EMAIL and the old password for PASSWORD, and is
		// ignored for NICKNAME; any other attribute returns false and nothing is sent.
		switch (attr) {
			case NICKNAME:
				request = RequestFactory.ACCT_NICK_UPDATE;
				reqParams = Util.newMap("nickname", newValue);
				break;
			case EMAIL:
				request = RequestFactory.ACCT_EMAIL_UPDATE;
				reqParams = Util.newMap("email", newValue, "passwd", extraValue);
				break;
			case PASSWORD:
				request = RequestFactory.ACCT_PASSWD_UPDATE;
				reqParams = Util.newMap("passwd", newValue, "old_passwd", extraValue);
				break;
			default:
				return false;
		}

		executeCallbackRequest(wrappedCB, request, reqParams);

		return true;
	}

	/**
	 * Removing the entry makes isSnsConnected report false, so writeOnSns refuses to post for this
	 * service until it is reconnected.
	 */
	public void updateSnsStatusByError(final SnsService service) {
		snsConnStatus.remove(service.name());
	}

	public boolean uploadProfileImage(ApiCallback<Boolean> callback, String imgPath) {
		if (!isLoggedIn()) {
			return false;
		} else {
			// Copies the profile URL from loginMember onto the clone only when the upload reports
			// true.
			ApiCallback<Boolean> wrappedCB = new WrappedApiCallback<Boolean, Boolean>(callback) {
				@Override
				public void onSuccess(Boolean result) {

					// getLoginMember makes the clone if none was made since login.
					if (result && loginMember != null) {
						getLoginMember().setProfileImgUrl(loginMember.getProfileImgUrl());
						statusListener.onMemberInfoChanged(loginMember);
					}
					getOrignial().onSuccess(result);

				}
			};

			// Uploads take the longer 14000 ms timeout and the isTokenRevise path through
			// RequestDeduplicator.
			executeCallbackRequest(wrappedCB, new ImageUploadRequest(), Util.newMap("member_id",
					loginMember.getMemberId(), "image", imgPath), 14000, true);
			return true;
		}
	}

	public boolean useVaAccountPoint(ApiCallback<VaAccount> callback, long accountId, long cash, long point, long mileage, String reason) {
		if (!isLoggedIn()) {
			return false;
		} else {
			// A null reason is sent as an empty string, so the key is always present.
			Map<String, Object> reqParams = Util.newMap("account_id", accountId, "cash", cash, "point", point, "mileage", mileage,
					"reason", reason == null ? "" : reason);
			executeCallbackRequest(callback, RequestFactory.VA_POINT_USE, reqParams);
			return true;
		}
	}

	public boolean validatePayinfo(ApiCallback<Boolean> callback, String tid, String gameAuth) {
		if (!isLoggedIn()) {
			return false;
		} else {
			executeCallbackRequest(callback, RequestFactory.VALIDATE_PAYINFO,
					Util.newMap("app_id", getConfig().appId, "tid", tid, "gameAuth", gameAuth));
			return true;
		}
	}

	public boolean writeOnSns(ApiCallback<Boolean> callback, SnsService conCode, String message) {
		// Requires a login and a true connection flag for this service; either missing returns
		// false without a request.
		if (!isLoggedIn() || !isSnsConnected(conCode)) {
			return false;
		}

		executeCallbackRequest(callback, RequestFactory.PUBLISH_ON_SNS,
				Util.newMap("sns_cd", conCode.name(), "content", message));
		return true;
	}

	/**
	 * Clears the in-memory session and the SNS map before telling the listener; the token saved in
	 * preferences is left as it is, so autoLogin and isShowNotice still see it.
	 */
	final void onLogout() {
		accessToken = null;
		loginMember = null;
		clone = null;
		snsConnStatus.clear();
		statusListener.onLogout();
	}

	/**
	 * Only adds true entries and never clears older ones; stale entries are removed by onLogout.
	 */
	private void checkSnsConnection(LoginResult loginResult) {
		if (loginResult.getSnsInfos() != null) {
			for (Map.Entry<String, SnsRegInfo> entry : loginResult.getSnsInfos().entrySet()) {
				snsConnStatus.put(entry.getKey(), true);
			}
		}
	}

	/**
	 * Default form: 13000 ms timeout, and the task starts at once.
	 */
	private <Result, Resp> AsyncTask<UrlRequest<Result, Resp>, Integer, Result> executeCallbackRequest(ApiCallback<Result> originCB,
			UrlRequest<Result, Resp> request, Map<String, Object> reqMap) {
		return executeCallbackRequest(originCB, request, reqMap, 13000, false);
	}

	/**
	 * Same 13000 ms timeout, letting the caller choose the RequestDeduplicator path.
	 */
	private <Result, Resp> AsyncTask<UrlRequest<Result, Resp>, Integer, Result> executeCallbackRequest(ApiCallback<Result> originCB,
			UrlRequest<Result, Resp> request, Map<String, Object> reqMap, boolean isTokenRevise) {
		return executeCallbackRequest(originCB, request, reqMap, 13000, isTokenRevise);
	}

	private <Result, Resp> AsyncTask<UrlRequest<Result, Resp>, Integer, Result> executeCallbackRequest(final ApiCallback<Result> originCallback, final UrlRequest<Result, Resp> request, final Map<String, Object> reqMap, final int
			timeout, boolean isTokenRevise) {

		// A new AsyncTask is built on every call because an AsyncTask can execute only once.
		final AsyncTask<UrlRequest<Result, Resp>, Integer, Result> requestTask = new AsyncTask<UrlRequest<Result, Resp>, Integer, Result>() {
			private Throwable error;

			@Override
			protected Result doInBackground(UrlRequest<Result, Resp>... requests) {
				try {
					// Exceptions are stored in error instead of being thrown, so onPostExecute can
					// report them on the UI thread; null is returned in that case.
					return reqProcessor.processRequest(requests[0], reqMap, timeout);
				} catch (Exception e) {
					error = e;
					return null;
				}
			}

			@Override
			protected void onPreExecute() {
				originCallback.onPrepare();
			}

			@Override
			protected void onPostExecute(Result result) {
				// The local logout runs before onError, so a handler already sees isLoggedIn as
				// false.
				if (error instanceof TokenExpiredException) {
					notifyTokenExpired();
				}
				if (error != null) {
					originCallback.onError(error);
				} else {
					originCallback.onSuccess(result);
				}
			}
		};

		// Wraps the start of the task so that it can be handed off instead of run here.
		Runnable task = new Runnable() {
			@Override
			public void run() {
				requestTask.execute(request);
			}
		};

		// With isTokenRevise, the runnable goes to RequestDeduplicator.executeDeduplicated
		// together with the handler and the request, and its return value is passed back;
		// otherwise the task starts now and the started task is returned.
		return isTokenRevise ? RequestDeduplicator.executeDeduplicated(handler, task, request) : requestTask.execute(request);
	}

	private String getPref(String key) {
		SharedPreferences pref = getSharedPref();
		// Returns null when the key has never been stored.
		return pref.getString(key, null);
	}

	private boolean isMembershipNoticeRead() {
		return getPref(KEY_VIEW_NOTICE) != null;
	}

	private void setPref(String key, String value) {
		SharedPreferences pref = getSharedPref();
		SharedPreferences.Editor edit = pref.edit();
		edit.putString(key, value);
		// commit writes synchronously on the calling thread; its boolean result is ignored.
		edit.commit();
	}

	/**
	 * Tells DumpCallback which offline store to clear after an upload.
	 */
	enum DumpMode {
		SCORE, ACHV
	}

	/**
	 * The runnable reads the stored achievements when it runs; a null or empty list sends nothing,
	 * and otherwise the whole list goes up in one request under achv.
	 */
	private void submitAchievementDump() {
		final DumpCallback dumpCallback = new DumpCallback(DumpMode.ACHV);
		Runnable task = new Runnable() {
			@Override
			public void run() {
				List<Record<Achievement>> achvList = dbService.getAchievements();
				if (achvList == null || achvList.size() == 0) {
					return;
				}

				executeCallbackRequest(dumpCallback, RequestFactory.APP_ACHV_POST_DUMP, Util.newMap("achv", achvList));
			}
		};

		// Passed to RequestDeduplicator with a null request, unlike the per-request calls in
		// executeCallbackRequest.
		RequestDeduplicator.executeDeduplicated(handler, task, null);
	}

	/**
	 * Same flow as submitAchievementDump: an empty score list sends nothing, and otherwise all
	 * stored scores are posted under scores.
	 */
	private void submitScoreDump() {
		final DumpCallback dumpCallback = new DumpCallback(DumpMode.SCORE);
		Runnable task = new Runnable() {
			@Override
			public void run() {

				List<Record<ScorePostParam>> scoreList = dbService.getScores();
				if (scoreList.size() == 0) {
					return;
				}

				executeCallbackRequest(dumpCallback, RequestFactory.APP_SCORE_POST_DUMP, Util.newMap("scores", scoreList));
			}
		};

		RequestDeduplicator.executeDeduplicated(handler, task, null);
	}

	private SharedPreferences getSharedPref() {
		return ctx.getSharedPreferences(KEY_SHARED_PREF, Context.MODE_PRIVATE);
	}

	/**
	 * Builds the device hash sent as udid with login, auto-login, registration and logout.
	 */
	private final class UdidManager {
		private static final String KEY_UUID = "pp_uuid";
		private static final String SALT = "SALT_PLACEHOLDER";

		private PPCore outer = PPCore.this;
		private String uuid = null;
		private String udid = null;

		{
			// Field initializers run in textual order before this block, so uuid is null here; the
			// value from UuidStore is fetched and saved under pp_uuid before the hash is built
			// from it.
			if (uuid == null) {
				uuid = UuidStore.getUuid(outer.ctx);
				outer.setPref(KEY_UUID, uuid);
			}

			udid = buildUuid();

			// Read back from preferences after udid is computed, so this only affects uuid and not
			// the already built udid.
			String internalUuid = outer.getPref(KEY_UUID);
			if (internalUuid != null) {
				uuid = internalUuid;
			}
		}

		public UdidManager() {

		}

		// hex-encoded SHA-1 of the uuid, the telephony device id and the salt
		private String buildUuid() {
			String irreversibleUuid = null;

			try {
				MessageDigest md = MessageDigest.getInstance("SHA1");
				// Concatenates the uuid, a fixed marker, the telephony id and the salt in that
				// order and digests the platform default encoding of the result.
				byte[] digest = md.digest((uuid + "android_id" + readDeviceId() + SALT).getBytes());

				final int len = digest.length;

				// Each digest byte becomes two hex characters, so the 20-byte SHA-1 digest gives a
				// 40-character string.
				final StringBuilder hexaDecimal = new StringBuilder(len << 1);

				for (int i = 0; i < len; i++) {
					// High nibble then low nibble, in lowercase; a byte 0x3A yields 3 followed by
					// a.
					hexaDecimal.append(Character.forDigit((digest[i] & 0xF0) >> 4, 16));
					hexaDecimal.append(Character.forDigit((digest[i] & 0x0F), 16));
				}

				irreversibleUuid = hexaDecimal.toString();
			} catch (Exception e) {
				Log.w("pplus", e);
			}
			// Stays null if the digest fails, and null is then what udid holds.
			return irreversibleUuid;
		}

		private String readDeviceId() {
			String deviceId = null;

			try {
				TelephonyManager telephonyMgr = (TelephonyManager) outer.ctx.getSystemService(Context.TELEPHONY_SERVICE);
				// Any Throwable here, such as a missing permission, is logged and replaced by
				// DEFAULT so that the hash can still be built.
				deviceId = telephonyMgr.getDeviceId();
			} catch (Throwable th) {
				Log.w("pplus", "failed to get telephony device id", th);
				deviceId = "DEFAULT";
			}

			return deviceId;
		}

	}

	/**
	 * Shared success path for every login-type request: it stores the token, adult flag and
	 * member, queues the offline dumps, calls the caller with getResult, and only afterwards fills
	 * the SNS map and notifies the listener.
	 */
	abstract class LoginCallback<T> extends WrappedApiCallback<T, LoginResult> {
		public LoginCallback(ApiCallback<T> originCallback) {
			super(originCallback);
		}

		public abstract T getResult(LoginResult result);

		@Override
		public void onSuccess(LoginResult result) {
			if (isLoggable(LogLevel.INFO)) {
				Log.i("pplus", "login succes");
			}

			PPCore.this.accessToken = result.getAccessToken();
			setPref(KEY_ACCESSTOKEN, PPCore.this.accessToken);

			PPCore.this.requireAdultAuth.set(result.isRequireAdultAuth());

			// Attaches the login result's extra infos to the member before it becomes loginMember,
			// so both the caller and the listener see them.
			result.getMember().setExtraInfos(result.getExtraInfos());

			PPCore.this.loginMember = result.getMember();
			PPCore.this.clone = null;

			submitScoreDump();
			submitAchievementDump();

			// The caller runs before checkSnsConnection, so isSnsConnected inside the caller's
			// onSuccess does not yet reflect this login's SNS list.
			getOrignial().onSuccess(getResult(result));

			checkSnsConnection(result);
			// getLoginMember builds a fresh clone here because clone was reset above.
			statusListener.onMemberInfoChanged(getLoginMember());
		}
	}

	/**
	 * Hands the caller the member from the login result; used by authAdult, autoLogin and login.
	 */
	final class LoginResultCallback extends LoginCallback<Member> {
		private PPCore outer = PPCore.this;

		public LoginResultCallback(ApiCallback<Member> originCallback) {
			super(originCallback);
		}

		@Override
		public final Member getResult(LoginResult result) {
			return result.getMember();
		}

		private Member extractMember(LoginResult result) {
			return result.getMember();
		}
	}

	final class AutologinAdapter extends ApiCallbackAdapter<Member> {
		private PPCore outer = PPCore.this;
		private AutologinCallback callback;

		public AutologinAdapter(AutologinCallback callback) {
			this.callback = callback;
		}

		@Override
		public final void onError(Throwable error) {
			// Server failures with the register-required or need-password codes become merge or
			// password prompts, fed from the email, nickname and profile_img_url error parameters;
			// any other error goes to onFail.
			if (error instanceof ApiFailException) {
				ApiFailException ex = (ApiFailException) error;
				ErrorCode resultCode = ex.resultCode;
				Map<String, String> params = ex.errorParams;
				switch (resultCode) {
					case API_ERR_AUTH_REGISTER_REQUIRE:
						callback.onMemberMergeNeeded(params.get("email"), params.get("nickname"), params.get("profile_img_url"));
						break;
					case API_ERR_AUTH_NEED_PASSWORD:
						callback.onPasswdNeeded(params.get("email"), params.get("nickname"), params.get("profile_img_url"));
						break;
					default:
						callback.onFail(error);
				}
			} else {
				callback.onFail(error);
			}
		}

		@Override
		public final void onSuccess(Member result) {
			Member loginMember = result;
			// The flag was already set from this login's result by LoginCallback, which runs
			// before this adapter.
			if (outer.isRequireAdultAuth()) {
				callback.onAdultAuthRequired(loginMember);
			} else {
				callback.onLoginSuccess(loginMember);
			}
		}

		private void dispatchLogin(Member loginMember) {
			if (outer.isRequireAdultAuth()) {
				callback.onAdultAuthRequired(loginMember);
			} else {
				callback.onLoginSuccess(loginMember);
			}
		}
	}

	/**
	 * Clears the offline store after an upload succeeds, or after an ApiFailException; other
	 * errors, such as network failures, keep the records for the next login.
	 */
	class DumpCallback extends ApiCallbackAdapter<Object> {
		private DumpMode mode;

		public DumpCallback(DumpMode mode) {
			this.mode = mode;
		}

		@Override
		public void onError(Throwable error) {
			error.printStackTrace();
			if (error instanceof ApiFailException) {
				deleteAll();
			}
		}

		@Override
		public void onSuccess(Object result) {
			deleteAll();
		}

		void deleteAll() {
			if (mode == DumpMode.SCORE) {
				dbService.clearScores();
			} else {
				dbService.clearAchievements();
			}
		}
	}

	/**
	 * The two ids name the composite items holding the purchase log and its product; the product
	 * item's result is cast to AppProduct before it is attached to the log.
	 */
	class PurchaseResultLogCallback extends WrappedApiCallback<PurchaseResultLog, Map<String, CompositeRespItem>> {
		String reqIdOriginal;
		String reqIdGet;

		public PurchaseResultLogCallback(ApiCallback<PurchaseResultLog> originCallback, String reqIdOriginal,
				String reqIdGet) {
			super(originCallback);
			this.reqIdOriginal = reqIdOriginal;
			this.reqIdGet = reqIdGet;
		}

		@Override
		public void onSuccess(Map<String, CompositeRespItem> respSet) {

			PurchaseResultLog purchaseLog = (PurchaseResultLog) respSet.get(reqIdOriginal).getResultObject();
			AppProduct product = (AppProduct) respSet.get(reqIdGet).getResultObject();
			purchaseLog.setProduct(product);
			getOrignial().onSuccess(purchaseLog);
		}
	}
}
