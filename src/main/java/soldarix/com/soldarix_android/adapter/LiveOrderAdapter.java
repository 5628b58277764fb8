/*
 * Feeds LiveActivityNew's expandable list, where each group is a SessionDetails row and each child
 * is a DeviceInfo entry from that group's entries. Group and child views are recycled through
 * holder objects stored in the view tags. Which columns appear, and which getters fill them, is
 * decided at bind time from the activity's fields: athleteId, autoScroll, isMetersPerSec,
 * isKmPerHour, hasGps, hasHeartRate and hasCadence. Rows alternate black and transparent
 * backgrounds by group index, and groups with flagB set show a pause background instead. The
 * adapter reads the groups list but never changes it.
 */
package soldarix.com.soldarix_android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ch.myfreelap.R;

import soldarix.com.soldarix_android.activity.LiveActivityNew;
import soldarix.com.soldarix_android.model.DeviceInfo;
import soldarix.com.soldarix_android.model.SessionDetails;

import java.util.ArrayList;

public class LiveOrderAdapter extends BaseExpandableListAdapter {

    /**
     * Holds the caller's list object itself, so changes the activity makes to it show up on the
     * next bind.
     */
    private ArrayList<SessionDetails> groups = new ArrayList<>();
    private LayoutInflater inflater;
    LiveActivityNew activity;
    /**
     * Hold the view most recently returned by getGroupView and getChildView, and are overwritten
     * on each call.
     */
    View headerView, childView;

