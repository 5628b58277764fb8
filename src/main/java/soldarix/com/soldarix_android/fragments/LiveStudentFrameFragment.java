/*
 * Builds the recent-lap page inside LiveActivityNew. It stores its ExpandableListView in
 * activity.recentLapListView for the activity to fill, keeps at most one lap group expanded at a
 * time, and sets the column titles bold.
 */
package soldarix.com.soldarix_android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ch.myfreelap.R;

import soldarix.com.soldarix_android.activity.LiveActivityNew;

public class LiveStudentFrameFragment extends Fragment {

    private LiveActivityNew activity;

    public LiveStudentFrameFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast assumes the host is always LiveActivityNew.
        activity = (LiveActivityNew) getActivity();
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_live_student_frame, null);
        activity.setCustomRegularFont(v);

        activity.recentLapListView = (ExpandableListView) v.findViewById(R.id.expandableListViewStudentFrameData);
        // Keeps only one group expanded at a time
        activity.recentLapListView.setOnGroupExpandListener(new  ExpandableListView.OnGroupExpandListener() {
            // Starts at -1 for no expanded group; expanding group 1 then group 4 collapses 1 and
            // remembers 4.
            int lastExpandedGroup = -1;
            @Override
            public void onGroupExpand(int i) {
                if (i != lastExpandedGroup)
                    activity.recentLapListView.collapseGroup(lastExpandedGroup);
                lastExpandedGroup = i;
            }
        });


        ((TextView) v.findViewById(R.id.textViewAthleteTitle)).setTypeface(activity.boldTypeface);
        ((TextView) v.findViewById(R.id.textViewAttemptTitle)).setTypeface(activity.boldTypeface);
        ((TextView) v.findViewById(R.id.textViewNameTitle)).setTypeface(activity.boldTypeface);
        ((TextView) v.findViewById(R.id.textViewLapTitle)).setTypeface(activity.boldTypeface);


        return v;

    }

}
