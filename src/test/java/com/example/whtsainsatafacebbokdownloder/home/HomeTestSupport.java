/*
 * Static helpers shared by the home and quotes tests: they reset app state, route HTTP through a
 * local server, fake connectivity, draw image fixtures and wait for asynchronous work. Routing
 * works by setting the JVM's http.proxyHost and http.proxyPort, so plain-HTTP clients in the app
 * reach whichever server was started last. serveJson keeps at most one HttpServer in a static
 * field. stop ends it, ends any StubServer passed in and clears the proxy properties, so tests
 * call it in @After to keep one test's server from answering the next.
 */
package com.example.whtsainsatafacebbokdownloder.home;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.example.whtsainsatafacebbokdownloder.util.PrefsHelper;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import stubserver.StubServer;

/** Shared set-up of the home and quotes tests: app folder, stub server behind the JVM proxy, waiting. */
public final class HomeTestSupport {

    /**
     * The server started by serveJson, or null when none is running.
     */
    private static HttpServer canned;

    private HomeTestSupport() {
    }

    /** Creates the app's data folder as installing does, empties the JSON cache and forgets the prefs of an earlier run. */
    public static void freshApp() throws Exception {
        // Only the direct children of the folder are deleted.
        File json = new File("/data/data/com.mobiapps.statusdavetogallery/json_files");
        json.mkdirs();
        for (File f : json.listFiles()) {
            f.delete();
        }
        // Clears the static singleton by reflection, so the next PrefsHelper access builds a new
        // instance instead of reusing one from an earlier test's application.
        Field instance = PrefsHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Retrofit hands its callbacks to the main thread only on Android's VM, which it tells by
        // java.vm.name; it looks once, so it is shown the device's name while it does (OkHttp first
        // settles on its desktop platform).
        okhttp3.internal.platform.Platform.get();
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        new retrofit2.Retrofit.Builder().baseUrl("http://127.0.0.1/").build();
        // The real name is restored straight after the builder has looked, so nothing else sees
        // the changed property.
        System.setProperty("java.vm.name", vm);
    }

    /** Starts the stub server on dataDir and points the JVM's HTTP proxy at it. */
    public static StubServer startServer(File dataDir) throws IOException {
        // Port 0 lets the server pick a free port, which getPort then reports for the proxy
        // setting.
        StubServer server = StubServer.start(dataDir, 0);
        useProxy("127.0.0.1", server.getPort());
        return server;
    }

    /**
     * Answers every request with json, counting them in hits, and points the JVM's HTTP proxy at it;
     * stop ends it. While a test holds hits' lock, the answers wait.
     */
    public static void serveJson(String json, AtomicInteger hits) throws IOException {
        // An earlier canned server is stopped first, so only the newest one answers.
        if (canned != null) {
            canned.stop(0);
        }
        canned = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        canned.createContext("/", exchange -> {
            synchronized (hits) {
                hits.incrementAndGet();
            }
            // Every path gets the same body. The length sent is the UTF-8 byte count, not the
            // character count, so non-ASCII JSON keeps a correct Content-Length.
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        canned.start();
        useProxy("127.0.0.1", canned.getAddress().getPort());
    }

    /**
     * Only the http.* properties are set, so HTTPS requests are not routed through this server.
     */
    public static void useProxy(String host, int port) {
        System.setProperty("http.proxyHost", host);
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    public static void stop(StubServer server) {
        // Null is accepted for tests that started no StubServer.
        if (server != null) {
            server.stop();
        }
        if (canned != null) {
            canned.stop(0);
            canned = null;
        }
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        // Tearing down Glide makes the next test build a new Glide instead of reusing one tied to
        // this test's application.
        Glide.tearDown();
    }

    /** A frames/<id>_<name> folder with count small PNGs. */
    public static void category(File dataDir, int id, String name, int count) throws IOException {
        File dir = new File(dataDir, "frames/" + id + "_" + name);
        dir.mkdirs();
        for (int i = 0; i < count; i++) {
            BufferedImage img = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 40; x++) {
                for (int y = 0; y < 40; y++) {
                    // The colour differs per image and per category. For example, i = 0 and id = 1
                    // give 0x203040 + 0x40 = 0x203080.
                    img.setRGB(x, y, 0x203040 * (i + 1) + id * 0x40);
                }
            }
            // The index is two digits, so file names sort in index order up to 100 images, e.g.
            // name_00.png and name_01.png.
            ImageIO.write(img, "png", new File(dir, String.format("%s_%02d.png", name, i)));
        }
    }

    public static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection; online means a connected Wi-Fi
        // network.
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED) : null);
    }

    /** Runs the main looper, with short sleeps for background threads, until the condition holds (10 s at most). */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of idling plus a 50 ms sleep, about 10 s. The loop returns quietly
        // even if the condition never holds, so callers must assert afterwards.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // A last idle delivers anything that background threads posted during the final sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
