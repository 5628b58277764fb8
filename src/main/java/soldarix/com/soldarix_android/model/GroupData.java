/*
 * Holds the users and group arrays of one reply side by side. Both lists start empty, so a reply
 * missing either key gives an empty list instead of null. The getters return the stored lists
 * themselves, not copies.
 */
package soldarix.com.soldarix_android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class GroupData implements Serializable {

	@Expose
	@SerializedName("users")
	private ArrayList<GroupUser> users;

	@Expose
	@SerializedName("group")
	private ArrayList<UserGroup> group;

	public GroupData() {
		users = new ArrayList<>();
		group = new ArrayList<>();
	}

	public ArrayList<UserGroup> getGroup() {
		return this.group;
	}

	public ArrayList<GroupUser> getUsers() {
		return this.users;
	}
}
