// Stand-in for MPAndroidChart 2.x (not served): a plain View that keeps the BarData it is given
// (readable with getData) and draws the visible bars as solid rectangles.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

/**
 * Draws only the bars of the first data set, scaled from zero to its largest value, with no axes,
 * legend, description or value labels as MPAndroidChart draws. It stores the settings it is given
 * but uses only visibleXRangeMaximum and moveViewToX when drawing.
 */
public class BarChart extends View {

    private BarData data;
    private String description = "";
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(), axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint();
    private float visibleXRangeMaximum = Float.MAX_VALUE, viewX;
    private int maxVisibleCount = 100;
    private boolean drawBorders, scaleEnabled = true;

    public BarChart(Context context) {
        this(context, null);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.rgb(0x33, 0xB5, 0xE5));
    }

    public void setData(BarData data) {
        this.data = data;
    }

    public BarData getData() {
        return data;
    }

    /**
     * Does nothing here, whereas MPAndroidChart marks the given values as highlighted.
     */
    public void highlightValues(Object[] highs) {
    }

    public void setDescription(String desc) {
        description = desc;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setDrawBorders(boolean enabled) {
        drawBorders = enabled;
    }

    public void setMaxVisibleValueCount(int count) {
        maxVisibleCount = count;
    }

    public void setVisibleXRangeMaximum(float maxXRange) {
        visibleXRangeMaximum = maxXRange;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void moveViewToX(float xIndex) {
        viewX = xIndex;
    }

    /**
     * Does nothing here, whereas MPAndroidChart recomputes its ranges from the data.
     */
    public void notifyDataSetChanged() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) return;
        BarDataSet set = data.getDataSetByIndex(0);
        float max = 0;
        for (BarEntry e : set.getYVals()) max = Math.max(max, e.getVal());
        if (max <= 0) return;
        // The window ends at the bar moved to last, showing at most visibleXRangeMaximum bars.
        int slots = (int) Math.min(visibleXRangeMaximum, Math.max(1, data.getXValCount()));
        int first = (int) Math.max(0, viewX + 1 - slots);
        float w = getWidth() / (float) slots;
        for (BarEntry e : set.getYVals()) {
            int slot = e.getXIndex() - first;
            if (slot < 0 || slot >= slots) continue;
            float top = getHeight() * (1 - e.getVal() / max);
            canvas.drawRect(slot * w + w * 0.1f, top, (slot + 1) * w - w * 0.1f, getHeight(), paint);
        }
    }
}
