/*
 * Holds one user's settings: ids, time format, speed, distance, language, device type, creation
 * time, newsletter and full-screen values, each one a String. The getters and setters only copy
 * values, and nothing parses or checks them.
 */
package soldarix.com.soldarix_android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserSettings {

	/**
	 * Gson reads and writes this field under the key settig_id exactly as spelled, so changing
	 * either the key or the JSON it meets changes what gets matched.
	 */
	@Expose
	@SerializedName("settig_id")
	private String settingId;

	@Expose
	@SerializedName("user_id")
	private String userId;

	@Expose
	@SerializedName("time_format")
	private String timeFormat;

	@Expose
	@SerializedName("speed")
	private String speed;

	/**
	 * distance is the only field the constructor leaves unset. It stays null when the JSON lacks
	 * the key, and a default Gson then leaves it out on output.
	 */
	@Expose
	@SerializedName("distance")
	private String distance;

	@Expose
	@SerializedName("language")
	private String language;

	/**
	 * Uses the upper-case key BLE_DEVICE_TYPE, the same key SessionRequest uses for its own device
	 * type field.
	 */
	@Expose
	@SerializedName("BLE_DEVICE_TYPE")
	private String bleDeviceType;

	@Expose
	@SerializedName("created_at")
	private String createdAt;

	@Expose
	@SerializedName("news_letter")
	private String newsLetter;

	@Expose
	@SerializedName("full_screen_live")
	private String fullScreenLive;

	@Expose
	@SerializedName("full_screen_type")
	private String fullScreenType;

	/**
	 * Every string except distance starts empty, so the getters return "" instead of null for
	 * missing keys.
	 */
	public UserSettings() {
		settingId = "";
		userId = "";
		timeFormat = "";
		speed = "";
		language = "";
		bleDeviceType = "";
		createdAt = "";
		newsLetter = "";
		fullScreenLive = "";
		fullScreenType = "";
	}

	public String getBleDeviceType() {
		return this.bleDeviceType;
	}

	public String getCreatedAt() {
		return this.createdAt;
	}

	public String getDistance() {
		return this.distance;
	}

	public String getFullScreenLive() {
		return this.fullScreenLive;
	}

	public String getFullScreenType() {
		return this.fullScreenType;
	}

	public String getLanguage() {
		return this.language;
	}

	public String getNewsLetter() {
		return this.newsLetter;
	}

	public String getSettingId() {
		return this.settingId;
	}

	public String getSpeed() {
		return this.speed;
	}

	public String getTimeFormat() {
		return this.timeFormat;
	}

	public String getUserId() {
		return this.userId;
	}

	public void setBleDeviceType(String deviceType) {
		this.bleDeviceType = deviceType;
	}

	public void setCreatedAt(String dateAndTime) {
		this.createdAt = dateAndTime;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public void setFullScreenLive(String status) {
		this.fullScreenLive = status;
	}

	public void setFullScreenType(String screenType) {
		this.fullScreenType = screenType;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setNewsLetter(String newsLetter) {
		this.newsLetter = newsLetter;
	}

	public void setSettingId(String settingId) {
		this.settingId = settingId;
	}

	public void setSpeed(String speed) {
		this.speed = speed;
	}

	public void setTimeFormat(String timeFormat) {
		this.timeFormat = timeFormat;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

}
