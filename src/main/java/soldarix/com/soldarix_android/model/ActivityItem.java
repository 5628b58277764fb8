/*
 * Holds one activity that Gson maps to and from JSON under the keys activity_id, icon and name.
 * The constructor sets each field to an empty string, so a JSON object missing a key still gives
 * "" from its getter instead of null.
 */
package soldarix.com.soldarix_android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ActivityItem {

	@Expose
	@SerializedName("activity_id")
	private String activityId;

	@Expose
	@SerializedName("icon")
	private String icon;

	@Expose
	@SerializedName("name")
	private String name;

	public ActivityItem() {
		activityId = "";
		icon = "";
		name = "";
	}

	public String getActivityId() {
		return this.activityId;
	}

	public String getIcon() {
		return this.icon;
	}

	public String getName() {
		return this.name;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setName(String nameword) {
		this.name = nameword;
	}

}
