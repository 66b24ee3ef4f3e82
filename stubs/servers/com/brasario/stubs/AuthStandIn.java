/*
 * Serves the sign-in endpoints under /auth/ from a local HttpServer and points the app's
 * preferences at them. The consent page links each seed account to approve, which stores a one-use
 * code and redirects with it. The token endpoint trades that code, matched against its client id
 * and redirect address, for a refresh token plus an access token valid for TOKEN_SECONDS, or
 * trades a known refresh token for a new access token. userForToken and userForSession map an
 * unexpired access token or a SID cookie to a channel id.
 */
package com.brasario.stubs;

import android.content.SharedPreferences;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the sign-in service: the OAuth consent page, which lists the seed
 * accounts and answers with a code at the redirect address; the token endpoint (authorization_code
 * and refresh_token grants); and the web login page, which sets the SID cookie that the web
 * site's signed-in feeds read. Accounts come from StandInData.json.
 */
public final class AuthStandIn {
    static final long TOKEN_SECONDS = 3600;

    /** code -> {channel, clientId, redirectUri}; refresh token -> channel; access token -> {channel, expiry}. */
    private static final Map<String, String[]> codes = new ConcurrentHashMap<>();
    private static final Map<String, String> refreshTokens = new ConcurrentHashMap<>();
    private static final Map<String, String[]> accessTokens = new ConcurrentHashMap<>();
    private static final Map<String, String> sessions = new ConcurrentHashMap<>();

    private AuthStandIn() {
    }

    public static void install(HttpServer server, String baseUrl) {
        StandInData.load(baseUrl);
        server.createContext("/auth/", AuthStandIn::handle);
    }

    public static void configure(SharedPreferences prefs, String baseUrl) {
        prefs.edit()
                .putString("url_consent", baseUrl + "auth/o/oauth2/v2/auth")
                .putString("url_token", baseUrl + "auth/oauth2/v4/token")
                .putString("url_service_login", baseUrl + "auth/ServiceLogin")
                .commit();
    }

    /** The channel whose valid access token this is, or null. */
    static String userForToken(String token) {
        String[] entry = token == null ? null : accessTokens.get(token);
        return entry != null && Long.parseLong(entry[1]) > System.currentTimeMillis() / 1000 ? entry[0] : null;
    }

