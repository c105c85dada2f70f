/*
 * Provides static helpers that the UI layer uses to build dialogs, launch the SDK screens and the
 * system pickers, turn picker results into image items, and hold a screen-orientation lock. The
 * launch helpers tag their intents with the request codes and bundle keys declared here. The image
 * helpers then decode the returned intent by matching those same codes, so callers must pass
 * onActivityResult data back to onReturnImageGet along with the original request code. Static
 * state is shared across calls: the cached orientation, which the sign-up and dashboard launchers
 * reset to 0, the registered dashboard activity that exitToGame finishes, and the lazily computed
 * corner radii for loading rows.
 */
package com.brareno.ui.internal;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brareno.core.ApiCallback;
import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.LogLevel;
import com.brareno.core.PPConfig;
import com.brareno.core.internal.ImageGetter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.AppBanner;
import com.brareno.core.internal.model.ImageLibraryItem;
import com.brareno.core.internal.util.Cache;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.SnsService;
import com.brareno.ui.PPDelegate;
import com.brareno.ui.PPImpl;
import com.brareno.ui.R;
import com.brareno.ui.activity.PPChooseEmoticon;
import com.brareno.ui.activity.PPEula;
import com.brareno.ui.activity.PPFindPPFriend;
import com.brareno.ui.activity.PPFindSnsFriend;
import com.brareno.ui.activity.PPPostOnSns;
import com.brareno.ui.activity.PPWhiteLabelSupportingActivity;
import com.brareno.ui.activity.BrareNoMain;
import com.brareno.ui.dialog.PPDialog;
import com.brareno.ui.dialog.login.LoginController;
import com.brareno.ui.dialog.login.MemberMergeController;
import com.brareno.ui.dialog.login.MembershipProcessController;
import com.brareno.ui.widget.PPCommonButtonItem;
import com.brareno.ui.widget.PPPlayerInfo;
import com.brareno.ui.widget.image.PPImageCallback;
import com.brareno.ui.widget.image.PPUrlImage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

public class UIHelper {
	/**
	 * Request codes passed to startActivityForResult by the launchers below; isImageGetRequest and
	 * onReturnImageGet dispatch on the image codes, so those values must stay distinct from each
	 * other.
	 */
	public static final int REQ_CODE_SNS_LOGIN_FOR_POST = 1123401;
	public static final int REQ_CODE_SNS_LOGIN_FOR_FRIENDS = 1123403;
	public static final int REQ_CODE_SEND_MAIL = 1123501;
	
	public static final int REQ_CODE_SHOW_ERROR = 1123888;
	public static final int RESULT_CODE_UPDATE = 1123888;

	public static final int REQ_CODE_SHOW_ANONYMOUS_MERGE = 1123899;
	/**
	 * exitToGame sets this as the activity result, so a parent that started the current screen for
	 * result can tell the whole UI is closing.
	 */
	public static final int RESULT_CODE_FINISH = 1123899;
	
	public static final int REQ_CODE_NORM = 1123777;
	
	public static final int REQ_CODE_GET_IMG_LIBRARY = 1123123;
	public static final int REQ_CODE_GET_IMG_CAM = 1123125;
	public static final int REQ_CODE_GET_IMG_EMOTICON = 1123131;
	
	/**
	 * Id given to the message TextView in makeConfirmDiag, so a caller holding the dialog can find
	 * the message with findViewById and change its text.
	 */
	public static final int CONFIRM_DIAG_MSG_ID = 888;
	
	public static final int REQ_CODE_GET_DISTRICT_CODE = 1123304;
	
	public static final int REQ_CODE_SHOW_PAYMENT_INPUT = 1124001;
	
	public static final int REQ_CODE_MEMBER_SET_EMAIL = 1123200;
	public static final int REQ_CODE_MEMBER_SET_PASSWORD = 1123202;
	public static final int REQ_CODE_MEMBER_SET_NICK = 1123204;

	public static final int LEADERBOARD_LIMIT = 1000;

	public static final int REQ_CODE_ANONY_MERGE_FIND_FRND = 1123922;
	public static final int REQ_CODE_ANONY_MERGE_CHG_PROFILE = 1123923;
	public static final int REQ_CODE_ANONY_MERGE_SHOW_DASHBOARD = 1123924;
	public static final int REQ_CODE_ANONY_MERGE_ACHV_COMPARE = 1123925;
	public static final int REQ_CODE_ANONY_MERGE_PAYMENT = 1123927;
	
	public static final int REQ_ACTION_NOTHING = 1122000;
	public static final int REQ_ACTION_DASHBOARD = 1122001;
	public static final int REQ_ACTION_ACHIEVEMENT = 1122002;
	public static final int REQ_ACTION_LEADERBOARD = 1122003;
	public static final int REQ_ACTION_LEADERBOARD_DIRECT = 1122004;
	
