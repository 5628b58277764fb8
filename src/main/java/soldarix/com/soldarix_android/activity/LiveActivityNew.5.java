package soldarix.com.soldarix_android.activity;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.b_2;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.m;
import soldarix.com.soldarix_android.Ble.SoldarixDevice;
import soldarix.com.soldarix_android.Ble.BleScanner2;
import soldarix.com.soldarix_android.Classes.CustomViewPager;
import soldarix.com.soldarix_android.Classes.ResultListener;
import soldarix.com.soldarix_android.adapter.LiveRankAdapter;
import soldarix.com.soldarix_android.adapter.LiveStudentListAdapter;
import soldarix.com.soldarix_android.adapter.RunAdapter;
import soldarix.com.soldarix_android.fragments.LiveHeaderFragment;
import soldarix.com.soldarix_android.fragments.LiveOrderFragment;
import soldarix.com.soldarix_android.fragments.LiveRankingFragment;
import soldarix.com.soldarix_android.fragments.LiveStudentFrameFragment;
import soldarix.com.soldarix_android.fragments.LiveStudentListFragment;
import soldarix.com.soldarix_android.model.ChipId;
import soldarix.com.soldarix_android.model.SessionDetails;
import soldarix.com.soldarix_android.model.SessionInfo;
import soldarix.com.soldarix_android.model.Athlete;
import soldarix.com.soldarix_android.settings.AppConfig;
import soldarix.com.soldarix_android.settings.NetworkUtils;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Live session screen. It ranks laps for one run or as totals across runs, syncs the session every
 * minute, and drives the device memory download through dialogs.
 */
public class LiveActivityNew extends BaseActivity implements ResultListener {

    private BleScanner2 bleClient;
    public boolean connected = false;

    public static ProgressDialog progressDialog2;
    private b_2 alertDialog2;
    private ProgressDialog connectDialog;
    private Dialog infoDialog;
    private CountDownTimer countdownTimer;

    private String lastSessionId = "";

    public SessionInfo sessionInfo;
    private ArrayList<SessionDetails> lapFrames = new ArrayList<>();
    private ArrayList<ChipId> frameItems = new ArrayList<>();

    private ListView lapList;
    public ExpandableListView detailList;
    private SoldarixDevice bleController;
    private RunAdapter runAdapter;
    public LiveStudentListAdapter clientStore;
    private LiveRankAdapter detailAdapter;

    public TextView chipIdText;
    public ArrayList<Athlete> runs = new ArrayList<>();
    private String firstRunId = "";
    private String athleteGroup = "";
    private int firstHighlight = 0;
    private int overallRunPosition = 0;

    public TextView emptyStateText;
    public boolean multipleSelected = false;
    private boolean downloading = false;
    private Timer timeoutTimer = new Timer();
    private Timer timer;
    private Timer downloadTimer = new Timer();

    public boolean hasCadence = false;

    private ArrayList<SessionDetails> allLaps = new ArrayList<>();


    private class TabPagerAdapter extends m {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        private TabPagerAdapter(androidx.fragment.app.i_2 fragmentManager) {
            super(fragmentManager);
        }

        /**
         * Fragments and titles stay in step by index, so position n has fragment n and title n.
         */
        private void addFragment(Fragment fragment, String title) {
            this.fragments.add(fragment);
            this.titles.add(title);
        }

        @Override
        public int c() {
            return this.fragments.size();
        }


        @Override
        public CharSequence e(int position) {
            return this.titles.get(position);
        }


        @Override
        public Fragment p(int position) {
            return this.fragments.get(position);
        }
    }


