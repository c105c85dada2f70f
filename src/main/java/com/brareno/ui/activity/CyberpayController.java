package com.brareno.ui.activity;

import android.util.Log;
import android.webkit.WebView;

import com.brareno.core.LogLevel;
import com.brareno.core.PPConfig;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.PaymentRequestInfo;
import com.brareno.core.internal.request.RequestProcessor;
import com.brareno.core.internal.request.RequestScheme;
import com.brareno.core.model.ProductBase;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.http.HttpHost;
import org.apache.http.util.EncodingUtils;

/**
 * CYBERPAY 결제를 하기 위한 컨트롤러 클래스. 웹 상의 결제 진입화면을 호출하여 결제 진행을 위한 정보를 전송한다.
 * 
 *         {@link WebView}를 이용, 결제 진입화면에 POST로 결제정보를 전송한다.
 */
class CyberpayController implements PayController {

    ProductBase.ProductType productType;
    PaymentRequestInfo paymentRequestInfo;

    CyberpayController(ProductBase.ProductType productType, PaymentRequestInfo paymentRequestInfo) {
        this.productType = productType;
        this.paymentRequestInfo = paymentRequestInfo;
    }

    private String makeURL() {
        RequestProcessor.ApiHost host = RequestProcessor.ApiHost.getHostByApiServer(PPCore.getInstance().getConfig().targetServer);
        // QA targets use plain HTTP, every other server uses HTTPS.
        RequestScheme scheme = (host == RequestProcessor.ApiHost.QA ? RequestScheme.HTTP : RequestScheme.HTTPS);
        // The host string carries the brareno.server setting's host and port and the page path, and only
        // the scheme and host name are used below.
        HttpHost apiHost = new HttpHost(host.hostAndPort + "/m/rds.page", scheme.port, scheme.name());
        StringBuilder url = new StringBuilder();
        url.append(scheme.name().toLowerCase()).append("://").append(apiHost.getHostName());
        return url.toString();
    }

    @Override
    public void openEntryPage(WebView webView) {
        StringBuilder postdata = new StringBuilder();

        Map<String, String> fieldMap = paymentRequestInfo.getPaymentRequestFingerprint();

        final String ENCODING_UTF8 = "utf-8";

        for (Map.Entry<String, String> entry : fieldMap.entrySet()) {
            try {
                // Only values are URL-encoded; keys go in as they are. A value whose encoding
                // fails is logged and dropped from the body.
                postdata.append(entry.getKey() + "=").append(URLEncoder.encode(entry.getValue(), ENCODING_UTF8)).append("&");
            } catch (UnsupportedEncodingException e) {
                Log.w("pplus", "encoding error:" + entry.getValue());
            }
        }

        // remove last '&' character
        postdata.deleteCharAt(postdata.length() - 1);

        if (PPCore.isLoggable(LogLevel.DEBUG)) {
            Log.d("pplus_temp", "postdata:" + postdata);
            Log.d("pplus_temp", "url:" + makeURL());
        }

        // The body is sent as UTF-8 bytes, matching the encoding used for the values.
        webView.postUrl(makeURL(), EncodingUtils.getBytes(postdata.toString(), ENCODING_UTF8));
    }
}
