/*
 * Turns a list of FramePacketModel entries into an expandable list. Each group row shows one
 * entry's position and totals, and each child row shows one LapChildModel from that entry's lap
 * list. The adapter keeps the list object the activity passes in, so whatever the activity has put
 * in that list is what the next bind shows. Every bind reads LiveActivityNew's hasGps,
 * hasHeartRate, hasCadence, athleteId and isMetersPerSec to choose which columns are filled and
 * visible. Inflated rows are reused through ParentHolder and ChildHolder objects stored as view
 * tags.
 */
package soldarix.com.soldarix_android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import soldarix.com.soldarix_android.R;
import soldarix.com.soldarix_android.activity.LiveActivityNew;
import soldarix.com.soldarix_android.model.FramePacketModel;
import soldarix.com.soldarix_android.model.LapChildModel;

import java.util.ArrayList;

public class LiveIdExpandableAdapter extends BaseExpandableListAdapter {
    /**
     * Shared by all binds: each call to getGroupView or getChildView overwrites these with the row
     * it is about to return.
     */
    View parentView, childView;
    LiveActivityNew activity;
    private LayoutInflater inflater;
    /**
     * The empty list is replaced in the constructor, so group data always comes from the caller's
     * list.
     */
    private ArrayList<FramePacketModel> listParent = new ArrayList<FramePacketModel>();

