/*
 * Runs one purchase: onCreate reads the product id, product type and game auth from the launching
 * intent and makes a transaction id, and checkPayment then branches on the configured payment
 * gateway. Depending on the gateway and on the server's answers, the activity shows a member-merge
 * screen, a stored-payment password dialog, a warning or an error dialog, or it starts an input
 * activity for a result. It passes whatever that input activity returns straight back to its own
 * caller. reqInfo is shared state: the first-payment check fills it or initPaymentReqInfo builds
 * it, and it is kept across recreation through the saved instance state. Dialogs use the
 * managed-dialog API, where onCreateDialog builds each id once and onPrepareDialog refreshes its
 * text before every show.
 */
package com.brareno.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.ErrorCode;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.PaymentRequestInfo;
import com.brareno.core.model.ProductBase;
import com.brareno.core.model.YN;
import com.brareno.ui.PPDelegate;
import com.brareno.ui.PPImpl;
import com.brareno.ui.R;
import com.brareno.ui.dialog.PasswordDiagFactory;
import com.brareno.ui.dialog.PasswordInputDiag;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;

import java.util.concurrent.atomic.AtomicBoolean;

public class PPPaymentActivity extends Activity {
	/**
	 * Managed-dialog ids for showDialog, dismissDialog and removeDialog. They must differ from
	 * each other because onCreateDialog uses them as switch case labels.
	 */
	private final int DIAG_LOADING = 888;

	private final int DIAG_LOADING_PAYMENT = 892;

	private final int DIAG_ID_PAYMENT_INPUT_PASSWD = 890;

	private final int DIAG_ID_PAYMENT_FIND_PASSWD = 894;

	private final int DIAG_ID_PAYMENT_SEND_PASSWD_FAIL = 896;

	private final int DIAG_PREV_PAYINFO_DELETE_WARN = 908;

	private final int DIAG_ERROR = 898;

	private final int DIAG_ID_PAYMENT_SUCCESS = 906;

	private final int DIAG_ID_PAYMENT_FAIL = 902;

	private final int DIAG_ID_PAYMENT_WRONG_PASSWORD = 904;

	private final int DIAG_LOADING_CHECK_ACCOUNT = 918;

	/**
	 * Set from the PRODUCT_ID extra, and -1 when the extra is absent.
	 */
	private long productId;

	private ProductBase.ProductType productType;

	private String gameAuth;

	/**
	 * String resource shown by the error dialog. showErrorDialog sets it before showDialog so that
	 * onPrepareDialog can read it, and any negative value selects the generic error text.
	 */
	private int errorMsgResId;

	/**
	 * Made once per onCreate and sent with the first-payment check, the request info and the ID
	 * payment.
	 */
	private String tid;

	/**
	 * True from the ID payment's onPrepare until its success or error callback. While it is set,
	 * onBackPressed does nothing, so the back key cannot cancel a payment in flight.
	 */
	final AtomicBoolean isProcessingPayment = new AtomicBoolean(false);

	/**
	 * Last error reported by processIdPayment, which makeIdPaymentErrorDiag reads for its message
	 * and buttons.
	 */
	Throwable idPaymentFailException;

	/**
	 * Request info that is handed to the input activities and read by the password and error
	 * dialogs.
	 */
	private PaymentRequestInfo reqInfo;

	@Override
	public void onBackPressed() {
		// When no payment is running, back removes the loading and password dialogs and finishes
		// with RESULT_CANCELED.
		if (!isProcessingPayment.get()) {
			removeDialog(DIAG_LOADING);
			removeDialog(DIAG_ID_PAYMENT_INPUT_PASSWD);
			cancelPayment();
		}
	}

	private void checkFirstPaymentCybersource() {
		// Sends the pay type of the product and the transaction id, and the shared callback
		// handles the answer.
		PPCore.getInstance().checkFirstPaymentWithFingerprint(new FirstPaymentCheckCallback(), productId, productType.productPayType, tid);
	}

	private void checkFirstPaymentPayGate() {
		// The last argument is true only for APP products.
		PPCore.getInstance().checkFirstPayment(new FirstPaymentCheckCallback(), productId, productType == ProductBase.ProductType.APP);
	}

