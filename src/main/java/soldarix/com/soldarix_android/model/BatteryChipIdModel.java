/*
 * Carries a chip id, battery level and hex version as text through getter and setter pairs that
 * store each value unchanged.
 */
package soldarix.com.soldarix_android.model;

public class BatteryChipIdModel {

    /**
     * Each starts as an empty string, so a getter returns null only after a setter has stored
     * null.
     */
    String chipId="", battery_level="", hex_version="";

    public String getChipId() {
        return chipId;
    }

    public void setChipId(String chipId) {
        this.chipId = chipId;
    }

    public String getBattery_level() {
        return battery_level;
    }

    public void setBattery_level(String battery_level) {
        this.battery_level = battery_level;
    }

    public String getHex_version() {
        return hex_version;
    }

    public void setHex_version(String hex_version) {
        this.hex_version = hex_version;
    }
}