    /** The channel signed in with this web session cookie, or null. */
    static String userForSession(String cookieHeader) {
        if (cookieHeader != null) {
            for (String cookie : cookieHeader.split(";")) {
                String[] pair = cookie.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals("SID")) {
                    return sessions.get(pair[1]);
                }
            }
        }
        return null;
    }

    private static JsonObject account(String email, String password) {
        JsonObject account = StandInData.find(StandInData.accounts, "email", email);
        return account != null && (password == null || password.equals(StandInData.str(account, "password"))) ? account : null;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/auth/".length());
        Map<String, String> query = StandInData.query(exchange);
        switch (path) {
            case "o/oauth2/v2/auth":
                consentPage(exchange, query);
                break;
            case "o/oauth2/v2/approve":
                approve(exchange, query);
                break;
            case "oauth2/v4/token":
                token(exchange, StandInData.form(StandInData.body(exchange)));
                break;
            case "ServiceLogin":
                webLogin(exchange, query);
                break;
            default:
                StandInData.send(exchange, 404, "text/plain", "not found");
        }
    }

    private static void consentPage(HttpExchange exchange, Map<String, String> query) throws IOException {
        String clientId = query.get("client_id");
        String redirect = query.get("redirect_uri");
        if (clientId == null || redirect == null || !"code".equals(query.get("response_type"))) {
            StandInData.send(exchange, 400, "text/html", "<html><body>invalid_request</body></html>");
            return;
        }
        StringBuilder page = new StringBuilder("<html><body><h1>Choose an account</h1><p>The app asks for: ")
                .append(StandInData.html(String.valueOf(query.get("scope")))).append("</p><ul>");
        for (int i = 0; i < StandInData.accounts.size(); i++) {
            String email = StandInData.accounts.get(i).getAsJsonObject().get("email").getAsString();
            page.append("<li><a href=\"approve?email=").append(StandInData.html(encode(email)))
                    .append("&amp;client_id=").append(StandInData.html(encode(clientId)))
                    .append("&amp;redirect_uri=").append(StandInData.html(encode(redirect)))
                    .append("\">Allow as ").append(StandInData.html(email)).append("</a></li>");
        }
        StandInData.send(exchange, 200, "text/html; charset=utf-8", page.append("</ul></body></html>").toString());
    }

    private static void approve(HttpExchange exchange, Map<String, String> query) throws IOException {
        JsonObject account = account(query.get("email"), null);
        if (account == null || query.get("redirect_uri") == null) {
            StandInData.send(exchange, 400, "text/plain", "unknown account");
            return;
        }
        String code = StandInData.newId("4/code");
        codes.put(code, new String[]{account.get("channelId").getAsString(), query.get("client_id"), query.get("redirect_uri")});
        StandInData.redirect(exchange, query.get("redirect_uri") + "/?code=" + code);
    }

    private static void token(HttpExchange exchange, Map<String, String> form) throws IOException {
        String user = null;
        JsonObject reply = new JsonObject();
        if ("authorization_code".equals(form.get("grant_type"))) {
            String[] entry = codes.remove(String.valueOf(form.get("code")));
            if (entry != null && entry[1].equals(form.get("client_id")) && entry[2].equals(form.get("redirect_uri"))) {
                user = entry[0];
                String refresh = StandInData.newId("1/refresh");
                refreshTokens.put(refresh, user);
                reply.addProperty("refresh_token", refresh);
            }
        } else if ("refresh_token".equals(form.get("grant_type"))) {
            user = refreshTokens.get(String.valueOf(form.get("refresh_token")));
        }
        // Only the presence of client_id and client_secret is checked, and a refresh token is not
        // tied to the client that got it, whereas an OAuth 2.0 server authenticates the client and
        // binds the token to it.
        if (user == null || form.get("client_id") == null || form.get("client_secret") == null) {
            StandInData.send(exchange, 400, "application/json", "{\"error\": \"invalid_grant\"}");
            return;
        }
        String access = StandInData.newId("ya29.");
        accessTokens.put(access, new String[]{user, String.valueOf(System.currentTimeMillis() / 1000 + TOKEN_SECONDS)});
        reply.addProperty("access_token", access);
        reply.addProperty("expires_in", TOKEN_SECONDS);
        reply.addProperty("token_type", "Bearer");
        StandInData.send(exchange, 200, "application/json", reply.toString());
    }

    private static void webLogin(HttpExchange exchange, Map<String, String> query) throws IOException {
        if ("POST".equals(exchange.getRequestMethod())) {
            Map<String, String> form = StandInData.form(StandInData.body(exchange));
            JsonObject account = account(form.get("email"), String.valueOf(form.get("password")));
            if (account != null) {
                String session = StandInData.newId("sid");
                sessions.put(session, account.get("channelId").getAsString());
                exchange.getResponseHeaders().add("Set-Cookie", "SID=" + session + "; Path=/");
                StandInData.send(exchange, 200, "text/html; charset=utf-8",
                        "<html><body><p>Signed in as " + StandInData.html(form.get("email")) + ".</p></body></html>");
                return;
            }
        }
        StandInData.send(exchange, 200, "text/html; charset=utf-8", "<html><body><form method=\"post\" action=\"ServiceLogin\">"
                + "<input name=\"email\" type=\"email\"><input name=\"password\" type=\"password\">"
                + "<button type=\"submit\">Sign in</button></form></body></html>");
    }

    private static String encode(String text) {
        try {
            return java.net.URLEncoder.encode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }
}
