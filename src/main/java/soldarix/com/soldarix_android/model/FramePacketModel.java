/*
 * Holds the timing data for one frame packet of a chip. It keeps text values for lap and split
 * times, speeds, distances, battery level and heart rate, and int heart-rate minimum, average and
 * maximum figures with and without a filter. It also has display flags and a list of per-lap child
 * rows. The class only stores what callers set and computes nothing. Values that belong together,
 * such as the two speed units or the filtered and unfiltered heart-rate figures, agree only if the
 * caller sets both. Being Serializable, with Serializable LapChildModel elements in listChildLap,
 * lets a whole packet and its lap rows be serialized together.
 */
package soldarix.com.soldarix_android.model;

import java.io.Serializable;
import java.util.ArrayList;

public class FramePacketModel implements Serializable {

    /**
     * Twenty text fields, all starting as empty strings; times, speeds and distances stay text and
     * are never parsed here, so their format is whatever the caller stored.
     */
    String Frame = "", InitialName = "", Chip_Id = "", LapCount = "", TotalLapTime = "", TotalSplitTime = "",
            SpeedMeterPerSeconds = "", SpeedKmPerHour = "", Battery_Level = "", distance = "", total_distance = "",
            lap = "", offset = "", split = "", runSession_id = "", hrValue = "", effectiveValue = "", effectiveDisplayTime = "",
            lapInterval = "",  hexVersion = "";
    /**
     * pos has no initializer and starts at 0 by Java's default, while loop alone starts at 1; the
     * two frame counters and the six heart-rate statistics also start at 0, so a stored 0 cannot
     * be told apart from a value never set.
     */
    int pos, loop = 1, lapFrameNumber = 0, heartRateFrameNumber = 0,
            hrMinValue = 0, hrAvgValue = 0, hrMaxValue = 0,
            hrMinValueWithFilter = 0, hrAvgValueWithFilter = 0, hrMaxValueWithFilter = 0;
    /**
     * All three flags start false until a setter changes them.
     */
    boolean isSelected = false, isPause = false, isTotalRow = false;
    /**
     * Starts at 0.0f and is kept as a float, unlike the text field TotalSplitTime, which is not
     * derived from it or kept in step with it.
     */
    float totalSplitInterval;

    /**
     * Starts as an empty list so getListChildLap does not return null before setListChildLap is
     * called.
     */
    ArrayList<LapChildModel> listChildLap = new ArrayList<>();

    /**
     * Writes the capitalised field Frame; the parameter name differs only in case, so no this
     * prefix is needed.
     */
    public void setFrame(String frame) {
        Frame = frame;
    }

    public String getFrame() {
        return Frame;
    }

    public void setInitialName(String initialName) {
        InitialName = initialName;
    }

