/*
 * Lists the given sessions in their existing order as ranking rows. Each row shows a position
 * starting at 1, the category and tag, the location text, and a version number. The version is
 * visible only while the activity's hasMultiLap flag is set. Both the typeface and that flag are
 * read from whichever activity is in use at bind time, so changing the flag takes effect only
 * after a rebind.
 */
package soldarix.com.soldarix_android.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ch.myfreelap.R;

import soldarix.com.soldarix_android.activity.WorkoutDetailsActivity;
import soldarix.com.soldarix_android.model.SessionDetails;

import java.util.ArrayList;

public class RankingAdapter extends RecyclerView.Adapter<RankingAdapter.RankingViewHolder> {

    private LayoutInflater inflater;
    /**
     * Every lookup made when workoutActivity is null reads this instead.
     */
    WorkoutDetailsActivity receiveActivity;
    WorkoutDetailsActivity workoutActivity;
    ArrayList<SessionDetails> sessions;

    public RankingAdapter(WorkoutDetailsActivity context, ArrayList<SessionDetails> sessions) {
        this.workoutActivity = context;
        this.sessions = sessions;
        // The constructor calls a method on the passed activity, so that activity must not be
        // null.
        inflater = (LayoutInflater) workoutActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemCount() {
        return sessions.size();
    }

    @Override
    public void onBindViewHolder(RankingViewHolder holder, int position) {
        // The bold face is loaded from assets again on every bind.
        Typeface boldTypeface = Typeface.createFromAsset(workoutActivity != null ? workoutActivity.getAssets() : receiveActivity.getAssets(), "Roboto-Bold.ttf");

        holder.positionView.setTypeface(boldTypeface);
        holder.chipIdView.setTypeface(boldTypeface);
        // The rank comes from the adapter position, not from the session, so the first row reads 1
        // and the fifth reads 5.
        holder.positionView.setText(String.valueOf(position + 1));
        // Unlike the header rows, the category keeps its original case here.
        holder.chipIdView.setText(sessions.get(position).getCategory() + " " + sessions.get(position).getTag());
        holder.totalTimeView.setText(sessions.get(position).getLocation());

        // The version text is set even when the view is hidden, so the visibility check below
        // alone decides whether it is seen.
        holder.loopView.setText(String.valueOf(sessions.get(position).getVersion()));
        if (workoutActivity != null ? workoutActivity.hasMultiLap : receiveActivity.hasMultiLap) {
            holder.loopView.setVisibility(View.VISIBLE);
        } else {
            holder.loopView.setVisibility(View.GONE);
        }
    }

    @Override
    public RankingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout = inflater.inflate(R.layout.adapter_workout_details_ranking, parent, false);
        return  new RankingViewHolder(layout);
    }

    public class RankingViewHolder extends RecyclerView.ViewHolder {
        TextView positionView, chipIdView, totalTimeView, loopView;

        public RankingViewHolder(View view) {
            super(view);
            positionView = view.findViewById(R.id.textViewPos);
            chipIdView = view.findViewById(R.id.textViewChipIdInitial);
            totalTimeView = view.findViewById(R.id.textViewTotalTime);
            loopView = view.findViewById(R.id.textViewLoop);
        }
    }
}
