/*
 * Holds a saved workout for Gson and Java serialization: an id, a user, a distance, template text
 * and a creation time, plus a checked flag. The constructor sets every field, so missing JSON keys
 * read as "" or false rather than null.
 */
package soldarix.com.soldarix_android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Workout implements Serializable {
	@Expose
	@SerializedName("id")
	private String id;

	@Expose
	@SerializedName("user_id")
	private String userId;

	@Expose
	@SerializedName("distance")
	private String distance;

	@Expose
	@SerializedName("template")
	private String template;

	@Expose
	@SerializedName("created_at")
	private String createdAt;

	private boolean checked;

	public Workout() {
		id = "";
		template = "";
		distance = "";
		userId = "";
		createdAt = "";
		checked = false;
	}

	public String getDistance() {
		return this.distance;
	}

	public String getId() {
		return this.id;
	}

	public String getTemplate() {
		return this.template;
	}

	public String getUserId() {
		return this.userId;
	}

	public boolean isChecked() {
		return this.checked;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setTemplate(String template) {
		this.template = template;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
