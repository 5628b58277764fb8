/*
 * Forms a start-list tree: each item carries ids, an initial, a user id and a creation time as
 * Strings, and its JSON list key nests child items of the same type. SessionData sends these under
 * start_list_data.
 */
package soldarix.com.soldarix_android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class StartListItem {

    @SerializedName("start_list_id")
    @Expose
    private String startListId = "";

    @SerializedName("initial")
    @Expose
    private String initial = "";

    @SerializedName("start_id")
    @Expose
    private String startId = "";

    @SerializedName("user_id")
    @Expose
    private String userId = "";

    @SerializedName("created_at")
    @Expose
    private String createdAt = "";

    /**
     * Children start as an empty list and getItems returns it directly, so callers add child items
     * in place.
     */
    @SerializedName("list")
    @Expose
    private ArrayList<StartListItem> items = new ArrayList<>();

    public ArrayList<StartListItem> getItems() {
        return items;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setInitial(String initial) {
        this.initial = initial;
    }

    public void setStartId(String startId) {
        this.startId = startId;
    }

    public void setStartListId(String startListId) {
        this.startListId = startListId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
