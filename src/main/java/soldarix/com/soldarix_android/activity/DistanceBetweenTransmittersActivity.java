package soldarix.com.soldarix_android.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ch.myfreelap.R;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import soldarix.com.soldarix_android.Classes.ApiClient;
import soldarix.com.soldarix_android.adapter.DistanceTemplateAdapter;
import soldarix.com.soldarix_android.model.Workout;
import soldarix.com.soldarix_android.settings.AppConfig;
import soldarix.com.soldarix_android.settings.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's distance templates (comma lists of metres between transmitters). Opened from the
 * settings (no extras) or by CreateNewSessionActivity to pick one (FromSession: a "None" row with id
 * "0" comes first, and a name tap returns distance_id and template). Templates come from
 * get_destance_transmitter (207) online, the local table otherwise; DistanceTemplateAdapter edits
 * (206), deletes (212) and renames (221), and the add item here makes a new one (219). Every reply
 * carries the whole list, which replaces the local table.
 */
public class DistanceBetweenTransmittersActivity extends BaseActivity {

    public int selectedPosition = -1, pendingPosition = -1;
    public boolean fromSession = false, useMetric = true;
    public ApiClient api;
    public ArrayList<Workout> templates = new ArrayList<>();
    public DistanceTemplateAdapter adapter;
    private RecyclerView templateList;
    private TextView noTemplateText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = new ApiClient(this);
        fromSession = getIntent().getBooleanExtra("FromSession", false);
        useMetric = !"yd".equalsIgnoreCase(database.getUserSettings(preferences.getString("user_id", "")).getDistance());
        View rootView = getLayoutInflater().inflate(R.layout.activity_distance_between_transmitters, mainContent);
        setCustomRegularFont(rootView);
        setupActionBar(getString(R.string.distance_between_trnsmittor), true);
        templateList = rootView.findViewById(R.id.recyclerViewDistanceTemplate);
        noTemplateText = rootView.findViewById(R.id.textViewNoTemplate);
        templateList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        if (NetworkUtils.isNetworkAvailable(this) && AppConfig.serverAvailable) {
            HashMap<String, String> params = new HashMap<>();
            params.put("user_id", preferences.getString("user_id", ""));
            api.sendRequest(params, 207, "https://api.example/api-v15/get_destance_transmitter", true);
        } else {
            showTemplates(database.getWorkouts(preferences.getString("user_id", "")));
        }
    }

    public void showTemplates(ArrayList<Workout> list) {
        templates = list;
        if (fromSession) {
            Workout none = new Workout();
            none.setId("0");
            none.setTemplate(getString(R.string.none));
            templates.add(0, none);
        }
        adapter = new DistanceTemplateAdapter(this, templates);
        templateList.setAdapter(adapter);
        noTemplateText.setVisibility(templates.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        menuItemE = menu.findItem(R.id.addList);
        menuItemE.setVisible(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.addList) {
            showAddTemplateDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void showAddTemplateDialog() {
        final EditText input = new EditText(this);
        input.setFilters(new InputFilter[]{controlCharFilter});
        new AlertDialog.Builder(this, R.style.MyDialogTheme)
                .setTitle(getString(R.string.enter_template_name))
                .setView(input)
                .setPositiveButton(getString(R.string.add), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (input.getText().toString().trim().length() == 0) {
                            Toast.makeText(DistanceBetweenTransmittersActivity.this, getString(R.string.enter_template_name), Toast.LENGTH_SHORT).show();
                        } else if (!NetworkUtils.isNetworkAvailable(DistanceBetweenTransmittersActivity.this)) {
                            NetworkUtils.showNoInternetDialog(DistanceBetweenTransmittersActivity.this);
                        } else if (!AppConfig.serverAvailable) {
                            NetworkUtils.showServerErrorDialog(DistanceBetweenTransmittersActivity.this);
                        } else {
                            addTemplate(input.getText().toString().trim());
                        }
                    }
                })
                .setNegativeButton(getString(R.string.cancel), null)
                .show();
    }

    public void addTemplate(String name) {
        HashMap<String, String> params = new HashMap<>();
        params.put("type", "distance_between_transmitter");
        params.put("user_id", preferences.getString("user_id", ""));
        params.put("operation", "add");
        params.put("template", name);
        params.put("distance", "");
        api.sendRequest(params, 219, "https://service.example/api-v15/set_destance_between_transmitter", true);
    }

    @Override
    public void onResult(String result, int requestCode, HashMap<String, String> params) {
        super.onResult(result, requestCode, params);
        if (result == null || (requestCode != 207 && requestCode != 206 && requestCode != 212 && requestCode != 219 && requestCode != 221)) {
            return;
        }
        if (result.equalsIgnoreCase("Error")) {
            if (requestCode == 207) showTemplates(database.getWorkouts(preferences.getString("user_id", "")));
            else NetworkUtils.showServerErrorDialog(this);
            return;
        }
        try {
            JSONObject json = new JSONObject(result);
            int status = json.getInt("status");
            String msg = json.getString("msg");
            if (status == 200) {
                ArrayList<Workout> list = new GsonBuilder().create().fromJson(
                        json.getJSONObject("data").getJSONArray("distance_between_transmitter").toString(),
                        new TypeToken<ArrayList<Workout>>() {
                        }.getType());
                database.deleteDistances(preferences.getString("user_id", ""));
                for (int i = 0; i < list.size(); i++) {
                    database.insertWorkout(list.get(i));
                }
                // A deleted row shifts the open row up, or closes it when it was the open one.
                if (requestCode == 212) {
                    if (pendingPosition < selectedPosition) selectedPosition--;
                    else if (pendingPosition == selectedPosition) selectedPosition = -1;
                    pendingPosition = -1;
                }
                if (requestCode != 207) Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                showTemplates(list);
            } else if (status == 402) {
                showErrorAndLogout(msg);
            } else {
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                if (requestCode == 207) showTemplates(database.getWorkouts(preferences.getString("user_id", "")));
            }
        } catch (JSONException e) {
            if (requestCode == 207) showTemplates(database.getWorkouts(preferences.getString("user_id", "")));
        }
    }
}
