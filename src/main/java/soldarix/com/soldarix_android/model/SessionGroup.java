package soldarix.com.soldarix_android.model;

import java.util.ArrayList;

public class SessionGroup
{
    /**
     * No setter; callers fill the group by adding to the list getSessions returns.
     */
    private ArrayList<SessionItem> sessions = new ArrayList<SessionItem>();
    private String groupName = "";

    public ArrayList<SessionItem> getSessions() {
        return sessions;
    }
    public String getGroupName() {
        return groupName;
    }
    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
}
