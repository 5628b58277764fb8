// Stand-in for Highcharts Android (com.highsoft.highcharts, 6.x layout), which no registry here
// serves: only the members this app calls. CSS style of a text.
package com.highsoft.highcharts.Common.HIChartsClasses;

public class HICSSObject {

    private String color;

    public void setColor(String color) {
        this.color = color;
    }
}