    public LiveOrderAdapter(LiveActivityNew activity, ArrayList<SessionDetails> groups) {

        this.activity = activity;
        this.groups = groups;

        // Fetched once here and reused for every inflation.
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {

        // Expects the group's entries to be non-null; getChildrenCount reports 0 children when
        // they are null.
        return groups.get(groupPosition).getEntries().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {

        // Ids are plain positions, within a group for children.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {

        // Each entry must be a DeviceInfo, or this cast throws ClassCastException.
        DeviceInfo child = (DeviceInfo) groups.get(groupPosition).getEntries().get(childPosition);

        LiveChildViewHolder childViewHolder;
        childView = view;

        // A holder is built and stored in the tag only for a newly inflated view, and a recycled
        // view gets its holder back from the tag. The custom font is applied only at inflation.
        if(view == null) {

            childView = inflater.inflate(R.layout.adapter_live_order_child, parent, false);

            childViewHolder = new LiveChildViewHolder();
            activity.setCustomRegularFont(childView);
            childViewHolder.childLayout = childView.findViewById(R.id.linearLayoutChildListItem);
            childViewHolder.lapNumberView = childView.findViewById(R.id.textViewLapNumber);
            childViewHolder.lapTimeView = childView.findViewById(R.id.textViewLapTime);
            childViewHolder.splitTimeView = childView.findViewById(R.id.textViewSplitTime);
            childViewHolder.speedView = childView.findViewById(R.id.textViewChildSpeed);
            childViewHolder.distanceView = childView.findViewById(R.id.textViewChildDistance);
            childView.setTag(childViewHolder);
        }
        else {
            childViewHolder = (LiveChildViewHolder)view.getTag();
        }

        // Every visibility is set on each bind, because a recycled view keeps the state of the row
        // it last showed.
        childViewHolder.lapNumberView.setVisibility(View.GONE);
        childViewHolder.lapTimeView.setText(child.getManufacturer());
        childViewHolder.splitTimeView.setText(child.getVersion());

        // An athlete is selected when athleteId is neither "" nor "0". In that case the split
        // column is swapped for the distance and speed columns.
        if(!activity.athleteId.equalsIgnoreCase("") && !activity.athleteId.equalsIgnoreCase("0")) {
            childViewHolder.splitTimeView.setVisibility(View.GONE);
            childViewHolder.distanceView.setVisibility(View.VISIBLE);
            childViewHolder.speedView.setVisibility(View.VISIBLE);

            // With autoScroll, speed comes from deviceName when isMetersPerSec is set, otherwise
            // from macAddress when isKmPerHour is set. If neither flag is set, the speed text is
            // not updated in this bind.
            if(activity.autoScroll) {
                childViewHolder.distanceView.setText(child.getPlatform());
                if(activity.isMetersPerSec) {
                    childViewHolder.speedView.setText(child.getDeviceName());
                }
                else if(activity.isKmPerHour) {
                    childViewHolder.speedView.setText(child.getMacAddress());
                }
            }
            else {
                childViewHolder.distanceView.setText(child.getOsVersion());
                childViewHolder.speedView.setText(child.getHardwareRevision());
            }
        }
        else {
            childViewHolder.splitTimeView.setVisibility(View.VISIBLE);
            childViewHolder.distanceView.setVisibility(View.GONE);
            childViewHolder.speedView.setVisibility(View.GONE);
        }


        // Children take the parity of their group index, not their own index. Every child of group
        // 3 is black and every child of group 2 is transparent, so they match their header.
        if(groupPosition % 2 != 0)
            childViewHolder.childLayout.setBackgroundColor(activity.getResources().getColor(R.color.black));
        else
            childViewHolder.childLayout.setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));

        return childView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null entries list counts as zero children.
        if(groups.get(groupPosition).getEntries() != null)
            return groups.get(groupPosition).getEntries().size();

        else
            return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {

        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {

        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {

        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {

        LiveGroupViewHolder groupViewHolder;
        headerView = view;

        // Same recycle pattern as the child rows: inflate and tag a holder only when no view is
        // passed in.
        if(view == null) {

            headerView = inflater.inflate(R.layout.adapter_live_order_group, parent, false);

            groupViewHolder = new LiveGroupViewHolder();
            activity.setCustomRegularFont(headerView);
            groupViewHolder.rowLayout = headerView.findViewById(R.id.linearLayoutGroupListItem);
            groupViewHolder.posView = headerView.findViewById(R.id.textViewPos);
            groupViewHolder.chipIdView = headerView.findViewById(R.id.textViewChipId);
            groupViewHolder.lapCountView = headerView.findViewById(R.id.textViewLapCount);
            groupViewHolder.splitCountView = headerView.findViewById(R.id.textViewSplitCount);
            groupViewHolder.groupDistanceView = headerView.findViewById(R.id.textViewGroupDistance);
            groupViewHolder.groupSpeedView = headerView.findViewById(R.id.textViewGroupSpeed);
            groupViewHolder.blockTimeView = headerView.findViewById(R.id.textViewBlockTime);
            groupViewHolder.hrView = headerView.findViewById(R.id.textViewHrValue);
            headerView.setTag(groupViewHolder);
        }
        else {
            groupViewHolder = (LiveGroupViewHolder)view.getTag();
        }

        // The chip id column is hidden on every group row.
        groupViewHolder.chipIdView.setVisibility(View.GONE);

        // Flagged groups show "P" before the count (count 3 shows "P3") and use the pause
        // background, skipping the alternating colours.
        if(groups.get(groupPosition).isFlagB()) {
            groupViewHolder.posView.setText("P" + groups.get(groupPosition).getCount());
            groupViewHolder.rowLayout.setBackgroundColor(activity.getResources().getColor(R.color.pause_background));
        }
        else {

            groupViewHolder.posView.setText(String.valueOf(groups.get(groupPosition).getCount()));

            if(groupPosition % 2 != 0)
                groupViewHolder.rowLayout.setBackgroundColor(activity.getResources().getColor(R.color.black));
            else
                groupViewHolder.rowLayout.setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
        }

        // The GPS/heart-rate branch takes priority, and the cadence branch runs only when neither
        // is set. If none of the three flags is set, these columns keep whatever text and
        // visibility the recycled view already had.
        if(activity.hasGps || activity.hasHeartRate) {

            // The note is appended in parentheses only when there is more than one entry. For
            // example, subtitle "4" and note "x" give "4 (x)", while a group with 0 or 1 entries
            // shows "4".
            if(groups.get(groupPosition).getEntries() == null || groups.get(groupPosition).getEntries().size() <= 1) {
                groupViewHolder.lapCountView.setText(groups.get(groupPosition).getSubtitle());
            }
            else {
                groupViewHolder.lapCountView.setText(groups.get(groupPosition).getSubtitle() + " (" + groups.get(groupPosition).getNote() + ")");
            }

            groupViewHolder.splitCountView.setText(groups.get(groupPosition).getLocation());

            if(!activity.athleteId.equalsIgnoreCase("") && !activity.athleteId.equalsIgnoreCase("0")) {

                groupViewHolder.splitCountView.setVisibility(View.GONE);
                groupViewHolder.groupDistanceView.setVisibility(View.VISIBLE);
                groupViewHolder.groupSpeedView.setVisibility(View.VISIBLE);

                // Same choice as in the child rows: summary with description or venue under
                // autoScroll, otherwise type and level.
                if(activity.autoScroll) {

                    groupViewHolder.groupDistanceView.setText(groups.get(groupPosition).getSummary());
                    if(activity.isMetersPerSec) {
                        groupViewHolder.groupSpeedView.setText(groups.get(groupPosition).getDescription());
                    }
                    else if(activity.isKmPerHour) {
                        groupViewHolder.groupSpeedView.setText(groups.get(groupPosition).getVenue());
                    }
                }
                else {
                    groupViewHolder.groupDistanceView.setText(groups.get(groupPosition).getType());
                    groupViewHolder.groupSpeedView.setText(groups.get(groupPosition).getLevel());
                }
            }
            else {

                groupViewHolder.splitCountView.setVisibility(View.VISIBLE);
                groupViewHolder.groupDistanceView.setVisibility(View.GONE);
                groupViewHolder.groupSpeedView.setVisibility(View.GONE);
            }
        }
        else if(activity.hasCadence) {

            // In the cadence branch, block time comes from location and the HR column from
            // startTime, and both are always shown. Distance is shown only with an athlete
            // selected, and the speed column's visibility is left as it was.
            groupViewHolder.lapCountView.setText(groups.get(groupPosition).getSubtitle());

            groupViewHolder.blockTimeView.setText(groups.get(groupPosition).getLocation());
            groupViewHolder.hrView.setText(groups.get(groupPosition).getStartTime());

            if(activity.autoScroll) {

                groupViewHolder.groupDistanceView.setText(groups.get(groupPosition).getSummary());
            }
            else {
                groupViewHolder.groupDistanceView.setText(groups.get(groupPosition).getType());
            }

            groupViewHolder.blockTimeView.setVisibility(View.VISIBLE);
            groupViewHolder.hrView.setVisibility(View.VISIBLE);

            if(!activity.athleteId.equalsIgnoreCase("") && !activity.athleteId.equalsIgnoreCase("0")) {
                groupViewHolder.groupDistanceView.setVisibility(View.VISIBLE);
            }
            else {
                groupViewHolder.groupDistanceView.setVisibility(View.GONE);
            }
        }

        return headerView;
    }

    @Override
    public boolean hasStableIds() {

        // True, although the ids are positions, so an id follows the row position rather than the
        // data.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {

        // Child rows cannot be selected, so taps on them do not select the row.
        return false;
    }

    /**
     * Caches the group row's views so a recycled header skips findViewById.
     */
    class LiveGroupViewHolder {

        TextView posView, chipIdView, lapCountView, splitCountView, hrView, blockTimeView, groupDistanceView, groupSpeedView;
        LinearLayout rowLayout;
    }

    /**
     * Caches the child row's views for the same reason.
     */
    class LiveChildViewHolder {

        TextView lapNumberView, lapTimeView, splitTimeView, distanceView, speedView;
        LinearLayout childLayout;
    }
}
