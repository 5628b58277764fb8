/*
 * Holds a short group record of id, name, icon and admin flag, all Strings read by Gson and
 * exposed only through getters; each starts empty, so a missing JSON key gives an empty string,
 * not null.
 */
package soldarix.com.soldarix_android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GroupSummary {

    @SerializedName("group_id")
    @Expose
    private String groupId = "";

    @SerializedName("name")
    @Expose
    private String name = "";

    @SerializedName("group_icon")
    @Expose
    private String groupIcon = "";

    @SerializedName("is_admin")
    @Expose
    private String isAdmin = "";

    public String getGroupIcon() {
        return groupIcon;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getIsAdmin() {
        return isAdmin;
    }

    public String getName() {
        return name;
    }
}
