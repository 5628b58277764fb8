/*
 * Shows the live state of a run on the watch: the chip ID with its link or scanning state, the
 * latest lap and split text, a battery icon, and a scrolling bar chart with one bar per lap. Most
 * widgets are public fields that RunActivity writes directly, so they stay null until onCreateView
 * has bound them. The chart always holds one data set at index 0: addData creates it, clearChart
 * recreates it and addCents appends to it. The hosting activity must be a RunActivity, because its
 * chip ID is shown when the view is created.
 */
package soldarix.com.soldarix_android.run;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;

import soldarix.com.soldarix_android.R;

import java.util.ArrayList;

public class MainFragment extends Fragment{

    private static final String TAG_LOG = MainFragment.class.getSimpleName();


    /**
     * Bound in onCreateView and written by RunActivity from each new frame or reset.
     */
    public TextView mLap;
    public TextView mId;
    public TextView mSplit;
    public BarChart mChart;
    public ProgressBar mProg;
    public ImageView mImg;
    public ImageView mBatState;


    @Override
    public View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container,
            Bundle savedInstanceState) {
        final View mainView = inflater.inflate(R.layout.main_view, container, false);
        mLap = mainView.findViewById(R.id.lap);
        mId = mainView.findViewById(R.id.id);
        mSplit = mainView.findViewById(R.id.split);
        mChart = mainView.findViewById(R.id.chart);
        mProg = mainView.findViewById(R.id.scan_progress);
        mImg = mainView.findViewById(R.id.linked);
        mBatState = mainView.findViewById(R.id.batstate);

        addData();
        // Starts in the linked, not-scanning look with the chip ID read from preferences; the cast
        // fails if another activity hosts this fragment.
        setId(((RunActivity)getActivity()).mChipId, false);
        return mainView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 2 makes RunActivity re-read its vibration and chip ID preferences.
        if (requestCode == 2){
            ((RunActivity)getActivity()).readPrefs();
        }
    }

    /**
     * Stores the page number as the num argument.
     */
    static MainFragment newInstance(int page) {
        Bundle args = new Bundle();
        args.putInt("num", page);
        MainFragment fragment = new MainFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Replaces the chart data with a new empty data set and no X labels, then applies the styling;
     * each call discards all existing bars.
     */
    private void addData() {
        final ArrayList<BarEntry> dataset = new ArrayList<>();
        BarDataSet set1 = new BarDataSet(dataset, "Dataset 1");
        set1.setDrawValues(false);
        final ArrayList<String> xAxisLabels = new ArrayList<>();
        BarData data = new BarData(xAxisLabels, set1);
        data.setValueTextSize(9f);
        data.setValueTextColor(Color.GRAY);
        mChart.setData(data);
        mChart.highlightValues(null);
        mChart.setDescription("");
        mChart.getAxisLeft().setDrawLabels(false);
        mChart.getAxisRight().setDrawLabels(false);
        mChart.getXAxis().setDrawLabels(true);
        mChart.getXAxis().setTextSize(8f);
        mChart.getXAxis().setTextColor(Color.GRAY);
        mChart.getLegend().setEnabled(false);
        mChart.getAxisLeft().setDrawGridLines(false);
        mChart.getAxisRight().setDrawGridLines(false);
        mChart.getXAxis().setDrawGridLines(false);
        mChart.getXAxis().removeAllLimitLines();
        mChart.getAxisRight().setDrawAxisLine(false);
        mChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        mChart.setDrawBorders(false);

        // At most 10 bars are in view at once; addCents scrolls so that the newest bar stays
        // inside this window.
        mChart.setMaxVisibleValueCount(10);
        mChart.setVisibleXRangeMaximum(10);
        mChart.setScaleEnabled(false);
        mChart.getAxisLeft().setAxisMinValue(0f);
        // Left axis labels are switched off above, and this formatter supplies no text for them
        // either.
        mChart.getAxisLeft().setValueFormatter(new YAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, YAxis yAxis) {
                return null;
            }
        });

        mChart.invalidate();
    }

    /**
     * Resets the chart by building a new empty data set through addData.
     */
    public void clearChart() {
        BarDataSet s = (BarDataSet) mChart.getData().getDataSetByIndex(0);
        addData();
    }



    /**
     * Appends one bar of height cents, labelled with its 1-based lap number, then scrolls to it.
     * Example: with 3 bars, count is 3, the label is 4, the entry goes at X index 3, and
     * moveViewToX(3) brings the new bar into the 10-bar window.
     */
    public void addCents(float cents) {

        BarData data = mChart.getData();
        BarDataSet set = (BarDataSet)data.getDataSetByIndex(0);
        if (data != null) {
            int count = data.getXValCount();
            data.addXValue(String.valueOf(count + 1));
            set.getEntryCount();
            // The X index is the current entry count, so each bar lines up with the label added
            // just before it.
            data.addEntry(new BarEntry(cents, set.getEntryCount()), 0);

            mChart.setMaxVisibleValueCount(10);
            mChart.setVisibleXRangeMaximum(10);
            mChart.moveViewToX(count);

            // notifyDataSetChanged recomputes the chart's ranges from the new entry before
            // invalidate redraws.
            mChart.notifyDataSetChanged();
            mChart.invalidate();
        }

    }

    /**
     * When scanning is true, the progress bar shows, the ID turns smaller and silver, and the link
     * icon is hidden; when false, progress is hidden and a larger ID shows with the link icon.
     */
    public void setId(String deviceId, boolean scanning){
        mId.setText(deviceId);
        mImg.setImageDrawable(this.getResources().getDrawable(R.drawable.linked));

        if (scanning){
            mProg.setVisibility(View.VISIBLE);
            mId.setTextColor(this.getResources().getColor(R.color.silver));
            mId.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            mImg.setVisibility(View.GONE);
        } else {
            mProg.setVisibility(View.GONE);
            mId.setTextColor(this.getResources().getColor(R.color.WhiteSmoke));
            mId.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            mImg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Gives the same look as setId with scanning false, but shows the broadcast icon in place of
     * the link icon.
     */
    public void setBroadcast(String iD){
        mId.setText(iD);
        mProg.setVisibility(View.GONE);
        mId.setTextColor(this.getResources().getColor(R.color.WhiteSmoke));
        mId.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        mImg.setVisibility(View.VISIBLE);
        mImg.setImageDrawable(this.getResources().getDrawable(R.drawable.broadcast));

    }

}