	/**
	 * Handles the first-payment answer for both check methods. Success stores the result as
	 * reqInfo and then tests in order: an anonymous login opens the merge screen, then member
	 * quota and app quota give limit errors, "EXIST" asks for the password of the stored payment
	 * info, and "INVALID" shows the delete warning. Any other result, including null, opens the
	 * input view.
	 */
	class FirstPaymentCheckCallback extends ApiCallbackAdapter<PaymentRequestInfo> {
		@Override
		public void onPrepare() {
			showDialog(DIAG_LOADING_CHECK_ACCOUNT);
		}

		@Override
		public void onSuccess(final PaymentRequestInfo result) {
			removeDialog(DIAG_LOADING_CHECK_ACCOUNT);
			// Stored before branching, so the password dialog's product text and the app-limit
			// message can read from it.
			reqInfo = result;
			if (PPCore.getInstance().getLoginMember().getAnonymousYn() == YN.Y) {
				showAnonymousMerge();
			} else if (result.getQuotaMember() == YN.Y) {
				showErrorDialog(R.string.pp_payment_error_limit_member);
			} else if (result.getQuotaApp() == YN.Y) {
				showErrorDialog(R.string.pp_payment_error_limit_app);
			} else {
				if (result.getResult() != null) {
					if (result.getResult().equals("EXIST")) {
						showDialog(DIAG_ID_PAYMENT_INPUT_PASSWD);
						return;
					} else if (result.getResult().equals("INVALID")) {
						showDialog(DIAG_PREV_PAYINFO_DELETE_WARN);
						return;
					}
				}

				showPaymentInputView();
			}
		}

		@Override
		public void onError(Throwable e) {
			removeDialog(DIAG_LOADING_CHECK_ACCOUNT);
			// -1 makes prepareErrorDiagMessage fall back to the generic error text.
			showErrorDialog(-1);
		}
	}

	private void checkPayment() {
		// Two gateways first call Utility.setBackground and run an asynchronous first-payment
		// check. The other three send anonymous logins to the merge screen and otherwise launch
		// their own input screen directly. The merge result calls this method again.
		switch (PPCore.getInstance().getConfig().optionalConfig.pg) {
		case CYBERPAY:
			Utility.setBackground(this);
			checkFirstPaymentCybersource();
			break;

		case TENPAY:
			if (PPCore.getInstance().getLoginMember().getAnonymousYn() == YN.Y) {
				showAnonymousMerge();
			} else {
				startTenPayService();
			}
			break;

		case MOBILI:
			if (PPCore.getInstance().getLoginMember().getAnonymousYn() == YN.Y) {
				showAnonymousMerge();
			} else {
				showPaymentInputView();
			}
			break;

		case PAYGATE:
			Utility.setBackground(this);
			checkFirstPaymentPayGate();
			break;

		case MOP:
			if (PPCore.getInstance().getLoginMember().getAnonymousYn() == YN.Y) {
				showAnonymousMerge();
			} else {
				showMopPaymentInputView();
			}
			break;

		default:
			break;
		}
	}

	private String generateTransactionID() {
		// Clock value plus a random suffix from 0 to 999. For example, nanoTime 5012345678 and
		// random 0.4271 give "5012345678|427".
		return System.nanoTime() + "|" + (int) (Math.random() * 1000);
	}

	/**
	 * Creates the object only when it is null, so product data from the first-payment check is
	 * kept. Game auth, product id and transaction id are overwritten on every call.
	 */
	private void initPaymentReqInfo() {
		if (reqInfo == null) {
			reqInfo = new PaymentRequestInfo();
		}
		reqInfo.setGameAuth(gameAuth);
		reqInfo.setProductId(productId);
		reqInfo.setTransactionId(tid);
	}

