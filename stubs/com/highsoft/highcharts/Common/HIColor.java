// Stand-in for Highcharts Android (com.highsoft.highcharts, 6.x layout), which no registry here
// serves: only the members this app calls. A colour as given: a name, RGB(A) or a linear gradient.
package com.highsoft.highcharts.Common;

import java.util.LinkedList;

public class HIColor {

    private Object data;
    private HIGradient gradient;
    private LinkedList<HIStop> stops;

    public static HIColor initWithName(String name) {
        HIColor color = new HIColor();
        color.data = name;
        return color;
    }

    public static HIColor initWithRGB(int red, int green, int blue) {
        HIColor color = new HIColor();
        color.data = "rgb(" + red + "," + green + "," + blue + ")";
        return color;
    }

    public static HIColor initWithRGBA(int red, int green, int blue, double alpha) {
        HIColor color = new HIColor();
        color.data = "rgba(" + red + "," + green + "," + blue + "," + alpha + ")";
        return color;
    }

    public static HIColor initWithLinearGradient(HIGradient gradient, LinkedList<HIStop> stops) {
        HIColor color = new HIColor();
        color.gradient = gradient;
        color.stops = stops;
        return color;
    }

    /** The colour as text (name, rgb(...) or rgba(...)); null for a gradient. */
    public Object getData() {
        return data;
    }

    public LinkedList<HIStop> getStops() {
        return stops;
    }
}
