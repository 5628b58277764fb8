/*
 * Binds a list of SessionDetails records to rows inflated from adapter_workout_student_frame. The
 * adapter keeps a reference to the list it is given rather than a copy, and getItemCount reads the
 * size on every call. Changes the caller makes to that list therefore show only after the adapter
 * is notified. Each bind first colours the row stripe by position and then fills four text views
 * from the record.
 */
package soldarix.com.soldarix_android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ch.myfreelap.R;

import soldarix.com.soldarix_android.model.SessionDetails;

import java.util.ArrayList;

/**
 * Frames of a sport-18 (student) session on the workout details screen, one row per lap: the
 * athlete (prefix), the attempt (revision), the name (label) and the lap time (subtitle), as
 * LiveStudentFrameAdapter shows them on the live screen.
 */
public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.ViewHolder> {

    private Context context;
    private ArrayList<SessionDetails> items;

    public FrameAdapter(Context context, ArrayList<SessionDetails> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_workout_student_frame, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        SessionDetails item = items.get(position);
        // Both branches set a colour because a recycled holder keeps the background of the row it
        // last showed. Rows 0, 2 and 4 come out transparent, while rows 1, 3 and 5 come out black.
        if (position % 2 != 0) {
            holder.layout.setBackgroundColor(context.getResources().getColor(R.color.black));
        } else {
            holder.layout.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
        }
        holder.athlete.setText(item.getPrefix());
        holder.attempt.setText(item.getRevision());
        holder.name.setText(item.getLabel());
        // With zero or one entry the lap text is the subtitle alone. With two or more, the note is
        // added in parentheses, so subtitle "1:02.3" and note "2" give "1:02.3 (2)".
        if (item.getEntries().size() <= 1) {
            holder.lap.setText(item.getSubtitle());
        } else {
            holder.lap.setText(item.getSubtitle() + " (" + item.getNote() + ")");
        }
    }

    /**
     * Looks up the row's five views once per inflated row, so later binds do not search the view
     * tree again. The casts assume that linearLayoutParent in the layout is a LinearLayout and
     * that the four text ids are TextViews.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout layout;
        TextView athlete, attempt, name, lap;

        public ViewHolder(View itemView) {
            super(itemView);
            layout = (LinearLayout) itemView.findViewById(R.id.linearLayoutParent);
            athlete = (TextView) itemView.findViewById(R.id.textViewAthlete);
            attempt = (TextView) itemView.findViewById(R.id.textViewAttempt);
            name = (TextView) itemView.findViewById(R.id.textViewName);
            lap = (TextView) itemView.findViewById(R.id.textViewLap);
        }
    }
}
