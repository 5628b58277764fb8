package soldarix.com.soldarix_android.activity;

import android.app.Dialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Handler;
import androidx.recyclerview.widget.RecyclerView;
import com.ch.myfreelap.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import soldarix.com.soldarix_android.Ble.BleScanner2;
import soldarix.com.soldarix_android.Ble.BleDeviceInfo;
import soldarix.com.soldarix_android.Classes.ResultListener;
import soldarix.com.soldarix_android.Classes.ApiClient;
import soldarix.com.soldarix_android.adapter.RunAdapter;
import soldarix.com.soldarix_android.model.FrameRecord;
import soldarix.com.soldarix_android.model.ChipId;
import soldarix.com.soldarix_android.model.TreeNode;
import soldarix.com.soldarix_android.model.SessionRequest;
import soldarix.com.soldarix_android.model.SessionDetails;
import soldarix.com.soldarix_android.model.RosterItem;
import soldarix.com.soldarix_android.model.StartListItem;
import soldarix.com.soldarix_android.model.FrameRecord2;
import soldarix.com.soldarix_android.model.SessionData;
import soldarix.com.soldarix_android.model.SessionInfo;
import soldarix.com.soldarix_android.model.Athlete;
import soldarix.com.soldarix_android.model.RosterEntry;
import soldarix.com.soldarix_android.model.FrameEntry;
import soldarix.com.soldarix_android.model.LapUpload;
import soldarix.com.soldarix_android.model.LapRecord;
import soldarix.com.soldarix_android.settings.NetworkUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

public class LiveActivityNew extends BaseActivity implements ResultListener {
    /**
     * Frame reassembly state is static, so every instance of this activity shares it and it
     * survives recreation.
     */
    public static int countValue = 1;
    public static String frameValue = "";
    public static String frameValueHex = "";
    public static long frameSize;
    public static long currentFrameSize;
    private ApiClient apiClient;
    public SessionInfo sessionInfo;
    public RecyclerView runListView;
    private RunAdapter runAdapter;
    private BleScanner2 bleScanner2;
    private int currentPosition;
    private Dialog helpDialog;
    public boolean isConnected = false;
    private boolean autoSaveSession = true;
    private String selectedDeviceAddress = "";
    private ArrayList<BleDeviceInfo> foundDevices = new ArrayList<>();
    private ArrayList<ChipId> frameItems = new ArrayList<>();
    private boolean isBluetoothReady = false;
    public ArrayList<Athlete> runs = new ArrayList<>();
    private String firstRunGroup = "";
    private String athleteGroup = "";
    private int runOverallPosition = 0;
    private int overallPos = 0;
    private boolean isAPICall = false;
    private ArrayList<SessionDetails> frameItems2 = new ArrayList<>();
    private String connectedDeviceName = "";
    private String lastSessionId = "";
    private String noteType = "";

