/*
 * Builds a new group from a name, a description, a sport, an optional photo and a set of members
 * found by search. Typing in the search box sends request 244 for page one of matching users, and
 * the Create button sends request 245. onResult tells the two replies apart by those request
 * codes. Two lists share state: searchResults holds the rows of the current query, and
 * selectedUsers holds the chosen members. A user's invited flag marks them as chosen in both
 * lists, so every toggle updates both adapters together. A successful create closes the screen
 * with RESULT_OK.
 */
package soldarix.com.soldarix_android.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ch.myfreelap.R;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;

import soldarix.com.soldarix_android.Classes.ApiClient;
import soldarix.com.soldarix_android.Constant.Constant;
import soldarix.com.soldarix_android.SoldarixApplication;
import soldarix.com.soldarix_android.adapter.CreateGroupUserAdapter;
import soldarix.com.soldarix_android.adapter.SelectedMembersAdapter;
import soldarix.com.soldarix_android.model.ActivityItem;
import soldarix.com.soldarix_android.model.GroupMember;
import soldarix.com.soldarix_android.settings.AppConfig;
import soldarix.com.soldarix_android.settings.NetworkUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A new group (opened from GroupsFragment, no extras): name, description, sport (the stored
 * activities), an optional photo (BaseActivity.showPhotoChooser), and members found by a search of
 * three or more characters (244, paged like AddNewMemberInGroupActivity). Create sends 245
 * (groups_create: user_id, name, description, sportid, users_id_list=[{user_id}], group_icon as a
 * picture part when there is a photo) and closes with RESULT_OK.
 */
public class CreateGroupActivity extends BaseActivity {

    /**
     * Carries both requests; the request codes 244 and 245 given to it are the ones onResult
     * filters on.
     */
    private ApiClient apiRequest;
    private EditText nameEdit, descriptionEdit, searchEdit;
    private TextView sportText;
    private ImageView photoView;
    private RecyclerView searchUserList, selectedUserList;
    private CreateGroupUserAdapter searchAdapter;
    private SelectedMembersAdapter selectedAdapter;
    /**
     * Backs searchAdapter's rows. It is emptied on every edit of the search box and refilled only
     * by a current 244 reply.
     */
    private ArrayList<GroupMember> searchResults = new ArrayList<>();
    /**
     * Backs the horizontal strip of chosen members. Its user ids become users_id_list when the
     * group is created.
     */
    private ArrayList<GroupMember> selectedUsers = new ArrayList<>();
    /**
     * The sports offered in the popup. A menu item's order is its index in this list.
     */
    private ArrayList<ActivityItem> activities = new ArrayList<>();
    /**
     * Stays empty until a sport is picked, and createGroup then sends an empty sportid.
     */
    private String sportId = "";
    /**
     * JPEG bytes of the chosen picture. While it is null, createGroup sends a plain request
     * without a group_icon part.
     */
    private byte[] photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apiRequest = new ApiClient(this);
        View rootView = getLayoutInflater().inflate(R.layout.activity_create_group, mainContent);
        setCustomRegularFont(rootView);
        setupActionBar(getString(R.string.grp_create), true);
        activities = database.getAllActivities();

        nameEdit = rootView.findViewById(R.id.editTextGroupName);
        descriptionEdit = rootView.findViewById(R.id.editTextGroupDescription);
        searchEdit = rootView.findViewById(R.id.editTextSearchUser);
        sportText = rootView.findViewById(R.id.textViewGroupSport);
        photoView = rootView.findViewById(R.id.imageViewGroupImage);
        searchUserList = rootView.findViewById(R.id.recyclerViewSearchUserList);
        selectedUserList = rootView.findViewById(R.id.recyclerViewSelectedUser);
        // Replaces any filters the layout set on the name field with the single control-character
        // filter.
        nameEdit.setFilters(new android.text.InputFilter[]{controlCharFilter});

