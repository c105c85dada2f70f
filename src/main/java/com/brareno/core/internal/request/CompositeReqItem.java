/*
 * Describes one sub-request inside a composite call: an id and path that Gson writes under req_id
 * and req_path, its parameters as strings, and a response type and HTTP method marked with
 * SkipSerialization that stay on the object.
 */
package com.brareno.core.internal.request;

import com.google.gson.annotations.SerializedName;
import com.brareno.core.internal.util.SkipSerialization;
import com.brareno.core.internal.util.Util;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class CompositeReqItem {

    @SerializedName("req_id")
    private String requestId = null;

    @SerializedName("req_path")
    private String reqPath = null;

    /**
     * 응답 타입. skip serialization.
     */
    @SkipSerialization
    private Type respType = null;

    /**
     * 메소드 객체. skip 타입.
     */
    @SkipSerialization
    private HttpMethod method = null;

    private Map<String, String> params = null;

    public CompositeReqItem(String reqid, BasicJsonUrlRequest req, Map<String, ?> sourceParams) {
        // Uses the request's raw url, without any API root, and reads the request's
        // package-private type and method fields directly.
        this(reqid, req.getRawUrl(), sourceParams, req.type, req.method);
    }

    public CompositeReqItem(String reqId, String reqPath, Map<String, ?> sourceParams, Type respType, HttpMethod method) {
        this.requestId = reqId;

        // make stringified parameters.
        params = new HashMap<String, String>();
        // Values are converted with toString and nulls are kept as null; a null source map leaves
        // params empty rather than null.
        if (sourceParams != null) {
            for (Map.Entry<String, ?> entry : sourceParams.entrySet()) {
                Object value = entry.getValue();
                params.put(entry.getKey(), value == null ? null : value.toString());
            }
        }

        this.method = method;
        this.respType = respType;

        // update req path.
        this.reqPath = reqPath;
    }

    private String toStringParams(Map<String, String> params) {
        // private key hide.
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, String> en : params.entrySet()) {
            // Values of keys flagged by Util.isSecureAttribute print as ***; entries are appended
            // with no separator, so {a=1, b=2} prints as {a=1b=2}.
            sb.append(en.getKey()).append("=").append(Util.isSecureAttribute(en.getKey()) ? "***" : en.getValue());
        }
        return sb.append("}").toString();
    }

    public void generateReqPath() {
        // Substitutes params into reqPath in place, so a second call starts from the already
        // substituted path.
        this.reqPath = Util.applyPathParam(reqPath, params, true);
    }

    public HttpMethod getMethod() {
        return method;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public String getReqPath() {
        return reqPath;
    }

    public String getRequestId() {
        return requestId;
    }

    public Type getRespType() {
        return respType;
    }

    public void setReqPath(String reqPath) {
        this.reqPath = reqPath;
    }

    @Override
    public String toString() {
        return "CompositeReqItem [requestId=" + requestId + ", reqPath=" + reqPath + ", respType=" + respType + ", method=" + method + ", params="
                + toStringParams(params) + "]";
    }
}
