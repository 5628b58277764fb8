/*
 * Screen for searching users and choosing which of them to add to an existing group. onCreate
 * reads the group id, the current members and the pending-invite ids from the intent. Typing three
 * or more characters in the toolbar SearchView resets paging and requests page 1 (request 244).
 * onResult flags each returned user as already selected, already a member or already invited, then
 * appends the page to the search adapter. Tapping a result toggles it in selectedUsers, which is
 * shown as a horizontal strip. Save posts the selected ids (request 250) and, on status 200,
 * finishes with RESULT_OK.
 */
package soldarix.com.soldarix_android.activity;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ch.myfreelap.R;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import soldarix.com.soldarix_android.Classes.ApiClient;
import soldarix.com.soldarix_android.Classes.EndlessScrollListener;
import soldarix.com.soldarix_android.SoldarixApplication;
import soldarix.com.soldarix_android.adapter.CreateGroupUserAdapter;
import soldarix.com.soldarix_android.adapter.SelectedMembersAdapter;
import soldarix.com.soldarix_android.model.GroupMember;
import soldarix.com.soldarix_android.settings.AppConfig;
import soldarix.com.soldarix_android.settings.NetworkUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddNewMemberInGroupActivity extends BaseActivity {

    /**
     * Replaced whenever a fresh result list starts; setupPagination hands the current instance to
     * EndlessScrollListener, so pagination must be set up again after each replacement.
     */
    private LinearLayoutManager searchLayoutManager;
    /**
     * Members already in the group, read from the "already_member" extra; results whose id matches
     * one of them are flagged removed and cannot be selected.
     */
    private ArrayList<GroupMember> alreadyMembers = new ArrayList<>();
    /**
     * Users chosen for adding. It is the list handed to SelectedMembersAdapter and is never
     * reassigned, so edits are followed by notifyDataSetChanged; submitMembers sends its ids.
     */
    private ArrayList<GroupMember> selectedUsers = new ArrayList<>();
    /**
     * Ids parsed from the "pendingIds" extra by BaseActivity.splitStrings; results with a matching
     * id are flagged muted.
     */
    private ArrayList<String> pendingIds = new ArrayList<>();
    private RecyclerView searchUserList, selectedUserList;
    private CreateGroupUserAdapter searchAdapter;

    private SelectedMembersAdapter selectedAdapter;
    private ApiClient apiRequest;
    /**
     * Swapped for a new empty list, together with a new adapter, on every new query and on every
     * page-1 response.
     */
    private ArrayList<GroupMember> searchResults = new ArrayList<>();
    private View rootView2;
    /**
     * pageNumber goes back to 1 for each new query and is set by onLoadMore for later pages;
     * onResult reads it to decide whether to rebuild the list. totalCount holds the server's total
     * from the last search response.
     */
    private int pageNumber = 1, totalCount = 0;
    private String groupId = "";
    private SearchView searchView;
    private EndlessScrollListener searchScrollListener;

    /**
     * server API request/response handled here
     */
    @Override
    public void onResult(String result, int requestId, HashMap<String, String> hashmap) {
        // requestId 244 is a search-page response and 250 is the add-members response. A null
        // result does nothing, and any JSONException is swallowed, leaving the screen unchanged.
        super.onResult(result, requestId, hashmap);
        try {
            if (requestId == 244) {
                if (result != null) {
                    if (!result.equalsIgnoreCase("Error")) {
                        JSONObject jsonObject = new JSONObject(result);
                        int status = jsonObject.getInt("status");
                        String message = jsonObject.getString("msg");
                        if (status == 200) {
                            // Stored for setupPagination, which only loads more pages when this is
                            // at least 20.
                            totalCount = jsonObject.getInt("totalCount");
                            JSONArray dataArray = jsonObject.getJSONArray("data");

                            Type collectionType = new TypeToken<ArrayList<GroupMember>>() {
                            }.getType();
                            if (dataArray.length() > 0) {

                                // Page 1 starts a new list and adapter so results of an earlier
                                // query are not mixed in; later pages are appended to the existing
                                // adapter.
                                if (pageNumber == 1) {
                                    searchResults = new ArrayList<>();
                                    searchLayoutManager = new LinearLayoutManager(AddNewMemberInGroupActivity.this, LinearLayoutManager.VERTICAL, false);
                                    searchUserList.setLayoutManager(searchLayoutManager);
                                    searchAdapter = new CreateGroupUserAdapter(AddNewMemberInGroupActivity.this, searchResults);
                                    searchUserList.setAdapter(searchAdapter);
                                }
                                // Visibility follows the query at the moment the response arrives.
                                // A response that lands after the query was cut below three
                                // characters is therefore kept hidden.
                                if (searchView.getQuery().toString().trim().length() >= 3) {
                                    searchUserList.setVisibility(View.VISIBLE);
                                } else {
                                    searchUserList.setVisibility(View.GONE);
                                }
                                // Gson turns the JSON array into GroupMember objects using the
                                // list type built above.
                                ArrayList<GroupMember> dataList = new GsonBuilder().create().fromJson(dataArray.toString(), collectionType);
                                //Mark User if  already exist in current added list
                                if (selectedUsers.size() > 0 && dataList.size() > 0) {
                                    for (int selectedIndex = 0; selectedIndex < selectedUsers.size(); selectedIndex++) {
                                        for (int dataIndex = 0; dataIndex < dataList.size(); dataIndex++) {
                                            if (selectedUsers.get(selectedIndex).getUserId().equalsIgnoreCase(dataList.get(dataIndex).getUserId())) {
                                                dataList.get(dataIndex).setInvited(true);
                                            }
                                        }
                                    }
                                }

                                //Mark User if  already exist in group
                                if (alreadyMembers.size() > 0 && dataList.size() > 0) {
                                    for (int selectedIndex = 0; selectedIndex < alreadyMembers.size(); selectedIndex++) {
                                        for (int dataIndex = 0; dataIndex < dataList.size(); dataIndex++) {
                                            if (alreadyMembers.get(selectedIndex).getUserId().equalsIgnoreCase(dataList.get(dataIndex).getUserId())) {
                                                dataList.get(dataIndex).setRemoved(true);
                                            }
                                        }
                                    }
                                }

                                //Mark User if an invitation to the group is already pending
                                if (pendingIds.size() > 0 && dataList.size() > 0) {
                                    for (int selectedIndex = 0; selectedIndex < pendingIds.size(); selectedIndex++) {
                                        for (int dataIndex = 0; dataIndex < dataList.size(); dataIndex++) {
                                            if (pendingIds.get(selectedIndex).equalsIgnoreCase(dataList.get(dataIndex).getUserId())) {
                                                dataList.get(dataIndex).setMuted(true);
                                            }
                                        }
                                    }
                                }

                                searchAdapter.addUsers(dataList);
                                // Page 1 brings a new adapter and layout manager, so the scroll
                                // and click listeners are attached again to them; later pages keep
                                // the ones already attached.
                                if (pageNumber == 1) {
                                    setupPagination();
                                    setSearchUserListener();
                                }


                            } else {
                                // An empty first page hides the list; an empty later page leaves
                                // the rows already shown.
                                if (pageNumber == 1) {
                                    searchUserList.setVisibility(View.GONE);
                                }
                            }
                        } else if (status == 402) {
                            // Status 402 shows the server message and logs out; other statuses are
                            // ignored for a search.
                            showErrorAndLogout(message);
                        }
                    } else {
                        // The literal result "Error" shows the server-error dialog instead of
                        // parsing.
                        NetworkUtils.showServerErrorDialog(AddNewMemberInGroupActivity.this);
                    }
                }
            } else if (requestId == 250) {
                if (result != null) {
                    if (!result.equalsIgnoreCase("Error")) {
                        JSONObject jsonObject = new JSONObject(result);
                        int status = jsonObject.getInt("status");
                        String message = jsonObject.getString("msg");
                        // On success the message is toasted and RESULT_OK is returned to the
                        // caller before closing; on any other status only the message is shown and
                        // the screen stays open.
                        if (status == 200) {
                            Toast.makeText(AddNewMemberInGroupActivity.this, message, Toast.LENGTH_SHORT).show();
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            Toast.makeText(AddNewMemberInGroupActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    } else NetworkUtils.showServerErrorDialog(AddNewMemberInGroupActivity.this);
                }
            }
        } catch (JSONException ignored) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        apiRequest = new ApiClient(AddNewMemberInGroupActivity.this);
        // The screen layout is inflated into mainContent inherited from BaseActivity; initViews
        // later looks up its views in rootView2.
        rootView2 = getLayoutInflater().inflate(R.layout.activity_group_user_list, mainContent);
        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            // Current members, the group id and the pending ids are read before initUi, so they
            // are in place before any search response is marked.
            alreadyMembers = (ArrayList<GroupMember>) bundle.getSerializable("already_member");
            groupId = getIntent().getStringExtra("group_id");
            pendingIds = BaseActivity.splitStrings(getIntent().getStringExtra("pendingIds"));
        }
        setCustomRegularFont(rootView2);
        // Must run after rootView2 is inflated, because initViews finds the RecyclerViews in it.
        initUi();

    }

    /**
     * Create search and save items on toolbar.
     *
     * @param menu object
     * @return true
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        // menuItemA and menuItemB are inherited fields; menuItemB (save) is later shown only while
        // selectedUsers is non-empty.
        menuItemA = menu.findItem(R.id.search);
        menuItemA.setVisible(true);
        menuItemB = menu.findItem(R.id.save);
        searchView = (SearchView) MenuItemCompat.getActionView(menuItemA);
        searchView.setIconifiedByDefault(true);
        searchView.setFocusable(true);
        // Opens the search field expanded at once instead of showing only the search icon.
        searchView.setIconified(false);
        SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
        searchAutoComplete.setHintTextColor(getResources().getColor(R.color.transparent_black_40));
        searchAutoComplete.setTextColor(getResources().getColor(R.color.black));
        searchAutoComplete.setCursorVisible(true);
        searchAutoComplete.setHighlightColor(getResources().getColor(R.color.black));
        searchAutoComplete.setHint(getString(R.string.search_by_email));
        // Typed text passes through controlCharFilter, inherited from BaseActivity.
        searchAutoComplete.setFilters(new InputFilter[]{controlCharFilter});
        ImageView searchButton = (ImageView) searchView.findViewById(R.id.search_button);
        searchButton.setColorFilter(getResources().getColor(R.color.black));
        ImageView closeButton = (ImageView) searchView.findViewById(R.id.search_close_btn);
        closeButton.setColorFilter(getResources().getColor(R.color.black));


        // Detect SearchView query and update child adapter item
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                // With three or more characters each keystroke cancels requests queued under the
                // "req_login" tag, resets to page 1 with an empty list and adapter, and searches
                // again. Example: typing "ann" sends a page-1 request, and "anna" sends another
                // one from scratch.
                if (query.trim().length() >= 3) {
                    if (NetworkUtils.isNetworkAvailable(AddNewMemberInGroupActivity.this)) {
                        SoldarixApplication.getInstance().cancelPendingRequests("req_login");
                        pageNumber = 1;
                        searchResults = new ArrayList<>();
                        searchLayoutManager = new LinearLayoutManager(AddNewMemberInGroupActivity.this, LinearLayoutManager.VERTICAL, false);
                        searchUserList.setLayoutManager(searchLayoutManager);
                        searchAdapter = new CreateGroupUserAdapter(AddNewMemberInGroupActivity.this, searchResults);
                        searchUserList.setAdapter(searchAdapter);
                        searchUsers(query);

                    }
                } else if (query.trim().length() == 0) {
                    searchResults = new ArrayList<>();
                    searchLayoutManager = new LinearLayoutManager(AddNewMemberInGroupActivity.this, LinearLayoutManager.VERTICAL, false);
                    searchUserList.setLayoutManager(searchLayoutManager);
                    searchAdapter = new CreateGroupUserAdapter(AddNewMemberInGroupActivity.this, searchResults);
                    searchUserList.setAdapter(searchAdapter);
                }
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String newText) {
                // Returning false leaves submit handling to the SearchView; searches are driven
                // only by text changes.
                return false;
            }
        });
        return true;
    }

    /**
     * handle toolbar save button click.
     *
     * @param item object
     * @return true
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Save checks the network first, then AppConfig.serverAvailable, and shows the matching
        // dialog when either fails.
        if (id == R.id.save) {
            if (NetworkUtils.isNetworkAvailable(AddNewMemberInGroupActivity.this)) {
                if (AppConfig.serverAvailable) {
                    // Members are submitted only when the network is up and
                    // AppConfig.serverAvailable is set. Otherwise the matching error is shown.
                    submitMembers();
                } else
                    NetworkUtils.showServerErrorDialog(AddNewMemberInGroupActivity.this);

            } else {
                NetworkUtils.showNoInternetDialog(AddNewMemberInGroupActivity.this);
            }

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * add new members to the existing group
     * this method hit API to add the selected member
     */
    public void submitMembers() {
        // Builds a JSON array of objects, each holding one "user_id", in the order users were
        // selected.
        JSONArray jsonArray = new JSONArray();
        try {
            for (int index = 0; index < selectedUsers.size(); index++) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("user_id", selectedUsers.get(index).getUserId().toString().trim());
                jsonArray.put(jsonObject);
            }
        } catch (JSONException ignored) {
        }
        HashMap<String, String> params = new HashMap<>();
        // The requesting user's id comes from preferences and defaults to an empty string.
        params.put("user_id", preferences.getString("user_id", ""));
        params.put("group_id", groupId);
        params.put("users_id_list", jsonArray.toString());
        // The response comes back to onResult as request 250.
        apiRequest.sendRequest(params, 250, "https://app.example/api-v15/groups_add_members", true);
    }

    /**
     * Search users with the given query
     * this method hit API to fetch a page of matching users
     */
    public void searchUsers(String searchName) {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", preferences.getString("user_id", ""));
        // The page number is sent as text; the response is handled in onResult as request 244.
        params.put("page_number", pageNumber + "");
        params.put("search_name", searchName);
        apiRequest.sendRequest(params, 244, "https://app.example/api-v15/get_group_userlist", false);
    }

    /**
     * init all views.
     */
    public void initViews() {
        searchUserList = (RecyclerView) rootView2.findViewById(R.id.recyclerViewSearchUserList);
        selectedUserList = (RecyclerView) rootView2.findViewById(R.id.recyclerViewSelectedUser);
        // Starts with an empty vertical list bound to searchResults until the first search
        // answers.
        searchLayoutManager = new LinearLayoutManager(AddNewMemberInGroupActivity.this, LinearLayoutManager.VERTICAL, false);
        searchUserList.setLayoutManager(searchLayoutManager);
        searchAdapter = new CreateGroupUserAdapter(AddNewMemberInGroupActivity.this, searchResults);
        searchUserList.setAdapter(searchAdapter);
        // Selected users are shown in a horizontal strip backed by selectedUsers.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(AddNewMemberInGroupActivity.this, LinearLayoutManager.HORIZONTAL, false);
        selectedUserList.setLayoutManager(mLayoutManager);
        selectedAdapter = new SelectedMembersAdapter(AddNewMemberInGroupActivity.this, selectedUsers);
        selectedUserList.setAdapter(selectedAdapter);
        // Attaches click listeners to the initial adapters. The search adapter is replaced later,
        // so onResult attaches its listener again on page 1.
        setupListeners();
    }

    public void initUi() {
        setupActionBar(getString(R.string.add_member), true);
        initViews();
    }

    /**
     * remove selected user on selected recyclerview item click.
     */
    public void setSelectedUserListener() {
        selectedAdapter.setListener(new SelectedMembersAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(GroupMember item, int position) {
                // Removes the tapped object, then hides the strip and save item when nothing is
                // left; otherwise it refreshes and scrolls to the last chosen user.
                selectedUsers.remove(item);
                if (selectedUsers.size() <= 0) {
                    selectedUserList.setVisibility(View.GONE);
                    menuItemB.setVisible(false);
                } else {
                    menuItemB.setVisible(true);
                    selectedUserList.setVisibility(View.VISIBLE);
                    selectedAdapter.notifyDataSetChanged();
                    selectedUserList.scrollToPosition(selectedUsers.size() - 1);
                }

                //Unselect user from search item if selected
                for (int dataIndex = 0; dataIndex < searchResults.size(); dataIndex++) {
                    if (searchResults.get(dataIndex).getUserId().equalsIgnoreCase(item.getUserId())) {
                        searchResults.get(dataIndex).setInvited(false);
                        searchAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * Handles all the recyclerview click listeners.
     */
    public void setupListeners() {
        setSearchUserListener();
        setSelectedUserListener();
    }

    /**
     * Handles list pagination.
     */
    public void setupPagination() {
        // Drops the previous listener so only the one tied to the current layout manager and
        // result set can trigger loads.
        if (searchScrollListener != null) {
            searchUserList.removeOnScrollListener(searchScrollListener);
        }
        searchScrollListener = new EndlessScrollListener(searchLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Further pages load only when the server's total is at least 20. The page number
                // comes from the listener, and the query is reread from the SearchView at scroll
                // time.
                if (totalCount >= 20) {
                    if (NetworkUtils.isNetworkAvailable(AddNewMemberInGroupActivity.this)) {
                        pageNumber = page;
                        searchUsers(searchView.getQuery().toString().trim());
                    }
                }
            }
        };
        searchUserList.addOnScrollListener(searchScrollListener);
    }

    /**
     * select or unselect a user on search result item click.
     */
    public void setSearchUserListener() {
        searchAdapter.setListener(new CreateGroupUserAdapter.UserSelectionListener() {
            @Override
            public void onUserSelected(GroupMember item, int position) {
                // A removed (already a member) flag shows one toast, and a muted (pending invite)
                // flag shows another. Only users with neither flag are toggled.
                if (!item.isRemoved()) {
                    if (!item.isMuted()) {
                        if (item.isInvited()) {
                            item.setInvited(false);
                            //Remove from selected list
                            for (int index = 0; index < selectedUsers.size(); index++) {
                                if (selectedUsers.get(index).getUserId().equalsIgnoreCase(item.getUserId())) {
                                    selectedUsers.remove(index);
                                }
                            }

                        } else {
                            item.setInvited(true);
                            //add this to selected list
                            selectedUsers.add(item);
                            // Takes focus off the search field after a user is picked.
                            searchView.clearFocus();
                        }
                        searchAdapter.notifyDataSetChanged();
                        // Same visibility rule as for the selected strip: it and the save item are
                        // hidden when the selection is empty. Otherwise the strip is refreshed and
                        // scrolled to its newest entry.
                        if (selectedUsers.size() <= 0) {
                            selectedUserList.setVisibility(View.GONE);
                            menuItemB.setVisible(false);
                        } else {
                            menuItemB.setVisible(true);
                            selectedUserList.setVisibility(View.VISIBLE);
                            selectedAdapter.notifyDataSetChanged();
                            selectedUserList.scrollToPosition(selectedUsers.size() - 1);
                        }

                    } else {
                        Toast.makeText(AddNewMemberInGroupActivity.this, getString(R.string.invitation_already_sent), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(AddNewMemberInGroupActivity.this, getString(R.string.already_member_message), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
