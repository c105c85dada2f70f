/*
 * Wraps an access token and optional secret for one social-network service, built directly or by
 * factory methods that pull the values out of a service's own response, and converts them into a
 * parameter map with the keys extern_access_token, extern_access_token_secret and sns_cd.
 */
package com.brareno.core.internal.model;

import android.os.Bundle;

import com.brareno.core.internal.util.Util;
import com.brareno.core.model.SnsService;

import java.util.Map;

public class SnsServiceToken {

    private static final String TWT_RESP_KEY_TOKEN = "oauth_token";

    private static final String TWT_RESP_KEY_SECRET = "oauth_token_secret";

    private SnsService type;

    private String token;

    private String tokenSecret;

    public SnsServiceToken(SnsService snsType, String token, String tokenSecret) {
        this.type = snsType;
        this.token = token;
        // A null secret becomes an empty string, so getTokenSecret and toParamMap never see null
        // for it.
        this.tokenSecret = tokenSecret == null ? "" : tokenSecret;
    }

    public static SnsServiceToken getChineseSNSToken(SnsService snsType, String accessToken, String accessTokenSecret) {
        return new SnsServiceToken(snsType, accessToken, accessTokenSecret);
    }

    public static SnsServiceToken getFBToken(Bundle fbValues) {
        // The Facebook bundle supplies no secret, so it is always empty here.
        return new SnsServiceToken(SnsService.FB, fbValues.getString("access_token"), "");
    }

    public static SnsServiceToken getTwitterToken(String rawTwtToken) {
        // twt token parsing
        String token = null;
        String secret = null;
        String[] pairs = rawTwtToken.split("&");
        for (String pair : pairs) {
            // The secret key is tested first because "oauth_token_secret" also starts with
            // "oauth_token"; in the other order the secret pair would overwrite token.
            if (pair.startsWith(TWT_RESP_KEY_SECRET)) {
                int eq = TWT_RESP_KEY_SECRET.length();
                // The + 1 skips the "=": "oauth_token=abc&oauth_token_secret=xyz" gives token
                // "abc" and secret "xyz".
                secret = pair.substring(eq + 1);
            } else if (pair.startsWith(TWT_RESP_KEY_TOKEN)) {
                int eq = TWT_RESP_KEY_TOKEN.length();
                token = pair.substring(eq + 1);
            }
        }

        // A missing token pair leaves token null, while a missing secret ends up as "" through the
        // constructor.
        return new SnsServiceToken(SnsService.TWT, token, secret);
    }

    // ///////////
    // getters
    // ///////////

    public String getToken() {
        return token;
    }

    public String getTokenSecret() {
        return tokenSecret;
    }

    public SnsService getType() {
        return type;
    }

    // ///////////
    // convert
    // ///////////

    public Map<String, Object> toParamMap() {
        return Util.newMap("extern_access_token", token, "extern_access_token_secret", tokenSecret, "sns_cd", type.name());
    }

    // ///////////
    // overrides
    // ///////////

    @Override
    public String toString() {
        return "SnsServiceToken [type=" + type + ", token=" + token + ", tokenSecret=" + tokenSecret + "]";
    }
}
