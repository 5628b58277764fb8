package soldarix.com.soldarix_android.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Java serialization of this object also serializes every list element, so ShareUserIdModel and
 * ShareGroupIdModel must be Serializable too.
 */
public class ShareSessionUserGroupIdModel implements Serializable {

    ArrayList<ShareUserIdModel> users = new ArrayList<>();
    ArrayList<ShareGroupIdModel> group = new ArrayList<>();

    public ArrayList<ShareUserIdModel> getUsers() {
        return users;
    }

    /**
     * Both setters keep the passed list itself, not a copy.
     */
    public void setUsers(ArrayList<ShareUserIdModel> users) {
        this.users = users;
    }

    public ArrayList<ShareGroupIdModel> getGroup() {
        return group;
    }

    public void setGroup(ArrayList<ShareGroupIdModel> group) {
        this.group = group;
    }
}
