// Stand-in for MPAndroidChart 2.x (not served): a labelled list of bars, kept as given.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet {

    private final List<BarEntry> yVals;
    private final String label;
    private boolean drawValues = true;

    public BarDataSet(List<BarEntry> yVals, String label) {
        this.yVals = yVals;
        this.label = label;
    }

    public List<BarEntry> getYVals() {
        return yVals;
    }

    public int getEntryCount() {
        return yVals.size();
    }

    public void addEntry(BarEntry e) {
        yVals.add(e);
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }
}
