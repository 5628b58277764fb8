/*
 * Shows a searchable grid of the user's groups on the home screen, fetched from the server page by
 * page. Typing in the search box, pulling to refresh and scrolling near the end each set
 * pageNumber and call loadGroups, which sends the request through ApiClient with request id 243.
 * The reply comes back to onResult, which fills the adapter and switches between the grid and the
 * empty-state text. On the first page it also installs the endless scroll listener. pageNumber,
 * totalCount and groups are shared by all these paths, and onResult uses pageNumber to drop
 * replies for a page no longer wanted.
 */
package soldarix.com.soldarix_android.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ch.myfreelap.R;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import soldarix.com.soldarix_android.Classes.ApiClient;
import soldarix.com.soldarix_android.Classes.EndlessScrollListener;
import soldarix.com.soldarix_android.Classes.ResultListener;
import soldarix.com.soldarix_android.adapter.GroupListAdapter;
import soldarix.com.soldarix_android.settings.AppConfig;
import soldarix.com.soldarix_android.settings.NetworkUtils;
import soldarix.com.soldarix_android.activity.CreateGroupActivity;
import soldarix.com.soldarix_android.activity.HomePageActivity;
import soldarix.com.soldarix_android.model.GroupSummary;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupsFragment extends Fragment implements ResultListener {

    /**
     * The cast in onCreateView requires a HomePageActivity; its preferences, menu item fields and
     * logout helper are used here.
     */
    private HomePageActivity activity;

    private View rootView;
    private ApiClient apiRequester;
    private SwipeRefreshLayout swipeRefresh;

    private RecyclerView recyclerView;
    private GroupListAdapter groupsAdapter;
    private GridLayoutManager layoutManager;

    private TextView noGroupText;
    private SearchView searchView;

    /**
     * Backing list given to the adapter; it is replaced by a new list whenever a first page
     * arrives with data.
     */
    private ArrayList<GroupSummary> groups = new ArrayList<>();
    /**
     * pageNumber is the page most recently requested, totalCount is the count from the last
     * successful reply and gates further paging, and columnCount is the grid width.
     */
    private int pageNumber = 1, totalCount = 0, columnCount = 3;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (HomePageActivity) getActivity();
        rootView = inflater.inflate(R.layout.activity_groups, container, false);
        // Without this call onCreateOptionsMenu is never invoked, and the add and search items
        // would not appear.
        setHasOptionsMenu(true);

        // For example, a layout where is_tablet is true gives a 4-column grid and any other gives
        // 3; this is set before setupViews so the first grid manager uses it.
        columnCount = getResources().getBoolean(R.bool.is_tablet) ? 4 : 3;

        setupViews();

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu, menu);
        // The items are stored on the activity so the host can reach the add and search items
        // after this fragment inflates them.
        activity.menuItemA = menu.findItem(R.id.addGroup);
        activity.menuItemB = menu.findItem(R.id.search);
        activity.menuItemA.setVisible(true);
        activity.menuItemB.setVisible(true);

        // The search field's text, hint, highlight and both icons are tinted by looking up the
        // SearchView's internal view ids.
        searchView = (SearchView) MenuItemCompat.getActionView(activity.menuItemB);
        SearchView.SearchAutoComplete searchAutoComplete = searchView.findViewById(R.id.search_src_text);
        searchAutoComplete.setHintTextColor(getResources().getColor(R.color.transparent_black_40));
        searchAutoComplete.setTextColor(getResources().getColor(R.color.black));
        searchAutoComplete.setCursorVisible(true);
        searchAutoComplete.setHighlightColor(getResources().getColor(R.color.black));

        final ImageView searchButton = searchView.findViewById(R.id.search_button);
        searchButton.setColorFilter(getResources().getColor(R.color.black));
        final ImageView closeButton = searchView.findViewById(R.id.search_close_btn);
        closeButton.setColorFilter(getResources().getColor(R.color.black));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                // Queries are judged by trimmed length. "abc" or anything longer searches from
                // page 1, one or two characters such as "ab" do nothing, and an empty or all-space
                // query reloads the full list with isSwipe true.
                if (query.trim().length() >= 3) {
                    if (NetworkUtils.isNetworkAvailable(getContext()) && AppConfig.serverAvailable) {
                        pageNumber = 1;
                        loadGroups(query, false);
                    }
                } else if (query.trim().length() == 0) {
                    if (NetworkUtils.isNetworkAvailable(getContext()) && AppConfig.serverAvailable) {
                        pageNumber = 1;
                        loadGroups("", true);
                    } else {
                        // When the box is cleared offline, the message replaces the grid only if
                        // nothing has been listed yet; a grid that already holds groups is kept.
                        if (pageNumber == 1 && groups.size() <= 0) {
                            if (!NetworkUtils.isNetworkAvailable(getContext()))
                                noGroupText.setText(getString(R.string.switch_on_internet_to_view_groups));
                            else
                                noGroupText.setText(getString(R.string.server_down));
                            noGroupText.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }
                    }
                }
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView's default handling, since
                // searches already run from text changes.
                return false;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.addGroup:
                // The intent is kept in the activity's loginIntent field before the group creation
                // screen is started.
                activity.loginIntent = new Intent(getContext(), CreateGroupActivity.class);
                startActivity(activity.loginIntent);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressLint("ResourceAsColor")
    private void setupViews() {
        // The fragment passes itself as the ResultListener, so replies arrive in onResult.
        apiRequester = new ApiClient(this, getActivity());

        recyclerView = rootView.findViewById(R.id.recyclerViewGroupsList);
        noGroupText = rootView.findViewById(R.id.textViewNoGroup);

        swipeRefresh = rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setColorSchemeResources(R.color.colorPrimary);
        swipeRefresh.setProgressBackgroundColorSchemeColor(android.R.color.transparent);
        swipeRefresh.setSize(0);

        // This first manager and adapter are replaced again when a first page with data arrives.
        layoutManager = new GridLayoutManager(getContext(), columnCount);
        recyclerView.setLayoutManager(layoutManager);

        groupsAdapter = new GroupListAdapter(getContext(), groups);
        recyclerView.setAdapter(groupsAdapter);

        setupRefresh();
    }

    private void setupRefresh() {
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull reloads page 1 for the current search text, so a filtered grid stays
                // filtered.
                if (NetworkUtils.isNetworkAvailable(getContext()) && AppConfig.serverAvailable) {
                    pageNumber = 1;
                    loadGroups(searchView.getQuery().toString().trim(), false);
                } else {
                    // When offline or the server is marked down, the spinner is stopped at once
                    // and the grid is hidden behind a message even if it already holds groups.
                    if (swipeRefresh != null && swipeRefresh.isRefreshing())
                        swipeRefresh.setRefreshing(false);

                    // serverAvailable decides the wording: if it is set, the failure is put down
                    // to no network, otherwise to the server being down.
                    if (AppConfig.serverAvailable)
                        noGroupText.setText(getString(R.string.switch_on_internet_to_view_groups));
                    else
                        noGroupText.setText(getString(R.string.server_down));
                    noGroupText.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            }
        });
    }

    private void loadGroups(String searchText, boolean isSwipe) {
        // user_id falls back to an empty string when the preference is missing, and page_number is
        // sent as text that onResult later compares against.
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", activity.preferences.getString("user_id", ""));
        params.put("page_number", pageNumber + "");
        params.put("search_name", searchText);

        // isSwipe is passed on to ApiClient unchanged; what it alters is decided there.
        apiRequester.sendRequest(params, 243, "https://lapserver.example/api-v15/groups_get", isSwipe);
    }

    @Override
    public void onResult(String result, int id, HashMap<String, String> params) {
        // Only replies to this request that have a body are handled, and only while isAdded() holds.
        if (id == 243 && result != null && isAdded()) {
            // A reply for a page other than the one last requested is out of date and is dropped.
            if (params != null && !(pageNumber + "").equals(params.get("page_number")))
                return;
            try {
                // A body of "Error", in any letter case, is treated as a server failure and is not
                // parsed.
                if (!result.equalsIgnoreCase("Error")) {
                    JSONObject object = new JSONObject(result);
                    // getInt and getString throw JSONException when status or msg is missing,
                    // which lands in the catch below.
                    int status = object.getInt("status");
                    String message = object.getString("msg");

                    if (status == 200) {
                        // totalCount is stored before the data check, so pagination sees the
                        // latest count even when the page is empty.
                        totalCount = object.getInt("totalCount");

                        JSONArray array = object.getJSONArray("data");
                        Type groupList = new TypeToken<ArrayList<GroupSummary>>() {
                        }.getType();

                        if (array.length() > 0) {
                            // On page 1 the list, grid manager and adapter are all rebuilt, so
                            // results from an earlier search or refresh do not stay above the new
                            // ones.
                            if (pageNumber == 1) {
                                groups = new ArrayList<>();
                                layoutManager = new GridLayoutManager(getContext(), columnCount);
                                recyclerView.setLayoutManager(layoutManager);

                                groupsAdapter = new GroupListAdapter(getContext(), groups);
                                recyclerView.setAdapter(groupsAdapter);
                            }
                            recyclerView.setVisibility(View.VISIBLE);
                            noGroupText.setVisibility(View.GONE);

                            // Gson maps each element of data to a GroupSummary, and the TypeToken
                            // supplies the generic list type.
                            ArrayList<GroupSummary> groupReceived = new GsonBuilder().create().fromJson(array.toString(), groupList);
                            for (int i = 0; i < groupReceived.size(); i++) {
                                // Each icon load starts with a Target that only logs the outcome;
                                // the bitmaps are not used here.
                                Picasso.get().load(groupReceived.get(i).getGroupIcon()).into(new Target() {
                                    @Override
                                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                                        Log.i("ImageLoad", "Prepare");
                                    }

                                    @Override
                                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                                        Log.i("ImageLoad", "Failed");
                                    }

                                    @Override
                                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                        Log.i("ImageLoad", "Success");
                                    }
                                });
                            }
                            // Later pages only append. The scroll listener is attached only after
                            // a first page with data, so it is bound to the layout manager just
                            // created.
                            groupsAdapter.addGroups(groupReceived);
                            if (pageNumber == 1)
                                setupPagination();

                        } else {
                            // An empty page after the first leaves the grid as it is; only an
                            // empty first page shows the no-group text.
                            if (pageNumber == 1) {
                                recyclerView.setVisibility(View.GONE);
                                noGroupText.setVisibility(View.VISIBLE);
                                noGroupText.setText(getString(R.string.no_group));
                            }
                        }

                    } else if (status == 402)
                        activity.showErrorAndLogout(message);

                    else {
                        // Any other status shows the server's msg as a toast, but only for page 1;
                        // failures on later pages change nothing visible.
                        if (pageNumber == 1) {
                            Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();

                            recyclerView.setVisibility(View.GONE);
                            noGroupText.setVisibility(View.VISIBLE);
                            noGroupText.setText(getString(R.string.no_group));
                        }
                    }

                    // Every parsed reply, whatever its status, stops the refresh spinner.
                    if (swipeRefresh != null && swipeRefresh.isRefreshing())
                        swipeRefresh.setRefreshing(false);

                } else {
                    if (swipeRefresh != null && swipeRefresh.isRefreshing())
                        swipeRefresh.setRefreshing(false);
                    // A server failure keeps existing rows; the message shows only when page 1 was
                    // asked for and nothing is listed.
                    if (pageNumber == 1 && groups.size() <= 0) {
                        noGroupText.setText(getString(R.string.server_down));
                        noGroupText.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                }

            } catch (JSONException ignore) {
                // Malformed JSON is handled the same way as an "Error" body.
                if (swipeRefresh != null && swipeRefresh.isRefreshing())
                    swipeRefresh.setRefreshing(false);
                if (pageNumber == 1 && groups.size() <= 0) {
                    noGroupText.setText(getString(R.string.server_down));
                    noGroupText.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            }
        }
    }

    private void setupPagination() {
        // Old listeners are cleared first so repeated first-page loads do not stack several
        // listeners that each request pages.
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Paging runs only when the server reported at least 20 groups; for example,
                // totalCount 15 never asks for page 2. The listener's page becomes pageNumber, so
                // onResult then accepts only the reply for that page.
                if (totalCount >= 20 && NetworkUtils.isNetworkAvailable(getContext()) && AppConfig.serverAvailable) {
                    pageNumber = page;
                    loadGroups(searchView.getQuery().toString().trim(), false);
                }
            }
        });
    }
}
