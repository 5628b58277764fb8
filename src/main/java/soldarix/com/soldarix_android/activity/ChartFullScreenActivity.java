/*
 * Shows a full-screen chart of laps and heart rate built from the string frames passed in the
 * launching intent, and hands the final filter state back to the caller. onCreate reads the
 * extras, binds the views and calls buildCharts. buildCharts parses the frames into points,
 * averages them in brackets of about ten, asks SplitBuilder for lap metrics and turns them into
 * two sets of chart points. renderChart then passes either the raw or the averaged heart rate,
 * with the matching lap set, to the static chartOptions. The filter button swaps between the two
 * sets in place, and the close button and back key return filter and filterChange.
 */
package soldarix.com.soldarix_android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.highsoft.highcharts.Common.HIColor;
import com.highsoft.highcharts.Common.HIGradient;
import com.highsoft.highcharts.Common.HIStop;

import com.highsoft.highcharts.Common.HIChartsClasses.HILine;
import com.highsoft.highcharts.Common.HIChartsClasses.HIXAxis;
import com.highsoft.highcharts.Common.HIChartsClasses.HIYAxis;
import com.highsoft.highcharts.Common.HIChartsClasses.HIOptions;
import com.highsoft.highcharts.Common.HIChartsClasses.HICredits;
import com.highsoft.highcharts.Common.HIChartsClasses.HIData;
import com.highsoft.highcharts.Common.HIChartsClasses.HILegend;
import com.highsoft.highcharts.Common.HIChartsClasses.HISeries;
import com.highsoft.highcharts.Common.HIChartsClasses.HICSSObject;
import com.highsoft.highcharts.Common.HIChartsClasses.HIBoost;
import com.highsoft.highcharts.Common.HIChartsClasses.HIBoxplot;
import com.highsoft.highcharts.Common.HIChartsClasses.HIChart;
import com.highsoft.highcharts.Common.HIChartsClasses.HILabels;
import com.highsoft.highcharts.Common.HIChartsClasses.HITitle;
import com.highsoft.highcharts.Common.HIChartsClasses.HITooltip;
import com.highsoft.highcharts.Common.HIChartsClasses.HIPlotOptions;
import com.highsoft.highcharts.Common.HIChartsClasses.HIVariwide;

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

/**
 * The point lists below are filled once by buildCharts and only read afterwards, so toggling the
 * filter never recomputes them.
 */
public class ChartFullScreenActivity extends BaseActivity implements View.OnClickListener {


    //views
    private HIChartView chartView;
    private ImageView closeButton, filterButton;

    //Values
    private ArrayList<String> frames = new ArrayList<>();
    /**
     * Pairs of {Y times 1000, X}, one per parsed point, drawn on the heart-rate line when the
     * filter is off.
     */
    private ArrayList rawPoints = new ArrayList<>();
    /**
     * One pair per bracket from the averaging loop in buildCharts: the bracket's first Y times
     * 1000 and the bracket's rounded mean X, drawn when the filter is on.
     */
    private ArrayList averagePoints = new ArrayList<>();
    /**
     * Variwide points whose tooltip shows getCount; drawn when the filter is off.
     */
    private ArrayList lapItems = new ArrayList<>();
    /**
     * Same points as lapItems except that the tooltip shows getIndex; drawn when the filter is on.
     */
    private ArrayList filteredLapItems = new ArrayList<>();
    /**
     * filterOn comes from the intent extra and flips on each filter tap; filterChanged becomes
     * true on the first tap and stays true even if the user toggles back.
     */
    private boolean filterOn = false, filterChanged = false;

