/*
 * Builds the activities tab of GroupDetailsActivity. It inflates the layout, stores its views,
 * adapter and layout manager in fields of the host activity, and starts the first load when the
 * network is up. The host owns the list state (activityGroups and activitiesPage) and does the
 * loading and paging through loadActivities and setupActivitiesPagination. This fragment only
 * wires up the views and pull-to-refresh. One refresh layout wraps the list and the other wraps
 * the empty-state text, and both reset the list the same way.
 */
package soldarix.com.soldarix_android.Fragment;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import soldarix.com.soldarix_android.adapter.WorkoutListAdapter;
import soldarix.com.soldarix_android.settings.NetworkUtils;
import soldarix.com.soldarix_android.R;
import soldarix.com.soldarix_android.activity.GroupDetailsActivity;

import java.util.ArrayList;

public class GroupActivitiesFragment extends Fragment {

    View view;
    GroupDetailsActivity activity;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The cast requires the host to be a GroupDetailsActivity, because every later step writes
        // into its fields.
        activity = (GroupDetailsActivity) getActivity();
        view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_group_activities,null);
        activity.setCustomRegularFont(view);

        activity.noActivitiesText = (TextView) view.findViewById(R.id.textViewNoActivities);
        activity.activitiesList = (RecyclerView)view.findViewById(R.id.recyclerViewSessionActivitiesList);
        activity.swipeRefreshLayoutActivities = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayoutActivities);

        // The spinner uses the primary color on a transparent background at the large size, and
        // the second refresh layout gets the same styling below.
        activity.swipeRefreshLayoutActivities.setColorSchemeResources(R.color.colorPrimary);
        activity.swipeRefreshLayoutActivities.setProgressBackgroundColorSchemeColor(activity.getResources().getColor(android.R.color.transparent));
        activity.swipeRefreshLayoutActivities.setSize(SwipeRefreshLayout.LARGE);

        activity.swipeRefreshLayoutNoActivities = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayoutNoActivities);

        activity.swipeRefreshLayoutNoActivities.setColorSchemeResources(R.color.colorPrimary);
        activity.swipeRefreshLayoutNoActivities.setProgressBackgroundColorSchemeColor(activity.getResources().getColor(android.R.color.transparent));
        activity.swipeRefreshLayoutNoActivities.setSize(SwipeRefreshLayout.LARGE);

        // The adapter wraps the activity's current activityGroups list. The layout manager is
        // passed to both the RecyclerView and the adapter through attachLayoutManager.
        activity.activitiesAdapter = new WorkoutListAdapter(activity, activity.activityGroups);
        activity.activitiesLayoutManager = new GridLayoutManager(activity, 1);
        activity.activitiesList.setLayoutManager(activity.activitiesLayoutManager);
        activity.activitiesAdapter.attachLayoutManager(activity.activitiesLayoutManager);
        activity.activitiesList.setAdapter(activity.activitiesAdapter);

        // When offline, no first load starts and the list keeps whatever activityGroups held.
        if(NetworkUtils.isNetworkAvailable(activity)) {
            activity.loadActivities(false);
        }

        activity.swipeRefreshLayoutActivities.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if(NetworkUtils.isNetworkAvailable(activity)){
                    // A refresh starts over with page 1, a new empty list, and a new adapter and
                    // layout manager bound to it, so no rows from earlier pages survive.
                    activity.activitiesPage = 1;
                    activity.activityGroups = new ArrayList<>();
                    activity.activitiesAdapter = new WorkoutListAdapter(activity, activity.activityGroups);
                    activity.activitiesLayoutManager = new GridLayoutManager(activity, 1);
                    activity.activitiesList.setLayoutManager(activity.activitiesLayoutManager);
                    activity.activitiesAdapter.attachLayoutManager(activity.activitiesLayoutManager);
                    activity.activitiesList.setAdapter(activity.activitiesAdapter);
                    activity.loadActivities(false);
                } else {
                    // When offline no load will run to stop the spinner, so it is stopped here
                    // before the no-internet dialog is shown.
                    if (activity.swipeRefreshLayoutActivities != null && activity.swipeRefreshLayoutActivities.isRefreshing())
                        activity.swipeRefreshLayoutActivities.setRefreshing(false);
                    NetworkUtils.showNoInternetDialog(activity);
                }
                // Pagination is set up again after either branch, so when online it works with the
                // list and layout manager just installed.
                activity.setupActivitiesPagination();
            }
        });

        // This is the same reset as above, started from the empty-state refresh layout, so pulling
        // on the "no activities" screen also reloads page 1.
        activity.swipeRefreshLayoutNoActivities.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if(NetworkUtils.isNetworkAvailable(activity)){
                    activity.activitiesPage = 1;
                    activity.activityGroups = new ArrayList<>();
                    activity.activitiesAdapter = new WorkoutListAdapter(activity, activity.activityGroups);
                    activity.activitiesLayoutManager = new GridLayoutManager(activity, 1);
                    activity.activitiesList.setLayoutManager(activity.activitiesLayoutManager);
                    activity.activitiesAdapter.attachLayoutManager(activity.activitiesLayoutManager);
                    activity.activitiesList.setAdapter(activity.activitiesAdapter);
                    activity.loadActivities(false);
                } else {
                    if (activity.swipeRefreshLayoutNoActivities != null && activity.swipeRefreshLayoutNoActivities.isRefreshing())
                        activity.swipeRefreshLayoutNoActivities.setRefreshing(false);
                    NetworkUtils.showNoInternetDialog(activity);
                }
                activity.setupActivitiesPagination();
            }
        });

        return view;
    }



}
