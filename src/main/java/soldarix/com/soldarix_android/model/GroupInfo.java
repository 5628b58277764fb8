/*
 * Describes one group as Gson reads it from JSON, including its sport, its member list and its
 * pending invitations, and it can also pass through Java serialization. Both lists start empty
 * rather than null, so callers can iterate them without a null check unless the JSON itself
 * supplies null.
 */
package soldarix.com.soldarix_android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class GroupInfo implements Serializable {

    @SerializedName("group_id")
    @Expose
    private String groupId = "";

    @SerializedName("name")
    @Expose
    private String name = "";

    /**
     * The admin flag is kept as a String exactly as received, so callers compare its text rather
     * than test a boolean.
     */
    @SerializedName("is_admin")
    @Expose
    private String isAdmin = "";

    @SerializedName("group_icon")
    @Expose
    private String groupIcon = "";

    @SerializedName("group_original")
    @Expose
    private String groupOriginal = "";

    @SerializedName("description")
    @Expose
    private String description = "";

    @SerializedName("sportid")
    @Expose
    private String sportId = "";

    @SerializedName("sport_name")
    @Expose
    private String sportName = "";

    @SerializedName("sport_url")
    @Expose
    private String sportUrl = "";

    @SerializedName("members")
    @Expose
    private ArrayList<GroupMember> members = new ArrayList<>();

    @SerializedName("pending_invitation")
    @Expose
    private ArrayList<UserRef> pendingInvitations = new ArrayList<>();

    public String getDescription() {
        return description;
    }

    public String getGroupIcon() {
        return groupIcon;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupOriginal() {
        return groupOriginal;
    }

    public String getIsAdmin() {
        return isAdmin;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the stored list itself, so changes made by the caller alter this object.
     */
    public ArrayList<UserRef> getPendingInvitations() {
        return pendingInvitations;
    }

    public String getSportName() {
        return sportName;
    }

    public String getSportId() {
        return sportId;
    }
}
