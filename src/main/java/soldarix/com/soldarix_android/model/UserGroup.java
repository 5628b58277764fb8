/*
 * Holds one entry of GroupData's group list, which Gson maps to group_id, name and profile_url.
 * All three strings start empty, so missing keys read as "". Because the class is Serializable,
 * GroupData can carry it through Java object streams.
 */
package soldarix.com.soldarix_android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserGroup implements Serializable {

	@Expose
	@SerializedName("group_id")
	private String groupId;

	@Expose
	@SerializedName("name")
	private String name;

	@Expose
	@SerializedName("profile_url")
	private String profileUrl;

	public UserGroup() {
		groupId = "";
		name = "";
		profileUrl = "";
	}

	public String getGroupId() {
		return this.groupId;
	}

	public String getName() {
		return this.name;
	}

	public String getProfileUrl() {
		return this.profileUrl;
	}

	public void setGroupId(String id) {
		this.groupId = id;
	}

	public void setName(String nameWord) {
		this.name = nameWord;
	}

	public void setProfileUrl(String profileUrl) {
		this.profileUrl = profileUrl;
	}

}
