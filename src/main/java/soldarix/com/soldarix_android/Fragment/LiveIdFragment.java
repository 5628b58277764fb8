/*
 * Sets up the by-chip-ID tab of LiveActivityNew. It inflates the tab, hands its header and list
 * views to the host activity, and chooses which column headers show from the connected device type
 * and the selected distance. Lap data and adapters live in the host. This fragment only toggles
 * header visibility, the speed unit, single-group expansion and bold header fonts.
 * setUserVisibleHint later adjusts views shared with other tabs when this tab comes into view in
 * swim mode.
 */
package soldarix.com.soldarix_android.Fragment;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import soldarix.com.soldarix_android.Constant.Constant;
import soldarix.com.soldarix_android.R;
import soldarix.com.soldarix_android.activity.LiveActivityNew;

public class LiveIdFragment extends Fragment{

    View view;
    LiveActivityNew activity;
    /**
     * These headers are kept on the fragment, while the split, distance and speed headers are
     * stored on the activity so other code can reach them.
     */
    TextView block_time_title,hr_title, lap_title, pos_title;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        activity = (LiveActivityNew) getActivity();
        view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_live_id,null);
        activity.setCustomRegularFont(view);

        pos_title = (TextView) view.findViewById(R.id.pos_title);
        lap_title = (TextView) view.findViewById(R.id.lap_title);
        block_time_title = (TextView) view.findViewById(R.id.block_time_title);
        hr_title = (TextView) view.findViewById(R.id.hr_title);
        activity.split_titleID = (TextView) view.findViewById(R.id.split_title);
        activity.distance_titleID = (TextView) view.findViewById(R.id.distance_title);
        activity.textViewSpeedTitleID = (TextView) view.findViewById(R.id.textViewSpeedTitleID);
        activity.recyclerViewChipIds = (RecyclerView) view.findViewById(R.id.recyclerViewChipIds);
        activity.expandableListViewLapDataByID = (ExpandableListView) view.findViewById(R.id.expandableListViewLapDataByID);

        // For relay or FxChip devices, an empty or "0" DistanceSelected shows the split column.
        // Any other distance shows the distance and speed columns, with the speed header in the
        // unit chosen by isMeterPerSec.
        if(activity.isRelayConnect || activity.isFxChipConnect){
            if (activity.DistanceSelected.equalsIgnoreCase("") || activity.DistanceSelected.equalsIgnoreCase("0")) {
                activity.split_titleID.setVisibility(View.VISIBLE);
                activity.distance_titleID.setVisibility(View.GONE);
                activity.textViewSpeedTitleID.setVisibility(View.GONE);
            } else {
                activity.split_titleID.setVisibility(View.GONE);
                activity.distance_titleID.setVisibility(View.VISIBLE);
                activity.textViewSpeedTitleID.setVisibility(View.VISIBLE);
                if(activity.isMeterPerSec) {
                  activity.textViewSpeedTitleID.setText(getString(R.string.speed_list_title_meter));
                }else{
                  activity.textViewSpeedTitleID.setText(getString(R.string.speed_list_title_km));
                }
            }
        }

        // Swim mode is checked after the block above, so when both apply its settings win. The
        // split column is hidden, block time and heart rate are shown, and distance is shown only
        // for a distance other than empty or "0".
        if(activity.isFxSwimConnect) {
            activity.split_titleID.setVisibility(View.GONE);
            block_time_title.setVisibility(View.VISIBLE);
            hr_title.setVisibility(View.VISIBLE);

            if(activity.DistanceSelected.equalsIgnoreCase("") || activity.DistanceSelected.equalsIgnoreCase("0"))
                activity.distance_titleID.setVisibility(View.GONE);
            else
                activity.distance_titleID.setVisibility(View.VISIBLE);
        }

        // Tapping the speed header flips isMeterPerSec only while Constant.mConnected is true. It
        // relabels both this header and the activity's textViewSpeedTitle, then refreshes both
        // expandable adapters so their rows redraw in the new unit.
        activity.textViewSpeedTitleID.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Constant.mConnected) {
                    if (activity.isMeterPerSec) {
                        activity.textViewSpeedTitleID.setText(getString(R.string.speed_list_title_km));
                        activity.textViewSpeedTitle.setText(getString(R.string.speed_list_title_km));
                        activity.isMeterPerSec = false;
                    } else {
                        activity.textViewSpeedTitleID.setText(getString(R.string.speed_list_title_meter));
                        activity.textViewSpeedTitle.setText(getString(R.string.speed_list_title_meter));
                        activity.isMeterPerSec = true;
                    }

                    if (activity.liveIdExpandableAdapter != null) {
                        activity.liveIdExpandableAdapter.notifyDataSetChanged();
                    }

                    if (activity.liveOrderExpandableAdapter != null) {
                        activity.liveOrderExpandableAdapter.notifyDataSetChanged();
                    }
                }
            }
        });

        //for maintaining only one group view expandable list
        activity.expandableListViewLapDataByID.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            // Position of the last expanded group that had children, or -1 until the first such
            // expansion.
            int previousItem = -1;
            @Override
            public void onGroupExpand(int groupPosition) {
                // A group without children leaves previousItem alone, so expanding it does not
                // close the group already open.
                if (activity.liveIdExpandableAdapter.getChildrenCount(groupPosition) > 0) {
                    if (groupPosition != previousItem)
                        activity.expandableListViewLapDataByID.collapseGroup(previousItem);
                    previousItem = groupPosition;
                }
            }
        });

        // Change text view font
        pos_title.setTypeface(activity.typefaceBold);
        // All column headers, including the ones stored on the activity, get the activity's bold
        // typeface.
        lap_title.setTypeface(activity.typefaceBold);
        activity.split_titleID.setTypeface(activity.typefaceBold);
        activity.distance_titleID.setTypeface(activity.typefaceBold);
        activity.textViewSpeedTitleID.setTypeface(activity.typefaceBold);
        block_time_title.setTypeface(activity.typefaceBold);
        hr_title.setTypeface(activity.typefaceBold);

        return view;
    }

    /**
     * Runs when the tab's visibility changes, which can happen before onCreateView has set
     * activity, so activity is checked for null first.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(activity!=null) {
            // In swim mode, showing this tab hides the total lap time while keeping its space and
            // shows the heart-rate heading. It shows this tab's chip ID and hides the chip ID row,
            // the last-lap chip ID and the swim heart-rate value.
            if (activity.isFxSwimConnect && isVisibleToUser) {
                activity.textViewTotalLapTime.setVisibility(View.INVISIBLE);
                activity.textViewHrValueHeading.setVisibility(View.VISIBLE);
                activity.linearLayoutFxChipID.setVisibility(View.GONE);

                activity.textViewSwimChipIDForLastLapTab.setVisibility(View.GONE);
                activity.textViewSwimChipIDForIdTab.setVisibility(View.VISIBLE);
                activity.textViewSwimHrValue.setVisibility(View.GONE);
            }
        }

    }
}
