/*
 * Builds the column header and lap list for the live timing screen, choosing which titles show and
 * which unit labels they carry. Those choices come from flags held by the hosting LiveActivityNew.
 * The fragment stores its header views and lists into the activity's fields. It reads hasGps,
 * hasHeartRate, hasCadence, athleteId, autoScroll and the speed unit flags, and writes the unit
 * flags back when the speed title is tapped. The row adapters also belong to the activity, and
 * this code asks them to redraw after a unit change.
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

public class LiveHeaderFragment extends Fragment {

    private LiveActivityNew activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (LiveActivityNew) getActivity();

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_live_id, null);
        activity.setCustomRegularFont(view);

        TextView pos_title = view.findViewById(R.id.pos_title);
        TextView lap_title = view.findViewById(R.id.lap_title);
        TextView time_title = view.findViewById(R.id.block_time_title);
        TextView split_title = view.findViewById(R.id.split_title);
        TextView hr_title = view.findViewById(R.id.hr_title);

        activity.totalView = view.findViewById(R.id.distance_title);
        activity.maxSpeedView = view.findViewById(R.id.textViewSpeedTitleID);
        activity.lapRecycler = view.findViewById(R.id.recyclerViewChipIds);

        activity.lapListView = view.findViewById(R.id.expandableListViewLapDataByID);

        // An athleteId that is neither empty nor "0" swaps the split column for distance and speed
        // columns; otherwise the split title shows and the other two are hidden.
        if (activity.hasGps || activity.hasHeartRate) {
            if (!activity.athleteId.equalsIgnoreCase("") && !activity.athleteId.equalsIgnoreCase("0")) {
                split_title.setVisibility(View.GONE);
                activity.totalView.setVisibility(View.VISIBLE);
                activity.maxSpeedView.setVisibility(View.VISIBLE);

                // autoScroll picks the label set: true gives meter labels with speed in m/s or
                // km/h following the unit flags, false gives yard and mile labels. With autoScroll
                // true and neither unit flag set, the speed title keeps its layout text.
                if (activity.autoScroll) {
                    activity.totalView.setText(getString(R.string.distance_title_meter));
                    if (activity.isMetersPerSec)
                        activity.maxSpeedView.setText(getString(R.string.speed_list_title_meter));
                    else if (activity.isKmPerHour)
                        activity.maxSpeedView.setText(getString(R.string.speed_list_title_km));
                } else {
                    activity.totalView.setText(getString(R.string.distance_title_yard));
                    activity.maxSpeedView.setText(getString(R.string.speed_list_title_miles));
                }

            } else {
                split_title.setVisibility(View.VISIBLE);
                activity.totalView.setVisibility(View.GONE);
                activity.maxSpeedView.setVisibility(View.GONE);
            }
        }

        // This block runs after the one above, so with both flags it takes precedence. For
        // example, hasGps and hasCadence with athleteId "0" first show the split title, and then
        // this block hides it again and shows the time and HR titles.
        if (activity.hasCadence) {
            split_title.setVisibility(View.GONE);
            time_title.setVisibility(View.VISIBLE);
            hr_title.setVisibility(View.VISIBLE);

            if (!activity.athleteId.equalsIgnoreCase("") && !activity.athleteId.equalsIgnoreCase("0")) {
                activity.totalView.setVisibility(View.VISIBLE);
                activity.totalView.setText(activity.autoScroll ? getString(R.string.distance_title_meter)
                        : getString(R.string.distance_title_yard));
            } else {
                activity.totalView.setVisibility(View.GONE);
            }
        }

        activity.maxSpeedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing unless the activity is connected. Only with autoScroll set does
                // a tap flip m/s to km/h or back, on both the speed and average titles. Both
                // adapters are redrawn either way so rows follow the current flags.
                if (activity.connected) {

                    // Toggle the speed unit between m/s and km/h
                    if (activity.autoScroll) {
                        if (activity.isMetersPerSec) {
                            activity.maxSpeedView.setText(getString(R.string.speed_list_title_km));
                            activity.avgTimeView.setText(getString(R.string.speed_list_title_km));
                            activity.isMetersPerSec = false;
                            activity.isKmPerHour = true;
                        } else if (activity.isKmPerHour) {
                            activity.maxSpeedView.setText(getString(R.string.speed_list_title_meter));
                            activity.avgTimeView.setText(getString(R.string.speed_list_title_meter));
                            activity.isMetersPerSec = true;
                            activity.isKmPerHour = false;
                        }
                    }

                    if (activity.orderAdapter != null)
                        activity.orderAdapter.notifyDataSetChanged();

                    if (activity.orderAdapter2 != null)
                        activity.orderAdapter2.notifyDataSetChanged();
                }
            }
        });

        activity.lapListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            // The last expanded group is kept inside the listener, so only one group with children
            // stays open at a time. Expanding a group without children leaves that record
            // unchanged, and on the first expand the value passed to collapseGroup is -1.
            int lastExpandedGroup = -1;

            @Override
            public void onGroupExpand(int groupPosition) {
                if (activity.orderAdapter.getChildrenCount(groupPosition) > 0) {
                    if (groupPosition != lastExpandedGroup)
                        activity.lapListView.collapseGroup(lastExpandedGroup);
                    lastExpandedGroup = groupPosition;
                }
            }
        });

        // Bold is set on all seven titles whether or not they are visible.
        pos_title.setTypeface(activity.boldTypeface);
        lap_title.setTypeface(activity.boldTypeface);
        split_title.setTypeface(activity.boldTypeface);
        activity.totalView.setTypeface(activity.boldTypeface);
        activity.maxSpeedView.setTypeface(activity.boldTypeface);
        time_title.setTypeface(activity.boldTypeface);
        hr_title.setTypeface(activity.boldTypeface);
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The hint can arrive before onCreateView, while activity is still null, hence the check.
        // When a cadence session's tab becomes visible, the activity's own header switches to show
        // best time and speed and hides lap count, distance and the empty state.
        if (activity != null && activity.hasCadence && isVisibleToUser) {
            activity.headerView.setVisibility(View.INVISIBLE);
            activity.bestTimeView.setVisibility(View.VISIBLE);
            activity.emptyStateLayout.setVisibility(View.GONE);
            activity.lapCountView.setVisibility(View.GONE);
            activity.speedView.setVisibility(View.VISIBLE);
            activity.distanceView.setVisibility(View.GONE);
        }
    }
}
