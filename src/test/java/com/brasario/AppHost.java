package com.brasario;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

/**
 * The host helper of the tests and the start: runs the stand-in servers (stubs/servers) on 127.0.0.1,
 * points the app's URL settings at them and drives the main looper while the app works.
 */
public final class AppHost {

    private static HttpServer server;
    private static String baseUrl;

    private AppHost() {
    }

    /** Starts the stand-in servers once per class loader and points this run's settings at them. */
    public static synchronized String startStandIns() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.setExecutor(Executors.newCachedThreadPool());
            baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            // Each stand-in registers its contexts here: XxxStandIn.install(server, baseUrl);
            server.start();
        }
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("FoodFunPreferences", Context.MODE_PRIVATE);
        // Each stand-in points its settings here: XxxStandIn.configure(prefs, baseUrl);
        return baseUrl;
    }

    /** Runs the main looper until the condition holds; fails after the timeout. */
    public static void waitFor(String what, long timeoutMs, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }
}
