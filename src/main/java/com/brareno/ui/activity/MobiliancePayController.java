/*
 * Opens the MOBILIANCE payment entry page in a WebView by POSTing a form body to a URL built from
 * the configured target server. makeURL uses HTTP for the QA host and HTTPS for every other host,
 * then appends the app id and the payment request's product id. openEntryPage builds the body from
 * the current access token and the product type. Both methods read PPCore state when they run, so
 * the config and the login must already be set up.
 */
package com.brareno.ui.activity;

import android.webkit.WebView;

import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.PaymentRequestInfo;
import com.brareno.core.internal.request.RequestProcessor;
import com.brareno.core.internal.request.RequestScheme;
import com.brareno.core.model.ProductBase;

import org.apache.http.HttpHost;
import org.apache.http.util.EncodingUtils;

/**
 * MOBILIANCE 결제를 하기 위한 컨트롤러 클래스. 웹 상의 결제 진입화면을 호출하여 결제 진행을 위한 정보를 전송한다.
 * 
 *         {@link WebView}를 이용, 결제 진입화면에 POST로 결제정보를 전송한다.
 */
class MobiliancePayController implements PayController {

    ProductBase.ProductType productType;
    PaymentRequestInfo paymentRequestInfo;

    MobiliancePayController(ProductBase.ProductType productType, PaymentRequestInfo paymentRequestInfo) {
        this.productType = productType;
        this.paymentRequestInfo = paymentRequestInfo;
    }

    private String makeURL() {
        RequestProcessor.ApiHost apiHost = RequestProcessor.ApiHost.getHostByApiServer(PPCore.getInstance().getConfig().targetServer);
        RequestScheme scheme = (apiHost == RequestProcessor.ApiHost.QA ? RequestScheme.HTTP : RequestScheme.HTTPS);
        HttpHost host = new HttpHost(apiHost.host, scheme.port, scheme.name());
        final long appId = PPCore.getInstance().getConfig().appId;
        String url;
        // APP products use the /mbill/ path and every other type, VCASH included, uses /mcash/;
        // for example, app id 42 and product id 7 give a URL ending in
        // /mbill/42/product/7/pay#home.
        if (productType == ProductBase.ProductType.APP) {
            url = host.toString() + apiHost.urlPrefix + "/mbill/" + appId + "/product/" + paymentRequestInfo.getProductId() + "/pay#home";
        } else {
            url = host.toString() + apiHost.urlPrefix + "/mcash/" + appId + "/product/" + paymentRequestInfo.getProductId() + "/pay#home";
        }
        return url;
    }

    @Override
    public void openEntryPage(WebView webView) {
        final String ENCODING_UTF8 = "utf-8";
        StringBuffer postdata = new StringBuffer();
        // Only APP bodies carry the transaction id and, when it is non-null, gameAuth; a type
        // other than APP or VCASH posts an empty body.
        switch (productType) {
        case APP:
            // app
            postdata.append("access_token=" + PPCore.getInstance().getAccessToken() + "&urlScheme=brareno&tid=" + paymentRequestInfo.getTransactionId());
            if (paymentRequestInfo.getGameAuth() != null)
                postdata.append("&gameAuth=" + paymentRequestInfo.getGameAuth());
            break;
        case VCASH:
            // cash
            postdata.append("access_token=" + PPCore.getInstance().getAccessToken() + "&urlScheme=brareno");
            break;
        default:
            break;
        }

        webView.postUrl(makeURL(), EncodingUtils.getBytes(postdata.toString(), ENCODING_UTF8));

    }
}
