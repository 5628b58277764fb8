/*
 * Holds one member of GroupData's users list, which Gson maps to user_id, username and
 * profile_url. All three fields start as empty strings. Because the class is Serializable,
 * GroupData can write it through Java object streams.
 */
package soldarix.com.soldarix_android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GroupUser implements Serializable {

	@Expose
	@SerializedName("user_id")
	private String userId;

	@Expose
	@SerializedName("username")
	private String username;

	@Expose
	@SerializedName("profile_url")
	private String profileUrl;

	public GroupUser() {
		userId = "";
		username = "";
		profileUrl = "";
	}

	public String getProfileUrl() {
		return this.profileUrl;
	}

	public String getUserId() {
		return this.userId;
	}

	public String getUsername() {
		return this.username;
	}

	public void setProfileUrl(String profileUrl) {
		this.profileUrl = profileUrl;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * Takes any string as given, including null, which replaces the empty-string default.
	 */
	public void setUsername(String name) {
		this.username = name;
	}

}