	/**
	 * Builds the ID-payment failure dialog. Its message is the stored error's message, or the
	 * generic text when there is no error. Button listeners are set only for an ApiFailException:
	 * a mobile-server error hides cancel and makes the retry button close the dialog, and other
	 * codes make retry open the input view and cancel close the dialog.
	 */
	private Dialog makeIdPaymentErrorDiag() {

		final Dialog dialog = new Dialog(this, R.style.pp_dialog);
		dialog.setContentView(R.layout.pp_diag);

		TextView diagTitle = (TextView) dialog.findViewById(R.id.pp_diag_head_txt);
		diagTitle.setText(R.string.pp_payment_fail_title);

		LinearLayout diagContent = (LinearLayout) dialog.findViewById(R.id.pp_diag_content);
		final TextView msgView = new TextView(dialog.getContext());
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// 12dp side margins, converted to pixels for the current screen density.
		int margin = Utility.convertDpToPx(12f, getResources());
		layoutParams.setMargins(margin, 0, margin, 0);
		layoutParams.gravity = Gravity.CENTER;
		msgView.setLayoutParams(layoutParams);
		diagContent.addView(msgView);

		LinearLayout buttonLayout = (LinearLayout) dialog.findViewById(R.id.pp_diag_bottom);
		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
		buttonLayout.setGravity(Gravity.LEFT);

		// The button layout is inflated into the bottom bar, so the two button lookups below find
		// their views only after this call.
		LayoutInflater.from(getApplicationContext()).inflate(R.layout.pp_diag_payment_btn, buttonLayout);

		final Button btnRetry = (Button) dialog.findViewById(R.id.pp_diag_payment_btn_confirm);
		final Button btnCancel = (Button) dialog.findViewById(R.id.pp_diag_payment_btn_cancel);

		View.OnClickListener retryOnClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissDialog(DIAG_ID_PAYMENT_FAIL);
				showPaymentInputView();
			}
		};

		View.OnClickListener confirmListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// cancel() rather than dismiss(), so the cancel listener below ends the payment.
				dialog.cancel();
			}
		};

		if (idPaymentFailException != null) {
			msgView.setText(idPaymentFailException.getMessage());
		} else {
			msgView.setText(getString(R.string.pp_payment_error));
		}

		if (idPaymentFailException != null && idPaymentFailException instanceof ApiFailException) {

			ApiFailException e = (ApiFailException) idPaymentFailException;
			if (e.resultCode == ErrorCode.API_ERR_MOBILE_SERVER) {
				btnCancel.setVisibility(View.GONE);
				btnRetry.setOnClickListener(confirmListener);
			} else {
				btnRetry.setOnClickListener(retryOnClickListener);
				btnCancel.setOnClickListener(confirmListener);
			}
		}

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Every cancel path dismisses the managed dialog and finishes with
				// RESULT_CANCELED.
				dismissDialog(DIAG_ID_PAYMENT_FAIL);
				cancelPayment();
			}
		});

		return dialog;
	}

	/**
	 * Fills the confirm dialog's message view before each show. The member-limit and app-limit
	 * strings are format strings that take the member email or the app name from reqInfo, and
	 * every other id is set as a plain resource.
	 */
	private void prepareErrorDiagMessage(final Dialog dialog) {
		// Overwrites the field itself, so it stays on the generic text until the next
		// showErrorDialog.
		if (errorMsgResId < 0) {
			errorMsgResId = R.string.pp_payment_error;
		}

		if (errorMsgResId == R.string.pp_payment_error_limit_member) {
			((TextView) dialog.findViewById(UIHelper.CONFIRM_DIAG_MSG_ID)).setText(getString(errorMsgResId, PPCore.getInstance().getLoginMember().getEmail()));
		} else if (errorMsgResId == R.string.pp_payment_error_limit_app) {
			((TextView) dialog.findViewById(UIHelper.CONFIRM_DIAG_MSG_ID)).setText(getString(errorMsgResId, reqInfo.getAppName()));
		} else {
			((TextView) dialog.findViewById(UIHelper.CONFIRM_DIAG_MSG_ID)).setText(errorMsgResId);
		}
	}

	private void showAnonymousMerge() {
		// The result arrives in onActivityResult under REQ_CODE_ANONY_MERGE_PAYMENT, where
		// RESULT_OK reruns checkPayment and anything else cancels.
		UIHelper.openAnonymousMerge(this, UIHelper.REQ_CODE_ANONY_MERGE_PAYMENT, null, PPCore.getInstance().getLoginMember().getNickname());
	}

	/**
	 * The id must be stored before showDialog, because showDialog calls onPrepareDialog, which
	 * reads it.
	 */
	final void showErrorDialog(int errorMsgResId) {
		this.errorMsgResId = errorMsgResId;
		showDialog(DIAG_ERROR);
	}

	private void showMopPaymentInputView() {
		// The input class is loaded by name, so if it is absent the ClassNotFoundException below
		// ends the flow with RESULT_CANCELED.
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> mobPaymentClass = (Class<? extends Activity>) Class.forName("com.brareno.ui.activity.PPPaymentMopInputActivity");
			initPaymentReqInfo();
			Intent intent = new Intent(getApplicationContext(), mobPaymentClass);
			intent.putExtra("PRODUCT_TYPE", productType);
			intent.putExtra("PAYMENT_REQUEST_INFO", (Parcelable) reqInfo);
			startActivityForResult(intent, UIHelper.REQ_CODE_SHOW_PAYMENT_INPUT);
		} catch (ClassNotFoundException e) {
			Log.e("pplus", "Failed to load MOP payment classes: do you include mop jar to the project classpath?");
			setResult(Activity.RESULT_CANCELED);
			finish();
		}
	}

	final void showPaymentInputView() {
		// getPayInputActClass is the hook a subclass can override to use a different input screen.
		Intent intent = new Intent(this, getPayInputActClass());
		initPaymentReqInfo();
		intent.putExtra("PRODUCT_TYPE", productType);
		intent.putExtra("PAYMENT_REQUEST_INFO", (Parcelable) reqInfo);
		startActivityForResult(intent, UIHelper.REQ_CODE_SHOW_PAYMENT_INPUT);
	}

	private void startTenPayService() {
		try {
			initPaymentReqInfo();
			@SuppressWarnings("unchecked")
			Class<? extends Activity> tenPayClass = (Class<? extends Activity>) Class.forName("com.brareno.ui.activity.PPPaymentTenpayInputActivity");
			Intent intent = new Intent(getApplicationContext(), tenPayClass);
			intent.putExtra("PRODUCT_TYPE", productType);
			intent.putExtra("PAYMENT_REQUEST_INFO", (Parcelable) reqInfo);
			startActivityForResult(intent, UIHelper.REQ_CODE_SHOW_PAYMENT_INPUT);
		} catch (Throwable e) {
			Log.e("pplus", "Failed to load TenPay payment classes: do you include tenpay jar to the project classpath?", e);
			setResult(Activity.RESULT_CANCELED);
			finish();
		}
	}

	protected void cancelPayment() {
		setResult(Activity.RESULT_CANCELED);
		finish();
	}

	protected Class<? extends Activity> getPayInputActClass() {
		return PPPaymentInputActivity.class;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// This activity only launches the input screen: it forwards the input activity's result
		// code and data unchanged to its caller and then finishes.
		if (requestCode == UIHelper.REQ_CODE_SHOW_PAYMENT_INPUT) {
			setResult(resultCode, data);
			finish();
		} else if (requestCode == UIHelper.REQ_CODE_ANONY_MERGE_PAYMENT) {
			if (resultCode == Activity.RESULT_OK) {
				checkPayment();
			} else {
				cancelPayment();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Intent intent = getIntent();
		productId = intent.getLongExtra("PRODUCT_ID", -1);
		// onCreate also runs on recreation, where it makes a fresh transaction id and starts
		// checkPayment again before onRestoreInstanceState restores reqInfo.
		tid = generateTransactionID();
		productType = (ProductBase.ProductType) intent.getSerializableExtra("PRODUCT_TYPE");
		gameAuth = intent.getStringExtra("GAMEAUTH");

		checkPayment();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIAG_LOADING:
			dialog = UIHelper.getLoadingDiag(this, R.string.pp_loading);
			break;

		case DIAG_LOADING_PAYMENT:
			dialog = UIHelper.getLoadingDiag(this, R.string.pp_loading_payment);
			break;

		case DIAG_ID_PAYMENT_INPUT_PASSWD:
			// The find-password id lets the dialog open that dialog. A checked password goes to
			// processIdPayment, and cancelling finishes the activity.
			PasswordInputDiag passwordInputDiag = PasswordDiagFactory.createPasswdInputDiag(this, DIAG_ID_PAYMENT_FIND_PASSWD,
					PPCore.getInstance().getLoginMember().getEmail(), true, new PasswordDiagFactory.OnPasswordCheckListener() {
						@Override
						public void onCheck(String password) {
							processIdPayment(password);
						}
					}, new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							dismissDialog(DIAG_ID_PAYMENT_INPUT_PASSWD);
							cancelPayment();
						}
					});
			dialog = passwordInputDiag;
			// The terms link opens the EULA page keyed "eula_pay".
			passwordInputDiag.setOptionalLink(R.string.pp_payment_terms_of_service, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UIHelper.showEula(PPPaymentActivity.this, "eula_pay");
				}
			});
			// Lets the user skip the stored payment info and use the full input view, whose result
			// is forwarded in the same way.
			passwordInputDiag.setOptionalButton(getString(R.string.pp_payment_other_payinfo), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showPaymentInputView();
				}
			});
			passwordInputDiag.setTitle(R.string.pp_payment_check_password);
			passwordInputDiag.getOkButton().setText(R.string.pp_payment_check_password_btn);

			break;

		case DIAG_ID_PAYMENT_FIND_PASSWD:
			// Receives the ids of the password, loading and send-failure dialogs so it can move
			// between them.
			dialog = PasswordDiagFactory.createSendPasswdMailDiag(this, DIAG_ID_PAYMENT_INPUT_PASSWD, DIAG_LOADING, DIAG_ID_PAYMENT_SEND_PASSWD_FAIL);
			break;

		case DIAG_ID_PAYMENT_SEND_PASSWD_FAIL:
			dialog = UIHelper.makeConfirmDiag(this, getString(R.string.pp_err_message_fail));
			break;

		case DIAG_ERROR:
			// The text here is only a placeholder, because prepareErrorDiagMessage replaces it on
			// every show.
			dialog = UIHelper.makeConfirmDiag(this, getString(R.string.pp_payment_error), false, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Confirming any error ends the activity with RESULT_CANCELED, replacing any
					// result set earlier.
					setResult(Activity.RESULT_CANCELED);
					finish();
				}
			}, R.string.pp_confirm);
			// Builds the dialog's views now: onPrepareDialog looks up its message view before the
			// first show.
			dialog.create();
			break;

		case DIAG_ID_PAYMENT_FAIL:
			dialog = makeIdPaymentErrorDiag();
			break;

		case DIAG_ID_PAYMENT_WRONG_PASSWORD:
			dialog = UIHelper.makeConfirmDiag(this, getString(R.string.pp_check_passwd_wrong_passwd));
			break;

		case DIAG_ID_PAYMENT_SUCCESS:
			dialog = UIHelper.makeConfirmDiag(this, getString(R.string.pp_payment_success));
			// Finishes with whatever result was set before showDialog: RESULT_OK with the product,
			// or the custom code from the game-auth error branch.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					finish();
				}
			});
			break;

		case DIAG_PREV_PAYINFO_DELETE_WARN:
			dialog = UIHelper.makeConfirmDiag(this, 
					getString(R.string.pp_payment_payinfo_delete_warn), 
					true, 
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(
								DialogInterface dialog, int which) {
							// The positive button opens the input view. Any other button cancels,
							// and the cancel listener then removes this dialog and finishes.
							switch (which) {
							case Dialog.BUTTON_POSITIVE:
								showPaymentInputView();
								dialog.dismiss();
								break;

							default:
								dialog.cancel();
								break;
							}
						}
					}, R.string.pp_confirm);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					Log.d("pplus_temp", "finish?");
					removeDialog(DIAG_PREV_PAYINFO_DELETE_WARN);
					cancelPayment();
				}
			});
			break;

		case DIAG_LOADING_CHECK_ACCOUNT:
			// Loading dialog for the first-payment check, shown in the callback's onPrepare.
			dialog = UIHelper.getLoadingDiag(this, R.string.pp_payment_check_account);
		}
		return dialog;
	}

	@Override
	protected void onDestroy() {
		// Notifies the delegate on every destroy, including recreation.
		PPImpl.getInstance().getDelegate().onBrareNoDisappear(PPDelegate.UIType.PAYMENT);
		super.onDestroy();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DIAG_ID_PAYMENT_INPUT_PASSWD:
			PasswordInputDiag passwordInputDiag = (PasswordInputDiag) dialog;

			// reqInfo must hold a product here, which the first-payment check supplies before this
			// dialog is shown. For example, "Gem Pack", "1,100" and "KRW" give "Gem Pack\n1,100
			// KRW".
			ProductBase product = reqInfo.getProduct();
			String productName = product.getProductName();
			String productPrice = product.getPriceVat();
			final String currency = product.getCurrency();
			passwordInputDiag.setTopText(productName + "\n" + productPrice + " " + currency);
			break;

		case DIAG_ERROR:
			prepareErrorDiagMessage(dialog);
			break;
		}
	}

	/**
	 * The null flag is saved separately, so that on restore a null request info is not read as a
	 * parcelable.
	 */
	private final String isPayRequestInfoNullKey = "is_req_info_null";

	private final String payRequestInfoKey = "req_info";

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// A missing flag reads as false, so getParcelable is tried and yields null.
		if (!savedInstanceState.getBoolean(isPayRequestInfoNullKey)) {
			reqInfo = savedInstanceState.getParcelable(payRequestInfoKey);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putBoolean(isPayRequestInfoNullKey, reqInfo == null);
		if (reqInfo != null) {
			outState.putParcelable(payRequestInfoKey, reqInfo);
		}
		super.onSaveInstanceState(outState);
	}

	/**
	 * Pays with the stored payment info using the checked password. onPrepare shows a loading
	 * dialog and sets isProcessingPayment, and both outcomes clear that flag and pick the next
	 * dialog.
	 */
	protected void processIdPayment(String password) {
		// ID 결제 처리
		PPCore.getInstance().processIdPayment(new ApiCallbackAdapter<ProductBase>() {
			@Override
			public void onError(Throwable e) {
				dismissDialog(DIAG_LOADING_PAYMENT);
				// The flag is cleared first so that back works again while any error dialog is
				// shown.
				isProcessingPayment.set(false);

				// Stored for makeIdPaymentErrorDiag to read.
				idPaymentFailException = e;
				if (!(e instanceof ApiFailException)) {
					showErrorDialog(R.string.pp_payment_error_retry);
				} else {
					ApiFailException ex = (ApiFailException) e;
					switch (ex.resultCode) {
					case API_ERR_AUTH_MEMBER:
						// The password dialog stays open, so the user can type the password again.
						showDialog(DIAG_ID_PAYMENT_WRONG_PASSWORD);
						break;
					case API_ERR_NOT_EXIST_MEMBER_PAY_INFO:
						dismissDialog(DIAG_ID_PAYMENT_INPUT_PASSWD);
						showErrorDialog(R.string.pp_payment_error);
						break;
					case API_ERR_NOT_EXIST_PRODUCT:
						dismissDialog(DIAG_ID_PAYMENT_INPUT_PASSWD);
						showErrorDialog(R.string.pp_payment_error);
						break;
					case API_ERR_ALREADY_HAVE_PRODUCT:
						dismissDialog(DIAG_ID_PAYMENT_INPUT_PASSWD);
						showErrorDialog(R.string.pp_payment_error_already_have_product);
						break;
					case API_ERR_MOBILE_GAMEAUTH:
						dismissDialog(DIAG_ID_PAYMENT_INPUT_PASSWD);
						// A custom result code is set, and then the success dialog, once
						// dismissed, finishes with it.
						setResult(1123901);
						showDialog(DIAG_ID_PAYMENT_SUCCESS);
						break;
					case API_ERR_EXCEED_PAY_AMOUNT_PG:
						dismissDialog(DIAG_ID_PAYMENT_INPUT_PASSWD);
						showErrorDialog(R.string.pp_payment_error_limit);
						break;
					case API_ERR_EXCEED_PAY_AMOUNT_MEMBER:
						dismissDialog(DIAG_ID_PAYMENT_INPUT_PASSWD);
						showErrorDialog(R.string.pp_payment_error_limit_member);
						break;
					case API_ERR_EXCEED_PAY_AMOUNT_APP:
						dismissDialog(DIAG_ID_PAYMENT_INPUT_PASSWD);
						showErrorDialog(R.string.pp_payment_error_limit_app);
						break;
					default:
						// Unlike most API error codes, this branch leaves the password dialog open
						// behind the error.
						showErrorDialog(R.string.pp_payment_error_retry);
						break;
					}
				}
			}

			@Override
			public void onPrepare() {
				showDialog(DIAG_LOADING_PAYMENT);
				isProcessingPayment.set(true);
			}

			@Override
			public void onSuccess(ProductBase product) {
				dismissDialog(DIAG_LOADING_PAYMENT);
				dismissDialog(DIAG_ID_PAYMENT_INPUT_PASSWD);
				isProcessingPayment.set(false);
				
				// The purchased product is returned under the "data" extra before the success
				// dialog finishes the activity.
				setResult(Activity.RESULT_OK, new Intent().putExtra("data", product));
				showDialog(DIAG_ID_PAYMENT_SUCCESS);
			}
		}, productType.productPayType, productId, password, tid, gameAuth);

	}
}
