/*
 * Runs a Tenpay payment for one product and returns the result to the caller. On resume it either
 * reuses a token and product already fetched or sends one composite POST that asks for a Tenpay
 * token and, for VCASH or APP products, the product details. It then hands the token to the Tenpay
 * service. The fields product and tenpayKey are shared between the request callback and later
 * onResume calls, so a resume after both are set skips the network round trip. The pay result
 * comes back through mHandler, which finishes with RESULT_OK and the product only when the status
 * code is "0".
 */
package com.brareno.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.LogLevel;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.PaymentRequestInfo;
import com.brareno.core.internal.request.CompositeReqItem;
import com.brareno.core.internal.request.CompositeUrlRequest;
import com.brareno.core.internal.request.HttpMethod;
import com.brareno.core.internal.request.RequestFactory;
import com.brareno.core.internal.request.dto.CompositeRespItem;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.ProductBase;
import com.brareno.core.model.ProductBase.ProductType;
import com.brareno.ui.R;
import com.brareno.ui.internal.UIHelper;
import com.tenpay.android.service.TenpayServiceHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class PPPaymentTenpayInputActivity extends Activity {

	/**
	 * Message code the Tenpay helper posts to mHandler with the pay result; handleMessage acts on
	 * no other code.
	 */
	static final int MSG_PAY_RESULT = 100;

	private final int DIAG_LOADING = 1;
	private final int DIAG_ERROR = 2;

	public PPPaymentTenpayInputActivity() {
	}

	/**
	 * Ids of the two sub-requests in the composite request; onSuccess reads each result back by
	 * the same id, so both places must use these fields.
	 */
	final String reqIdTransaction = "transaction";
	final String reqIdProduct = "product";

	/**
	 * The token item is always added; the product item is added only for VCASH and APP, so any
	 * other type produces a request with the token item alone. gameAuth is sent only when present.
	 */
	private CompositeUrlRequest generateRequest(PaymentRequestInfo requestInfo, ProductType productType) {
		CompositeUrlRequest curRequest = new CompositeUrlRequest(HttpMethod.POST);

		Map<String, Object> params = Util.newMap("product_type", productType.productPayType, "product_id",
				requestInfo.getProductId(), "tid", requestInfo.getTransactionId());

		if (requestInfo.getGameAuth() != null)
			params.put("gameAuth", requestInfo.getGameAuth());

		curRequest.addReqItem(new CompositeReqItem(reqIdTransaction, RequestFactory.TENPAY_GET_TOKEN, params));

		switch (productType) {
			case VCASH:
				curRequest.addReqItem(new CompositeReqItem(reqIdProduct, RequestFactory.VA_PRODUCT_GET, Util.newMap(
						"app_id", PPCore.getInstance().getConfig().appId, "product_id", requestInfo.getProductId())));
				break;
			case APP:
				curRequest.addReqItem(new CompositeReqItem(reqIdProduct, RequestFactory.APP_PRODUCT_GET, Util.newMap(
						"app_id", PPCore.getInstance().getConfig().appId, "product_id", requestInfo.getProductId())));
				break;
			default:
				break;
		}
		return curRequest;
	}

	final String generateTransactionID() {
		// The cast truncates Math.random() * 1000 to 0 through 999, giving an id such as
		// "123456789|42".
		return System.nanoTime() + "|" + (int) (Math.random() * 1000);
	}

	ProductBase product;
	String tenpayKey = null;

	final void starTenPayService(String key) {
		// A null key or one shorter than 32 characters shows the error dialog, whose confirm
		// button ends the activity as canceled.
		if (key == null || key.length() < 32) {
			showDialog(DIAG_ERROR);
			return;
		}

		final TenpayServiceHelper helper = new TenpayServiceHelper2(this);
		helper.setLogEnabled(false);

		// check installed pay plugin
		if (!helper.isTenpayServiceInstalled()) {
			// Cancelling the install ends the activity as canceled; the return below skips paying,
			// and tenpayKey and product stay set, so a later onResume retries with the same token.
			helper.installTenpayService(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					setResult(RESULT_CANCELED);
					finish();
				}
			});
			return;
		}
		// lauch pay service.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token_id", key);
		params.put("bargainor_id", "YOUR_TENPAY_BARGAINOR_ID");
		params.put("caller", this.getApplicationContext().getPackageName());

		// The result arrives asynchronously on mHandler as a message whose what is MSG_PAY_RESULT.
		helper.pay(params, mHandler, MSG_PAY_RESULT);
	}

	protected Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			String returnString;
			switch (msg.what) {
				// pay result
				case MSG_PAY_RESULT:
					returnString = (String) msg.obj;

					// The default stays if parsing throws, because the JSONException is swallowed;
					// statusCode is assigned before the debug log, so a missing info or result key
					// still keeps the parsed code.
					String statusCode = "9999";// ERROR
					JSONObject jres;
					try {
						jres = new JSONObject(returnString);
						statusCode = jres.getString("statusCode");
						if (PPCore.isLoggable(LogLevel.DEBUG)) {
							Log.d("pplus", "tenpay result:statusCode:" + statusCode + ", info:"
									+ jres.getString("info") + ",result:" + jres.getString("result"));
						}
					}
					catch (JSONException e) {
					}
					// Only "0" counts as success; the default and every other code cancel.
					if (statusCode.equals("0")) {
						Intent intent = new Intent();
						intent.putExtra("data", product);
						setResult(RESULT_OK, intent);
					}
					else {
						setResult(RESULT_CANCELED);
					}
					finish();
					break;
			}
		};
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		// Unknown ids return null.
		Dialog diag = null;
		switch (id) {
			case DIAG_LOADING:
				diag = UIHelper.getLoadingDiag(this, R.string.pp_payment_check_account);
				break;
			case DIAG_ERROR:
				diag = UIHelper.makeConfirmDiag(this, getString(R.string.pp_payment_error_retry), false,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								setResult(RESULT_CANCELED);
								finish();
							}
						}, R.string.pp_confirm);
				break;
		}

		return diag;
	};

	@Override
	protected void onResume() {
		super.onResume();

		final PaymentRequestInfo requestInfo = getIntent().getParcelableExtra("PAYMENT_REQUEST_INFO");
		final ProductType productType = (ProductType) getIntent().getSerializableExtra("PRODUCT_TYPE");

		// Both values come from an earlier successful fetch, so payment starts again without
		// another request.
		if (tenpayKey != null && product != null) {
			starTenPayService(tenpayKey);
		}
		else {
			ApiCallbackAdapter<Map<String, CompositeRespItem>> callback = new ApiCallbackAdapter<Map<String, CompositeRespItem>>() {
				@Override
				public void onError(Throwable e) {
					dismissDialog(DIAG_LOADING);
					showDialog(DIAG_ERROR);
				}

				@Override
				public void onPrepare() {
					showDialog(DIAG_LOADING);
				}

				@Override
				public void onSuccess(Map<String, CompositeRespItem> result) {
					product = (ProductBase) result.get(reqIdProduct).getResultObject();
					// Copies the transaction id generated below onto the product returned in the
					// result intent.
					product.setTransactionId(requestInfo.getTransactionId());

					tenpayKey = (String) result.get(reqIdTransaction).getResultObject();

					// The loading dialog is dismissed before payment starts, since a key that
					// fails the length check shows the error dialog instead.
					dismissDialog(DIAG_LOADING);
					starTenPayService(tenpayKey);
				}
			};

			// A new id is written into requestInfo before generateRequest reads it as "tid", so
			// each fetch sends a fresh transaction id.
			requestInfo.setTransactionId(generateTransactionID());
			PPCore.getInstance().executeCompositeReq(callback, generateRequest(requestInfo, productType), null);
		}
	}
}
