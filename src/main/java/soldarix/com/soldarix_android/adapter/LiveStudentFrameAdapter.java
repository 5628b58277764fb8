/*
 * Fills an expandable list for LiveActivityNew with one group row per SessionDetails and one child
 * row per DeviceInfo entry. Group rows show prefix, revision, label and a lap text, and child rows
 * show serial number and manufacturer. Both row types reuse recycled views through holders stored
 * in the view tag. They share a background that alternates by group position: odd groups black,
 * even ones transparent. None of the columns depend on the activity's flags; the activity supplies
 * only the font and the resources.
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

public class LiveStudentFrameAdapter extends BaseExpandableListAdapter {

    private LiveActivityNew activity;
    /**
     * The constructor replaces this empty list with the caller's own list object, not a copy.
     */
    private ArrayList<SessionDetails> items = new ArrayList<SessionDetails>();
    private LayoutInflater inflater;

    public LiveStudentFrameAdapter(LiveActivityNew activity, ArrayList<SessionDetails> items) {
        this.activity = activity;
        this.items = items;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Children are the group's entries; getChildView casts them to DeviceInfo, so entries are
        // expected to hold DeviceInfo objects.
        return items.get(groupPosition).getEntries().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are positions, so they identify a row only by where it sits.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder holder;
        DeviceInfo objDeviceInfo = (DeviceInfo) getChild(groupPosition, childPosition);
        // A new row is inflated only when no recycled view is offered; the font is applied and
        // views are looked up just once per row.
        childView = convertView;
        if (convertView == null) {
            childView = inflater.inflate(R.layout.adapter_live_stundet_frame_child, parent, false);
            holder = new ChildHolder();
            activity.setCustomRegularFont(childView);
            holder.parentLayout = (LinearLayout) childView.findViewById(R.id.linearLayoutParent);
            holder.lapNumber = (TextView) childView.findViewById(R.id.textViewLapNumber);
            holder.lap = (TextView) childView.findViewById(R.id.textViewLap);
            childView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }

        holder.lapNumber.setText(objDeviceInfo.getSerialNumber());
        holder.lap.setText(objDeviceInfo.getManufacturer());
        // Children use the group's parity rather than their own, so all children of group 1 are
        // black like their group row.
        if (groupPosition % 2 != 0) {
            holder.parentLayout.setBackgroundColor(activity.getResources().getColor(R.color.black));
        } else {
            holder.parentLayout.setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
        }

        return childView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Null entries count as zero children, which getGroupView relies on when choosing the lap
        // text.
        if (items.get(groupPosition).getEntries() != null) {
            return items.get(groupPosition).getEntries().size();
        }
        return 0;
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
            groupView = inflater.inflate(R.layout.adapter_layout_live_student_frame_data, parent, false);
            holder = new GroupHolder();
            activity.setCustomRegularFont(groupView);
            holder.layout = (LinearLayout) groupView.findViewById(R.id.linearLayoutParent);
            holder.athlete = (TextView) groupView.findViewById(R.id.textViewAthlete);
            holder.attempt = (TextView) groupView.findViewById(R.id.textViewAttempt);
            holder.name = (TextView) groupView.findViewById(R.id.textViewName);
            holder.lap = (TextView) groupView.findViewById(R.id.textViewLap);
            groupView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }

        // Colours are set on every bind because a recycled row still carries the colour of the row
        // it last showed.
        if (groupPosition % 2 != 0) {
            holder.layout.setBackgroundColor(activity.getResources().getColor(R.color.black));
        } else {
            holder.layout.setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
        }

        // Null entries count as none. More than one entry adds the note in brackets, so
        // "5" and "3" give "5 (3)".
        if (getChildrenCount(groupPosition) <= 1) {
            holder.lap.setText(items.get(groupPosition).getSubtitle());
        } else {
            holder.lap.setText(items.get(groupPosition).getSubtitle() + " (" + items.get(groupPosition).getNote() + ")");
        }
        // The three text columns are filled straight from the group's getters with no formatting.
        holder.athlete.setText(items.get(groupPosition).getPrefix());
        holder.attempt.setText(items.get(groupPosition).getRevision());
        holder.name.setText(items.get(groupPosition).getLabel());

        return groupView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows can't be selected, so they act as display only.
        return false;
    }

    class GroupHolder {
        LinearLayout layout;
        TextView athlete;
        TextView attempt;
        TextView name;
        TextView lap;
    }

    class ChildHolder {
        LinearLayout parentLayout;
        TextView lapNumber;
        TextView lap;
    }

    /**
     * Shared by both view methods; each field holds only the view last returned.
     */
    View groupView, childView;
}
