/*
 * Models a roster as a tree, where each entry has ids, an athlete string, a name, an attempt count
 * and a child list of further entries, all mapped by Gson. Unlike the other models, the String
 * fields have no initializer, so any key absent from the JSON leaves them null.
 */
package soldarix.com.soldarix_android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class RosterEntry implements Serializable
{
    @Expose
    @SerializedName("roster_list_id")
    private String rosterListId;

    @Expose
    @SerializedName("parent_id")
    private String parentId;

    @Expose
    @SerializedName("athlete")
    private String athlete;

    @Expose
    @SerializedName("name")
    private String name;

    /**
     * Nested entries of the same type; getList returns this list itself, so adding to it changes
     * the entry, and setList swaps in the caller's list.
     */
    @Expose
    @SerializedName("list")
    private ArrayList<RosterEntry> list = new ArrayList<RosterEntry>();

    @Expose
    @SerializedName("attempt")
    private int attempt = 0;

    boolean checked = false;

    public String getAthlete() {
        return athlete;
    }

    public int getAttempt() {
        return attempt;
    }

    public ArrayList<RosterEntry> getList() {
        return list;
    }

    public String getName() {
        return name;
    }

    public String getParentId() {
        return parentId;
    }

    public String getRosterListId() {
        return rosterListId;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setAthlete(String athlete) {
        this.athlete = athlete;
    }

    public void setAttempt(int attempt) {
        this.attempt = attempt;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setList(ArrayList<RosterEntry> list) {
        this.list = list;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setRosterListId(String rosterListId) {
        this.rosterListId = rosterListId;
    }
}