    // Syncs the live session every minute while online and the session is not local
    private void startLiveSyncTimer() {
        // The Handler binds to the Looper of the calling thread, so this method needs a thread
        // with a Looper, normally the UI thread. The Timer thread only posts the sync to it.
        Handler handler = new Handler();
        timer = new Timer();
        TimerTask syncTask = new TimerTask() {
            @Override // java.util.TimerTask, java.lang.Runnable
            public void run() {
                handler.post(new Runnable() {
                    @Override // java.lang.Runnable
                    public void run() {
                        // Exceptions are swallowed so one failed sync does not crash the UI
                        // thread; the next tick tries again.
                        try {
                            if (NetworkUtils.isNetworkAvailable(LiveActivityNew.this)
                                    && AppConfig.serverAvailable && !LiveActivityNew.this.sessionInfo.isSessionLocal()) {
                                LiveActivityNew.this.syncLiveSession();
                            }
                        } catch (Exception unused) {
                        }
                    }
                });
            }
        };
        // The first sync runs immediately, then every 60000 ms. Fixed-rate scheduling runs missed
        // ticks back to back if the timer thread falls behind.
        timer.scheduleAtFixedRate(syncTask, 0L, 60000L);
    }


    private void updateRanking() {
        ArrayList<SessionDetails> rankedLaps = new ArrayList<>();
        // With no runs or no laps nothing is rebuilt, and the list keeps its previous adapter.
        if (runs.size() > 0 && allLaps.size() > 0) {
            if (!firstRunId.equalsIgnoreCase("")) {
                // A single run is selected: list its laps
                for (int i = 0; i < allLaps.size(); i++) {
                    if (allLaps.get(i).getRunId().equalsIgnoreCase(firstRunId)) {
                        // Any lap of the selected run with a lap count above 1 sets
                        // multipleSelected. Only the other branch and the run listeners clear it.
                        if (allLaps.get(i).getLapCount() > 1) {
                            multipleSelected = true;
                            emptyStateText.setVisibility(View.VISIBLE);
                        }
                        rankedLaps.add(allLaps.get(i));
                    }
                }
            } else {
                // This assigns allLaps itself rather than a copy, so the sort below reorders
                // allLaps in place and later reads of allLaps see laps ordered by lap count.
                ArrayList<SessionDetails> sortedLaps = allLaps;
                Collections.sort(sortedLaps, new Comparator<SessionDetails>() {
                    @Override
                    public int compare(SessionDetails first, SessionDetails second) {
                        Integer firstCount = first.getLapCount();
                        return Integer.valueOf(second.getLapCount()).compareTo(firstCount);
                    }
                });
                // Ranking across all runs clears the flag set by the single-run branch.
                multipleSelected = false;
                emptyStateText.setVisibility(View.GONE);
                // For every chip, add up its best result of each run
                for (int chip = 0; chip < frameItems.size(); chip++) {
                    double totalTime = 0.0;
                    int totalLaps = 0;
                    for (int run = 0; run < runs.size(); run++) {
                        double bestTime = 0.0;
                        int bestLaps = 0;
                        // For one chip in one run, the lap entry with the most laps wins, and a
                        // tie goes to the shorter time. A run with no matching entry adds 0 laps
                        // and 0.0 seconds, so a chip with no lap in some run still gets a total
                        // row.
                        for (int lap = 0; lap < sortedLaps.size(); lap++) {
                            // A lap counts for this chip only when chip code, athlete name and run
                            // id all match, ignoring case. The same chip under a different athlete
                            // name is a separate row.
                            if (frameItems.get(chip).getChipCode().equalsIgnoreCase(sortedLaps.get(lap).getChipCode())
                                    && frameItems.get(chip).getAthleteName().equalsIgnoreCase(sortedLaps.get(lap).getAthleteName())
                                    && runs.get(run).getId().equalsIgnoreCase(sortedLaps.get(lap).getRunId())) {
                                if (bestLaps != 0) {
                                    if (bestLaps == sortedLaps.get(lap).getLapCount()) {
                                        // same lap count: keep the shorter time
                                        if (!(bestTime > sortedLaps.get(lap).getTime())) {
                                            continue;
                                        }
                                    } else {
                                        if (bestLaps >= sortedLaps.get(lap).getLapCount()) {
                                            continue;
                                        }
                                        bestLaps = sortedLaps.get(lap).getLapCount();
                                    }
                                } else {
                                    bestLaps = sortedLaps.get(lap).getLapCount();
                                }
                                bestTime = sortedLaps.get(lap).getTime();
                            }
                        }
                        totalTime += bestTime;
                        totalLaps += bestLaps;
                    }
                    // The "0.00" pattern has no grouping, so large totals stay plain digits that
                    // parseInt can read. Rounding to hundredths happens before the split, so
                    // 59.996 s becomes "60.00" and shows as 01:00.00. The English locale gives the
                    // "." that the split relies on.
                    DecimalFormat numberFormat = (DecimalFormat) NumberFormat.getNumberInstance(new Locale("en", "UK"));
                    numberFormat.applyPattern("0.00");
                    // Worked example: 3725.456 s formats as "3725.46". That gives hours 3725 /
                    // 3600 = 1, minutes 125 / 60 = 2, seconds 125 % 60 = 5 and hundredths 46,
                    // shown as "01:02:05.46".
                    String[] timeParts = numberFormat.format(totalTime).split("\\.");
                    String hours = String.valueOf(String.format("%1$02d", Integer.valueOf(Integer.parseInt(timeParts[0]) / 3600)));
                    String minutes = String.valueOf(String.format("%1$02d",
                            Integer.valueOf(Integer.parseInt(timeParts[0]) % 3600 / 60)));
                    String seconds = String.valueOf(String.format("%1$02d",
                            Integer.valueOf(Integer.parseInt(timeParts[0]) % 3600 % 60)));
                    String hundredths = String.format("%1$02d", Integer.valueOf(Integer.parseInt(timeParts[1])));
                    StringBuilder builder;
                    // Hours appear only when non-zero, so 65.5 s reads "01:05.50".
                    if (!hours.equalsIgnoreCase("00")) {
                        builder = new StringBuilder();
                        builder.append(hours);
                        builder.append(":");
                    } else {
                        builder = new StringBuilder();
                    }
                    String timeText = builder.append(minutes).append(":").append(seconds).append(".").append(hundredths).toString();
                    SessionDetails total = new SessionDetails();
                    total.setChipCode(frameItems.get(chip).getChipCode());
                    total.setAthleteName(frameItems.get(chip).getAthleteName());
                    total.setTimeText(timeText);
                    // The final sort compares this float time; timeText is only displayed.
                    total.setTime((float) totalTime);
                    total.setLapCount(totalLaps);
                    rankedLaps.add(total);
                }
            }
            // Most laps first, then shortest time
            Collections.sort(rankedLaps, new Comparator<SessionDetails>() {
                @Override
                public int compare(SessionDetails first, SessionDetails second) {
                    Integer firstCount = first.getLapCount();
                    int compareTo = Integer.valueOf(second.getLapCount()).compareTo(firstCount);
                    if (compareTo != 0) {
                        return compareTo;
                    }
                    return Float.valueOf(first.getTime()).compareTo(Float.valueOf(second.getTime()));
                }
            });
            // The adapter is replaced rather than updated, and the list view is touched only on
            // the UI thread.
            runOnUiThread(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    LiveActivityNew.this.detailAdapter = new LiveRankAdapter(LiveActivityNew.this, rankedLaps);
                    LiveActivityNew.this.detailList.setAdapter(LiveActivityNew.this.detailAdapter);
                }
            });
        }
    }


    private void setupListeners() {
        RunAdapter adapter = runAdapter;
        if (adapter != null) {
            adapter.setOnRunClickListener(new RunAdapter.OnRunClickListener() {
                @Override
                public void onRunClick(Athlete athlete, int position) {
                    // Tapping a run makes it the only selected one and sets firstRunId. A
                    // non-empty firstRunId sends updateRanking down the single-run branch.
                    for (int i = 0; i < LiveActivityNew.this.runs.size(); i++) {
                        Athlete run = LiveActivityNew.this.runs.get(i);
                        if (i == position) {
                            run.setSelected(true);
                        } else {
                            run.setSelected(false);
                        }
                    }
                    LiveActivityNew.this.firstRunId = LiveActivityNew.this.runs.get(position).getId();
                    LiveActivityNew.this.firstHighlight = position;
                    LiveActivityNew.this.runAdapter.h();
                    LiveActivityNew.this.multipleSelected = false;
                    LiveActivityNew.this.emptyStateText.setVisibility(View.GONE);
                    LiveActivityNew.this.updateRanking();
                }
            });
            runAdapter.setOnRunSelectListener(new RunAdapter.OnRunSelectListener() {
                @Override
                public void onRunSelect(Athlete athlete, int position) {
                    // the last entry is not selectable
                    if (position != LiveActivityNew.this.runs.size() - 1) {
                        for (int i = 0; i < LiveActivityNew.this.runs.size(); i++) {
                            Athlete run = LiveActivityNew.this.runs.get(i);
                            if (i == position) {
                                run.setActive(true);
                                LiveActivityNew.this.runs.get(i).setSelected(true);
                            } else {
                                run.setActive(false);
                                LiveActivityNew.this.runs.get(i).setSelected(false);
                            }
                        }
                        // Selecting a run also makes it the only active one. athleteGroup and
                        // overallRunPosition record it apart from a later tap.
                        LiveActivityNew.this.athleteGroup = LiveActivityNew.this.runs.get(position).getId();
                        LiveActivityNew.this.firstRunId = LiveActivityNew.this.runs.get(position).getId();
                        LiveActivityNew.this.overallRunPosition = position;
                        LiveActivityNew.this.firstHighlight = position;
                        LiveActivityNew.this.runAdapter.h();
                        LiveActivityNew.this.multipleSelected = false;
                        LiveActivityNew.this.emptyStateText.setVisibility(View.GONE);
                        LiveActivityNew.this.updateRanking();
                        // Laps are fetched only while online and only for a run not yet marked
                        // downloaded. Otherwise the ranking uses the laps already in memory.
                        if (NetworkUtils.isNetworkAvailable(LiveActivityNew.this)
                                && !LiveActivityNew.this.runs.get(position).isDownloaded()) {
                            LiveActivityNew.this.loadRunLaps(athlete.getId());
                        }
                    }
                }
            });
        }
    }


    private void showLapsFoundDialog(final int lapCount) {
        runOnUiThread(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                // Any progress or alert dialog still open is closed, and its countdown cancelled,
                // so the laps dialog does not stack on top.
                if (LiveActivityNew.progressDialog2 != null && LiveActivityNew.progressDialog2.isShowing()) {
                    LiveActivityNew.progressDialog2.dismiss();
                }
                if (LiveActivityNew.this.alertDialog2 != null && LiveActivityNew.this.alertDialog2.isShowing()) {
                    LiveActivityNew.this.alertDialog2.dismiss();
                    if (LiveActivityNew.this.countdownTimer != null) {
                        LiveActivityNew.this.countdownTimer.cancel();
                    }
                }
                b_2.a_2 builder = new b_2.a_2(LiveActivityNew.this);
                View inflate = LayoutInflater.from(LiveActivityNew.this).inflate(com.ch.myfreelap.R.layout.dialog_download_laps, null);
                LiveActivityNew.this.setCustomRegularFont(inflate);
                builder.p(inflate);
                builder.d(false);
                LiveActivityNew.this.infoDialog = builder.a();
                LiveActivityNew.this.infoDialog.requestWindowFeature(1);
                // Dialog.show() can throw when the activity window is gone. The error is ignored,
                // and the dialog is then simply not shown.
                try {
                    LiveActivityNew.this.infoDialog.show();
                } catch (Exception unused) {
                }
                TextView textView = (TextView) inflate.findViewById(com.ch.myfreelap.R.id.textViewDialogMessage);
                if (textView != null) {
                    textView.setText(LiveActivityNew.this.getString(com.ch.myfreelap.R.string.found) + " " + lapCount + " " + LiveActivityNew.this.getString(com.ch.myfreelap.R.string.laps_message));
                }
                Button button = (Button) inflate.findViewById(com.ch.myfreelap.R.id.buttonNewSession);
                Button button2 = (Button) inflate.findViewById(com.ch.myfreelap.R.id.buttonDownload);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override // android.view.View.OnClickListener
                    public void onClick(View view) {
                        LiveActivityNew.this.runOnUiThread(new Runnable() {
                            @Override // java.lang.Runnable
                            public void run() {
                                LiveActivityNew.this.infoDialog.dismiss();
                            }
                        });
                        // This button erases the device memory without downloading it first.
                        LiveActivityNew.this.bleController.sendCommand(SoldarixDevice.Command.cmdEraseMemory);
                    }
                });
                button2.setOnClickListener(new View.OnClickListener() {
                    @Override // android.view.View.OnClickListener
                    public void onClick(View view) {
                        LiveActivityNew.this.infoDialog.dismiss();
                        LiveActivityNew.this.connectDialog = new ProgressDialog(LiveActivityNew.this);
                        LiveActivityNew.this.connectDialog.setMessage(LiveActivityNew.this.getString(com.ch.myfreelap.R.string.downloading));
                        LiveActivityNew.this.connectDialog.setIndeterminate(false);
                        LiveActivityNew.this.connectDialog.setMax(100);
                        LiveActivityNew.this.connectDialog.setProgressStyle(1);
                        LiveActivityNew.this.connectDialog.setCancelable(false);
                        LiveActivityNew.this.connectDialog.show();
                        // The 4000 ms timer starts before cmdGetMemory is sent. When it fires, the
                        // download is treated as finished, whatever the device has sent by then.
                        LiveActivityNew.this.downloadTimer = new Timer();
                        TimerTask timerTask = new TimerTask() {
                            @Override // java.util.TimerTask, java.lang.Runnable
                            public void run() {
                                // This body runs on the Timer thread. Only dismissing
                                // connectDialog and calling onMemoryDownloaded are moved to the UI
                                // thread.
                                LiveActivityNew.this.connected = false;
                                LiveActivityNew.this.invalidateOptionsMenu();
                                if (LiveActivityNew.progressDialog2 != null && LiveActivityNew.progressDialog2.isShowing()) {
                                    LiveActivityNew.progressDialog2.dismiss();
                                }
                                LiveActivityNew.this.downloading = false;
                                LiveActivityNew.this.bleController.disconnect();
                                LiveActivityNew.this.runOnUiThread(new Runnable() {
                                    @Override // java.lang.Runnable
                                    public void run() {
                                        if (LiveActivityNew.this.connectDialog != null && LiveActivityNew.this.connectDialog.isShowing()) {
                                            LiveActivityNew.this.connectDialog.dismiss();
                                        }
                                        LiveActivityNew.this.onMemoryDownloaded();
                                    }
                                });
                                // After five minutes stop the session and close the screen
                                LiveActivityNew.this.timeoutTimer = new Timer();
                                TimerTask timerTask2 = new TimerTask() {
                                    @Override // java.util.TimerTask, java.lang.Runnable
                                    public void run() {
                                        LiveActivityNew.this.bleClient.stopScan();
                                        if (LiveActivityNew.progressDialog2 != null && LiveActivityNew.progressDialog2.isShowing()) {
                                            LiveActivityNew.progressDialog2.dismiss();
                                        }
                                        if (LiveActivityNew.this.alertDialog2 != null && LiveActivityNew.this.alertDialog2.isShowing()) {
                                            LiveActivityNew.this.alertDialog2.dismiss();
                                        }
                                        if (LiveActivityNew.this.countdownTimer != null) {
                                            LiveActivityNew.this.countdownTimer.cancel();
                                        }
                                        LiveActivityNew.this.bleController.disconnect();
                                        if (LiveActivityNew.this.timer != null) {
                                            LiveActivityNew.this.timer.cancel();
                                        }
                                        LiveActivityNew.this.sendLiveState("no");
                                        Intent intent = new Intent();
                                        // The caller receives the session id and both local flags.
                                        // The stop button in the Bluetooth dialog returns the same
                                        // extras.
                                        intent.putExtra("session_id", LiveActivityNew.this.sessionInfo.getSessionId());
                                        intent.putExtra("is_local", LiveActivityNew.this.sessionInfo.isLocal());
                                        intent.putExtra("is_session_local", LiveActivityNew.this.sessionInfo.isSessionLocal());
                                        LiveActivityNew.this.setResult(Activity.RESULT_OK, intent);
                                        LiveActivityNew.this.finish();
                                    }
                                };
                                LiveActivityNew.this.timeoutTimer.schedule(timerTask2, 300000L);
                            }
                        };
                        LiveActivityNew.this.downloadTimer.schedule(timerTask, 4000L);
                        LiveActivityNew.this.bleController.sendCommand(SoldarixDevice.Command.cmdGetMemory);
                    }
                });
                try {
                    LiveActivityNew.this.infoDialog.show();
                } catch (Exception unused2) {
                }
            }
        });
    }


    private void setupPager(CustomViewPager viewPager2) {
        // Pages are fixed when the adapter is built, so hasCadence must be set before this call.
        // Cadence is checked before the category, so a cadence session with category "18" still
        // gets the order and id pages.
        TabPagerAdapter adapter = new TabPagerAdapter(q());
        if (hasCadence) {
            adapter.addFragment(new LiveOrderFragment(), getString(com.ch.myfreelap.R.string.order_title));
            adapter.addFragment(new LiveHeaderFragment(), getString(com.ch.myfreelap.R.string.id_title));

        } else if (sessionInfo.getCategoryCode().equalsIgnoreCase("18")) {
            adapter.addFragment(new LiveStudentFrameFragment(), getString(com.ch.myfreelap.R.string.order_title));
            adapter.addFragment(new LiveStudentListFragment(), getString(com.ch.myfreelap.R.string.atheletes));

        } else {
            adapter.addFragment(new LiveOrderFragment(), getString(com.ch.myfreelap.R.string.order_title));
            adapter.addFragment(new LiveHeaderFragment(), getString(com.ch.myfreelap.R.string.id_title));
            adapter.addFragment(new LiveRankingFragment(), getString(com.ch.myfreelap.R.string.ranking_title));
        }
        viewPager2.setAdapter(adapter);
    }


    private void showBluetoothDialog() {
        b_2.a_2 builder = new b_2.a_2(this);
        // The dialog cannot be cancelled by back or an outside tap, so the user must either turn
        // Bluetooth on or stop recording.
        builder.d(false);
        builder.i(getString(com.ch.myfreelap.R.string.turn_on_bluetooth));
        builder.m(getString(com.ch.myfreelap.R.string.turn_on), new DialogInterface.OnClickListener() {
            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                Intent intent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
                // The outcome of the enable request comes back under request code 2.
                LiveActivityNew.this.startActivityForResult(intent, 2);
            }
        });
        builder.k(getString(com.ch.myfreelap.R.string.stop_recording), new DialogInterface.OnClickListener() {
            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialogInterface, int i) {
                // Stopping cancels the live sync timer and sends live state "no" before finishing
                // with RESULT_OK.
                dialogInterface.dismiss();
                if (LiveActivityNew.this.timer != null) {
                    LiveActivityNew.this.timer.cancel();
                }
                LiveActivityNew.this.connected = false;
                LiveActivityNew.this.sendLiveState("no");
                Intent intent = new Intent();
                intent.putExtra("session_id", LiveActivityNew.this.sessionInfo.getSessionId());
                intent.putExtra("is_local", LiveActivityNew.this.sessionInfo.isLocal());
                intent.putExtra("is_session_local", LiveActivityNew.this.sessionInfo.isSessionLocal());
                LiveActivityNew.this.setResult(Activity.RESULT_OK, intent);
                LiveActivityNew.this.finish();
            }
        });
        try {
            builder.a().show();
        } catch (Exception unused) {
        }
    }


}
