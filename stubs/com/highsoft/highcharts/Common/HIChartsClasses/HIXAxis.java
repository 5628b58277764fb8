// Stand-in for Highcharts Android (com.highsoft.highcharts, 6.x layout), which no registry here
// serves: only the members this app calls. An X axis.
package com.highsoft.highcharts.Common.HIChartsClasses;

public class HIXAxis {

    private HILabels labels;
    private Boolean startOnTick;
    private String type;

    public void setLabels(HILabels labels) {
        this.labels = labels;
    }

    public void setStartOnTick(Boolean startOnTick) {
        this.startOnTick = startOnTick;
    }

    public void setType(String type) {
        this.type = type;
    }
}
