// Stand-in for Highcharts Android (com.highsoft.highcharts, 6.x layout), which no registry here
// serves: only the members this app calls. The direction of a linear gradient (default: top to bottom).
package com.highsoft.highcharts.Common;

public class HIGradient {

    public HIGradient() {
    }
}
