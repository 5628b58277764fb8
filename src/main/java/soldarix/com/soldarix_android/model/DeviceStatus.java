/*
 * Holds one chip's status and is the element type of BatteryReport's battery list, written by Gson
 * as chipId, battery_level and hex_version. It has only setters, and every field starts as an
 * empty string, so an unset value is written as "" rather than left out.
 */
package soldarix.com.soldarix_android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DeviceStatus {

	@Expose
	@SerializedName("chipId")
	private String chipId;

	@Expose
	@SerializedName("battery_level")
	private String batteryLevel;

	@Expose
	@SerializedName("hex_version")
	private String hexVersion;

	public DeviceStatus() {
		chipId = "";
		batteryLevel = "";
		hexVersion = "";
	}

	public void setBatteryLevel(String level) {
		this.batteryLevel = level;
	}

	public void setChipId(String id) {
		this.chipId = id;
	}

	public void setHexVersion(String hexVersion) {
		this.hexVersion = hexVersion;
	}
}
