// Stand-in for Highcharts Android (com.highsoft.highcharts, 6.x layout), which no registry here
// serves: only the members this app calls. Options of box plot series.
package com.highsoft.highcharts.Common.HIChartsClasses;

public class HIBoxplot extends HISeries {

    private String fillColor;

    public void setFillColor(String fillColor) {
        this.fillColor = fillColor;
    }
}
