/*
 * Shows one clickable title per Athlete in a RecyclerView. onBindViewHolder colours each title
 * from the athlete's isSelected flag: black on the primary colour when selected, white on
 * transparent otherwise. When the activity's workout is live ("yes", any case) and the athlete is
 * active, red replaces that background. Each ViewHolder sets its click listener once, at creation.
 * The listener reads the position at click time and passes the athlete and that position to the
 * OnRunItemClickListener given through setOnRunItemClickListener. That listener must be set before
 * any row is clicked.
 */
package soldarix.com.soldarix_android.adapter;

import android.graphics.Typeface;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import soldarix.com.soldarix_android.R;
import soldarix.com.soldarix_android.activity.WorkoutDetailsActivity;
import soldarix.com.soldarix_android.model.Athlete;

import java.util.ArrayList;

public class WorkoutRunAdapter extends RecyclerView.Adapter<WorkoutRunAdapter.ViewHolder> {

    private WorkoutDetailsActivity workoutDetailsActivity;
    private WorkoutDetailsActivity receiveSessionDetailsActivity;
    /**
     * The constructor replaces this empty list with the caller's list by reference, so click
     * positions index the caller's own list.
     */
    private ArrayList<Athlete> listRuns = new ArrayList<>();
    OnRunItemClickListener onRunItemClickListener;

    // Constructor
    public WorkoutRunAdapter(WorkoutDetailsActivity context, ArrayList<Athlete> listRuns) {
        this.workoutDetailsActivity = context;
        this.listRuns = listRuns;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Create a new view.
        View v;

        if (workoutDetailsActivity != null) {
            // With a null parent, the root's layout_ attributes from the XML are not applied.
            v = LayoutInflater.from(workoutDetailsActivity).inflate(R.layout.adapter_run, null, false);
        } else {
            v = LayoutInflater.from(receiveSessionDetailsActivity).inflate(R.layout.adapter_run, null, false);
        }

        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        Athlete runModel = listRuns.get(position);
        holder.runTitle.setText(runModel.getName());

        // A bold face is created from assets on every bind.
        Typeface tfBold;
        if (workoutDetailsActivity != null) {
            tfBold = Typeface.createFromAsset(workoutDetailsActivity.getAssets(), "Roboto-Bold.ttf");
        } else {
            tfBold = Typeface.createFromAsset(receiveSessionDetailsActivity.getAssets(), "Roboto-Bold.ttf");
        }
        holder.runTitle.setTypeface(tfBold);

        // Both colours are set in every case because ViewHolders are recycled and would otherwise
        // keep the previous athlete's colours.
        if (workoutDetailsActivity != null) {
            if (runModel.isSelected()) {
                // Is selected
                holder.runTitle.setTextColor(workoutDetailsActivity.getResources().getColor(R.color.black_text));
                holder.runTitle.setBackgroundColor(workoutDetailsActivity.getResources().getColor(R.color.colorPrimary));
                // Writes back the same flag that was just read, so the model is unchanged.
                runModel.setSelected(true);
            } else {
                // Is not selected
                holder.runTitle.setTextColor(workoutDetailsActivity.getResources().getColor(R.color.white));
                holder.runTitle.setBackgroundColor(workoutDetailsActivity.getResources().getColor(android.R.color.transparent));
                runModel.setSelected(false);
            }

            // This runs after the selection colours, so an active athlete in a live workout shows
            // red even when selected. getLive is null-checked, but getActive is called without a
            // check and must be non-null whenever the workout is live.
            if (workoutDetailsActivity != null && workoutDetailsActivity.workout != null) {
                if (workoutDetailsActivity.workout.getLive() != null) {
                    if (workoutDetailsActivity.workout.getLive().equalsIgnoreCase("yes")) {
                        if (runModel.getActive().equalsIgnoreCase("yes")) {
                            holder.runTitle.setTextColor(workoutDetailsActivity.getResources().getColor(R.color.black_text));
                            holder.runTitle.setBackgroundColor(workoutDetailsActivity.getResources().getColor(R.color.red));
                        }
                    }
                }
            }
        } else {
            // Same colouring as the branch above, read through the other activity reference.
            if (runModel.isSelected()) {
                // Is selected
                holder.runTitle.setTextColor(receiveSessionDetailsActivity.getResources().getColor(R.color.black_text));
                holder.runTitle.setBackgroundColor(receiveSessionDetailsActivity.getResources().getColor(R.color.colorPrimary));
                runModel.setSelected(true);
            } else {
                // Is not selected
                holder.runTitle.setTextColor(receiveSessionDetailsActivity.getResources().getColor(R.color.white));
                holder.runTitle.setBackgroundColor(receiveSessionDetailsActivity.getResources().getColor(android.R.color.transparent));
                runModel.setSelected(false);
            }

            // Same live-workout override as above, using the other activity reference.
            if (receiveSessionDetailsActivity != null && receiveSessionDetailsActivity.workout != null) {
                if (receiveSessionDetailsActivity.workout.getLive() != null) {
                    if (receiveSessionDetailsActivity.workout.getLive().equalsIgnoreCase("yes")) {
                        if (runModel.getActive().equalsIgnoreCase("yes")) {
                            holder.runTitle.setTextColor(receiveSessionDetailsActivity.getResources().getColor(R.color.black_text));
                            holder.runTitle.setBackgroundColor(receiveSessionDetailsActivity.getResources().getColor(R.color.red));
                        }
                    }
                }
            }
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView runTitle;

        public ViewHolder(View itemView) {
            super(itemView);
            runTitle = itemView.findViewById(R.id.runTitle);
            // The position is read when the row is clicked, not when it was bound, so it follows
            // items that were inserted or moved after binding.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // NO_POSITION is returned when the item has been removed or a layout is
                    // pending; the click is then dropped.
                    if (position != RecyclerView.NO_POSITION) {
                        Athlete runModel = listRuns.get(position);
                        // The listener field is dereferenced without a null check.
                        onRunItemClickListener.onRunItemClick(runModel, position);
                    }
                }
            });
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // Reports the size of the caller's list as it is now, so the caller must notify the
        // adapter after changing it.
        return listRuns.size();
    }

    /**
     * Receives the Athlete object itself from the list, together with its current adapter
     * position.
     */
    public interface OnRunItemClickListener {
        public void onRunItemClick(Athlete runModel, int position);
    }

    /**
     * Replaces any earlier listener; only one listener is held at a time.
     */
    public void setOnRunItemClickListener(OnRunItemClickListener onRunItemClickListener1) {
        this.onRunItemClickListener = onRunItemClickListener1;
    }

}
