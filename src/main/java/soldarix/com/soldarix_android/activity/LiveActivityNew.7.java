package soldarix.com.soldarix_android.activity;

import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import soldarix.com.soldarix_android.Ble.BleController;
import soldarix.com.soldarix_android.Ble.BlePermissionsActivity;
import soldarix.com.soldarix_android.Classes.RecordParser;
import soldarix.com.soldarix_android.Classes.ResponseListener;
import soldarix.com.soldarix_android.adapter.ChipIdAdapter;
import soldarix.com.soldarix_android.adapter.LiveOrderAdapter;
import soldarix.com.soldarix_android.adapter.LiveOrderAdapter2;
import soldarix.com.soldarix_android.adapter.LiveRankAdapter;
import soldarix.com.soldarix_android.adapter.LiveStudentFrameAdapter;
import soldarix.com.soldarix_android.model.SessionInfo;
import soldarix.com.soldarix_android.model.ChipId;
import soldarix.com.soldarix_android.model.LapRecord;
import soldarix.com.soldarix_android.model.SessionDetails;
import soldarix.com.soldarix_android.settings.AppConfig;
import soldarix.com.soldarix_android.settings.NetworkUtils;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Live timing screen: reassembles frames arriving in chunks over BLE, parses each into a
 * SessionDetails, shows it and then either sends it or stores it locally. Session type "18"
 * assigns each frame to roster athletes in turn; every other type groups frames by chip.
 */
public class LiveActivityNew extends BaseActivity implements ResponseListener {

    private String logTag = "LiveActivityNew";

    public SessionInfo sessionInfo;

    public LiveOrderAdapter dataStore;

    private BleController bleController;

    private boolean isLive = true;

    private LinearLayoutManager lapLayoutManager;
    public String athleteId = "0";


    private LiveRankAdapter detailAdapter;
    private ArrayList<ChipId> frameItems = new ArrayList<>();

    private ArrayList<SessionDetails> lapList = new ArrayList<>();


    public ExpandableListView lapListView;

    private ChipIdAdapter exporter;
    public RecyclerView lapRecycler;


    private DeviceListAdapter deviceAdapter;
    private boolean bluetoothReady = false;
    private boolean broadcastEnabled = false;
    private int nextSectionId = 1;

    /**
     * The frame reassembly state is static, so it is shared by every instance of this screen and
     * survives the activity being recreated. displayMode 1 means the length header is still
     * awaited; 2 means expectedFrameLength is known.
     */
    public static int displayMode = 1;
    public static String frameText = "";
    public static String frameHex = "";
    public static long bytesReceived = 0;
    public static long expectedFrameLength = 0;



    /**
     * Stores one lap locally. Nothing is written while chipEntries is empty. The session id must
     * parse as an int for the session refresh, and the user id defaults to "" when it is not in
     * preferences.
     */
    private void saveLap(SessionDetails i_)
    {
        if (chipEntries.size() > 0) {
            LapRecord lap = new LapRecord();
            lap.setSessionId(sessionInfo.getSessionId());
            lap.setFrameId(i_.getTag());
            lap.setFrame(i_.getTitle());
            lap.setInitialName(i_.getCategory());
            lap.setLapsCount(i_.getNote());
            lap.setDistance(i_.getCode());
            lap.setUserId(preferences.getString("user_id", "") );
            lap.setPosition(String.valueOf(i_.getOrder()));
            lap.setStudentId(i_.getExtra());
            lap.setAttempt(i_.getRevision());
            database.insertLap(lap);
            database.refreshSession(Integer.parseInt(sessionInfo.getSessionId()));
        }
    }


    public TextView headerView;
    public TextView athleteNameView;

    public ExpandableListView recentLapListView;
    private LiveStudentFrameAdapter recentAdapter;

    private ArrayList<SessionDetails> chipEntries = new ArrayList<>();
    public ExpandableListView currentLapListView;
    public LiveOrderAdapter2 currentLapAdapter;

    private ArrayList<String> lapIds = new ArrayList<>();
    private int bleState;
    private String athleteGroup = "";
    private int athleteIndex = 0;

    private RecordParser athleteAdapter;
    private boolean isSyncing = false;
    private ArrayList<SessionDetails> allLaps = new ArrayList<>();
    private ArrayList<SessionDetails> bufferedLaps = new ArrayList<>();

