// Stand-in for MPAndroidChart 2.x (not served): x labels and the data sets of a bar chart, kept
// as given so they can be read back.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class BarData {

    private final List<String> xVals;
    private final List<BarDataSet> dataSets = new ArrayList<>();
    private float valueTextSize;
    private int valueTextColor;

    public BarData(List<String> xVals, BarDataSet dataSet) {
        this.xVals = xVals;
        dataSets.add(dataSet);
    }

    public List<String> getXVals() {
        return xVals;
    }

    public int getXValCount() {
        return xVals.size();
    }

    public void addXValue(String xVal) {
        xVals.add(xVal);
    }

    public BarDataSet getDataSetByIndex(int index) {
        return dataSets.get(index);
    }

    public void addEntry(BarEntry e, int dataSetIndex) {
        dataSets.get(dataSetIndex).addEntry(e);
    }

    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }
}
