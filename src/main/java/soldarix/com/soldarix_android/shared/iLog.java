package soldarix.com.soldarix_android.shared;

import android.util.Log;

/**
 * Log wrapper of the watch classes.
 */
public class iLog {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
