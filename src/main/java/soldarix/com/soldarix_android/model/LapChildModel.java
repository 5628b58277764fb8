/*
 * Holds one lap row as text: lap number, lap time, split time, speed in two units, and distance.
 * It implements Serializable so it can be serialized inside FramePacketModel's listChildLap.
 */
package soldarix.com.soldarix_android.model;

import java.io.Serializable;

public class LapChildModel implements Serializable {
    /**
     * These three start as empty strings; the two speed values are independent and not converted
     * into each other.
     */
    String SpeedMeterPerSecond="", SpeedKmPerHour="", Distance="";
    /**
     * These three have no initializer, so getLapNumber, getLapTime and getSplitTime return null
     * until set.
     */
    String LapNumber, LapTime, SplitTime;

    public String getLapNumber() {
        return LapNumber;
    }

    public void setLapNumber(String lapNumber) {
        LapNumber = lapNumber;
    }

    public String getLapTime() {
        return LapTime;
    }

    public void setLapTime(String lapTime) {
        LapTime = lapTime;
    }

    public String getSplitTime() {
        return SplitTime;
    }

    public void setSplitTime(String splitTime) {
        SplitTime = splitTime;
    }

    public String getSpeedMeterPerSecond() {
        return SpeedMeterPerSecond;
    }

    public void setSpeedMeterPerSecond(String speedMeterPerSecond) {
        SpeedMeterPerSecond = speedMeterPerSecond;
    }

    public String getSpeedKmPerHour() {
        return SpeedKmPerHour;
    }

    public void setSpeedKmPerHour(String speedKmPerHour) {
        SpeedKmPerHour = speedKmPerHour;
    }

    public String getDistance() {
        return Distance;
    }

    public void setDistance(String distance) {
        Distance = distance;
    }
}