    /**
     * Reassembles a device frame that may arrive split across several BLE notifications.
     * liveDataFrame travels in the broadcast intent.
     */
    private void handleLiveDataFrame(String action, byte[] value, ArrayList<SessionDetails> liveDataFrame) {
        Intent intent = new Intent(action);
        intent.putExtra("listFrameLive", liveDataFrame);
        if (value != null && value.length > 0) {
            isBluetoothReady = true;

            StringBuilder stringBuilder = new StringBuilder(value.length);
            // %02X prints a byte's unsigned value, so 0xFE gives "FE " and not a sign-extended
            // int. Each byte becomes two digits and a space, which the split below relies on.
            for (byte byteChar : value)
                stringBuilder.append(String.format("%02X ", byteChar));

            // 0x7E marks the start of a new frame
            if (stringBuilder.toString().startsWith("7E")) {
                frameValue = "";
                frameValueHex = "";
                currentFrameSize = 0;
                frameSize = 0;
                countValue = 1;
            }

            // frameValue collects a charset-decoded copy of the bytes. The length is read only
            // from frameValueHex.
            frameValue += new String(value);
            frameValueHex += stringBuilder.toString();
            currentFrameSize += value.length;


            // countValue 1 means the length header has not been read for the current frame. It is
            // read once per frame, from the chunk that follows a reset.
            if (countValue == 1) {

                // bytes 1 and 2 hold the payload length, 4 bytes of framing are added
                String[] hex = frameValueHex.toString().split(" ");
                String temp1 = hex[1];
                String temp2 = hex[2];

                // For example, a frame starting 7E 00 10 gives 0*256 + 16 + 4 = 20 bytes expected
                // in total.
                int tag = parseHex(temp1) * 256 + parseHex(temp2) + 4;
                frameSize = tag;

                countValue++;
            }

            NetworkUtils.log("Byte Length", " " + currentFrameSize + "Frame Length " + frameSize);


            // Drops the partial frame when more bytes arrived than the header announced, or when
            // the announced size is over 184.
            if (frameSize < currentFrameSize || frameSize > 184) {
                frameValue = "";
                frameValueHex = "";
                currentFrameSize = 0;
                frameSize = 0;
                countValue = 1;
            }

            // A complete frame clears the counters but keeps frameValue, which stays readable
            // until the next 7E start resets it.
            if (currentFrameSize == frameSize) {
                frameValueHex = "";
                currentFrameSize = 0;
                frameSize = 0;
                countValue = 1;
                sendBroadcast(intent);
            }


        }
    }

    private void handleLiveDataFullScreen(String action, ArrayList<SessionDetails> liveDataFrame) {
        Intent intent = new Intent(action);
        intent.putExtra("listFullScreen", liveDataFrame);
        sendBroadcast(intent);
    }

    private void handleLiveData(String action, ArrayList<SessionDetails> liveDataFrame) {
        Intent intent = new Intent(action);
        intent.putExtra("listFrameLive", liveDataFrame);
        sendBroadcast(intent);
    }


    /**
     * With "no" the last session id is also sent under "data". Any other value sends only the id
     * and the flag.
     */
    private void onLiveApi(String live) {
        HashMap<String, String> params = new HashMap<>();
        params.put("session_id", sessionInfo.getSessionId());
        params.put("isLive", live);
        if (live.equalsIgnoreCase("no"))
            params.put("data", lastSessionId);
        apiClient.sendRequest(params, 239, "https://timing.example/api-v15/OnOffLive", false);
    }

    private void setRunActive(String sessionId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("session_id", sessionInfo.getSessionId());
        params.put("runSession_id", sessionId);
        apiClient.sendRequest(params, 240, "https://timing.example/api-v15/setRunActive", false);
    }

    private void onSetLiveSession() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The timestamp is sent in GMT, so a device at UTC+2 reading 14:00 sends 12:00:00. A new
        // SimpleDateFormat is built per call because the class is not thread-safe.
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        HashMap<String, String> params = new HashMap<>();
        params.put("session_id", sessionInfo.getSessionId());
        params.put("dateTime", dateFormat.format(new Date()));

