// Stand-in for MPAndroidChart 2.x (not served): a y axis with its lowest value and label
// formatter.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.YAxisValueFormatter;

public class YAxis extends AxisBase {

    private float axisMinValue = Float.NaN;
    private YAxisValueFormatter valueFormatter;

    public void setAxisMinValue(float min) {
        axisMinValue = min;
    }

    public void setValueFormatter(YAxisValueFormatter f) {
        valueFormatter = f;
    }
}
