// Stand-in for Highcharts Android (com.highsoft.highcharts, 6.x layout), which no registry here
// serves: only the members this app calls. One series; keeps its data so it can be read back.
package com.highsoft.highcharts.Common.HIChartsClasses;

import com.highsoft.highcharts.Common.HIColor;

import java.util.ArrayList;

public class HISeries {

    private Number boostThreshold;
    private HIColor borderColor;
    private HIColor color;
    private ArrayList data;
    private String name;
    private Number threshold;
    private HITooltip tooltip;
    private String type;
    private Number yAxis;

    public void setBoostThreshold(Number boostThreshold) {
        this.boostThreshold = boostThreshold;
    }

    public void setBorderColor(HIColor borderColor) {
        this.borderColor = borderColor;
    }

    public void setColor(HIColor color) {
        this.color = color;
    }

    public void setData(ArrayList data) {
        this.data = data;
    }

    public ArrayList getData() {
        return data;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setThreshold(Number threshold) {
        this.threshold = threshold;
    }

    public void setTooltip(HITooltip tooltip) {
        this.tooltip = tooltip;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setYAxis(Number yAxis) {
        this.yAxis = yAxis;
    }
}
