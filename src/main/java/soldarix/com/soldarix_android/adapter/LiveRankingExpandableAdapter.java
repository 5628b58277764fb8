/*
 * Feeds an expandable list with a live ranking, where each FramePacketModel in the supplied list
 * is a group row and each LapChildModel in that entry's child lap list is a child row. Group rows
 * show the rank (position plus one), the initial name with the chip id, the total split time and
 * the loop. Rows are inflated once and then reused through holder objects kept in each view's tag.
 * Backgrounds alternate black and transparent by group index, and child rows take their group's
 * color.
 */
package soldarix.com.soldarix_android.adapter;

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

public class LiveRankingExpandableAdapter extends BaseExpandableListAdapter {

    LiveActivityNew activity;
    private LayoutInflater inflater;
    /**
     * The empty list is replaced by the constructor argument, so the adapter holds the caller's
     * list and sees later changes made to it.
     */
    private ArrayList<FramePacketModel> listRank = new ArrayList<>();

    /**
     * Each get*View call overwrites these, so they only hold the most recently returned row.
     */
    View parentView;
    View childView;

    public LiveRankingExpandableAdapter(LiveActivityNew activity, ArrayList<FramePacketModel> listRank) {
        this.activity = activity;
        this.listRank = listRank;
        inflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getGroupCount() {
        return listRank.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int count = 0;
        // A null child lap list counts as zero children, so such a group cannot expand.
        if (listRank.get(groupPosition).getListChildLap() != null) {
            count = listRank.get(groupPosition).getListChildLap().size();
        }
        return count;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return listRank.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Unlike getChildrenCount, this does not check for a null list; it is only reached for
        // groups that reported children.
        return listRank.get(groupPosition).getListChildLap().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are positions, so a child id is unique only within its group.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View rowView, ViewGroup parent) {

        // A non-null rowView is a recycled row whose holder is already in its tag, so findViewById
        // only runs on first inflation.
        parentView = rowView;
        final ParentHolder holder;
        if (parentView == null) {
            parentView = inflater.inflate(R.layout.adapter_live_rank_group, parent, false);
            holder = new ParentHolder();
            // The font is applied only at inflation, because recycled rows keep it.
            activity.setCustomRegularFont(parentView);

            holder.linearLayoutGroupListItem = (LinearLayout) parentView.findViewById(R.id.linearLayoutGroupListItem);
            holder.textViewPos = (TextView) parentView.findViewById(R.id.textViewPos);
            holder.textViewChipIdInitial = (TextView) parentView.findViewById(R.id.textViewChipIdInitial);
            holder.textViewTotalTime = (TextView) parentView.findViewById(R.id.textViewTotalTime);
            holder.textViewLoop = (TextView) parentView.findViewById(R.id.textViewLoop);

            parentView.setTag(holder);
        } else {
            holder = (ParentHolder) parentView.getTag();
        }

        //Set Background color for Alternate rows.
        if (groupPosition % 2 != 0)
            holder.linearLayoutGroupListItem.setBackgroundColor(activity.getResources().getColor(R.color.black));
        else
            holder.linearLayoutGroupListItem.setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));

        // Rank comes from list order, not from the model: index 0 shows "1" and index 3 shows "4".
        holder.textViewPos.setText(String.valueOf(groupPosition + 1));
        holder.textViewChipIdInitial.setText(listRank.get(groupPosition).getInitialName() + " " + listRank.get(groupPosition).getChip_Id());
        holder.textViewTotalTime.setText(listRank.get(groupPosition).getTotalSplitTime());
        holder.textViewLoop.setText(String.valueOf(listRank.get(groupPosition).getLoop()));

        // Both branches set visibility because a recycled row keeps whatever state its previous
        // group left.
        if (activity.multipleSelected)
            holder.textViewLoop.setVisibility(View.VISIBLE);
        else
            holder.textViewLoop.setVisibility(View.GONE);

        return parentView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View rowView, ViewGroup parent) {
        ChildHolder holder;
        FramePacketModel parentModel = listRank.get(groupPosition);
        // The child lookup runs before the holder is checked and fails if the group's lap list is
        // null.
        LapChildModel childModel = parentModel.getListChildLap().get(childPosition);

        childView = rowView;
        // Child rows get no text from childModel; only the shared background is set.
        if (childView == null) {
            childView = inflater.inflate(R.layout.adapter_live_rank_child, parent, false);
            holder = new ChildHolder();
            activity.setCustomRegularFont(childView);

            holder.linearLayoutChildListItem = (LinearLayout) childView.findViewById(R.id.linearLayoutChildListItem);

            childView.setTag(holder);
        } else {
            holder = (ChildHolder) childView.getTag();
        }

        //Set Background color for Alternate rows.
        if (groupPosition % 2 != 0)
            holder.linearLayoutChildListItem.setBackgroundColor(activity.getResources().getColor(R.color.black));
        else
            holder.linearLayoutChildListItem.setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));

        // A child of group 1 (odd) gets black, the same as its parent row.
        return childView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows never report as selectable, so taps on them are not treated as selections.
        return false;
    }

    /**
     * Caches the group row's widgets so rebinding a recycled row does not search its view tree
     * again.
     */
    class ParentHolder {
        LinearLayout linearLayoutGroupListItem;
        TextView textViewPos, textViewChipIdInitial, textViewTotalTime, textViewLoop;
    }

    class ChildHolder {
        LinearLayout linearLayoutChildListItem;
    }
}