	/**
	 * Intent extra names; the receiving activity must read each value with the same string, e.g.
	 * openSnsPost stores the SnsService under BUNDLE_KEY_SNS_TYPE.
	 */
	public static final String BUNDLE_KEY_SNS_TYPE = "SNS";
	public static final String BUNDLE_KEY_ERROR_TYPE = "ERROR_TYPE";
	public static final String BUNDLE_KEY_UI_TYPE = "UI_TYPE";
	public static final String BUNDLE_KEY_APP_ID = "APP_ID";
	public static final String BUNDLE_KEY_APP_TITLE = "APP_TITLE";
	public static final String BUNDLE_KEY_SNS_CALLBACK = "SNS_LOGIN_CB";
	public static final String BUNDLE_KEY_WHITELABEL = "WHITELABEL";
	public static final String BUNDLE_KEY_WHITELABEL_TOP = "WHITELABEL_TOP";
	public static final String BUNDLE_KEY_IMG_URL = "IMG_URL";
	public static final String BUNDLE_KEY_MEMBER_NAME = "MEMBER_NAME";
	public static final String BUNDLE_KEY_MEMBER_EMAIL = "EMAIL";
	public static final String BUNDLE_KEY_MEMBER_ID = "MEMBER_ID";
	public static final String BUNDLE_KEY_MEMBER_ATTR_CODE = "ATTR_CODE";
	public static final String BUNDLE_KEY_MEMBER_ATTR_VALUE = "ATTR_VALUE";
	public static final String BUNDLE_KEY_BOARD = "BOARD";
	public static final String BUNDLE_KEY_BOARD_SRL = "BOARD_SRL";
	
	public static final String BUNDLE_KEY_ETC = "ETC";
	public static final String BUNDLE_KEY_COUNTY = "county";
	public static final String BUNDLE_KEY_COUNTY_SELECTED_SRL = "county_srl";
	
	public static final String BUNDLE_KEY_DASHBOARD_TABID = "DASHBOARD_TAPID";
	
	public static final String BUNDLE_KEY_PAYMENT_GAMEAUTH = "GAMEAUTH";
	public static final String BUNDLE_KEY_PAYMENT_PRODUCT_ID = "PRODUCT_ID";
	public static final String BUNDLE_KEY_PAYMENT_PRODUCT_TYPE = "PRODUCT_TYPE";
	public static final String BUNDLE_KEY_PAYMENT_REQUEST_INFO = "PAYMENT_REQUEST_INFO";
	
	public static final int DIAG_PROFILE = 1;
	public static final int DIAG_FIND_FRIEND = 2;
	public static final int DIAG_POST_SNS = 3;
	public static final int DIAG_FEELING = 4;

	public static final String BROADCAST_BADGE_UPDATE = "com.brareno.bc.badge.update";
	
	/**
	 * Cached Configuration orientation; 0 (ORIENTATION_UNDEFINED) means not yet computed, which
	 * makes the next getScreenOrientation call work it out again.
	 */
	private static int screenOrientation = 0;
	
	/*
	 * progress diag
	 */
	public static ProgressDialog getLoadingDiag(Activity activity, int msgRes){
		// Not cancelable by default, so the back key cannot close it and the caller is responsible
		// for dismissing it.
		return getLoadingDiag(activity, msgRes, false);
	}
	/**
	 * Builds an indeterminate spinner whose message comes from a string resource; it is not shown
	 * here, the caller calls show(), as uploadImage does in onPrepare.
	 */
	public static ProgressDialog getLoadingDiag(Activity activity, int msgRes, boolean isCancelable){
		ProgressDialog diag = new ProgressDialog(activity);
		diag.setMessage(activity.getString(msgRes));
		diag.setIndeterminate(true);
		diag.setCancelable(isCancelable);
		
		return diag;
	}
	
	/**
	 * Lets an onActivityResult handler decide whether the result should go to onReturnImageGet;
	 * true only for the library, camera and emoticon codes.
	 */
	public static boolean isImageGetRequest(int reqCode){
		return reqCode == REQ_CODE_GET_IMG_CAM
				|| reqCode == REQ_CODE_GET_IMG_LIBRARY
				|| reqCode == REQ_CODE_GET_IMG_EMOTICON;
	}
	
	/*
	 * ACTIONS
	 */
	public static void openUrl(Context ctx, String url) {
		// Null, empty or whitespace-only URLs are skipped silently; FLAG_ACTIVITY_NEW_TASK lets
		// the view intent start from a non-activity context.
		if(url != null && url.trim().length() > 0){
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setData(Uri.parse(url));
			ctx.startActivity(intent);
		}
	}

	/**
	 * Shorthand for a single confirm button whose click just dismisses the dialog.
	 */
	public static void showConfirmDiag(Context ctx, String txt){
		showConfirmDiag(ctx, txt, false, null);
	}
	
	public static void showConfirmDiag(Context ctx, String txt, boolean hasCancelButton, DialogInterface.OnClickListener listener) {
		showConfirmDiag(ctx, txt, hasCancelButton, listener, R.string.pp_confirm);
	}
	
