package com.brasario.stubs;

import android.content.SharedPreferences;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

/**
 * Stand-in for the app's config storage and update host: serves appconfig.json from the seed file
 * ConfigStandIn.json beside this file ({base} standing for this server's address), each script the
 * config lists from the app's own src/main/assets/javascripts/<name>.js, and the update APK the
 * config lists under updates/ (the resources package this build made, an APK of the app).
 */
public final class ConfigStandIn {
    private static final String SEED = "stubs/servers/com/brasario/stubs/ConfigStandIn.json";

    private ConfigStandIn() {
    }

    public static void install(HttpServer server, String baseUrl) {
        server.createContext("/config/", exchange -> handle(exchange, baseUrl));
    }

    public static void configure(SharedPreferences prefs, String baseUrl) {
        prefs.edit()
                .putString("url_storage", baseUrl + "config/")
                .putString("url_updates", baseUrl + "config/updates/")
                .commit();
    }

    private static void handle(HttpExchange exchange, String baseUrl) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/config/".length());
        String text = new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8).replace("{base}", baseUrl);
        JsonObject config = new JsonParser().parse(text).getAsJsonObject();
        if (path.equals("appconfig.json")) {
            StandInData.send(exchange, 200, "application/json", text);
            return;
        }
        for (JsonElement script : config.getAsJsonArray("scripts")) {
            if (path.equals(StandInData.str(script.getAsJsonObject(), "url"))) {
                String file = "src/main/assets/javascripts/" + StandInData.str(script.getAsJsonObject(), "name") + ".js";
                StandInData.send(exchange, 200, "application/javascript", Files.readAllBytes(Paths.get(file)));
                return;
            }
        }
        if (config.has("update")) {
            for (JsonElement url : config.getAsJsonObject("update").getAsJsonArray("urls")) {
                if (path.equals("updates/" + StandInData.str(url.getAsJsonObject(), "url"))) {
                    StandInData.send(exchange, 200, "application/vnd.android.package-archive", Files.readAllBytes(Paths.get(apkPath())));
                    return;
                }
            }
        }
        StandInData.send(exchange, 404, "text/plain", "not found");
    }

    /** The resources APK of this build, as Robolectric's test config names it. */
    private static String apkPath() throws IOException {
        Properties properties = new Properties();
        try (InputStream in = ConfigStandIn.class.getClassLoader().getResourceAsStream("com/android/tools/test_config.properties")) {
            properties.load(in);
        }
        return properties.getProperty("android_resource_apk");
    }
}
