/*
 * Represents a start list entry that can hold child entries of the same type, forming a tree
 * through list. Text fields default to empty strings, parent_id defaults to 0 and the four flags
 * default to false. Because it is Serializable, writing one node also writes its whole subtree of
 * children.
 */
package soldarix.com.soldarix_android.model;

import java.io.Serializable;
import java.util.ArrayList;

public class StartListModel implements Serializable {

    int parent_id = 0;
    String start_list_id = "";
    String start_id = "";
    String initial = "";
    String user_id = "";
    String created_at = "";
    /**
     * Children of this node. getList returns this same list, so callers that add or remove items
     * change the model directly, and setList stores the given reference without copying it.
     */
    ArrayList<StartListModel> list = new ArrayList<>();
    /**
     * The flag fields carry an is prefix, so the accessors are named isExpand and setExpand rather
     * than isIsExpand.
     */
    boolean isExpand = false;
    boolean isDiscovered = false;
    boolean isLocal = false;
    boolean isCreateLocal = false;

    public int getParent_id() {
        return parent_id;
    }

    public void setParent_id(int parent_id) {
        this.parent_id = parent_id;
    }

    public String getStart_list_id() {
        return start_list_id;
    }

    public void setStart_list_id(String start_list_id) {
        this.start_list_id = start_list_id;
    }

    public String getStart_id() {
        return start_id;
    }

    public void setStart_id(String start_id) {
        this.start_id = start_id;
    }

    public String getInitial() {
        return initial;
    }

    public void setInitial(String initial) {
        this.initial = initial;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public ArrayList<StartListModel> getList() {
        return list;
    }

    public void setList(ArrayList<StartListModel> list) {
        this.list = list;
    }

    public boolean isExpand() {
        return isExpand;
    }

    public void setExpand(boolean expand) {
        isExpand = expand;
    }

    public boolean isDiscovered() {
        return isDiscovered;
    }

    public void setDiscovered(boolean discovered) {
        isDiscovered = discovered;
    }

    public boolean isLocal() {
        return isLocal;
    }

    public void setLocal(boolean local) {
        isLocal = local;
    }

    public boolean isCreateLocal() {
        return isCreateLocal;
    }

    public void setCreateLocal(boolean createLocal) {
        isCreateLocal = createLocal;
    }
}
