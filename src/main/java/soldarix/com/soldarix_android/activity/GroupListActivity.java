/*
 * Shows the signed-in user's groups in a grid that the server sends one page at a time, with
 * search, pull-to-refresh and an unread-notification badge on the toolbar. Resume, refresh, search
 * typing and an accepted group request each set pageNumber to 1 and install an empty list and a
 * new adapter, then call callGetGroupList. The reply comes back later through onTaskComplete,
 * matched by request code. There it is added to the adapter, and after a non-empty first page the
 * endless-scroll listener is attached. pageNumber, groupList, groupAdapter and totalGroupsCount
 * are shared by all these callbacks, and pageNumber must be set before each request because the
 * request reads it when it is built.
 */
package soldarix.com.soldarix_android.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import androidx.core.view.MenuItemCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.SearchView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import soldarix.com.soldarix_android.Adapter.GroupAdapter;
import soldarix.com.soldarix_android.Classes.BadgeDrawable;
import soldarix.com.soldarix_android.Classes.EndlessScrollListener;
import soldarix.com.soldarix_android.Classes.VolleyRequestCommon;
import soldarix.com.soldarix_android.Constant.Constant;
import soldarix.com.soldarix_android.Constant.URLS;
import soldarix.com.soldarix_android.Constant.UTILS;
import soldarix.com.soldarix_android.R;
import soldarix.com.soldarix_android.model.GroupModel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses fields and hooks it does not declare (main_content, menuAddGroup, menuSearch,
 * menuNotification, intent, typefaceBold, onTaskComplete), so they come from BaseActivity.
 */
public class GroupListActivity extends BaseActivity {

    //region View
    /* UI variable */
    private RecyclerView recyclerViewGroupsList;
    /**
     * Serves as both the "no groups" label and the "switch on internet" label; its text is set
     * before each time it is shown.
     */
    private TextView textViewNoGroup;
    /**
     * Replaced by a new instance every time the list restarts from page one, so no reference to it
     * should be held anywhere else.
     */
    private GroupAdapter groupAdapter;
    /**
     * Rebuilt together with the adapter; the scroll listener is built from whichever instance is
     * current when it is attached.
     */
    private GridLayoutManager gridLayoutManager;
    private SearchView searchView;
    /**
     * Because inflate is given a non-null parent and attaches to it, this holds main_content
     * itself, not the layout's root view; later findViewById calls still find the inflated
     * children through it.
     */
    View view;
    private SwipeRefreshLayout swipeRefreshLayout;
    //endregion VIEW

    //region VARIABLE
    /* Other variable */
    private ArrayList<GroupModel> groupList = new ArrayList<>();
    /**
     * One-based page sent with each group-list request. onTaskComplete reads it again to decide
     * whether a reply is the first page, so it must not change between a request and its reply.
     */
    private int pageNumber = 1;
    /**
     * Copied from "totalCount" in the latest group-list reply; onLoadMore asks for more pages only
     * while this is at least 20.
     */
    private int totalGroupsCount = 0;
    /**
     * Number of grid columns, chosen again in onCreate: 4 on tablets, 3 otherwise.
     */
    private int SPAN_COUNT = 3;
    /**
     * Remembers the last unread count, so the badge can be drawn when the menu is created even if
     * the count arrived earlier.
     */
    private int notificationCount = 0;
    /**
     * Kept so the previous listener can be removed before a new one is added.
     */
    private EndlessScrollListener scrollListener;
    //endregion VARIABLE

