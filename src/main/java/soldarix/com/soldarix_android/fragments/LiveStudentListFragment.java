/*
 * Builds the roster page inside LiveActivityNew: a vertical RecyclerView driven by a
 * LiveStudentListAdapter over the session's roster entries, with bold column titles.
 */
package soldarix.com.soldarix_android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ch.myfreelap.R;

import soldarix.com.soldarix_android.adapter.LiveStudentListAdapter;
import soldarix.com.soldarix_android.activity.LiveActivityNew;

public class LiveStudentListFragment extends Fragment {

    private LiveActivityNew activity;

    public LiveStudentListFragment() {
        // Required empty public constructor
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (LiveActivityNew) getActivity();
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_live_student_list, null);
        activity.setCustomRegularFont(v);


        activity.resultRecycler = (RecyclerView) v.findViewById(R.id.recyclerViewStudentData);
        // A vertical, non-reversed layout, so rows run from top to bottom.
        activity.resultRecycler.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        // A new adapter is built on each onCreateView and stored in activity.clientStore,
        // replacing any earlier one, so the activity can update the list through it.
        activity.clientStore = new LiveStudentListAdapter(activity, activity.sessionInfo.getRosterEntries());
        activity.resultRecycler.setAdapter(activity.clientStore);


        ((TextView) v.findViewById(R.id.textViewAthleteTitle)).setTypeface(activity.boldTypeface);
        ((TextView) v.findViewById(R.id.textViewNameTitle)).setTypeface(activity.boldTypeface);


        return v;
    }

}
