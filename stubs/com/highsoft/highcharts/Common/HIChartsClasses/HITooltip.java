// Stand-in for Highcharts Android (com.highsoft.highcharts, 6.x layout), which no registry here
// serves: only the members this app calls. Tooltip options (chart-wide or per series).
package com.highsoft.highcharts.Common.HIChartsClasses;

public class HITooltip {

    private Boolean followTouchMove;
    private String headerFormat;
    private String pointFormat;

    public void setFollowTouchMove(Boolean followTouchMove) {
        this.followTouchMove = followTouchMove;
    }

    public void setHeaderFormat(String headerFormat) {
        this.headerFormat = headerFormat;
    }

    public void setPointFormat(String pointFormat) {
        this.pointFormat = pointFormat;
    }
}
