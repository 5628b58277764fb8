/*
 * Carries a named entry tied to a run session, a session and a user, mapped by Gson between JSON
 * and six annotated String fields, plus local flags. The checked, highlighted, selected and
 * createLocal flags have no @Expose, so a Gson built to require that annotation leaves them out of
 * JSON. The class is Serializable and none of the flags is transient, so Java serialization keeps
 * them along with the JSON fields.
 */
package soldarix.com.soldarix_android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Athlete implements Serializable
{
    @Expose
    @SerializedName("runSession_id")
    private String runSessionId = "";

    @Expose
    @SerializedName("name")
    private String name = "";

    @Expose
    @SerializedName("session_id")
    private String sessionId = "";

    @Expose
    @SerializedName("user_id")
    private String userId = "";

    /**
     * isActive is kept as text, not as a boolean, so callers compare strings; on a fresh object it
     * is the empty string.
     */
    @Expose
    @SerializedName("isActive")
    private String active = "";

    @Expose
    @SerializedName("created_at")
    private String createdAt = "";

    /**
     * Each flag starts false and changes only through its setter.
     */
    boolean checked = false;
    boolean highlighted = false;
    boolean selected = false;

    public String getCreatedAt() {
        return createdAt;
    }

    public String getActive() {
        return active;
    }

    public String getName() {
        return name;
    }

    public String getRunSessionId() {
        return runSessionId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setActive(String active) {
        this.active = active;
    }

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

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    /** True for a run made on the device, not yet known to the server. */
    private boolean createLocal;

    public boolean isCreateLocal() {
        return createLocal;
    }

    public void setCreateLocal(boolean createLocal) {
        this.createLocal = createLocal;
    }
}
