/*
 * Binds RosterEntry items to a RecyclerView, one row each showing athlete and name text.
 * onCreateViewHolder inflates a row, and its ViewHolder looks the views up once. onBindViewHolder
 * then only sets the two texts and an alternating background, black for odd positions and
 * transparent for even ones.
 */
package soldarix.com.soldarix_android.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ch.myfreelap.R;

import soldarix.com.soldarix_android.activity.BaseActivity;
import soldarix.com.soldarix_android.model.RosterEntry;

import java.util.ArrayList;

public class LiveStudentListAdapter extends RecyclerView.Adapter<LiveStudentListAdapter.ViewHolder> {

    private BaseActivity activity;
    /**
     * The constructor replaces this list with the caller's own list object, and getItemCount reads
     * its size on each call.
     */
    private ArrayList<RosterEntry> items = new ArrayList<RosterEntry>();

    public LiveStudentListAdapter(BaseActivity activity, ArrayList<RosterEntry> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Both colours are set on every bind because rows are recycled, so position 1 is black and
        // position 2 transparent.
        if (position % 2 != 0) {
            holder.layout.setBackgroundColor(activity.getResources().getColor(R.color.black));
        } else {
            holder.layout.setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
        }

        holder.athleteText.setText(items.get(position).getAthlete());
        holder.nameText.setText(items.get(position).getName());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row its layout params while leaving
        // RecyclerView to attach it.
        View view = LayoutInflater.from(activity).inflate(R.layout.adapter_layout_live_student_list, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout layout;
        TextView athleteText;
        TextView nameText;

        /**
         * The views are looked up once per holder, so later binds reuse these references.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            layout = (LinearLayout) itemView.findViewById(R.id.linearLayoutParent);
            athleteText = (TextView) itemView.findViewById(R.id.textViewAthleteList);
            nameText = (TextView) itemView.findViewById(R.id.textViewNameList);
        }
    }
}
