package soldarix.com.soldarix_android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import c.c.a.a.c_2;
import c.c.a.a.d_2;
import c.c.a.a.e_2;

import c.c.a.a.a.a0;
import c.c.a.a.a.a1;
import c.c.a.a.a.b1;
import c.c.a.a.a.f0;
import c.c.a.a.a.g_2;
import c.c.a.a.a.j_2;
import c.c.a.a.a.p;
import c.c.a.a.a.p0;
import c.c.a.a.a.s0;
import c.c.a.a.a.u;
import c.c.a.a.a.x;
import c.c.a.a.a.x0;
import c.c.a.a.a.y0;
import c.c.a.a.a.z;
import c.c.a.a.a.z0;

import com.ch.myfreelap.R;
import com.highsoft.highcharts.Core.HIChartView;

import soldarix.com.soldarix_android.model.Coordinate;
import soldarix.com.soldarix_android.model.RunMetrics;
import soldarix.com.soldarix_android.timing.LapParser;
import soldarix.com.soldarix_android.timing.SplitBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;

public class ChartFullScreenActivity extends BaseActivity implements View.OnClickListener {


    //views
    private HIChartView chartView;
    private ImageView closeButton, filterButton;

    //Values
    private ArrayList<String> frames = new ArrayList<>();
    private ArrayList rawPoints = new ArrayList<>();
    private ArrayList averagePoints = new ArrayList<>();
    private ArrayList lapItems = new ArrayList<>();
    private ArrayList filteredLapItems = new ArrayList<>();
    private boolean filterOn = false, filterChanged = false;

