package soldarix.com.soldarix_android.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ch.myfreelap.R;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import soldarix.com.soldarix_android.Classes.ApiClient;
import soldarix.com.soldarix_android.Classes.EndlessScrollListener;
import soldarix.com.soldarix_android.Fragment.GroupActivitiesFragment;
import soldarix.com.soldarix_android.adapter.GroupMemberAdapter;
import soldarix.com.soldarix_android.adapter.WorkoutListAdapter;
import soldarix.com.soldarix_android.fragments.GroupMembersFragment;
import soldarix.com.soldarix_android.model.GroupInfo;
import soldarix.com.soldarix_android.model.GroupMember;
import soldarix.com.soldarix_android.model.SessionGroup;
import soldarix.com.soldarix_android.model.SessionInfo;
import soldarix.com.soldarix_android.settings.AppConfig;
import soldarix.com.soldarix_android.settings.NetworkUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One group, opened from GroupListAdapter (extras groupID, groupName, isAdmin "yes"/"no"): its
 * details (246), a members tab (GroupMembersFragment over GroupMemberAdapter, pages of 257, an
 * admin removes with 249) and an activities tab (Fragment/GroupActivitiesFragment: the sessions
 * shared with the group, 255, in month sections for WorkoutListAdapter). An admin edits the group
 * (248) and adds members (AddNewMemberInGroupActivity); leaving (247) goes through
 * ChooseAdminActivity for an admin.
 */
public class GroupDetailsActivity extends BaseActivity {

    // Members tab, filled by GroupMembersFragment.
    public RecyclerView membersList;
    public SwipeRefreshLayout membersRefresh;
    public LinearLayoutManager membersLayoutManager;
    public GroupMemberAdapter membersAdapter;
    public ArrayList<GroupMember> members = new ArrayList<>();
    public int membersPage = 1;

    // Activities tab, filled by GroupActivitiesFragment.
    public RecyclerView activitiesList;
    public TextView noActivitiesText;
    public SwipeRefreshLayout swipeRefreshLayoutActivities, swipeRefreshLayoutNoActivities;
    public WorkoutListAdapter activitiesAdapter;
    public ArrayList<SessionGroup> activityGroups = new ArrayList<>();
    public int activitiesPage = 1;
    public GridLayoutManager activitiesLayoutManager;

    public boolean isAdmin = false;
    public String groupId = "", groupName = "";
    public ApiClient apiRequest;
    public GroupInfo groupInfo;

    private int membersTotal = 0, activitiesTotal = 0;
    private View rootView;
    private ImageView groupImage;
    private TextView nameText, descriptionText, sportText;
    private Button addMemberButton, editButton;
    private View membersTab, activitiesTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apiRequest = new ApiClient(this);
        groupId = getIntent().getStringExtra("groupID");
        groupName = getIntent().getStringExtra("groupName");
        isAdmin = "yes".equalsIgnoreCase(getIntent().getStringExtra("isAdmin"));

        rootView = getLayoutInflater().inflate(R.layout.activity_group_details, mainContent);
        setCustomRegularFont(rootView);
        setupActionBar(groupName, true);

        groupImage = rootView.findViewById(R.id.imageViewGroupImage);
        nameText = rootView.findViewById(R.id.textViewGroupName);
        descriptionText = rootView.findViewById(R.id.textViewGroupDescription);
        sportText = rootView.findViewById(R.id.textViewGroupSport);
        membersTab = rootView.findViewById(R.id.frameLayoutGroupMembers);
        activitiesTab = rootView.findViewById(R.id.frameLayoutGroupActivities);
        addMemberButton = rootView.findViewById(R.id.buttonAddMember);
        editButton = rootView.findViewById(R.id.buttonEditGroup);
        nameText.setText(groupName);
        nameText.setTypeface(boldTypeface);
        showAdminButtons();

