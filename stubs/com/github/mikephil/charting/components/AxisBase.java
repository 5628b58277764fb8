// Stand-in for MPAndroidChart 2.x (not served): the drawing switches shared by both axes.
package com.github.mikephil.charting.components;

/**
 * Only stores these settings, which the stub BarChart never draws. removeAllLimitLines does
 * nothing.
 */
public class AxisBase {

    protected boolean drawLabels = true, drawGridLines = true, drawAxisLine = true;
    protected float textSize = 10f;
    protected int textColor;

    public void setDrawLabels(boolean enabled) {
        drawLabels = enabled;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public void setDrawAxisLine(boolean enabled) {
        drawAxisLine = enabled;
    }

    public void setTextSize(float size) {
        textSize = size;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void removeAllLimitLines() {
    }
}