        apiClient.sendRequest(params, 241, "https://timing.example/api-v15/setLiveSession", false);
    }

    /**
     * Uploads the newest frame together with every stored lap of this session. frameItems2 must
     * hold at least one item or get(0) throws.
     */
    private void duplicateSessionByOneAPI() {
        ArrayList<FrameEntry> listFrame = new ArrayList<>();
        FrameEntry frame = new FrameEntry();
        frame.setLapTime(frameItems2.get(0).getLapTime());
        frame.setDateTime(frameItems2.get(0).getDateTime());
        frame.setSplitTime(frameItems2.get(0).getSplitTime());
        frame.setChipCode(frameItems2.get(0).getChipCode());
        frame.setTransmitterId(frameItems2.get(0).getTransmitterId());
        frame.setPosition(String.valueOf(frameItems2.get(0).getPosition()));
        // The new frame is tagged with the currently selected run, while stored laps keep their
        // own run ids.
        frame.setRunId(athleteGroup);
        listFrame.add(frame);
        NetworkUtils.log("Duplicate One By One", "Position (0) : " + frameItems2.get(0).getPosition());

        ArrayList<LapRecord> listLap = database.getLaps(Integer.parseInt(sessionInfo.getSessionId()));
        String tempChipCode = "";
        for (int i = 0; i < listLap.size(); i++) {
            FrameEntry frameLap = new FrameEntry();
            frameLap.setLapTime(listLap.get(i).getLapTime());
            frameLap.setDateTime(listLap.get(i).getDateTime());
            frameLap.setChipCode(listLap.get(i).getChipCode());
            frameLap.setSplitTime(listLap.get(i).getSplitTime());
            frameLap.setTransmitterId(listLap.get(i).getTransmitterId());
            frameLap.setPosition(String.valueOf(listLap.get(i).getPosition()));
            frameLap.setRunId(listLap.get(i).getRunId());
            listFrame.add(frameLap);
            NetworkUtils.log("Duplicate One By one", "Position For loop : " + listLap.get(i).getPosition());

            // Builds a quoted, comma-separated list such as 'A1','B2'. sqlEscapeString adds the
            // quotes and doubles any embedded quote.
            if (i == 0)
                tempChipCode = DatabaseUtils.sqlEscapeString(String.valueOf(listLap.get(i).getChipCode()));
            else
                tempChipCode = tempChipCode + "," + DatabaseUtils.sqlEscapeString(String.valueOf(listLap.get(i).getChipCode()));
        }
        // With no stored laps the list stays empty and no status update is made. The update runs
        // before the request is posted, not after a response.
        if (!tempChipCode.equalsIgnoreCase(""))
            database.updateLapStatus(Integer.parseInt(sessionInfo.getSessionId()), tempChipCode);


        Gson gson = new Gson();
        String json = gson.toJson(listFrame);
        NetworkUtils.log("json", json);

        HashMap<String, String> params = new HashMap<>();
        params.put("session_id", sessionInfo.getSessionId());
        params.put("user_id", preferences.getString("user_id", ""));
        params.put("is_session_open", "close");
        // Stored athlete count plus the size of frameItems, so "3" with 2 items sends "5".
        // getNoAthletes must parse as an int.
        params.put("no_athletes", String.valueOf(Integer.parseInt(sessionInfo.getNoAthletes()) + frameItems.size()));
        params.put("frame", json);
        params.put("isLive", "yes");

        apiClient.sendRequest(params, 229, "https://timing.example/api-v15/submit_frame_position", false);
    }

    private static final String APOSTROPHE = "'";
    private static final String COMMA_APOSTROPHE = ",'";

    /**
     * Sends the whole session in one request as a one-element list: settings, start list, laps,
     * the new frame and runs.
     */
    private void duplicateSessionCreateFrameSubmitPosition() {

        isAPICall = true;
        ArrayList<SessionRequest> listSessionData = new ArrayList<>();
        SessionRequest sessionData = new SessionRequest();
        // A local session sends an empty id. Its local numeric id is still used for every database
        // lookup below.
        if (sessionInfo.isLocalSession())
            sessionData.setSessionId("");
        else
            sessionData.setSessionId(sessionInfo.getSessionId());
        sessionData.setUserId(preferences.getString("user_id", ""));
        sessionData.setSessionName(sessionInfo.getSessionName());
        sessionData.setSessionDate(sessionInfo.getSessionDate());
        sessionData.setSessionTime(sessionInfo.getSessionTime());
        sessionData.setActivityType(sessionInfo.getActivityType());
        sessionData.setTimeZone(sessionInfo.getTimeZone());


        noteType = database.getNoteType(Integer.parseInt(sessionInfo.getSessionId()));

        // A null, empty or "0" note type means none is sent. A leaf node goes as its id alone. A
        // node with children goes as a start list holding the node and its direct children only.
        if (noteType != null && !noteType.equalsIgnoreCase("") && !noteType.equalsIgnoreCase("0")) {
            if (database.getChildCount(Integer.parseInt(noteType)) == 0)
                sessionData.setNoteType(noteType);
            else {

                TreeNode treeNode = database.getNode(Integer.parseInt(noteType));

                StartListItem startListItem = new StartListItem();
                startListItem.setId(treeNode.getId());
                startListItem.setName(treeNode.getName());
                startListItem.setParentId(treeNode.getParentId());
                startListItem.setType(treeNode.getType());
                startListItem.setOrder(treeNode.getOrder());


                ArrayList<TreeNode> itemList = database.getChildNodes(Integer.parseInt(treeNode.getId()));
                for (int i = 0; i < itemList.size(); i++) {
                    StartListItem item = new StartListItem();
                    item.setId(itemList.get(i).getId());
                    item.setName(itemList.get(i).getName());
                    item.setParentId(itemList.get(i).getParentId());
                    item.setType(itemList.get(i).getType());
                    item.setOrder(itemList.get(i).getOrder());
                    startListItem.getChildren().add(item);
                }

                sessionData.getStartLists().add(startListItem);
            }
        }

        sessionData.setSessionConfig(database.getSessionConfig(Integer.parseInt(sessionInfo.getSessionId())));
        sessionData.setCategory(sessionInfo.getCategory());
        sessionData.setSyncStatus("0");
        sessionData.setNoAthletes(sessionInfo.getNoAthletes());
        sessionData.setDistance(sessionInfo.getDistance());
        sessionData.setIsDeleted("false");
        sessionData.setDeviceName(connectedDeviceName);
        sessionData.setIsLive("yes");

        ArrayList<LapRecord> listLap = database.getLaps(Integer.parseInt(sessionInfo.getSessionId()));
        String tempChipCode = "";
        for (int i = 0; i < listLap.size(); i++) {
            FrameEntry frameLap = new FrameEntry();
            frameLap.setLapTime(listLap.get(i).getLapTime());
            frameLap.setDateTime(listLap.get(i).getDateTime());
            frameLap.setChipCode(listLap.get(i).getChipCode());
            frameLap.setSplitTime(listLap.get(i).getSplitTime());
            frameLap.setTransmitterId(listLap.get(i).getTransmitterId());
            frameLap.setPosition(String.valueOf(listLap.get(i).getPosition()));
            frameLap.setRunId(listLap.get(i).getRunId());
            sessionData.getFrames().add(frameLap);
            NetworkUtils.log("Duplicate API - sessionCreateFramesubmit_position", "Position For loop : " + listLap.get(i).getPosition());

            if (i == 0)
                tempChipCode = DatabaseUtils.sqlEscapeString(String.valueOf(listLap.get(i).getChipCode()));
            else
                tempChipCode = tempChipCode + "," + DatabaseUtils.sqlEscapeString(String.valueOf(listLap.get(i).getChipCode()));
        }
        if (!tempChipCode.equalsIgnoreCase(""))
            database.updateLapStatus(Integer.parseInt(sessionInfo.getSessionId()), tempChipCode);


        // Here the new frame follows the stored laps, whereas duplicateSessionByOneAPI puts it
        // first.
        FrameEntry frame = new FrameEntry();
        frame.setDateTime(frameItems2.get(0).getDateTime());
        frame.setChipCode(frameItems2.get(0).getChipCode());
        frame.setSplitTime(frameItems2.get(0).getSplitTime());
        frame.setLapTime(frameItems2.get(0).getLapTime());
        frame.setTransmitterId(frameItems2.get(0).getTransmitterId());
        frame.setPosition(String.valueOf(frameItems2.get(0).getPosition()));
        frame.setRunId(athleteGroup);

        sessionData.getFrames().add(frame);


        NetworkUtils.log("Duplicate API - sessionCreateFramesubmit_position", "Position(First Frame) : " + frameItems2.get(0).getPosition());


        ArrayList<Athlete> listAthlete = database.getSessionRuns(sessionInfo.getSessionId());
        for (int i = 0; i < listAthlete.size(); i++) {
            LapUpload l = new LapUpload();
            l.setName(listAthlete.get(i).getName());
            l.setCreatedAt(listAthlete.get(i).getCreatedAt());
            l.setUpdatedAt(listAthlete.get(i).getUpdatedAt());
            l.setRunId(listAthlete.get(i).getRunId());

            sessionData.getRuns().add(l);
        }


        listSessionData.add(sessionData);

        // TypeToken keeps the generic element type so Gson serializes the list as
        // ArrayList<SessionRequest>.
        java.lang.reflect.Type listType = new TypeToken<ArrayList<SessionRequest>>() {
        }.getType();
        Gson gson = new Gson();
        String json = gson.toJson(listSessionData, listType);
        NetworkUtils.log("Test", json);

        HashMap<String, String> params = new HashMap<>();
        params.put("data", json);
        params.put("user_id", preferences.getString("user_id", ""));

        apiClient.sendRequest(params, 242, "https://timing.example/api-v15/sessionCreateFramesubmit_position", false);
    }

    /**
     * In this student variant frames carry raw data and athlete ids instead of positions, and
     * stored lap status is not updated.
     */
    private void studentChallengeFrameSubmit(SessionDetails sessionDetails) {
        ArrayList<FrameRecord> listFrame = new ArrayList<>();
        FrameRecord frameData = new FrameRecord();
        frameData.setDateTime(sessionDetails.getDateTime());
        frameData.setChipCode(sessionDetails.getChipCode());
        frameData.setSessionId(sessionInfo.getSessionId());
        frameData.setRawData(sessionDetails.getRawData());
        frameData.setAthleteId(sessionDetails.getAthleteId());

        listFrame.add(frameData);

        ArrayList<LapRecord> listLap = database.getLaps(Integer.parseInt(sessionInfo.getSessionId()));
        for (int i = 0; i < listLap.size(); i++) {
            FrameRecord frame = new FrameRecord();
            frame.setDateTime(listLap.get(i).getDateTime());
            frame.setChipCode(listLap.get(i).getChipCode());
            frame.setRawData(listLap.get(i).getRawData());
            // Stored laps keep their own session id, and only the new frame takes the id from
            // sessionInfo.
            frame.setSessionId(listLap.get(i).getSessionId());
            frame.setAthleteId(listLap.get(i).getAthleteId());

            listFrame.add(frame);
        }

        Gson gson = new Gson();
        String json = gson.toJson(listFrame);
        NetworkUtils.log("json", json);

        HashMap<String, String> params = new HashMap<>();
        params.put("session_id", sessionInfo.getSessionId());
        params.put("is_session_open", "close");
        params.put("no_athletes", String.valueOf(Integer.parseInt(sessionInfo.getNoAthletes()) + frameItems.size()));
        params.put("frame", json);
        params.put("isLive", "yes");
        apiClient.sendRequest(params, 267, "https://timing.example/api-v15/student_submit_frame_position", false);
    }

    /**
     * Mirrors duplicateSessionCreateFrameSubmitPosition, but puts the new frame first and sends
     * the roster instead of runs.
     */
    private void studentChallengeLocalFrameSubmit(SessionDetails sessionDetails) {

        isAPICall = true;
        ArrayList<SessionData> listSessionData = new ArrayList<>();
        SessionData sessionData = new SessionData();
        if (sessionInfo.isLocalSession())
            sessionData.setSessionId("");
        else
            sessionData.setSessionId(sessionInfo.getSessionId());
        sessionData.setUserId(preferences.getString("user_id", ""));
        sessionData.setSessionName(sessionInfo.getSessionName());
        sessionData.setSessionDate(sessionInfo.getSessionDate());
        sessionData.setSessionTime(sessionInfo.getSessionTime());
        sessionData.setActivityType(sessionInfo.getActivityType());
        sessionData.setTimeZone(sessionInfo.getTimeZone());


        noteType = database.getNoteType(Integer.parseInt(sessionInfo.getSessionId()));

        if (noteType != null && !noteType.equalsIgnoreCase("") && !noteType.equalsIgnoreCase("0")) {
            if (database.getChildCount(Integer.parseInt(noteType)) == 0)
                sessionData.setNoteType(noteType);
            else {

                TreeNode treeNode = database.getNode(Integer.parseInt(noteType));

                StartListItem startListItem = new StartListItem();
                startListItem.setId(treeNode.getId());
                startListItem.setName(treeNode.getName());
                startListItem.setParentId(treeNode.getParentId());
                startListItem.setType(treeNode.getType());
                startListItem.setOrder(treeNode.getOrder());


                ArrayList<TreeNode> itemList = database.getChildNodes(Integer.parseInt(treeNode.getId()));
                for (int i = 0; i < itemList.size(); i++) {
                    StartListItem item = new StartListItem();
                    item.setId(itemList.get(i).getId());
                    item.setName(itemList.get(i).getName());
                    item.setParentId(itemList.get(i).getParentId());
                    item.setType(itemList.get(i).getType());
                    item.setOrder(itemList.get(i).getOrder());
                    startListItem.getChildren().add(item);
                }

                sessionData.getStartLists().add(startListItem);
            }
        }

        sessionData.setSessionConfig(database.getSessionConfig(Integer.parseInt(sessionInfo.getSessionId())));
        sessionData.setCategory(sessionInfo.getCategory());
        sessionData.setSyncStatus("0");
        sessionData.setNoAthletes(sessionInfo.getNoAthletes());
        sessionData.setDistance(sessionInfo.getDistance());
        sessionData.setIsDeleted("false");
        sessionData.setDeviceName(connectedDeviceName);
        sessionData.setIsLive("yes");


        FrameRecord2 frame = new FrameRecord2();
        frame.setDateTime(sessionDetails.getDateTime());
        frame.setChipCode(sessionDetails.getChipCode());
        frame.setRawData(sessionDetails.getRawData());
        frame.setAthleteId(sessionDetails.getAthleteId());

        sessionData.getFrames().add(frame);


        ArrayList<LapRecord> listLap = database.getLaps(Integer.parseInt(sessionInfo.getSessionId()));

        for (int i = 0; i < listLap.size(); i++) {
            FrameRecord2 frame2 = new FrameRecord2();
            frame2.setDateTime(listLap.get(i).getDateTime());
            frame2.setChipCode(listLap.get(i).getChipCode());
            frame2.setRawData(listLap.get(i).getRawData());
            frame2.setAthleteId(listLap.get(i).getAthleteId());

            sessionData.getFrames().add(frame2);

        }


        String msg = database.getRosterJson(sessionInfo.getSessionId());
        // A null or empty roster JSON means no roster is sent. Only the root and its direct
        // children are copied.
        if (msg != null && !msg.equalsIgnoreCase("")) {
            RosterEntry entry = new Gson().fromJson(msg, RosterEntry.class);
            RosterItem rosterItem1 = new RosterItem();
            rosterItem1.setId(entry.getId());
            rosterItem1.setName(entry.getName());
            rosterItem1.setGroupId(entry.getGroupId());
            rosterItem1.setType(entry.getType());

            ArrayList<RosterEntry> listRoster = entry.getChildren();
            for (int r = 0; r < listRoster.size(); r++) {
                RosterItem rosterItem = new RosterItem();
                rosterItem.setId(listRoster.get(r).getId());
                rosterItem.setName(listRoster.get(r).getName());
                rosterItem.setGroupId(listRoster.get(r).getGroupId());
                rosterItem.setType(listRoster.get(r).getType());

                rosterItem1.getChildren().add(rosterItem);

            }

            sessionData.getRosters().add(rosterItem1);

        }

        listSessionData.add(sessionData);

        java.lang.reflect.Type listType = new TypeToken<ArrayList<SessionData>>() {
        }.getType();
        Gson gson = new Gson();
        String json = gson.toJson(listSessionData, listType);
        NetworkUtils.log("Test", json);
        HashMap<String, String> params = new HashMap<>();
        params.put("data", json);
        params.put("user_id", preferences.getString("user_id", ""));

        apiClient.sendRequest(params, 268, "https://timing.example/api-v15/student_local_frame_submit", false);
    }

    /**
     * Handler() with no argument binds to the calling thread's Looper, so this must be called on a
     * thread that has one, such as the main thread.
     */
    private void dismissAnimation() {
        // Using a Handler to delay the code execution by 10 milliseconds
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The dialog may be dismissed or cleared during the delay, so it is checked when
                // the runnable runs rather than when it is posted.
                if (helpDialog != null && helpDialog.isShowing()) {
                    helpDialog.dismiss();
                }
            }
        }, 10); // 10 milliseconds delay
    }

    /**
     * Stores a new local run, reloads and sorts the run list, restores the selection and rebuilds
     * the adapter with a trailing overall entry.
     */
    public void addRun(String tagName) {
        Athlete athlete = new Athlete();
        athlete.setName(tagName);
        athlete.setSessionId(sessionInfo.getSessionId());
        athlete.setUserId(preferences.getString("user_id", ""));
        athlete.setLocal(true);
        database.insertRun(athlete);

        sessionInfo.setHasRuns(true);
        if (!sessionInfo.isLocalSession())
            database.markSessionEdited(Integer.parseInt(sessionInfo.getSessionId()));

        runs = database.getRuns(sessionInfo.getSessionId());

        // runs are ordered by the number that follows the localized "run" label
        Collections.sort(runs, new Comparator<Athlete>() {
            @Override
            public int compare(Athlete o1, Athlete o2) {
                // "Run 10" becomes 10 and sorts after "Run 9", where a string sort would put it
                // after "Run 1". Every run name must reduce to an integer or parseInt throws. The
                // label is used as a regex, so metacharacters in it would change the match.
                Integer number1 = Integer.valueOf(
                        Integer.parseInt(o1.getName().replaceAll("(?i)" + getString(R.string.run), "").trim())
                );
                Integer number2 = Integer.valueOf(
                        Integer.parseInt(o2.getName().replaceAll("(?i)" + getString(R.string.run), "").trim())
                );
                return number1.compareTo(number2);
            }
        });


        // The first run becomes both selected and active and sets both group ids. Otherwise the
        // saved positions are reapplied and must lie within the list.
        if (runs.size() == 1) {
            runs.get(runs.size() - 1).setSelected(true);
            runs.get(runs.size() - 1).setActive(true);
            athleteGroup = runs.get(runs.size() - 1).getRunId();
            firstRunGroup = runs.get(runs.size() - 1).getRunId();

            overallPos = runs.size() - 1;
            runOverallPosition = runs.size() - 1;
        } else {
            runs.get(overallPos).setSelected(true);
            runs.get(runOverallPosition).setActive(true);
        }


        // The overall entry is appended after sorting because its name holds no number for the
        // comparator.
        if (runs.size() >= 1) {
            Athlete athlete1 = new Athlete();
            athlete1.setName(getString(R.string.overall));
            runs.add(athlete1);

        }

        // The adapter is rebuilt for the new list, and setupListeners runs after it is attached.
        runAdapter = new RunAdapter(this, runs);
        runListView.setAdapter(runAdapter);
        setupListeners();


    }


}
