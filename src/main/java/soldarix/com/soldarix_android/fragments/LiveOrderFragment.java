/*
 * Builds the lap-order page inside LiveActivityNew and hands its key views to that activity. The
 * distance and speed column titles and the lap ExpandableListView are stored in activity fields,
 * so activity code can fill and change them. Which column titles show depends on activity flags
 * read once in onCreateView: hasGps and hasHeartRate, athleteId, autoScroll and the two speed-unit
 * flags, with hasCadence applied last. Tapping the speed title flips the shared unit flags and
 * redraws both order adapters. When the page becomes visible for a cadence session,
 * setUserVisibleHint reshapes header views that the activity owns.
 */
package soldarix.com.soldarix_android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ch.myfreelap.R;

import soldarix.com.soldarix_android.activity.LiveActivityNew;

public class LiveOrderFragment extends Fragment {

    /**
     * Set in onCreateView and null until then, which setUserVisibleHint checks for.
     */
    private LiveActivityNew activity;

    public LiveOrderFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast assumes the host is always LiveActivityNew; any other host throws
        // ClassCastException here.
        activity = (LiveActivityNew) getActivity();
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_live_order, null);
        activity.setCustomRegularFont(v);

        final TextView effective_training_title = (TextView) v.findViewById(R.id.effective_training_title);
        final TextView hr_title = (TextView) v.findViewById(R.id.hr_title);
        final TextView split_title = (TextView) v.findViewById(R.id.split_title);
        // These two views are stored on the activity because the click handler below and activity
        // code both change their text and visibility.
        activity.minTimeView = (TextView) v.findViewById(R.id.distance_title);
        activity.avgTimeView= (TextView) v.findViewById(R.id.textViewSpeedTitle);

        activity.currentLapListView = (ExpandableListView) v.findViewById(R.id.expandableListViewLapData);
        if (activity.hasGps || activity.hasHeartRate) {
            // A blank or "0" athleteId shows the split column instead of distance and speed; any
            // other id shows distance and speed with unit-specific titles.
            if (activity.athleteId.equalsIgnoreCase("") || activity.athleteId.equalsIgnoreCase("0")) {
                split_title.setVisibility(View.VISIBLE);
                activity.minTimeView.setVisibility(View.GONE);
                activity.avgTimeView.setVisibility(View.GONE);
            } else {
                split_title.setVisibility(View.GONE);
                activity.minTimeView.setVisibility(View.VISIBLE);
                activity.avgTimeView.setVisibility(View.VISIBLE);
                // autoScroll selects the metric titles, otherwise yard and mile titles; if neither
                // the m/s nor the km/h flag is set, the speed title keeps its layout text.
                if (activity.autoScroll) {
                    activity.minTimeView.setText(getString(R.string.distance_title_meter));

                    if (activity.isMetersPerSec) activity.avgTimeView.setText(getString(R.string.speed_list_title_meter));
                    else if (activity.isKmPerHour)
                        activity.avgTimeView.setText(getString(R.string.speed_list_title_km));

                } else {
                    activity.minTimeView.setText(getString(R.string.distance_title_yard));
                    activity.avgTimeView.setText(getString(R.string.speed_list_title_miles));
                }
            }
        }

        // Runs after the block above, so for cadence sessions the split title is hidden even if it
        // was just made visible.
        if (activity.hasCadence) {
            split_title.setVisibility(View.GONE);
            effective_training_title.setVisibility(View.GONE);
            hr_title.setVisibility(View.VISIBLE);
        }

        // Tapping the speed title switches metric speed units between m/s and km/h
        activity.avgTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing happens while disconnected. With autoScroll on, each tap swaps the
                // units: isMetersPerSec true becomes isKmPerHour true and both speed titles read
                // km/h, and the next tap swaps back. Both adapters are refreshed on every
                // connected tap so rows redraw with the current flags.
                if (activity.connected) {
                    if (activity.autoScroll) {
                        if (activity.isMetersPerSec) {
                            activity.avgTimeView.setText(getString(R.string.speed_list_title_km));
                            activity.maxSpeedView.setText(getString(R.string.speed_list_title_km));
                            activity.isMetersPerSec = false;
                            activity.isKmPerHour = true;
                        } else if (activity.isKmPerHour) {
                            activity.avgTimeView.setText(getString(R.string.speed_list_title_meter));
                            activity.maxSpeedView.setText(getString(R.string.speed_list_title_meter));
                            activity.isMetersPerSec = true;
                            activity.isKmPerHour = false;
                        }
                    }
                    if (activity.orderAdapter2 != null) activity.orderAdapter2.notifyDataSetChanged();
                    if (activity.orderAdapter != null) activity.orderAdapter.notifyDataSetChanged();
                }
            }
        });

        // Keeps only one group expanded at a time
        activity.currentLapListView.setOnGroupExpandListener(new  ExpandableListView.OnGroupExpandListener() {
            // State kept inside the listener, where -1 means no group expanded yet. Expanding
            // group 2 then group 5 collapses 2 and stores 5; re-expanding the stored group skips
            // the collapse.
            int lastExpandedGroup = -1;
            @Override
            public void onGroupExpand(int i) {
                if (i != lastExpandedGroup)
                    activity.currentLapListView.collapseGroup(lastExpandedGroup);
                lastExpandedGroup = i;
            }
        });

        ((TextView) v.findViewById(R.id.pos_title)).setTypeface(activity.boldTypeface);
        ((TextView) v.findViewById(R.id.id_title)).setTypeface(activity.boldTypeface);
        ((TextView) v.findViewById(R.id.lap_title)).setTypeface(activity.boldTypeface);
        (split_title).setTypeface(activity.boldTypeface);
        activity.minTimeView.setTypeface(activity.boldTypeface);
        activity.avgTimeView.setTypeface(activity.boldTypeface);
        (effective_training_title).setTypeface(activity.boldTypeface);
        (hr_title).setTypeface(activity.boldTypeface);


        return v;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Can be called before onCreateView, hence the null check; the header changes only for
        // cadence sessions and only when the page turns visible.
        if (activity != null && activity.hasCadence && isVisibleToUser) {
            // Shows lap count and distance in place of speed and best time; bestTimeView is made
            // INVISIBLE rather than GONE, so it still keeps its space.
            activity.headerView.setVisibility(View.VISIBLE);
            activity.bestTimeView.setVisibility(View.INVISIBLE);
            activity.emptyStateLayout.setVisibility(View.GONE);
            activity.lapCountView.setVisibility(View.VISIBLE);
            activity.speedView.setVisibility(View.GONE);
            activity.distanceView.setVisibility(View.VISIBLE);
        }

    }

}
