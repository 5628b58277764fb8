package soldarix.com.soldarix_android.Classes;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import soldarix.com.soldarix_android.SoldarixApplication;

/**
 * Asks the API host for any answer: an HTTP reply of any status means the server is up; no
 * reply means it is down.
 */
public class ServerStatusChecker {

    public interface Callback {
        void onResult(boolean passOrFail);
    }

    public void check(final Callback callback) {
        StringRequest request = new StringRequest(Request.Method.GET, "https://api.example/api-v15/", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                callback.onResult(true);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onResult(error.networkResponse != null);
            }
        });
        request.setShouldCache(false);
        SoldarixApplication.getInstance().addToRequestQueue(request, "server_status");
    }
}