    /**
     * Needs chartView and the buttons already bound, since it ends by calling renderChart.
     */
    public void buildCharts() {
        LapParser lapParser = new LapParser();
        // currentLastPos is the index where the current bracket starts, count is how many of its
        // points have been visited, pairCount is how many consecutive close neighbour steps have
        // been seen, and pairBeginIndex is where that run began.
        int step = 10, pairCount = 0, pairBeginIndex = 0, count = 0, bracketSize = 10, currentLastPos = 0;
        boolean isPair = false;
        ArrayList<Coordinate> _data = new ArrayList<>();
        ArrayList<Coordinate> _adjustedHRMs = new ArrayList<>();
        ArrayList<Integer> list = new ArrayList<>();
        // Each call's result replaces _data, so the loops below work on what parseLaps returned
        // for the final frame.
        for (int i = 0; i < frames.size(); i++) {
            _data = lapParser.parseLaps(frames.get(i));
        }
        for (int i = 0; i < _data.size(); i++) {
            // Y/60*60000 equals Y times 1000, so 2.5 becomes 2500, the millisecond value the
            // datetime x axis reads.
            rawPoints.add(new Number[]{_data.get(i).getY() / 60.0F * 60000.0F, _data.get(i).getX()});
        }
        // Number of full brackets of ten; for example, 22 points give 2.
        int _rounded = _data.size() / 10;

        for (int i = 0; i < _data.size(); i++) {

            // Brackets can only start on multiples of ten.
            if (i % step == 0) {
                if (_data.size() > 10) {
                    // At the start of the last full bracket, a remainder of 0 to 2 points is
                    // folded into it. With 22 points, _rounded is 2, i is 10 and bracketSize
                    // becomes 12, so indices 10 to 21 form one bracket rather than leaving a
                    // bracket of two. With a remainder of 3 or more, the leftover points form
                    // their own short bracket, which the last-index test below closes.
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

                // Normal bracket start; once bracketSize has grown past 10 this is skipped, so the
                // enlarged final bracket is not split at the next multiple of ten.
                if (i % bracketSize == 0 && bracketSize == 10) {
                    list = new ArrayList<>();
                    currentLastPos = i;
                    count = 0;
                    isPair = false;
                }

            }
            count++;
            // Only the first bracketSize-1 points of a bracket are compared with their successor,
            // so no comparison crosses a bracket boundary and the very last data point is never
            // compared.
            if (count <= bracketSize - 1 && i < _data.size() - 1) {

                // Neighbours whose truncated X values differ by at most 10 extend the current run;
                // two such steps, meaning three close points, set isPair for the bracket.
                if ((((int) _data.get(i).getX()) - (int) _data.get(i + 1).getX() >= -10) && ((int) _data.get(i).getX()) - (int) _data.get(i + 1).getX() <= 10) {
                    pairCount++;
                    if (pairCount == 2) {
                        isPair = true;
                    }
                } else {
                    // A jump closes the run: if it had at least three points, their X values from
                    // pairBeginIndex through i join the bracket list. For example, with 70, 72,
                    // 74, 120 the jump after 74 adds 70, 72 and 74.
                    if (pairCount >= 2) {
                        while (pairBeginIndex <= i) {
                            list.add((int) _data.get(pairBeginIndex).getX());
                            pairBeginIndex++;
                        }
                    }
                    // On the bracket's second-to-last point, the next run would begin at the
                    // bracket's last point, so it is moved on to i+2, the first point of the next
                    // bracket.
                    if (count == bracketSize - 1) {
                        pairBeginIndex = i + 2;
                    } else {
                        pairBeginIndex = i + 1;
                    }
                    pairCount = 0;

                }


            }
            // A bracket ends after bracketSize points or at the last data point, and then yields
            // at most one averaged point.
            if (count == bracketSize || i == _data.size() - 1) {
                if (pairBeginIndex != i) {
                    if (pairCount >= 2) {
                        while (pairBeginIndex <= i) {
                            list.add((int) _data.get(pairBeginIndex).getX());
                            pairBeginIndex++;
                        }
                    }
                    // When the bracket has no run of three close points, every point in it is
                    // averaged instead.
                    if (!isPair) {
                        for (int x = currentLastPos; x <= i; x++) {
                            list.add((int) _data.get(x).getX());
                        }
                    }
                    int sum = 0;
                    for (int j = 0; j < list.size(); j++) {
                        sum = sum + list.get(j);
                    }
                    // Mean rounded to the nearest int; for example, 70, 72 and 74 give 72.
                    int roundOff = Math.round((sum / (float) list.size()));
                    Coordinate coordinate = new Coordinate();
                    coordinate.setX(roundOff);
                    // The averaged point takes the Y of the bracket's first point.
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
        // SplitBuilder receives both the parsed points and the bracket averages; buildSplits gets
        // true only for the first frame, and the list from the last frame is kept.
        SplitBuilder splitBuilder = new SplitBuilder(_data, _adjustedHRMs);
        ArrayList<RunMetrics> metricsLinkedList = new ArrayList<>();
        for (int i = 0; i < frames.size(); i++) {
            metricsLinkedList = splitBuilder.buildSplits(frames.get(i), i == 0 ? true : false);
        }

        // Green stops for active metrics and blue for the rest below, each fading from full to 0.4
        // opacity.
        LinkedList<HIStop> colour = new LinkedList<>();
        colour.add(new HIStop(0f, HIColor.initWithRGBA(0, 204, 0, 1d)));
        colour.add(new HIStop(1f, HIColor.initWithRGBA(0, 204, 0, 0.4)));

        LinkedList<HIStop> colour2 = new LinkedList<>();
        colour2.add(new HIStop(0f, HIColor.initWithRGBA(51, 153, 255, 1d)));
        colour2.add(new HIStop(1f, HIColor.initWithRGBA(51, 153, 255, 0.4d)));
        // x is distance times 1000, and y and z are speed times 1000; in a variwide series z sets
        // the column width, so a higher speed gives a taller and wider column. The HTML name is
        // what the series tooltip shows through {point.name}.
        for (int i = 0; i < metricsLinkedList.size(); i++) {
            HIData chartPoint = new HIData();
            if (metricsLinkedList.get(i).isActive()) {
                chartPoint.setX(metricsLinkedList.get(i).getDistance() / 60.0F * 60000.0F);
                chartPoint.setY(metricsLinkedList.get(i).getSpeed() / 60.0F * 60000.0F);
                chartPoint.setZ(metricsLinkedList.get(i).getSpeed() / 60.0F * 60000.0F);
                HIGradient gradient = new HIGradient();
                chartPoint.setColor(HIColor.initWithLinearGradient(gradient, colour));
                chartPoint.setName("<b>" + getString(R.string.break_time) + ": </b>" + metricsLinkedList.get(i).getUnit() + "<br><b>" + getString(R.string.hr_avg_title) + ": </b>" + metricsLinkedList.get(i).getCount());

            } else {
                chartPoint.setX(metricsLinkedList.get(i).getDistance() / 60.0F * 60000.0F);
                chartPoint.setY(metricsLinkedList.get(i).getSpeed() / 60.0F * 60000.0F);
                chartPoint.setZ(metricsLinkedList.get(i).getSpeed() / 60.0F * 60000.0F);
                HIGradient gradient = new HIGradient();
                chartPoint.setColor(HIColor.initWithLinearGradient(gradient, colour2));
                chartPoint.setName("<b>" + getString(R.string.lap_time) + ": </b>" + metricsLinkedList.get(i).getUnit() + "<br><b>" + getString(R.string.hr_avg_title) + ": </b>" + metricsLinkedList.get(i).getCount());
            }
            lapItems.add(chartPoint);

        }

        // Same points again, with getIndex in place of getCount in the tooltip.
        for (int i = 0; i < metricsLinkedList.size(); i++) {
            HIData chartPoint = new HIData();
            if (metricsLinkedList.get(i).isActive()) {
                chartPoint.setX(metricsLinkedList.get(i).getDistance() / 60.0F * 60000.0F);
                chartPoint.setY(metricsLinkedList.get(i).getSpeed() / 60.0F * 60000.0F);
                chartPoint.setZ(metricsLinkedList.get(i).getSpeed() / 60.0F * 60000.0F);
                HIGradient gradient = new HIGradient();
                chartPoint.setColor(HIColor.initWithLinearGradient(gradient, colour));
                chartPoint.setName("<b>" + getString(R.string.break_time) + ": </b>" + metricsLinkedList.get(i).getUnit() + "<br><b>" + getString(R.string.hr_avg_title) + ": </b>" + metricsLinkedList.get(i).getIndex());

            } else {
                chartPoint.setX(metricsLinkedList.get(i).getDistance() / 60.0F * 60000.0F);
                chartPoint.setY(metricsLinkedList.get(i).getSpeed() / 60.0F * 60000.0F);
                chartPoint.setZ(metricsLinkedList.get(i).getSpeed() / 60.0F * 60000.0F);
                HIGradient gradient = new HIGradient();
                chartPoint.setColor(HIColor.initWithLinearGradient(gradient, colour2));
                chartPoint.setName("<b>" + getString(R.string.lap_time) + ": </b>" + metricsLinkedList.get(i).getUnit() + "<br><b>" + getString(R.string.hr_avg_title) + ": </b>" + metricsLinkedList.get(i).getIndex());
            }

            filteredLapItems.add(chartPoint);

        }

        // true skips reload, because the options are being set on the view for the first time
        // here.
        renderChart(true);

    }

    /**
     * Filter on draws filteredLapItems with averagePoints, and filter off draws lapItems with
     * rawPoints. load is true only from buildCharts; filter taps pass false so the existing view
     * reloads with the new options.
     */
    public void renderChart(boolean load) {

        // variwide is needed for the lap series and boost for the heart-rate line.
        ArrayList<String> depend = new ArrayList<>(Arrays.asList("variwide", "boost"));
        chartView.plugins = depend;
        // noLaps is read from lapItems even when the filtered set is drawn; both lists are built
        // from the same metrics and have the same length.
        HIOptions options = chartOptions(this, filterOn, filterOn ? filteredLapItems : lapItems, lapItems.size() == 0,
                !filterOn ? rawPoints : averagePoints);

        chartView.setOptions(options);
        chartView.setVisibility(View.VISIBLE);
        filterButton.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.VISIBLE);
        if (!load) {
            chartView.reload();
        }


    }

    /**
     * The heart-rate chart's options: the laps as a variwide series and the heart rate as a line
     * on a second axis. The session details screen draws the same chart.
     */
    static HIOptions chartOptions(Context context, boolean filterOn, ArrayList laps, boolean noLaps, ArrayList heartRate) {
        HICSSObject style = new HICSSObject();
        style.setColor("#E0E0E3");
        HIOptions options = new HIOptions();
        HILegend legend = new HILegend();
        legend.setEnabled(false);
        options.setLegend(legend);

        // GPU translations are on for the boost module; the line series sets its own boost
        // threshold below.
        HIBoost chartNavigation = new HIBoost();
        chartNavigation.setUseGPUTranslations(true);
        options.setBoost(chartNavigation);

        HIChart chartAxisOptions = new HIChart();
        // Zooming is along x only, with panning enabled.
        chartAxisOptions.setZoomType("x");
        chartAxisOptions.setPanning(true);
        chartAxisOptions.setBackgroundColor(HIColor.initWithName("black"));
        options.setChart(chartAxisOptions);


        HICredits credits = new HICredits();
        credits.setEnabled(false);
        options.setCredits(credits);

        HITitle builder = new HITitle();
        builder.setStyle(style);
        // The title follows filterOn; the caller hands in the data sets that go with it.
        builder.setText(filterOn ? context.getString(R.string.with_filter) : context.getString(R.string.without_filter));
        options.setTitle(builder);

        HIPlotOptions lines = new HIPlotOptions();
        HIBoxplot lineStyle = new HIBoxplot();
        lineStyle.setFillColor("#E0E0E3");
        lines.setBoxplot(lineStyle);
        options.setPlotOptions(lines);

        HIXAxis xAxis = new HIXAxis();
        // x values are the products of times 1000 made in buildCharts, read here as milliseconds.
        xAxis.setType("datetime");
        xAxis.setStartOnTick(false);
        HILabels labelStyle = new HILabels();
        labelStyle.setStyle(style);
        xAxis.setLabels(labelStyle);

        options.setXAxis(new ArrayList<>(Collections.singletonList(xAxis)));

        // Axis for laps
        HIYAxis axis = new HIYAxis();
        // Lap axis, index 0; it is also datetime because the speeds were scaled by 1000.
        axis.setType("datetime");

        HITitle builder4 = new HITitle();
        builder4.setStyle(style);
        builder4.setText(context.getString(R.string.lap));
        axis.setTitle(builder4);

        axis.setGridLineWidth(0.5);

        axis.setGridLineColor(HIColor.initWithRGB(167, 167, 167));

        axis.setStartOnTick(false);

        HILabels labelStyle3 = new HILabels();
        labelStyle3.setStyle(style);
        axis.setLabels(labelStyle3);

        // Axis for heart rate
        HIYAxis axis2 = new HIYAxis();
        // Heart-rate axis, index 1, fixed to 0 to 255 and drawn on the opposite side.
        axis2.setMin(0);
        axis2.setMax(255);


        axis2.setGridLineWidth(0);

        axis2.setOpposite(true);

        HITitle builder6 = new HITitle();
        builder6.setStyle(style);
        builder6.setText(context.getString(R.string.hr));
        axis2.setTitle(builder6);

        HILabels labelStyle5 = new HILabels();
        labelStyle5.setStyle(style);
        axis2.setLabels(labelStyle5);

        options.setYAxis(new ArrayList<>(Arrays.asList(axis, axis2)));


        HISeries series = new HIVariwide();
        series.setName(context.getString(R.string.lap));
        series.setType("variwide");
        // laps holds HIData points whose tooltip is the HTML name built in buildCharts.
        series.setData(laps);
        series.setBorderColor(HIColor.initWithName("black"));

        HITooltip dataLabels1 = new HITooltip();
        dataLabels1.setHeaderFormat("");
        dataLabels1.setPointFormat("{point.name}");
        dataLabels1.setFollowTouchMove(false);
        series.setTooltip(dataLabels1);

        if (noLaps) {
            // With no lap points the series gets a threshold of 1e-6 instead of the default.
            series.setThreshold(1e-6);
        }


        HISeries series2 = new HILine();

        series2.setName(context.getString(R.string.heart_rate));
        series2.setData(heartRate);

        // Boosting applies to this line only above 500000 points.
        series2.setBoostThreshold(500000);

        // Index 1 places the line on axis2, the 0 to 255 heart-rate axis.
        series2.setYAxis(1);

        series2.setColor(HIColor.initWithRGB(236, 29, 37));

        HITooltip dataLabels = new HITooltip();
        dataLabels.setHeaderFormat("");
        dataLabels.setPointFormat("<b>" + context.getString(R.string.hr) + "</b>" + " {point.y}");
        dataLabels.setFollowTouchMove(false);
        series2.setTooltip(dataLabels);

        options.setSeries(new ArrayList<>(Arrays.asList(series, series2)));

        // The chart-wide tooltip also ignores touch moves, like the per-series ones.
        HITooltip dataLabels3 = new HITooltip();
        dataLabels3.setFollowTouchMove(false);
        options.setTooltip(dataLabels3);
        return options;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-screen window with the action bar hidden; the layout is inflated into the base
        // class's mainContent.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().hide();
        View view = getLayoutInflater().inflate(R.layout.activity_chart_full_screen, mainContent);

        // filterOn keeps its false default unless the caller passed a value.
        if (getIntent().hasExtra("filter")) {
            filterOn = getIntent().getBooleanExtra("filter", false);
        }

        // Must be set before buildCharts, which iterates over frames.
        frames = getIntent().getStringArrayListExtra("frames");

        chartView = view.findViewById(R.id.chartView);
        closeButton = view.findViewById(R.id.imageViewCloseFullScreen);
        filterButton = view.findViewById(R.id.imageViewFilterChart);
        // The icon reflects the starting filter state.
        filterButton.setImageResource(filterOn ? R.mipmap.icn_filter_chart : R.mipmap.icn_unfilter_chart);

        closeButton.setOnClickListener(this);
        filterButton.setOnClickListener(this);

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
                // Set on every tap, so the caller learns that the filter was touched even if it
                // ends where it started.
                filterChanged = true;
                renderChart(false);
                break;
            case R.id.imageViewCloseFullScreen:
                // The caller gets the final filter state and whether it was ever toggled.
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
        // Back sends the same result as the close button before the default key handling runs.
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
