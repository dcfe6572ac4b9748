package com.caltavia.tests;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.caltavia.publics.ap.PddStar;
import com.caltavia.tests.db.SqlManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import stubserver.AppServer;
import stubserver.DnsServer;

/** Starts the stand-in servers once, points the app's settings at them, and resets the app's singletons. */
public final class TestEnv {
    /**
     * Where the app saves its settings, under its data directory; freshSettings deletes it.
     */
    public static final File SETTINGS_FILE = new File("/data/data/com.caltavia.tests/pdd/pdt.zd");
    public static AppServer server;
    private static DnsServer dns;

    private TestEnv() {
    }

    /**
     * Synchronized and created once per JVM, so all test classes share one server pair and its
     * ports.
     */
    public static synchronized AppServer startServers() throws Exception {
        if (server == null) {
            server = new AppServer();
            dns = new DnsServer();
        }
        // Set on every call. The proxy routes the app's HTTP through the local server whatever
        // host a URL names, e.g. files.example.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        System.setProperty("speedtest.dns", "127.0.0.1");
        System.setProperty("speedtest.dnsPort", String.valueOf(dns.port()));
        System.setProperty("speedtest.host", "localhost");
        return server;
    }

    /** Removes the settings file and the loaded settings; the next start fetches this JSON. */
    public static void freshSettings(String json) throws Exception {
        startServers().setSettings(json);
        SETTINGS_FILE.delete();
        forgetSettings();
    }

    /** Drops the loaded settings, as a new process would; the settings file stays. */
    public static void forgetSettings() throws Exception {
        // config is private in PddStar, so reflection is used to set it back to null.
        Field config = PddStar.class.getDeclaredField("config");
        config.setAccessible(true);
        config.set(PddStar.get(), null);
    }

    public static String settingsFile() throws Exception {
        return new String(Files.readAllBytes(Paths.get(AppServer.SETTINGS_FILE)), StandardCharsets.UTF_8);
    }

    /** The database handle outlives each test's application; close it. */
    public static void closeDb() {
        SqlManager.get().destroy();
    }

    /** Runs the main looper until the condition holds, failing after timeoutMillis. */
    public static void idleUntil(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        // Each pass runs the posted main-thread work, then sleeps 10 ms so background threads can
        // deliver.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in " + timeoutMillis + " ms");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
