/*
 * Reads a single user_id from JSON through Gson; it has only a getter and is "" when the key is
 * absent.
 */
package soldarix.com.soldarix_android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserRef implements Serializable
{
    @Expose
    @SerializedName("user_id")
    private String userId = "";

    public String getUserId() {
        return userId;
    }
}
