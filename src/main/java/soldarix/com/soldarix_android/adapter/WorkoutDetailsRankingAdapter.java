/*
 * Fills a list of ranking rows from FramePacketModel entries, one row per entry in list order.
 * getView inflates the row layout only for a new view and applies the regular font there. It
 * caches the four TextViews in a ViewHolder stored as the view's tag. On every call it then
 * applies a bold face and writes the 1-based rank, initials with chip id, total split time and
 * loop count. The loop column is shown or hidden from the activity's hasMultiLap flag, which is
 * read at each bind.
 */
package soldarix.com.soldarix_android.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import soldarix.com.soldarix_android.R;
import soldarix.com.soldarix_android.activity.WorkoutDetailsActivity;
import soldarix.com.soldarix_android.model.FramePacketModel;

import java.util.ArrayList;

public class WorkoutDetailsRankingAdapter extends BaseAdapter {

    WorkoutDetailsActivity workoutDetailsActivity;
    WorkoutDetailsActivity receiveSessionDetailsActivity;
    /**
     * Held by reference, not copied, so getCount, getItem and getView all read the caller's
     * current list.
     */
    ArrayList<FramePacketModel> listRank;

    private LayoutInflater inflater;

    public WorkoutDetailsRankingAdapter(WorkoutDetailsActivity activity, ArrayList<FramePacketModel> listRank) {
        this.workoutDetailsActivity = activity;
        this.listRank = listRank;
        // Obtained once from the activity and reused for every row that needs inflating.
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return listRank.size();
    }

    @Override
    public Object getItem(int position) {
        return listRank.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it follows the row's place rather than the entry.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // Inflation, font setup and view lookup run only for a new view; a recycled view gets its
        // holder back from its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_workout_details_ranking, parent, false);

            if (workoutDetailsActivity != null) {
                workoutDetailsActivity.setCustomRegularFont(convertView);
            } else {
                receiveSessionDetailsActivity.setCustomRegularFont(convertView);
            }

            holder.textViewPos = convertView.findViewById(R.id.textViewPos);
            holder.textViewChipIdInitial = convertView.findViewById(R.id.textViewChipIdInitial);
            holder.textViewTotalTime = convertView.findViewById(R.id.textViewTotalTime);
            holder.textViewLoop = convertView.findViewById(R.id.textViewLoop);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A bold face is created from assets on every bind and applied only to the rank and name
        // columns, over the regular font set at inflation.
        Typeface tfBold;
        if (workoutDetailsActivity != null) {
            tfBold = Typeface.createFromAsset(workoutDetailsActivity.getAssets(), "Roboto-Bold.ttf");
        } else {
            tfBold = Typeface.createFromAsset(receiveSessionDetailsActivity.getAssets(), "Roboto-Bold.ttf");
        }

        holder.textViewPos.setTypeface(tfBold);
        holder.textViewChipIdInitial.setTypeface(tfBold);

        // The rank is the list index plus one, so index 0 shows "1" and the list order is the
        // ranking.
        holder.textViewPos.setText(String.valueOf(position + 1));
        // Initials and chip id are joined with one space, e.g. "AB" and "1234" give "AB 1234".
        holder.textViewChipIdInitial.setText(listRank.get(position).getInitialName() + " " + listRank.get(position).getChip_Id());
        holder.textViewTotalTime.setText(listRank.get(position).getTotalSplitTime());
        holder.textViewLoop.setText(String.valueOf(listRank.get(position).getLoop()));

        // Visibility is set in both cases on every bind because a recycled row keeps the
        // visibility of the entry it last showed.
        if (workoutDetailsActivity != null) {
            if (workoutDetailsActivity.hasMultiLap) {
                holder.textViewLoop.setVisibility(View.VISIBLE);
            } else {
                holder.textViewLoop.setVisibility(View.GONE);
            }
        } else {
            if (receiveSessionDetailsActivity.hasMultiLap) {
                holder.textViewLoop.setVisibility(View.VISIBLE);
            } else {
                holder.textViewLoop.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    class ViewHolder {
        TextView textViewPos, textViewChipIdInitial, textViewTotalTime, textViewLoop;
    }

}