    /**
     * Request code 101 separates this result from the plain request (100) in onActivityResult.
     * isLive is set before the permission screen opens.
     */
    private void requestBlePermissionsWithReason(String reason) {
        isLive = true;
        Intent intent = new Intent(LiveActivityNew.this, BlePermissionsActivity.class);
        startActivityForResult(intent, 101);
    }

    private void requestBlePermissions() {
        // Обов'язково стартуємо активність, яка реально тягне пермішн-діалог
        Intent intent = new Intent(LiveActivityNew.this, BlePermissionsActivity.class);
        startActivityForResult(intent, 100);
    }

    /**
     * Null or empty chunks are ignored. All the work is posted to the UI thread, so the static
     * buffers are only changed on that one thread.
     */
    private void handleReceivedBytes(byte[]frame_)
    {

        if(frame_!=null && frame_.length > 0) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    bluetoothReady = true;

                    final StringBuilder stringBuilder = new StringBuilder(frame_.length);
                    for (byte byteChar : frame_) {
                        stringBuilder.append(String.format("%02X", byteChar));
                    }

                    NetworkUtils.log(logTag,stringBuilder.toString());

                    // Any chunk whose first byte is 0x7E starts a new frame and drops whatever
                    // partial frame was buffered.
                    if(stringBuilder.toString().startsWith("7E"))
                    {
                        frameText ="";
                        frameHex ="";
                        bytesReceived=0;
                        expectedFrameLength =0;
                        displayMode =1;
                    }

                    frameText = frameText + new String(frame_);
                    frameHex = frameHex + stringBuilder.toString();
                    bytesReceived+=frame_.length;


                    if(displayMode ==1)
                    {
                        ArrayList<String> res = new ArrayList<String>();
                        // frameHex always has an even length (two hex digits per byte), so each
                        // even index starts one byte.
                        for (int i = 0; i < frameHex.length() ; i++) {
                            if(i%2==0) {
                                res.add(frameHex.substring(i, i + 2));
                            }
                        }
                        String[] hex = res.toArray(new String[res.size()]);
                        // Wait for the rest of the header before reading the declared length
                        if (hex.length < 3) {
                            return;
                        }
                        // Format: 7E [length high] [length low] ...; the whole frame is the declared length + 4 bytes
                        String payloaLengthHigh = hex[1];
                        String payloaLengthLow = hex[2];
                        // Example: header 7E 00 14 declares 0x0014 = 20, so the frame is complete
                        // at 24 bytes.
                        expectedFrameLength = (parseHex(payloaLengthHigh)*256)+parseHex(payloaLengthLow) + 4;
                        displayMode++;
                    }

                    // The largest accepted frame is 184 bytes, which is a declared length of 180.
                    final long MAX_REASON_FRAME_BYTES = 184;

                    // If we got a frame with a wrong (or very large declared) length - reset
                    if (expectedFrameLength < bytesReceived || expectedFrameLength > MAX_REASON_FRAME_BYTES) {
                        frameText ="";
                        frameHex ="";
                        bytesReceived=0;
                        bytesReceived =0;
                        expectedFrameLength =0;
                        displayMode =1;
                    }

                    // If the required number of bytes received, parse the frame
                    if (bytesReceived == expectedFrameLength) {

                        // The completed frame is taken before the state is reset, so the next
                        // chunk starts a fresh frame.
                        final String currentFrame = frameHex;
                        frameHex ="";
                        bytesReceived=0;
                        expectedFrameLength =0;
                        displayMode =1;

                        // Only frames for which containsChipEntry returns false are parsed; any
                        // other frame is dropped here.
                        if(!containsChipEntry(currentFrame)) {

                            // allLaps is replaced by the parser's own liveResults list on every
                            // parsed frame.
                            final SessionDetails chipEntry = athleteAdapter.parseRecord(currentFrame, "", athleteId, athleteGroup, -1);
                            allLaps = athleteAdapter.liveResults;

                            if (chipEntry != null) {

                                // Store the new frame and display the latest laps
                                if (!sessionInfo.getSessionType().equalsIgnoreCase("18")) {
                                    // chipEntries is kept newest first. The code below reads index
                                    // 0 as the frame just received.
                                    chipEntries.add(0, chipEntry);

                                    if(chipEntries!=null && chipEntries.size()>0)
                                    {
                                        if(currentLapAdapter==null) {

                                            // The adapter is given the chipEntries list itself, so
                                            // the later notifyDataSetChanged calls are made
                                            // against this same list.
                                            final ArrayList<SessionDetails> data = chipEntries;
                                             // This handler already runs on the UI thread, so each
                                             // nested runOnUiThread executes at once. That is why
                                             // exporter is already set when setOnItemClickListener
                                             // is called further down.
                                             runOnUiThread(new Runnable() {
                                                 @Override
                                                 public void run() {
                                                     currentLapAdapter = new LiveOrderAdapter2(LiveActivityNew.this, data);
                                                     currentLapListView.setAdapter(currentLapAdapter);
                                                 }
                                             });
                                        }
                                        else {
                                             runOnUiThread(new Runnable() {
                                                 @Override
                                                 public void run() {
                                                     currentLapAdapter.notifyDataSetChanged();
                                                 }
                                             });
                                        }
                                    }

                                    // A chip seen for the first time gets a selector entry. Only
                                    // the very first chip starts out selected.
                                    if(chipEntries.size()>0 && !containsSelectedName(chipEntries.get(0).getTag())) {
                                        lapIds.add(chipEntries.get(0).getTag());

                                        final ChipId item = new ChipId();
                                        item.setChipId(chipEntries.get(0).getTag());
                                        item.setName(chipEntries.get(0).getCategory());
                                        if (frameItems.size() == 0)
                                            item.setSelected(true);
                                        else
                                            item.setSelected(false);
                                        frameItems.add(item);

                                        Collections.sort(frameItems, new Comparator<ChipId>() {
                                            @Override
                                            public int compare(final ChipId object1, final ChipId object2) {
                                                // Entries are ordered by name, or by chip id when
                                                // the name is empty, compared case-sensitively.
                                                // Example: a chip with no name and id "A1" sorts
                                                // before a chip named "Bob".
                                                return object1.getName().equalsIgnoreCase("") ? object1.getChipId().compareTo(object2.getName().equalsIgnoreCase("") ? object2.getChipId() : object2.getName()) : (object1.getName().compareTo(object2.getName().equalsIgnoreCase("") ? object2.getChipId() : object2.getName()));
                                            }
                                        });

                                        lapLayoutManager = new LinearLayoutManager(getApplicationContext(),LinearLayoutManager.HORIZONTAL, false);
                                         runOnUiThread(new Runnable() {
                                             @Override
                                             public void run() {
                                                 if (lapRecycler != null)
                                                     lapRecycler.setLayoutManager(lapLayoutManager);
                                             }
                                         });

                                        if(exporter==null) {
                                             runOnUiThread(new Runnable() {
                                                 @Override
                                                 public void run() {
                                                     exporter = new ChipIdAdapter(getApplicationContext(), frameItems);
                                                     lapRecycler.setAdapter(exporter);
                                                 }
                                             });
                                        }
                                        else
                                        {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    exporter.notifyDataSetChanged();
                                                }
                                            });
                                        }
                                    }

                                    // Only frames from the selected chip are added to lapList,
                                    // newest first.
                                    for(int x=0;x<frameItems.size();x++)
                                    {
                                        if(frameItems.get(x).isSelected() && frameItems.get(x).getChipId().equalsIgnoreCase(chipEntries.get(0).getTag())) {

                                            // Outside session type "6", a separator row holding
                                            // the split time goes above the new frame. This
                                            // happens only when its time of day differs from the
                                            // newest row and is later than that row's reference
                                            // time. Both values are hex strings. nextSectionId
                                            // keeps counting across frames.
                                            if(!sessionInfo.getSessionType().equalsIgnoreCase("6") && lapList.size() >= 1) {
                                                if (!lapList.get(0).getTimeOfDay().equalsIgnoreCase(chipEntries.get(0).getTimeOfDay())) {
                                                    if (parseHex(chipEntries.get(0).getTimeOfDay()) > parseHex(lapList.get(0).getReferenceTime())) {
                                                        SessionDetails s = new SessionDetails();
                                                        s.setLapTime(formatLapTime(chipEntries.get(0).getTimeOfDay(), lapList.get(0).getReferenceTime(),false));
                                                        s.setSectionNumber(nextSectionId++);
                                                        s.setSeparator(true);
                                                        lapList.add(0, s);
                                                    }
                                                }
                                            }

                                            lapList.add(0, chipEntries.get(0));
                                        }
                                    }

                                    runOnUiThread(dataStore==null ? new Runnable() {
                                        @Override
                                        public void run() {
                                            dataStore = new LiveOrderAdapter(LiveActivityNew.this, lapList);
                                            lapListView.setAdapter(dataStore);
                                        }
                                    } : new Runnable() {
                                         @Override
                                         public void run() {
                                             dataStore.notifyDataSetChanged();
                                         }
                                     });

                                    try {

                                        // The listener keeps a reference to chipEntries, and it is
                                        // replaced on every new frame. Selecting a chip therefore
                                        // always rebuilds from the full, current list.
                                        final ArrayList<SessionDetails> originalLaps = chipEntries;

                                        exporter.setOnItemClickListener(new ChipIdAdapter.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(ChipId item, int position) {

                                                // Selection is exclusive: the tapped position
                                                // becomes the only selected chip.
                                                for(int x=0;x<frameItems.size();x++)
                                                {
                                                    ChipId i = frameItems.get(x);
                                                    if(x==position)
                                                        i.setSelected(true);
                                                    else
                                                        i.setSelected(false);
                                                }

                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        exporter.notifyDataSetChanged();
                                                    }
                                                });

                                                lapList.clear();

                                                // Here separators are numbered from 1 again for the
                                                // rebuilt list, independently of nextSectionId.
                                                int t=1;
                                                for(int x=0;x<frameItems.size();x++)
                                                {
                                                    if(frameItems.get(x).isSelected())
                                                    {
                                                        // originalLaps is newest first, so walking it from
                                                        // the end and inserting at 0 leaves lapList newest
                                                        // first, with each separator placed above the later
                                                        // frame.
                                                        for (int i = originalLaps.size()-1; i >= 0; i--) {
                                                            if(frameItems.get(x).getChipId().equalsIgnoreCase(originalLaps.get(i).getTag())) {
                                                                if(!sessionInfo.getSessionType().equalsIgnoreCase("6") && lapList.size() >= 1) {
                                                                    if (!lapList.get(0).getTimeOfDay().equalsIgnoreCase(originalLaps.get(i).getTimeOfDay())) {
                                                                        if (parseHex(originalLaps.get(i).getTimeOfDay()) > parseHex(lapList.get(0).getReferenceTime())) {
                                                                            SessionDetails s = new SessionDetails();
                                                                            s.setLapTime(formatLapTime(originalLaps.get(i).getTimeOfDay(), lapList.get(0).getReferenceTime(),false));
                                                                            s.setSectionNumber(t);
                                                                            s.setSeparator(true);
                                                                            lapList.add(0, s);
                                                                            t++;
                                                                        }
                                                                    }
                                                                }
                                                                lapList.add(0, originalLaps.get(i));
                                                            }
                                                        }
                                                    }
                                                }

                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // A new adapter is set instead of notifying, because
                                                        // lapList was rebuilt from scratch.
                                                        dataStore = new LiveOrderAdapter(LiveActivityNew.this, lapList);
                                                        lapListView.setAdapter(dataStore);
                                                    }
                                                });
                                            }
                                        });
                                    }
                                    catch(Exception e)
                                    {
                                        e.printStackTrace();
                                    }

                                    updateRanking();

                                    if(broadcastEnabled) {
                                        // Send the latest entries as a broadcast
                                        ArrayList<SessionDetails> order = chipEntries;
                                        // At most four entries are broadcast. A list of five or
                                        // more is cut to the four newest (subList end index 4 is
                                        // exclusive); a shorter list is sent whole.
                                        if (chipEntries.size() >= 5)
                                            order = new ArrayList<>(chipEntries.subList(0, 4));

                                        // frame_ is the last chunk received, not the reassembled
                                        // frame.
                                        broadcastFrame("com.example.bluetooth.le.ACTION_DATA_AVAILABLE", frame_, order);
                                    }

                                    if(chipEntries.size()>0) {

                                                // With network and syncing enabled, an unlinked
                                                // session sends positions when not shared and
                                                // creates the session when shared. A linked session
                                                // creates the session unless a sync is running, in
                                                // which case the frame is stored. Without network or
                                                // with syncing disabled, the frame is always stored
                                                // locally.
                                                if(NetworkUtils.isNetworkAvailable(LiveActivityNew.this) && AppConfig.serverAvailable){

                                                    if(!sessionInfo.isLinked())
                                                    {
                                                        if(!sessionInfo.isShared())
                                                            submitDuplicatePositions();
                                                        else
                                                            submitSessionCreate();
                                                    }
                                                    else
                                                    {
                                                        if (!isSyncing)
                                                            submitSessionCreate();
                                                        else
                                                            saveDuplicateSubmitFrame();
                                                    }
                                                }
                                                else
                                                    saveDuplicateSubmitFrame();

                                        }
                                } else {

                                    // Assign the frame to the current athlete of the roster
                                    chipEntry.setLapNumber(String.valueOf(sessionInfo.getRoster().get(athleteIndex).getLapCount() + 1));
                                    chipEntry.setAthleteId(sessionInfo.getRoster().get(athleteIndex).getAthleteId());
                                    chipEntry.setAthleteCode(sessionInfo.getRoster().get(athleteIndex).getAthleteCode());
                                    chipEntry.setAthleteName(sessionInfo.getRoster().get(athleteIndex).getName());
                                    chipEntries.add(0, chipEntry);
                                    // The new lap count (count + 1) is written to the database
                                    // before the in-memory count is raised, so both end up with
                                    // the same value.
                                    database.updateRosterLaps(sessionInfo.getSessionId(),
                                            sessionInfo.getRoster().get(athleteIndex).getAthleteId(),
                                            String.valueOf(sessionInfo.getRoster().get(athleteIndex).getLapCount() + 1));
                                    sessionInfo.getRoster().get(athleteIndex).setLapCount(sessionInfo.getRoster().get(athleteIndex).getLapCount() + 1);

                                    // Move on to the next athlete, wrapping around at the end
                                    if (athleteIndex < sessionInfo.getRoster().size() - 1)
                                        athleteIndex++;
                                    else
                                        athleteIndex = 0;

                                    // On non-tablets, names of 14 or more characters are cut to
                                    // their first 14 characters plus "...". A 20-character name
                                    // shows as 14 characters followed by "...".
                                    if (sessionInfo.getRoster().get(athleteIndex).getName().length() >= 14
                                            && !getResources().getBoolean(com.ch.myfreelap.R.bool.is_tablet))
                                        athleteNameView.setText(sessionInfo.getRoster().get(athleteIndex).getName().substring(0, 14) + "...");
                                    else
                                        athleteNameView.setText(sessionInfo.getRoster().get(athleteIndex).getName());

                                    // The header shows the display time of the frame just
                                    // recorded, while the name view already shows the next
                                    // athlete.
                                    headerView.setText(chipEntries.get(0).getDisplayTime());

                                    if(recentAdapter==null) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                recentAdapter = new LiveStudentFrameAdapter(LiveActivityNew.this, chipEntries);
                                                recentLapListView.setAdapter(recentAdapter);
                                            }
                                        });
                                    }
                                    else {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                recentAdapter.notifyDataSetChanged();
                                            }
                                        });
                                    }

                                    if(chipEntries.size()>0) {

                                        // Same routing rules as the chip branch, except that each
                                        // roster frame is sent on its own or saved with saveLap.
                                        if(NetworkUtils.isNetworkAvailable(LiveActivityNew.this) && AppConfig.serverAvailable){

                                            if(!sessionInfo.isLinked())
                                            {
                                                if(!sessionInfo.isShared())
                                                    submitStudentFrame(chipEntry);
                                                else
                                                    submitStudentSessionCreate(chipEntry);
                                            }
                                            else
                                            {
                                                if (!isSyncing)
                                                    submitStudentSessionCreate(chipEntry);
                                                else
                                                    saveLap(chipEntry);
                                            }
                                        }
                                        else
                                            saveLap(chipEntry);
                                    }
                                }
                            }
                        }

                    }
                }


            });

        }
    }



}