	/**
	 * Any failure while building or showing the dialog is logged and swallowed, so callers never
	 * see an exception from this method.
	 */
	public static void showConfirmDiag(Context ctx, String txt, boolean hasCancelButton, DialogInterface.OnClickListener listener, int resId) {
		try {
			makeConfirmDiag(ctx, txt, hasCancelButton, listener, resId).show();
		} catch (Throwable t) {
			Log.w("pplus_ui", "show confirm diag failed", t);
		}
	}
	
	public static AlertDialog makeConfirmDiag(Context ctx, String txt) {
		return makeConfirmDiag(ctx, txt, false, null, -1);
	}
	
	/**
	 * Builds an AlertDialog whose body is a centered layout holding one padded TextView, with the
	 * message wrapped in blank lines for vertical spacing. With hasCancelButton, resId labels the
	 * positive button and one listener serves both buttons, so it must check `which`. Without it,
	 * resId is ignored and the single button always reads pp_confirm; that is why the two-argument
	 * overload can pass -1. The dialog is returned unshown.
	 */
	public static AlertDialog makeConfirmDiag(Context ctx, String txt, boolean hasCancelButton, DialogInterface.OnClickListener listener, int resId) {
		AlertDialog diag = new AlertDialog.Builder(ctx).create();
		LinearLayout l = new LinearLayout(ctx);
		l.setGravity(Gravity.CENTER);
		TextView msg = new TextView(ctx);
		msg.setText("\n"+txt+"\n");
		msg.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		msg.setPadding(20, 0, 20, 0);
		msg.setTextSize(16);
		msg.setId(CONFIRM_DIAG_MSG_ID);
		l.addView(msg);
		
		diag.setView(l);
		
		// Default listener that only dismisses, so a dialog without a custom listener still closes
		// on any button.
		if(listener == null){
			listener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			};
		}
		
		if(hasCancelButton){
			diag.setButton(DialogInterface.BUTTON_POSITIVE, ctx.getString(resId), listener);
			diag.setButton(DialogInterface.BUTTON_NEGATIVE, ctx.getString(R.string.pp_cancel), listener);
		} else {
			diag.setButton(ctx.getString(R.string.pp_confirm), listener);
		}
		
