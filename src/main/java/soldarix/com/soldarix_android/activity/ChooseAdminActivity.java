/*
 * Lets the user pick a group member from a list and, from the save menu item, sends a request to
 * exit the group that names the picked member. onCreate takes the member list and group id from
 * the intent and fills the RecyclerView through UserSelectionAdapter. exitGroup reads
 * selectedUserId, which is public and is not assigned anywhere in this class. The response arrives
 * in onResult under request code 247, and a status of 200 finishes the screen with RESULT_OK.
 */
package soldarix.com.soldarix_android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ch.myfreelap.R;

import soldarix.com.soldarix_android.Classes.ApiClient;
import soldarix.com.soldarix_android.adapter.UserSelectionAdapter;
import soldarix.com.soldarix_android.model.GroupMember;
import soldarix.com.soldarix_android.settings.AppConfig;
import soldarix.com.soldarix_android.settings.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseAdminActivity extends BaseActivity {

    // Api Client
    private ApiClient apiRequest;

    // Views
    private View rootView3;

    // Models
    private ArrayList<GroupMember> userList = new ArrayList<>();


    // Strings
    public String selectedUserId = "";
    /**
     * Id of the group being exited; it is sent as group_id.
     */
    private String groupId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apiRequest = new ApiClient(this);
        rootView3 = getLayoutInflater().inflate(R.layout.activity_choose_admin, mainContent);
        if (getIntent() != null) {
            // user_list must be a serializable ArrayList of GroupMember; the cast is unchecked.
            userList = (ArrayList<GroupMember>) getIntent().getExtras().getSerializable("user_list");
            groupId = getIntent().getStringExtra("group_id");
        }
        setCustomRegularFont(rootView3);
        initScreen();
    }


    /**
     * Initialize screen.
     */
    private void initScreen() {
        setupActionBar(getString(R.string.select_admin), true);
        setupMemberList();
    }


    /**
     * Show list of member in group.
     */
    private void setupMemberList() {
        RecyclerView recyclerView = (RecyclerView) rootView3.findViewById(R.id.recyclerViewGroupMemberList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        UserSelectionAdapter dataAdapter = new UserSelectionAdapter(this, userList);
        recyclerView.setAdapter(dataAdapter);
    }


    /**
     * Generate an api call to exit group.
     */
    private void exitGroup() {
        // users_id_list is a JSON array holding one object whose user_id is selectedUserId.
        JSONArray jsonArray = new JSONArray();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", selectedUserId);
            jsonArray.put(jsonObject);
        } catch (JSONException jsExp) {
        }
        HashMap<String, String> params1 = new HashMap<>();
        // The requesting user's id comes from preferences, or is empty if none is stored.
        params1.put("user_id", preferences.getString("user_id", ""));
        params1.put("group_id", groupId);
        params1.put("users_id_list", jsonArray.toString());
        String url = "https://service.example/api-v15/groups_exit";
        // Request code 247 ties this call to the branch in onResult.
        apiRequest.sendRequest(params1, 247, url, true);
    }


    @Override
    public void onResult(String result, int what, HashMap<String, String> hashMap) {
        super.onResult(result, what, hashMap);
        // Other request codes and null results are left to the base class alone.
        if (what == 247 && result != null) {
            try {
                // The literal text Error in place of JSON means the request failed, so the server
                // error dialog is shown.
                if (!result.equalsIgnoreCase("Error")) {
                    JSONObject root = new JSONObject(result);
                    int status = root.getInt("status");
                    String msg = root.getString("msg");
                    // Status 200 shows the server message and closes with RESULT_OK; any other
                    // status shows the message and keeps the screen open.
                    if (status == 200) {
                        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                        setResult(Activity.RESULT_OK);
                        finish();
                    } else {
                        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                    }

                } else {
                    NetworkUtils.showServerErrorDialog(this);
                }
            } catch (JSONException jsEx) {
                // Missing status or msg keys, or a body that is not JSON, also lead to the server
                // error dialog.
                NetworkUtils.showServerErrorDialog(this);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        // Keeps the save item in the base class field menuItemC.
        menuItemC = menu.findItem(R.id.save);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The exit call is sent only when the device is online and AppConfig.serverAvailable is set.
            case R.id.save:
                if (NetworkUtils.isNetworkAvailable(this)) {
                    if (AppConfig.serverAvailable)
                        exitGroup();
                    else
                        NetworkUtils.showServerErrorDialog(this);
                } else {
                    // Error in network connection
                    NetworkUtils.showNoInternetDialog(this);
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
