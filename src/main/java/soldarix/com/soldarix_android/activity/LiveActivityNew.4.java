package soldarix.com.soldarix_android.activity;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.ch.myfreelap.R;
import soldarix.com.soldarix_android.Ble.SoldarixDevice;
import soldarix.com.soldarix_android.Classes.LapFrameDecoder;
import soldarix.com.soldarix_android.Classes.LapProcessor;
import soldarix.com.soldarix_android.Classes.ResultListener;
import soldarix.com.soldarix_android.adapter.ChipIdAdapter;
import soldarix.com.soldarix_android.adapter.LiveOrderAdapter;
import soldarix.com.soldarix_android.adapter.LiveOrderAdapter2;
import soldarix.com.soldarix_android.adapter.LiveRankAdapter;
import soldarix.com.soldarix_android.adapter.LiveStudentFrameAdapter;
import soldarix.com.soldarix_android.model.SessionInfo;
import soldarix.com.soldarix_android.model.ChipId;
import soldarix.com.soldarix_android.model.SessionDetails;
import soldarix.com.soldarix_android.settings.AppConfig;
import soldarix.com.soldarix_android.settings.NetworkUtils;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Live timing screen. Each incoming frame feeds the per-chip lap list, the chip selector strip and
 * the upload or local-save step; frames from either parser path share chipEntries, lapList and
 * frameItems.
 */
public class LiveActivityNew extends BaseActivity implements ResultListener {
    private View rootView;

    private SoldarixDevice bleController;
    private int listPosition;
    public ExpandableListView lapListView, currentLapListView, recentLapListView;
    public TextView headerView, speedView, bestTimeView, athleteNameView;
    public RecyclerView lapRecycler;
    public LiveOrderAdapter dataStore;
    public SessionInfo sessionInfo;

    private LiveStudentFrameAdapter recentAdapter;

    private LiveOrderAdapter2 currentLapAdapter;
    private LiveRankAdapter detailAdapter;
    private ItemListAdapter itemListAdapter;
    /**
     * Numbers section rows across frames in processChartFrame. Unlike the per-rebuild counter, it
     * is never reset, so rows keep rising numbers for the whole screen.
     */
    private int nextSectionId = 1;


    private ChipIdAdapter exporter;
    private LapFrameDecoder chartData;
    private LapProcessor lapStats;


    private ArrayList<String> lapIds = new ArrayList<>();

    private boolean autoSave = true;

    private ArrayList<SessionDetails> lapList = new ArrayList<>();
    private ArrayList<ChipId> frameItems = new ArrayList<>();
    private boolean bluetoothReady = false;
    private boolean broadcastEnabled = false;

    public String athleteId = "0";
    private String athleteGroup = "";

    private boolean isSyncing = false;
    private ArrayList<SessionDetails> chipEntries = new ArrayList<>();
    private ArrayList<SessionDetails> allLaps = new ArrayList<>();
    private ArrayList<SessionDetails> bestLaps = new ArrayList<>();
    /**
     * Size of chipEntries at the last upload or save. A frame triggers that step only when the
     * list has grown past it.
     */
    private int selectedIndex = 0;
    /**
     * Position in sessionInfo's athlete list that receives the next lap in session type "18". It
     * wraps back to 0 after the last athlete.
     */
    private int athleteIndex = 0;
    private LinearLayoutManager lapLayoutManager;


