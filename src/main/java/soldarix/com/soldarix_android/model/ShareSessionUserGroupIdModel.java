package soldarix.com.soldarix_android.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Java serialization of this object also serializes every list element, so UserRef and
 * UserGroup must be Serializable too.
 */
public class ShareSessionUserGroupIdModel implements Serializable {

    ArrayList<UserRef> users = new ArrayList<>();
    ArrayList<UserGroup> group = new ArrayList<>();

    public ArrayList<UserRef> getUsers() {
        return users;
    }

    /**
     * Both setters keep the passed list itself, not a copy.
     */
    public void setUsers(ArrayList<UserRef> users) {
        this.users = users;
    }

    public ArrayList<UserGroup> getGroup() {
        return group;
    }

    public void setGroup(ArrayList<UserGroup> group) {
        this.group = group;
    }
}
