/*
 * Builds the members tab of GroupDetailsActivity. The inflated views, a vertical linear layout
 * manager and a GroupMemberAdapter over the activity's groupMemberList are all stored in fields of
 * the host activity. The first page is requested through callGroupMembersListAPI only when the
 * network is available. Pull-to-refresh resets the page, list and adapter before loading again.
 */
package soldarix.com.soldarix_android.Fragment;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import soldarix.com.soldarix_android.Adapter.GroupMemberAdapter;
import soldarix.com.soldarix_android.Constant.UTILS;
import soldarix.com.soldarix_android.R;
import soldarix.com.soldarix_android.activity.GroupDetailsActivity;

import java.util.ArrayList;

public class GroupMembersFragment extends Fragment {

    View view;
    GroupDetailsActivity activity;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The cast requires the host to be a GroupDetailsActivity, because the views and adapter
        // are stored in its fields.
        activity = (GroupDetailsActivity) getActivity();

        view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_group_members,null);
        activity.setCustomRegularFont(view);

        activity.recyclerViewGroupMemberList = (RecyclerView)view.findViewById(R.id.recyclerViewGroupMemberList);
        activity.swipeRefreshLayoutMembers = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayoutMembers);

        activity.swipeRefreshLayoutMembers.setColorSchemeResources(R.color.colorPrimary);
        activity.swipeRefreshLayoutMembers.setProgressBackgroundColorSchemeColor(activity.getResources().getColor(android.R.color.transparent));
        activity.swipeRefreshLayoutMembers.setSize(SwipeRefreshLayout.LARGE);

        activity.linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        activity.recyclerViewGroupMemberList.setLayoutManager(activity.linearLayoutManager);
        activity.groupMemberAdapter = new GroupMemberAdapter(activity, activity.groupMemberList);
        activity.recyclerViewGroupMemberList.setAdapter(activity.groupMemberAdapter);

        // When offline, no request is made and the adapter shows the activity's current
        // groupMemberList.
        if(UTILS.isNetworkAvailable(activity)) {
            activity.callGroupMembersListAPI(false);
        }

        activity.swipeRefreshLayoutMembers.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if(UTILS.isNetworkAvailable(activity)){
                    // Starting again from page 1 with a new list, layout manager and adapter drops
                    // the members loaded from earlier pages.
                    activity.pageNumberMembers = 1;
                    activity.groupMemberList = new ArrayList<>();
                    activity.linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
                    activity.recyclerViewGroupMemberList.setLayoutManager(activity.linearLayoutManager);
                    activity.groupMemberAdapter = new GroupMemberAdapter(activity, activity.groupMemberList);
                    activity.recyclerViewGroupMemberList.setAdapter(activity.groupMemberAdapter);
                    activity.callGroupMembersListAPI(false);
                } else {
                    // No load will run to end the spinner, so it is stopped here before the
                    // network alert is shown.
                    if (activity.swipeRefreshLayoutMembers != null && activity.swipeRefreshLayoutMembers.isRefreshing())
                        activity.swipeRefreshLayoutMembers.setRefreshing(false);
                    UTILS.showNetworkAlertDialog(activity);
                }
                // The pagination listener is attached again after either branch, so when online it
                // tracks the layout manager just installed.
                activity.setMembersRecyclerViewPaginationListener();
            }
        });

        return view;
    }



}
