/*
 * Builds the spinner rows that label each chip from a list of WorkoutDetailsSpinnerModel entries.
 * getView ignores convertView and inflates a new row each time. It then applies a bold font to the
 * whole row and writes a label built from the entry's initial name and chip id.
 */
package soldarix.com.soldarix_android.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import soldarix.com.soldarix_android.Classes.FontApplier;
import com.ch.myfreelap.R;
import soldarix.com.soldarix_android.model.WorkoutDetailsSpinnerModel;

import java.util.ArrayList;

public class WorkoutDetailsSpinnerAdapter extends BaseAdapter {

    Context context;
    ArrayList<WorkoutDetailsSpinnerModel> listSpinnerWorkoutDetails;

    public WorkoutDetailsSpinnerAdapter(Context context, ArrayList<WorkoutDetailsSpinnerModel> listSpinnerWorkoutDetails) {

        this.context = context;
        this.listSpinnerWorkoutDetails = listSpinnerWorkoutDetails;
    }

    @Override
    public int getCount() {
        return listSpinnerWorkoutDetails.size();
    }

    @Override
    public Object getItem(int position) {
        return listSpinnerWorkoutDetails.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        WorkoutDetailsSpinnerModel workoutDetailsSpinnerModel = listSpinnerWorkoutDetails.get(position);

        // The cast requires the Context given to the constructor to be an Activity; with attach
        // set to false, the row is only measured against the parent, not added to it.
        View row = ((Activity) context).getLayoutInflater().inflate(R.layout.adapter_spinner_workout_details, parent, false);

        // The row's root view must be a ViewGroup for this cast; the bold font goes to the views
        // inside it.
        FontApplier fontChanger = new FontApplier(context.getAssets(), "Roboto-Bold.ttf");
        fontChanger.applyFont((ViewGroup) row);

        TextView textViewSelectChips = row.findViewById(R.id.textViewSelectChips);

        // An empty initial name shows only the trimmed chip id. Otherwise the initials are
        // upper-cased and joined to the untrimmed chip id, e.g. "ab" and "1234" give "AB 1234".
        if (workoutDetailsSpinnerModel.getInitialName().equalsIgnoreCase("")) {
            textViewSelectChips.setText(workoutDetailsSpinnerModel.getChipId().trim());
        } else {
            textViewSelectChips.setText(workoutDetailsSpinnerModel.getInitialName().toUpperCase() + " " + workoutDetailsSpinnerModel.getChipId());
        }

        return row;
    }
}
