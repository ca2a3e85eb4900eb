// Stand-in for Firebase Authentication's GetTokenResult: an id token and its claims.
package com.google.firebase.auth;

import java.util.Map;

/**
 * Lacks the expiration, auth-time and sign-in-provider getters that Firebase's GetTokenResult
 * offers.
 */
public class GetTokenResult {
    private final String token;
    private final Map<String, Object> claims;
    final long expiresAtMillis;

    GetTokenResult(String token, Map<String, Object> claims, long expiresAtMillis) {
        this.token = token;
        this.claims = claims;
        this.expiresAtMillis = expiresAtMillis;
    }

    public String getToken() {
        return token;
    }

    public Map<String, Object> getClaims() {
        return claims;
    }
}
