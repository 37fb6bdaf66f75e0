/*
 * STAND-IN, not part of the client: plain working replacements for the servers the invoice-flow
 * client talks to, so that it can run on one machine. One HTTPS server (JDK only) plays:
 *  - the community configuration host: /community-configuration.json (data/ file);
 *  - the logging configuration host: /{dev,test,uat,prod}/logback.xml (the kernel's own file);
 *  - the sign-in server: /realms/{realm}/protocol/openid-connect/{auth,token,userinfo} with PKCE
 *    (S256), refresh tokens it issued and userinfo for its one demo user; no password is asked;
 *  - the invoice service: /invoices/retrieve and /invoices/feedback/{delivered,processed,error},
 *    handing out the sample invoices of data/invoices.tsv until they got feedback;
 *  - the system monitor: /monitor/health, /monitor/logs, /monitor/latest-version,
 *    /monitor/archive.zip, /monitor/boot/{id}, /monitor/notification/{id};
 *  - the page the browser lands on after a login (/success.html) and the support pages.
 * Every request is printed and appended to {state}/requests.log; uploaded logs are kept in {state}.
 * Started by start.sh beside it, which creates the key and trust stores and the hosts file.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandIns {

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Pattern REALM_PATH = Pattern.compile("/realms/[^/]+/protocol/openid-connect/(auth|token|userinfo)");
    private static final Pattern JSON_ID = Pattern.compile("\"id\"\\s*:\\s*\"([^\"]*)\"");
    private static final String BASE_URL = "https://localhost";

    private final Map<String, String> options;
    private final Path data;
    private final Path state;
    private final Map<String, String[]> codes = new ConcurrentHashMap<>();
    private final Map<String, String> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();
    private final Map<String, String> feedback = new ConcurrentHashMap<>();

    private StandIns(Map<String, String> options) {
        this.options = options;
        this.data = Path.of(options.get("data"));
        this.state = Path.of(options.get("state"));
    }

    public static void main(String[] args) throws Exception {
        Map<String, String> options = new HashMap<>(Map.of(
                "port", "443",
                "data", "stubs/standins/data",
                "state", "stubs/target/standins",
                "keystore", "stubs/target/standins/standins.p12",
                "storepass", "changeit",
                "logback", "com.dradenix.rpa.invoiceflowclient.core.kernel/src/main/resources/logback.xml",
                "invoices-target", Path.of(System.getProperty("user.home"), "invoice-flow", "inbox").toString(),
                "latest-version", "0.0.0",
                "update-from", "com.dradenix.rpa.invoiceflowclient.ui.cli/target/app",
                "user", "demo"));
        for (String arg : args) {
            String[] option = arg.replaceFirst("^--", "").split("=", 2);
            options.put(option[0], option.length > 1 ? option[1] : "true");
        }
        new StandIns(options).start();
    }

    private void start() throws Exception {
        Files.createDirectories(state);
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(options.get("keystore"))) {
            keyStore.load(in, options.get("storepass").toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, options.get("storepass").toCharArray());
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(Integer.parseInt(options.get("port"))), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                answer(exchange, 500, "text/plain", String.valueOf(e));
            }
        });
        server.start();
        System.out.printf("Stand-ins listening on port %s; options %s%n", options.get("port"), options);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        boolean text = type.contains("json") || type.contains("form");
        record(method + " " + exchange.getRequestURI() + " (" + body.length + " bytes)"
                + (text && body.length > 0 ? ": " + new String(body, StandardCharsets.UTF_8) : ""));

        Matcher realm = REALM_PATH.matcher(path);
        if (path.equals("/community-configuration.json")) {
            answer(exchange, 200, "application/json", Files.readString(data.resolve("community-configuration.json")));
        } else if (path.matches("/(dev|test|uat|prod)/logback.xml")) {
            answer(exchange, 200, "application/xml", Files.readString(Path.of(options.get("logback"))));
        } else if (realm.matches()) {
            signIn(exchange, realm.group(1), body);
        } else if (path.startsWith("/invoices/")) {
            invoiceService(exchange, path.substring("/invoices/".length()), body);
        } else if (path.startsWith("/monitor/")) {
            systemMonitor(exchange, path.substring("/monitor/".length()), body);
        } else if (path.equals("/success.html") || path.startsWith("/support/")) {
            answer(exchange, 200, "text/html", "<html><body>Stand-in page " + path + "</body></html>");
        } else {
            answer(exchange, 404, "text/plain", "not found");
        }
    }

    private void signIn(HttpExchange exchange, String endpoint, byte[] body) throws IOException {
        // Redirects at once with a fresh code and checks neither client_id, response_type nor the
        // redirect URI, unlike a standard OAuth2 server, which must validate the client and its
        // redirect URI before it issues a code.
        if (endpoint.equals("auth")) {
            Map<String, String> query = formOf(exchange.getRequestURI().getRawQuery());
            String code = randomToken();
            codes.put(code, new String[]{query.get("code_challenge"), query.get("redirect_uri")});
            exchange.getResponseHeaders().add("Location", query.get("redirect_uri") + "?code=" + code
                    + "&state=" + URLEncoder.encode(query.getOrDefault("state", ""), StandardCharsets.UTF_8));
            answer(exchange, 302, "text/plain", "");
        } else if (endpoint.equals("token")) {
            Map<String, String> form = formOf(new String(body, StandardCharsets.UTF_8));
            boolean granted;
            if ("authorization_code".equals(form.get("grant_type"))) {
                String[] issued = codes.remove(String.valueOf(form.get("code")));
                // The code exchange never compares client_id, which a standard token endpoint
                // checks against the client the code was issued to.
                granted = issued != null && issued[1].equals(form.get("redirect_uri"))
                        && issued[0].equals(challengeOf(form.getOrDefault("code_verifier", "")));
            } else {
                granted = "refresh_token".equals(form.get("grant_type"))
                        && refreshTokens.remove(String.valueOf(form.get("refresh_token"))) != null;
            }
            if (!granted) {
                answer(exchange, 400, "application/json", "{\"error\":\"invalid_grant\"}");
                return;
            }
            String accessToken = randomToken();
            String refreshToken = randomToken();
            accessTokens.put(accessToken, options.get("user"));
            refreshTokens.put(refreshToken, options.get("user"));
            // expires_in says 300 seconds, but entries in accessTokens are never dropped, so a
            // token keeps working, unlike a standard server that rejects it once expired. Also, no
            // id_token is returned even though the client asks for the openid scope, which an
            // OpenID Connect token endpoint would answer with one.
            answer(exchange, 200, "application/json", String.format("{\"access_token\":\"%s\",\"refresh_token\":\"%s\","
                    + "\"token_type\":\"Bearer\",\"expires_in\":300}", accessToken, refreshToken));
        } else {
            String user = userOf(exchange);
            if (user == null) {
                answer(exchange, 401, "application/json", "{\"error\":\"invalid_token\"}");
                return;
            }
            answer(exchange, 200, "application/json", String.format("{\"sub\":\"%s\",\"preferred_username\":\"%s\","
                    + "\"email\":\"%s@localhost\",\"name\":\"Demo User %s\"}",
                    UUID.nameUUIDFromBytes(user.getBytes(StandardCharsets.UTF_8)), user, user, user));
        }
    }

    private void invoiceService(HttpExchange exchange, String endpoint, byte[] body) throws IOException {
        if (userOf(exchange) == null) {
            answer(exchange, 401, "application/json", "{\"error\":\"invalid_token\"}");
        } else if (endpoint.equals("retrieve")) {
            List<String> invoices = new ArrayList<>();
            for (String line : Files.readAllLines(data.resolve("invoices.tsv"))) {
                String[] field = line.split("\t");
                if (line.startsWith("#") || field.length < 6 || feedback.containsKey(field[0])) {
                    continue;
                }
                String attachment = field[5].equals("-") ? "null"
                        : '"' + Base64.getEncoder().encodeToString(Files.readAllBytes(data.resolve("invoices").resolve(field[5]))) + '"';
                invoices.add(String.format("{\"id\":\"%s\",\"documentType\":\"%s\",\"targetLocation\":\"%s\","
                                + "\"attachmentFilename\":\"%s\",\"invoiceDate\":\"%s\",\"attachment\":%s}",
                        field[0], field[1], jsonEscaped(Path.of(options.get("invoices-target"), field[2]).toString()),
                        field[3], field[4], attachment));
            }
            answer(exchange, 200, "application/json", "[" + String.join(",", invoices) + "]");
        } else if (endpoint.matches("feedback/(delivered|processed|error)")) {
            Matcher id = JSON_ID.matcher(new String(body, StandardCharsets.UTF_8));
            if (!id.find()) {
                answer(exchange, 400, "text/plain", "no invoice id");
                return;
            }
            feedback.put(id.group(1), endpoint.substring("feedback/".length()));
            record("invoice " + id.group(1) + " marked " + feedback.get(id.group(1)));
            answer(exchange, 200, "application/json", "{}");
        } else {
            answer(exchange, 404, "text/plain", "not found");
        }
    }

    private void systemMonitor(HttpExchange exchange, String endpoint, byte[] body) throws IOException {
        if (endpoint.equals("health")) {
            answer(exchange, 200, "application/json", "{\"logsUploadUrl\":\"" + BASE_URL + "/monitor/logs\"}");
        } else if (endpoint.equals("logs")) {
            Path upload = state.resolve("logs-" + System.currentTimeMillis() + ".zip");
            Files.write(upload, body);
            record("logs stored in " + upload);
            answer(exchange, 200, "application/json", "{}");
        } else if (endpoint.equals("latest-version")) {
            String archive = BASE_URL + "/monitor/archive.zip";
            answer(exchange, 200, "application/json", String.format("{\"version\":\"%s\",\"locationWin\":\"%s\","
                    + "\"locationMac\":\"%s\",\"locationNix\":\"%s\"}", options.get("latest-version"), archive, archive, archive));
        } else if (endpoint.equals("archive.zip")) {
            answer(exchange, 200, "application/zip", archiveOf(Path.of(options.get("update-from"))));
        } else if (endpoint.startsWith("boot/") || endpoint.startsWith("notification/")) {
            answer(exchange, 200, "application/json", "{}");
        } else {
            answer(exchange, 404, "text/plain", "not found");
        }
    }

    /**
     * The files of the folder under one root folder, the way a release archive holds them, with
     * version.txt saying the latest version.
     */
    private byte[] archiveOf(Path folder) throws IOException {
        String root = "invoice-flow-client-" + options.get("latest-version") + "/";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> files = Files.walk(folder)) {
            zip.putNextEntry(new ZipEntry(root));
            zip.closeEntry();
            for (Path file : files.filter(Files::isRegularFile).collect(Collectors.toList())) {
                String name = folder.relativize(file).toString().replace('\\', '/');
                if (name.startsWith("logs/") || name.startsWith("config/") || name.startsWith(".config/")) {
                    continue;
                }
                zip.putNextEntry(new ZipEntry(root + name));
                zip.write(name.equals("version.txt") ? options.get("latest-version").getBytes(StandardCharsets.UTF_8) : Files.readAllBytes(file));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private String userOf(HttpExchange exchange) {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        return authorization == null || !authorization.startsWith("Bearer ") ? null
                : accessTokens.get(authorization.substring("Bearer ".length()));
    }

    private void record(String line) throws IOException {
        String entry = LocalDateTime.now() + " " + line + System.lineSeparator();
        System.out.print(entry);
        Files.writeString(state.resolve("requests.log"), entry, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    private static void answer(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        answer(exchange, status, contentType, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void answer(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static Map<String, String> formOf(String encoded) {
        Map<String, String> form = new HashMap<>();
        for (String pair : encoded == null ? new String[0] : encoded.split("&")) {
            String[] keyValue = pair.split("=", 2);
            form.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                    keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
        }
        return form;
    }

    private static String challengeOf(String verifier) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(digest);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String randomToken() {
        byte[] bytes = new byte[24];
        RANDOM.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static String jsonEscaped(String text) {
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
