/*
 * Stand-in for the desktop OAuth2 library (not served by any registry). Runs the OAuth2
 * authorization code flow with PKCE (RFC 7636, S256) for a desktop client: a loopback listener on
 * a free port receives the redirect, the authorization URL is logged and opened in the user's
 * browser, the code is exchanged at {baseUrl}/token and the browser is then sent to the success
 * redirect URI. Also refreshes tokens and reads {baseUrl}/userinfo. Any error answer becomes an
 * OAuth2Exception whose message holds the status and the server's body.
 */
package com.giannivanhoecke.oauth.desktop;

import com.giannivanhoecke.oauth.desktop.exception.OAuth2Exception;
import com.giannivanhoecke.oauth.desktop.representation.AccessTokenResponse;
import com.giannivanhoecke.oauth.desktop.representation.UserInfoResponse;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Desktop;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuthorizationCodeFlowWithPkce {

    private static final Logger LOGGER = LoggerFactory.getLogger(AuthorizationCodeFlowWithPkce.class);

    private static final SecureRandom RANDOM = new SecureRandom();

    private final AuthorizationServerConfig config;
    private final HttpClient httpClient = HttpClient.newHttpClient();

    public AuthorizationCodeFlowWithPkce(AuthorizationServerConfig config) {
        this.config = config;
    }

    /**
     * Completes once the browser came back to the loopback listener and the code was exchanged.
     */
    public Future<AccessTokenResponse> authorize() {
        CompletableFuture<AccessTokenResponse> result = new CompletableFuture<>();
        String codeVerifier = randomToken();
        String state = randomToken();
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            String redirectUri = String.format("http://127.0.0.1:%d/callback", server.getAddress().getPort());
            server.createContext("/callback", exchange -> {
                try {
                    Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
                    if (!state.equals(query.get("state")) || query.get("code") == null) {
                        throw new OAuth2Exception("Authorization failed: " + query);
                    }
                    result.complete(exchangeCode(query.get("code"), codeVerifier, redirectUri));
                    redirect(exchange, config.getSuccessRedirectUri());
                } catch (RuntimeException e) {
                    result.completeExceptionally(e);
                    exchange.sendResponseHeaders(400, -1);
                } finally {
                    exchange.close();
                    server.stop(0);
                }
            });
            server.start();

            Map<String, String> parameters = new LinkedHashMap<>();
            parameters.put("response_type", "code");
            parameters.put("client_id", config.getClientId());
            parameters.put("redirect_uri", redirectUri);
            parameters.put("scope", "openid");
            parameters.put("state", state);
            parameters.put("code_challenge", codeChallengeOf(codeVerifier));
            parameters.put("code_challenge_method", "S256");
            URI authorizationUri = URI.create(config.getBaseUrl() + "/auth?" + formOf(parameters));

            LOGGER.info("Please log in with your browser at: {}", authorizationUri);
            openBrowser(authorizationUri);
        } catch (IOException e) {
            result.completeExceptionally(new OAuth2Exception("Can't start the login redirect listener", e));
        }
        return result;
    }

    public AccessTokenResponse refresh(String refreshToken) {
        Map<String, String> form = new LinkedHashMap<>();
        form.put("grant_type", "refresh_token");
        form.put("refresh_token", refreshToken);
        form.put("client_id", config.getClientId());
        return new Gson().fromJson(postForm(form), AccessTokenResponse.class);
    }

    public UserInfoResponse getUserInfo(String accessToken) {
        HttpRequest request = HttpRequest.newBuilder(URI.create(config.getBaseUrl() + "/userinfo"))
                .header("Authorization", "Bearer " + accessToken)
                .GET()
                .build();
        return new Gson().fromJson(send(request), UserInfoResponse.class);
    }

    private AccessTokenResponse exchangeCode(String code, String codeVerifier, String redirectUri) {
        Map<String, String> form = new LinkedHashMap<>();
        form.put("grant_type", "authorization_code");
        form.put("code", code);
        form.put("redirect_uri", redirectUri);
        form.put("client_id", config.getClientId());
        form.put("code_verifier", codeVerifier);
        return new Gson().fromJson(postForm(form), AccessTokenResponse.class);
    }

    private String postForm(Map<String, String> form) {
        HttpRequest request = HttpRequest.newBuilder(URI.create(config.getBaseUrl() + "/token"))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(formOf(form)))
                .build();
        return send(request);
    }

    private String send(HttpRequest request) {
        try {
            HttpResponse<String> response = httpClient.send(request, HttpResponse.BodyHandlers.ofString());
            if (response.statusCode() / 100 != 2) {
                throw new OAuth2Exception(response.statusCode() + ": " + response.body());
            }
            return response.body();
        } catch (IOException e) {
            throw new OAuth2Exception("Can't reach " + request.uri(), e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new OAuth2Exception("Interrupted", e);
        }
    }

    private void openBrowser(URI uri) {
        try {
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                Desktop.getDesktop().browse(uri);
            } else {
                LOGGER.warn("No browser available, open the URL above by hand");
            }
        } catch (Exception e) {
            LOGGER.warn("Can't open the browser, open the URL above by hand", e);
        }
    }

    private static void redirect(HttpExchange exchange, String location) throws IOException {
        exchange.getResponseHeaders().add("Location", location);
        exchange.sendResponseHeaders(302, -1);
    }

    private static String randomToken() {
        byte[] bytes = new byte[32];
        RANDOM.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static String codeChallengeOf(String codeVerifier) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(codeVerifier.getBytes(StandardCharsets.US_ASCII));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new OAuth2Exception("SHA-256 not available", e);
        }
    }

    private static String formOf(Map<String, String> parameters) {
        return parameters.entrySet().stream()
                .map(e -> e.getKey() + "=" + URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), StandardCharsets.UTF_8))
                .collect(Collectors.joining("&"));
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] keyValue = pair.split("=", 2);
                query.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                        keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }
}
