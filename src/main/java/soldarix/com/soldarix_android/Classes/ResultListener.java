/*
 * Callback taking an endpoint name, an integer result and string key-value data.
 */
package soldarix.com.soldarix_android.Classes;

import java.util.HashMap;

public interface ResultListener {
    void onResult(String endPoint, int returnValue, HashMap<String, String> data);
}
