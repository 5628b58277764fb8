/*
 * Holds a group's id, name, image references, description, sport, admin flag, member list and
 * pending invitations through plain getters and setters. It carries the same fields as
 * GroupDetailInfoModel but does not implement Serializable. Each value is stored exactly as set.
 */
package soldarix.com.soldarix_android.model;

import java.util.ArrayList;

public class GroupModel {

    /**
     * All nine text fields start empty; is_admin is text, not a boolean, and no allowed values are
     * enforced.
     */
    String group_id="", name="", group_icon="", group_original="", description="",
            sportid="", sport_name="", sport_url="", is_admin="";
    /**
     * Both lists start empty, so getMembers and getPending_invitation return an empty list rather
     * than null before a setter runs.
     */
    ArrayList<GroupMember> members=new ArrayList<GroupMember>();
    ArrayList<UserRef> pending_invitation=new ArrayList<UserRef>();

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGroup_icon() {
        return group_icon;
    }

    public void setGroup_icon(String group_icon) {
        this.group_icon = group_icon;
    }

    public String getGroup_original() {
        return group_original;
    }

    public void setGroup_original(String group_original) {
        this.group_original = group_original;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSportid() {
        return sportid;
    }

    public void setSportid(String sportid) {
        this.sportid = sportid;
    }

    public String getSport_name() {
        return sport_name;
    }

    public void setSport_name(String sport_name) {
        this.sport_name = sport_name;
    }

    public String getSport_url() {
        return sport_url;
    }

    public void setSport_url(String sport_url) {
        this.sport_url = sport_url;
    }

    public String getIs_admin() {
        return is_admin;
    }

    public void setIs_admin(String is_admin) {
        this.is_admin = is_admin;
    }

    /**
     * Returns the live list; callers that add members to it change this group directly.
     */
    public ArrayList<GroupMember> getMembers() {
        return members;
    }

    /**
     * Stores the given reference itself, not a copy; null is accepted and later returned by
     * getMembers.
     */
    public void setMembers(ArrayList<GroupMember> members) {
        this.members = members;
    }

    public ArrayList<UserRef> getPending_invitation() {
        return pending_invitation;
    }

    /**
     * Same reference-keeping behaviour as setMembers, including accepting null.
     */
    public void setPending_invitation(ArrayList<UserRef> pending_invitation) {
        this.pending_invitation = pending_invitation;
    }
}
