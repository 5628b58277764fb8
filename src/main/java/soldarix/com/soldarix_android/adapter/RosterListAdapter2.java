/*
 * RecyclerView adapter that shows each entry of one RosterEntry as a row with two text fields, the
 * entry's athlete value and its name. The two-argument constructor keeps the activity, which
 * onCreateViewHolder uses as the inflation context, and fills the adapter's own list. The
 * no-argument constructor leaves the list empty and the activity null.
 */
package soldarix.com.soldarix_android.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ch.myfreelap.R;

import soldarix.com.soldarix_android.activity.RosterListActivity;
import soldarix.com.soldarix_android.model.RosterEntry;

import java.util.ArrayList;

public class RosterListAdapter2 extends RecyclerView.Adapter<RosterListAdapter2.RosterListHolder> {

    private ArrayList<RosterEntry> athletes = new ArrayList<>();
    private RosterListActivity activity;

    public RosterListAdapter2() {

    }

    public RosterListAdapter2(RosterListActivity activity, RosterEntry entry) {
        this.activity = activity;
        // Copies the entry references into the adapter's own list once, so entries added to the
        // RosterEntry's list later are not shown unless a new adapter is built.
        athletes.addAll(entry.getList());
    }

    @Override
    public RosterListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(activity).inflate(R.layout.adapter_student_list_inner, parent, false);
        return new RosterListHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RosterListHolder holder, int position) {
        // Position indexes straight into the copied list, whose size getItemCount reports, so it
        // is always in range for RecyclerView.
        holder.athleteNameText.setText(athletes.get(position).getAthlete());
        holder.studentNameText.setText(athletes.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return athletes.size();
    }

    public class RosterListHolder extends RecyclerView.ViewHolder {

        TextView athleteNameText, studentNameText;

        public RosterListHolder(View itemView) {
            super(itemView);

            athleteNameText = (TextView) itemView.findViewById(R.id.textViewAthleteName);
            studentNameText = (TextView) itemView.findViewById(R.id.textViewStudentName);
        }
    }
}