    /**
     * Builds every series once from the frames passed in the intent, then draws the chart.
     * rawPoints, averagePoints, lapItems and filteredLapItems are appended to and never cleared,
     * so this must run only once per activity.
     */
    public void buildCharts() {
        LapParser lapParser = new LapParser();
        int step = 10, pairCount = 0, pairBeginIndex = 0, count = 0, bracketSize = 10, currentLastPos = 0;
        boolean isPair = false;
        ArrayList<Coordinate> _data = new ArrayList<>();
        ArrayList<Coordinate> _adjustedHRMs = new ArrayList<>();
        ArrayList<Integer> list = new ArrayList<>();
        // Each pass replaces _data, so the points used below come from the last frame in the list.
        for (int i = 0; i < frames.size(); i++) {
            _data = lapParser.parseLaps(frames.get(i));
        }
        for (int i = 0; i < _data.size(); i++) {
            // Dividing by 60 and multiplying by 60000 is the same as multiplying by 1000, so a Y
            // of 2.5 becomes 2500.
            rawPoints.add(new Number[]{_data.get(i).getY() / 60.0F * 60000.0F, _data.get(i).getX()});
        }
        // Points are grouped in brackets of 10 that start at multiples of 10.
        int _rounded = _data.size() / 10;

        for (int i = 0; i < _data.size(); i++) {

            if (i % step == 0) {
                if (_data.size() > 10) {
                    // With more than 10 points and fewer than 3 left over, the last full bracket
                    // takes in the leftovers. With 22 points, the bracket at index 10 gets size 12
                    // and runs to index 21, so no 2-point bracket is left at the end.
                    if (i == (_rounded * 10) - 10) {
                        if (_data.size() % 10 < 3) {
                            bracketSize = 10 + _data.size() % 10;
                            list = new ArrayList<>();
                            currentLastPos = i;
                            count = 0;
                            isPair = false;
                        }
                    }
                }

                // Once bracketSize has grown past 10, this reset is skipped. That keeps the
                // enlarged last bracket from being split again at the next multiple of 10.
                if (i % bracketSize == 0 && bracketSize == 10) {
                    list = new ArrayList<>();
                    currentLastPos = i;
                    count = 0;
                    isPair = false;
                }

            }
            count++;
            // Neighbours are compared only inside a bracket. At count == bracketSize the point is
            // the bracket's last, so it is never compared with the first point of the next
            // bracket.
            if (count <= bracketSize - 1 && i < _data.size() - 1) {

                // Two neighbours count as close when their truncated X values differ by at most 10
                // either way. isPair becomes true once two such steps follow each other.
                if ((((int) _data.get(i).getX()) - (int) _data.get(i + 1).getX() >= -10) && ((int) _data.get(i).getX()) - (int) _data.get(i + 1).getX() <= 10) {
                    pairCount++;
                    if (pairCount == 2) {
                        isPair = true;
                    }
                } else {
                    // A run of at least two close steps ends here, so its X values from
                    // pairBeginIndex through i go into the bracket's list.
                    if (pairCount >= 2) {
                        while (pairBeginIndex <= i) {
                            list.add((int) _data.get(pairBeginIndex).getX());
                            pairBeginIndex++;
                        }
                    }
                    // The run broke on the bracket's second-to-last point. The next run then
                    // starts past the bracket's last point, which has no neighbour left to compare
                    // with.
                    if (count == bracketSize - 1) {
                        pairBeginIndex = i + 2;
                    } else {
                        pairBeginIndex = i + 1;
                    }
                    pairCount = 0;

                }


            }
            // A bracket closes when it is full or when the data runs out. A short trailing bracket
            // is still averaged.
            if (count == bracketSize || i == _data.size() - 1) {
                if (pairBeginIndex != i) {
                    if (pairCount >= 2) {
                        while (pairBeginIndex <= i) {
                            list.add((int) _data.get(pairBeginIndex).getX());
                            pairBeginIndex++;
                        }
                    }
                    // If no run was found in this bracket, every X value in it is averaged
                    // instead.
                    if (!isPair) {
                        for (int x = currentLastPos; x <= i; x++) {
                            list.add((int) _data.get(x).getX());
                        }
                    }
                    int sum = 0;
                    for (int j = 0; j < list.size(); j++) {
                        sum = sum + list.get(j);
                    }
                    // The average is rounded to the nearest int, so 7 values summing to 500 give
                    // 71. An empty list gives 0/0f = NaN, which Math.round turns into 0.
                    int roundOff = Math.round((sum / (float) list.size()));
                    Coordinate coordinate = new Coordinate();
                    coordinate.setX(roundOff);
                    // The averaged point is placed at the Y of the bracket's first point.
                    coordinate.setY(_data.get(currentLastPos).getY());
                    _adjustedHRMs.add(coordinate);

                    /** Part to add average point on chart**/
                    averagePoints.add(new Number[]{_data.get(currentLastPos).getY() / 60.0F * 60000.0F, roundOff});
                    pairBeginIndex = i + 1;
                    pairCount = 0;
                } else {
                    if (!isPair) {
                        for (int x = currentLastPos; x <= i; x++) {
                            list.add((int) _data.get(x).getX());
                        }
                        int sum = 0;
                        for (int j = 0; j < list.size(); j++) {
                            sum = sum + list.get(j);
                        }
                        int roundOff = Math.round((sum / (float) list.size()));
                        Coordinate coordinate = new Coordinate();
                        coordinate.setX(roundOff);
                        coordinate.setY(_data.get(currentLastPos).getY());
                        _adjustedHRMs.add(coordinate);
                        /** Part to add average point on chart**/
                        averagePoints.add(new Number[]{_data.get(currentLastPos).getY() / 60.0F * 60000.0F, roundOff});
                        pairCount = 0;
                        pairBeginIndex = i + 1;
                    }
                }


            }
        }
        SplitBuilder splitBuilder = new SplitBuilder(_data, _adjustedHRMs);
        ArrayList<RunMetrics> metricsLinkedList = new ArrayList<>();
        for (int i = 0; i < frames.size(); i++) {
            // Only the splits from the last frame are kept. The second argument is true only for
            // the first frame.
            metricsLinkedList = splitBuilder.buildSplits(frames.get(i), i == 0 ? true : false);
        }

        LinkedList<e_2> colour = new LinkedList<>();
        colour.add(new e_2(0f, c_2.e(0, 204, 0, 1d)));
        colour.add(new e_2(1f, c_2.e(0, 204, 0, 0.4)));

        LinkedList<e_2> colour2 = new LinkedList<>();
        colour2.add(new e_2(0f, c_2.e(51, 153, 255, 1d)));
        colour2.add(new e_2(1f, c_2.e(51, 153, 255, 0.4d)));
        // Active splits get `colour` and the break_time label. All other splits get `colour2` and
        // the lap_time label.
        for (int i = 0; i < metricsLinkedList.size(); i++) {
            j_2 chartPoint = new j_2();
            if (metricsLinkedList.get(i).isActive()) {
                chartPoint.d(metricsLinkedList.get(i).getDistance() / 60.0F * 60000.0F);
                chartPoint.e(metricsLinkedList.get(i).getSpeed() / 60.0F * 60000.0F);
                chartPoint.f(metricsLinkedList.get(i).getSpeed() / 60.0F * 60000.0F);
                d_2 gradient = new d_2();
                chartPoint.b(c_2.b(gradient, colour));
                chartPoint.c("<b>" + getString(R.string.break_time) + ": </b>" + metricsLinkedList.get(i).getUnit() + "<br><b>" + getString(R.string.hr_avg_title) + ": </b>" + metricsLinkedList.get(i).getCount());

            } else {
                chartPoint.d(metricsLinkedList.get(i).getDistance() / 60.0F * 60000.0F);
                chartPoint.e(metricsLinkedList.get(i).getSpeed() / 60.0F * 60000.0F);
                chartPoint.f(metricsLinkedList.get(i).getSpeed() / 60.0F * 60000.0F);
                d_2 gradient = new d_2();
                chartPoint.b(c_2.b(gradient, colour2));
                chartPoint.c("<b>" + getString(R.string.lap_time) + ": </b>" + metricsLinkedList.get(i).getUnit() + "<br><b>" + getString(R.string.hr_avg_title) + ": </b>" + metricsLinkedList.get(i).getCount());
            }
            lapItems.add(chartPoint);

        }

        // This builds the same points as the loop above. The only difference is that the tooltip
        // shows getIndex() where the other shows getCount().
        for (int i = 0; i < metricsLinkedList.size(); i++) {
            j_2 chartPoint = new j_2();
            if (metricsLinkedList.get(i).isActive()) {
                chartPoint.d(metricsLinkedList.get(i).getDistance() / 60.0F * 60000.0F);
                chartPoint.e(metricsLinkedList.get(i).getSpeed() / 60.0F * 60000.0F);
                chartPoint.f(metricsLinkedList.get(i).getSpeed() / 60.0F * 60000.0F);
                d_2 gradient = new d_2();
                chartPoint.b(c_2.b(gradient, colour));
                chartPoint.c("<b>" + getString(R.string.break_time) + ": </b>" + metricsLinkedList.get(i).getUnit() + "<br><b>" + getString(R.string.hr_avg_title) + ": </b>" + metricsLinkedList.get(i).getIndex());

            } else {
                chartPoint.d(metricsLinkedList.get(i).getDistance() / 60.0F * 60000.0F);
                chartPoint.e(metricsLinkedList.get(i).getSpeed() / 60.0F * 60000.0F);
                chartPoint.f(metricsLinkedList.get(i).getSpeed() / 60.0F * 60000.0F);
                d_2 gradient = new d_2();
                chartPoint.b(c_2.b(gradient, colour2));
                chartPoint.c("<b>" + getString(R.string.lap_time) + ": </b>" + metricsLinkedList.get(i).getUnit() + "<br><b>" + getString(R.string.hr_avg_title) + ": </b>" + metricsLinkedList.get(i).getIndex());
            }

            filteredLapItems.add(chartPoint);

        }

        renderChart(true);

    }

