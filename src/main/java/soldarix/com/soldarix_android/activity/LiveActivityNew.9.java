package soldarix.com.soldarix_android.activity;
import android.database.DatabaseUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.ch.myfreelap.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import soldarix.com.soldarix_android.Ble.BleDeviceInfo;
import soldarix.com.soldarix_android.Classes.LapDecoder;
import soldarix.com.soldarix_android.Classes.LapFrameDecoder;
import soldarix.com.soldarix_android.Classes.ResultListener;
import soldarix.com.soldarix_android.adapter.ChipIdAdapter;
import soldarix.com.soldarix_android.adapter.RunAdapter;
import soldarix.com.soldarix_android.model.FrameRecord;
import soldarix.com.soldarix_android.model.StartListData;
import soldarix.com.soldarix_android.model.SessionRequest;
import soldarix.com.soldarix_android.model.SessionDetails;
import soldarix.com.soldarix_android.model.SessionData;
import soldarix.com.soldarix_android.model.SessionInfo;
import soldarix.com.soldarix_android.model.Athlete;
import soldarix.com.soldarix_android.model.FrameEntry;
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
 * Live timing screen. onResult handles network replies by request code. A reply whose result is
 * null matches no branch and is ignored.
 */
public class LiveActivityNew extends BaseActivity implements ResultListener {

    /**
     * Static, so the value is shared by all instances of this activity. A successful single-frame
     * upload stores it for the session.
     */
    public static int frameCount;
    public LinearLayout liveLayout;
    public RecyclerView lapRecycler,runListView;
    private LapFrameDecoder lapFrameDecoder;
    private ChipIdAdapter chipIdAdapter;
    private LapDecoder lapDecoder;
    public SessionInfo athleteList;
    public TextView infoText;
    private RunAdapter runAdapter;
    private LinearLayoutManager runLayoutManager;
    private int retryCount;
    public boolean connected = false;
    private boolean autoSave = true;
    private String currentSessionId = "";
    private ArrayList<BleDeviceInfo> foundDevices = new ArrayList<>();
    private int maxRetries = 3;
    private ArrayList<String> deviceIds = new ArrayList<>();
    public ArrayList<Athlete> runs=new ArrayList<>();
    private String firstRunId = "";
    private String athleteGroup = "";
    private int firstHighlight = 0;
    private int overallRunPosition = 0;
    private boolean isSyncing = false;
    private ArrayList<SessionDetails> chipEntries = new ArrayList<>(),allLaps = new ArrayList<>();
    private String noteText = "";
    private String lastSessionId = "";

    public void loadRuns() {
        runs = new ArrayList<>();
        // runs are ordered by the number that follows the "run" label in their name
        Collections.sort(runs = database.getRuns(athleteList.getSessionId()), new Comparator<Athlete>() {
            @Override
            public int compare(Athlete o1, Athlete o2) {
                // The run label is removed case-insensitively and the rest is parsed as an int. So
                // "Run2" sorts before "Run10", which plain string order would reverse. Every run
                // name must be the label followed by an integer, or parseInt throws
                // NumberFormatException.
                return Integer.valueOf(Integer.parseInt(o1.getRunName().replaceAll("(?i)" + getString(R.string.run),"").trim())).compareTo(Integer.valueOf(Integer.parseInt(o2.getRunName().replaceAll("(?i)" + getString(R.string.run),"").trim())));
            }
        });
        // The layout manager is set even when no run exists yet.
        runLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        if (runListView != null) {
            runListView.setLayoutManager(runLayoutManager);
        }
        // Overall is appended only after sorting, because its name has no number and would fail
        // the comparator. It has no run id and always stays last, so index 0 is the first numbered
        // run.
        if(runs.size()>0){ // append the Overall entry and select the first run
            Athlete overAllRun = new Athlete();
            overAllRun.setRunName(getString(R.string.overall));
            runs.add(overAllRun);
            runs.get(0).setSelected(true);
            runs.get(0).setHighlighted(true);
            athleteGroup = runs.get(0).getRunId();
            firstRunId = runs.get(0).getRunId();
            overallRunPosition = 0;
            firstHighlight = 0;
            runAdapter = new RunAdapter(this, runs);
            runListView.setAdapter(runAdapter);
            setupListeners();
        }
        // With an empty list the name is the label plus "1", with no space, for example "Run1".
        if(runs.size()==0){ // no run yet: create the first one
            // A server run is created only when the network is up, sync is enabled and the session
            // is not local. Otherwise the run is kept in the local database only.
            if (NetworkUtils.isNetworkAvailable(this) && AppConfig.serverAvailable && !athleteList.isLocal()) {
                createServerRun(getString(R.string.run) + String.valueOf(runs.size() + 1));
            } else {
                createLocalRun(getString(R.string.run) + String.valueOf(runs.size() + 1));
            }
        }
    }

