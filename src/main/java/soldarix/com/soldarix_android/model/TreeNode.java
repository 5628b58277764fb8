/*
 * A recursive node that Gson builds from nested list arrays, where each child is another TreeNode
 * carrying ids, an initial, a user and a creation time. Its four booleans have no @Expose, so a
 * Gson set to require @Expose neither reads nor writes them. Writing a node with Java object
 * streams also writes its whole subtree.
 */
package soldarix.com.soldarix_android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class TreeNode implements Serializable {

	@Expose
	@SerializedName("parent_id")
	private int parentId;

	/**
	 * entryType is not set in the constructor and starts at 0, like parentId; a missing key leaves
	 * 0.
	 */
	@Expose
	@SerializedName("entry_type")
	private int entryType;

	@Expose
	@SerializedName("start_list_id")
	private String startListId;

	@Expose
	@SerializedName("start_id")
	private String startId;

	@Expose
	@SerializedName("initial")
	private String initial;

	@Expose
	@SerializedName("user_id")
	private String userId;

	@Expose
	@SerializedName("created_at")
	private String createdAt;

	/**
	 * Children come from the JSON key list. A node without that key keeps the empty list from the
	 * constructor, so code walking the tree gets a non-null list unless setChildren or an explicit
	 * JSON null puts null here.
	 */
	@Expose
	@SerializedName("list")
	private ArrayList<TreeNode> children;

	/**
	 * Each node holds its own flags, all false at first; setting expanded on a parent does not
	 * change its children.
	 */
	boolean selected;
	boolean checked;
	boolean enabled;
	boolean expanded;

	public TreeNode() {
		parentId = 0;
		startListId = "";
		startId = "";
		initial = "";
		userId = "";
		createdAt = "";
		children = new ArrayList<>();
	}

	public String getCreatedAt() {
		return this.createdAt;
	}

	public int getEntryType() {
		return this.entryType;
	}

	public String getInitial() {
		return this.initial;
	}

	public ArrayList<TreeNode> getChildren() {
		return this.children;
	}

	public int getParentId() {
		return this.parentId;
	}

	public String getStartId() {
		return this.startId;
	}

	public String getStartListId() {
		return this.startListId;
	}

	public String getUserId() {
		return this.userId;
	}

	public boolean isExpanded() {
		return this.expanded;
	}

	public boolean isChecked() {
		return this.checked;
	}

	public boolean isSelected() {
		return this.selected;
	}

	public boolean isEnabled() {
		return this.enabled;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public void setEntryType(int entryType) {
		this.entryType = entryType;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void setInitial(String initial) {
		this.initial = initial;
	}

	/**
	 * Replaces the list with the caller's own instance; passing null makes getChildren return
	 * null.
	 */
	public void setChildren(ArrayList<TreeNode> children) {
		this.children = children;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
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
