/**
 * Stand-in for the desktop OAuth2 library, which no registry serves: a small working replacement
 * with only the members the client calls (authorization code flow with PKCE, token refresh,
 * userinfo).
 */
module com.giannivanhoecke.oauth.desktop {
    requires org.slf4j;
    requires com.google.gson;
    requires java.net.http;
    requires java.desktop;
    requires jdk.httpserver;

    exports com.giannivanhoecke.oauth.desktop;
    exports com.giannivanhoecke.oauth.desktop.exception;
    exports com.giannivanhoecke.oauth.desktop.representation;

    opens com.giannivanhoecke.oauth.desktop.representation to com.google.gson;
}
