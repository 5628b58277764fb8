/*
 * Holds one heart-rate chart point as two floats, a y-axis heart-rate value and an x-axis time in
 * seconds.
 */
package soldarix.com.soldarix_android.model;

import java.io.Serializable;

public class HRLineChartModel implements Serializable {

    /**
     * Both start at 0.0f, so an unset point sits at the origin.
     */
    float hrValueForYAxis ,hrSecondsForXAxis;

    public float getHrValueForYAxis() {
        return hrValueForYAxis;
    }

    public void setHrValueForYAxis(float hrValueForYAxis) {
        this.hrValueForYAxis = hrValueForYAxis;
    }

    public float getHrSecondsForXAxis() {
        return hrSecondsForXAxis;
    }

    public void setHrSecondsForXAxis(float hrSecondsForXAxis) {
        this.hrSecondsForXAxis = hrSecondsForXAxis;
    }
}