    /**
     * buildCharts passes true on first display. The filter toggle passes false to redraw with the
     * other data set.
     */
    public void renderChart(boolean load) {

        ArrayList<String> depend = new ArrayList<>(Arrays.asList("variwide", "boost"));
        chartView.e = depend;
        s0 style = new s0();
        style.b("#E0E0E3");
        f0 options = new f0();
        p legend = new p();
        legend.b(false);
        options.f(legend);

        c.c.a.a.a.c_2 chartNavigation = new c.c.a.a.a.c_2();
        chartNavigation.b(true);
        options.c(chartNavigation);

        c.c.a.a.a.e_2 chartAxisOptions = new c.c.a.a.a.e_2();
        chartAxisOptions.d("x");
        chartAxisOptions.c(true);
        chartAxisOptions.b(c_2.c("black"));
        options.d(chartAxisOptions);


        g_2 credits = new g_2();
        credits.b(false);
        options.e(credits);

        x0 builder = new x0();
        builder.c(style);
        // The title and both data sets follow filterOn. When it is on, the chart uses
        // filteredLapItems and averagePoints; when off, lapItems and rawPoints.
        builder.d(filterOn ? getString(R.string.with_filter) : getString(R.string.without_filter));
        options.i(builder);

        z lines = new z();
        u lineStyle = new u();
        lineStyle.b("#E0E0E3");
        lines.c(lineStyle);
        options.g(lines);

        a1 xAxis = new a1();
        xAxis.e("datetime");
        xAxis.d(false);
        x labelStyle = new x();
        labelStyle.c(style);
        xAxis.c(labelStyle);

        options.k(new ArrayList<>(Collections.singletonList(xAxis)));

        // Axis for laps
        b1 axis = new b1();
        axis.k("datetime");

        x0 builder4 = new x0();
        builder4.c(style);
        builder4.d(getString(R.string.lap));
        axis.j(builder4);

        axis.d(0.5);

        axis.c(c_2.d(167, 167, 167));

        axis.i(false);

        x labelStyle3 = new x();
        labelStyle3.c(style);
        axis.e(labelStyle3);

        // Axis for heart rate
        b1 axis2 = new b1();
        axis2.g(0);
        axis2.f(255);


        axis2.d(0);

        axis2.h(true);

        x0 builder6 = new x0();
        builder6.c(style);
        builder6.d(getString(R.string.hr));
        axis2.j(builder6);

        x labelStyle5 = new x();
        labelStyle5.c(style);
        axis2.e(labelStyle5);

        options.l(new ArrayList<>(Arrays.asList(axis, axis2)));


        p0 series = new z0();
        series.g(getString(R.string.lap));
        series.j("variwide");
        series.f(filterOn ? filteredLapItems : lapItems);
        series.d(c_2.c("black"));

        y0 dataLabels1 = new y0();
        dataLabels1.c("");
        dataLabels1.d("{point.name}");
        dataLabels1.b(false);
        series.i(dataLabels1);

        if (lapItems.size() == 0) {
            series.h(1e-6);
        }


        p0 series2 = new a0();

        series2.g(getString(R.string.heart_rate));
        series2.f(!filterOn ? rawPoints : averagePoints);

        series2.c(500000);

        series2.k(1);

        series2.e(c_2.d(236, 29, 37));

        y0 dataLabels = new y0();
        dataLabels.c("");
        dataLabels.d("<b>" + getString(R.string.hr) + "</b>" + " {point.y}");
        dataLabels.b(false);
        series2.i(dataLabels);

        options.h(new ArrayList<>(Arrays.asList(series, series2)));

        y0 dataLabels3 = new y0();
        dataLabels3.b(false);
        options.j(dataLabels3);


        chartView.setOptions(options);
        chartView.setVisibility(View.VISIBLE);
        filterButton.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.VISIBLE);
        // This call is made only when redrawing after the filter toggle.
        if (!load) {
            chartView.h();
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window flag is set before the layout is inflated into mainContent.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        B().l();
        View view = getLayoutInflater().inflate(R.layout.activity_chart_full_screen, mainContent);

        // Without a "filter" extra, filterOn keeps its default of false.
        if (getIntent().hasExtra("filter")) {
            filterOn = getIntent().getBooleanExtra("filter", false);
        }

        // The launching intent must carry "frames", because buildCharts reads its size.
        frames = getIntent().getStringArrayListExtra("frames");

        chartView = view.findViewById(R.id.chartView);
        closeButton = view.findViewById(R.id.imageViewCloseFullScreen);
        filterButton = view.findViewById(R.id.imageViewFilterChart);
        filterButton.setImageResource(filterOn ? R.mipmap.icn_filter_chart : R.mipmap.icn_unfilter_chart);

        closeButton.setOnClickListener(this);
        filterButton.setOnClickListener(this);

        // buildCharts runs last, because renderChart changes the visibility of the views found
        // above.
        buildCharts();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageViewFilterChart:
                if (filterOn) {
                    filterOn = false;
                    filterButton.setImageResource(R.mipmap.icn_unfilter_chart);
                } else {
                    filterOn = true;
                    filterButton.setImageResource(R.mipmap.icn_filter_chart);
                }
                // filterChanged stays true once the filter has been toggled, even if it is toggled
                // back.
                filterChanged = true;
                renderChart(false);
                break;
            // Returns the filter state so the caller can match it. The back key returns the same
            // extras.
            case R.id.imageViewCloseFullScreen:
                Intent i = new Intent();
                i.putExtra("filter", filterOn);
                i.putExtra("filterChange", filterChanged);
                setResult(Activity.RESULT_OK, i);
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns the same result as the close button, so the caller gets the filter state
        // either way.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent i = new Intent();
            i.putExtra("filter", filterOn);
            i.putExtra("filterChange", filterChanged);
            setResult(Activity.RESULT_OK, i);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
