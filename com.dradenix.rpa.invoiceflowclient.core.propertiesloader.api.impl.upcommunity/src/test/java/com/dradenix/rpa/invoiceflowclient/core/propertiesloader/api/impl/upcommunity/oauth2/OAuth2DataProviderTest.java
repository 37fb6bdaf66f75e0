/*
 * Tests OAuth2DataProvider against an HttpServer on the loopback address that stands in for the
 * sign-in server's /auth, /token and /userinfo endpoints. Each test points OAuth2ConfigDiskLoader
 * at one file in a temporary folder, so saved tokens land there and loadAndGet reads them back.
 * The fake /token accepts an authorization code only with a verifier whose challenge matches the
 * one sent to /auth, and a refresh token only if it equals the current one. Each accepted grant
 * appends "+" to both tokens, so the assertions can count grants. The OAUTH2_INVALID flag is
 * cleared after each test because Kernel flags outlive a single test.
 */
package com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api.impl.upcommunity.oauth2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;
import com.dradenix.rpa.invoiceflowclient.core.kernel.Flag;
import com.dradenix.rpa.invoiceflowclient.core.kernel.Kernel;
import com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api.dto.OAuth2Config;
import com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api.impl.upcommunity.configuration.CommunityConfiguration;
import com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api.impl.upcommunity.configuration.CountryConfiguration;
import com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api.impl.upcommunity.configuration.KeycloakConfiguration;
import com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api.impl.upcommunity.configuration.OAuth2Urls;
import com.giannivanhoecke.oauth.desktop.AuthorizationCodeFlowWithPkce;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.LoggerFactory;

class OAuth2DataProviderTest {

    /**
     * All three fake endpoints live under this prefix, and its realm segment matches the realm
     * "test" given to KeycloakConfiguration below.
     */
    private static final String BASE = "/realms/test/protocol/openid-connect";

    /**
     * JUnit gives each test a fresh folder, so no test sees a config file saved by another.
     */
    @TempDir
    Path folder;

    private HttpServer signIn;
    private CommunityConfiguration communityConfiguration;
    /**
     * code_challenge from the last /auth request, which /token compares against the challenge it
     * computes from the posted code_verifier.
     */
    private String challenge;
    /**
     * Current access token the fake server hands out and accepts at /userinfo; the first grant
     * turns "access-1" into "access-1+".
     */
    private String accessToken = "access-1";
    /**
     * Current refresh token; a refresh grant is accepted only when the posted token equals it
     * exactly.
     */
    private String refreshToken = "refresh-1";
    /**
     * Status for a rejected grant: 400 answers with an invalid_grant body, and any other value
     * answers with the plain text "busy", so a test can set 500 to act as a server error.
     */
    private int refreshStatus = 400;

