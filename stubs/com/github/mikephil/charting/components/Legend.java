// Stand-in for MPAndroidChart 2.x (not served): the chart legend, on or off.
package com.github.mikephil.charting.components;

public class Legend {

    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