    @Override
    public void onResult(String result, int resultCode, final HashMap<String, String> mParams) {
        super.onResult(result, resultCode, mParams);
        // A 409 status is only logged. The frames are neither saved again nor marked synced.
        if (resultCode == 229 && result != null) { // single frame upload response
            try {
                if(!result.equalsIgnoreCase("Error")){
                    JSONObject obj = new JSONObject(result);
                    int status = obj.getInt("status");
                    // The message is read only to check that it exists. A response without "msg"
                    // throws JSONException, so it lands in the catch block and the frames are
                    // saved locally as a failure.
                    obj.getString("msg");
                    NetworkUtils.log("Duplicate Response One By One ", "Status " + status);
                    if (status == 200) { // Success response
                        if(chipEntries.size()>0){
                            // Loaded names are stored as one comma-joined string. A name is added
                            // only if it is not already present.
                            if(!containsLoadedName(chipEntries.get(0).getFirstName() + " " + chipEntries.get(0).getLastName())){
                                // When deviceIds is non-empty the name is appended to the existing
                                // list, so "A B" becomes "A B,C D". When it is empty the stored
                                // list is replaced by this one name.
                                if(deviceIds.size()>0){
                                    // Session ids are kept as strings and must parse as ints for
                                    // every database call here.
                                    database.updateLoadedNames(Integer.parseInt(athleteList.getSessionId())
                                            ,BaseActivity.joinStrings(database.getLoadedNames(Integer.parseInt(athleteList.getSessionId())))
                                            + ","+chipEntries.get(0).getFirstName() + " " + chipEntries.get(0).getLastName());
                                }else{
                                    database.updateLoadedNames(Integer.parseInt(athleteList.getSessionId()),chipEntries.get(0).getFirstName() + " " + chipEntries.get(0).getLastName());
                                }

                            }
                        }
                        database.updateFrameCount(Integer.parseInt(athleteList.getSessionId()), frameCount);
                        // update local session is sync with server
                        database.setSessionSynced(Integer.parseInt(athleteList.getSessionId()));
                    } else if (status == 409) { // Duplicate Entry

                        NetworkUtils.log("Duplicate DuplicateFrame", "");
                    } else {
                        // Save Local Error Frames
                        Type listType = new TypeToken<ArrayList<FrameEntry>>() {}.getType();
                        ArrayList<FrameEntry> frame = new Gson().fromJson(mParams.get("frame"),listType);
                        saveLocalErrorFrames(frame);
                    }
                }else{
                    // Save Local Error Frames
                    Type listType = new TypeToken<ArrayList<FrameEntry>>() {}.getType();
                    ArrayList<FrameEntry> frame = new Gson().fromJson(mParams.get("frame"),listType);
                    saveLocalErrorFrames(frame);
                }
            } catch (JSONException e) {

                // Save Local Error Frames
                Type listType = new TypeToken<ArrayList<FrameEntry>>() {}.getType();
                ArrayList<FrameEntry> frame = new Gson().fromJson(mParams.get("frame"),listType);
                saveLocalErrorFrames(frame);
            }

        } else if(resultCode == 267 && result != null){ // all frames upload response
            try {
                if(!result.equalsIgnoreCase("Error")){
                    JSONObject obj = new JSONObject(result);
                    int status = obj.getInt("status");
                    obj.getString("msg");
                    if (status == 200) { // Success Response
                        // Update Local session is sync
                        database.setSessionSynced(Integer.parseInt(athleteList.getSessionId()));
                        java.lang.reflect.Type typesFrame = new TypeToken<ArrayList<FrameRecord>>() {}.getType();
                        ArrayList<FrameRecord> frame = new Gson().fromJson(mParams.get("frame"),typesFrame);
                        // This builds an SQL IN list of quoted literals. sqlEscapeString wraps
                        // each value in single quotes, so frames 12 and 15 give "'12','15'". An
                        // empty frame list leaves the string empty, and no rows are updated.
                        String frameNotIN = "";
                        for (int i = 0; i < frame.size(); i++) {
                            if (i == 0) {
                                frameNotIN = DatabaseUtils.sqlEscapeString(String.valueOf(frame.get(i).getFrame()));
                            } else {
                                frameNotIN = frameNotIN + "," + DatabaseUtils.sqlEscapeString(String.valueOf(frame.get(i).getFrame()));
                            }
                        }
                        // Update Local Frame is sync
                        if (!frameNotIN.equalsIgnoreCase("")) {
                            database.setFramesSynced(Integer.parseInt(athleteList.getSessionId()), frameNotIN);
                        }
                    }else if (status == 409) { // Duplicate Entry

                        NetworkUtils.log("Duplicate DuplicateFrame", "");
                    } else {
                        // Save Local Error Frames
                        Type listType = new TypeToken<ArrayList<FrameRecord>>() {}.getType();
                        ArrayList<FrameRecord> frame = new Gson().fromJson(mParams.get("frame"),listType);
                        saveSubmitFrames(frame);
                    }
                }else{
                    // Save Local Error Frames
                    Type listType = new TypeToken<ArrayList<FrameRecord>>() {}.getType();
                    ArrayList<FrameRecord> frame = new Gson().fromJson(mParams.get("frame"),listType);
                    saveSubmitFrames(frame);
                }
            } catch (JSONException e) {
                // Save Local Error Frames
                Type listType = new TypeToken<ArrayList<FrameRecord>>() {}.getType();
                ArrayList<FrameRecord> frame = new Gson().fromJson(mParams.get("frame"),listType);
                saveSubmitFrames(frame);
            }

        } else if(resultCode == 237 && result != null) { // run list response
            try {
                if(!result.equalsIgnoreCase("Error")){
                    JSONObject obj = new JSONObject(result);
                    int status = obj.getInt("status");
                    obj.getString("msg");
                    if(status == 200){
                        JSONArray obj1 = obj.getJSONArray("data");
                        java.lang.reflect.Type founderListType1 = new TypeToken<ArrayList<Athlete>>() {}.getType();
                        runLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
                        if (runListView != null) {
                            runListView.setLayoutManager(runLayoutManager);
                        }
                        // Only the last run in the response is inserted. The list is then reread
                        // from the database and sorted, so it also holds runs stored earlier.
                        runs = new GsonBuilder().create().fromJson(obj1.toString(), founderListType1);
                        database.insertRun(runs.get(runs.size()-1));
                        Collections.sort(runs = database.getRuns(athleteList.getSessionId()), new Comparator<Athlete>() {
                            @Override
                            public int compare(Athlete o1, Athlete o2) {
                                return Integer.valueOf(Integer.parseInt(o1.getRunName().replaceAll("(?i)" + getString(R.string.run),"").trim())).compareTo(Integer.valueOf(Integer.parseInt(o2.getRunName().replaceAll("(?i)" + getString(R.string.run),"").trim())));
                            }
                        });
                        if(runs.size()>0){

                            // A single run becomes both the selected and the highlighted run. It
                            // is marked active on the server only when it is not already active
                            // and the network is up.
                            if(runs.size() ==1){
                                runs.get(runs.size()-1).setSelected(true);
                                runs.get(runs.size()-1).setHighlighted(true);
                                athleteGroup =  runs.get(runs.size()-1).getRunId();
                                firstRunId =  runs.get(runs.size()-1).getRunId();
                                firstHighlight = runs.size()-1;
                                overallRunPosition = runs.size()-1;
                                if (NetworkUtils.isNetworkAvailable(this)) {
                                    if(!runs.get(0).isActive()){
                                        sendRunActive(runs.get(0).getRunId());
                                    }
                                }
                            }else{
                                // With more than one run, the previously saved positions are
                                // restored. They are applied before Overall is appended, so each
                                // must be below the number of numbered runs.
                                runs.get(overallRunPosition).setSelected(true);
                                runs.get(firstHighlight).setHighlighted(true);
                            }

                        }
                        if(runs.size()>=1){ // append the Overall entry to the run list
                            Athlete overAllRun = new Athlete();
                            overAllRun.setRunName(getString(R.string.overall));
                            runs.add(overAllRun);
                        }
                        runAdapter = new RunAdapter(this, runs);
                        runListView.setAdapter(runAdapter);
                        setupListeners();
                    }else if(runs.size()==0){

                        // create local run while there is issue to response
                        createLocalRun(getString(R.string.run) + String.valueOf(runs.size() + 1));
                    }
                }
            } catch (JSONException e) {

                // create local run while there is exception to response
                if(runs.size()==0){
                    createLocalRun(getString(R.string.run) + String.valueOf(runs.size() + 1));
                }
            }
        } else if(resultCode == 239 && result != null) { // response is parsed but not acted on
            try {
                if(!result.equalsIgnoreCase("Error")){
                    JSONObject obj = new JSONObject(result);
                    obj.getInt("status");
                    obj.getString("msg");

                }
            } catch (JSONException e) {

            }
        } else if (resultCode == 242 && result != null) { // session upload response: replace local run ids with server ids
            try {
                ArrayList<FrameEntry> frame;
                if(!result.equalsIgnoreCase("Error")){
                    JSONObject obj = new JSONObject(result);
                    int status = obj.getInt("status");
                    obj.getString("msg");
                    NetworkUtils.log("Duplicate Response Local Session ", "Status " + status);
                    // 409 takes the same path as 200, so its body must also contain "data" with a
                    // session id and a run array. Only the first data element is used.
                    if (status == 200 || status == 409) { // Success Response and update with API ID Multiple Local Database
                        JSONObject obj1 = obj.getJSONArray("data").getJSONObject(0); // Response get array in data list
                        String session_id = obj1.getString("session_id");
                        // Set server session id to  local Database
                        database.updateServerSessionId(Integer.parseInt(athleteList.getSessionId()), Integer.parseInt(session_id));
                        // update local session is sync with server
                        database.updateSessionSync(Integer.parseInt(athleteList.getSessionId()), Integer.parseInt(session_id));
                        // Each entry maps a local run id ("Vertual_runSession_id") to its server
                        // id ("runSession_id"). Stored run and lap rows are rewritten first, then
                        // the in-memory runs, athleteGroup and firstRunId. That way sendRunActive
                        // below sends the server id.
                        JSONArray  dataArray = obj1.getJSONArray("run"); // get run list
                        for(int i=0;i<dataArray.length();i++){
                            // Update run is update with server
                            database.updateRunSessionId(session_id,dataArray.getJSONObject(i).getString("Vertual_runSession_id"),dataArray.getJSONObject(i).getString("runSession_id"));
                            database.updateLapRunSessionId(session_id,dataArray.getJSONObject(i).getString("Vertual_runSession_id"),dataArray.getJSONObject(i).getString("runSession_id"));
                            for(int j = 0;j<runs.size();j++){
                                // Every entry in runs, including Overall, gets the server session
                                // id, whether or not its run id matches.
                                runs.get(j).setSessionId(session_id);
                                if(dataArray.getJSONObject(i).getString("Vertual_runSession_id").equalsIgnoreCase(runs.get(j).getRunId())){
                                    runs.get(j).setRunId(dataArray.getJSONObject(i).getString("runSession_id"));
                                    if(dataArray.getJSONObject(i).getString("Vertual_runSession_id").equalsIgnoreCase(athleteGroup)){
                                        athleteGroup = dataArray.getJSONObject(i).getString("runSession_id");
                                    }
                                    if(dataArray.getJSONObject(i).getString("Vertual_runSession_id").equalsIgnoreCase(firstRunId)){
                                        firstRunId = dataArray.getJSONObject(i).getString("runSession_id");
                                    }
                                }
                            }

                        }
                        for(int i=0;i<dataArray.length();i++){
                            // The unit field of each lap holds its run id. It is remapped here so
                            // that updateRanking groups laps under the server ids.
                            for(int j = 0;j<allLaps.size();j++){ // Updated all Instance from Local Runid to Server Run ID
                                if (dataArray.getJSONObject(i).getString("Vertual_runSession_id").equalsIgnoreCase(allLaps.get(j).getUnit())) {
                                    allLaps.get(j).setUnit(dataArray.getJSONObject(i).getString("runSession_id"));
                                }
                            }
                        }
                        updateRanking();
                        // Updated Startlist and elimination and updated Local Database
                        if (!lastSessionId.equalsIgnoreCase("") && !lastSessionId.equalsIgnoreCase("0")
                                && database.getStartListSyncState(Integer.parseInt(lastSessionId)) == 1) {
                            JSONObject startListData = obj1.getJSONArray("startlist_data").getJSONObject(0);
                            java.lang.reflect.Type listOfStartList = new TypeToken<StartListData>() {}.getType();
                            StartListData startListDataNew = new GsonBuilder().create().fromJson(startListData.toString(), listOfStartList);
                            // Delete Starlist all data
                            database.deleteStartList(Integer.parseInt(lastSessionId));
                            database.deleteElimination(Integer.parseInt(lastSessionId));
                            // insert server side data to startlist table
                            StartListData startListData1 = new StartListData();
                            startListData1.setStartListId(startListDataNew.getStartListId());
                            startListData1.setParentId(0);
                            startListData1.setEntryType(startListDataNew.getEntryType());
                            startListData1.setStartId(startListDataNew.getStartId());
                            startListData1.setInitial(startListDataNew.getInitial());
                            startListData1.setUserId(startListDataNew.getUserId());
                            startListData1.setCreatedAt(startListDataNew.getCreatedAt());
                            database.insertStartList(startListData1);
                            // insert children node to data base
                            for (int i = 0; i < startListDataNew.getChildren().size(); i++) {
                                StartListData startListDataChild = new StartListData();
                                startListDataChild.setStartListId(startListDataNew.getChildren().get(i).getStartListId());
                                startListDataChild.setParentId(Integer.parseInt(startListDataNew.getStartListId()));
                                startListDataChild.setStartId(startListDataNew.getChildren().get(i).getStartId());
                                startListDataChild.setInitial(startListDataNew.getChildren().get(i).getInitial());
                                startListDataChild.setUserId(startListDataNew.getChildren().get(i).getUserId());
                                startListDataChild.setCreatedAt(startListDataNew.getChildren().get(i).getCreatedAt());
                                database.insertStartList(startListDataChild);
                            }
                        }

                        // update local session is sync with server
                        database.updateSessionSync(Integer.parseInt(athleteList.getSessionId()), Integer.parseInt(session_id));
                        athleteList.setLocal(false);
                        athleteList.setPending(false);
                        // Keep this after every database call above, because those calls find the
                        // session by the local id that athleteList still returns until this line.
                        // After it, getSessionId() returns the server id.
                        athleteList.setSessionId(session_id);
                        sendRunActive(athleteGroup);
                        // isSyncing is cleared on every path of this branch: success, failure
                        // status, "Error" and JSONException.
                        isSyncing = false;
                        // Duplicate positions are submitted only after the ids have been switched
                        // to server ids.
                        submitDuplicatePositions();
                        // Returning here skips the failure handling below, so successful frames
                        // are not saved as error frames.
                        return;
                    }
                    // Any other status recovers the frames of the first request entry and stores
                    // them locally.
                    java.lang.reflect.Type listType = new TypeToken<ArrayList<SessionRequest>>() {}.getType();
                    ArrayList<SessionRequest> rootList = new Gson().fromJson(mParams.get("data"), listType);
                    frame = rootList.get(0).getFrames();
                }else{
                    java.lang.reflect.Type listType = new TypeToken<ArrayList<SessionRequest>>() {}.getType();
                    ArrayList<SessionRequest> rootList = new Gson().fromJson(mParams.get("data"), listType);
                    frame = rootList.get(0).getFrames();
                }
                // Save Local Error Frames
                saveLocalErrorFrames(frame);
                isSyncing = false;
            } catch (JSONException e) {
                // Save Local Error Frames
                java.lang.reflect.Type listType = new TypeToken<ArrayList<SessionRequest>>() {}.getType();
                ArrayList<SessionRequest> root1 = new Gson().fromJson(mParams.get("data"), listType);
                saveLocalErrorFrames(root1.get(0).getFrames());
                isSyncing = false;
            }
        } else if(resultCode == 268 && result != null){ // session with frames upload response
            try {
                if(!result.equalsIgnoreCase("Error")){
                    JSONObject obj = new JSONObject(result);
                    int status = obj.getInt("status");
                    obj.getString("msg");
                    if (status == 200) { // Success Response
                        JSONObject obj1 = obj.getJSONArray("data").getJSONObject(0);
                        String session_id = obj1.getString("session_id");
                        java.lang.reflect.Type listType = new TypeToken<ArrayList<SessionData>>() {}.getType();
                        ArrayList<SessionData> rootList = new Gson().fromJson(mParams.get("data"), listType);
                        String frameNotIN = "";
                        for (int i = 0; i < rootList.get(0).getFrames().size(); i++) {
                            if (i == 0) {
                                frameNotIN = DatabaseUtils.sqlEscapeString(String.valueOf(rootList.get(0).getFrames().get(i).getFrame()));
                            } else {
                                frameNotIN = frameNotIN + "," + DatabaseUtils.sqlEscapeString(String.valueOf(rootList.get(0).getFrames().get(i).getFrame()));
                            }
                        }
                        if (!frameNotIN.equalsIgnoreCase("")) {
                            // Update Local Frame is sync
                            database.setFramesSynced(Integer.parseInt(athleteList.getSessionId()), frameNotIN);
                        }
                        // Set server session id to  local Database
                        database.updateServerSessionId(Integer.parseInt(athleteList.getSessionId()), Integer.parseInt(session_id));
                        // update local session is sync with server
                        database.updateSessionSync(Integer.parseInt(athleteList.getSessionId()), Integer.parseInt(session_id));
                        // Updated Startlist and elimination and updated Local Database
                        if (!lastSessionId.equalsIgnoreCase("") && !lastSessionId.equalsIgnoreCase("0")
                                && database.getStartListSyncState(Integer.parseInt(lastSessionId)) == 1) {
                            JSONObject startListData = obj1.getJSONArray("startlist_data").getJSONObject(0);
                            java.lang.reflect.Type listOfStartList = new TypeToken<StartListData>() {
                            }.getType();
                            StartListData startListDataNew = new GsonBuilder().create().fromJson(startListData.toString(), listOfStartList);
                            // Delete Starlist all data
                            database.deleteStartList(Integer.parseInt(lastSessionId));
                            database.deleteElimination(Integer.parseInt(lastSessionId));
                            // insert server side data to startlist table
                            StartListData startListData1 = new StartListData();
                            startListData1.setStartListId(startListDataNew.getStartListId());
                            startListData1.setParentId(0);
                            startListData1.setEntryType(startListDataNew.getEntryType());
                            startListData1.setStartId(startListDataNew.getStartId());
                            startListData1.setInitial(startListDataNew.getInitial());
                            startListData1.setUserId(startListDataNew.getUserId());
                            startListData1.setCreatedAt(startListDataNew.getCreatedAt());
                            database.insertStartList(startListData1);
                            // insert children node to data base
                            for (int i = 0; i < startListDataNew.getChildren().size(); i++) {
                                StartListData startListDataChild = new StartListData();
                                startListDataChild.setStartListId(startListDataNew.getChildren().get(i).getStartListId());
                                startListDataChild.setParentId(Integer.parseInt(startListDataNew.getStartListId()));
                                startListDataChild.setStartId(startListDataNew.getChildren().get(i).getStartId());
                                startListDataChild.setInitial(startListDataNew.getChildren().get(i).getInitial());
                                startListDataChild.setUserId(startListDataNew.getChildren().get(i).getUserId());
                                startListDataChild.setCreatedAt(startListDataNew.getChildren().get(i).getCreatedAt());
                                database.insertStartList(startListDataChild);
                            }
                        }
                        // update local session is sync with server
                        database.updateSessionSync(Integer.parseInt(athleteList.getSessionId()), Integer.parseInt(session_id));
                        athleteList.setLocal(false);
                        athleteList.setPending(false);
                        athleteList.setSessionId(session_id);
                        isSyncing = false;
                    }
                }

            } catch (JSONException e) {

            }
        }

    }



}