    @BeforeEach
    void startSignIn() throws Exception {
        // Replacing the candidate locations means saves and loads only touch the temporary file,
        // never a real configuration.
        OAuth2ConfigDiskLoader.INSTANCE.clearPossibleLocations();
        OAuth2ConfigDiskLoader.INSTANCE.addLiteralPath(folder.resolve("config.json").toString());
        // Port 0 lets the system pick a free port, which is read back when the server URL is built
        // below.
        signIn = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Skips any sign-in page and redirects at once to the client's redirect_uri with the fixed
        // code "code-1" and the state echoed back unchanged.
        signIn.createContext(BASE + "/auth", exchange -> {
            Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
            challenge = query.get("code_challenge");
            exchange.getResponseHeaders().add("Location", query.get("redirect_uri") + "?code=code-1&state=" + query.get("state"));
            answer(exchange, 302, "");
        });
        signIn.createContext(BASE + "/token", exchange -> {
            Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // An authorization_code grant needs code-1 plus a matching PKCE verifier; any other
            // grant type is treated as a refresh and checked against the current refresh token.
            boolean valid = "authorization_code".equals(form.get("grant_type"))
                    ? "code-1".equals(form.get("code")) && challengeOf(form.get("code_verifier")).equals(challenge)
                    : refreshToken.equals(form.get("refresh_token"));
            if (!valid) {
                answer(exchange, refreshStatus, refreshStatus == 400 ? "{\"error\":\"invalid_grant\"}" : "busy");
                return;
            }
            // Both tokens rotate on each success, so after a grant the old refresh token is no
            // longer accepted.
            accessToken = accessToken + "+";
            refreshToken = refreshToken + "+";
            answer(exchange, 200, String.format("{\"access_token\":\"%s\",\"refresh_token\":\"%s\"}", accessToken, refreshToken));
        });
        signIn.createContext(BASE + "/userinfo", exchange -> {
            // Only the current access token passes; a stale or unknown one such as "expired" gets
            // 401.
            if (("Bearer " + accessToken).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                answer(exchange, 200, "{\"sub\":\"42\",\"preferred_username\":\"jdoe\",\"email\":\"j@doe\",\"name\":\"J. Doe\"}");
            } else {
                answer(exchange, 401, "");
            }
        });
        signIn.start();
        KeycloakConfiguration keycloak = new KeycloakConfiguration("test",
                "http://127.0.0.1:" + signIn.getAddress().getPort(), "none", "client", true, true, true);
        // A single country, BE, whose Keycloak settings point at the fake server; the same country
        // is passed to authenticate in the login test.
        communityConfiguration = new CommunityConfiguration(List.of(new CountryConfiguration("BE", "Belgium", "Community",
                new OAuth2Urls("retrieve", "delivered", "processed", "error"), List.of(), keycloak, null)));
    }

    @AfterEach
    void stopSignIn() {
        // A delay of 0 stops the server without waiting for exchanges still open.
        signIn.stop(0);
        Kernel.INSTANCE.disableFlag(Flag.OAUTH2_INVALID);
    }

    /**
     * Plays the browser by hand: it reads the authorization URL from the log, follows the redirect
     * to the client's loopback listener, then checks the stored result.
     */
    @Test
    void browserLoginExchangesTheCodeAndSavesTheTokens() throws Exception {
        // The authorization URL is taken from the first event logged by the PKCE flow class, so
        // this test depends on that class logging the URL as its first argument before it waits.
        ListAppender<ILoggingEvent> logged = new ListAppender<>();
        logged.start();
        ((Logger) LoggerFactory.getLogger(AuthorizationCodeFlowWithPkce.class)).addAppender(logged);
        OAuth2DataProvider provider = new OAuth2DataProvider();

        // authenticate blocks until the callback arrives, so it runs on its own thread while this
        // thread acts as the browser.
        Thread login = new Thread(() -> provider.authenticate(communityConfiguration.getCountries().get(0)));
        login.start();
        // Polls until the flow has logged the URL, which means its listener is ready for the
        // callback.
        while (logged.list.isEmpty()) {
            Thread.sleep(20);
        }
        // The browser's part: the sign-in page sends it to the client's loopback listener.
        HttpClient browser = HttpClient.newHttpClient();
        String authorizationUrl = logged.list.get(0).getArgumentArray()[0].toString();
        // HttpClient does not follow redirects by default, so the 302 from /auth can be read and
        // its Location header taken as the callback URL.
        String callback = browser.send(HttpRequest.newBuilder(URI.create(authorizationUrl)).build(),
                HttpResponse.BodyHandlers.discarding()).headers().firstValue("Location").orElseThrow();
        // Calling the callback hands code-1 and the state to the provider's listener, which then
        // exchanges the code at /token.
        browser.send(HttpRequest.newBuilder(URI.create(callback)).build(), HttpResponse.BodyHandlers.discarding());
        // The 5 second limit keeps a hung login from blocking the build; the assertions below then
        // fail instead.
        login.join(5000);

        assertTrue(provider.isAuthenticated());
        assertEquals("J. Doe", provider.getName());
        OAuth2Config saved = OAuth2ConfigDiskLoader.INSTANCE.loadAndGet();
        assertEquals("jdoe", saved.getId());
        // Exactly one grant happened, so each token carries a single "+".
        assertEquals("access-1+", saved.getAccessToken());
        assertEquals("refresh-1+", saved.getRefreshToken());
        assertEquals("BE", saved.getCountry());
    }

