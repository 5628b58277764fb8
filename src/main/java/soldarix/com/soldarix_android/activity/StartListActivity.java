/*
 * Manages the signed-in user's start lists: root nodes, each holding child entries, shown in a
 * RecyclerView. The lists come from the server when the network and server are available, and
 * otherwise from the local database; successful server replies are written back into that
 * database. Each server call gets its reply in onResult, keyed by a request code. The reply
 * handlers change startLists in place at the positions held in selectedListIndex,
 * selectedItemIndex or deleteIndex, so those indexes must be set before the request goes out.
 * After request 100 returns OK, one of two scanners runs six timed rounds and adds the chips it
 * finds as checked children. The checked children are then uploaded or saved locally, and while
 * scanning is true the screen refuses back navigation and new lists.
 */
package soldarix.com.soldarix_android.activity;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ch.myfreelap.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import soldarix.com.soldarix_android.Ble.BleDeviceInfo;
import soldarix.com.soldarix_android.Ble.BleScanner2;
import soldarix.com.soldarix_android.Ble.BleScanner3;
import soldarix.com.soldarix_android.Classes.ApiClient;
import soldarix.com.soldarix_android.Classes.NdefReader;
import soldarix.com.soldarix_android.adapter.StartListAdapter;
import soldarix.com.soldarix_android.model.StartItem;
import soldarix.com.soldarix_android.model.TreeNode;
import soldarix.com.soldarix_android.settings.AppConfig;
import soldarix.com.soldarix_android.settings.NetworkUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The database, preferences, mainContent, menuItemE, actionBarTitleLayout and controlCharFilter
 * members, and the onResult callback that ApiClient replies reach, are inherited rather than
 * declared here.
 */
public class StartListActivity extends BaseActivity {
    /**
     * loadStartLists passes this same list object to the adapter, so in-place edits appear after
     * notifyDataSetChanged. onResume replaces the list with a new empty one before a reload.
     */
    public ArrayList<TreeNode> startLists = new ArrayList<>();
    /**
     * showNoneOption adds a "none" row at the top in loadStartLists. scanning stays true from the
     * OK result of request 100 until the last scan round ends. When listsLoaded is false, the next
     * onResume reloads everything.
     */
    public boolean showNoneOption = false, useDeviceScan = false, scanning = false, listsLoaded = false;
    /**
     * Holds the result of inflating the screen layout. Its keep-screen-on flag is raised for the
     * length of a scan so the display stays awake.
     */
    View rootView14;
    /**
     * A value of -1 means nothing is selected. The onResult handlers read these indexes to find
     * the row a reply refers to, so they must point at that row when the request is sent.
     */
    public int selectedItemIndex = -1, selectedListIndex = -1,
            deleteIndex = -1;
    /**
     * These hold the pending new values while the rename replies (215 and 217) are awaited. The
     * values reach the database and the rows only when the reply status is 200.
     */
    public String editedName = "", editedDescription = "", newItemName = "";
    public ApiClient apiClient;
    /**
     * Index into the adapter's items of the list whose checked children are collected when a scan
     * ends. It is reset to -1 once that collection is done.
     */
    public int pendingListIndex = -1;
    public RecyclerView recyclerView;
    public StartListAdapter adapter;
    public BleScanner3 bleScanner;
    public BleScanner2 swimScanner;
    /**
     * deletedItemId and updatedListId are parsed with Integer.parseInt in the 216 and 265
     * handlers, so they must hold numeric ids by then.
     */
    public String deviceType = "", deletedItemId = "", updatedListId = "";
    /**
     * scanIntervalMs is the length of one scan round in milliseconds. pendingResponses counts the
     * rounds still to run, and the scan callbacks count it down.
     */
    private int scanIntervalMs, pendingResponses;

