// Stand-in for Highcharts Android (com.highsoft.highcharts, 6.x layout), which no registry here
// serves: only the members this app calls. Options for all series of a type.
package com.highsoft.highcharts.Common.HIChartsClasses;

public class HIPlotOptions {

    private HIBoxplot boxplot;

    public void setBoxplot(HIBoxplot boxplot) {
        this.boxplot = boxplot;
    }
}
