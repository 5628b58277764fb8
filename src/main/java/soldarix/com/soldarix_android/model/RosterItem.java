/*
 * Forms a roster tree: each node holds an id, a name, a parent id and an athlete string, and its
 * JSON list key nests child RosterItem nodes of the same type.
 */
package soldarix.com.soldarix_android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class RosterItem {

    @SerializedName("roster_list_id")
    @Expose
    private String rosterListId;

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("parent_id")
    @Expose
    private String parentId;

    @SerializedName("athlete")
    @Expose
    private String athlete;

    /**
     * Children start as an empty list, so a leaf node has no children rather than null; getRosters
     * returns this list itself.
     */
    @SerializedName("list")
    @Expose
    private ArrayList<RosterItem> rosters = new ArrayList<>();

    public ArrayList<RosterItem> getRosters() {
        return rosters;
    }

    public void setAthlete(String athlete) {
        this.athlete = athlete;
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