		return diag;
	}
	
	/**
	 * Opens a chooser limited by the message/rfc822 type to mail-capable apps; msg is treated as
	 * HTML and converted by Html.fromHtml, so tags in it become formatting rather than literal
	 * text.
	 */
	public static void sendMail(Activity ctx, String subject, String msg) {
		Intent intent = new Intent(android.content.Intent.ACTION_SEND); 
		intent.setType("message/rfc822"); 
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(android.content.Intent.EXTRA_TEXT , Html.fromHtml(msg)); 

		ctx.startActivity(Intent.createChooser(intent, ctx.getString(R.string.pp_sendmail)));		
	}
	
	/**
	 * Passes the service and the post content supplied by cb to the post screen, and adds the
	 * white-label flag only when the caller supports it. cb.onMoveToFindScreen runs right after
	 * the launch, not when the screen returns.
	 */
	public static void openSnsPost(Activity activity, SnsService sns, SnsLoginListener cb) {
		Intent i = new Intent(activity, PPPostOnSns.class);
		i.putExtra(UIHelper.BUNDLE_KEY_SNS_TYPE, sns);
		i.putExtra(UIHelper.BUNDLE_KEY_ETC, cb.getSnsPostContent());
		if(activity instanceof PPWhiteLabelSupportingActivity){
			i.putExtra(UIHelper.BUNDLE_KEY_WHITELABEL, ((PPWhiteLabelSupportingActivity)activity).isWhiteLabel());
		}
		activity.startActivityForResult(i, UIHelper.REQ_CODE_NORM);
		
		cb.onMoveToFindScreen();
	}
	
	/**
	 * Builds, but does not show, an action sheet whose item order must match the switch: index 0
	 * opens the in-app friend search, 1 the first service of the active set, and any other index
	 * the second. A service already connected opens its friend list directly; otherwise an SNS
	 * login starts with REQ_CODE_SNS_LOGIN_FOR_FRIENDS, and the caller's onActivityResult must
	 * continue the flow once login returns.
	 */
	public static AlertDialog findFriend(final Activity activity, final SnsLoginListener cb) {
		DialogInterface.OnClickListener listener;
		int resId;
		// The Chinese-SNS setting selects both the item array and the service pair (WEIBO/KAIXIN
		// instead of FB/TWT).
		if(PPCore.getInstance().isUsingChineseSNS()){
			resId = R.array.pp_friend_search_types_chinese;
			
			listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					
					SnsService selectedSns;
					switch(which){
					case 0 :
						UIHelper.openPPFriend(activity, cb);
						return;
					case 1 :
						selectedSns = SnsService.WEIBO;
						break;
					default :
						selectedSns = SnsService.KAIXIN;
					}
					
					if(null == selectedSns || PPCore.getInstance().isSnsConnected(selectedSns)){
						UIHelper.openSnsFriend(activity, selectedSns, cb);
					} else {
						SnsLoginHelper.openSnsLogin(activity, selectedSns, REQ_CODE_SNS_LOGIN_FOR_FRIENDS);
					}
				}
			};
			
		} else {
			resId = R.array.pp_friend_search_types;

			listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					
					SnsService selectedSns;
					switch(which){
					case 0 :
						UIHelper.openPPFriend(activity, cb);
						return;
					case 1 :
						selectedSns = SnsService.FB;
						break;
					default :
						selectedSns = SnsService.TWT;
					}
					
					if(null == selectedSns || PPCore.getInstance().isSnsConnected(selectedSns)){
						UIHelper.openSnsFriend(activity, selectedSns, cb);
					} else {
						SnsLoginHelper.openSnsLogin(activity, selectedSns, REQ_CODE_SNS_LOGIN_FOR_FRIENDS);
					}
				}
			};
		}
		
		return makeActionSheet(activity, R.string.pp_friend_search, resId, listener);
		
	}
	
	/**
	 * Title and items come from resources; the tapped item's index reaches the listener as
	 * `which`.
	 */
	public static AlertDialog makeActionSheet(Context ctx, int titleRes, int itemsRes, DialogInterface.OnClickListener listener) {
		return new AlertDialog.Builder(ctx)
		.setTitle(titleRes)
		.setItems(itemsRes, listener)
		.create();
	}
	
	/**
	 * Maps each known service to its display string; any other value, null included, falls back to
	 * the FB name.
	 */
	public static String getSnsTitleText(Activity ctx, SnsService sns) {
		String targetSnsName;

		if(SnsService.FB == sns){
			targetSnsName = ctx.getString(R.string.pp_sns_fb);
		} else if(SnsService.TWT == sns){
			targetSnsName = ctx.getString(R.string.pp_sns_twt);
		} else if(SnsService.WEIBO == sns){
			targetSnsName = ctx.getString(R.string.pp_sns_weibo);
		} else if(SnsService.KAIXIN == sns){
			targetSnsName = ctx.getString(R.string.pp_sns_kaixin);
		} 
		
		else {
			targetSnsName = ctx.getString(R.string.pp_sns_fb);
		}
		
		return targetSnsName;
	}

	/**
	 * Closes the current screen with RESULT_CODE_FINISH, then finishes the registered dashboard if
	 * one exists. The delegate is told the dashboard disappeared even when no dashboard was
	 * registered.
	 */
	public static void exitToGame(Activity activity) {

		activity.setResult(UIHelper.RESULT_CODE_FINISH);	//parent activity
		activity.finish();

		if (null != UIHelper.ppMain) {
			if (PPCore.isLoggable(LogLevel.DEBUG)) {
				Log.d("pplus", "task id(ppMain):" + UIHelper.ppMain.getTaskId());
			}
			UIHelper.ppMain.finish();
		}

		PPImpl.getInstance().getDelegate().onBrareNoDisappear(PPDelegate.UIType.DASHBOARD);
	}

	/**
	 * Starts the sign-up flow of LoginController for result. CLEAR_TOP brings an existing instance
	 * to the front by clearing activities above it, and the orientation cache is reset so the next
	 * getScreenOrientation call re-reads the config.
	 */
	public static void openSignUp(Activity ctx, int requestcode) {
		screenOrientation = 0; // reset orientation lock
		Intent intent = new Intent(ctx, LoginController.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("FLOW", MembershipProcessController.LoginFlow.SignUp);
		ctx.startActivityForResult(intent, requestcode);
	}

	/**
	 * Same flow without a result: afterLogin travels as the "ACTION" extra, and subMenu is
	 * attached under "ACTION_OPTION" only when non-null.
	 */
	public static void openSignUp(Activity ctx, int afterLogin, Serializable subMenu) {
		screenOrientation = 0; // reset orientation lock
		Intent intent = new Intent(ctx, LoginController.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("FLOW", MembershipProcessController.LoginFlow.SignUp);
		intent.putExtra("ACTION", afterLogin);
		if (subMenu != null) {
			intent.putExtra("ACTION_OPTION", subMenu);
		}
		ctx.startActivity(intent);
	}

	/**
	 * A PPDialog caller starts the screen in a new task with no result; any other caller starts it
	 * for result with REQ_CODE_NORM. cb is notified in both cases.
	 */
	public static void openSnsFriend(Activity activity, SnsService sns, SnsLoginListener cb) {
		Intent i = new Intent(activity, PPFindSnsFriend.class);
		i.putExtra(UIHelper.BUNDLE_KEY_SNS_TYPE, sns);
		
		if(activity instanceof PPDialog){
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK );
			activity.startActivity(i);
		} else {
			activity.startActivityForResult(i, UIHelper.REQ_CODE_NORM);
		}
		
		cb.onMoveToFindScreen();
	}
	
	/**
	 * Used by the first item of the findFriend sheet; it launches the same way as openSnsFriend
	 * but without a service extra.
	 */
	static void openPPFriend(Activity activity, SnsLoginListener cb) {
		Intent i = new Intent(activity, PPFindPPFriend.class);
		
		if(activity instanceof PPDialog){
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(i);
		} else {
			activity.startActivityForResult(i, UIHelper.REQ_CODE_NORM);
		}
		
		cb.onMoveToFindScreen();
	}
	
	/**
	 * Dispatches on the request code and returns null for unknown codes or on failure. The camera
	 * branch first takes the bitmap from the "data" extra; if that is absent, it decodes the
	 * content behind the intent URI. The bitmap is then resized and written to a temporary PNG
	 * whose path goes into the item, with orientation 0. The emoticon branch wraps the returned
	 * bitmap the same way.
	 */
	public static ImageLibraryItem onReturnImageGet(Activity ctx, Intent intent, int reqCode) {

		ImageLibraryItem item = null;
		
		switch(reqCode){
		case REQ_CODE_GET_IMG_LIBRARY:	//image library
			item = onReturnFromImageLibrary(ctx, intent);

			break;
		case REQ_CODE_GET_IMG_CAM:	//camera
			Bitmap bm = null;
			
			try {
				Bundle extras = intent.getExtras();
				if (extras != null) {
					bm = (Bitmap) extras.get("data");
				}

				// No bitmap in the extras, so the image is read from the result URI; two
				// independent streams are opened over it because ImageGetter.decodeStream takes
				// two.
				if (null == bm) {
					InputStream imgStream = null;
					InputStream imgStreamCp = null;
					
					try {
						imgStream = ctx.getContentResolver().openInputStream(intent.getData());
						imgStreamCp = ctx.getContentResolver().openInputStream(intent.getData());
						bm = ImageGetter.decodeStream(imgStream, imgStreamCp);
					} catch (Exception e) {
						Log.w("pplus", "image get from camera failed", e);
						bm = null;
					} finally {
						// Both streams are closed whether decoding succeeded or not.
						Util.closeQuietly(imgStream);
						Util.closeQuietly(imgStreamCp);
					}
				}

				// resize
				bm = ImageGetter.resize(bm, null, null);
				
				if (null != bm) {
					File imgFile = ImageGetter.createTempPngFile(bm);
					item = new ImageLibraryItem(bm, imgFile.getAbsolutePath(), 0);
				}
			} catch (Exception e) {
				Log.w("pplus", "get image from cam failed", e);
				item = null;
			}
			
			break;
		case REQ_CODE_GET_IMG_EMOTICON:	//emoticon
			// Relies on the emoticon screen returning a bitmap under "data"; there is no null
			// guard in this branch.
			Bundle extras = intent.getExtras();
			Bitmap emoticon = (Bitmap) extras.get("data");
			
			String filePath = ImageGetter.createTempPngFile(emoticon).getAbsolutePath();
			item = new ImageLibraryItem(emoticon, filePath, 0);
			break;
			
		default: 
			// etc
			break;
		}

		return item;
	}
	
	/**
	 * Queries MediaStore for the file path and orientation of the picked URI and reads the first
	 * row. The image is decoded, resized using the orientation, and rewritten as a temporary PNG
	 * whose path replaces the original. If decoding or resizing throws, the original file is
	 * decoded at full size and its original path is kept. Returns null when the query yields no
	 * cursor.
	 */
	public static ImageLibraryItem onReturnFromImageLibrary(Activity ctx, Intent intent){
		ImageLibraryItem item = null;
		Uri selectedImage = intent.getData();
		
		String[] effectedColumns = {MediaStore.Images.Media.DATA, 
				MediaStore.Images.Media.ORIENTATION};
		Cursor cursor = ctx.getContentResolver().query(selectedImage, 
				effectedColumns, null, null, null);
		
		if( null != cursor) {
			cursor.moveToFirst();

			int col1 = cursor.getColumnIndex(effectedColumns[0]);
			String filePath = cursor.getString(col1);
			
			int col2 = cursor.getColumnIndex(effectedColumns[1]);
			int orientation = cursor.getInt(col2);

			// Closed before the decode so the cursor is not held open during slow image work.
			cursor.close();

			Bitmap bm;
			try {
				Bitmap origin = ImageGetter.decodeFile(new File(filePath));
				bm = ImageGetter.resize(origin, orientation, null);
				filePath = ImageGetter.createTempPngFile(bm).getAbsolutePath();
			}
			catch(Exception e) {
				Log.e("pplus", "image decode failed", e);
				bm = BitmapFactory.decodeFile(filePath);
			}
			item = new ImageLibraryItem(bm, filePath, orientation);
		}
		
		return item;
	}

	public static void openEmoticon(Activity ctx) {
		ctx.startActivityForResult(
				new Intent(ctx, PPChooseEmoticon.class), 
				UIHelper.REQ_CODE_GET_IMG_EMOTICON);
	}
	
	/**
	 * Uses ACTION_IMAGE_CAPTURE without an output URI, so the picture comes back in the result
	 * intent and is handled by the camera branch of onReturnImageGet.
	 */
	public static void openCamera(Activity ctx) throws IOException {
		ctx.startActivityForResult(
				new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 
				UIHelper.REQ_CODE_GET_IMG_CAM);
	}
	
	/**
	 * Picks from the internal image store; the result is handled by onReturnFromImageLibrary
	 * through REQ_CODE_GET_IMG_LIBRARY.
	 */
	public static void openImageLibrary(Activity ctx) {
		Intent i = new Intent(Intent.ACTION_PICK, 
				android.provider.MediaStore.Images.Media.INTERNAL_CONTENT_URI);
		i.setType("vnd.android.cursor.dir/image");
		ctx.startActivityForResult(i, UIHelper.REQ_CODE_GET_IMG_LIBRARY);
	}
	
	/**
	 * NEW_TASK lets a plain Context start the dashboard, and CLEAR_TOP reuses an existing
	 * instance, which receives the tab extra. After the delegate is notified, the cache and
	 * ImageGetter's set of missing URLs are cleared so images are fetched afresh.
	 */
	public static void openDashboard(Context context, BrareNoMain.TabId tab) {
		screenOrientation = 0; //reset orientation lock
		
		Intent intent = new Intent(context, BrareNoMain.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra(BUNDLE_KEY_DASHBOARD_TABID, tab);
		context.startActivity(intent);
		
		PPImpl.getInstance().getDelegate().onBrareNoAppear(PPDelegate.UIType.DASHBOARD);
		
		Cache.cleanup();
		ImageGetter.resetNotExistUrlSet();
	}
	
	public static void openAnonymousMerge(Activity context, int requestCode, BrareNoMain.TabId tab, String nickName) {
		Intent intent = new Intent(context, MemberMergeController.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra(BUNDLE_KEY_MEMBER_NAME, nickName);
		// The request code also travels as an extra so the merge controller knows which action to
		// resume after merging; the tab is only attached for the dashboard action.
		intent.putExtra(BUNDLE_KEY_ETC, requestCode);
		if (requestCode == UIHelper.REQ_CODE_ANONY_MERGE_SHOW_DASHBOARD) {
			intent.putExtra(BUNDLE_KEY_DASHBOARD_TABID, tab);
		}
		context.startActivityForResult(intent, requestCode);
	}
	
	/**
	 * A requestCode above 0 starts the login screen for result; 0 or a negative value starts it
	 * with no result expected.
	 */
	public static void openLoginDialogAfterAutoLogin(Activity context, MembershipProcessController.LoginFlow flow, int requestCode, int jumpMenuId, Serializable option) {
		Intent intent = new Intent(context, LoginController.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("FLOW", flow);
		intent.putExtra("ACTION", jumpMenuId);
		if(null != option){
			intent.putExtra("ACTION_OPTION", option);
		}
		if (requestCode > 0) {
			context.startActivityForResult(intent, requestCode);
		} else {
			context.startActivity(intent);
		}
	}

	/**
	 * Adds or removes a loading overlay on a list row according to the item's processing state;
	 * item must be a RelativeLayout. The overlay gets the layout resource id as its view id, so a
	 * rebind of the same row finds the earlier overlay instead of adding a second one. While
	 * processing, the given buttons are made unclickable and shown pressed.
	 */
	public static void setLoading(LayoutInflater inflater, Resources resources, View item, PPCommonButtonItem pPCommonButtonItem, int position, int listcount, Button... buttons) {
		
		View loading = item.findViewById(R.layout.pp_row_loading);
		
		if (null != buttons) {
			for (Button button : buttons) {
				if (null != button) {
					button.setClickable(!pPCommonButtonItem.isProcessing());
					button.setPressed(pPCommonButtonItem.isProcessing());
				}
			}
		}
		
		if (pPCommonButtonItem.isProcessing()) {
			if (loading == null) {
				// -1 is MATCH_PARENT for both dimensions, and -1 as the rule value is
				// RelativeLayout.TRUE.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1 , -1); 
				params.addRule(RelativeLayout.CENTER_IN_PARENT, -1); 
		
				loading = inflater.inflate(R.layout.pp_row_loading, null);
				loading.setId(R.layout.pp_row_loading);
				 
				((RelativeLayout)item).addView(loading , params);
			}
			
			setLoadingViewBackground(loading, position, listcount, resources);
			
		} else if(!pPCommonButtonItem.isProcessing() && null != loading) {
			((RelativeLayout)item).removeView(loading);
		}
	}
	
	/**
	 * Radius in pixels, -1 until first computed; the arrays hold eight values, x/y radius pairs
	 * for the top-left, top-right, bottom-right and bottom-left corners as RoundRectShape expects.
	 */
	static int radius = -1;
	static float[] uppderR = null;
	static float[] lowerR = null;
	static float[] bothR = null;
	
	/**
	 * Rounds the overlay to match the row's place in the list: the first row gets top corners, the
	 * last row bottom corners, a lone row all four. Middle rows get no background set. Example
	 * with listcount 3: position 0 upper, 1 none, 2 lower; with listcount 1, position 0 gets both.
	 */
	private static void setLoadingViewBackground(View loading, int position, int listcount, Resources resources) {
		// background setting
		if(radius < 0) {
			radius = resources.getDimensionPixelSize(R.dimen.pp_listview_radius); 
			
			uppderR = new float[]{radius, radius, radius, radius, 0, 0, 0, 0};
			lowerR = new float[]{0, 0, 0, 0, radius, radius, radius, radius};
			bothR = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
		}
		
		RoundRectShape rr = null;
		
		if(position == 0) 
		{
			if(listcount == 1) {
				rr = new RoundRectShape(bothR, null, null);
			} else {
				rr = new RoundRectShape(uppderR, null, null);
			}
		} else if(position == listcount - 1) {
			rr = new RoundRectShape(lowerR, null, null);
		}
			
		if(null != rr) {
			ShapeDrawable d = new ShapeDrawable(rr);
			d.getPaint().setColor(resources.getColor(R.color.pp_row_loading_bg));
			loading.setBackgroundDrawable(d);
		}
	}
	
	/**
	 * A null item shows an error dialog and never invokes callback. Otherwise the file path is
	 * uploaded: onPrepare shows a progress dialog, and both outcomes dismiss it (ignoring
	 * dismissal errors) before forwarding to callback. On success the player view, when given,
	 * first shows the item's bitmap.
	 */
	public static void uploadImage(final ImageLibraryItem item, 
			final Activity context, final ApiCallback<Boolean> callback, final PPPlayerInfo pPPlayerInfo) {
		
		if(null == item){
			showConfirmDiag(context, context.getString(R.string.pp_err_update_memberprofile));
		} else {
			PPCore.getInstance().uploadProfileImage(new ApiCallbackAdapter<Boolean>() {
				
				ProgressDialog diag = null;
				
				public void onSuccess(Boolean result) {
					try {
						if (null != diag) {
							diag.dismiss();
							diag = null;
						}
					} catch (Exception e) {
					}
					
					// The player view, when there is one, shows the new image; the caller hears of
					// the upload either way.
					if (null != pPPlayerInfo) {
						BitmapDrawable drawable = new BitmapDrawable(item.getBitmap());
						pPPlayerInfo.getImage().setBackgroundDrawable(drawable);
					}
					callback.onSuccess(result);
				}
				
				public void onError(Throwable error) {
					try {
						if (null != diag) {
							diag.dismiss();
							diag = null;
						}
					} catch (Exception e) {
					}
					callback.onError(error);
				}
				public void onPrepare() {
					diag = UIHelper.getLoadingDiag(context, R.string.pp_progress);
					diag.show();
				}
			}, item.getFilePath());
		}
	}

	/**
	 * Dashboard activity registered by registerPPMain; exitToGame finishes it when non-null.
	 */
	public static BrareNoMain ppMain = null;
	public static void unregisterPPMain(BrareNoMain ctx) {
		ppMain = null;
	}
	public static void registerPPMain(BrareNoMain ctx) {
		ppMain = ctx;
	}

	/**
	 * Classifies by display size: equal width and height give SQUARE, width below height gives
	 * PORTRAIT, otherwise LANDSCAPE. E.g. 480x800 is PORTRAIT and 800x480 is LANDSCAPE, so
	 * UNDEFINED is never returned.
	 */
	public static int getDeviceOrientation(Activity activity) {
		Display display = activity.getWindowManager().getDefaultDisplay();

		int orientation = Configuration.ORIENTATION_UNDEFINED;
		if(display.getWidth() == display.getHeight()){
			orientation = Configuration.ORIENTATION_SQUARE;
		} else {
			if(display.getWidth() < display.getHeight()){
				orientation = Configuration.ORIENTATION_PORTRAIT;
			} else {
				orientation = Configuration.ORIENTATION_LANDSCAPE;
			}
		}
		return orientation;
	}
	
	/**
	 * Returns the cached orientation; when the cache is empty it uses the configured orientation
	 * if that is LANDSCAPE or PORTRAIT, otherwise the device's current shape. The value then stays
	 * fixed across rotations until a reset.
	 */
	public static int getScreenOrientation(Activity activity){
		if (0 == screenOrientation) {
			int config = PPCore.getInstance().getConfig().optionalConfig.screenOrientation.configOrientation;
			switch(config){
			case Configuration.ORIENTATION_LANDSCAPE:
			case Configuration.ORIENTATION_PORTRAIT:
				screenOrientation = config;
				break;
			default:
				screenOrientation = getDeviceOrientation(activity);
			}
		}
		
		return screenOrientation;
	}
	
	public static void resetScreenOrientation(){
		UIHelper.screenOrientation = Configuration.ORIENTATION_UNDEFINED;
	}

	/**
	 * Locks the activity orientation. For landscape on API 9 and later, a display at ROTATION_270
	 * gets reverse landscape so the lock does not flip the screen; earlier APIs lack that
	 * constant. Any other orientation value leaves the request unchanged.
	 */
	public static void doRotateScreen(Activity activity, int orientation) {

		switch (orientation) {
		case Configuration.ORIENTATION_PORTRAIT:
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			if (Build.VERSION.SDK_INT >= 9) {
				WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
				Display currentScreen = wm.getDefaultDisplay();

				if (currentScreen.getOrientation() == Surface.ROTATION_270) { // reverse
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
				} else {
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}

			} else {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			break;
		}
	}


	/**
	 * Null is ignored and dismissal errors are only logged.
	 */
	public static void dismissDialogSafely(Dialog dialog) {
		if (dialog != null) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
				Log.w("pplus_ui", "dismiss diag failed", e);
			}
		}
	}
	
	/**
	 * The EULA id travels under the plain "id" extra, not one of the bundle-key constants.
	 */
	public static void showEula(Activity activity, String eulaId) {
		Intent i = new Intent(activity, PPEula.class);
		i.putExtra("id", eulaId);
		activity.startActivity(i);
	}
	
	/**
	 * Returns the logged-in member's nickname, a space and the version string; it needs a
	 * logged-in member.
	 */
	public static String getUserName(Context context){
		String name;
		
		if(PPCore.getInstance().getConfig().targetServer == PPConfig.ApiServer.QA){
			name = PPCore.getInstance().getLoginMember().getNickname() + " " + context.getString(R.string.version);
		} else {
			name = PPCore.getInstance().getLoginMember().getNickname() + " " + context.getString(R.string.version);
		}
		
		return name;
	}

	/**
	 * Requests the keyboard for view v with SHOW_IMPLICIT; failures are logged, not thrown.
	 */
	public static void showKeyboard(final Context context, final IBinder binder,final View v) {
		// keypad show
		try {
			final InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
		} catch (Throwable t) {
			Log.w("pplus_ui", "show keyboard failed", t);
		}
	}
	
	/**
	 * Hides the keyboard for the window identified by the binder token; failures are logged.
	 */
	public static void hideKeyboard(final Context context, final IBinder binder) {
		try {
			final InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(binder, 0);
		} catch (Throwable t) {
			Log.w("pplus_ui", "hide keyboard failed", t);
		}
	}

	/**
	 * Shows a fullscreen, untitled dialog sized to the display pixels with a close bar below the
	 * banner. An HTML banner is shown only if Utility.checkHttpConnection passes; otherwise only
	 * the close bar appears. Any navigation inside the WebView is opened externally and closes the
	 * dialog. An image banner opens its link URL on tap and closes. Only the close button notifies
	 * the delegate of closing.
	 */
	public static void showAppBanner(final Activity activity, final AppBanner appBanner) {
		
		final DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int firstImgMaxWidth = dm.widthPixels;
		int firstImgMaxHeight = dm.heightPixels;
				
		LinearLayout.LayoutParams params;
		
		final Dialog dialog = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout popup_close_bar_layout = (LinearLayout)inflater.inflate(R.layout.pp_promotion_bar, null);
		
		Button closeBtn = (Button)popup_close_bar_layout.findViewById(R.id.btn);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				PPImpl.getInstance().getDelegate().onClosePromotionBanner();
			}
		});
		
		LinearLayout linearLayout1 = new LinearLayout(activity);
		linearLayout1.setOrientation(LinearLayout.VERTICAL);
		// Both banner kinds take the full display size with weight 1, and the close bar follows
		// them.
		params = new LinearLayout.LayoutParams(firstImgMaxWidth, firstImgMaxHeight, 1.0f);
		
		// Any code whose text is not "HTML" is treated as an image banner.
		if (appBanner.getAppBannerCd().toString().equals("HTML")) {
			if(Utility.checkHttpConnection(appBanner.getHtmlUrl())){
				// If App Banner is type of HTML
				
				WebView webView = new WebView(activity);
				webView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
				webView.setLayoutParams(params);
				WebSettings ws = webView.getSettings();
				ws.setJavaScriptEnabled(true);
				ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
				ws.setBuiltInZoomControls(false);
				ws.setSaveFormData(false);
				ws.setSavePassword(false);
				ws.setSupportZoom(false);

				webView.setWebViewClient(new WebViewClient() {
					
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						
						// load origin url to redirect
						UIHelper.openUrl(activity, url);

						dialog.dismiss();
						return true;
					}
				});
				
				webView.loadUrl(appBanner.getHtmlUrl());
				linearLayout1.addView(webView);
			}
		} else {
			// If App Banner is type of IMAGE
			final ImageView imageView = new ImageView(activity);
			
			imageView.setLayoutParams(params);
			
			String imgUrl = appBanner.getImgUrl();
			// image callback for changed bitmap
			PPImageCallback callback = new PPImageCallback() {
				public void onImageLoaded(BitmapDrawable drawable) {
					imageView.setBackgroundDrawable(drawable);
				}
			};

			// getIcon returns a drawable at once; when the image finishes loading, the callback
			// sets it as the view background.
			PPUrlImage image = new PPUrlImage(null, null, imgUrl); 
			Drawable icon = image.getIcon(callback);

			imageView.setImageDrawable(icon);
			
			imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					UIHelper.openUrl(activity, appBanner.getLinkUrl());
					dialog.dismiss();
				}
			});
			
			linearLayout1.addView(imageView);
		}
		
		linearLayout1.addView(popup_close_bar_layout);
		
		dialog.setContentView(linearLayout1);
		dialog.show();
	}
}
