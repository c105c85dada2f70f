package com.brareno.core.internal.request;

import android.util.Log;

import com.brareno.core.ErrorCode;
import com.brareno.core.LogLevel;
import com.brareno.core.exception.RequestFailException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.request.dto.ApiAuthType;
import com.brareno.core.internal.request.dto.JsonResult;
import com.brareno.core.internal.util.Util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Carries one JSON API call through its lifecycle: generateReq turns a parameter map into a GET
 * with a query string or a POST with a form body, the shared static handler turns the HTTP
 * response into its body text, and handleResponse parses that text with Gson into a JsonResult of
 * the configured type, passes non-OK result codes to RequestHelper.processError and returns the
 * result's value. The fields are package-private so CompositeReqItem can read type and method
 * directly.
 */
public class BasicJsonUrlRequest<T> implements UrlRequest<T, String> {

    private static final String utf8 = "utf-8";

    /**
     * The handler keeps no per-request state, so one instance serves every request.
     */
    private final static ResponseHandler<String> handler;

    static {
        // push response handler into static field.
        handler = new ResponseHandler<String>() {
            @Override
            public String handleResponse(HttpResponse httpResponse) throws IOException {

                int status = httpResponse.getStatusLine().getStatusCode();
                // Only 200 counts as success; any other status, including other 2xx codes, throws
                // RequestFailException carrying the status line instead of returning a body.
                if (status != 200) {
                    if (PPCore.isLoggable(LogLevel.WARN))
                        Log.w("pplus", "http response invalid in basic json url req:" + httpResponse.getStatusLine().getStatusCode());
                    throw new RequestFailException(httpResponse.getStatusLine());
                }

                return EntityUtils.toString(httpResponse.getEntity());
            }
        };
    }

    final HttpMethod method;
    final RequestScheme scheme;
    final String url;
    final Type type;
    final ApiAuthType authType;

    BasicJsonUrlRequest(RequestScheme scheme, HttpMethod method, String url, Type type, ApiAuthType authType) {
        this.scheme = scheme;
        this.method = method;
        this.url = url;
        this.type = type;
        this.authType = authType;
    }

    /**
     * Builds "url?k1=v1&k2=v2" with only the values URL-encoded and pairs in the map's iteration
     * order; for example {id=7, q="a b"} gives url?id=7&q=a+b. A null map returns the url
     * untouched.
     */
    private String appendParam(String urlp, Map<String, ? extends Object> params) {
        if (params == null)
            return urlp;
        StringBuilder sb = new StringBuilder(urlp);
        sb.append("?");

        // parsing map to url pair.
        for (Map.Entry<String, ? extends Object> each : params.entrySet()) {

            try {
                sb.append(each.getKey() + "=" + URLEncoder.encode(each.getValue().toString(), utf8) + "&");
            } catch (UnsupportedEncodingException e) {
                // The failed pair is left out and the rest of the query is still built.
                Log.w("pplus", "parameter url encode failed", e);
            }
        }

        // Drops the trailing "&", or for an empty map the "?" itself, so an empty map also returns
        // the url unchanged.
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    @Override
    public HttpUriRequest generateReq(Map<String, ? extends Object> params, String apiRoot) {

        HttpUriRequest req = null;

        // apply path param.
        String replacedPath = Util.applyPathParam(apiRoot + url, params, true);

        // Path parameters are filled in against apiRoot + url first, so GET and POST both use the
        // substituted path; any method other than GET or POST leaves req null and null is
        // returned.
        if (method == HttpMethod.GET)
            req = new HttpGet(appendParam(replacedPath, params));
        else if (method == HttpMethod.POST) {
            HttpPost post = new HttpPost(replacedPath);

            // A null map becomes empty so a POST always gets a form body, possibly empty; null
            // values stay null in their pair rather than becoming the text "null".
            if (params == null)
                params = new HashMap<String, String>();

            // create params
            List<NameValuePair> paramsx = new ArrayList<NameValuePair>();
            for (Map.Entry<String, ? extends Object> entry : params.entrySet()) {
                Object value = entry.getValue();
                paramsx.add(new BasicNameValuePair(entry.getKey(),
                        value == null ? null : value.toString()));

                // Keys flagged by Util.isSecureAttribute are logged as *** so their values stay
                // out of the debug log.
                if (PPCore.isLoggable(LogLevel.DEBUG))
                    Log.d("pplus", "post req pairs:" + entry.getKey() + "/" + (Util.isSecureAttribute(entry.getKey()) ? "***" : (value == null ? null : value.toString())));
            }

            try {
                post.setEntity(new UrlEncodedFormEntity(paramsx, utf8));
            } catch (UnsupportedEncodingException e) {
                Log.w("pplus", "generate post request failed", e);
            }

            req = post;
        }

        return req;
    }

    @Override
    public ApiAuthType getAuthType() {

        return authType;
    }

    @Override
    public String getRawUrl() {

        return url;
    }

    @Override
    public ResponseHandler<String> getResponseHandler() {

        return handler;
    }

    @Override
    public RequestScheme getScheme() {
        return scheme;
    }

    @Override
    public T handleResponse(String respBody) {

        if (PPCore.isLoggable(LogLevel.DEBUG))
            Log.d("pplus", "resp body:" + respBody);

        // do json parsing.
        JsonResult<T> result = (JsonResult<T>) Util.getGson().fromJson(respBody, type);

        // The unchecked cast above holds only if type describes a JsonResult; any code other than
        // API_OK is handed to RequestHelper.processError before the value is read.
        if (!result.getResultCode().equals(ErrorCode.API_OK.code)) {
            RequestHelper.processError(result);
        }

        T datax = result.getValue();

        if (PPCore.isLoggable(LogLevel.INFO))
            Log.i("pplus", "json request success");
        return datax;
    }

    @Override
    public boolean isExternalRequest() {
        return false;
    }
}
