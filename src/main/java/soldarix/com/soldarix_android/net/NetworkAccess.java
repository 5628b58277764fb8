/*
 * Downloads a file from a URL to a local path on a background thread and reports the outcome
 * through a callback. getInstance hands out one shared object and only swaps its Context on later
 * calls. downloadFromUrl first refreshes the connectivity flag through testNetwork. It then starts
 * an AsyncTask subclass whose overridden completion hooks forward the result to an NAInterface.
 * hasNetwork only reports the flag from the last testNetwork call.
 */
package soldarix.com.soldarix_android.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import soldarix.com.soldarix_android.shared.Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkAccess {
    public static NetworkAccess instance = null;
    public Context context;
    /**
     * Cached result of the last testNetwork call; false until that has run.
     */
    boolean hasConnectivity;

    // Parameters: [0] source URL, [1] destination file path
    public class doDownloadFileFromURL extends AsyncTask<String, Integer, String> {
        /**
         * Set to the source URL when the task runs.
         */
        String Tag;

        /**
         * Copies the stream in 1024-byte chunks to the file at f_url[1] and returns that path, or
         * null if any step throws; a partly written file is left on disk in that case.
         */
        @Override
        protected String doInBackground(String... f_url) {
            String downloadedFile = null;
            InputStream input = null;
            FileOutputStream output = null;
            Tag = f_url[0];

            try {
                URL url = new URL(f_url[0]);
                HttpURLConnection conection = (HttpURLConnection)url.openConnection();
                conection.connect();

                input = new BufferedInputStream(url.openStream(), 8192);
                downloadedFile = f_url[1];
                File file = new File(downloadedFile);
                output = new FileOutputStream(file);
                byte data[] = new byte[1024];

                long total = 0;

                int count = 0;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                input.close();
            } catch (Exception e) {
                Log.e("Error: ", e.getMessage());
                downloadedFile = null;
            } finally {
                // Closes again on every path so streams opened before an exception are still
                // released.
                Utils.closeQuietly(output);
                Utils.closeQuietly(input);
            }

            return downloadedFile;
        }
    }

    public interface NAInterface {
        void onPostExecuted(String result);
        void onPostCancelled();
    }

    public NetworkAccess(Context _context)
    {
        context = _context;
        hasConnectivity = false;
    }

    public static NetworkAccess getInstance(Context _context) {
        if(instance == null) {
            instance = new NetworkAccess(_context);
        } else {
            instance.context = _context;
        }
        return instance;
    }

    public void testNetwork() {
        ConnectivityManager connMgr = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            hasConnectivity = true;
        } else {
            hasConnectivity = false;
        }
    }

    public boolean hasNetwork() {
        return hasConnectivity;
    }

    /**
     * Returns false and starts nothing when no network is connected, so the callback is never
     * invoked in that case. Otherwise it returns true at once, and the callback later gets the
     * saved path, or null, on the UI thread.
     */
    public boolean downloadFromUrl(String stringUrl, String dest, final NAInterface callback) {
        boolean isOk = true;
        testNetwork();
        if(hasConnectivity) {
            new doDownloadFileFromURL() {
                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    callback.onPostExecuted(result);
                }
                @Override
                protected void onCancelled() {
                    super.onCancelled();
                    callback.onPostCancelled();
                }
            }.execute(stringUrl, dest);
        } else {
            isOk = false;
        }
        return isOk;
    }

}
