/*
 * Lets the user pick users and groups to share a session with, then posts that choice to the
 * server. onCreate reads the session id and the already-shared users and groups from the intent
 * and builds a first section from them. initViews then requests the user's own groups (code 243),
 * whose response appends a second section and shows the group list. Typing in the search view
 * fetches paged mixed results (code 253) into a separate list with endless scrolling. Taps in
 * either list add to or remove from selectedItems, shown as a horizontal strip, and the listeners
 * keep the flags in both lists in step with it. The share menu item posts selectedItems (code 254)
 * and, on success, returns them to the caller.
 */
package soldarix.com.soldarix_android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.GridLayoutManager;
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
import soldarix.com.soldarix_android.adapter.ShareMemberListAdapter;
import soldarix.com.soldarix_android.model.Category;
import soldarix.com.soldarix_android.model.GroupMember;
import soldarix.com.soldarix_android.model.GroupSummary;
import soldarix.com.soldarix_android.model.GroupUser;
import soldarix.com.soldarix_android.model.MenuItem2;
import soldarix.com.soldarix_android.model.UserGroup;
import soldarix.com.soldarix_android.settings.NetworkUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareMemberOrGroupListActivity
  extends BaseActivity
{
  ApiClient apiRequester;
  private SearchView searchView;
  private RecyclerView userRecyclerView;
  private RecyclerView groupRecyclerView;
  private RecyclerView selectedRecyclerView;
  private CreateGroupUserAdapter userAdapter;
  private SelectedMembersAdapter selectedAdapter;
  private ShareMemberListAdapter groupAdapter;
  private LinearLayoutManager userLayoutManager;
  private LinearLayoutManager selectedLayoutManager;
  private GridLayoutManager groupLayoutManager;
  private TextView alertTextView;
  /**
   * Session being shared. It is sent unchanged as session_id by shareSession.
   */
  private String sessionId = "";
  /**
   * Rows of the current search. It is replaced with a fresh list, and the adapter rebuilt,
   * whenever a new search starts or page 1 of a response arrives.
   */
  private ArrayList<GroupMember> searchUsers = new ArrayList();
  /**
   * Page that loadMixedList sends. A value of 1 makes onResult reset the list and attach the user
   * and load-more listeners again.
   */
  private int pageNumber = 1;
  /**
   * totalCount from the last search response. setupLoadMoreListener only fetches more pages when
   * it is at least 20.
   */
  private int totalCount = 0;
  /**
   * Current picks, both users and groups. This is the list handed to SelectedMembersAdapter and
   * the one shareSession and the 254 handler read.
   */
  public ArrayList<GroupMember> selectedItems = new ArrayList();
  /**
   * Users and groups the session is already shared with, taken from the intent. onResult uses them
   * to mark matching search rows and own groups as already shared.
   */
  private ArrayList<GroupUser> sharedUsers = new ArrayList();
  private ArrayList<UserGroup> sharedGroups = new ArrayList();
  /**
   * Sections for the group list. The already-shared section comes first when present, and the
   * own-groups section is appended later by the 243 handler.
   */
  private ArrayList<Category> groupSections = new ArrayList<Category>();
  /**
   * Mirrors whether the search field has focus, so selection changes never show the share item
   * while the user is typing.
   */
  private boolean searchFocused = false;
  View rootView;
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    
    apiRequester = new ApiClient(this);
    // Inflates the layout into the mainContent container and keeps the root so initViews can find
    // the lists in it.
    rootView = getLayoutInflater().inflate(R.layout.activity_group_user_list, this.mainContent);
    if (getIntent() != null) {
      sessionId = getIntent().getStringExtra("session_id");
      sharedUsers = ((ArrayList<GroupUser>) getIntent().getExtras().getSerializable("shared_user_id"));
      sharedGroups = ((ArrayList<UserGroup>) getIntent().getExtras().getSerializable("shared_group_id"));
    }
    
    // Users and groups the session is already shared with. MenuItem2 fields as ShareMemberListAdapter reads them:
    // title = id, subtitle = name, iconName = image, selected = is a group, checked = ticked,
    // enabled = own group (clickable), visible = already shared.
    ArrayList<MenuItem2> sharedItemsList = new ArrayList<MenuItem2>();
    // Shared users become items with selected false and shared groups items with selected true,
    // following the field mapping above.
    for (int i = 0; i < sharedUsers.size(); i++) {
      MenuItem2 item = new MenuItem2();
      item.setTitle(((GroupUser)sharedUsers.get(i)).getUserId());
      item.setSubtitle(((GroupUser)sharedUsers.get(i)).getUsername());
      item.setIconName(((GroupUser)sharedUsers.get(i)).getProfileUrl());
      item.setSelected(false);
      sharedItemsList.add(item);
    }
    for (int i = 0; i < sharedGroups.size(); i++)
    {
      Log.e("Group", "Image" + ((UserGroup)sharedGroups.get(i)).getProfileUrl());
      
      MenuItem2 item = new MenuItem2();
      item.setTitle(((UserGroup)sharedGroups.get(i)).getGroupId());
      item.setSubtitle(((UserGroup)sharedGroups.get(i)).getName());
      item.setIconName(((UserGroup)sharedGroups.get(i)).getProfileUrl());
      item.setSelected(true);
      sharedItemsList.add(item);
    }
    // The shared section is only added when something is already shared, so groupSections may
    // start empty.
    if (sharedItemsList.size() > 0)
    {
      Category category = new Category();
      category.setLabel(getString(R.string.share_session_title));
      category.setItems(sharedItemsList);
      groupSections.add(category);
    }
    setCustomRegularFont(rootView);
    // setupScreen leads to initViews, which starts the own-groups request and attaches the user
    // and selection listeners.
    setupScreen();
  }
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    getMenuInflater().inflate(R.menu.menu, menu);
    // menuItemA is the search item and menuItemB the share item; the listeners in this class
    // toggle menuItemB's visibility.
    menuItemA = menu.findItem(R.id.search);
    menuItemA.setVisible(true);
    menuItemB = menu.findItem(R.id.share);
    // 2 is MenuItem.SHOW_AS_ACTION_ALWAYS, so the share item sits in the bar rather than the
    // overflow menu.
    menuItemB.setShowAsAction(2);
    searchView = ((SearchView)MenuItemCompat.getActionView(menuItemA));
    searchView.setIconifiedByDefault(true);
    searchView.setFocusable(true);
    // Opens the search field expanded. searchFocused is set to match, so the share item stays
    // hidden until focus leaves.
    searchView.setIconified(false);
    searchFocused = true;
    // On focus the share item hides. When focus leaves, it shows only if at least one item is
    // selected.
    searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener()
    {
      @Override
      public void onFocusChange(View v, boolean hasFocus)
      {
        if (hasFocus)
        {
          searchFocused = true;
          menuItemB.setVisible(false);
        }
        else
        {
          searchFocused = false;
          if (selectedItems.size() > 0) {
            menuItemB.setVisible(true);
          } else {
            menuItemB.setVisible(false);
          }
        }
      }
    });
    // Restyles the search field's text, hint, cursor and icons in black so they read on the bar's
    // background.
    AutoCompleteTextView searchPlate = (SearchView.SearchAutoComplete)searchView.findViewById(R.id.search_src_text);
    searchPlate.setHintTextColor(getResources().getColor(R.color.transparent_black_40));
    searchPlate.setTextColor(getResources().getColor(R.color.black));
    searchPlate.setCursorVisible(true);
    searchPlate.setHighlightColor(getResources().getColor(R.color.black));
    ImageView searchViewIcon = (ImageView)searchView.findViewById(R.id.search_button);
    searchViewIcon.setColorFilter(getResources().getColor(R.color.black));
    ImageView closeIcon = (ImageView)searchView.findViewById(R.id.search_close_btn);
    closeIcon.setColorFilter(getResources().getColor(R.color.black));
    
    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
    {
      @Override
      public boolean onQueryTextChange(String query)
      {
        // Searching starts from three characters; an empty query shows the shared list again
        if (query.trim().length() >= 3)
        {
          // A query of 1 or 2 characters falls through both branches and leaves the current list
          // as it is. Typing "abc" starts a fresh page-1 search, while "ab" does nothing.
          if (NetworkUtils.isNetworkAvailable(ShareMemberOrGroupListActivity.this)) {
            // Drops requests queued under the tag req_login before a new search, so each keystroke
            // past three characters starts afresh.
            SoldarixApplication.getInstance().cancelPendingRequests("req_login");
            pageNumber = 1;
            searchUsers = new ArrayList();
            // 1 is vertical orientation. The adapter is rebuilt on the new empty list, and its tap
            // listener is attached only once page 1 of results arrives.
            userLayoutManager = new LinearLayoutManager(ShareMemberOrGroupListActivity.this, 1, false);
            userRecyclerView.setLayoutManager(userLayoutManager);
            userAdapter = new CreateGroupUserAdapter(ShareMemberOrGroupListActivity.this, searchUsers);
            userRecyclerView.setAdapter(userAdapter);
            loadMixedList(query, false);
          }
        } else if (query.trim().length() == 0)
        {
          pageNumber = 1;
          searchUsers = new ArrayList();
          userLayoutManager = new LinearLayoutManager(ShareMemberOrGroupListActivity.this, 1, false);
          userRecyclerView.setLayoutManager(userLayoutManager);
          userAdapter = new CreateGroupUserAdapter(ShareMemberOrGroupListActivity.this, searchUsers);
          userRecyclerView.setAdapter(userAdapter);
          // Clearing the query brings back the group list, if it has any sections, in place of the
          // search results.
          if (groupSections.size() > 0) {
            groupRecyclerView.setVisibility(View.VISIBLE);
          }
          userRecyclerView.setVisibility(View.GONE);
        }
        return true;
      }
      
      @Override
      public boolean onQueryTextSubmit(String query)
      {
        return false;
      }
    });
    return true;
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    switch (item.getItemId())
    {
    case R.id.share: 
      // Sharing needs a network connection. Offline, a dialog is shown instead and nothing is
      // sent.
      if (NetworkUtils.isNetworkAvailable(this)) {
        shareSession();
      } else {
        NetworkUtils.showNoInternetDialog(this);
      }
      return true;
    }
    return super.onOptionsItemSelected(item);
  }
  
  @Override
  protected void onResume()
  {
    super.onResume();
  }
  
  public void setupScreen()
  {
    setupActionBar(getString(R.string.share_session), true);
    initViews();
  }
  
  public void requestGroups()
  {
    HashMap<String, String> param = new HashMap();
    param.put("user_id", preferences.getString("user_id", ""));
    
    // Asks for the user's own groups. Code 243 is the value onResult matches to build the
    // own-groups section.
    apiRequester.sendRequest(param, 243, "https://sessions.example/api-v15/groups_get", false);
  }
  
  /**
   * Requests one page of users and groups whose names match searchKey. The page comes from the
   * pageNumber field, so callers set it before calling.
   */
  public void loadMixedList(String searchKey, boolean showProgress)
  {
    HashMap<String, String> param = new HashMap();
    param.put("user_id", preferences.getString("user_id", ""));
    param.put("page_number", pageNumber + "");
    param.put("search_name", searchKey);
    
    apiRequester.sendRequest(param, 253, "https://sessions.example/api-v15/get_mix_group_and_users", showProgress);
  }
  
  /**
   * Builds the share payload, one object per pick keyed by group_id or user_id, for example
   * [{"group_id":"12"},{"user_id":"7"}]. The array is sent as a string under share_group_id.
   */
  public void shareSession()
  {
    JSONArray membersId = new JSONArray();
    try
    {
      for (int i = 0; i < selectedItems.size(); i++)
      {
        JSONObject shareUserId = new JSONObject();
        if (((GroupMember)selectedItems.get(i)).isGroup()) {
          shareUserId.put("group_id", ((GroupMember)selectedItems.get(i)).getUserId().toString().trim());
        } else {
          shareUserId.put("user_id", ((GroupMember)selectedItems.get(i)).getUserId().toString().trim());
        }
        membersId.put(shareUserId);
      }
    }
    catch (JSONException e) {}
    HashMap<String, String> param = new HashMap();
    param.put("user_id", preferences.getString("user_id", ""));
    param.put("session_id", sessionId);
    param.put("share_group_id", membersId.toString());
    
    apiRequester.sendRequest(param, 254, "https://sessions.example/api-v15/share_session", true);
  }
  
  public void initViews()
  {
    userRecyclerView = ((RecyclerView)rootView.findViewById(R.id.recyclerViewSearchUserList));
    groupRecyclerView = ((RecyclerView)rootView.findViewById(R.id.recyclerViewSharedGroupsUsersList));
    selectedRecyclerView = ((RecyclerView)rootView.findViewById(R.id.recyclerViewSelectedUser));
    
    // The search list starts empty and hidden from the user until a search returns rows.
    userLayoutManager = new LinearLayoutManager(this, 1, false);
    userRecyclerView.setLayoutManager(userLayoutManager);
    userAdapter = new CreateGroupUserAdapter(this, searchUsers);
    userRecyclerView.setAdapter(userAdapter);
    
    // 0 is horizontal orientation, so the selected picks scroll sideways as a strip.
    selectedLayoutManager = new LinearLayoutManager(this, 0, false);
    selectedRecyclerView.setLayoutManager(selectedLayoutManager);
    selectedAdapter = new SelectedMembersAdapter(this, selectedItems);
    selectedRecyclerView.setAdapter(selectedAdapter);
    
    alertTextView = ((TextView)rootView.findViewById(R.id.textViewAlertMessage));
    alertTextView.setTypeface(boldTypeface);
    // Offline, the alert text is shown and the own-groups request is never sent, so only the
    // shared section built in onCreate exists.
    if (NetworkUtils.isNetworkAvailable(this)) {
      requestGroups();
    } else {
      alertTextView.setVisibility(View.VISIBLE);
    }
    setupListeners();
  }
  
  /**
   * The group listener is not attached here, because groupAdapter only exists once the 243
   * response has been handled.
   */
  public void setupListeners()
  {
    setupUserListener();
    setupSelectionListener();
  }
  
  public void setupUserListener()
  {
    // Attached to the current userAdapter instance only, so onResult calls this again whenever
    // page 1 replaces the adapter.
    userAdapter.setListener(new CreateGroupUserAdapter.UserSelectionListener()
    {
      @Override
      public void onUserSelected(GroupMember user, int pos)
      {
        // removed marks a user the session is already shared with, and muted marks an
        // already-shared group; both only show a message.
        if (!user.isRemoved()) {
          if (!user.isMuted()) {
            // Toggle the selection and mirror it in the group sections
            if (user.isInvited()) {
              user.setInvited(false);
              // Deselects by id, ignoring case. The matching group-section items are found by
              // comparing their title to the same id.
              for (int i = 0; i < selectedItems.size(); i++) {
                if (((GroupMember)selectedItems.get(i)).getUserId().equalsIgnoreCase(user.getUserId())) {
                  selectedItems.remove(i);
                }
              }
              for (int j = 0; j < groupSections.size(); j++) {
                for (int k = 0; k < ((Category)groupSections.get(j)).getItems().size(); k++) {
                  if (((MenuItem2)((Category)groupSections.get(j)).getItems().get(k)).getTitle().equalsIgnoreCase(user.getUserId()))
                  {
                    ((MenuItem2)((Category)groupSections.get(j)).getItems().get(k)).setChecked(false);
                    groupAdapter.notifyDataSetChanged();
                  }
                }
              }
            } else {
              user.setInvited(true);
              selectedItems.add(user);
              // The user is added before focus is cleared. The focus listener then sees a
              // non-empty selection and shows the share item.
              searchView.clearFocus();
              for (int j = 0; j < groupSections.size(); j++) {
                for (int k = 0; k < ((Category)groupSections.get(j)).getItems().size(); k++) {
                  if (((MenuItem2)((Category)groupSections.get(j)).getItems().get(k)).getTitle().equalsIgnoreCase(user.getUserId()))
                  {
                    ((MenuItem2)((Category)groupSections.get(j)).getItems().get(k)).setChecked(true);
                    groupAdapter.notifyDataSetChanged();
                  }
                }
              }
            }
            userAdapter.notifyDataSetChanged();
            // The strip and share item follow the selection size. The strip scrolls to its last
            // entry so the newest pick is in view.
            if (selectedItems.size() > 0)
            {
              if (!searchFocused) {
                menuItemB.setVisible(true);
              }
              selectedRecyclerView.setVisibility(View.VISIBLE);
              selectedAdapter.notifyDataSetChanged();
              selectedRecyclerView.scrollToPosition(selectedItems.size() - 1);
            }
            else
            {
              selectedRecyclerView.setVisibility(View.GONE);
              menuItemB.setVisible(false);
            }
          } else {
            Toast.makeText(ShareMemberOrGroupListActivity.this, getString(R.string.already_shared_to_group), Toast.LENGTH_SHORT).show();
          }
        } else {
          Toast.makeText(ShareMemberOrGroupListActivity.this, getString(R.string.already_shared_to_user), Toast.LENGTH_SHORT).show();
        }
      }
    });
  }
  
  public void setupGroupListener()
  {
    groupAdapter.setListener(new ShareMemberListAdapter.OnUserSelectedListener()
    {
      @Override
      public void onUserSelected(MenuItem2 item)
      {
        // visible items are groups the session is already shared with, so tapping one only shows a
        // message.
        if (!item.isVisible()) {
          if (item.isChecked())
          {
            item.setChecked(false);
            for (int i = 0; i < selectedItems.size(); i++) {
              if (((GroupMember)selectedItems.get(i)).getUserId().equalsIgnoreCase(item.getTitle())) {
                selectedItems.remove(i);
              }
            }
          }
          else
          {
            item.setChecked(true);
            // Wraps the tapped section item as a GroupMember flagged as a group, so shareSession
            // sends it under group_id.
            GroupMember user = new GroupMember();
            user.setUserId(item.getTitle());
            user.setUsername(item.getSubtitle());
            user.setProfileUrl(item.getIconName());
            user.setGroup(true);
            
            selectedItems.add(user);
          }
          groupAdapter.notifyDataSetChanged();
          // Mirrors the new checked state onto any search row with the same id, so both lists show
          // the same pick.
          for (int j = 0; j < searchUsers.size(); j++) {
            if (((GroupMember)searchUsers.get(j)).getUserId().equalsIgnoreCase(item.getTitle()))
            {
              ((GroupMember)searchUsers.get(j)).setInvited(item.isChecked());
              userAdapter.notifyDataSetChanged();
            }
          }
          if (selectedItems.size() > 0)
          {
            if (!searchFocused) {
              menuItemB.setVisible(true);
            }
            selectedRecyclerView.setVisibility(View.VISIBLE);
            selectedAdapter.notifyDataSetChanged();
            selectedRecyclerView.scrollToPosition(selectedItems.size() - 1);
          }
          else
          {
            selectedRecyclerView.setVisibility(View.GONE);
            menuItemB.setVisible(false);
          }
        } else {
          Toast.makeText(ShareMemberOrGroupListActivity.this, getString(R.string.already_shared_to_group), Toast.LENGTH_SHORT).show();
        }
      }
    });
  }
  
  public void setupSelectionListener()
  {
    selectedAdapter.setListener(new SelectedMembersAdapter.OnItemClickListener()
    {
      @Override
      public void onItemClick(GroupMember user, int pos)
      {
        // Removes the tapped pick by equality, then clears the matching flags in the search rows
        // and group sections by id.
        selectedItems.remove(user);
        if (selectedItems.size() > 0)
        {
          if (!searchFocused) {
            menuItemB.setVisible(true);
          }
          selectedRecyclerView.setVisibility(View.VISIBLE);
          selectedAdapter.notifyDataSetChanged();
          selectedRecyclerView.scrollToPosition(selectedItems.size() - 1);
        }
        else
        {
          selectedRecyclerView.setVisibility(View.GONE);
          menuItemB.setVisible(false);
        }
        for (int i = 0; i < searchUsers.size(); i++) {
          if (((GroupMember)searchUsers.get(i)).getUserId().equalsIgnoreCase(user.getUserId()))
          {
            ((GroupMember)searchUsers.get(i)).setInvited(false);
            userAdapter.notifyDataSetChanged();
          }
        }
        for (int j = 0; j < groupSections.size(); j++) {
          for (int k = 0; k < ((Category)groupSections.get(j)).getItems().size(); k++) {
            if (((MenuItem2)((Category)groupSections.get(j)).getItems().get(k)).getTitle().equalsIgnoreCase(user.getUserId()))
            {
              ((MenuItem2)((Category)groupSections.get(j)).getItems().get(k)).setChecked(false);
              groupAdapter.notifyDataSetChanged();
            }
          }
        }
      }
    });
  }
  
  public void setupLoadMoreListener()
  {
    // Clears earlier listeners so only one load-more listener runs. The new listener is bound to
    // the current userLayoutManager, which page 1 replaces.
    userRecyclerView.clearOnScrollListeners();
    userRecyclerView.addOnScrollListener(new EndlessScrollListener(userLayoutManager)
    {
      @Override
      public void onLoadMore(int page, int totalItemsCount, RecyclerView view)
      {
        if ((totalCount >= 20) && (NetworkUtils.isNetworkAvailable(ShareMemberOrGroupListActivity.this)))
        {
          // The page that EndlessScrollListener passes becomes pageNumber, and the search reuses
          // the text currently in the field.
          pageNumber = page;
          loadMixedList(searchView.getQuery().toString().trim(), false);
        }
      }
    });
  }
  
  // Request codes: 243 own groups, 253 search page of users and groups, 254 share result
  @Override
  public void onResult(String result, int requestCode, HashMap<String, String> headers)
  {
    super.onResult(result, requestCode, headers);
    if ((requestCode == 243) && (result != null)) {
      try
      {
        // The response carries status, msg and data. A status of 200 means success and 402 leads
        // to an error and logout.
        JSONObject resultResponse = new JSONObject(result);
        int status = resultResponse.getInt("status");
        String message = resultResponse.getString("msg");
        if (status == 200)
        {
          JSONArray dataArray = resultResponse.getJSONArray("data");
          Type aType = new TypeToken<ArrayList<GroupSummary>>()
          {
            
          }.getType();
          if (dataArray.length() > 0)
          {
            // Own groups become items flagged as groups and enabled. An item is flagged visible
            // when its id matches a shared group, ignoring case, so "g5" matches a shared "G5" and
            // tapping it shows the already-shared message.
            ArrayList<GroupSummary> aList = (ArrayList)new GsonBuilder().create().fromJson(dataArray.toString(), aType);
            ArrayList<MenuItem2> groupMenuItemList = new ArrayList<MenuItem2>();
            for (int i = 0; i < aList.size(); i++)
            {
              MenuItem2 item = new MenuItem2();
              item.setTitle(((GroupSummary)aList.get(i)).getGroupId());
              item.setSubtitle(((GroupSummary)aList.get(i)).getName());
              item.setIconName(((GroupSummary)aList.get(i)).getGroupIcon());
              item.setSelected(true);
              item.setEnabled(true);
              for (int j = 0; j < sharedGroups.size(); j++) {
                if (((GroupSummary)aList.get(i)).getGroupId().equalsIgnoreCase(((UserGroup)sharedGroups.get(j)).getGroupId())) {
                  item.setVisible(true);
                }
              }
              groupMenuItemList.add(item);
            }
            // Appended after any shared section, so the own groups always appear second.
            if (groupMenuItemList.size() > 0)
            {
              Category category = new Category();
              category.setLabel(getString(R.string.my_groups));
              category.setItems(groupMenuItemList);
              groupSections.add(category);
            }
            if (groupSections.size() > 0)
            {
              groupAdapter = new ShareMemberListAdapter(this, groupSections);
              // A single-column grid; attachLayoutManager gives the adapter this manager.
              groupLayoutManager = new GridLayoutManager(this, 1);
              groupRecyclerView.setLayoutManager(groupLayoutManager);
              groupAdapter.attachLayoutManager(groupLayoutManager);
              groupRecyclerView.setAdapter(groupAdapter);
              groupRecyclerView.setVisibility(View.VISIBLE);
            }
            else
            {
              // With no sections there is no adapter, so this returns before setupGroupListener
              // would use a null groupAdapter.
              return;
            }
          }
          else if (groupSections.size() > 0)
          {
            groupAdapter = new ShareMemberListAdapter(this, groupSections);
            groupLayoutManager = new GridLayoutManager(this, 1);
            groupRecyclerView.setLayoutManager(groupLayoutManager);
            groupAdapter.attachLayoutManager(groupLayoutManager);
            groupRecyclerView.setAdapter(groupAdapter);
            groupRecyclerView.setVisibility(View.VISIBLE);
          }
          else
          {
            return;
          }
        }
        else if (status == 402)
        {
          showErrorAndLogout(message);
          return;
        }
        else if (groupSections.size() > 0)
        {
          // For any status other than 200 or 402, the shared section from onCreate is still shown.
          groupAdapter = new ShareMemberListAdapter(this, groupSections);
          groupLayoutManager = new GridLayoutManager(this, 1);
          groupRecyclerView.setLayoutManager(groupLayoutManager);
          groupAdapter.attachLayoutManager(groupLayoutManager);
          groupRecyclerView.setAdapter(groupAdapter);
          groupRecyclerView.setVisibility(View.VISIBLE);
        }
        else
        {
          return;
        }
        // Reached only after groupAdapter has been built by one of the branches above.
        setupGroupListener();
      }
      catch (JSONException e)
      {
        // A malformed response falls back to showing the shared section, if there is one, with its
        // listener.
        if (groupSections.size() > 0)
        {
          groupAdapter = new ShareMemberListAdapter(this, groupSections);
          groupLayoutManager = new GridLayoutManager(this, 1);
          groupRecyclerView.setLayoutManager(groupLayoutManager);
          groupAdapter.attachLayoutManager(groupLayoutManager);
          groupRecyclerView.setAdapter(groupAdapter);
          groupRecyclerView.setVisibility(View.VISIBLE);
          setupGroupListener();
        }
      }
    }
    if (requestCode == 253)
    {
      try
      {
        if (result != null)
        {
          JSONObject resultResponse = new JSONObject(result);
          int status = resultResponse.getInt("status");
          String message = resultResponse.getString("msg");
          if (status == 200)
          {
            // Saved for setupLoadMoreListener, which compares it with 20 before fetching further
            // pages.
            totalCount = resultResponse.getInt("totalCount");
            JSONArray dataArray = resultResponse.getJSONArray("data");
            Type aType = new TypeToken<ArrayList<GroupMember>>()
            {
              
            }.getType();
            if (dataArray.length() > 0)
            {
              if (pageNumber == 1)
              {
                searchUsers = new ArrayList();
                
                userLayoutManager = new LinearLayoutManager(this, 1, false);
                userRecyclerView.setLayoutManager(userLayoutManager);
                userAdapter = new CreateGroupUserAdapter(ShareMemberOrGroupListActivity.this, searchUsers);
                userRecyclerView.setAdapter(userAdapter);
              }
              // Visibility follows the text currently in the field, not the text that was sent,
              // since the query may have changed while the request was pending.
              if (searchView.getQuery().toString().trim().length() >= 3)
              {
                groupRecyclerView.setVisibility(View.GONE);
                userRecyclerView.setVisibility(View.VISIBLE);
              }
              else
              {
                if (groupSections.size() > 0) {
                  groupRecyclerView.setVisibility(View.VISIBLE);
                }
                userRecyclerView.setVisibility(View.GONE);
              }
              ArrayList<GroupMember> aList = (ArrayList)new GsonBuilder().create().fromJson(dataArray.toString(), aType);
              // Mark results that are already selected or already shared
              if ((selectedItems.size() > 0) && (aList.size() > 0)) {
                for (int i = 0; i < selectedItems.size(); i++) {
                  for (int j = 0; j < aList.size(); j++) {
                    // A result counts as picked only when both the id and the group flag match, so
                    // user "7" and group "7" stay distinct.
                    if ((((GroupMember)selectedItems.get(i)).getUserId().equalsIgnoreCase(((GroupMember)aList.get(j)).getUserId())) && (((GroupMember)selectedItems.get(i)).isGroup() == ((GroupMember)aList.get(j)).isGroup())) {
                      ((GroupMember)aList.get(j)).setInvited(true);
                    }
                  }
                }
              }
              if ((sharedUsers.size() > 0) && (aList.size() > 0)) {
                for (int i = 0; i < sharedUsers.size(); i++) {
                  for (int j = 0; j < aList.size(); j++) {
                    // Already-shared users and groups are flagged removed and muted, which the
                    // user listener turns into messages instead of selection.
                    if ((((GroupUser)sharedUsers.get(i)).getUserId().equalsIgnoreCase(((GroupMember)aList.get(j)).getUserId())) && (!((GroupMember)aList.get(j)).isGroup())) {
                      ((GroupMember)aList.get(j)).setRemoved(true);
                    }
                  }
                }
              }
              if ((sharedGroups.size() > 0) && (aList.size() > 0)) {
                for (int i = 0; i < sharedGroups.size(); i++) {
                  for (int j = 0; j < aList.size(); j++) {
                    if ((((UserGroup)sharedGroups.get(i)).getGroupId().equalsIgnoreCase(((GroupMember)aList.get(j)).getUserId())) && (((GroupMember)aList.get(j)).isGroup())) {
                      ((GroupMember)aList.get(j)).setMuted(true);
                    }
                  }
                }
              }
              // Appends the page to the adapter's rows. On page 1 these are the fresh rows created
              // above.
              userAdapter.addUsers(aList);
              // Page 1 brought a new adapter and layout manager, so the tap and scroll listeners
              // must be bound to them again.
              if (pageNumber == 1)
              {
                setupLoadMoreListener();
                setupUserListener();
              }
            }
            else if (pageNumber == 1)
            {
              userRecyclerView.setVisibility(View.GONE);
            }
          }
          else if (status == 402)
          {
            showErrorAndLogout(message);
          }
          else if (pageNumber == 1)
          {
            userRecyclerView.setVisibility(View.GONE);
          }
        }
      }
      catch (JSONException e) {}
    }
    else if ((requestCode == 254) && 
      (result != null)) {
      try
      {
        JSONObject resultResponse = new JSONObject(result);
        int status = resultResponse.getInt("status");
        String message = resultResponse.getString("msg");
        if (status == 200)
        {
          Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
          // Each pick becomes a map with user_id, name, icon and is_group. The maps are returned
          // under list_shared_ids, and -1 is RESULT_OK for the caller.
          ArrayList<HashMap<String, Object>> list = new ArrayList();
          for (int i = 0; i < selectedItems.size(); i++)
          {
            HashMap<String, Object> map = new HashMap();
            map.put("user_id", ((GroupMember)selectedItems.get(i)).getUserId());
            map.put("name", ((GroupMember)selectedItems.get(i)).getUsername());
            map.put("icon", ((GroupMember)selectedItems.get(i)).getProfileUrl());
            map.put("is_group", Boolean.valueOf(((GroupMember)selectedItems.get(i)).isGroup()));
            list.add(map);
          }
          Intent data = new Intent();
          data.putExtra("list_shared_ids", list);
          setResult(-1, data);
          finish();
        }
        else if (status == 402)
        {
          showErrorAndLogout(message);
        }
        else
        {
          // For any status other than 200 or 402, the server's message is shown and the screen
          // stays open, so the user can retry.
          Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
      }
      catch (JSONException e) {}
    }
  }
}
