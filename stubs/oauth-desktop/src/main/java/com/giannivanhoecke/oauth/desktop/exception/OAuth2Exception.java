/*
 * Stand-in for the desktop OAuth2 library (not served by any registry): an unchecked failure of an
 * OAuth2 call; for an error answer its message carries the status and the server's error body.
 */
package com.giannivanhoecke.oauth.desktop.exception;

public class OAuth2Exception extends RuntimeException {

    public OAuth2Exception(String message) {
        super(message);
    }

    public OAuth2Exception(String message, Throwable cause) {
        super(message, cause);
    }
}
