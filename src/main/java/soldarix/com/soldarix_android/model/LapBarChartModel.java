/*
 * Holds the values for one bar of a lap chart. It has a start value and a lap value as floats,
 * OFFSET, BLOCK and display-time text, a pause flag, and average heart rate with and without a
 * filter. Values are stored exactly as set, and none is derived from another.
 */
package soldarix.com.soldarix_android.model;

import java.io.Serializable;

public class LapBarChartModel implements Serializable {
    /**
     * Both floats start at 0 and have no range check.
     */
    float lapBarStartValue=0, lapValue=0;
    /**
     * All three text fields start as empty strings.
     */
    String OFFSET="", BLOCK="", displayTime="";
    /**
     * Starts false until setPause changes it.
     */
    boolean isPause=false;
    /**
     * Two independent averages starting at 0; setting one leaves the other unchanged.
     */
    int hrAvgWithoutFilter=0, hrAvgWithFilter=0;

    public float getLapBarStartValue() {
        return lapBarStartValue;
    }

    public void setLapBarStartValue(float lapBarStartValue) {
        this.lapBarStartValue = lapBarStartValue;
    }

    public float getLapValue() {
        return lapValue;
    }

    public void setLapValue(float lapValue) {
        this.lapValue = lapValue;
    }

    public String getOFFSET() {
        return OFFSET;
    }

    public void setOFFSET(String OFFSET) {
        this.OFFSET = OFFSET;
    }

    public String getBLOCK() {
        return BLOCK;
    }

    public void setBLOCK(String BLOCK) {
        this.BLOCK = BLOCK;
    }

    public boolean isPause() {
        return isPause;
    }

    public void setPause(boolean pause) {
        isPause = pause;
    }

    public int getHrAvgWithoutFilter() {
        return hrAvgWithoutFilter;
    }

    public void setHrAvgWithoutFilter(int hrAvgWithoutFilter) {
        this.hrAvgWithoutFilter = hrAvgWithoutFilter;
    }

    public int getHrAvgWithFilter() {
        return hrAvgWithFilter;
    }

    public void setHrAvgWithFilter(int hrAvgWithFilter) {
        this.hrAvgWithFilter = hrAvgWithFilter;
    }
    /**
     * Returns the text stored by setDisplayTime; no time formatting happens here.
     */
    public String getDisplayTime() {
        return displayTime;
    }

    public void setDisplayTime(String displayTime) {
        this.displayTime = displayTime;
    }
}
