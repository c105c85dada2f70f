/*
 * Declares one static request descriptor per server API call. Each pairs a URL scheme, an HTTP
 * method, a path template with brace-delimited segments such as {app_id}, the Gson type of the
 * JSON result wrapper, and the authentication kind the call uses. Most constants come from
 * newBasicURLRequest, which turns a compile-time TypeToken into the runtime Type that a
 * BasicJsonUrlRequest is built with. Two constants come from newDumpRequest, whose generateReq
 * folds a list of stored score or achievement records into one composite POST of APP_SCORE_POST
 * and APP_ACHV_POST items. Static initializers run in textual order, so a field read by a later
 * initializer must be declared above it.
 */
package com.brareno.core.internal.request;

import com.google.gson.reflect.TypeToken;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.cache.Record;
import com.brareno.core.internal.model.App;
import com.brareno.core.internal.model.AppBanner;
import com.brareno.core.internal.model.Banner;
import com.brareno.core.internal.model.FriendCompare;
import com.brareno.core.internal.model.FriendInfo;
import com.brareno.core.internal.model.FriendRequest;
import com.brareno.core.internal.model.LoginResult;
import com.brareno.core.internal.model.MemberAttirbuteDupCheckResult;
import com.brareno.core.internal.model.MemberInfo;
import com.brareno.core.internal.model.Messages;
import com.brareno.core.internal.model.Notice;
import com.brareno.core.internal.model.PaymentRequestInfo;
import com.brareno.core.internal.model.SnsRegInfo;
import com.brareno.core.internal.model.SnsServiceToken;
import com.brareno.core.internal.request.dto.ApiAuthType;
import com.brareno.core.internal.request.dto.JsonResult;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.Achievement;
import com.brareno.core.model.AppProduct;
import com.brareno.core.model.BasicMember;
import com.brareno.core.model.District;
import com.brareno.core.model.Friend;
import com.brareno.core.model.LeaderboardMenu;
import com.brareno.core.model.MemberAppInfo;
import com.brareno.core.model.PagingList;
import com.brareno.core.model.Payment;
import com.brareno.core.model.PurchaseResultLog;
import com.brareno.core.model.Ranker;
import com.brareno.core.model.ScorePostParam;
import com.brareno.core.model.ScorePostResult;
import com.brareno.core.model.Scores;
import com.brareno.core.model.Storage;
import com.brareno.core.model.VaAccount;
import com.brareno.core.model.VaChargeHistory;
import com.brareno.core.model.VaProduct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.methods.HttpUriRequest;

/**
 * http request factory
 * 
 */
public class RequestFactory {

	/**
	 * Shared token for every call whose result is a plain JsonResult<Boolean>. It is declared
	 * first because static fields initialize top to bottom. A constant above it that passed
	 * booleanToken would see null, and typeToken.getType() in newBasicURLRequest would throw while
	 * the class loads.
	 */
	static TypeToken<JsonResult<Boolean>> booleanToken = new TypeToken<JsonResult<Boolean>>() {
	};