    /**
     * Handles a frame through lapStats. The parser returns the whole lap list, which replaces
     * chipEntries, so lapList is rebuilt from scratch on each call rather than extended.
     */
    private void processLapStatsFrame(final String value, String soldarixId) {

        // A frame that containsChipEntry reports is dropped before any parsing, list, adapter or
        // upload work.
        if (containsChipEntry(value)) {
            return;
        }
        NetworkUtils.log("Frame", "" + value);
        bluetoothReady = true;
        final ArrayList<SessionDetails> parsed = lapStats.parseFrame(value, findAthleteName(soldarixId), athleteId, -1, autoSave);
        chipEntries = parsed;
        bestLaps = lapStats.recentLaps;


        if (parsed != null && parsed.size() > 0) {
            if (currentLapAdapter == null) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        currentLapAdapter = new LiveOrderAdapter2(LiveActivityNew.this, parsed);
                        currentLapListView.setAdapter(currentLapAdapter);
                    }
                });


            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        currentLapAdapter.notifyDataSetChanged();
                    }
                });

            }
        }

        // Only the tag of the first batch lap is checked. A chip becomes a selector entry once,
        // and lapIds and frameItems grow together.
        if (lapStats.batchLaps.size() > 0 && !containsSelectedName(lapStats.batchLaps.get(0).getTag())) {
            lapIds.add(lapStats.batchLaps.get(0).getTag());
            ChipId drawer2 = new ChipId();
            drawer2.setTag(lapStats.batchLaps.get(0).getTag());
            drawer2.setCategory(lapStats.batchLaps.get(0).getCategory());

            // the first chip seen is selected
            if (frameItems.size() == 0) {
                drawer2.setSelected(true);
            } else {
                drawer2.setSelected(false);
            }
            frameItems.add(drawer2);


            // sort by category, falling back to the tag when there is none
            Collections.sort(frameItems, new Comparator<ChipId>() {
                @Override
                public int compare(ChipId lhs, ChipId rhs) {
                    // The sort key is the category, or the tag when the category is empty,
                    // compared case-sensitively. Example: tag "T2" with no category against
                    // category "Group1" compares "T2" with "Group1", so the Group1 chip sorts
                    // first.
                    return (lhs.getCategory().equalsIgnoreCase("")) ? lhs.getTag().compareTo((rhs.getCategory().equalsIgnoreCase("")) ? rhs.getTag() : rhs.getCategory()) : lhs.getCategory().compareTo((rhs.getCategory().equalsIgnoreCase("")) ? rhs.getTag() : rhs.getCategory());
                }
            });


            lapLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (lapRecycler != null) {
                        lapRecycler.setLayoutManager(lapLayoutManager);
                    }
                }
            });
            // exporter is assigned inside the posted runnable, so on the frame that creates it,
            // the listener code below can still see null.
            if (exporter == null) {


                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        exporter = new ChipIdAdapter(getApplicationContext(), frameItems);
                        lapRecycler.setAdapter(exporter);
                    }
                });


            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        exporter.refresh();
                    }
                });
            }
        }
        lapList.clear();


        // Restarts at 1 on every rebuild, so section rows are numbered from the top of the current
        // list only.
        int incre = 1;
        for (int j = 0; j < frameItems.size(); j++) {
            if (frameItems.get(j).isSelected()) {
                // Walks chipEntries from last to first and inserts each match at index 0, so
                // lapList keeps chipEntries' order. At every comparison, lapList.get(0) is a real
                // lap because each section row is immediately covered by its lap.
                for (int i = (chipEntries.size()) - 1; i >= 0; i--) {
                    if (frameItems.get(j).getTag().equalsIgnoreCase(chipEntries.get(i).getTag())) {

                        // insert a section row when the route changes
                        if (lapList.size() >= 1) {
                            if (!lapList.get(0).getRoute().equalsIgnoreCase(chipEntries.get(i).getRoute())) {

                                // A section row is added only when the route changes and the new
                                // route, through parseHex, is greater than the head's mode. A
                                // change to a smaller value adds no row.
                                if (parseHex(chipEntries.get(i).getRoute()) > parseHex(lapList.get(0).getMode())) {

                                    SessionDetails sdasdn = new SessionDetails();
                                    sdasdn.setSubtitle(formatLapTime(chipEntries.get(i).getRoute(), lapList.get(0).getMode(), true));
                                    sdasdn.setCount(incre);
                                    sdasdn.setFlagB(true);
                                    lapList.add(0, sdasdn);
                                    incre++;
                                }
                            }
                        }
                        lapList.add(0, chipEntries.get(i));
                    }

                }

                for (int it5 = 0; it5 < lapStats.batchLaps.size(); it5++) {
                    if (frameItems.get(j).getTag().equalsIgnoreCase(lapStats.batchLaps.get(it5).getTag())) {
                        speedView.setText(lapStats.batchLaps.get(it5).getTag() + " " + lapStats.batchLaps.get(it5).getCategory());
                        bestTimeView.setText(lapStats.batchLaps.get(it5).getStartTime() + " BPM");
                        break;
                    }
                }
            }
        }
        if (dataStore == null) {


            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dataStore = new LiveOrderAdapter(LiveActivityNew.this, lapList);
                    lapListView.setAdapter(dataStore);
                }

            });


        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dataStore.notifyDataSetChanged();
                }
            });
        }

        // Any exception here is printed and dropped, including a still-null exporter. The listener
        // is then attached on a later frame. Each call replaces the previous listener.
        try {
        exporter.setOnItemClickListener(new ChipIdAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ChipId item, int index) {

                // Exactly one chip stays selected after a tap: the one at the tapped index.
                for (int i = 0; i < frameItems.size(); i++) {

                    final ChipId it = frameItems.get(i);
                    if (i == index) {
                        it.setSelected(true);
                    } else {
                        it.setSelected(false);
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        exporter.refresh();
                    }
                });

                lapList.clear();
                int incre = 1;
                for (int k = 0; k < frameItems.size(); k++) {

                    if (frameItems.get(k).isSelected()) {
                        for (int i = (chipEntries.size()) - 1; i >= 0; i--) {
                            if (frameItems.get(k).getTag().equalsIgnoreCase(chipEntries.get(i).getTag())) {
                                if (lapList.size() >= 1) {
                                    if (!lapList.get(0).getRoute().equalsIgnoreCase(chipEntries.get(i).getRoute())) {
                                        if (parseHex(chipEntries.get(i).getRoute()) > parseHex(lapList.get(0).getMode())) {
                                            SessionDetails sdasdn = new SessionDetails();

                                            sdasdn.setSubtitle(formatLapTime(chipEntries.get(i).getRoute(), lapList.get(0).getMode(), true));
                                            sdasdn.setCount(incre);
                                            sdasdn.setFlagB(true);
                                            lapList.add(0, sdasdn);
                                            incre++;
                                        }
                                    }
                                }
                                lapList.add(0, chipEntries.get(i));
                            }
                        }
                        for (int it5 = 0; it5 < lapStats.batchLaps.size(); it5++) {
                            if (frameItems.get(k).getTag().equalsIgnoreCase(lapStats.batchLaps.get(it5).getTag())) {
                                speedView.setText(lapStats.batchLaps.get(it5).getTag() + " " + lapStats.batchLaps.get(it5).getCategory());
                                bestTimeView.setText(lapStats.batchLaps.get(it5).getStartTime() + " BPM");
                                break;
                            }
                        }
                    }
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A tap always installs a fresh adapter over the rebuilt lapList instead
                        // of notifying the old one.
                        dataStore = new LiveOrderAdapter(LiveActivityNew.this, lapList);
                        lapListView.setAdapter(dataStore);
                    }

                });
            }


        });
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (broadcastEnabled) {
            // Sends at most four laps. With 7 laps, subList(0, 4) copies the first 4. With 4 or
            // fewer, the live list itself is passed, not a copy.
            broadcastFullScreen("com.example.bluetooth.le.ACTION_DATA_AVAILABLE", lapStats.recentLaps.size() >= 5 ? new ArrayList<SessionDetails>(lapStats.recentLaps.subList(0, 4)) : lapStats.recentLaps);
        }

        if (chipEntries.size() > 0) {

            // Upload only when the list has grown. Example: selectedIndex 3 and a parse of 5
            // entries runs the step once and sets selectedIndex to 5. A later parse of 5 or fewer
            // does nothing.
            if (chipEntries.size() > selectedIndex) {

                // Online with upload enabled: not uploaded and not created goes to
                // submitDuplicatePositions; created, or already uploaded and not syncing, goes to
                // submitSessionCreate. While syncing or offline, the frame is only saved locally.
                if (NetworkUtils.isNetworkAvailable(this) && AppConfig.serverAvailable) {
                    if (!sessionInfo.isUploaded()) {

                        if (!sessionInfo.isCreated()) {

                            submitDuplicatePositions();
                        } else {

                            submitSessionCreate();
                        }
                    } else {
                        if (isSyncing) {
                            saveDuplicateSubmitFrame();


                        } else {

                            submitSessionCreate();
                        }
                    }

                } else {
                    saveDuplicateSubmitFrame();
                }


                selectedIndex = chipEntries.size();
            }
        }
    }


    /**
     * Handles a single-lap frame through chartData. Unlike processLapStatsFrame, it prepends to
     * chipEntries, so the list accumulates across frames and lapList is extended by one lap per
     * frame.
     */
    private void processChartFrame(final String value, String soldarixId) {

        if (containsChipEntry(value)) {
            return;
        }
        NetworkUtils.log("Frame", "" + value);
        bluetoothReady = true;
        final SessionDetails lap = chartData.parseLapFrame(value, findAthleteName(soldarixId), athleteId, athleteGroup, -1, autoSave);
        allLaps = chartData.liveHistory;
        if (lap != null) {


            // Session type "18" takes the round-robin athlete branch below. All other types go
            // through the chip selector and lap list.
            if (!sessionInfo.getSessionType().equalsIgnoreCase("18")) {

                chipEntries.add(0, lap);


                // This is the same list object as chipEntries, not a copy, so the adapter sees
                // later prepends.
                final ArrayList<SessionDetails> snapshot = chipEntries;
                if (snapshot != null && snapshot.size() > 0) {
                    if (currentLapAdapter == null) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                currentLapAdapter = new LiveOrderAdapter2(LiveActivityNew.this, snapshot);
                                currentLapListView.setAdapter(currentLapAdapter);
                            }
                        });


                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                currentLapAdapter.notifyDataSetChanged();
                            }
                        });

                    }
                }


                // The chip check uses the lap just prepended. A new tag adds one selector entry,
                // and the first one added is selected.
                if (chipEntries.size() > 0 && !containsSelectedName(chipEntries.get(0).getTag())) {
                    lapIds.add(chipEntries.get(0).getTag());
                    ChipId drawer2 = new ChipId();
                    drawer2.setTag(chipEntries.get(0).getTag());
                    drawer2.setCategory(chipEntries.get(0).getCategory());

                    if (frameItems.size() == 0) {
                        drawer2.setSelected(true);
                    } else {
                        drawer2.setSelected(false);
                    }
                    frameItems.add(drawer2);


                    Collections.sort(frameItems, new Comparator<ChipId>() {
                        @Override
                        public int compare(ChipId lhs, ChipId rhs) {
                            return (lhs.getCategory().equalsIgnoreCase("")) ? lhs.getTag().compareTo((rhs.getCategory().equalsIgnoreCase("")) ? rhs.getTag() : rhs.getCategory()) : lhs.getCategory().compareTo((rhs.getCategory().equalsIgnoreCase("")) ? rhs.getTag() : rhs.getCategory());
                        }
                    });

                    lapLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (lapRecycler != null) {
                                lapRecycler.setLayoutManager(lapLayoutManager);
                            }
                        }
                    });

                    if (exporter == null) {


                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                exporter = new ChipIdAdapter(getApplicationContext(), frameItems);
                                lapRecycler.setAdapter(exporter);
                            }
                        });


                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                exporter.refresh();
                            }
                        });
                    }
                }

                for (int j = 0; j < frameItems.size(); j++) {
                    if (frameItems.get(j).isSelected()) {

                        // Only a lap whose tag matches the selected chip reaches lapList. Laps for
                        // other chips stay only in chipEntries until a tap rebuilds the list.
                        if (frameItems.get(j).getTag().equalsIgnoreCase(chipEntries.get(0).getTag())) {
                            // Session type "6" never gets section rows. Its laps are listed back
                            // to back.
                            if (!sessionInfo.getSessionType().equalsIgnoreCase("6")) {
                                if (lapList.size() >= 1) {
                                    if (!lapList.get(0).getRoute().equalsIgnoreCase(chipEntries.get(0).getRoute())) {
                                        if (parseHex(chipEntries.get(0).getRoute()) > parseHex(lapList.get(0).getMode())) {


                                            SessionDetails sdasdn = new SessionDetails();

                                            // Passes false as the last argument, where the
                                            // lapStats path passes true.
                                            sdasdn.setSubtitle(formatLapTime(chipEntries.get(0).getRoute(), lapList.get(0).getMode(), false));
                                            sdasdn.setCount(nextSectionId++);
                                            sdasdn.setFlagB(true);
                                            lapList.add(0, sdasdn);

                                        }
                                    }
                                }

                            }
                            lapList.add(0, chipEntries.get(0));


                        }

                    }
                }

                if (dataStore == null) {


                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dataStore = new LiveOrderAdapter(LiveActivityNew.this, lapList);
                            lapListView.setAdapter(dataStore);
                        }
                    });


                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dataStore.notifyDataSetChanged();
                        }
                    });
                }
                try {
                    // Holds the chipEntries list object current at this call, not a copy. A tap
                    // rebuilds lapList from it, so it also reflects laps prepended afterwards to
                    // that same list.
                    final ArrayList<SessionDetails> tempFrames = chipEntries;
                exporter.setOnItemClickListener(new ChipIdAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(ChipId item, int index) {

                        for (int i = 0; i < frameItems.size(); i++) {

                            final ChipId it = frameItems.get(i);
                            if (i == index) {
                                it.setSelected(true);
                            } else {
                                it.setSelected(false);
                            }
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                exporter.refresh();
                            }
                        });

                        lapList.clear();
                        int incre = 1;
                        for (int k = 0; k < frameItems.size(); k++) {

                            if (frameItems.get(k).isSelected()) {
                                for (int i = (tempFrames.size()) - 1; i >= 0; i--) {
                                    if (frameItems.get(k).getTag().equalsIgnoreCase(tempFrames.get(i).getTag())) {
                                        if (!sessionInfo.getSessionType().equalsIgnoreCase("6")) {
                                            if (lapList.size() >= 1) {
                                                if (!lapList.get(0).getRoute().equalsIgnoreCase(tempFrames.get(i).getRoute())) {
                                                    if (parseHex(tempFrames.get(i).getRoute()) > parseHex(lapList.get(0).getMode())) {
                                                        SessionDetails sdasdn = new SessionDetails();

                                                        sdasdn.setSubtitle(formatLapTime(tempFrames.get(i).getRoute(), lapList.get(0).getMode(), false));
                                                        sdasdn.setCount(incre);
                                                        sdasdn.setFlagB(true);
                                                        lapList.add(0, sdasdn);
                                                        incre++;
                                                    }
                                                }
                                            }
                                        }
                                        lapList.add(0, tempFrames.get(i));
                                    }
                                }
                            }
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dataStore = new LiveOrderAdapter(LiveActivityNew.this, lapList);
                                lapListView.setAdapter(dataStore);
                            }

                        });
                    }


                });
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Runs for every accepted lap in these session types, before any broadcast or
                // upload.
                saveLiveLaps();

                if (broadcastEnabled) {
                    broadcastLiveFrame("com.example.bluetooth.le.ACTION_DATA_AVAILABLE", chipEntries.size() >= 5 ? new ArrayList<SessionDetails>(chipEntries.subList(0, 4)) : chipEntries);
                }
                if (chipEntries.size() > 0) {

                        // Same decision table as in processLapStatsFrame, but with no
                        // selectedIndex gate: every accepted lap triggers it.
                        if (NetworkUtils.isNetworkAvailable(this) && AppConfig.serverAvailable) {
                            if (!sessionInfo.isUploaded()) {

                                if (!sessionInfo.isCreated()) {

                                    submitDuplicatePositions();
                                } else {

                                    submitSessionCreate();
                                }
                            } else {
                                if (isSyncing) {
                                    saveDuplicateSubmitFrame();


                                } else {

                                    submitSessionCreate();
                                }
                            }

                        } else {
                            saveDuplicateSubmitFrame();
                        }

                }


            } else {
                // assign the lap to the current athlete and move on to the next one
                int AuthId = sessionInfo.getAthletes().get(athleteIndex).getLapCount();
                // The stored lap count plus one becomes the lap's revision. Example: count 4 gives
                // revision "5", and 5 is written to the database and then to memory.
                int AuthIdIncr = AuthId + 1;
                lap.setRevision(String.valueOf(AuthIdIncr));
                lap.setExtra(sessionInfo.getAthletes().get(athleteIndex).getAthleteId());
                lap.setReference(sessionInfo.getAthletes().get(athleteIndex).getReference());
                lap.setLabel(sessionInfo.getAthletes().get(athleteIndex).getName());

                chipEntries.add(0, lap);
                // Requires at least one athlete in the session. An empty list makes
                // get(athleteIndex) throw.
                database.updateLapCount(sessionInfo.getSessionId(), sessionInfo.getAthletes().get(athleteIndex).getAthleteId(), String.valueOf(AuthIdIncr));
                sessionInfo.getAthletes().get(athleteIndex).setLapCount(AuthIdIncr);
                // Round robin: with 3 athletes the index runs 0, 1, 2, 0. The name shown next is
                // the athlete who gets the following lap.
                if (athleteIndex < sessionInfo.getAthletes().size() - 1) {
                    athleteIndex = athleteIndex + 1;

                } else {
                    athleteIndex = 0;
                }


                // On non-tablets, names of 14 or more characters show their first 14 characters
                // plus "...". A name of exactly 14 characters also gets the suffix.
                if (sessionInfo.getAthletes().get(athleteIndex).getName().length() >= 14 && !getResources().getBoolean(R.bool.is_tablet)) {
                    athleteNameView.setText(sessionInfo.getAthletes().get(athleteIndex).getName().substring(0, 14) + "...");
                } else {
                    athleteNameView.setText(sessionInfo.getAthletes().get(athleteIndex).getName());
                }
                headerView.setText(chipEntries.get(0).getSubtitle());


                if (recentAdapter == null) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            recentAdapter = new LiveStudentFrameAdapter(LiveActivityNew.this, chipEntries);
                            recentLapListView.setAdapter(recentAdapter);
                        }
                    });

                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            recentAdapter.notifyDataSetChanged();
                        }
                    });
                }

                if (chipEntries.size() > 0) {


                    // Uploads or saves the single lap rather than the whole list. The choice
                    // follows the same network, upload and sync flags as the other paths.
                    if (NetworkUtils.isNetworkAvailable(this) && AppConfig.serverAvailable) {
                        if (!sessionInfo.isUploaded()) {

                            if (!sessionInfo.isCreated()) {

                                submitStudentFrame(lap);
                            } else {

                                submitStudentLocalFrame(lap);
                            }
                        } else {
                            if (isSyncing) {
                                saveLap(lap);


                            } else {

                                submitStudentLocalFrame(lap);
                            }
                        }

                    } else {
                        saveLap(lap);
                    }

                }


            }

        }
    }


    private void initializeScreen() {
        setupActionBar(getString(R.string.live), false);
        setupViews();

    }
}
