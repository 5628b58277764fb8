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

/**
 * Lap-order tab of the live screen. It must be hosted by LiveActivityNew, and it stores its header
 * views and list on that activity so the activity and its adapters can update them.
 */
public class LiveOrderFragment extends Fragment {

    private LiveActivityNew activity;

    public LiveOrderFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Throws ClassCastException if the host is not a LiveActivityNew.
        activity = (LiveActivityNew) getActivity();
        // Inflated without a parent, so the fragment manager attaches the returned view to the
        // container.
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_live_order, null);
        activity.setCustomRegularFont(v);

        final TextView effective_training_title = (TextView) v.findViewById(R.id.effective_training_title);
        final TextView hr_title = (TextView) v.findViewById(R.id.hr_title);
        final TextView split_title = (TextView) v.findViewById(R.id.split_title);
        // These activity fields are replaced each time the view is recreated, so the activity
        // always points at the current tab's views.
        activity.distanceTitle = (TextView) v.findViewById(R.id.distance_title);
        activity.speedTitle= (TextView) v.findViewById(R.id.textViewSpeedTitle);

        activity.lapListView = (ExpandableListView) v.findViewById(R.id.expandableListViewLapData);
        if (activity.isTrainingMode || activity.isRaceMode) {
            // An empty or "0" distance means no distance is set: show split times instead of
            // distance and speed. The distance must not be null here.
            if (activity.distance.equalsIgnoreCase("") || activity.distance.equalsIgnoreCase("0")) {
                split_title.setVisibility(View.VISIBLE);
                activity.distanceTitle.setVisibility(View.GONE);
                activity.speedTitle.setVisibility(View.GONE);
            } else {
                split_title.setVisibility(View.GONE);
                activity.distanceTitle.setVisibility(View.VISIBLE);
                activity.speedTitle.setVisibility(View.VISIBLE);
                if (activity.isMetric) {
                    activity.distanceTitle.setText(getString(R.string.distance_title_meter));

                    // In metric mode, if neither speed flag is set, the speed title keeps its
                    // layout text.
                    if (activity.isSpeedInMeterPerSecond) activity.speedTitle.setText(getString(R.string.speed_list_title_meter));
                    else if (activity.isSpeedInKmPerHour)
                        activity.speedTitle.setText(getString(R.string.speed_list_title_km));

                } else {
                    activity.distanceTitle.setText(getString(R.string.distance_title_yard));
                    activity.speedTitle.setText(getString(R.string.speed_list_title_miles));
                }
            }
        }

        // Runs after the training/race block, so heart-rate mode always hides the split title even
        // if it was just made visible.
        if (activity.isHeartRateMode) {
            split_title.setVisibility(View.GONE);
            effective_training_title.setVisibility(View.GONE);
            hr_title.setVisibility(View.VISIBLE);
        }

        // Tapping the speed title switches metric speed units between m/s and km/h
        activity.speedTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The unit flags only flip in metric mode. The adapters are refreshed either way,
                // so any list that reads these flags redraws.
                if (activity.isSpeedToggleEnabled) {
                    if (activity.isMetric) {
                        if (activity.isSpeedInMeterPerSecond) {
                            activity.speedTitle.setText(getString(R.string.speed_list_title_km));
                            // The list's own speed title is kept in step with this header.
                            activity.speedListTitle.setText(getString(R.string.speed_list_title_km));
                            activity.isSpeedInMeterPerSecond = false;
                            activity.isSpeedInKmPerHour = true;
                        } else if (activity.isSpeedInKmPerHour) {
                            activity.speedTitle.setText(getString(R.string.speed_list_title_meter));
                            activity.speedListTitle.setText(getString(R.string.speed_list_title_meter));
                            activity.isSpeedInMeterPerSecond = true;
                            activity.isSpeedInKmPerHour = false;
                        }
                    }
                    if (activity.lapListAdapter != null) activity.lapListAdapter.notifyDataSetChanged();
                    if (activity.rankingListAdapter != null) activity.rankingListAdapter.notifyDataSetChanged();
                }
            }
        });

        // Keeps only one group expanded at a time
        activity.lapListView.setOnGroupExpandListener(new  ExpandableListView.OnGroupExpandListener() {
            // Per-listener state, so it resets whenever the view is recreated.
            int lastExpandedGroup = -1;
            @Override
            public void onGroupExpand(int i) {
                // Re-expanding the group already tracked does not collapse it.
                if (i != lastExpandedGroup)
                    activity.lapListView.collapseGroup(lastExpandedGroup);
                lastExpandedGroup = i;
            }
        });

        ((TextView) v.findViewById(R.id.pos_title)).setTypeface(activity.titleTypeface);
        ((TextView) v.findViewById(R.id.id_title)).setTypeface(activity.titleTypeface);
        ((TextView) v.findViewById(R.id.lap_title)).setTypeface(activity.titleTypeface);
        (split_title).setTypeface(activity.titleTypeface);
        activity.distanceTitle.setTypeface(activity.titleTypeface);
        activity.speedTitle.setTypeface(activity.titleTypeface);
        (effective_training_title).setTypeface(activity.titleTypeface);
        (hr_title).setTypeface(activity.titleTypeface);


        return v;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // This can be called before onCreateView, when activity is still null. Only heart-rate
        // mode switches the shared headers to the order layout when this tab becomes visible.
        if (activity != null && activity.isHeartRateMode && isVisibleToUser) {
            activity.liveHeader.setVisibility(View.VISIBLE);
            activity.rankingHeader.setVisibility(View.INVISIBLE);
            activity.rankingActions.setVisibility(View.GONE);
            activity.orderHeader.setVisibility(View.VISIBLE);
            activity.studentHeader.setVisibility(View.GONE);
            activity.orderActions.setVisibility(View.VISIBLE);
        }

    }

}