	/**
	 * The empty braces after each TypeToken create an anonymous subclass. Gson reads the full
	 * generic type, here JsonResult<LoginResult>, from that subclass, which a plain instance would
	 * lose to erasure. LOGIN, ACCT_MERGE and REGISTER below decode the same LoginResult and also
	 * authenticate as the app rather than with a member token.
	 */
	public static final BasicJsonUrlRequest<LoginResult> AUTO_LOGIN = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, "/accounts/auto_login", new TypeToken<JsonResult<LoginResult>>() {
	}, ApiAuthType.APP_AUTH);

	public static final BasicJsonUrlRequest<LoginResult> LOGIN = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, "/accounts/login", new TypeToken<JsonResult<LoginResult>>() {
	}, ApiAuthType.APP_AUTH);

	public static final BasicJsonUrlRequest<LoginResult> ACCT_MERGE = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, "/accounts/merge", new TypeToken<JsonResult<LoginResult>>() {
	}, ApiAuthType.APP_AUTH);

	public static final BasicJsonUrlRequest<LoginResult> REGISTER = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, "/accounts/register", new TypeToken<JsonResult<LoginResult>>() {
	}, ApiAuthType.APP_AUTH);

	/**
	 * Decodes the same LoginResult as the login calls, but unlike them sends TOKEN_AUTH.
	 */
	public static final BasicJsonUrlRequest<LoginResult> ADULT_AUTH = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, "/accounts/adult_auth", new TypeToken<JsonResult<LoginResult>>() {
	}, ApiAuthType.TOKEN_AUTH);

	/**
	 * {app_id} stands for the app segment of the path. The dump requests below supply a value
	 * under exactly that key for their item calls.
	 */
	public static final BasicJsonUrlRequest<PagingList<Friend>> MEMBER_APP_FRNDS = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.GET, "/apps/{app_id}/friends", new TypeToken<JsonResult<PagingList<Friend>>>() {
	}, ApiAuthType.TOKEN_AUTH);

	public static final BasicJsonUrlRequest<App> APP_INFO = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.GET, "/apps/{app_id}", new TypeToken<JsonResult<App>>() {
	}, ApiAuthType.TOKEN_AUTH);

	public static final BasicJsonUrlRequest<PagingList<Notice>> APP_NOTICES = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.GET, "/apps/{app_id}/notices", new TypeToken<JsonResult<PagingList<Notice>>>() {
	}, ApiAuthType.TOKEN_AUTH);

	public static final BasicJsonUrlRequest<MemberInfo> MEMBER_INFO = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.GET, "/members/{member_id}", new TypeToken<JsonResult<MemberInfo>>() {
	}, ApiAuthType.TOKEN_AUTH);

	public static final BasicJsonUrlRequest<PagingList<App>> MEMBER_APPS = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.GET, "/members/{member_id}/apps", new TypeToken<JsonResult<PagingList<App>>>() {
	}, ApiAuthType.TOKEN_AUTH);

	/**
	 * Reuses booleanToken, so its result type is JsonResult<Boolean>, the same as the explicit
	 * tokens on ACCT_NICK_UPDATE and the entries after it.
	 */
	public static final BasicJsonUrlRequest<Boolean> MEMBER_CHECK_PASSWD = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, "/accounts/passwd/check", booleanToken, ApiAuthType.TOKEN_AUTH);

	/**
	 * One of the few read calls sent with APP_AUTH. Both {app_id} and {menu_id} must be supplied
	 * to fill its path.
	 */
	public static final BasicJsonUrlRequest<List<LeaderboardMenu>> APP_LB_LIST = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.GET, "/apps/{app_id}/lbmenus/{menu_id}", new TypeToken<JsonResult<List<LeaderboardMenu>>>() {
	}, ApiAuthType.APP_AUTH);

	/**
	 * Same method and path as APP_ACHV_LIST_NON_LOGIN, differing only in auth type. The caller
	 * picks between the pair by whether a member token is available.
	 */
	public static final BasicJsonUrlRequest<List<Achievement>> APP_ACHV_LIST_LOGIN = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.GET, "/apps/{app_id}/achievements", new TypeToken<JsonResult<List<Achievement>>>() {
	}, ApiAuthType.TOKEN_AUTH);

	public static final BasicJsonUrlRequest<List<Achievement>> APP_ACHV_LIST_NON_LOGIN = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.GET, "/apps/{app_id}/achievements", new TypeToken<JsonResult<List<Achievement>>>() {
	}, ApiAuthType.APP_AUTH);

	/**
	 * Paired with APP_LB_GLOBAL_NON_LOGIN the same way. Both need board_srl, event_srl and
	 * period_srl in addition to app_id.
	 */
	public static final BasicJsonUrlRequest<Scores> APP_LB_GLOBAL_LOGIN = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.GET, "/apps/{app_id}/leaderboards/{board_srl}/{event_srl}/{period_srl}/global", new TypeToken<JsonResult<Scores>>() {
	}, ApiAuthType.TOKEN_AUTH);

	public static final BasicJsonUrlRequest<Scores> APP_LB_GLOBAL_NON_LOGIN = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.GET, "/apps/{app_id}/leaderboards/{board_srl}/{event_srl}/{period_srl}/global", new TypeToken<JsonResult<Scores>>() {
	}, ApiAuthType.APP_AUTH);

	public static final BasicJsonUrlRequest<Scores> APP_LB_FRIEND = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.GET, "/apps/{app_id}/leaderboards/{board_srl}/{event_srl}/{period_srl}/friends", new TypeToken<JsonResult<Scores>>() {
	}, ApiAuthType.TOKEN_AUTH);

	/**
	 * The "_me" variants decode a List<Ranker> rather than the Scores object that the plain global
	 * and friends boards return.
	 */
	public static final BasicJsonUrlRequest<List<Ranker>> APP_LB_FORME_GLOBAL_LOGIN = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.GET, "/apps/{app_id}/leaderboards/{board_srl}/{event_srl}/{period_srl}/global_me", new TypeToken<JsonResult<List<Ranker>>>() {
	}, ApiAuthType.TOKEN_AUTH);

	public static final BasicJsonUrlRequest<List<Ranker>> APP_LB_FORME_FRIEND = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.GET, "/apps/{app_id}/leaderboards/{board_srl}/{event_srl}/{period_srl}/friends_me", new TypeToken<JsonResult<List<Ranker>>>() {
	}, ApiAuthType.TOKEN_AUTH);

	public static final BasicJsonUrlRequest<PagingList<Friend>> FRNDS = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.GET, "/friends", new TypeToken<JsonResult<PagingList<Friend>>>() {
	}, ApiAuthType.TOKEN_AUTH);

	/**
	 * {sns_cd} selects the external network in every "/externs" entry. These three Boolean calls
	 * differ only in the last path segment.
	 */
	public static final BasicJsonUrlRequest<Boolean> REGISTER_SNS_TOKEN = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, "/externs/{sns_cd}/register", booleanToken, ApiAuthType.TOKEN_AUTH);

	public static final BasicJsonUrlRequest<Boolean> PUBLISH_ON_SNS = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, "/externs/{sns_cd}/publish", booleanToken, ApiAuthType.TOKEN_AUTH);

	public static final BasicJsonUrlRequest<Boolean> UNREGISTER_SNS_TOKEN = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, "/externs/{sns_cd}/unregister", booleanToken, ApiAuthType.TOKEN_AUTH);

	public static final BasicJsonUrlRequest<Boolean> UPDATE_FEELING = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, "/accounts/feeling/update", booleanToken, ApiAuthType.TOKEN_AUTH);

	/**
	 * Sent over plain HTTP with NO_AUTH, like the other NO_AUTH entries in this class (email
	 * check, areas, apps list, banners).
	 */
	public static final BasicJsonUrlRequest<MemberAttirbuteDupCheckResult> ACCT_NICK_CHECK_DUP = newBasicURLRequest(RequestScheme.HTTP,
			HttpMethod.GET, "/accounts/nickname/check", new TypeToken<JsonResult<MemberAttirbuteDupCheckResult>>() {
			}, ApiAuthType.NO_AUTH);

	public static final BasicJsonUrlRequest<MemberAttirbuteDupCheckResult> ACCT_EMAIL_CHECK_DUP = newBasicURLRequest(RequestScheme.HTTP,
			HttpMethod.GET, "/accounts/email/check", new TypeToken<JsonResult<MemberAttirbuteDupCheckResult>>() {
			}, ApiAuthType.NO_AUTH);

	/**
	 * Its explicit TypeToken resolves to the same Type as booleanToken, so either form yields a
	 * JsonResult<Boolean> result.
	 */
	public static final BasicJsonUrlRequest<Boolean> ACCT_NICK_UPDATE = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, "/accounts/nickname/update", new TypeToken<JsonResult<Boolean>>() {
	}, ApiAuthType.TOKEN_AUTH);

	public static final BasicJsonUrlRequest<Boolean> ACCT_EMAIL_UPDATE = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, "/accounts/email/update", new TypeToken<JsonResult<Boolean>>() {
	}, ApiAuthType.TOKEN_AUTH);

	public static final BasicJsonUrlRequest<Boolean> ACCT_PASSWD_UPDATE = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, "/accounts/passwd/update", new TypeToken<JsonResult<Boolean>>() {
	}, ApiAuthType.TOKEN_AUTH);

	/**
	 * Uses app credentials rather than a member token, unlike the other password calls.
	 */
	public static final BasicJsonUrlRequest<Boolean> ACCT_PASSWD_RESET = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, "/accounts/passwd/find", new TypeToken<JsonResult<Boolean>>() {
			}, ApiAuthType.APP_AUTH);

	/**
	 * Shares the "/miscs/areas" prefix with MISC_LIST_DISTRICT. The second call narrows the list
	 * by {district_srl}.
	 */
	public static final BasicJsonUrlRequest<List<District>> MISC_LIST_COUNTY = newBasicURLRequest(RequestScheme.HTTP, HttpMethod.GET, "/miscs/areas", new TypeToken<JsonResult<List<District>>>() {
	}, ApiAuthType.NO_AUTH);

	public static final BasicJsonUrlRequest<List<District>> MISC_LIST_DISTRICT = newBasicURLRequest(RequestScheme.HTTP, HttpMethod.GET, "/miscs/areas/{district_srl}", new TypeToken<JsonResult<List<District>>>() {
	}, ApiAuthType.NO_AUTH);

	/**
	 * The result decodes to a map keyed by String, one SnsRegInfo per key.
	 */
	public static final BasicJsonUrlRequest<Map<String, SnsRegInfo>> EXTERN_SNS_INFO = newBasicURLRequest(
			RequestScheme.HTTPS, HttpMethod.GET, "/externs", new TypeToken<JsonResult<Map<String, SnsRegInfo>>>() {
			}, ApiAuthType.TOKEN_AUTH);

	public static final BasicJsonUrlRequest<FriendCompare> APP_COMPARE_FRND = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.GET, "/apps/{app_id}/friends/{member_id}", new TypeToken<JsonResult<FriendCompare>>() {
	}, ApiAuthType.TOKEN_AUTH);

	public static final BasicJsonUrlRequest<FriendInfo> FRND_INFO = newBasicURLRequest(RequestScheme.HTTPS,
			HttpMethod.GET, "/friends/{frnd_id}", new TypeToken<JsonResult<FriendInfo>>() {
			}, ApiAuthType.TOKEN_AUTH);

	public static final BasicJsonUrlRequest<PagingList<Friend>> FRND_FRNDS = newBasicURLRequest(RequestScheme.HTTPS,
			HttpMethod.GET, "/friends/{frnd_id}/frnd_list", new TypeToken<JsonResult<PagingList<Friend>>>() {
			}, ApiAuthType.TOKEN_AUTH);

	public static final BasicJsonUrlRequest<Boolean> FRND_SEND_REQUEST = newBasicURLRequest(RequestScheme.HTTPS,
			HttpMethod.POST, "/frnd_reqs/send/{member_id}", booleanToken, ApiAuthType.TOKEN_AUTH);

	public static final BasicJsonUrlRequest<PagingList<MemberInfo>> FIND_MEMBER_PP = newBasicURLRequest(RequestScheme.HTTPS,
			HttpMethod.GET, "/members", new TypeToken<JsonResult<PagingList<MemberInfo>>>() {
			}, ApiAuthType.TOKEN_AUTH);

	/**
	 * Same method and path as EXTERN_RECOMM_PP_FRIENDS, but its result decodes to
	 * PagingList<MemberInfo> rather than PagingList<BasicMember>.
	 */
	public static final BasicJsonUrlRequest<PagingList<MemberInfo>> EXTERN_PP_USERS = newBasicURLRequest(RequestScheme.HTTPS,
			HttpMethod.GET, "/externs/{sns_cd}/pp_friends", new TypeToken<JsonResult<PagingList<MemberInfo>>>() {
			}, ApiAuthType.TOKEN_AUTH);

	public static final BasicJsonUrlRequest<PagingList<SnsRegInfo>> EXTERN_NON_PP_USERS = newBasicURLRequest(RequestScheme.HTTPS,
			HttpMethod.GET, "/externs/{sns_cd}/friends", new TypeToken<JsonResult<PagingList<SnsRegInfo>>>() {
			}, ApiAuthType.TOKEN_AUTH);

	/**
	 * Needs both {sns_cd} and {sns_user_srl}. The result is a plain Boolean.
	 */
	public static final BasicJsonUrlRequest<Boolean> EXTERN_INVITE_SNS_FRND = newBasicURLRequest(RequestScheme.HTTPS,
			HttpMethod.POST, "/externs/{sns_cd}/friends/{sns_user_srl}/invite", booleanToken, ApiAuthType.TOKEN_AUTH);

	public static final BasicJsonUrlRequest<Boolean> FRND_DELETE = newBasicURLRequest(RequestScheme.HTTPS,
			HttpMethod.POST, "/friends/{frnd_id}/delete", booleanToken, ApiAuthType.TOKEN_AUTH);

	public static final BasicJsonUrlRequest<PagingList<FriendRequest>> FRND_REQUEST_LIST = newBasicURLRequest(RequestScheme.HTTPS,
			HttpMethod.GET, "/frnd_reqs/recv", new TypeToken<JsonResult<PagingList<FriendRequest>>>() {
			}, ApiAuthType.TOKEN_AUTH);

	public static final BasicJsonUrlRequest<Boolean> FRND_REQUEST_DENY = newBasicURLRequest(RequestScheme.HTTPS,
			HttpMethod.POST, "/frnd_reqs/recv/{member_id}/deny", booleanToken, ApiAuthType.TOKEN_AUTH);

	public static final BasicJsonUrlRequest<Boolean> FRND_REQUEST_ACCEPT = newBasicURLRequest(RequestScheme.HTTPS,
			HttpMethod.POST, "/frnd_reqs/recv/{member_id}/accept", booleanToken, ApiAuthType.TOKEN_AUTH);

	public static final BasicJsonUrlRequest<PagingList<Friend>> MSG_FRNDS = newBasicURLRequest(RequestScheme.HTTPS,
			HttpMethod.GET, "/msgs", new TypeToken<JsonResult<PagingList<Friend>>>() {
			}, ApiAuthType.TOKEN_AUTH);

	public static final BasicJsonUrlRequest<Messages> MSG_LIST = newBasicURLRequest(RequestScheme.HTTPS,
			HttpMethod.GET, "/msgs/{friend_id}", new TypeToken<JsonResult<Messages>>() {
			}, ApiAuthType.TOKEN_AUTH);

	/**
	 * The only call here whose payload decodes to an Integer.
	 */
	public static final BasicJsonUrlRequest<Integer> MSG_COUNT = newBasicURLRequest(RequestScheme.HTTPS,
			HttpMethod.GET, "/msgs/{friend_id}/cnt", new TypeToken<JsonResult<Integer>>() {
			}, ApiAuthType.TOKEN_AUTH);

	public static final BasicJsonUrlRequest<Boolean> MSG_SEND = newBasicURLRequest(RequestScheme.HTTPS,
			HttpMethod.POST, "/msgs/{friend_id}/send", booleanToken, ApiAuthType.TOKEN_AUTH);

	/**
	 * Shares its path with EXTERN_PP_USERS. The TypeToken alone decides which model the same
	 * response body becomes.
	 */
	public static final BasicJsonUrlRequest<PagingList<BasicMember>> EXTERN_RECOMM_PP_FRIENDS = newBasicURLRequest(RequestScheme.HTTPS,
			HttpMethod.GET, "/externs/{sns_cd}/pp_friends", new TypeToken<JsonResult<PagingList<BasicMember>>>() {
			}, ApiAuthType.TOKEN_AUTH);

	/**
	 * Item request for APP_ACHV_POST_DUMP, which fills achv_id and status, with status as the
	 * lowercased enum name, and app_id from the config.
	 */
	public static final BasicJsonUrlRequest<Achievement> APP_ACHV_POST = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, "/apps/{app_id}/achievements/{achv_id}/{status}", new TypeToken<JsonResult<Achievement>>() {
	}, ApiAuthType.TOKEN_AUTH);

	/**
	 * Fields from here on are a mix of final and non-final; non-final fields can be reassigned at
	 * run time.
	 */
	public static BasicJsonUrlRequest<PagingList<App>> APPS = newBasicURLRequest(RequestScheme.HTTP, HttpMethod.GET, "/apps", new TypeToken<JsonResult<PagingList<App>>>() {
	}, ApiAuthType.NO_AUTH);
	
	public static BasicJsonUrlRequest<PagingList<App>> FRND_APPS = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.GET, "/friends/{frnd_id}/apps/{selector}", new TypeToken<JsonResult<PagingList<App>>>() {
	}, ApiAuthType.TOKEN_AUTH);
	
	public static BasicJsonUrlRequest<MemberAppInfo> MEMBER_APP_INFO = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.GET, "/apps/{app_id}/members/{member_id}", new TypeToken<JsonResult<MemberAppInfo>>() {
	}, ApiAuthType.TOKEN_AUTH);
	
	public static BasicJsonUrlRequest<Boolean> LOGOUT = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, "/accounts/logout", booleanToken, ApiAuthType.TOKEN_AUTH);

	/**
	 * Item request for APP_SCORE_POST_DUMP. The dump's generateReq reads this field each time it
	 * runs, so it uses whatever value the field holds at that moment. Because it is an identifier
	 * in a method body, not a static initializer, its position relative to the dump fields does
	 * not matter.
	 */
	public static BasicJsonUrlRequest<ScorePostResult> APP_SCORE_POST = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, "/apps/{app_id}/leaderboards/{board_srl}", new TypeToken<JsonResult<ScorePostResult>>() {
	}, ApiAuthType.TOKEN_AUTH);

	/**
	 * Built from its own subclass rather than newBasicURLRequest, so its scheme, path and decoding
	 * are set there.
	 */
	public static BasicJsonUrlRequest<SnsServiceToken> TWT_ACCESS_TOKEN = new TwitterConnRequest();

	public static BasicJsonUrlRequest<List<Banner>> MISC_BANNERS = newBasicURLRequest(RequestScheme.HTTP, HttpMethod.GET, "/miscs/banners/@type/{banner_type}", new TypeToken<JsonResult<List<Banner>>>() {
	}, ApiAuthType.NO_AUTH);

	/**
	 * A POST that looks members up and returns a plain List rather than a PagingList.
	 */
	public static final BasicJsonUrlRequest<List<MemberInfo>> MEMBER_BY_ID = newBasicURLRequest(RequestScheme.HTTPS,
			HttpMethod.POST, "/members/by_id", new TypeToken<JsonResult<List<MemberInfo>>>() {
			}, ApiAuthType.TOKEN_AUTH);

	/**
	 * The product catalog calls below all use APP_AUTH, so they do not need a logged-in member.
	 */
	public static final BasicJsonUrlRequest<List<AppProduct>> APP_PRODUCT_LIST = newBasicURLRequest(RequestScheme.HTTPS,
			HttpMethod.GET, "/product/app/{app_id}", new TypeToken<JsonResult<List<AppProduct>>>() {
			}, ApiAuthType.APP_AUTH);

	public static final BasicJsonUrlRequest<List<AppProduct>> APP_CATEGORY_PRODUCT_LIST = newBasicURLRequest(RequestScheme.HTTPS,
			HttpMethod.GET, "/product/app/{app_id}/category/{product_category}", new TypeToken<JsonResult<List<AppProduct>>>() {
			}, ApiAuthType.APP_AUTH);

	public static final BasicJsonUrlRequest<List<VaProduct>> VA_PRODUCT_LIST = newBasicURLRequest(RequestScheme.HTTPS,
			HttpMethod.GET, "/product/vcash/{app_id}", new TypeToken<JsonResult<List<VaProduct>>>() {
			}, ApiAuthType.APP_AUTH);

	public static final BasicJsonUrlRequest<List<VaProduct>> VA_CATEGORY_PRODUCT_LIST = newBasicURLRequest(RequestScheme.HTTPS,
			HttpMethod.GET, "/product/vcash/{app_id}/category/{product_category}", new TypeToken<JsonResult<List<VaProduct>>>() {
			}, ApiAuthType.APP_AUTH);

	public static BasicJsonUrlRequest<AppProduct> APP_PRODUCT_GET = newBasicURLRequest(RequestScheme.HTTPS,
			HttpMethod.GET, "/product/app/{app_id}/{product_id}", new TypeToken<JsonResult<AppProduct>>() {
			}, ApiAuthType.APP_AUTH);

	public static final BasicJsonUrlRequest<VaProduct> VA_PRODUCT_GET = newBasicURLRequest(RequestScheme.HTTPS,
			HttpMethod.GET, "/product/vcash/{app_id}/{product_id}", new TypeToken<JsonResult<VaProduct>>() {
			}, ApiAuthType.APP_AUTH);

	/**
	 * Purchase and payment calls from here on send TOKEN_AUTH.
	 */
	public static final BasicJsonUrlRequest<PurchaseResultLog> INAPP_PRODUCT_PURCHASE = newBasicURLRequest(RequestScheme.HTTPS,
			HttpMethod.POST, "/inapp/{app_id}/products/{product_id}/checkout", new TypeToken<JsonResult<PurchaseResultLog>>() {
			}, ApiAuthType.TOKEN_AUTH);

	public static final BasicJsonUrlRequest<PaymentRequestInfo> INAPP_MEMBER_PAYINFO = newBasicURLRequest(RequestScheme.HTTPS,
			HttpMethod.POST, "/pay/payinfo", new TypeToken<JsonResult<PaymentRequestInfo>>() {
			}, ApiAuthType.TOKEN_AUTH);

	/**
	 * The result is the list of purchase logs.
	 */
	public static final BasicJsonUrlRequest<List<PurchaseResultLog>> INAPP_PURCHASE_LIST = newBasicURLRequest(RequestScheme.HTTPS,
			 HttpMethod.GET, "/inapp/{app_id}/purchases", new TypeToken<JsonResult<List<PurchaseResultLog>>>() {
			}, ApiAuthType.TOKEN_AUTH);
	
	/**
	 * Same "/inapp/{app_id}" prefix as INAPP_PURCHASE_LIST, but decodes a List<Payment> rather
	 * than purchase logs.
	 */
	public static final BasicJsonUrlRequest<List<Payment>> INAPP_PURCHASE_HISTORY = newBasicURLRequest(RequestScheme.HTTPS,
			HttpMethod.GET, "/inapp/{app_id}/transactions", new TypeToken<JsonResult<List<Payment>>>() {
			}, ApiAuthType.TOKEN_AUTH);

	/**
	 * Sent as GET although it names a consume action. Its path needs app_id, product_id and
	 * buy_id.
	 */
	public static final BasicJsonUrlRequest<PurchaseResultLog> INAPP_PURCHASE_CONSUME = newBasicURLRequest(RequestScheme.HTTPS,
			HttpMethod.GET, "/inapp/{app_id}/transaction/{product_id}/{buy_id}/consume", new TypeToken<JsonResult<PurchaseResultLog>>() {
			}, ApiAuthType.TOKEN_AUTH);

	public static final BasicJsonUrlRequest<Boolean> INAPP_PURCHASE_ID_PAY = newBasicURLRequest(RequestScheme.HTTPS,
			HttpMethod.POST, "/pay/{product_type}/{product_id}", new TypeToken<JsonResult<Boolean>>() {
			}, ApiAuthType.TOKEN_AUTH);

	/**
	 * The result decodes to a HashMap<String, String>, as does
	 * INAPP_CHANGE_PAYINFO_GENERATE_FINGERPRINT.
	 */
	public static final BasicJsonUrlRequest<HashMap<String, String>> INAPP_PURCHASE_GENERATE_FINGERPRINT = newBasicURLRequest(RequestScheme.HTTPS,
			HttpMethod.POST, "/pay/fp/{product_type}/{product_id}/{pay_type}", new TypeToken<JsonResult<HashMap<String, String>>>() {
			}, ApiAuthType.TOKEN_AUTH);

	public static final BasicJsonUrlRequest<HashMap<String, String>> INAPP_CHANGE_PAYINFO_GENERATE_FINGERPRINT = newBasicURLRequest(RequestScheme.HTTPS,
			HttpMethod.POST, "/pay/fp", new TypeToken<JsonResult<HashMap<String, String>>>() {
			}, ApiAuthType.TOKEN_AUTH);

	/**
	 * A GET whose path needs app_id, account_id and product_id. VA_PRODUCTS_PURCHASE differs only
	 * by the trailing "s" and a List result.
	 */
	public static final BasicJsonUrlRequest<PurchaseResultLog> VA_PRODUCT_PURCHASE = newBasicURLRequest(RequestScheme.HTTPS,
			HttpMethod.GET, "/vaccount/{app_id}/account/{account_id}/products/{product_id}/checkout", new TypeToken<JsonResult<PurchaseResultLog>>() {
			}, ApiAuthType.TOKEN_AUTH);

	public static final BasicJsonUrlRequest<List<PurchaseResultLog>> VA_PRODUCTS_PURCHASE = newBasicURLRequest(RequestScheme.HTTPS,
			HttpMethod.GET, "/vaccount/{app_id}/account/{account_id}/products/{product_id}/checkouts", new TypeToken<JsonResult<List<PurchaseResultLog>>>() {
			}, ApiAuthType.TOKEN_AUTH);

	public static final BasicJsonUrlRequest<VaAccount> VA_POINT_USE = newBasicURLRequest(RequestScheme.HTTPS,
			HttpMethod.POST, "/vaccount/{account_id}/user", new TypeToken<JsonResult<VaAccount>>() {
			}, ApiAuthType.TOKEN_AUTH);

	public static final BasicJsonUrlRequest<List<VaAccount>> VA_ACCOUNT_LIST = newBasicURLRequest(RequestScheme.HTTPS,
			HttpMethod.GET, "/vaccount/{app_id}/accounts", new TypeToken<JsonResult<List<VaAccount>>>() {
			}, ApiAuthType.TOKEN_AUTH);

	public static final BasicJsonUrlRequest<List<VaAccount>> VA_ACCOUNT_REGISTER = newBasicURLRequest(RequestScheme.HTTPS,
			HttpMethod.GET, "/vaccount/{app_id}/register", new TypeToken<JsonResult<List<VaAccount>>>() {
			}, ApiAuthType.TOKEN_AUTH);

	/**
	 * Paging is given through {start} and {size} path segments rather than a separate parameter.
	 */
	public static final BasicJsonUrlRequest<PagingList<VaChargeHistory>> VA_ACCOUNT_CHARGE_HISTORY = newBasicURLRequest(RequestScheme.HTTPS,
			HttpMethod.GET, "/vaccount/{app_id}/account/{account_id}/history/{start}/{size}", new TypeToken<JsonResult<PagingList<VaChargeHistory>>>() {
			}, ApiAuthType.TOKEN_AUTH);

	public static final BasicJsonUrlRequest<Boolean> MOP_CHECKOUT = newBasicURLRequest(RequestScheme.HTTPS,
			HttpMethod.POST, "/mop/app/{product_id}/checkout", new TypeToken<JsonResult<Boolean>>() {
			}, ApiAuthType.TOKEN_AUTH);

	public static final BasicJsonUrlRequest<String> TENPAY_GET_TOKEN = newBasicURLRequest(RequestScheme.HTTPS,
			HttpMethod.POST, "/tenpay/{product_type}/{product_id}/token", new TypeToken<JsonResult<String>>() {
			}, ApiAuthType.TOKEN_AUTH);

	public static final BasicJsonUrlRequest<VaAccount> VA_ACCOUNT_REWARD_CHARGE = newBasicURLRequest(RequestScheme.HTTPS,
			HttpMethod.POST, "/vaccount/{app_id}/account/{account_id}/charge", new TypeToken<JsonResult<VaAccount>>() {
			}, ApiAuthType.TOKEN_AUTH);

	public static final BasicJsonUrlRequest<List<Payment>> INVALID_PAYINFO_LIST = newBasicURLRequest(RequestScheme.HTTPS,
			HttpMethod.GET, "/gamepayauth", new TypeToken<JsonResult<List<Payment>>>() {
			}, ApiAuthType.TOKEN_AUTH);
	
	public static final BasicJsonUrlRequest<Boolean> VALIDATE_PAYINFO = newBasicURLRequest(RequestScheme.HTTPS,
			HttpMethod.POST, "/gamepayauth/validate", new TypeToken<JsonResult<Boolean>>() {
			}, ApiAuthType.TOKEN_AUTH);
	
	/**
	 * Decodes a single Payment object, not a list.
	 */
	public static final BasicJsonUrlRequest<Payment> PAYINFO_LIST = newBasicURLRequest(RequestScheme.HTTPS,
			HttpMethod.GET, "/gamepayauth/inquiry", new TypeToken<JsonResult<Payment>>() {
			}, ApiAuthType.TOKEN_AUTH);
	
	public static final BasicJsonUrlRequest<Boolean> SAVE_STORAGE = newBasicURLRequest(RequestScheme.HTTPS,
			HttpMethod.POST, "/storage/save/{key}", new TypeToken<JsonResult<Boolean>>() {
			}, ApiAuthType.TOKEN_AUTH);
	
	public static final BasicJsonUrlRequest<Storage> LOAD_STORAGE = newBasicURLRequest(RequestScheme.HTTPS,
			HttpMethod.GET, "/storage/read/{key}", new TypeToken<JsonResult<Storage>>() {
			}, ApiAuthType.TOKEN_AUTH);

	public static final BasicJsonUrlRequest<List<String>> GET_STORAGE_KEYLIST = newBasicURLRequest(RequestScheme.HTTPS,
			HttpMethod.GET, "/storage/keylist", new TypeToken<JsonResult<List<String>>>() {
			}, ApiAuthType.TOKEN_AUTH);
	
	/**
	 * The payload decodes to an AppBanner array, which Gson's TypeToken handles like any other
	 * type.
	 */
	public static final BasicJsonUrlRequest<AppBanner[]> BANNER_INFO = newBasicURLRequest(RequestScheme.HTTPS,
			HttpMethod.GET, "/apps/{app_id}/banners", new TypeToken<JsonResult<AppBanner[]>>() {
			}, ApiAuthType.APP_AUTH);
		
	/**
	 * Posts the scores saved while logged out (param "scores": the ScoreRecorder's records) as one
	 * composite request of APP_SCORE_POST items, each keyed by its record serial.
	 */
	public static final BasicJsonUrlRequest<Object> APP_SCORE_POST_DUMP = newDumpRequest("scores");

	/**
	 * Posts the achievements saved while logged out (param "achv") as APP_ACHV_POST items.
	 */
	public static final BasicJsonUrlRequest<Object> APP_ACHV_POST_DUMP = newDumpRequest("achv");

	/**
	 * Builds a composite POST to CompositeUrlRequest.PATH that decodes to JsonResult<Object>. It
	 * overrides generateReq so that, at send time, the list under params[key] becomes one item per
	 * record. Each item carries APP_ACHV_POST or APP_SCORE_POST and its own params, keyed by the
	 * record's serial. The key only chooses which param holds the list; each record's value type
	 * decides which item request it becomes.
	 */
	static BasicJsonUrlRequest<Object> newDumpRequest(final String key) {
		return new BasicJsonUrlRequest<Object>(RequestScheme.HTTPS, HttpMethod.POST, CompositeUrlRequest.PATH,
				new TypeToken<JsonResult<Object>>() {
				}.getType(), ApiAuthType.TOKEN_AUTH) {
			// Runs on every send, so appId and the item requests are read fresh each time rather
			// than captured when the constant is built.
			@Override
			public HttpUriRequest generateReq(Map<String, ? extends Object> params, String apiRoot) {
				// An empty record list leaves this empty, giving a composite request with zero
				// items.
				List<CompositeReqItem> items = new ArrayList<CompositeReqItem>();
				// Requires PPCore to be initialized and configured before the first send. Every
				// item in one batch receives this same appId.
				long appId = PPCore.getInstance().getConfig().appId;
				// Unchecked cast. params must hold a List of Record under key. If the key is
				// absent, the enhanced for loop throws NullPointerException.
				for (Record<?> record : (List<Record<?>>) params.get(key)) {
					Map<String, Object> itemParams;
					BasicJsonUrlRequest<?> itemRequest;
					// Checks the value's type, not the key: an Achievement record becomes an
					// achievement post even when found under "scores".
					if (record.getValue() instanceof Achievement) {
						Achievement achv = (Achievement) record.getValue();
						// Fills the {achv_id} and {status} segments of APP_ACHV_POST. A status
						// constant named ABC_DEF, for example, is sent as "abc_def".
						itemParams = Util.newMap("achv_id", achv.getAchievementId(), "status",
								achv.getStatus().name().toLowerCase());
						itemRequest = APP_ACHV_POST;
					} else {
						// Any value that is not an Achievement is cast to ScorePostParam. Another
						// type throws ClassCastException and aborts the whole batch.
						itemParams = ((ScorePostParam) record.getValue()).toMap();
						itemRequest = APP_SCORE_POST;
					}
					// Applied after either branch, so both maps must accept put. Any app_id entry
					// already present is replaced with the configured one.
					itemParams.put("app_id", appId);
					// The item id is the record serial as text; serial 42 gives "42". Two records
					// with the same serial produce two items with the same id.
					items.add(new CompositeReqItem(Long.toString(record.getSrl()), itemRequest, itemParams));
				}
				// Combines the caller's other params with the built items. Only the map returned
				// here is modified below.
				Map<String, Object> batchParams = CompositeUrlRequest.withItems(params, items);
				// Drops the raw record list so super.generateReq receives only the composite items
				// and the remaining params.
				batchParams.remove(key);
				// The parent builds the actual HTTP request for the composite path from the
				// reshaped map and the given API root.
				return super.generateReq(batchParams, apiRoot);
			}
		};
	}

	/**
	 * The generic T ties the token's JsonResult<T> to the returned BasicJsonUrlRequest<T>, so a
	 * constant whose declared type disagrees with its token does not compile.
	 */
	static <T> BasicJsonUrlRequest<T> newBasicURLRequest(RequestScheme scheme, HttpMethod method, String path, TypeToken<JsonResult<T>> typeToken, ApiAuthType type) {
		// getType() returns the reflected type captured by the anonymous TypeToken subclass. The
		// request keeps only this Type, not the token.
		return new BasicJsonUrlRequest<T>(scheme, method, path, typeToken.getType(), type);
	}
}
