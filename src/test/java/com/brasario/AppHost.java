package com.brasario;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.app.Activity;
import android.os.Binder;
import android.os.IInterface;
import android.os.Looper;
import android.view.MotionEvent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brasario.application.BaseApplication;
import com.brasario.db.access.AppConfigManager;
import com.brasario.settings.SettingsManager;
import com.brasario.stubs.ApiStandIn;
import com.brasario.stubs.AuthStandIn;
import com.brasario.stubs.ConfigStandIn;
import com.brasario.stubs.SiteStandIn;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowStatFs;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

/**
 * The host helper of the tests and the start: runs the stand-in servers (stubs/servers) on 127.0.0.1,
 * points the app's URL settings at them and drives the main looper while the app works.
 */
public final class AppHost {

    private static HttpServer server;
    private static String baseUrl;
    private static Application downloadServiceHost;
    private static final List<ActivityController<?>> launched = new ArrayList<>();

    private AppHost() {
    }

    /** Starts the stand-in servers once per class loader and points this run's settings at them. */
    public static synchronized String startStandIns() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.setExecutor(Executors.newCachedThreadPool());
            baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            // Each stand-in registers its contexts here: XxxStandIn.install(server, baseUrl);
            ConfigStandIn.install(server, baseUrl);
            ApiStandIn.install(server, baseUrl);
            SiteStandIn.install(server, baseUrl);
            AuthStandIn.install(server, baseUrl);
            server.start();
        }
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("FoodFunPreferences", Context.MODE_PRIVATE);
        // Each stand-in points its settings here: XxxStandIn.configure(prefs, baseUrl);
        ConfigStandIn.configure(prefs, baseUrl);
        ApiStandIn.configure(prefs, baseUrl);
        SiteStandIn.configure(prefs, baseUrl);
        AuthStandIn.configure(prefs, baseUrl);
        // The device's storage: 1 GB free (Robolectric reports none, which the download library refuses).
        ShadowStatFs.registerStats("/", 262144, 262144, 262144);
        hostDownloadService(RuntimeEnvironment.getApplication());
        storeFirstStartSettings();
        return baseUrl;
    }

    /**
     * All tests share one process (and the settings manager) while each has a fresh database: the
     * settings are stored again as the manager's first start stores them.
     */
    private static void storeFirstStartSettings() {
        SettingsManager settings = SettingsManager.getInstance();
        settings.reload();
        if (settings.getCount() == 0) {
            try {
                Method setDefaults = SettingsManager.class.getDeclaredMethod("setDefaults");
                setDefaults.setAccessible(true);
                setDefaults.invoke(settings);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Android starts the download library's service when the app binds to it; Robolectric starts
     * none. The bind gets a binder that creates the service (as Android would) on first use.
     */
    private static void hostDownloadService(final Application app) {
        if (downloadServiceHost == app) {
            return;
        }
        downloadServiceHost = app;
        final Intent intent = new Intent(app, FileDownloadService.SeparateProcessService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, FileDownloadService.SeparateProcessService.class), new Binder() {
                    private ServiceController<FileDownloadService.SeparateProcessService> service;

                    @Override
                    public IInterface queryLocalInterface(String descriptor) {
                        if (service == null) {
                            service = Robolectric.buildService(FileDownloadService.SeparateProcessService.class, intent);
                            service.create();
                        }
                        return service.get().onBind(intent).queryLocalInterface(descriptor);
                    }
                });
    }

    /** Starts the stand-ins and loads the app config as the app's start does, and waits for it. */
    public static void loadConfig() throws Exception {
        startStandIns();
        final boolean[] loaded = {false};
        BaseApplication.getInstance().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                loaded[0] = true;
            }
        }, new IntentFilter("ConfigurationLoadedEventIntent"));
        AppConfigManager.init(BaseApplication.getInstance());
        waitFor("the app config", 10000, () -> loaded[0]);
    }

    /**
     * Launches the main activity (MainActivity) as Android does, the application being there already,
     * and waits until the app config has arrived and launch() has built the side menu and the tabs.
     */
    public static <T extends Activity> T launchMain(Class<T> mainActivity) throws Exception {
        startStandIns();
        ActivityController<T> controller = Robolectric.buildActivity(mainActivity).setup();
        launched.add(controller);
        final T activity = controller.get();
        waitFor("the first screen", 30000, () ->
                ((ViewGroup) activity.findViewById(R.id.side_menu_container)).getChildCount() > 0);
        return activity;
    }

    /**
     * Ends the activities that launchMain started as Android does (pause, stop, destroy), so that
     * their playback, timers and receivers end with the test.
     */
    public static void endActivities() {
        for (ActivityController<?> controller : launched) {
            controller.close();
        }
        launched.clear();
    }

    /** The view that shows exactly this text, or null. */
    public static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** The list row that holds the text. */
    public static View listRow(View root, String text) {
        View view = findText(root, text);
        while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        return view;
    }

    /** A finger's tap: down and up on the view. */
    public static void tap(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /**
     * Runs the main looper until the condition holds; fails after the timeout. The looper's clock
     * moves on with the waiting, so delayed posts come due as they would on a device.
     */
    public static void waitFor(String what, long timeoutMs, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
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
