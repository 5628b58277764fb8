// Stand-in for Highcharts Android (com.highsoft.highcharts, 6.x layout), which no registry here
// serves: only the members this app calls. Axis labels.
package com.highsoft.highcharts.Common.HIChartsClasses;

public class HILabels {

    private HICSSObject style;

    public void setStyle(HICSSObject style) {
        this.style = style;
    }
}
