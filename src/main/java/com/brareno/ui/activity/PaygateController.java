/*
 * Opens the payment gateway page for one product in a WebView by POSTing form parameters to a URL
 * built from the configured API server. The URL uses plain HTTP only for the QA host and HTTPS
 * otherwise. It ends in the product pay type, the product id and "/pay#home". APP and VCASH bodies
 * carry the access token and a language code; APP also adds the transaction id and, when present,
 * the game auth value.
 */
package com.brareno.ui.activity;

import android.webkit.WebView;

import com.brareno.core.PPConfig;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.PaymentRequestInfo;
import com.brareno.core.internal.request.RequestProcessor;
import com.brareno.core.internal.request.RequestScheme;
import com.brareno.core.model.ProductBase;

import org.apache.http.HttpHost;
import org.apache.http.util.EncodingUtils;

public class PaygateController implements PayController {
	ProductBase.ProductType productType;
	PaymentRequestInfo paymentRequestInfo;

	public PaygateController(ProductBase.ProductType productType,
			PaymentRequestInfo paymentRequestInfo) {
		this.productType = productType;
		this.paymentRequestInfo = paymentRequestInfo;
	}

	private String getLangCode() {
		// Only Japan maps to "jp"; every other country gets "us".
		return PPCore.getInstance().getConfig().targetCountry == PPConfig.Country.JPN ? "jp"
				: "us";
	}

	private String makeURL() {
		RequestProcessor.ApiHost apiHost = RequestProcessor.ApiHost.getHostByApiServer(PPCore.getInstance()
				.getConfig().targetServer);
		RequestScheme scheme = apiHost == RequestProcessor.ApiHost.QA ? RequestScheme.HTTP
				: RequestScheme.HTTPS;
		HttpHost targetHost = new HttpHost(apiHost.host, scheme.port,
				scheme.name());
		if (productType == ProductBase.ProductType.APP)
			return targetHost.toString() + apiHost.urlPrefix + "/paygate/"
					+ productType.productPayType + "/"
					+ paymentRequestInfo.getProductId() + "/pay" + "#home";
		return targetHost.toString() + apiHost.urlPrefix + "/paygate/"
				+ productType.productPayType + "/"
				+ paymentRequestInfo.getProductId() + "/pay" + "#home";
	}

	@Override
	public void openEntryPage(WebView view) {
		StringBuffer sb = new StringBuffer();
		// Product types other than APP and VCASH post an empty body.
		switch (productType) {
		case APP:
			sb.append("access_token=" + PPCore.getInstance().getAccessToken()
					+ "&" + "tid=" + paymentRequestInfo.getTransactionId()
					+ "&lang=" + getLangCode());
			if (paymentRequestInfo.getGameAuth() != null)
				sb.append("&gameAuth=" + paymentRequestInfo.getGameAuth());
			break;
		case VCASH:
			sb.append("access_token=" + PPCore.getInstance().getAccessToken()
					+ "&lang=" + getLangCode());
			break;
		}
		// The body is UTF-8 encoded, and postUrl sends it as an HTTP POST.
		view.postUrl(makeURL(), EncodingUtils.getBytes(sb.toString(), "utf-8"));
	}
}
