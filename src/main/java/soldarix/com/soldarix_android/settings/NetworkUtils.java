/*
 * Static helpers shared by the screens: a connectivity check, wrappers over the android.util.Log
 * levels, a short toast, and an OK-only alert dialog that four message helpers fill from string
 * resources. It also has two bitmap steps for a picked image. getBitmapFromUri decodes the
 * picture. prepareBitmap then opens a second stream over the same Uri, reads the EXIF orientation
 * and rotates the decoded bitmap. Callers therefore run the two in that order and pass both the
 * same Uri. No state is kept between calls.
 */
package soldarix.com.soldarix_android.settings;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.ch.myfreelap.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * Network state, logging and the app's common messages.
 */
public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and the absence of an active network both lead to false. A
        // network that exists but is not yet connected also gives false.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void logWarning(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showMessage(Context context, String msg) {
        // A null listener makes the OK button just dismiss the dialog. The Context must be able to
        // show a window, such as an Activity, for show() to succeed.
        new AlertDialog.Builder(context).setMessage(msg).setPositiveButton(R.string.ok, null).show();
    }

    public static void showNoInternetDialog(Context context) {
        showMessage(context, context.getString(R.string.no_internet_connection));
    }

    public static void showServerErrorDialog(Context context) {
        showMessage(context, context.getString(R.string.server_down));
    }

    public static void showSyncRequiredMessage(Context context) {
        showMessage(context, context.getString(R.string.start_list_sync_with_server_message));
    }

    public static void showUpgradeMessage(Context context) {
        showMessage(context, context.getString(R.string.upgrade_message));
    }

    public static Bitmap getBitmapFromUri(Uri uri, Context context) {
        // Try-with-resources closes the stream whether or not decoding succeeds. Data that
        // BitmapFactory cannot decode gives null, and an I/O or permission failure is logged and
        // also gives null, so callers must check the result.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException | SecurityException e) {
            logError("NetworkUtils", "" + e);
            return null;
        }
    }

    /** Turns the picture upright as its camera recorded it. */
    public static Bitmap prepareBitmap(Bitmap bitmap, Uri uri, Context context) {
        int degrees = 0;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // Only the three plain rotations set degrees. Any other orientation value, mirrored
            // ones included, leaves it at 0, and so does a stream or EXIF read that fails in the
            // catch below.
            switch (new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90: degrees = 90; break;
                case ExifInterface.ORIENTATION_ROTATE_180: degrees = 180; break;
                case ExifInterface.ORIENTATION_ROTATE_270: degrees = 270; break;
            }
        } catch (IOException | SecurityException e) {
            logError("NetworkUtils", "" + e);
        }
        // With no rotation the very same Bitmap object is returned, not a new one.
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Rotating by 90 or 270 degrees swaps the sides, so a 4000x3000 picture comes back
        // 3000x4000. Passing true for filter smooths the resampled pixels, and the input bitmap is
        // not changed.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
