/*
 * Binds a list of SessionDetails as groups, each with its DeviceInfo entries as children, into an
 * expandable list for LiveActivityNew. Group and child rows reuse recycled views through holder
 * objects kept in each view's tag. Every bind reads the activity's flags (athleteId, hasGps,
 * hasHeartRate, hasCadence, autoScroll, isMetersPerSec, isKmPerHour) to choose which columns show
 * and which getter fills them. Binding any group row also rewrites the activity's header views
 * from the first group. Rows alternate black and transparent by group position.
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

public class LiveOrderAdapter2 extends BaseExpandableListAdapter {

    LiveActivityNew activity;
    /**
     * The constructor replaces this empty list with the caller's own list object, so the adapter
     * reads the same list the activity holds.
     */
    private ArrayList<SessionDetails> items = new ArrayList<SessionDetails>(); // Array list of session data
    private LayoutInflater inflater;

    // Constructor
    public LiveOrderAdapter2(LiveActivityNew activity, ArrayList<SessionDetails> items) {
        this.activity = activity;
        this.items = items;
        // The inflater is fetched once here and reused by both view methods for every new row.
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Children are the group's entries; getChildView casts the result to DeviceInfo, so
        // entries are expected to hold DeviceInfo objects.
        return items.get(groupPosition).getEntries().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, so child 2 of any group has id 2, even though hasStableIds
        // reports true.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder holder;
        DeviceInfo objDeviceInfo = (DeviceInfo) getChild(groupPosition, childPosition);
        // A recycled convertView is reused as it is, and a new row is inflated only when there is
        // none; childView keeps the last row returned.
        childView = convertView;
        if (convertView == null) {
            childView = inflater.inflate(R.layout.adapter_live_order_child, parent, false);
            holder = new ChildHolder();
            // Font setup and view lookups run only for new rows; the holder stored in the tag lets
            // later binds skip findViewById.
            activity.setCustomRegularFont(childView);
            holder.layout = (LinearLayout) childView.findViewById(R.id.linearLayoutChildListItem);
            holder.lapNumber = (TextView) childView.findViewById(R.id.textViewLapNumber);
            holder.lapTime = (TextView) childView.findViewById(R.id.textViewLapTime);
            holder.splitTime = (TextView) childView.findViewById(R.id.textViewSplitTime);
            holder.childDistance = (TextView) childView.findViewById(R.id.textViewChildDistance);
            holder.childSpeed = (TextView) childView.findViewById(R.id.textViewChildSpeed);
            childView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }

        holder.lapNumber.setText(objDeviceInfo.getSerialNumber());
        holder.lapTime.setText(objDeviceInfo.getManufacturer());
        holder.splitTime.setText(objDeviceInfo.getVersion());
        // An empty athleteId or "0" shows only the split column, and any other id shows distance
        // and speed instead. Visibility is set on every bind because a recycled row keeps the
        // state of the row it last showed.
        if (activity.athleteId.equalsIgnoreCase("") || activity.athleteId.equalsIgnoreCase("0")) {
            holder.splitTime.setVisibility(View.VISIBLE);
            holder.childDistance.setVisibility(View.GONE);
            holder.childSpeed.setVisibility(View.GONE);
        } else {
            holder.splitTime.setVisibility(View.GONE);
            holder.childDistance.setVisibility(View.VISIBLE);
            holder.childSpeed.setVisibility(View.VISIBLE);
            // autoScroll picks which pair of getters fills distance and speed; when neither unit
            // flag is set, childSpeed keeps whatever text the recycled row already had.
            if (activity.autoScroll) {
                holder.childDistance.setText(objDeviceInfo.getPlatform());
                if (activity.isMetersPerSec) {
                    holder.childSpeed.setText(objDeviceInfo.getDeviceName());
                } else if (activity.isKmPerHour) {
                    holder.childSpeed.setText(objDeviceInfo.getMacAddress());
                }
            } else {
                holder.childDistance.setText(objDeviceInfo.getOsVersion());
                holder.childSpeed.setText(objDeviceInfo.getHardwareRevision());
            }
        }

        // Children use their group's parity, so every child of group 3 is black and every child of
        // group 4 is transparent, matching their group row.
        if (groupPosition % 2 != 0) {
            holder.layout.setBackgroundColor(activity.getResources().getColor(R.color.black));
        } else {
            holder.layout.setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
        }

        return childView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Null entries count as zero children, so such a group is drawn with nothing under it.
        if (items.get(groupPosition).getEntries() != null) {
            return items.get(groupPosition).getEntries().size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        return items.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return items.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder;
        groupView = convertView;
        if (convertView == null) {
            groupView = inflater.inflate(R.layout.adapter_live_order_group, parent, false);
            holder = new GroupHolder();
            activity.setCustomRegularFont(groupView);
            holder.layout = (LinearLayout) groupView.findViewById(R.id.linearLayoutGroupListItem);
            holder.position = (TextView) groupView.findViewById(R.id.textViewPos);
            holder.chipId = (TextView) groupView.findViewById(R.id.textViewChipId);
            holder.lapCount = (TextView) groupView.findViewById(R.id.textViewLapCount);
            holder.splitCount = (TextView) groupView.findViewById(R.id.textViewSplitCount);
            holder.groupDistance = (TextView) groupView.findViewById(R.id.textViewGroupDistance);
            holder.groupSpeed = (TextView) groupView.findViewById(R.id.textViewGroupSpeed);
            holder.effectiveTraining = (TextView) groupView.findViewById(R.id.textViewEffectiveTraining);
            holder.hrValue = (TextView) groupView.findViewById(R.id.textViewHrValue);
            groupView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }

        // The position column shows the group's own count value, not its index in the list.
        holder.position.setText(String.valueOf(items.get(groupPosition).getCount()));
        // An empty category shows the tag alone; otherwise category and tag are joined by a space,
        // so "A" and "12" give "A 12".
        if (items.get(groupPosition).getCategory().equalsIgnoreCase("")) {
            holder.chipId.setText(items.get(groupPosition).getTag());
        } else {
            holder.chipId.setText(items.get(groupPosition).getCategory() + " " + items.get(groupPosition).getTag());
        }

        // Entries are read here without a null check, so a group drawn by this method needs a
        // non-null entries list. One entry or none shows the subtitle alone, and more entries add
        // the note in brackets, so "4" and "2" give "4 (2)".
        if (items.get(groupPosition).getEntries().size() <= 1) {
            holder.lapCount.setText(items.get(groupPosition).getSubtitle());
        } else {
            holder.lapCount.setText(items.get(groupPosition).getSubtitle() + " (" + items.get(groupPosition).getNote() + ")");
        }

        // GPS or heart rate takes precedence over cadence. With none of the three flags set, the
        // optional columns keep their recycled text and visibility.
        if (activity.hasGps || activity.hasHeartRate) {
            holder.splitCount.setText(items.get(groupPosition).getLocation());
            // This is the same athleteId rule the child rows use, so group and child columns stay
            // aligned.
            if (activity.athleteId.equalsIgnoreCase("") || activity.athleteId.equalsIgnoreCase("0")) {
                holder.splitCount.setVisibility(View.VISIBLE);
                holder.groupDistance.setVisibility(View.GONE);
                holder.groupSpeed.setVisibility(View.GONE);
            } else {
                if (activity.autoScroll) {
                    holder.groupDistance.setText(items.get(groupPosition).getSummary());
                    if (activity.isMetersPerSec) {
                        holder.groupSpeed.setText(items.get(groupPosition).getDescription());
                    } else if (activity.isKmPerHour) {
                        holder.groupSpeed.setText(items.get(groupPosition).getVenue());
                    }
                } else {
                    holder.groupDistance.setText(items.get(groupPosition).getType());
                    holder.groupSpeed.setText(items.get(groupPosition).getLevel());
                }
                holder.splitCount.setVisibility(View.GONE);
                holder.groupDistance.setVisibility(View.VISIBLE);
                holder.groupSpeed.setVisibility(View.VISIBLE);
            }
        } else if (activity.hasCadence) {
            // In cadence mode effectiveTraining receives text but stays hidden, and only hrValue
            // shows, filled from the group's start time.
            holder.effectiveTraining.setText(items.get(groupPosition).getElapsed());
            holder.hrValue.setText(items.get(groupPosition).getStartTime());
            holder.effectiveTraining.setVisibility(View.GONE);
            holder.hrValue.setVisibility(View.VISIBLE);
        }

        if (groupPosition % 2 != 0) {
            holder.layout.setBackgroundColor(activity.getResources().getColor(R.color.black));
        } else {
            holder.layout.setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
        }

        // This runs on every group bind and always reads group 0, so the activity header shows the
        // first group whichever row is drawn. The list view only asks for group rows while the
        // list has groups, so index 0 exists here.
        if (activity.hasGps || activity.hasHeartRate) {
            activity.chipIdText.setText(items.get(0).getTag());
            activity.headerView.setText(items.get(0).getSubtitle());
        } else if (activity.hasCadence) {
            activity.lapCountView.setText(items.get(0).getTag() + " " + items.get(0).getCategory());
            activity.headerView.setText(items.get(0).getSubtitle());
            // The start time gets a " BPM" suffix, so "142" is shown as "142 BPM".
            activity.distanceView.setText(items.get(0).getStartTime() + " BPM");
        }

        return groupView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    class GroupHolder {
        LinearLayout layout;
        TextView position;
        TextView chipId;
        TextView lapCount;
        TextView splitCount;
        TextView groupDistance;
        TextView groupSpeed;
        TextView effectiveTraining;
        TextView hrValue;
    }

    class ChildHolder {
        LinearLayout layout;
        TextView lapNumber;
        TextView lapTime;
        TextView splitTime;
        TextView childDistance;
        TextView childSpeed;
    }

    /**
     * Both view methods share these fields; each holds only the view last returned and is
     * overwritten on the next call.
     */
    View groupView, childView;
}
