/*
 * Holds a device that Gson maps to device_id, key and name. deviceId is a primitive int, so a
 * missing device_id reads as 0, while key and name start as empty strings.
 */
package soldarix.com.soldarix_android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Device {
	@Expose
	@SerializedName("device_id")
	private int deviceId;

	@Expose
	@SerializedName("key")
	private String key;

	@Expose
	@SerializedName("name")
	private String name;

	public Device() {
		key = "";
		name = "";
	}

	public int getDeviceId() {
		return this.deviceId;
	}

	public String getKey() {
		return this.key;
	}

	public String getName() {
		return this.name;
	}

	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setName(String name) {
		this.name = name;
	}

}
