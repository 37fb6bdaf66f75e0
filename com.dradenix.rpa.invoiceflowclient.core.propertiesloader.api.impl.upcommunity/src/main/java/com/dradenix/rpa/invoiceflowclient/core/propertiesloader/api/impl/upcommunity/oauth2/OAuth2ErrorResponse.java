/*
 * Wraps an exception's message so the caller can tell whether the failure was a rejected refresh
 * token.
 */
package com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api.impl.upcommunity.oauth2;

public class OAuth2ErrorResponse {

    private final String httpError;

    private OAuth2ErrorResponse(String httpError) {
        this.httpError = httpError;
    }

    /**
     * The match is a substring search, so a message such as "400: {\"error\":\"invalid_grant\"}"
     * returns true, while a null message returns false.
     */
    public boolean isRefreshTokenInvalid() {
        // The server reports a rejected refresh token with the "invalid_grant" error code
        return httpError != null && httpError.matches("^.*?(invalid_grant).*$");
    }

    @Override
    public String toString() {
        return "OAuth2ErrorResponse{" +
                "httpError='" + httpError + '\'' +
                '}';
    }

    /**
     * The message of any exception is accepted, and it may be null.
     */
    public static OAuth2ErrorResponse from(Exception e) {
        return new OAuth2ErrorResponse(e.getMessage());
    }
}
