// Stand-in for Highcharts Android (com.highsoft.highcharts, 6.x layout), which no registry here
// serves: only the members this app calls. One stop of a gradient: position 0..1 and colour.
package com.highsoft.highcharts.Common;

public class HIStop {

    private final float position;
    private final HIColor color;

    public HIStop(float position, HIColor color) {
        this.position = position;
        this.color = color;
    }

    public float getPosition() {
        return position;
    }

    public HIColor getColor() {
        return color;
    }
}
