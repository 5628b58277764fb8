/*
 * Wraps a single path string mapped by Gson from the JSON key path; it stays the empty string when
 * that key is absent.
 */
package soldarix.com.soldarix_android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GroupMember2 implements Serializable
{
    @Expose
    @SerializedName("path")
    private String path = "";

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
