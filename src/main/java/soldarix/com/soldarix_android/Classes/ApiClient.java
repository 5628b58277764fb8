/*
 * Posts form fields to a URL through the shared Volley queue of SoldarixApplication and hands the
 * listener either the reply body or the literal "Error", always with the request code and the
 * params it was sent with, so one listener can tell its requests apart. sendRequest relies on
 * Volley's own URL-encoded body built from getParams. sendMultipart instead builds an HttpEntity
 * whose bytes and content type replace that body. A modal progress dialog is created on first use
 * and reused by later calls. Each request carries a tag derived from this instance, which is how
 * cancelRequests finds this client's pending requests.
 */
package soldarix.com.soldarix_android.Classes;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.ch.myfreelap.R;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;

import soldarix.com.soldarix_android.Constant.Constant;
import soldarix.com.soldarix_android.SoldarixApplication;
import soldarix.com.soldarix_android.settings.NetworkUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends the app's form POSTs (or multipart forms, with a picture) through the app's request queue and hands each reply, or "Error"
 * when the request fails, to the listener with its request code and parameters.
 */
public class ApiClient {

    private final ResultListener listener;
    private final Context context;
    private ProgressDialog progressDialog;

    public ApiClient(Activity activity) {
        // The activity itself must implement ResultListener; if it does not, the cast throws
        // ClassCastException as soon as the client is constructed.
        this((ResultListener) activity, activity);
    }

    public ApiClient(ResultListener listener, Context context) {
        this.listener = listener;
        this.context = context;
    }

    public void sendRequest(final HashMap<String, String> params, final int requestCode, String url, boolean showLoader) {
        send(params, null, requestCode, url, showLoader);
    }

    /** The same POST as a multipart form: the params as text parts, and the picture, if any, under fileField. */
    public void sendMultipart(HashMap<String, String> params, String fileField, byte[] jpeg, int requestCode, String url, boolean showLoader) {
        MultipartEntityBuilder form = MultipartEntityBuilder.create();
        for (Map.Entry<String, String> field : params.entrySet()) {
            // Each field is sent as a UTF-8 text part, so non-ASCII values keep their characters.
            form.addTextBody(field.getKey(), field.getValue(), ContentType.create("text/plain", "UTF-8"));
        }
        if (jpeg != null) {
            // The part's file name is the field name plus ".jpg", so the field "photo" uploads as
            // "photo.jpg".
            form.addBinaryBody(fileField, jpeg, ContentType.create("image/jpeg"), fileField + ".jpg");
        }
        // The params are still passed so the listener gets them back, but getBody sends the
        // entity, not the encoded params.
        send(params, form.build(), requestCode, url, showLoader);
    }

    private void send(final HashMap<String, String> params, final HttpEntity entity, final int requestCode, String url, boolean showLoader) {
        // The dialog is only shown for an activity that is not finishing, since a ProgressDialog
        // needs a live activity window.
        if (showLoader && context instanceof Activity && !((Activity) context).isFinishing()) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(context);
                progressDialog.setCancelable(false);
                progressDialog.setMessage(context.getString(R.string.loading));
            }
            // All requests of this client share this one dialog, and the first reply or error
            // dismisses it.
            progressDialog.show();
        }
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideLoader();
                listener.onResult(response, requestCode, params);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkUtils.logError("ApiClient", requestCode + " " + error);
                hideLoader();
                // Failures reach the listener through the same call as replies, so it must compare
                // the result with "Error".
                listener.onResult("Error", requestCode, params);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            public String getBodyContentType() {
                // The multipart content type carries the entity's boundary, so the header and the
                // body must come from the same entity.
                return entity == null ? super.getBodyContentType() : entity.getContentType().getValue();
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                if (entity == null) {
                    return super.getBody();
                }
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                try {
                    entity.writeTo(body);
                } catch (IOException e) {
                    NetworkUtils.logError("ApiClient", e.toString());
                }
                return body.toByteArray();
            }

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                String creds = "YOUR_API_USER:YOUR_API_PASSWORD";
                // The FCM token that PushNotificationService stores in onNewToken.
                headers.put("Devicetokens", Constant.refresh_token);
                headers.put("Devicetype", "android");
                // The saved app language, or "en" when none has been stored.
                headers.put("Language", PreferenceManager.getDefaultSharedPreferences(context).getString("language", "en"));
                headers.put("Authorization", "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP));
                return headers;
            }
        };
        request.setShouldCache(false);
        // Timeout of 40000 ms with one retry; Volley grows the timeout by timeout times the
        // multiplier, so the retry waits 80000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(40000, 1, 1.0f));
        SoldarixApplication.getInstance().addToRequestQueue(request, tag());
    }

    public void cancelRequests() {
        SoldarixApplication.getInstance().cancelPendingRequests(tag());
        hideLoader();
    }

    private String tag() {
        return "api" + System.identityHashCode(this);
    }

    private void hideLoader() {
        // The dialog exists only once some request has asked for a loader.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
