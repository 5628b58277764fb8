// Stand-in for Highcharts Android (com.highsoft.highcharts, 6.x layout), which no registry here
// serves: only the members this app calls. A line series.
package com.highsoft.highcharts.Common.HIChartsClasses;

public class HILine extends HISeries {

    public HILine() {
        setType("line");
    }
}