        searchUserList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        searchAdapter = new CreateGroupUserAdapter(this, searchResults);
        searchAdapter.setListener(userListener);
        searchUserList.setAdapter(searchAdapter);
        selectedUserList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        selectedAdapter = new SelectedMembersAdapter(this, selectedUsers);
        selectedAdapter.setListener(new SelectedMembersAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(GroupMember member, int position) {
                // Removing a member from the strip must also clear the invited flag on the
                // matching search row. That row can be a different object, rebuilt from a later
                // reply, so it is matched by user id, ignoring case.
                selectedUsers.remove(member);
                for (int i = 0; i < searchResults.size(); i++) {
                    if (searchResults.get(i).getUserId().equalsIgnoreCase(member.getUserId())) searchResults.get(i).setInvited(false);
                }
                searchAdapter.notifyDataSetChanged();
                selectedAdapter.notifyDataSetChanged();
                // The strip is hidden whenever nobody is selected. The same rule is repeated in
                // userListener.
                selectedUserList.setVisibility(selectedUsers.isEmpty() ? View.GONE : View.VISIBLE);
            }
        });
        selectedUserList.setAdapter(selectedAdapter);

        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhotoChooser(CreateGroupActivity.this);
            }
        });
        sportText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popupMenu = new PopupMenu(CreateGroupActivity.this, sportText);
                for (int x = 0; x < activities.size(); x++) {
                    popupMenu.getMenu().add(1, 0, x, activities.get(x).getName());
                }
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        sportId = activities.get(item.getOrder()).getActivityId();
                        sportText.setText(item.getTitle());
                        return true;
                    }
                });
                popupMenu.show();
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Results are cleared on every keystroke. A request is sent only for three or more
                // trimmed characters with a network: "ab" leaves the list empty, while "abc" asks
                // for page 1.
                searchResults.clear();
                searchAdapter.notifyDataSetChanged();
                if (s.toString().trim().length() >= 3 && NetworkUtils.isNetworkAvailable(CreateGroupActivity.this)) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("user_id", preferences.getString("user_id", ""));
                    params.put("page_number", "1");
                    params.put("search_name", s.toString().trim());
                    apiRequest.sendRequest(params, 244, "https://app.example/api-v15/get_group_userlist", false);
                }
            }
        });
        rootView.findViewById(R.id.buttonCreateGroup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in this order: a name is required, then a network, then
                // AppConfig.serverAvailable. Only when all three pass is createGroup called.
                if (nameEdit.getText().toString().trim().length() == 0) {
                    Toast.makeText(CreateGroupActivity.this, getString(R.string.grp_name), Toast.LENGTH_SHORT).show();
                } else if (!NetworkUtils.isNetworkAvailable(CreateGroupActivity.this)) {
                    NetworkUtils.showNoInternetDialog(CreateGroupActivity.this);
                } else if (!AppConfig.serverAvailable) {
                    NetworkUtils.showServerErrorDialog(CreateGroupActivity.this);
                } else {
                    createGroup();
                }
            }
        });
    }

    private final CreateGroupUserAdapter.UserSelectionListener userListener = new CreateGroupUserAdapter.UserSelectionListener() {
        @Override
        public void onUserSelected(GroupMember member, int position) {
            // A tap toggles selection. Deselecting removes every selected entry with that id,
            // looping backwards so that remove(i) does not skip the element that shifts into slot
            // i.
            if (member.isInvited()) {
                member.setInvited(false);
                for (int i = selectedUsers.size() - 1; i >= 0; i--) {
                    if (selectedUsers.get(i).getUserId().equalsIgnoreCase(member.getUserId())) selectedUsers.remove(i);
                }
            } else {
                member.setInvited(true);
                selectedUsers.add(member);
            }
            searchAdapter.notifyDataSetChanged();
            selectedAdapter.notifyDataSetChanged();
            selectedUserList.setVisibility(selectedUsers.isEmpty() ? View.GONE : View.VISIBLE);
        }
    };

    public void createGroup() {
        // Builds users_id_list from the selected users. For example, users 12 and 40 give
        // [{"user_id":"12"},{"user_id":"40"}], and no selection gives [].
        JSONArray users = new JSONArray();
        try {
            for (int i = 0; i < selectedUsers.size(); i++) {
                users.put(new JSONObject().put("user_id", selectedUsers.get(i).getUserId()));
            }
        } catch (JSONException ignored) {
        }
        final HashMap<String, String> params = new HashMap<>();
        params.put("user_id", preferences.getString("user_id", ""));
        params.put("name", nameEdit.getText().toString().trim());
        params.put("description", descriptionEdit.getText().toString().trim());
        params.put("sportid", sportId);
        params.put("users_id_list", users.toString());
        String url = "https://app.example/api-v15/groups_create";
        // With a photo the same fields go as a multipart form, the picture in group_icon.
        if (photo == null) {
            apiRequest.sendRequest(params, 245, url, true);
        } else {
            apiRequest.sendMultipart(params, "group_icon", photo, 245, url, true);
        }
    }

    @Override
    public void onResult(String result, int requestCode, HashMap<String, String> params) {
        super.onResult(result, requestCode, params);
        // The base class sees every reply first. After that, only replies to 244 and 245 with a
        // non-null result are handled here.
        if (result == null || (requestCode != 244 && requestCode != 245)) return;
        // An "Error" reply shows the server dialog only for the create request. A failed search
        // just leaves the list empty.
        if (result.equalsIgnoreCase("Error")) {
            if (requestCode == 245) NetworkUtils.showServerErrorDialog(this);
            return;
        }
        try {
            JSONObject json = new JSONObject(result);
            int status = json.getInt("status");
            String msg = json.getString("msg");
            // Status 402 logs the user out, whichever of the two requests it answers.
            if (status == 402) {
                showErrorAndLogout(msg);
            } else if (requestCode == 244) {
                // A reply for a query no longer in the box is dropped.
                if (status != 200 || !params.get("search_name").equalsIgnoreCase(searchEdit.getText().toString().trim())) return;
                ArrayList<GroupMember> page = new GsonBuilder().create().fromJson(json.getJSONArray("data").toString(),
                        new TypeToken<ArrayList<GroupMember>>() {
                        }.getType());
                // Rows for users already chosen come back marked invited. This keeps the row's
                // state in line with the strip, so tapping such a row deselects it instead of
                // adding a duplicate.
                for (int i = 0; i < page.size(); i++) {
                    for (int j = 0; j < selectedUsers.size(); j++) {
                        if (selectedUsers.get(j).getUserId().equalsIgnoreCase(page.get(i).getUserId())) page.get(i).setInvited(true);
                    }
                }
                // Any rows left from an earlier reply are dropped before the new page is handed to
                // the adapter.
                searchResults.clear();
                searchAdapter.addUsers(page);
            } else if (status == 200) {
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                setResult(Activity.RESULT_OK);
                finish();
            } else {
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            NetworkUtils.logError("CreateGroupActivity", e.toString());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers are ignored. chosenPhoto turns the picker's result into a bitmap, or
        // null.
        if (resultCode != Activity.RESULT_OK) return;
        Bitmap bitmap = chosenPhoto(requestCode, data);
        if (bitmap != null) {
            photoView.setImageBitmap(bitmap);
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            // The picture is kept as JPEG at quality 90, and a later pick replaces the earlier
            // bytes.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
            photo = jpeg.toByteArray();
        }
    }
}
