/*
 * Shows the user's roster lists, taken from the server when the network and server are available
 * and from the local database otherwise. onResume empties the list and picks the source. The reply
 * to request 269 replaces the user's local roster rows and binds a fresh adapter. The reply to
 * request 270 follows a deletion: it shifts the selected position and rewrites the local rows.
 * onCreate must inflate rootView before setupScreen runs, because initViews looks up its views
 * from it.
 */
package soldarix.com.soldarix_android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ch.myfreelap.R;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import soldarix.com.soldarix_android.Classes.ApiClient;
import soldarix.com.soldarix_android.Classes.ResultListener;
import soldarix.com.soldarix_android.adapter.RosterListAdapter;
import soldarix.com.soldarix_android.model.RosterEntry;
import soldarix.com.soldarix_android.settings.AppConfig;
import soldarix.com.soldarix_android.settings.NetworkUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RosterListActivity extends BaseActivity implements ResultListener {
    /**
     * Top-level roster entries; each one carries its own child list (getList/setList), and the
     * adapter is built over this list.
     */
    public ArrayList<RosterEntry> rosterEntries = new ArrayList<>();
    /**
     * Set only from the FromSession intent extra; stays false when the extra is absent.
     */
    public boolean fromSession = false;
    /**
     * Index into rosterEntries, with -1 meaning nothing is selected.
     */
    public int selectedPosition = -1;
    /**
     * Index of the entry being deleted, with -1 meaning none.
     */
    public int deletePosition = -1;
    private TextView noRosterText;
    public RecyclerView rosterList;
    public RosterListAdapter adapter;
    public ApiClient apiClient;
    View rootView;

    /**
     * Appends the user's locally stored top-level entries to rosterEntries, which onResume has
     * just emptied, and fills each entry's child list by its roster list id. It then binds a new
     * adapter and shows the list.
     */
    private void populateLocalRoster() {
        this.rosterEntries.addAll(this.database.getLocalRosterEntriesForUser());
        for (int i = 0; i < this.rosterEntries.size(); i++) {
            this.rosterEntries.get(i).setList(this.database.getLocalRosterEntries(this.rosterEntries.get(i).getRosterListId()));
        }
        RosterListAdapter rosterListAdapter2 = new RosterListAdapter(this, this.rosterEntries);
        this.adapter = rosterListAdapter2;
        this.rosterList.setAdapter(rosterListAdapter2);
        this.rosterList.setVisibility(View.VISIBLE);
        this.noRosterText.setVisibility(View.GONE);
    }

    /**
     * The reply comes back through onResult with code 269; a missing stored user id is sent as an
     * empty string.
     */
    public void fetchRosterFromServer() {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", this.preferences.getString("user_id", ""));
        params.put("operation", "get");
        this.apiClient.sendRequest(params, 269, "https://service.example/api-v15/rosterList", true);
    }

    /**
     * Needs rootView to be inflated already; the layout manager lays the rows out vertically
     * (orientation 1) and not reversed.
     */
    public void initViews() {
        this.noRosterText = (TextView) this.rootView.findViewById(R.id.textViewNoRoster);
        this.rosterList = (RecyclerView) this.rootView.findViewById(R.id.recyclerViewRosterList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, 1, false);
        this.rosterList.setLayoutManager(linearLayoutManager);
        this.noRosterText.setTypeface(this.boldTypeface);
    }

    /**
     * Handles code 269 (fetch) and code 270 (after a delete). Other codes and a null response
     * return at once. A JSONException in either branch falls through to the shared printStackTrace
     * at the end.
     */
    @Override
    public void onResult(String response, int requestCode, HashMap<String, String> params) {
        JSONException e;
        super.onResult(response, requestCode, params);
        if (requestCode != 269) {
            if (requestCode == 270 && response != null) {
                try {
                    // A literal "Error" reply shows the server error dialog instead of being
                    // parsed.
                    if (!response.equalsIgnoreCase("Error")) {
                        JSONObject responseJson = new JSONObject(response);
                        int status = responseJson.getInt("status");
                        String message = responseJson.getString("msg");
                        if (status == 200) {
                            // Keep the selected position in line with the removed entry
                            if (this.deletePosition < this.selectedPosition) {
                                // For example, deleting index 1 while index 3 is selected moves
                                // the selection to 2, because the entries above it close up.
                                this.selectedPosition--;
                            } else {
                                // Deleting the selected entry clears the selection; deleting one
                                // after it leaves the selection unchanged.
                                if (this.deletePosition == this.selectedPosition) {
                                    this.selectedPosition = -1;
                                }
                                this.deletePosition = -1;
                            }
                            JSONArray dataArray = responseJson.getJSONArray("data");
                            Type listType = new TypeToken<ArrayList<RosterEntry>>() {
                            }.getType();
                            // Starting from an empty list means the empty-data branch binds an
                            // empty adapter and shows the no-roster text.
                            this.rosterEntries = new ArrayList<>();
                            if (dataArray.length() > 0) {
                                this.rosterEntries = (ArrayList) new GsonBuilder().create().fromJson(dataArray.toString(), listType);
                                RosterListAdapter rosterListAdapter = new RosterListAdapter(this, this.rosterEntries);
                                this.adapter = rosterListAdapter;
                                this.rosterList.setAdapter(rosterListAdapter);
                                this.noRosterText.setVisibility(View.GONE);
                                this.rosterList.setVisibility(View.VISIBLE);
                            } else {
                                RosterListAdapter rosterListAdapter2 = new RosterListAdapter(this, this.rosterEntries);
                                this.adapter = rosterListAdapter2;
                                this.rosterList.setAdapter(rosterListAdapter2);
                                this.noRosterText.setVisibility(View.VISIBLE);
                                this.rosterList.setVisibility(View.GONE);
                            }
                            // The local copy drops the deleted roster too (its members, then the
                            // roots are written back from the remaining list).
                            this.database.deleteRosterListByParent(params.get("roster_list_id"));
                            this.database.deleteRosterListForUser(this.preferences.getString("user_id", ""));
                            for (int i = 0; i < this.rosterEntries.size(); i++) this.database.insertLocalRosterEntry(this.rosterEntries.get(i));
                        } else {
                            // A status other than 200 only shows the server message briefly; the
                            // list and the local rows stay as they were.
                            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        NetworkUtils.showServerErrorDialog(this);
                    }
                    return;
                } catch (JSONException e2) {
                    e = e2;
                }
            } else {
                return;
            }
        } else if (response != null) {
            try {
                // In this branch an "Error" reply returns silently, with no dialog.
                if (!response.equalsIgnoreCase("Error")) {
                    JSONObject responseJson = new JSONObject(response);
                    int status = responseJson.getInt("status");
                    String message = responseJson.getString("msg");
                    if (status == 200) {
                        JSONArray dataArray = responseJson.getJSONArray("data");
                        Type listType = new TypeToken<ArrayList<RosterEntry>>() {
                        }.getType();
                        // All of the user's local rows are cleared first, so the database mirrors
                        // the reply, and it becomes empty when data is empty.
                        this.database.deleteRosterListForUser(this.preferences.getString("user_id", ""));
                        if (dataArray.length() > 0) {
                            this.rosterEntries = (ArrayList) new GsonBuilder().create().fromJson(dataArray.toString(), listType);
                            for (int i = 0; i < this.rosterEntries.size(); i++) {
                                // Rows under each parent id are deleted first. Then the parent and
                                // every child in its list are inserted one by one, so each nested
                                // child gets its own local row.
                                this.database.deleteRosterListByParent(this.rosterEntries.get(i).getRosterListId());
                                this.database.insertLocalRosterEntry(this.rosterEntries.get(i));
                                for (int j = 0; j < this.rosterEntries.get(i).getList().size(); j++) {
                                    this.database.insertLocalRosterEntry((RosterEntry) this.rosterEntries.get(i).getList().get(j));
                                }
                            }
                            RosterListAdapter rosterListAdapter3 = new RosterListAdapter(this, this.rosterEntries);
                            this.adapter = rosterListAdapter3;
                            this.rosterList.setAdapter(rosterListAdapter3);
                            this.rosterList.setVisibility(View.VISIBLE);
                            this.noRosterText.setVisibility(View.GONE);
                        } else {
                            // With no data, rosterEntries keeps the empty list set in onResume,
                            // and the previously bound adapter stays in place but hidden.
                            this.noRosterText.setVisibility(View.VISIBLE);
                            this.rosterList.setVisibility(View.GONE);
                        }
                    } else if (status == 402) {
                        // Status 402 is passed to showErrorAndLogout with the server message; any
                        // other non-200 status shows a long toast.
                        showErrorAndLogout(message);
                    } else {
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    }
                }
                return;
            } catch (JSONException e3) {
                e = e3;
            }
        } else {
            return;
        }
        // Reached only after a JSONException in either branch; every other path has already
        // returned.
        e.printStackTrace();
    }

    public void setupScreen() {
        setupActionBar(getString(R.string.roster_list), true);
        // Called from onCreate once rootView exists, since initViews finds its views through it.
        initViews();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.apiClient = new ApiClient(this);
        // fromSession changes only when the extra is present.
        if (getIntent().hasExtra("FromSession")) {
            this.fromSession = getIntent().getBooleanExtra("FromSession", false);
        }
        // Inflates the layout into mainContent and keeps the result as rootView for the later view
        // lookups.
        setCustomRegularFont(this.rootView = getLayoutInflater().inflate(R.layout.activity_layout_roster_list, this.mainContent));
        setupScreen();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Emptying the list on every resume stops populateLocalRoster from appending to the
        // entries of an earlier visit.
        this.rosterEntries = new ArrayList<>();
        // The server is used only when the network is up and AppConfig.serverAvailable is true;
        // otherwise the local copy is shown.
        if (NetworkUtils.isNetworkAvailable(this) && AppConfig.serverAvailable) {
            fetchRosterFromServer();
        } else {
            populateLocalRoster();
        }
    }
}
