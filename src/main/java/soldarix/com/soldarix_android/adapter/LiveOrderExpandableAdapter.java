/*
 * Turns a list of FramePacketModel entries into an expandable list of positions and totals, each
 * with its laps as children. The group rows show chip id, lap count and totals, and which columns
 * appear depends on LiveActivityNew's sensor flags, athleteId and speed unit, which are read on
 * every bind. Each group bind also copies the first entry's values into header views that the
 * activity owns, so the header follows whatever entry is at index 0 when rows are drawn. The
 * adapter keeps the caller's list object, and rows are recycled through holder objects stored as
 * view tags.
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

public class LiveOrderExpandableAdapter extends BaseExpandableListAdapter {
    /**
     * Overwritten by every group or child bind to hold the row being returned.
     */
    View parentView, childView;

    LiveActivityNew activity;
    private LayoutInflater inflater;
    /**
     * Replaced by the constructor argument, so all reads go to the activity's list.
     */
    private ArrayList<FramePacketModel> listParent = new ArrayList<FramePacketModel>();

    public LiveOrderExpandableAdapter(LiveActivityNew activity, ArrayList<FramePacketModel> listParent) {
        this.activity = activity;
        this.listParent = listParent;
        // One inflater from the activity serves every new row.
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getGroupCount() {
        // Each entry is one group row, in list order.
        return listParent.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null lap list yields zero children instead of failing.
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
        // There is no null check here, so callers must keep within getChildrenCount.
        return listParent.get(groupPosition).getListChildLap().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The group id is its index, so the id stays tied to the slot, not to the entry.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The child index alone is the id, so children in different groups can share an id.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ParentHolder holder;
        parentView = convertView;

        if (parentView == null) {
            parentView = inflater.inflate(R.layout.adapter_live_order_group, parent, false);
            holder = new ParentHolder();
            // The font is set once at inflation, and recycled rows keep it.
            activity.setCustomRegularFont(parentView);

            holder.linearLayoutGroupListItem = (LinearLayout) parentView.findViewById(R.id.linearLayoutGroupListItem);
            holder.textViewPos = (TextView) parentView.findViewById(R.id.textViewPos);
            holder.textViewChipId = (TextView) parentView.findViewById(R.id.textViewChipId);
            holder.textViewLapCount = (TextView) parentView.findViewById(R.id.textViewLapCount);
            holder.textViewSplitCount = (TextView) parentView.findViewById(R.id.textViewSplitCount);
            holder.textViewGroupDistance = (TextView) parentView.findViewById(R.id.textViewGroupDistance);
            holder.textViewGroupSpeed = (TextView) parentView.findViewById(R.id.textViewGroupSpeed);
            holder.textViewEffectiveTraining = (TextView) parentView.findViewById(R.id.textViewEffectiveTraining);
            holder.textViewHrValue = (TextView) parentView.findViewById(R.id.textViewHrValue);

            // The tag carries the holder so a recycled row skips the view lookups.
            parentView.setTag(holder);

        } else {
            holder = (ParentHolder) parentView.getTag();
        }

        holder.textViewPos.setText(String.valueOf(listParent.get(groupPosition).getPos()));
        // getInitialName must not be null here. An empty name shows the chip id alone; otherwise
        // the name, a space, then the chip id.
        if (listParent.get(groupPosition).getInitialName().equalsIgnoreCase("")) {
            holder.textViewChipId.setText(listParent.get(groupPosition).getChip_Id());
        } else {
            holder.textViewChipId.setText(listParent.get(groupPosition).getInitialName() + " " + listParent.get(groupPosition).getChip_Id());
        }

        // The lap-count suffix applies in every mode: one lap shows the total only, while three
        // laps give "total (3)".
        if (getChildrenCount(groupPosition) <= 1) {
            holder.textViewLapCount.setText(listParent.get(groupPosition).getTotalLapTime());
        } else {
            holder.textViewLapCount.setText(listParent.get(groupPosition).getTotalLapTime() + " (" + listParent.get(groupPosition).getLapCount() + ")");
        }

        if (activity.hasGps || activity.hasHeartRate) {
            holder.textViewSplitCount.setText(listParent.get(groupPosition).getTotalSplitTime());
            holder.textViewGroupDistance.setText(listParent.get(groupPosition).getTotal_distance());

            // An athleteId of "" or "0" counts as no athlete, which shows split time and hides
            // distance and speed.
            if (!activity.athleteId.equalsIgnoreCase("") && !activity.athleteId.equalsIgnoreCase("0")) {
                // The speed getter follows the activity's chosen unit.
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
            // The effective training text is filled but its view is set to GONE. Only the
            // heart-rate value is made visible.
            holder.textViewEffectiveTraining.setText(listParent.get(groupPosition).getEffectiveDisplayTime());
            holder.textViewHrValue.setText(listParent.get(groupPosition).getHrValue());

            holder.textViewEffectiveTraining.setVisibility(View.GONE);
            holder.textViewHrValue.setVisibility(View.VISIBLE);
        }

        // Odd groups are black and even groups transparent.
        if (groupPosition % 2 != 0) {
            holder.linearLayoutGroupListItem.setBackgroundColor(activity.getResources().getColor(R.color.black));
        } else {
            holder.linearLayoutGroupListItem.setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
        }

        if (activity.hasGps || activity.hasHeartRate) {
            activity.chipIdText.setText(listParent.get(0).getChip_Id());
            activity.headerView.setText(listParent.get(0).getTotalLapTime());
        } else if (activity.hasCadence) {
            // The cadence header puts the chip id before the initial name and appends " BPM" to
            // the heart-rate value.
            activity.lapCountView.setText(listParent.get(0).getChip_Id() + " " + listParent.get(0).getInitialName());
            activity.headerView.setText(listParent.get(0).getTotalLapTime());
            activity.distanceView.setText(listParent.get(0).getHrValue() + " BPM");
        }

        return parentView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder holder;
        FramePacketModel parentModule = listParent.get(groupPosition);
        // Entries in the lap list must be LapChildModel for this cast.
        LapChildModel child = (LapChildModel) parentModule.getListChildLap().get(childPosition);

        childView = convertView;
        if (childView == null) {
            childView = inflater.inflate(R.layout.adapter_live_order_child, parent, false);
            holder = new ChildHolder();
            // Applied only to freshly inflated child rows.
            activity.setCustomRegularFont(childView);

            holder.linearLayoutChildListItem = (LinearLayout) childView.findViewById(R.id.linearLayoutChildListItem);
            holder.textViewLapNumber = (TextView) childView.findViewById(R.id.textViewLapNumber);
            holder.textViewLapTime = (TextView) childView.findViewById(R.id.textViewLapTime);
            holder.textViewSplitTime = (TextView) childView.findViewById(R.id.textViewSplitTime);
            holder.textViewChildDistance = (TextView) childView.findViewById(R.id.textViewChildDistance);
            holder.textViewChildSpeed = (TextView) childView.findViewById(R.id.textViewChildSpeed);

            // The holder is stored so later binds reuse the found views.
            childView.setTag(holder);

        } else {
            holder = (ChildHolder) childView.getTag();
        }

        // This list shows each lap's number, unlike the id-ordered adapter, which hides it.
        holder.textViewLapNumber.setText(child.getLapNumber());
        holder.textViewLapTime.setText(child.getLapTime());
        holder.textViewSplitTime.setText(child.getSplitTime());
        holder.textViewChildDistance.setText(child.getDistance());

        // The same athleteId check as the group row picks split time or distance and speed.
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

        // Children copy the group's stripe so a group and its laps share one colour.
        if (groupPosition % 2 != 0) {
            holder.linearLayoutChildListItem.setBackgroundColor(activity.getResources().getColor(R.color.black));
        } else {
            holder.linearLayoutChildListItem.setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
        }

        return childView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows cannot be selected.
        return false;
    }

    /**
     * Caches the group row's views after the first inflation.
     */
    class ParentHolder {
        LinearLayout linearLayoutGroupListItem;
        TextView textViewPos;
        TextView textViewChipId;
        TextView textViewLapCount;
        TextView textViewSplitCount;
        TextView textViewGroupDistance;
        TextView textViewGroupSpeed;
        TextView textViewEffectiveTraining;
        TextView textViewHrValue;
    }

    /**
     * Caches the child row's views after the first inflation.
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
