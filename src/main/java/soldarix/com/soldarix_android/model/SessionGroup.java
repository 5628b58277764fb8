/*
 * Groups SessionInfo objects under a name; there is no list setter, so callers fill the list
 * through getSessions, which returns the field itself.
 */
package soldarix.com.soldarix_android.model;

import java.util.ArrayList;

public class SessionGroup
{
    private ArrayList<SessionInfo> sessions = new ArrayList<SessionInfo>();
    private String groupName = "";

    public ArrayList<SessionInfo> getSessions() {
        return sessions;
    }
    public String getGroupName() {
        return groupName;
    }
    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
}