    public LiveIdExpandableAdapter(LiveActivityNew activity, ArrayList<FramePacketModel> listParent) {
        this.activity = activity;
        this.listParent = listParent;
        // The inflater is taken once from the activity and reused for every new row.
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getGroupCount() {
        // Each list entry is exactly one group row, in list order.
        return listParent.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null lap list counts as zero children, so the group row still draws and simply has
        // nothing to expand.
        int count = 0;
        if (listParent.get(groupPosition).getListChildLap() != null) {
            count = listParent.get(groupPosition).getListChildLap().size();
        }
        return count;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return listParent.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Unlike getChildrenCount, this has no null check, so callers must stay within the
        // reported child count.
        return listParent.get(groupPosition).getListChildLap().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain indexes: group 2 always gets id 2, whichever entry currently sits there.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Only the child index is used, so the first child of every group has id 0.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ParentHolder holder;
        // A non-null convertView is a recycled row whose holder is already attached.
        parentView = convertView;

        if (parentView == null) {
            parentView = inflater.inflate(R.layout.adapter_live_order_group, parent, false);
            holder = new ParentHolder();
            // The font is applied only at inflation, since a recycled row keeps it.
            activity.setCustomRegularFont(parentView);

            holder.linearLayoutGroupListItem = (LinearLayout) parentView.findViewById(R.id.linearLayoutGroupListItem);
            holder.textViewPos = (TextView) parentView.findViewById(R.id.textViewPos);
            holder.textViewChipId = (TextView) parentView.findViewById(R.id.textViewChipId);
            holder.textViewLapCount = (TextView) parentView.findViewById(R.id.textViewLapCount);
            holder.textViewSplitCount = (TextView) parentView.findViewById(R.id.textViewSplitCount);
            holder.textViewGroupDistance = (TextView) parentView.findViewById(R.id.textViewGroupDistance);
            holder.textViewGroupSpeed = (TextView) parentView.findViewById(R.id.textViewGroupSpeed);
            holder.textViewBlockTime = (TextView) parentView.findViewById(R.id.textViewBlockTime);
            holder.textViewHrValue = (TextView) parentView.findViewById(R.id.textViewHrValue);

            // Caching the holder lets later binds skip every findViewById lookup.
            parentView.setTag(holder);

        } else {
            holder = (ParentHolder) parentView.getTag();
        }

        // The chip id column is hidden in every mode for this list.
        holder.textViewChipId.setVisibility(View.GONE);

        // A paused entry is prefixed with P, so position 3 shows "P3". The pause colour replaces
        // the alternating stripe.
        if (listParent.get(groupPosition).isPause()) {
            holder.textViewPos.setText("P" + String.valueOf(listParent.get(groupPosition).getPos()));
            holder.linearLayoutGroupListItem.setBackgroundColor(activity.getResources().getColor(R.color.pause_background));
        } else {
            holder.textViewPos.setText(String.valueOf(listParent.get(groupPosition).getPos()));

            // Odd groups are black and even groups transparent, so group 0 is clear and group 1 is
            // dark.
            if (groupPosition % 2 != 0) {
                holder.linearLayoutGroupListItem.setBackgroundColor(activity.getResources().getColor(R.color.black));
            } else {
                holder.linearLayoutGroupListItem.setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
            }
        }

        // GPS or heart-rate mode takes priority. Cadence is only considered when both of these
        // flags are false.
        if (activity.hasGps || activity.hasHeartRate) {
            // With zero or one lap only the total time is shown. With more laps the count is
            // appended, for example "12:30 (4)".
            if (getChildrenCount(groupPosition) <= 1) {
                holder.textViewLapCount.setText(listParent.get(groupPosition).getTotalLapTime());
            } else {
                holder.textViewLapCount.setText(listParent.get(groupPosition).getTotalLapTime() + " (" + listParent.get(groupPosition).getLapCount() + ")");
            }

            holder.textViewSplitCount.setText(listParent.get(groupPosition).getTotalSplitTime());
            holder.textViewGroupDistance.setText(listParent.get(groupPosition).getTotal_distance());

            // An athleteId of "" or "0" means no athlete is set. In that case split time is shown
            // instead of distance and speed.
            if (!activity.athleteId.equalsIgnoreCase("") && !activity.athleteId.equalsIgnoreCase("0")) {
                // The speed text comes from a different getter depending on the unit the activity
                // selected.
                if (activity.isMetersPerSec)
                    holder.textViewGroupSpeed.setText(listParent.get(groupPosition).getSpeedMeterPerSeconds());
                else
                    holder.textViewGroupSpeed.setText(listParent.get(groupPosition).getSpeedKmPerHour());

                holder.textViewSplitCount.setVisibility(View.GONE);
                holder.textViewGroupDistance.setVisibility(View.VISIBLE);
                holder.textViewGroupSpeed.setVisibility(View.VISIBLE);
            } else {
                holder.textViewSplitCount.setVisibility(View.VISIBLE);
                holder.textViewGroupDistance.setVisibility(View.GONE);
                holder.textViewGroupSpeed.setVisibility(View.GONE);
            }
        } else if (activity.hasCadence) {
            holder.textViewLapCount.setText(listParent.get(groupPosition).getTotalLapTime());
            holder.textViewBlockTime.setText(listParent.get(groupPosition).getTotalSplitTime());
            holder.textViewHrValue.setText(listParent.get(groupPosition).getHrValue());
            holder.textViewGroupDistance.setText(listParent.get(groupPosition).getTotal_distance());

            holder.textViewBlockTime.setVisibility(View.VISIBLE);
            holder.textViewHrValue.setVisibility(View.VISIBLE);

            // Distance is shown only when an athlete is set, the same athleteId rule as the GPS
            // branch.
            if (!activity.athleteId.equalsIgnoreCase("") && !activity.athleteId.equalsIgnoreCase("0"))
                holder.textViewGroupDistance.setVisibility(View.VISIBLE);
            else
                holder.textViewGroupDistance.setVisibility(View.GONE);
        }

        return parentView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder holder;
        FramePacketModel parentModule = listParent.get(groupPosition);
        // Lap list entries must be LapChildModel, or this cast fails.
        LapChildModel child = (LapChildModel) parentModule.getListChildLap().get(childPosition);

        childView = convertView;
        if (childView == null) {
            childView = inflater.inflate(R.layout.adapter_live_order_child, parent, false);
            holder = new ChildHolder();
            activity.setCustomRegularFont(childView);

            holder.linearLayoutChildListItem = (LinearLayout) childView.findViewById(R.id.linearLayoutChildListItem);
            holder.textViewLapNumber = (TextView) childView.findViewById(R.id.textViewLapNumber);
            holder.textViewLapTime = (TextView) childView.findViewById(R.id.textViewLapTime);
            holder.textViewSplitTime = (TextView) childView.findViewById(R.id.textViewSplitTime);
            holder.textViewChildSpeed = (TextView) childView.findViewById(R.id.textViewChildSpeed);
            holder.textViewChildDistance = (TextView) childView.findViewById(R.id.textViewChildDistance);

            childView.setTag(holder);

        } else {
            holder = (ChildHolder) childView.getTag();
        }

        // Lap numbers are hidden for every child row in this list.
        holder.textViewLapNumber.setVisibility(View.GONE);
        holder.textViewLapTime.setText(child.getLapTime());
        holder.textViewSplitTime.setText(child.getSplitTime());
        holder.textViewChildDistance.setText(child.getDistance());

        // The same athleteId rule as the group row decides whether a lap shows split time or
        // distance and speed.
        if (!activity.athleteId.equalsIgnoreCase("") && !activity.athleteId.equalsIgnoreCase("0")) {
            if (activity.isMetersPerSec)
                holder.textViewChildSpeed.setText(child.getSpeedMeterPerSecond());
            else
                holder.textViewChildSpeed.setText(child.getSpeedKmPerHour());

            holder.textViewSplitTime.setVisibility(View.GONE);
            holder.textViewChildDistance.setVisibility(View.VISIBLE);
            holder.textViewChildSpeed.setVisibility(View.VISIBLE);
        } else {
            holder.textViewSplitTime.setVisibility(View.VISIBLE);
            holder.textViewChildDistance.setVisibility(View.GONE);
            holder.textViewChildSpeed.setVisibility(View.GONE);
        }

        // Children use their group's stripe colour so an expanded block reads as one band.
        if (groupPosition % 2 != 0) {
            holder.linearLayoutChildListItem.setBackgroundColor(activity.getResources().getColor(R.color.black));
        } else {
            holder.linearLayoutChildListItem.setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
        }

        return childView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning false makes child rows non-interactive.
        return false;
    }

    /**
     * Holds the group row's views, found once at inflation and reused across binds.
     */
    class ParentHolder {
        LinearLayout linearLayoutGroupListItem;
        TextView textViewPos;
        TextView textViewChipId;
        TextView textViewLapCount;
        TextView textViewSplitCount;
        TextView textViewGroupDistance;
        TextView textViewGroupSpeed;
        TextView textViewBlockTime;
        TextView textViewHrValue;
    }

    /**
     * Holds the child row's views for reuse across binds.
     */
    class ChildHolder {
        LinearLayout linearLayoutChildListItem;
        TextView textViewLapNumber;
        TextView textViewLapTime;
        TextView textViewSplitTime;
        TextView textViewChildSpeed;
        TextView textViewChildDistance;
    }
}
