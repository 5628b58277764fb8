/*
 * Pairs a session id with a list of DeviceStatus entries, which Gson writes under session_id and
 * battery. The class has no getters, so its data leaves the object only through serialization.
 */
package soldarix.com.soldarix_android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class BatteryReport {

	@Expose
	@SerializedName("session_id")
	private String sessionId;

	@Expose
	@SerializedName("battery")
	private ArrayList<DeviceStatus> battery;

	public BatteryReport() {
		battery = new ArrayList<>();
	}

	public void setBattery(ArrayList<DeviceStatus> items) {
		this.battery = items;
	}

	public void setSessionId(String id) {
		this.sessionId = id;
	}

}
