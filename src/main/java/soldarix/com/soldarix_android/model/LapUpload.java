/*
 * Collects a name and three identifiers to be written out as JSON through Gson. It has setters but
 * no getters, so the values are read back only by reflection during serialization, and any field
 * never set goes out as an empty string.
 */
package soldarix.com.soldarix_android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LapUpload {
    @Expose
    @SerializedName("name")
    private String name = "";

    @Expose
    @SerializedName("runSession_id")
    private String runSessionId = "";

    @Expose
    @SerializedName("session_id")
    private String sessionId = "";

    @Expose
    @SerializedName("user_id")
    private String userId = "";

    public void setName(String name) {
        this.name = name;
    }

    public void setRunSessionId(String runSessionId) {
        this.runSessionId = runSessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