    public String getInitialName() {
        return InitialName;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public int getPos() {
        return pos;
    }

    public void setChip_Id(String chip_Id) {
        Chip_Id = chip_Id;
    }

    public String getChip_Id() {
        return Chip_Id;
    }

    public String getLapCount() {
        return LapCount;
    }

    public void setLapCount(String lapCount) {
        LapCount = lapCount;
    }

    public String getTotalLapTime() {
        return TotalLapTime;
    }

    public void setTotalLapTime(String totalLapTime) {
        TotalLapTime = totalLapTime;
    }

    public String getTotalSplitTime() {
        return TotalSplitTime;
    }

    public void setTotalSplitTime(String totalSplitTime) {
        TotalSplitTime = totalSplitTime;
    }

    /**
     * Stored separately from SpeedKmPerHour; setting one does not update the other, so a caller
     * changing the speed must set both to keep them in agreement.
     */
    public void setSpeedMeterPerSeconds(String speedMeterPerSeconds) {
        SpeedMeterPerSeconds = speedMeterPerSeconds;
    }

    public String getSpeedMeterPerSeconds() {
        return SpeedMeterPerSeconds;
    }

    public void setSpeedKmPerHour(String speedKmPerHour) {
        SpeedKmPerHour = speedKmPerHour;
    }

    public String getSpeedKmPerHour() {
        return SpeedKmPerHour;
    }

    public void setBattery_Level(String battery_Level) {
        Battery_Level = battery_Level;
    }

    public String getBattery_Level() {
        return Battery_Level;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getTotal_distance() {
        return total_distance;
    }

    public void setTotal_distance(String total_distance) {
        this.total_distance = total_distance;
    }

    public String getLap() {
        return lap;
    }

    public void setLap(String lap) {
        this.lap = lap;
    }

    public String getOffset() {
        return offset;
    }

    public void setOffset(String offset) {
        this.offset = offset;
    }

    public String getSplit() {
        return split;
    }

    public void setSplit(String split) {
        this.split = split;
    }

    public int getLoop() {
        return loop;
    }

    public void setLoop(int loop) {
        this.loop = loop;
    }

    public String getRunSession_id() {
        return runSession_id;
    }

    public void setRunSession_id(String runSession_id) {
        this.runSession_id = runSession_id;
    }

    public float getTotalSplitInterval() {
        return totalSplitInterval;
    }

    /**
     * Stores the float as given with no range check.
     */
    public void setTotalSplitInterval(float totalSplitInterval) {
        this.totalSplitInterval = totalSplitInterval;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public boolean isPause() {
        return isPause;
    }

    public void setPause(boolean pause) {
        isPause = pause;
    }

    public boolean isTotalRow() {
        return isTotalRow;
    }

    public void setTotalRow(boolean totalRow) {
        isTotalRow = totalRow;
    }

    /**
     * Keeps the caller's list reference itself rather than a copy, so later changes through either
     * reference are seen by both; passing null makes getListChildLap return null.
     */
    public void setListChildLap(ArrayList<LapChildModel> listChildLap) {
        this.listChildLap = listChildLap;
    }

    /**
     * Returns the live list, so adding or removing rows on the result changes this packet.
     */
    public ArrayList<LapChildModel> getListChildLap() {
        return listChildLap;
    }

    public int getLapFrameNumber() {
        return lapFrameNumber;
    }

    public void setLapFrameNumber(int lapFrameNumber) {
        this.lapFrameNumber = lapFrameNumber;
    }

    public int getHeartRateFrameNumber() {
        return heartRateFrameNumber;
    }

    public void setHeartRateFrameNumber(int heartRateFrameNumber) {
        this.heartRateFrameNumber = heartRateFrameNumber;
    }

    public String getHrValue() {
        return hrValue;
    }

    public void setHrValue(String hrValue) {
        this.hrValue = hrValue;
    }

    public String getEffectiveValue() {
        return effectiveValue;
    }

    public void setEffectiveValue(String effectiveValue) {
        this.effectiveValue = effectiveValue;
    }

    public String getEffectiveDisplayTime() {
        return effectiveDisplayTime;
    }

    public void setEffectiveDisplayTime(String effectiveDisplayTime) {
        this.effectiveDisplayTime = effectiveDisplayTime;
    }

    public int getHrMinValue() {
        return hrMinValue;
    }

    /**
     * Unfiltered statistic; the WithFilter variants are separate fields and are never derived from
     * these.
     */
    public void setHrMinValue(int hrMinValue) {
        this.hrMinValue = hrMinValue;
    }

    public int getHrAvgValue() {
        return hrAvgValue;
    }

    public void setHrAvgValue(int hrAvgValue) {
        this.hrAvgValue = hrAvgValue;
    }

    public int getHrMaxValue() {
        return hrMaxValue;
    }

    public void setHrMaxValue(int hrMaxValue) {
        this.hrMaxValue = hrMaxValue;
    }

    public int getHrMinValueWithFilter() {
        return hrMinValueWithFilter;
    }

    public void setHrMinValueWithFilter(int hrMinValueWithFilter) {
        this.hrMinValueWithFilter = hrMinValueWithFilter;
    }

    public int getHrAvgValueWithFilter() {
        return hrAvgValueWithFilter;
    }

    public void setHrAvgValueWithFilter(int hrAvgValueWithFilter) {
        this.hrAvgValueWithFilter = hrAvgValueWithFilter;
    }

    public int getHrMaxValueWithFilter() {
        return hrMaxValueWithFilter;
    }

    public void setHrMaxValueWithFilter(int hrMaxValueWithFilter) {
        this.hrMaxValueWithFilter = hrMaxValueWithFilter;
    }

    public String getLapInterval() {
        return lapInterval;
    }

    public void setLapInterval(String lapInterval) {
        this.lapInterval = lapInterval;
    }

    public String getHexVersion() {
        return hexVersion;
    }

    public void setHexVersion(String hexVersion) {
        this.hexVersion = hexVersion;
    }
}
