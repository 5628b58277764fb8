/*
 * Builds the member list tab of a group details screen without keeping list state of its own. The
 * list view, refresh layout, layout manager, adapter, member list and page counter all live as
 * fields on the hosting GroupDetailsActivity. This code fills those fields in, and the activity
 * then loads and pages members through loadMembers and setupMembersPagination. The cast in
 * onCreateView requires the host to be a GroupDetailsActivity.
 */
package soldarix.com.soldarix_android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ch.myfreelap.R;

import soldarix.com.soldarix_android.activity.GroupDetailsActivity;
import soldarix.com.soldarix_android.adapter.GroupMemberAdapter;
import soldarix.com.soldarix_android.settings.AppConfig;
import soldarix.com.soldarix_android.settings.NetworkUtils;

import java.util.ArrayList;

public class GroupMembersFragment extends Fragment {

    private GroupDetailsActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (GroupDetailsActivity) getActivity();

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_group_members, null);
        activity.setCustomRegularFont(view);

        // The widgets are stored on the activity because the refresh listener below reads them
        // back from there rather than from local variables.
        activity.membersList = view.findViewById(R.id.recyclerViewGroupMemberList);
        activity.membersRefresh = view.findViewById(R.id.swipeRefreshLayoutMembers);
        activity.membersRefresh.setColorSchemeResources(R.color.colorPrimary);
        activity.membersRefresh.setProgressBackgroundColorSchemeColor(activity.getResources().getColor(android.R.color.transparent));
        // 0 is SwipeRefreshLayout.LARGE, so the large spinner is used.
        activity.membersRefresh.setSize(0);

        activity.membersLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        activity.membersList.setLayoutManager(activity.membersLayoutManager);

        activity.membersAdapter = new GroupMemberAdapter(activity, activity.members);
        activity.membersList.setAdapter(activity.membersAdapter);

        // The first load runs only when the device is online and AppConfig.serverAvailable is set;
        // otherwise nothing is requested and the adapter shows whatever activity.members already
        // holds.
        if (NetworkUtils.isNetworkAvailable(activity) && AppConfig.serverAvailable)
            activity.loadMembers(false);

        activity.membersRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (NetworkUtils.isNetworkAvailable(activity)) {
                    // A pull starts over from page 1, and the member list, layout manager and
                    // adapter are all replaced so no rows from earlier pages remain. Unlike the
                    // first load, this branch checks only the network, not
                    // AppConfig.serverAvailable.
                    activity.membersPage = 1;
                    activity.members = new ArrayList<>();

                    activity.membersLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
                    activity.membersList.setLayoutManager(activity.membersLayoutManager);

                    activity.membersAdapter = new GroupMemberAdapter(activity, activity.members);
                    activity.membersList.setAdapter(activity.membersAdapter);

                    activity.loadMembers(false);

                } else {
                    // Offline, no load is started, so the spinner started by the pull is stopped
                    // here.
                    if (activity.membersRefresh != null && activity.membersRefresh.isRefreshing())
                        activity.membersRefresh.setRefreshing(false);

                    NetworkUtils.showNoInternetDialog(activity);
                }
                // Pagination is set up again after either branch; when online this attaches it to
                // the manager and adapter replaced above.
                activity.setupMembersPagination();
            }
        });
        return view;
    }
}
