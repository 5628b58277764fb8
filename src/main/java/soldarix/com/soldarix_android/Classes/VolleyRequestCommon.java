/*
 * Sends a form-encoded POST of the given parameters through the shared Volley queue. The context's
 * onTaskComplete receives either the response text or the error's toString with the task type, so
 * a listener gets one callback for both outcomes and must tell them apart from the text. The
 * context must implement TaskListener and, when isShow is true, also be an Activity. Each call
 * tracks its own dialog and listener, and release clears the static fields only when they still
 * refer to them.
 */
package soldarix.com.soldarix_android.Classes;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import soldarix.com.soldarix_android.Constant.Constant;
import soldarix.com.soldarix_android.SoldarixApplication;
import soldarix.com.soldarix_android.R;

import java.util.HashMap;
import java.util.Map;

public class VolleyRequestCommon {

    public static ProgressDialog progressDialog;
    public static TaskListener taskListener;

    @SuppressWarnings("deprecation")
    public static void makeStringRequest(final Context context, final HashMap<String, String> parms, final int int_task_type, final String URL, final boolean isShow) {
        String tag_string_req = "req_login";
        final TaskListener listener = (TaskListener) context;
        // A one-element array lets the UI runnable and the response callbacks share the dialog
        // created later on the UI thread, because anonymous classes can only capture effectively
        // final locals. It stays null when isShow is false.
        final ProgressDialog[] dialog = new ProgressDialog[1];
        // Overwritten by every call, so it refers to the most recent caller until release clears
        // it.
        taskListener = listener;
        if (isShow) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog[0] = new ProgressDialog(context);
                    progressDialog = dialog[0];
                    progressDialog.setCancelable(false);
                    progressDialog.setMessage(context.getResources().getString(R.string.loading));
                    progressDialog.setIndeterminate(false);
                    showDialog();
                }
            });
        }

        StringRequest strReq = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("MY", "Response: " + response.toString());
                // Released before the listener runs, so a listener that starts a new request with
                // a dialog keeps that new dialog and static listener.
                release(listener, dialog[0]);
                listener.onTaskComplete(response, int_task_type);

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("My", "Error: " + error.getMessage());
                release(listener, dialog[0]);
                listener.onTaskComplete(error.toString(), int_task_type);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Log.e("Params", "" + String.valueOf(parms));
                // These entries become the form-encoded POST body.
                return parms;
            }

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                Log.e("DeviceToken", "" + Constant.refresh_token);
                Log.e("Language", "choose " + Constant.language);

                String USERNAME = "YOUR_API_USER", PASSWORD = "YOUR_API_PASSWORD";
                String creds = String.format("%s:%s", USERNAME, PASSWORD);
                String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);

                headers.put("Devicetokens", Constant.refresh_token);
                headers.put("Devicetype", "android");
                headers.put("Language", Constant.language);
                headers.put("Authorization", auth);
                return headers;
            }
        };

        strReq.setShouldCache(false);
        strReq.setRetryPolicy(new DefaultRetryPolicy(40000, 1, 1.0f));
        // Adding request to request queue
        SoldarixApplication.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    public static void showDialog() {
        // Checks isShowing so a repeated call does not show the dialog twice.
        if (progressDialog != null && !progressDialog.isShowing())
            progressDialog.show();
    }

    public static void hideDialog() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Dismisses this request's own dialog. It nulls the static fields only when no newer request
     * has replaced them, so a later request's dialog and listener survive.
     */
    private static void release(TaskListener listener, ProgressDialog dialog) {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        if (progressDialog == dialog)
            progressDialog = null;
        if (taskListener == listener)
            taskListener = null;
    }
}
