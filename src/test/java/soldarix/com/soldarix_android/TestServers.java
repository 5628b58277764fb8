package soldarix.com.soldarix_android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.squareup.picasso.PicassoProvider;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import java.util.function.BooleanSupplier;

import apistub.ApiStub;
import soldarix.com.soldarix_android.Services.ConsumerService;

/** The API stand-in for tests, started once, and a wait for replies that Volley delivers on the main looper. */
public final class TestServers {

    private static ApiStub api;

    public static synchronized ApiStub api() {
        if (api == null) {
            api = ApiStub.start(0);
            System.setProperty("api.base", api.baseUrl());
        }
        return api;
    }

    /** What the system does for the app on a device and Robolectric leaves out: api.base pointing at this
     *  sandbox's stand-in (each sandbox has its own), Picasso's provider, and the watch service bound. */
    public static void prepareApp() {
        System.setProperty("api.base", api().baseUrl());
        Robolectric.setupContentProvider(PicassoProvider.class);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ConsumerService.class),
                Robolectric.setupService(ConsumerService.class).onBind(new Intent()));
    }

    /** Run after each test: a reply still on its way to this test's screens is dropped, not delivered into the next test. */
    public static void dropPendingReplies() {
        ((SoldarixApplication) RuntimeEnvironment.getApplication()).getRequestQueue().cancelAll(request -> true);
    }

    /** One form POST to the API stand-in, as the tests' own client (not the app's). */
    public static JSONObject post(String path, String... keyValues) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(keyValues[i]).append('=')
                    .append(URLEncoder.encode(keyValues[i + 1], StandardCharsets.UTF_8));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(api().baseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** Runs the main looper until the condition holds (at most 10 s). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
