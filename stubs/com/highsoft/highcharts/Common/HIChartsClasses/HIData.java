// Stand-in for Highcharts Android (com.highsoft.highcharts, 6.x layout), which no registry here
// serves: only the members this app calls. One data point of a series.
package com.highsoft.highcharts.Common.HIChartsClasses;

import com.highsoft.highcharts.Common.HIColor;

public class HIData {

    private HIColor color;
    private String name;
    private Number x;
    private Number y;
    private Number z;

    public void setColor(HIColor color) {
        this.color = color;
    }

    public HIColor getColor() {
        return color;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setX(Number x) {
        this.x = x;
    }

    public Number getX() {
        return x;
    }

    public void setY(Number y) {
        this.y = y;
    }

    public Number getY() {
        return y;
    }

    public void setZ(Number z) {
        this.z = z;
    }

    public Number getZ() {
        return z;
    }
}
