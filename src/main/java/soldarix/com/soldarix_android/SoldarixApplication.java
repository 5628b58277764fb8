/*
 * The Application holds a static reference to itself, set in onCreate, so any code can reach the
 * one Volley queue through getInstance. The queue is built on first use, and its URL rewriter is
 * applied to every request. Requests are tagged so they can be cancelled in groups.
 */
package soldarix.com.soldarix_android;

import android.app.Application;
import android.content.Intent;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.facebook.FacebookSdk;

import soldarix.com.soldarix_android.Services.NetworkService;

/**
 * The app's Application: owns the Volley request queue and starts the network watcher.
 * With the system property api.base set (e.g. "http://127.0.0.1:8089/api-v15/"), every request
 * to the app's https://….example/api-v15/ hosts goes to that base instead.
 */
public class SoldarixApplication extends Application {

    private static SoldarixApplication instance;
    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this line has run.
        instance = this;
        FacebookSdk.sdkInitialize(this);
        startService(new Intent(this, NetworkService.class));
    }

    public static synchronized SoldarixApplication getInstance() {
        return instance;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext(), new HurlStack(new HurlStack.UrlRewriter() {
                @Override
                public String rewriteUrl(String originalUrl) {
                    String base = System.getProperty("api.base");
                    return base == null ? originalUrl : originalUrl.replaceFirst("^https?://[^/]*\\.example/api-v15/", base);
                }
            }));
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request, String tag) {
        request.setTag(tag);
        getRequestQueue().add(request);
    }

    public void cancelPendingRequests(Object tag) {
        // With no queue built yet there is nothing to cancel, and none is created.
        if (requestQueue != null) {
            requestQueue.cancelAll(tag);
        }
    }
}
