/*
 * Carries descriptive strings about one device, set and read through plain accessors, and can pass
 * through Java serialization because every field is a String.
 */
package soldarix.com.soldarix_android.model;

import java.io.Serializable;

public class DeviceInfo implements Serializable {
    /**
     * Defaults differ: deviceName, macAddress, hardwareRevision, platform and osVersion start as
     * empty strings, while serialNumber, version and manufacturer start as null, so a caller
     * reading those three before any setter must handle null.
     */
    String deviceName = "";
    String serialNumber;
    String macAddress = "";
    String hardwareRevision = "";
    /**
     * Starts null, unlike the strings around it, so getVersion returns null until setVersion is
     * called.
     */
    String version;
    String platform = "";
    String osVersion = "";
    String manufacturer;

    public String getPlatform() {
        return platform;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getHardwareRevision() {
        return hardwareRevision;
    }

    public String getVersion() {
        return version;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setHardwareRevision(String hardwareRevision) {
        this.hardwareRevision = hardwareRevision;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