    //region OVERRIDE METHOD
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = getLayoutInflater().inflate(R.layout.activity_groups, main_content);
        // The is_tablet boolean resource decides the column count before init builds the first
        // GridLayoutManager.
        if (getResources().getBoolean(R.bool.is_tablet)) {
            SPAN_COUNT = 4;
        } else {
            SPAN_COUNT = 3;
        }
        attachKeyboardListeners();
        setCustomRegularFont(view);
        // setHeader calls init, so all views are bound during onCreate, before onResume uses
        // recyclerViewGroupsList.
        setHeader();
    }
    //endregion

    //region KEYBOARD METHOD
    @Override
    protected void onShowKeyboard(int keyboardHeight) {
        super.onShowKeyboard(keyboardHeight);
        // Hides the bottom menu while the soft keyboard is open, for example while typing a
        // search; onHideKeyboard shows it again.
        setVisibilityBottomMenu(false);
    }

    @Override
    protected void onHideKeyboard() {
        super.onHideKeyboard();
        setVisibilityBottomMenu(true);
    }
    //endregion KEYBOARD METHOD

    //region SET HEADER
    public void setHeader() {
        setActionBarTitle(getString(R.string.groups), false);
        // Marks the groups entry as the selected item in the shared bottom menu.
        setSelectionGroupMenu(true);
        init();
    }
    //endregion SET HEADER

    //region
    @SuppressLint("ResourceAsColor")
    public void init() {
        recyclerViewGroupsList = (RecyclerView) view.findViewById(R.id.recyclerViewGroupsList);
        textViewNoGroup = (TextView) view.findViewById(R.id.textViewNoGroup);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        swipeRefreshLayout.setProgressBackgroundColorSchemeColor(android.R.color.transparent);
        swipeRefreshLayout.setSize(SwipeRefreshLayout.LARGE);

        /*----------------------------SET TYPEFACE-----------------------------------------------*/
        textViewNoGroup.setTypeface(typefaceBold);

        // The first layout manager and adapter wrap the empty groupList; onResume replaces both
        // before any data is loaded.
        gridLayoutManager = new GridLayoutManager(this, SPAN_COUNT);
        recyclerViewGroupsList.setLayoutManager(gridLayoutManager);
        groupAdapter = new GroupAdapter(this, groupList);
        recyclerViewGroupsList.setAdapter(groupAdapter);
        setListener();
    }
    //endregion

    //region SET SWIPE LISTNER
    private void setListener() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // When online, restarts at page one with an empty adapter and fetches again using
                // the current search text, without a progress dialog because the swipe spinner
                // already shows progress. When offline, it stops the spinner and shows the offline
                // message, and the groups already shown stay on screen.
                if (UTILS.isNetworkAvailable(GroupListActivity.this)) {
                    pageNumber = 1;
                    groupList = new ArrayList<>();
                    gridLayoutManager = new GridLayoutManager(GroupListActivity.this, SPAN_COUNT);
                    recyclerViewGroupsList.setLayoutManager(gridLayoutManager);
                    groupAdapter = new GroupAdapter(GroupListActivity.this, groupList);
                    recyclerViewGroupsList.setAdapter(groupAdapter);
                    // The spinner keeps running until onTaskComplete parses this reply.
                    callGetGroupList(searchView.getQuery().toString().trim(), false);
                } else {
                    if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    textViewNoGroup.setText(getString(R.string.switch_on_internet_to_view_groups));
                    textViewNoGroup.setVisibility(View.VISIBLE);
                }
            }
        });
    }
    //endregion

    //region CREATE OPTION MENU
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);

        menuAddGroup = menu.findItem(R.id.addGroup);
        menuSearch = menu.findItem(R.id.search);
        menuAddGroup.setVisible(true);
        menuSearch.setVisible(true);
        // The SearchView is kept in a field so that refresh and pagination can reuse the current
        // query text.
        searchView = (SearchView) MenuItemCompat.getActionView(menuSearch);

        // Recolors the SearchView's inner text field, icon and close button so they show in black.
        SearchView.SearchAutoComplete searchAutoComplete = searchView.findViewById(R.id.search_src_text);
        searchAutoComplete.setHintTextColor(getResources().getColor(R.color.transparent_black_40));
        searchAutoComplete.setTextColor(getResources().getColor(R.color.black));
        searchAutoComplete.setCursorVisible(true);
        searchAutoComplete.setHighlightColor(getResources().getColor(R.color.black));

        //set search icon color
        ImageView searchIcon = (ImageView) searchView.findViewById(R.id.search_button);
        searchIcon.setColorFilter(getResources().getColor(R.color.black));

        //set cloce button change color
        ImageView closeIcon = (ImageView) searchView.findViewById(R.id.search_close_btn);
        closeIcon.setColorFilter(getResources().getColor(R.color.black));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView's default handling; searching
                // here is driven only by text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // A trimmed length of one or two does nothing. For example "ab" sends no request,
                // and "abc" starts again at page one and sends the text exactly as typed. Clearing
                // the field reloads the unfiltered list, and that branch does not check the
                // network.
                if (newText.trim().length() >= 3) {
                    if (UTILS.isNetworkAvailable(GroupListActivity.this)) {
                        pageNumber = 1;
                        groupList = new ArrayList<>();
                        gridLayoutManager = new GridLayoutManager(GroupListActivity.this, SPAN_COUNT);
                        recyclerViewGroupsList.setLayoutManager(gridLayoutManager);
                        groupAdapter = new GroupAdapter(GroupListActivity.this, groupList);
                        recyclerViewGroupsList.setAdapter(groupAdapter);
                        callGetGroupList(newText, false);
                    }
                } else if (newText.trim().length() == 0) {
                    pageNumber = 1;
                    groupList = new ArrayList<>();
                    gridLayoutManager = new GridLayoutManager(GroupListActivity.this, SPAN_COUNT);
                    recyclerViewGroupsList.setLayoutManager(gridLayoutManager);
                    groupAdapter = new GroupAdapter(GroupListActivity.this, groupList);
                    recyclerViewGroupsList.setAdapter(groupAdapter);
                    callGetGroupList("", false);
                }
                // Returning true marks every text change as handled, including the ignored one-
                // and two-character ones.
                return true;
            }
        });

        //Notification set LayerDrawableCustom

        this.menuNotification = menu.findItem(R.id.notification);
        this.menuNotification.setVisible(true);
        // The cast expects the notification icon to be a LayerDrawable that has an ic_badge layer.
        LayerDrawable icon = (LayerDrawable) menuNotification.getIcon();
        // notificationCount may already hold a count that arrived before the menu existed.
        setBadgeCount(this, icon, notificationCount);

        return true;
    }

    /**
     * Puts the count into the icon's ic_badge layer, reusing the BadgeDrawable that is already
     * there or creating one the first time; for example, 5 is shown as "5". mutate() comes before
     * the layer is replaced, so the change does not spread to other drawables that share the
     * icon's state.
     */
    public static void setBadgeCount(Context context, LayerDrawable icon, int count) {
        Drawable reuse = icon.findDrawableByLayerId(R.id.ic_badge);
        BadgeDrawable badge;

        // Reuse drawable if possible
        if (reuse != null && reuse instanceof BadgeDrawable) {
            badge = (BadgeDrawable) reuse;
        } else {
            badge = new BadgeDrawable(context);
        }
        badge.setCount(String.valueOf(count));
        icon.mutate();
        icon.setDrawableByLayerId(R.id.ic_badge, badge);
    }
    //endregion CREATE OPTION MENU

    //region ON OPTION ITEM SELECT
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The add and notification items open their screens; any other item is passed to the base
        // class.
        int itemId = item.getItemId();
        switch (itemId) {
            case R.id.addGroup:
                intent = new Intent(this, CreateGroupActivity.class);
                startActivity(intent);
                break;
            case R.id.notification:
                intent = new Intent(this, NotificationActivity.class);
                startActivity(intent);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }
    //endregion

    //region ON PAUSE
    @Override
    protected void onPause() {
        super.onPause();
        // Only the field references are reset here; the adapter still on screen is not touched
        // until onResume replaces it.
        groupList = new ArrayList<>();
        pageNumber = 1;
    }
    //endregion ON PAUSE

    //region ON RESUME
    @Override
    protected void onResume() {
        super.onResume();
        // Every resume reloads from page one with a new list and adapter, so groups created or
        // changed on other screens appear when the user returns.
        pageNumber = 1;
        groupList = new ArrayList<>();
        gridLayoutManager = new GridLayoutManager(this, SPAN_COUNT);
        recyclerViewGroupsList.setLayoutManager(gridLayoutManager);
        groupAdapter = new GroupAdapter(this, groupList);
        recyclerViewGroupsList.setAdapter(groupAdapter);

        // Call Notification Count API
        if (UTILS.isNetworkAvailable(this)) {
            callNotificationCountAPI();
        }
        if (UTILS.isNetworkAvailable(this)) {
            // Shows the progress dialog on this load and sends an empty search, whatever text is
            // in the search box.
            callGetGroupList("", true);
        } else {
            // Offline on resume shows the message but leaves the (now empty) grid visible.
            textViewNoGroup.setText(getString(R.string.switch_on_internet_to_view_groups));
            textViewNoGroup.setVisibility(View.VISIBLE);
        }
    }
    //endregion ON RESUME

    //region RECYCLER VIEW PAGINATION
    public void setRecyclerViewPaginationListener() {

        // Each first-page load calls this method again. Without this removal, the old listeners,
        // built on earlier layout managers, would keep firing loads.
        if (scrollListener != null) {
            recyclerViewGroupsList.removeOnScrollListener(scrollListener);
        }
        // The page value passed to onLoadMore comes from EndlessScrollListener, which tracks it
        // against this layout manager.
        scrollListener = new EndlessScrollListener(gridLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // When the server total is below 20, for example 12, scrolling never asks for
                // another page.
                if (totalGroupsCount >= 20) {
                    if (UTILS.isNetworkAvailable(GroupListActivity.this)) {
                        // The page is stored before the request because callGetGroupList reads
                        // pageNumber, and onTaskComplete checks it when the reply arrives.
                        pageNumber = page;
                        callGetGroupList(searchView.getQuery().toString().trim(), false);
                    }
                }
            }
        };
        recyclerViewGroupsList.addOnScrollListener(scrollListener);
    }
    //endregion

    //region WEB SERVICE CALL
    //region GET GROUP LIST API CALL
    public void callGetGroupList(String searchText, boolean isProgressShow) {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", Constant.User_id);
        // The page is sent as a string, for example 2 becomes "2"; an empty search_name asks for
        // the list without a filter.
        params.put("page_number", "" + pageNumber);
        params.put("search_name", searchText);
        // The request code is how onTaskComplete recognises this reply; isProgressShow is passed
        // on to decide whether a progress indicator is shown.
        VolleyRequestCommon.makeStringRequest(this, params, Constant.GET_GROUP_LIST_REQUEST_CODE, URLS.GET_GROUP_LIST_URL, isProgressShow);
    }
    //endregion GET GROUP LIST API CALL

    //region NOTIFICATION COUNT API CALL
    public void callNotificationCountAPI() {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", Constant.User_id);
        VolleyRequestCommon.makeStringRequest(this, params, Constant.GET_UNREAD_NOTIFICATION_COUNT_REQUEST_CODE, URLS.GET_UNREAD_NOTIFICATION_COUNT_URL, false);
    }

    //endregion NOTIFICATION COUNT API CALL

    //region ON TASK COMPLETE
    @Override
    public void onTaskComplete(String response, int int_task_type) {
        // The base class handles the reply first; the branches below act only on the request codes
        // this screen sends.
        super.onTaskComplete(response, int_task_type);
        if (int_task_type == Constant.GET_GROUP_LIST_REQUEST_CODE && response != null) {
            try {
                // status, msg and totalCount are all read with get methods, so a missing key
                // throws JSONException. That jumps to the catch, which skips the rest of the try
                // block, including the spinner stop at its end.
                JSONObject jsonObjectResponse = new JSONObject(response);
                int status = jsonObjectResponse.getInt("status");
                String message = jsonObjectResponse.getString("msg");
                // Set before the status check, so a reply that is not 200 also updates the
                // pagination gate.
                totalGroupsCount = jsonObjectResponse.getInt("totalCount");
                if (status == 200) {
                    JSONArray jsonArrayData = jsonObjectResponse.getJSONArray("data");
                    Type listType = new TypeToken<ArrayList<GroupModel>>() {
                    }.getType();
                    if (jsonArrayData.length() > 0) {
                        // On page one, the list and adapter are replaced again, so the first page
                        // always replaces the items instead of adding to them.
                        if (pageNumber == 1) {
                            groupList = new ArrayList<>();
                            groupAdapter = new GroupAdapter(this, groupList);
                            recyclerViewGroupsList.setAdapter(groupAdapter);
                        }
                        recyclerViewGroupsList.setVisibility(View.VISIBLE);
                        textViewNoGroup.setVisibility(View.GONE);
                        // Gson turns the data array into GroupModel objects using the TypeToken
                        // list type built above.
                        ArrayList<GroupModel> tempGroupList = new GsonBuilder().create().fromJson(jsonArrayData.toString(), listType);
                        for (int i = 0; i < tempGroupList.size(); i++) {
                            // Starts a Picasso load for each group icon; the targets only log
                            // progress and do not set any view.
                            Picasso.get()
                                    .load(tempGroupList.get(i).getGroup_icon())
                                    .into(new Target() {
                                        @Override
                                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                            // Loaded bitmap is here (bitmap)
                                            Log.i("ImageLoad", "Success");
                                        }

                                        @Override
                                        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                                            Log.i("ImageLoad", "Failed");

                                        }

                                        @Override
                                        public void onPrepareLoad(Drawable placeHolderDrawable) {
                                            Log.i("ImageLoad", "Prepare");


                                        }
                                    });
                        }
                        // Adds this page's groups to the current adapter.
                        groupAdapter.addValue(tempGroupList);
                        // The scroll listener is attached only after a non-empty first page, so an
                        // empty first page leaves no pagination listener.
                        if (pageNumber == 1) {
                            setRecyclerViewPaginationListener();
                        }
                    } else {
                        // An empty later page changes nothing on screen; only an empty first page
                        // shows the "no groups" label.
                        if (pageNumber == 1) {
                            recyclerViewGroupsList.setVisibility(View.GONE);
                            textViewNoGroup.setVisibility(View.VISIBLE);
                            textViewNoGroup.setText(getString(R.string.no_group));
                        }
                    }
                } else {
                    // A status other than 200 on page one shows the server's msg in a toast and
                    // the empty-state label; on later pages it is ignored.
                    if (pageNumber == 1) {
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                        recyclerViewGroupsList.setVisibility(View.GONE);
                        textViewNoGroup.setVisibility(View.VISIBLE);
                        textViewNoGroup.setText(getString(R.string.no_group));
                    }

                }
                // Stops the pull-to-refresh spinner after any group-list reply that parsed.
                if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (int_task_type == Constant.GROUP_REQUEST_ACCEPT_REQUEST_CODE & response != null) {
            try {
                JSONObject jsonObjectResponse = new JSONObject(response);
                int status = jsonObjectResponse.getInt("status");
                jsonObjectResponse.getString("msg");
                if (status == 200) {
                    pageNumber = 1;
                    groupList = new ArrayList<>();
                    gridLayoutManager = new GridLayoutManager(this, SPAN_COUNT);
                    recyclerViewGroupsList.setLayoutManager(gridLayoutManager);
                    groupAdapter = new GroupAdapter(this, groupList);
                    recyclerViewGroupsList.setAdapter(groupAdapter);
                    callGetGroupList("", true);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (int_task_type == Constant.GET_UNREAD_NOTIFICATION_COUNT_REQUEST_CODE && response != null) {
            try {
                JSONObject jsonObjectResponse = new JSONObject(response);
                int status = jsonObjectResponse.getInt("status");
                jsonObjectResponse.getString("msg");
                if (status == 200) {
                    JSONArray jsonArrayData = jsonObjectResponse.getJSONArray("data");
                    // Reads "unread" as a string from the first element of data and parses it, so
                    // "7" becomes 7.
                    notificationCount = Integer.parseInt(jsonArrayData.getJSONObject(0).getString("unread"));
                    // If the menu has not been created yet, the stored count is drawn later in
                    // onCreateOptionsMenu.
                    if (menuNotification != null) {
                        LayerDrawable icon = (LayerDrawable) menuNotification.getIcon();
                        setBadgeCount(this, icon, notificationCount);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    //endregion ON TASK COMPLETE
}
