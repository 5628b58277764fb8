/*
 * Represents one group member: the annotated fields come from JSON through Gson, while invited,
 * removed, muted, owner and hidden are local flags changed through setters. The class is
 * Serializable, so these local flags travel along with the parsed fields when the object goes
 * through Java serialization.
 */
package soldarix.com.soldarix_android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GroupMember implements Serializable {

    @SerializedName("user_id")
    @Expose
    private String userId = "";

    @SerializedName("username")
    @Expose
    private String username = "";

    @SerializedName("firstname")
    @Expose
    private String firstName = "";

    @SerializedName("lastname")
    @Expose
    private String lastName = "";

    @SerializedName("email")
    @Expose
    private String email = "";

    @SerializedName("profile_url")
    @Expose
    private String profileUrl = "";

    /**
     * Admin status stays a String while is_group arrives as a boolean, so each needs its own kind
     * of check.
     */
    @SerializedName("is_admin")
    @Expose
    private String admin = "";

    @SerializedName("is_group")
    @Expose
    private boolean group = false;

    /**
     * No initializer, so accepted is null unless the JSON sets it, and getAccepted can therefore
     * return null.
     */
    @SerializedName("is_accept")
    @Expose
    private String accepted;

    boolean invited = false;

    boolean removed = false;

    boolean muted = false;

    boolean owner = false;

    boolean hidden = false;

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getAccepted() {
        return accepted;
    }

    public String getAdmin() {
        return admin;
    }

    public String getLastName() {
        return lastName;
    }

    public String getProfileUrl() {
        return profileUrl;
    }

    public String getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    public boolean isInvited() {
        return invited;
    }

    public boolean isRemoved() {
        return removed;
    }

    public boolean isGroup() {
        return group;
    }

    public boolean isMuted() {
        return muted;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isOwner() {
        return owner;
    }

    public void setInvited(boolean invited) {
        this.invited = invited;
    }

    public void setRemoved(boolean removed) {
        this.removed = removed;
    }

    public void setGroup(boolean group) {
        this.group = group;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    /**
     * profileUrl, userId and username can be overwritten after parsing, unlike the name and email
     * fields, which have only getters.
     */
    public void setProfileUrl(String profileUrl) {
        this.profileUrl = profileUrl;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setOwner(boolean owner) {
        this.owner = owner;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