        rootView.findViewById(R.id.buttonMembersTab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                membersTab.setVisibility(View.VISIBLE);
                activitiesTab.setVisibility(View.GONE);
            }
        });
        rootView.findViewById(R.id.buttonActivitiesTab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                membersTab.setVisibility(View.GONE);
                activitiesTab.setVisibility(View.VISIBLE);
            }
        });
        addMemberButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> pendingIds = new ArrayList<>();
                if (groupInfo != null) {
                    for (int i = 0; i < groupInfo.getPendingInvitations().size(); i++) {
                        pendingIds.add(groupInfo.getPendingInvitations().get(i).getUserId());
                    }
                }
                // Only accepted members count as in the group; the invited ones are told apart
                // by pendingIds.
                ArrayList<GroupMember> accepted = new ArrayList<>();
                for (int i = 0; i < members.size(); i++) {
                    if ("yes".equalsIgnoreCase(members.get(i).getAccepted())) accepted.add(members.get(i));
                }
                loginIntent = new Intent(GroupDetailsActivity.this, AddNewMemberInGroupActivity.class);
                loginIntent.putExtra("already_member", accepted);
                loginIntent.putExtra("group_id", groupId);
                loginIntent.putExtra("pendingIds", joinStrings(pendingIds));
                startActivityForResult(loginIntent, 1);
            }
        });
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEditDialog();
            }
        });
        rootView.findViewById(R.id.buttonExitGroup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitGroup();
            }
        });

        getSupportFragmentManager().beginTransaction().replace(R.id.frameLayoutGroupMembers, new GroupMembersFragment())
                .replace(R.id.frameLayoutGroupActivities, new GroupActivitiesFragment()).commit();

        if (NetworkUtils.isNetworkAvailable(this) && AppConfig.serverAvailable) {
            loadDetails();
        } else {
            NetworkUtils.showNoInternetDialog(this);
        }
    }

    private void showAdminButtons() {
        addMemberButton.setVisibility(isAdmin ? View.VISIBLE : View.GONE);
        editButton.setVisibility(isAdmin ? View.VISIBLE : View.GONE);
    }

    public void loadDetails() {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", preferences.getString("user_id", ""));
        params.put("group_id", groupId);
        apiRequest.sendRequest(params, 246, "https://app.example/api-v15/groups_detail", true);
    }

    public void loadMembers(boolean showLoader) {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", preferences.getString("user_id", ""));
        params.put("group_id", groupId);
        params.put("page_number", membersPage + "");
        apiRequest.sendRequest(params, 257, "https://app.example/api-v15/groups_members", showLoader);
    }

    public void loadActivities(boolean showLoader) {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", preferences.getString("user_id", ""));
        params.put("group_id", groupId);
        params.put("page_number", activitiesPage + "");
        apiRequest.sendRequest(params, 255, "https://app.example/api-v15/groups_activities", showLoader);
    }

    /**
     * Later pages of members are asked for while the server reports 20 or more in all. The list
     * keeps one such listener, over its current layout manager.
     */
    public void setupMembersPagination() {
        membersList.clearOnScrollListeners();
        membersList.addOnScrollListener(new EndlessScrollListener(membersLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                if (membersTotal >= 20 && NetworkUtils.isNetworkAvailable(GroupDetailsActivity.this)) {
                    membersPage = page;
                    loadMembers(false);
                }
            }
        });
    }

    public void setupActivitiesPagination() {
        activitiesList.clearOnScrollListeners();
        activitiesList.addOnScrollListener(new EndlessScrollListener(activitiesLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                if (activitiesTotal >= 20 && NetworkUtils.isNetworkAvailable(GroupDetailsActivity.this)) {
                    activitiesPage = page;
                    loadActivities(false);
                }
            }
        });
    }

    /**
     * An admin hands the group to another member first (ChooseAdminActivity sends 247 itself);
     * anyone else, or an admin alone in the group, confirms and leaves.
     */
    public void exitGroup() {
        ArrayList<GroupMember> others = new ArrayList<>();
        for (int i = 0; i < members.size(); i++) {
            if (!members.get(i).getUserId().equalsIgnoreCase(preferences.getString("user_id", ""))
                    && "yes".equalsIgnoreCase(members.get(i).getAccepted())) {
                others.add(members.get(i));
            }
        }
        if (isAdmin && others.size() > 0) {
            loginIntent = new Intent(this, ChooseAdminActivity.class);
            loginIntent.putExtra("user_list", others);
            loginIntent.putExtra("group_id", groupId);
            startActivityForResult(loginIntent, 2);
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.grp_exit_confirm))
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (NetworkUtils.isNetworkAvailable(GroupDetailsActivity.this)) {
                            HashMap<String, String> params = new HashMap<>();
                            params.put("user_id", preferences.getString("user_id", ""));
                            params.put("group_id", groupId);
                            params.put("users_id_list", "[]");
                            apiRequest.sendRequest(params, 247, "https://service.example/api-v15/groups_exit", true);
                        } else {
                            NetworkUtils.showNoInternetDialog(GroupDetailsActivity.this);
                        }
                    }
                })
                .setNegativeButton(getString(R.string.no), null)
                .show();
    }

    public void showEditDialog() {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText nameInput = new EditText(this);
        nameInput.setHint(getString(R.string.grp_name));
        nameInput.setText(groupInfo != null ? groupInfo.getName() : groupName);
        final EditText descriptionInput = new EditText(this);
        descriptionInput.setHint(getString(R.string.grp_description));
        descriptionInput.setText(groupInfo != null ? groupInfo.getDescription() : "");
        layout.addView(nameInput);
        layout.addView(descriptionInput);
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.grp_edit))
                .setView(layout)
                .setPositiveButton(getString(R.string.submit), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (nameInput.getText().toString().trim().length() == 0) {
                            Toast.makeText(GroupDetailsActivity.this, getString(R.string.grp_name), Toast.LENGTH_SHORT).show();
                        } else if (NetworkUtils.isNetworkAvailable(GroupDetailsActivity.this)) {
                            HashMap<String, String> params = new HashMap<>();
                            params.put("user_id", preferences.getString("user_id", ""));
                            params.put("group_id", groupId);
                            params.put("name", nameInput.getText().toString().trim());
                            params.put("description", descriptionInput.getText().toString().trim());
                            apiRequest.sendRequest(params, 248, "https://app.example/api-v15/groups_edit", true);
                        } else {
                            NetworkUtils.showNoInternetDialog(GroupDetailsActivity.this);
                        }
                    }
                })
                .setNegativeButton(getString(R.string.cancel), null)
                .show();
    }

    private void showGroup() {
        groupName = groupInfo.getName();
        isAdmin = "yes".equalsIgnoreCase(groupInfo.getIsAdmin());
        setupActionBar(groupName, true);
        nameText.setText(groupName);
        descriptionText.setText(groupInfo.getDescription());
        sportText.setText(groupInfo.getSportName());
        Picasso.get().load(groupInfo.getGroupIcon()).placeholder(R.drawable.icn_default_group_dp).error(R.drawable.icn_default_group_dp).into(groupImage);
        showAdminButtons();
        if (membersAdapter != null) membersAdapter.notifyDataSetChanged();
    }

    private void stopActivitiesRefresh() {
        if (swipeRefreshLayoutActivities != null) swipeRefreshLayoutActivities.setRefreshing(false);
        if (swipeRefreshLayoutNoActivities != null) swipeRefreshLayoutNoActivities.setRefreshing(false);
    }

    /**
     * Starts the members list again from page 1 (after a removal or new invitations).
     */
    private void reloadMembers() {
        membersPage = 1;
        members.clear();
        if (membersAdapter != null) membersAdapter.notifyDataSetChanged();
        loadMembers(false);
    }

    /**
     * Groups sessions by the month of their date ("June 2024"), keeping the reply's order.
     */
    private ArrayList<SessionGroup> toMonthSections(ArrayList<SessionInfo> sessions) {
        ArrayList<SessionGroup> sections = new ArrayList<>();
        SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        SimpleDateFormat output = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
        for (int i = 0; i < sessions.size(); i++) {
            String month = sessions.get(i).getDate();
            try {
                month = output.format(input.parse(sessions.get(i).getDate()));
            } catch (ParseException ignored) {
            }
            SessionGroup last = sections.isEmpty() && activityGroups.isEmpty() ? null
                    : sections.isEmpty() ? activityGroups.get(activityGroups.size() - 1) : sections.get(sections.size() - 1);
            if (last == null || !last.getGroupName().equalsIgnoreCase(month)) {
                last = new SessionGroup();
                last.setGroupName(month);
                sections.add(last);
            }
            last.getSessions().add(sessions.get(i));
        }
        return sections;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) return;
        if (requestCode == 1) {
            loadDetails();
            reloadMembers();
        } else if (requestCode == 2) {
            finish();
        }
    }

    @Override
    public void onResult(String result, int requestCode, HashMap<String, String> params) {
        super.onResult(result, requestCode, params);
        if (result == null) return;
        if (result.equalsIgnoreCase("Error")) {
            if (membersRefresh != null && membersRefresh.isRefreshing()) membersRefresh.setRefreshing(false);
            stopActivitiesRefresh();
            if (requestCode == 246 || requestCode == 247 || requestCode == 248 || requestCode == 249)
                NetworkUtils.showServerErrorDialog(this);
            return;
        }
        try {
            JSONObject json = new JSONObject(result);
            int status = json.getInt("status");
            String msg = json.getString("msg");
            if (status == 402) {
                showErrorAndLogout(msg);
                return;
            }
            if (requestCode == 257) {
                if (membersRefresh != null && membersRefresh.isRefreshing()) membersRefresh.setRefreshing(false);
                if (status != 200) return;
                membersTotal = json.getInt("totalCount");
                ArrayList<GroupMember> page = new GsonBuilder().create().fromJson(json.getJSONArray("data").toString(),
                        new TypeToken<ArrayList<GroupMember>>() {
                        }.getType());
                membersAdapter.addMembers(page);
                if (membersPage == 1) setupMembersPagination();
            } else if (requestCode == 255) {
                stopActivitiesRefresh();
                if (status != 200) return;
                activitiesTotal = json.getInt("totalCount");
                ArrayList<SessionInfo> sessions = new GsonBuilder().create().fromJson(json.getJSONArray("data").toString(),
                        new TypeToken<ArrayList<SessionInfo>>() {
                        }.getType());
                ArrayList<SessionGroup> sections = toMonthSections(sessions);
                activitiesAdapter.addItems(sections);
                swipeRefreshLayoutNoActivities.setVisibility(activityGroups.isEmpty() ? View.VISIBLE : View.GONE);
                swipeRefreshLayoutActivities.setVisibility(activityGroups.isEmpty() ? View.GONE : View.VISIBLE);
                if (activitiesPage == 1) setupActivitiesPagination();
            } else if (status != 200) {
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            } else if (requestCode == 246 || requestCode == 248) {
                groupInfo = new GsonBuilder().create().fromJson(json.getJSONObject("data").toString(), GroupInfo.class);
                if (requestCode == 248) Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                showGroup();
            } else if (requestCode == 249) {
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                reloadMembers();
            } else if (requestCode == 247) {
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                finish();
            }
        } catch (JSONException e) {
            NetworkUtils.logError("GroupDetailsActivity", e.toString());
            if (requestCode == 247)
                NetworkUtils.showServerErrorDialog(this);
        }
    }
}