    @Test
    void refreshKeepsAValidTokenAndReplacesAnExpiredOne() throws Exception {
        OAuth2DataProvider provider = new OAuth2DataProvider();
        // "access-1" still passes /userinfo, so the test expects the token to be kept without a
        // refresh.
        provider.refreshIfExpired(config("access-1", "refresh-1"), communityConfiguration);
        assertEquals("access-1", provider.getAccessToken());

        // "expired" gets 401, so a refresh with refresh-1 is expected, giving access-1+ in memory
        // and refresh-1+ on disk.
        provider.refreshIfExpired(config("expired", "refresh-1"), communityConfiguration);

        assertEquals("access-1+", provider.getAccessToken());
        assertEquals("refresh-1+", OAuth2ConfigDiskLoader.INSTANCE.loadAndGet().getRefreshToken());
        assertFalse(Kernel.INSTANCE.isFlagEnabled(Flag.OAUTH2_INVALID));
    }

    /**
     * A 500 answer must leave the saved tokens alone, while a 400 invalid_grant must log the user
     * out.
     */
    @Test
    void rejectedRefreshTokenLogsOutButAServerErrorKeepsTheTokens() throws Exception {
        // The config is saved first so there are stored tokens that the 500 case can be shown to
        // keep.
        OAuth2ConfigDiskLoader.INSTANCE.save(config("expired", "unknown"));
        refreshStatus = 500;
        new OAuth2DataProvider().refreshIfExpired(config("expired", "unknown"), communityConfiguration);
        assertEquals("unknown", OAuth2ConfigDiskLoader.INSTANCE.loadAndGet().getRefreshToken());
        assertFalse(Kernel.INSTANCE.isFlagEnabled(Flag.OAUTH2_INVALID));

        refreshStatus = 400;
        OAuth2DataProvider provider = new OAuth2DataProvider();
        // The provider is first made authenticated with a valid token, so the later false from
        // isAuthenticated shows a logout, not a login that never happened.
        provider.refreshIfExpired(config("access-1", "refresh-1"), communityConfiguration);
        provider.refreshIfExpired(config("expired", "unknown"), communityConfiguration);

        // After the rejected refresh, the test expects the flag raised, the refresh token cleared
        // on disk and the provider logged out.
        assertTrue(Kernel.INSTANCE.isFlagEnabled(Flag.OAUTH2_INVALID));
        assertNull(OAuth2ConfigDiskLoader.INSTANCE.loadAndGet().getRefreshToken());
        assertFalse(provider.isAuthenticated());
    }

    private static OAuth2Config config(String accessToken, String refreshToken) {
        // Arguments in order: id, access token, refresh token, country, community, then the four
        // endpoints.
        return new OAuth2Config("jdoe", accessToken, refreshToken, "BE", "Community", "retrieve", "delivered", "processed", "error");
    }

    /**
     * Rebuilds the challenge the way the S256 method does it, the unpadded base64url SHA-256 of
     * the ASCII verifier, so /token can check the verifier against what /auth received.
     */
    private static String challengeOf(String verifier) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(digest);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Splits on "&" and then on the first "="; every pair needs an "=", and keys must be unique
     * because toMap throws on duplicates. Values are URL-decoded, keys are not.
     */
    private static Map<String, String> parse(String query) {
        return Arrays.stream(query.split("&")).map(pair -> pair.split("=", 2))
                .collect(Collectors.toMap(pair -> pair[0], pair -> URLDecoder.decode(pair[1], StandardCharsets.UTF_8)));
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // A length of -1 tells HttpExchange that there is no body; writing the empty array
        // afterwards adds nothing.
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
