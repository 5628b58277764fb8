// Stand-in for Highcharts Android (com.highsoft.highcharts, 6.x layout), which no registry here
// serves: only the members this app calls. A variwide series (columns of varying width).
package com.highsoft.highcharts.Common.HIChartsClasses;

public class HIVariwide extends HISeries {

    public HIVariwide() {
        setType("variwide");
    }
}
