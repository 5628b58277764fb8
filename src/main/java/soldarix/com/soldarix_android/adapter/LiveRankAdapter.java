/*
 * Shows SessionDetails as a ranking in an expandable list for LiveActivityNew. Each group row gets
 * a 1-based rank from its position, category and tag, a time taken from the group's location
 * value, and a loop column shown only while the activity's multipleSelected flag is set. Child
 * rows carry no data and only take their group's alternating background. Rows are recycled through
 * holders stored in each view's tag.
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
import soldarix.com.soldarix_android.model.SessionDetails;

import java.util.ArrayList;

public class LiveRankAdapter extends BaseExpandableListAdapter {

    LiveActivityNew activity;
    /**
     * The constructor replaces this list with the caller's own list object, so the adapter shows
     * whatever that list holds when rows are bound.
     */
    private ArrayList<SessionDetails> items = new ArrayList<>();
    private LayoutInflater inflater;

    public LiveRankAdapter(LiveActivityNew activity, ArrayList<SessionDetails> items) {
        this.activity = activity;
        this.items = items;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return items.get(groupPosition).getEntries().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder holder;
        // Only the background layout is looked up for child rows, because they display no text.
        childView = convertView;
        if (convertView == null) {
            childView = inflater.inflate(R.layout.adapter_live_rank_child, parent, false);
            holder = new ChildHolder();
            activity.setCustomRegularFont(childView);
            holder.layout = (LinearLayout) childView.findViewById(R.id.linearLayoutChildListItem);
            childView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }

        // Children take their group's parity, so every child under group 1 is black like its group
        // row.
        if (groupPosition % 2 != 0) {
            holder.layout.setBackgroundColor(activity.getResources().getColor(R.color.black));
        } else {
            holder.layout.setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
        }

        return childView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Null entries count as zero children.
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
        // Ids are plain positions, although hasStableIds reports true.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder;
        groupView = convertView;
        if (convertView == null) {
            groupView = inflater.inflate(R.layout.adapter_live_rank_group, parent, false);
            holder = new GroupHolder();
            activity.setCustomRegularFont(groupView);
            holder.layout = (LinearLayout) groupView.findViewById(R.id.linearLayoutGroupListItem);
            holder.position = (TextView) groupView.findViewById(R.id.textViewPos);
            holder.chipInitial = (TextView) groupView.findViewById(R.id.textViewChipIdInitial);
            holder.totalTime = (TextView) groupView.findViewById(R.id.textViewTotalTime);
            holder.loop = (TextView) groupView.findViewById(R.id.textViewLoop);
            groupView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }

        if (groupPosition % 2 != 0) {
            holder.layout.setBackgroundColor(activity.getResources().getColor(R.color.black));
        } else {
            holder.layout.setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
        }

        // The rank comes from list order, not from the data: group 0 shows "1", group 4 shows "5".
        // The order of items is therefore the ranking displayed.
        holder.position.setText(String.valueOf(groupPosition + 1));
        // Category and tag are always joined with a space, so an empty category leaves a leading
        // space: "" and "12" give " 12".
        holder.chipInitial.setText(items.get(groupPosition).getCategory() + " " + items.get(groupPosition).getTag());
        holder.totalTime.setText(items.get(groupPosition).getLocation());
        // String.valueOf makes sure setText receives text; an int passed directly would be read by
        // TextView as a string resource id.
        holder.loop.setText(String.valueOf(items.get(groupPosition).getVersion()));
        // Visibility is set on every bind so that recycled rows follow the current
        // multipleSelected flag.
        holder.loop.setVisibility(activity.multipleSelected ? View.VISIBLE : View.GONE);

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
        TextView chipInitial;
        TextView totalTime;
        TextView loop;
    }

    class ChildHolder {
        LinearLayout layout;
    }

    /**
     * These fields are shared by both view methods and hold only the view last returned.
     */
    View groupView, childView;
}