    /**
     * Each round ends in onTimeout, which stops the scanner and either starts the next round or,
     * once the counter reaches zero, finishes the scan. Six rounds of 10000 ms give about 60 s of
     * scanning. On API level 21 the rounds last 4000 ms, about 24 s in total.
     */
    private void startBleScan() {
        // number of scan rounds before the found chips are saved
        pendingResponses = 6;
        // API level 21 gets shorter 4000 ms rounds; every other level uses 10000 ms.
        scanIntervalMs = Build.VERSION.SDK_INT == 21 ? 4000 : 10000;
        bleScanner = new BleScanner3(this);
        bleScanner.setTimeoutListener(new BleScanner3.ScanStopListener() {
            @Override
            public void onTimeout() {
                // The counter starts at 6, so the first five timeouts start another round and the
                // sixth brings it to 0 and finishes the scan.
                pendingResponses--;
                bleScanner.stopScan();
                if (pendingResponses == 0) {
                    // Only the children still checked are collected, and only their start ID and
                    // initial are copied. Rows already matched to a stored entry were unchecked by
                    // updateMatchingEntry, so they drop out here.
                    ArrayList<StartItem> dbTemp = new ArrayList<>();
                    for (int k = 0; k < adapter.getItems().get(pendingListIndex).getChildren().size(); k++) {
                        if (adapter.getItems().get(pendingListIndex).getChildren().get(k).isChecked()) {
                            StartItem cs = new StartItem();
                            cs.setStartId(adapter.getItems().get(pendingListIndex).getChildren().get(k).getStartId());
                            cs.setInitial(adapter.getItems().get(pendingListIndex).getChildren().get(k).getInitial());
                            dbTemp.add(cs);
                        }
                    }
                    if (dbTemp.size() > 0) {
                        // The upload needs network, a reachable server and a list that is not
                        // expanded. createStartList marks the lists it creates offline as
                        // expanded, so scans into such a list take the local branch even when
                        // online.
                        if (NetworkUtils.isNetworkAvailable(StartListActivity.this) &&
                                !adapter.getItems().get(pendingListIndex).isExpanded() && AppConfig.serverAvailable) {
                            uploadScannedEntries(dbTemp, adapter.getItems().get(pendingListIndex));
                        } else {
                            saveScannedEntries(dbTemp, adapter.getItems().get(pendingListIndex));
                        }
                    }
                    // These resets end the scan. Clearing scanning lets back navigation and adding
                    // lists work again, releasing the keep-screen-on flag lets the display sleep,
                    // and clearing listsLoaded makes the next onResume reload all lists.
                    bleScanner.stopScan();
                    scanning = false;
                    rootView14.setKeepScreenOn(false);
                    listsLoaded = false;
                    pendingListIndex = -1;
                    adapter.notifyDataSetChanged();
                } else {
                    // Starts the next round with the same interval as the first one.
                    bleScanner.startScan((scanIntervalMs));
                }
            }
        });
        bleScanner.setScanResultListener(new BleScanner3.ScanResultListener() {
            @Override
            public void onDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord) {
                // getName can return null. The "?" substitute fails the prefix test, so an unnamed
                // device is skipped.
                String deviceName = device.getName();
                if (deviceName == null) deviceName = "?";
                if (deviceName.startsWith("FxChip BLE")) {
                    // The prefix is removed and the rest trimmed, then cut to 7 characters. For
                    // example "FxChip BLE 123-456X" gives "123-456". A name with fewer than 7
                    // characters after the prefix is ignored.
                    deviceName = deviceName.replace("FxChip BLE", "").trim();
                    if (deviceName.length() < 7) return;
                    deviceName = deviceName.substring(0, 7);
                    // The chip is added only when parseDeviceName finds something in the raw scan
                    // record. Its return value is otherwise unused; the start ID comes from the
                    // advertised name.
                    String scannedChipId = bleScanner.parseDeviceName(scanRecord);
                    if (scannedChipId != null) {
                        // The check ignores case, so a chip seen in several rounds is added only
                        // once to the selected list.
                        if (!containsStartEntry(deviceName)) {
                            TreeNode st = new TreeNode();
                            st.setStartId(deviceName);
                            // The initial is the text after the first hyphen; for example
                            // "123-456" gives "456".
                            st.setInitial(deviceName.split("-")[1]);
                            // Added rows start checked, which is what makes the end-of-scan
                            // collection pick them up.
                            st.setChecked(true);
                            adapter.addInitial(st);
                        }
                    }
                }
            }
        });
        // Starts the first round. Each later round is started from onTimeout.
        bleScanner.startScan((scanIntervalMs));
    }

    /**
     * Shows a non-cancelable dialog for naming a new list. Submitting a name either sends request
     * 213 or creates the list in the local database.
     */
    public void showAddStartListDialog() {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        alertDialog.setTitle(getString(R.string.enter_start_list_name));
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        input.setFilters(new InputFilter[]{controlCharFilter});
        final LinearLayout layout = new LinearLayout(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        params.setMargins(50, 20, 50, 20);
        // The field takes the control-character filter plus a 15-character limit.
        input.setFilters(new InputFilter[]{controlCharFilter, new InputFilter.LengthFilter(15)});
        input.setLayoutParams(params);
        input.setBackground(getResources().getDrawable(R.drawable.shape_dialog_edittext));
        input.setPadding(25, 25, 25, 25);
        layout.addView(input);
        alertDialog.setView(layout);
        alertDialog.setCancelable(false);
        // Returning false leaves the keyboard's action key to its default handling.
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return false;
            }
        });

        // Positive button; its click handling is replaced after the dialog is shown
        alertDialog.setPositiveButton(getString(R.string.add),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        // Negative button
        alertDialog.setNegativeButton(getString(R.string.close),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                    }
                });
        final AlertDialog dialog = alertDialog.create();
        // AlertDialog creates its buttons only once the dialog is shown, so show() must come
        // before the getButton calls below. The keyboard is forced open for the name field.
        dialog.show();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        Button nbutton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        nbutton.setTextColor(getResources().getColor(R.color.colorPrimary));
        Button pbutton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        pbutton.setTextColor(getResources().getColor(R.color.colorPrimary));
        // keeps the dialog open when the name is empty
        pbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A name that is empty after trimming shows a toast and leaves the dialog open.
                if (!input.getText().toString().trim().equalsIgnoreCase("")) {
                    dialog.dismiss();
                    // Online, the name goes to the server and the reply arrives as request 213.
                    // Offline, the name must not already be a start ID for this user before
                    // createStartList runs; otherwise a toast reports the duplicate.
                    if (NetworkUtils.isNetworkAvailable(StartListActivity.this) &&
                            AppConfig.serverAvailable) {
                        addStartListOnline(input.getText().toString().trim());
                    } else {
                        if (!database.hasStartIdForUser(input.getText().toString().trim())) {
                            createStartList(input.getText().toString().trim());
                        } else {
                            Toast.makeText(StartListActivity.this
                                    , getString(R.string.start_list_unique_message), Toast.LENGTH_SHORT).show();
                        }
                    }
                    // Toggles the soft keyboard that was forced open when the dialog was shown.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                } else {
                    Toast.makeText(StartListActivity.this, getString(R.string.enter_start_list_name),
                            Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Replies from ApiClient are told apart by requestCode, and a null result is ignored in every
     * branch. Each branch parses a JSON object with "status" and "msg". Status 200 applies the
     * change to the database and the rows, and any other status shows msg as a toast. Most
     * branches drop a JSONException without further action.
     */
    @Override
    public void onResult(String result, int requestCode, HashMap<String, String> params) {
        super.onResult(result, requestCode, params);
        // Request 214 is the full fetch. On 200, the server's lists are written to the local
        // database. The branch then falls through to loadStartLists, which builds the screen from
        // the database.
        if (requestCode == 214 && result != null) {
            try {
                if (!result.equalsIgnoreCase("Error")) {
                    JSONObject json = new JSONObject(result);
                    int status = json.getInt("status");
                    String msg = json.getString("msg");
                    if (status == 200) {
                        JSONArray jsonArray = json.getJSONArray("data");
                        Type type = new com.google.gson.reflect.TypeToken<ArrayList<TreeNode>>() {
                        }.getType();
                        // Local entries for this user are removed before the server's lists are
                        // written.
                        database.deleteLocalStartListEntries(preferences.getString("user_id", ""));
                        if (jsonArray.length() > 0) {
                            ArrayList<TreeNode> list = new GsonBuilder().create().fromJson(jsonArray.toString(), type);
                            if (list.size() > 0) {
                                for (int i = 0; i < list.size(); i++) {
                                    // A list whose getStartListLocal value is 1 was marked by
                                    // markStartListLocal after a local change. It is skipped here,
                                    // so the server copy does not overwrite it.
                                    if (database.getStartListLocal(Integer.parseInt
                                            (list.get(i).getStartListId())) != 1) {
                                        // The list's stored children are removed first, so
                                        // re-inserting them below does not duplicate them.
                                        database.deleteStartListByParent(Integer.parseInt
                                                (list.get(i).getStartListId()));
                                        TreeNode st = new TreeNode();
                                        st.setStartListId(list.get(i).getStartListId());
                                        st.setParentId(0);
                                        st.setEntryType(list.get(i).getEntryType());
                                        st.setStartId(list.get(i).getStartId());
                                        st.setInitial(list.get(i).getInitial());
                                        st.setUserId(list.get(i).getUserId());
                                        st.setCreatedAt(list.get(i).getCreatedAt());
                                        database.insertStartListNode(st);
                                        // Each child is stored with parentId set to its list's
                                        // numeric id; the root row uses parentId 0. For example,
                                        // children of list "12" get parentId 12.
                                        for (int j = 0; j < list.get(i).getChildren().size(); j++) {
                                            TreeNode stn = new TreeNode();
                                            stn.setStartListId(list.get(i).getChildren().get(j).getStartListId());
                                            stn.setParentId(Integer.parseInt(list.get(i).getStartListId()));
                                            stn.setStartId(list.get(i).getChildren().get(j).getStartId());
                                            stn.setInitial(list.get(i).getChildren().get(j).getInitial());
                                            stn.setUserId(list.get(i).getChildren().get(j).getUserId());
                                            stn.setCreatedAt(list.get(i).getChildren().get(j).getCreatedAt());
                                            database.insertStartListNode(stn);
                                        }
                                    }
                                }
                            }
                        }

                    } else if (status == 402) {
                        // Status 402 ends the session, and the early return skips loading any
                        // lists.
                        showErrorAndLogout(msg);
                        return;
                    } else {
                        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                    }
                }
                // A reply of "Error", a non-200 status or a parse failure still reaches
                // loadStartLists, so the screen falls back to what the database holds.
                loadStartLists();
            } catch (JSONException ex) {
                loadStartLists();
            }
        } else if (requestCode == 215 && result != null) {
            try {
                // An "Error" reply changes nothing.
                if (result.equalsIgnoreCase("Error")) {
                    return;
                }
                JSONObject json = new JSONObject(result);
                int status = json.getInt("status");
                String msg = json.getString("msg");
                if (status == 200) {
                    database.updateStartId(Integer.parseInt(startLists.get(selectedListIndex).getStartListId()), newItemName);
                    startLists.get(selectedListIndex).setStartId(newItemName);
                    adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException ex) {
            }
        } else if (requestCode == 216 && result != null) {
            try {
                JSONObject json = new JSONObject(result);
                int status = json.getInt("status");
                String msg = json.getString("msg");
                if (status == 200) {
                    startLists.remove(deleteIndex);
                    // Keeps selectedListIndex on the same list after the removal. For example,
                    // deleting index 1 while index 3 is selected moves the selection to 2.
                    // Deleting the selected index clears it to -1, and deleting index 4 while 2 is
                    // selected leaves 2 as it is.
                    if (deleteIndex < selectedListIndex) {
                        selectedListIndex -= 1;
                    } else {
                        if (deleteIndex == selectedListIndex) {
                            selectedListIndex = -1;
                        }
                        deleteIndex = -1;
                    }
                    // Both the root row and its children are removed from the database, using the
                    // numeric value of deletedItemId.
                    database.deleteStartListRootEntry(Integer.parseInt(deletedItemId));
                    database.deleteStartListByParent(Integer.parseInt(deletedItemId));
                    adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException ex) {
                // A parse failure only rebinds the list, without changing it.
                adapter.notifyDataSetChanged();
            } catch (ArrayIndexOutOfBoundsException ex) {
            }
        } else if (requestCode == 217 && result != null) {
            try {
                JSONObject json = new JSONObject(result);
                int status = json.getInt("status");
                String msg = json.getString("msg");
                if (status == 200) {
                    database.updateStartListEntry(editedName, editedDescription,
                            startLists.get(selectedListIndex).getChildren().get(selectedItemIndex));
                    startLists.get(selectedListIndex).getChildren().get(selectedItemIndex).setStartId(editedName);
                    startLists.get(selectedListIndex).getChildren().get(selectedItemIndex).setInitial(editedDescription);
                    // The children are re-sorted by trimmed start ID, case-sensitive, so the
                    // edited entry can move. That is why selectedItemIndex is cleared afterwards
                    // instead of being left pointing at it.
                    Collections.sort(startLists.get(selectedListIndex).getChildren(), new Comparator<TreeNode>() {

                        @Override
                        public int compare(TreeNode lhs, TreeNode rhs) {
                            return lhs.getStartId().trim().compareTo(rhs.getStartId().trim());
                        }
                    });
                    adapter.notifyDataSetChanged();
                    selectedItemIndex = -1;
                } else {
                    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException ex) {
            }
        } else if (requestCode == 218 && result != null) {
            try {
                JSONObject json = new JSONObject(result);
                int status = json.getInt("status");
                String msg = json.getString("msg");
                if (status == 200) {
                    database.deleteStartListEntry(startLists.get(selectedListIndex).getChildren().get(selectedItemIndex).getParentId(),
                            Integer.parseInt(startLists.get(selectedListIndex).getChildren().get(selectedItemIndex).getStartListId()));
                    startLists.get(selectedListIndex).getChildren().remove(selectedItemIndex);
                    adapter.notifyDataSetChanged();
                    selectedItemIndex = -1;
                } else {
                    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException ex) {
            } catch (ArrayIndexOutOfBoundsException ex) {
            }
        } else if (requestCode == 213 && result != null) {
            try {
                if (result.equalsIgnoreCase("Error")) {
                    return;
                }
                JSONObject json = new JSONObject(result);
                int status = json.getInt("status");
                String msg = json.getString("msg");
                if (status == 200) {
                    JSONArray jsonArray = json.getJSONArray("data");
                    Type type = new com.google.gson.reflect.TypeToken<ArrayList<TreeNode>>() {
                    }.getType();
                    if (jsonArray.length() > 0) {
                        ArrayList<TreeNode> list = new GsonBuilder().create().fromJson(jsonArray.toString(), type);
                        for (int i = 0; i < list.size(); i++) {
                            if (!containsStartList(list.get(i).getStartListId())) {
                                startLists.add(list.get(i));
                                TreeNode st = new TreeNode();
                                st.setStartListId(list.get(i).getStartListId());
                                st.setParentId(0);
                                st.setEntryType(list.get(i).getEntryType());
                                st.setStartId(list.get(i).getStartId());
                                st.setInitial(list.get(i).getInitial());
                                st.setUserId(list.get(i).getUserId());
                                st.setCreatedAt(list.get(i).getCreatedAt());
                                database.insertStartListNode(st);
                                for (int j = 0; j < list.get(i).getChildren().size(); j++) {
                                    TreeNode stn = new TreeNode();
                                    stn.setStartListId(list.get(i).getChildren().get(j).getStartListId());
                                    stn.setParentId(Integer.parseInt(list.get(i).getStartListId()));
                                    stn.setStartId(list.get(i).getChildren().get(j).getStartId());
                                    stn.setInitial(list.get(i).getChildren().get(j).getInitial());
                                    stn.setUserId(list.get(i).getChildren().get(j).getUserId());
                                    stn.setCreatedAt(list.get(i).getChildren().get(j).getCreatedAt());
                                    database.insertStartListNode(stn);
                                }
                            }
                        }
                        // Selects the last row, which is the newly appended list. For example, 4
                        // lists plus one new one give index 4; if nothing new arrived, the last
                        // existing list is selected.
                        selectedListIndex = startLists.size() - 1;
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException ex) {
            }
        } else if (requestCode == 220 && result != null) {
            try {
                JSONObject json = new JSONObject(result);
                int status = json.getInt("status");
                String msg = json.getString("msg");
                if (status == 200) {
                    JSONArray jsonArray = json.getJSONArray("data");
                    Type type = new com.google.gson.reflect.TypeToken<ArrayList<TreeNode>>() {
                    }.getType();
                    if (jsonArray.length() > 0) {
                        ArrayList<TreeNode> list = new GsonBuilder().create().fromJson(jsonArray.toString(), type);
                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i).getStartListId().equalsIgnoreCase(startLists.get(selectedListIndex).getStartListId())) {
                                for (int j = 0; j < list.get(i).getChildren().size(); j++) {
                                    // New children (by id, ignoring case) are appended and stored.
                                    // updateMatchingEntry then gives every row with the same start
                                    // ID the server's id, date and user, and unchecks it.
                                    if (!containsSelectedEntry(list.get(i).getChildren().get(j).getStartListId())) {
                                        startLists.get(selectedListIndex).getChildren().add(list.get(i).getChildren().get(j));
                                        updateMatchingEntry(list.get(i).getChildren().get(j));
                                        TreeNode stn = new TreeNode();
                                        stn.setStartListId(list.get(i).getChildren().get(j).getStartListId());
                                        stn.setParentId(Integer.parseInt(list.get(i).getStartListId()));
                                        stn.setStartId(list.get(i).getChildren().get(j).getStartId());
                                        stn.setInitial(list.get(i).getChildren().get(j).getInitial());
                                        stn.setUserId(list.get(i).getChildren().get(j).getUserId());
                                        stn.setCreatedAt(list.get(i).getChildren().get(j).getCreatedAt());
                                        database.insertStartListNode(stn);
                                    }
                                }
                            }
                        }
                        Collections.sort(startLists.get(selectedListIndex).getChildren(),
                                new Comparator<TreeNode>() {

                                    @Override
                                    public int compare(TreeNode lhs, TreeNode rhs) {
                                        return lhs.getStartId().trim().compareTo(rhs.getStartId().trim());
                                    }
                                });
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException ex) {
            }
        } else if (requestCode == 266 && result != null) {
            try {
                JSONObject json = new JSONObject(result);
                int status = json.getInt("status");
                String msg = json.getString("msg");
                if (status == 200) {
                    JSONArray jsonArray = json.getJSONArray("data");
                    Type type = new com.google.gson.reflect.TypeToken<ArrayList<TreeNode>>() {
                    }.getType();
                    if (jsonArray.length() > 0) {
                        ArrayList<TreeNode> list = new GsonBuilder().create().fromJson(jsonArray.toString(), type);
                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i).getStartListId().equalsIgnoreCase(startLists.get(selectedListIndex).getStartListId())) {
                                for (int j = 0; j < list.get(i).getChildren().size(); j++) {
                                    if (!containsSelectedEntry(list.get(i).getChildren().get(j).getStartListId())) {
                                        updateMatchingEntry(list.get(i).getChildren().get(j));
                                        TreeNode stn = new TreeNode();
                                        stn.setStartListId(list.get(i).getChildren().get(j).getStartListId());
                                        stn.setParentId(Integer.parseInt(list.get(i).getStartListId()));
                                        stn.setStartId(list.get(i).getChildren().get(j).getStartId());
                                        stn.setInitial(list.get(i).getChildren().get(j).getInitial());
                                        stn.setUserId(list.get(i).getChildren().get(j).getUserId());
                                        stn.setCreatedAt(list.get(i).getChildren().get(j).getCreatedAt());
                                        database.insertStartListNode(stn);
                                    }
                                }
                            }
                        }
                        Collections.sort(startLists.get(selectedListIndex).getChildren(),
                                new Comparator<TreeNode>() {

                                    @Override
                                    public int compare(TreeNode lhs, TreeNode rhs) {
                                        return lhs.getStartId().trim().compareTo(rhs.getStartId().trim());
                                    }
                                });
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException ex) {
            }
        } else if (requestCode == 265 && result != null) {
            try {
                JSONObject json = new JSONObject(result);
                int status = json.getInt("status");
                String msg = json.getString("msg");
                if (status == 200) {
                    JSONArray jsonArray = json.getJSONArray("data");
                    Type type = new com.google.gson.reflect.TypeToken<ArrayList<TreeNode>>() {
                    }.getType();
                    if (jsonArray.length() > 0) {
                        ArrayList<TreeNode> list = new GsonBuilder().create().fromJson(jsonArray.toString(), type);
                        // The old root and children for updatedListId are deleted before the
                        // replacement is inserted, so the database keeps a single copy of the
                        // list.
                        database.deleteStartListRootEntry(Integer.parseInt(updatedListId));
                        database.deleteStartListByParent(Integer.parseInt(updatedListId));
                        TreeNode st = list.get(0);
                        // The row at selectedItemIndex is replaced in memory with the reply's
                        // object. A fresh TreeNode is then built for the database row.
                        startLists.set(selectedItemIndex, st);
                        st = new TreeNode();
                        st.setStartListId(list.get(0).getStartListId());
                        st.setParentId(0);
                        st.setEntryType(list.get(0).getEntryType());
                        st.setStartId(list.get(0).getStartId());
                        st.setInitial(list.get(0).getInitial());
                        st.setUserId(list.get(0).getUserId());
                        st.setCreatedAt(list.get(0).getCreatedAt());
                        database.insertStartListNode(st);
                        for (int j = 0; j < list.get(0).getChildren().size(); j++) {
                            st = new TreeNode();
                            st.setStartListId(list.get(0).getChildren().get(j).getStartListId());
                            st.setParentId(Integer.parseInt(list.get(0).getStartListId()));
                            st.setStartId(list.get(0).getChildren().get(j).getStartId());
                            st.setInitial(list.get(0).getChildren().get(j).getInitial());
                            st.setUserId(list.get(0).getChildren().get(j).getUserId());
                            st.setCreatedAt(list.get(0).getChildren().get(j).getCreatedAt());
                            database.insertStartListNode(st);
                        }
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException ex) {
            }
        }
    }

    /**
     * Stores the scanned entries locally when they were not uploaded. Each entry is inserted under
     * startListStn, and the list is marked local so a later 214 fetch leaves it alone.
     */
    public void saveScannedEntries(ArrayList<StartItem> dbTemp, TreeNode startListStn) {
        startLists.get(selectedListIndex).setEnabled(true);
        for (int i = 0; i < dbTemp.size(); i++) {
            database.insertStartListEntry(dbTemp.get(i).getStartId(),
                    dbTemp.get(i).getInitial(), startListStn);
            database.markStartListLocal(Integer.parseInt(startListStn.getStartListId()));
        }
        // The children are re-read from the database. Those whose id is not yet in memory go to
        // updateMatchingEntry, which gives the checked placeholder with the same start ID its
        // stored id and unchecks it.
        ArrayList<TreeNode> list = database.getStartListChildren(Integer.parseInt(startLists.get(selectedListIndex).getStartListId()));
        for (int i = 0; i < list.size(); i++) {
            if (!containsSelectedEntry(list.get(i).getStartListId())) {
                updateMatchingEntry(list.get(i));
            }
        }
        // The children are sorted by trimmed start ID, case-sensitive, the same order that
        // loadStartLists uses.
        Collections.sort(startLists.get(selectedListIndex).getChildren(), new Comparator<TreeNode>() {

            @Override
            public int compare(TreeNode lhs, TreeNode rhs) {
                return lhs.getStartId().trim().compareTo(rhs.getStartId().trim());
            }
        });
        adapter.notifyDataSetChanged();
    }

    /**
     * Stores one entry locally under startListStn and marks the list local and enabled.
     */
    public void addStartEntry(String startId, String initial, TreeNode startListStn) {
        database.insertStartListEntry(startId, initial, startListStn);
        database.markStartListLocal(Integer.parseInt(startListStn.getStartListId()));
        startLists.get(selectedListIndex).setEnabled(true);
        // Unlike saveScannedEntries, this appends every stored child whose id is missing from
        // memory, rather than updating placeholder rows.
        ArrayList<TreeNode> list = database.getStartListChildren(Integer.parseInt(startLists.get(selectedListIndex).getStartListId()));
        for (int i = 0; i < list.size(); i++) {
            if (!containsSelectedEntry(list.get(i).getStartListId())) {
                startLists.get(selectedListIndex).getChildren().add(list.get(i));
            }
        }
        Collections.sort(startLists.get(selectedListIndex).getChildren(), new Comparator<TreeNode>() {

            @Override
            public int compare(TreeNode lhs, TreeNode rhs) {
                return lhs.getStartId().trim().compareTo(rhs.getStartId().trim());
            }
        });
        adapter.notifyDataSetChanged();
    }

    /**
     * Creates a list offline as a root node with parentId 0, owned by the current user. No id is
     * set here; the rows re-read from the database below supply it.
     */
    public void createStartList(String name) {
        TreeNode stEntry = new TreeNode();
        stEntry.setParentId(0);
        stEntry.setStartId(name);
        stEntry.setUserId(preferences.getString("user_id", ""));
        stEntry.setEnabled(true);
        stEntry.setExpanded(true);
        database.insertStartListNode(stEntry);
        // Appends every stored root that is not yet shown, then selects the last row, so the new
        // list becomes the selected one.
        ArrayList<TreeNode> list = database.getRootStartListEntries(preferences.getString("user_id", ""));
        for (int i = 0; i < list.size(); i++) {
            if (!containsStartList(list.get(i).getStartListId())) {
                startLists.add(list.get(i));
            }
        }
        selectedListIndex = startLists.size() - 1;
        adapter.notifyDataSetChanged();
    }

    /**
     * Asks the server to add a list. start_list_id is sent as "0", and the reply arrives as
     * request 213.
     */
    public void addStartListOnline(String name) {
        HashMap<String, String> data = new HashMap<>();
        data.put("user_id", preferences.getString("user_id", ""));
        data.put("start_list_id", "0");
        data.put("start_id", name);
        data.put("operation", "add");
        apiClient.sendRequest(data, 213,
                "https://startlists.example/api-v15/startlist", true);
    }

    /**
     * Asks for all of the user's lists with operation "get". The reply arrives as request 214.
     */
    public void fetchStartLists() {
        HashMap<String, String> data = new HashMap<>();
        data.put("user_id", preferences.getString("user_id", ""));
        data.put("start_list_id", "0");
        data.put("operation", "get");
        apiClient.sendRequest(data, 214,
                "https://startlists.example/api-v15/startlist", true);
    }

    /**
     * Sends the checked scanned entries as a Gson-serialized JSON array, together with the target
     * list's id and start ID. The reply arrives as request 266.
     */
    public void uploadScannedEntries(ArrayList<StartItem> list, TreeNode st) {
        String jsonString = (new Gson()).toJson(list);
        HashMap<String, String> data = new HashMap<>();
        data.put("user_id", preferences.getString("user_id", ""));
        data.put("start_list_id", st.getStartListId());
        data.put("start_id", st.getStartId());
        data.put("operation", "add");
        data.put("data", jsonString);
        apiClient.sendRequest(data, 266,
                "https://startlists.example/api-v15/startlist", true);
    }

    /**
     * Request 100 is handled here; every other request code is passed to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case 100:
                // On OK, scanning is set and the screen kept on before the scan starts. The device
                // type chosen in onCreate decides which scanner runs.
                if (resultCode == RESULT_OK) {
                    scanning = true;
                    rootView14.setKeepScreenOn(true);
                    if (deviceType.equalsIgnoreCase("fxchipBLE")) {
                        startBleScan();
                    } else if (deviceType.equalsIgnoreCase("fxSwim")) {
                        startSwimScan();
                    }
                } else {
                    // Refused: rebinding stops the discover icon's blink.
                    adapter.notifyDataSetChanged();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, intent);
                break;
        }
    }

    /**
     * This method is for back press.
     */

    @Override
    public void onBackPressed() {
        // Leaving the screen is refused while a scan runs, because the scan callbacks still write
        // into the adapter's rows.
        if (!scanning) {
            finish();
        } else {
            Toast.makeText(this, getString(R.string.stop_discover_id), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * To initialize all layout elements and actionbar.
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // apiClient must exist before onResume can send the fetch. setupToolbar ends in
        // initRecyclerView, so recyclerView is ready before loadStartLists gives it an adapter.
        super.onCreate(savedInstanceState);
        apiClient = new ApiClient(this);
        if (getIntent().hasExtra("FromSession")) { // whether to show the None option
            showNoneOption = getIntent().getBooleanExtra("FromSession", false);
            // The device type comes from the launching intent when it carries the flag, and
            // otherwise from the user's stored settings.
            deviceType = getIntent().getStringExtra("deviceType");

        } else {
            deviceType = database.getUserSettings(preferences.getString("user_id", "")).getBleDeviceType();
        }
        // The two device-type strings are compared ignoring case. Only they turn on device
        // scanning.
        if (deviceType.equalsIgnoreCase("fxchipBLE") ||
                deviceType.equalsIgnoreCase("fxSwim")) {
            useDeviceScan = true;
        }
        // Inflating with a parent attaches the layout to mainContent and returns mainContent
        // itself, so rootView14 is that container. Lookups by id still reach the inflated views.
        rootView14 = getLayoutInflater().inflate(R.layout.activity_start_list, mainContent);
        setCustomRegularFont(rootView14);
        setupToolbar();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        // The add-list action comes from the shared menu resource and is made visible on this
        // screen.
        menuItemE = menu.findItem(R.id.addList);
        menuItemE.setVisible(true);
        return true;
    }

    /**
     * to add app supported features menu.
     *
     * @param item
     * @return
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The add-list action is refused while a scan runs, the same rule as for back navigation.
        int id = item.getItemId();
        switch (id) {
            case R.id.addList:
                if (!scanning) {
                    showAddStartListDialog();
                } else {
                    Toast.makeText(this, getString(R.string.stop_discover_id), Toast.LENGTH_SHORT).show();
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * on resume of the activity.
     */
    @Override
    protected void onResume() {
        // Reloads only when listsLoaded is false. A new empty list is started so nothing is shown
        // twice. Online, the reload finishes in the 214 handler, which calls loadStartLists;
        // offline, loadStartLists runs directly.
        super.onResume();
        if (!listsLoaded) {
            startLists = new ArrayList<>();
            if (NetworkUtils.isNetworkAvailable(StartListActivity.this) &&
                    AppConfig.serverAvailable) {
                fetchStartLists();
            } else {
                loadStartLists();
            }
        }
    }

    /**
     * Same six-round flow as startBleScan, but every round lasts 10000 ms, for about 60 s in
     * total. This scanner is built on the application context, not the activity.
     */
    public void startSwimScan() {
        // number of scan rounds before the found chips are saved
        pendingResponses = 6;
        swimScanner = new BleScanner2(this.getApplicationContext());
        swimScanner.setFilterMode(8);
        swimScanner.setTimeoutListener(new BleScanner2.TimeoutListener() {
            @Override
            public void onTimeout() {
                // The sixth timeout brings the counter to 0 and finishes the scan, just as in
                // startBleScan.
                pendingResponses--;
                swimScanner.stopScan();
                if (pendingResponses == 0) {
                    ArrayList<StartItem> dbTemp = new ArrayList<>();
                    for (int k = 0; k < adapter.getItems().get(pendingListIndex).getChildren().size(); k++) {
                        if (adapter.getItems().get(pendingListIndex).getChildren().get(k).isChecked()) {
                            StartItem cs = new StartItem();
                            cs.setStartId(adapter.getItems().get(pendingListIndex).getChildren().get(k).getStartId());
                            cs.setInitial(adapter.getItems().get(pendingListIndex).getChildren().get(k).getInitial());
                            dbTemp.add(cs);
                        }
                    }
                    if (dbTemp.size() > 0) {
                        if (NetworkUtils.isNetworkAvailable(StartListActivity.this) &&
                                !adapter.getItems().get(pendingListIndex).isExpanded() && AppConfig.serverAvailable) {
                            uploadScannedEntries(dbTemp, adapter.getItems().get(pendingListIndex));
                        } else {
                            saveScannedEntries(dbTemp, adapter.getItems().get(pendingListIndex));
                        }
                    }
                    swimScanner.stopScan();
                    scanning = false;
                    rootView14.setKeepScreenOn(false);
                    listsLoaded = false;
                    pendingListIndex = -1;
                    adapter.notifyDataSetChanged();
                } else {
                    swimScanner.startScan((10000));
                }
            }
        });
        swimScanner.setResultListener(new BleScanner2.ScanResultListener() {
            @Override
            public void onResult(BleDeviceInfo result, int rssi, byte[] advData) {
                // A null name becomes "?" and so fails the prefix test.
                String deviceName = result.getName();
                if (deviceName == null) deviceName = "?";
                if (deviceName.startsWith("FxSwim")) {
                    // Here the start ID is read from the advertising data through NdefReader, not
                    // from the device name.
                    NdefReader ndefReader = new NdefReader(advData);
                    if (!containsStartEntry(ndefReader.getIdentifier())) {
                        TreeNode st = new TreeNode();
                        st.setStartId(ndefReader.getIdentifier());
                        // The initial is the text after the first hyphen of the identifier; for
                        // example "123-456" gives "456".
                        st.setInitial(ndefReader.getIdentifier().split("-")[1]);
                        st.setChecked(true);
                        adapter.addInitial(st);
                    }
                }
            }
        });
        swimScanner.startScan((10000));
    }

    /**
     * Edits the entry at selectedItemIndex locally: the database first, then the list is marked
     * local and enabled, then the row itself is updated.
     */
    public void renameStartEntry(String startId, String initial, TreeNode startListStn) {
        database.updateStartListEntry(startId, initial, startListStn);
        database.markStartListLocal(Integer.parseInt(startLists.get(selectedListIndex).getStartListId()));
        startLists.get(selectedListIndex).setEnabled(true);
        startLists.get(selectedListIndex).getChildren().get(selectedItemIndex).setStartId(startId);
        startLists.get(selectedListIndex).getChildren().get(selectedItemIndex).setInitial(initial);
        // Re-sorting can move the edited row, so the selection is cleared afterwards.
        Collections.sort(startLists.get(selectedListIndex).getChildren(), new Comparator<TreeNode>() {

            @Override
            public int compare(TreeNode lhs, TreeNode rhs) {
                return lhs.getStartId().trim().compareTo(rhs.getStartId().trim());
            }
        });
        adapter.notifyDataSetChanged();
        selectedItemIndex = -1;
    }

    /**
     * Appends the stored roots to startLists instead of replacing them, so callers empty the list
     * first, as onResume does. Each root's children are then read by its numeric id.
     */
    public void loadStartLists() {
        startLists.addAll(database.getRootStartListEntries(preferences.getString("user_id", "")));
        for (int i = 0; i < startLists.size(); i++) {
            startLists.get(i).setChildren(database.getStartListChildren(Integer.parseInt(startLists.get(i).getStartListId())));
        }
        // Lists sort ignoring case, while children sort case-sensitively. For example, lists
        // "beta" and "Alpha" become "Alpha", "beta", but children "alpha" and "Zed" become "Zed",
        // "alpha".
        Collections.sort(startLists, new Comparator<TreeNode>() {

            @Override
            public int compare(TreeNode lhs, TreeNode rhs) {
                return lhs.getStartId().trim().compareToIgnoreCase(rhs.getStartId().trim());
            }
        });
        for (int i = 0; i < startLists.size(); i++) {
            Collections.sort(startLists.get(i).getChildren(), new Comparator<TreeNode>() {

                @Override
                public int compare(TreeNode lhs, TreeNode rhs) {
                    return lhs.getStartId().trim().compareTo(rhs.getStartId().trim());
                }
            });

        }
        // The "none" row is inserted after sorting, so it always stays at index 0. Its id is "0"
        // and it has no children.
        if (showNoneOption) {
            TreeNode st = new TreeNode();
            st.setStartListId("0");
            st.setStartId(getString(R.string.none));
            startLists.add(0, st);
        }
        // A new adapter is built on every load, bound to the current startLists object.
        adapter = new StartListAdapter(this, startLists);
        recyclerView.setAdapter(adapter);
    }

    /**
     * To initialize RecyclerView and set its layout manager.
     */
    public void initRecyclerView() {
        recyclerView = rootView14.findViewById(R.id.recyclerViewStartList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        linearLayoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Tapping the title acts like back and is refused during a scan.
        actionBarTitleLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!scanning) {
                    finish();
                } else {
                    Toast.makeText(StartListActivity.this, getString(R.string.stop_discover_id), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * To check whether list contains selected device.
     *
     * @param cp
     * @return
     */
    public boolean containsStartEntry(String cp) {
        boolean flag = false;
        for (int i = 0; i < adapter.getItems().get(selectedListIndex).getChildren().size(); i++) {
            if (adapter.getItems().get(selectedListIndex).getChildren().get(i).getStartId().equalsIgnoreCase(cp)) {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * To check whether the selected list contains the entry with this id.
     *
     * @param cp
     * @return
     */
    public boolean containsSelectedEntry(String cp) {
        boolean flag = false;
        for (int i = 0; i < startLists.get(selectedListIndex).getChildren().size(); i++) {
            if (cp.equalsIgnoreCase(startLists.get(selectedListIndex).getChildren().get(i).getStartListId())) {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * To check whether list contains the start list with this id.
     *
     * @param sid
     * @return
     */
    public boolean containsStartList(String sid) {
        boolean flag = false;
        for (int i = 0; i < startLists.size(); i++) {
            if (sid.equalsIgnoreCase(startLists.get(i).getStartListId())) {
                flag = true;
            }
        }
        return flag;
    }


    /**
     * To setup toolbar.
     */

    public void setupToolbar() {
        setupActionBar(getString(R.string.start_list), true);
        initRecyclerView();
    }

    /**
     * For every child of the selected list whose start ID matches selected's ignoring case, copies
     * over selected's created time, id and user, and unchecks the row. Unchecked rows are not
     * collected when a later scan ends.
     */
    public void updateMatchingEntry(TreeNode selected) {
        for (int i = 0; i < startLists.get(selectedListIndex).getChildren().size(); i++) {
            if (selected.getStartId().equalsIgnoreCase(startLists.get(selectedListIndex).getChildren().get(i).getStartId())) {
                startLists.get(selectedListIndex).getChildren().get(i).setCreatedAt(selected.getCreatedAt());
                startLists.get(selectedListIndex).getChildren().get(i).setChecked(false);
                startLists.get(selectedListIndex).getChildren().get(i).setStartListId(selected.getStartListId());
                startLists.get(selectedListIndex).getChildren().get(i).setUserId(selected.getUserId());
            }
        }
    }
}
