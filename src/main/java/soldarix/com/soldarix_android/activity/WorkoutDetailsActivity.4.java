package soldarix.com.soldarix_android.activity;

import android.app.ProgressDialog;
import android.os.Environment;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.ch.myfreelap.R;
import soldarix.com.soldarix_android.Ble.GattController;
import soldarix.com.soldarix_android.Classes.DebugLog;
import soldarix.com.soldarix_android.Classes.FxSwimDownloadTask;
import soldarix.com.soldarix_android.Classes.LapProcessor;
import soldarix.com.soldarix_android.Classes.LapFrameDecoder;
import soldarix.com.soldarix_android.Classes.LapDecoder;
import soldarix.com.soldarix_android.model.LapRecord;
import soldarix.com.soldarix_android.model.SessionDetails;
import soldarix.com.soldarix_android.model.SessionInfo;
import soldarix.com.soldarix_android.model.GroupMember2;
import soldarix.com.soldarix_android.model.RosterEntry;
import soldarix.com.soldarix_android.settings.NetworkUtils;
import soldarix.com.soldarix_android.settings.AppConfig;
import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;

/**
 * Shows one workout session: its header, the decoded laps, and the empty-state messages when there
 * are no frames.
 */
public class WorkoutDetailsActivity extends BaseActivity implements AdapterView.OnItemSelectedListener, View.OnClickListener {

    private RecyclerView sessionRecycler, lapRecycler, frameRecycler;
    private TextView subtitleView, titleView, dateView, timeView;
    private TextView altEmptyView, durationView;
    private LapDecoder dataParser;
    private LapFrameDecoder deviceHelper;
    private ProgressDialog progressDialog2;
    private ImageView deleteFramesIcon, deleteStudentFramesIcon, chartRightImage, fullScreenIcon;
    private View contentView, athleteHeaderView, dividerView, dataPanel;
    private LinearLayout chartLayout, actionLayout2, athleteListLayout, detailsHeader;
    private LapProcessor fxSwimCalculator;
    private RecyclerView framesRecycler;
    private Spinner sessionSpinner;
    private ProgressDialog loadingDialog;
    private TextView emptyText;
    private GattController gattController;
    private String filterValue="",autoStartFlag = "false",sortKey="";
    private String sessionId = "";
    public boolean isDemoMode=false;
    private ArrayList<SessionDetails> allLaps = new ArrayList<>(), lapRecords = new ArrayList<>();
    private SessionInfo sessionDetails = new SessionInfo();
    public SessionInfo workout;
    public boolean hasDeviceInfo=false;
    private int frameSequence;
    private int selectedSessionIndex = 0;
    private ArrayList<SessionDetails> activeLaps = new ArrayList<>();
    private Timer refreshTimer,pollTimer;
    private boolean canCallApi = true;
    private ArrayList chartPoints = new ArrayList();
    private ArrayList chartSeries = new ArrayList();
    private ArrayList chartSeriesW = new ArrayList();
    private Animation blinkAnim;
    public boolean autoRefreshEnabled = true;
    private ArrayList<GroupMember2> deviceList = new ArrayList<>();
    private int maxRetries = 3;
    private String excelFileName = "";
    private boolean firstLoad3 = true;

    /**
     * Builds the workout from the stored session and its frames, sets up the header, then decodes
     * laps on a background thread. sessionId must be numeric, or parseInt throws before anything
     * is shown.
     */
    public void populateWorkoutDetails() {

        final ArrayList<LapRecord> laps = database.getSessionFrames(Integer.parseInt(sessionId));
        DebugLog.log("Frame Size1 "+laps.size());

        workout = new SessionInfo();
        workout.setSessionId(sessionDetails.getSessionId());
        workout.setSessionName(sessionDetails.getSessionName());
        workout.setRuns(sessionDetails.getRuns());
        workout.setVersion(sessionDetails.getVersion());
        workout.setImei(sessionDetails.getImei());
        workout.setSportId(sessionDetails.getSportId());
        workout.setSportName(sessionDetails.getSportName());
        workout.setSportIcon(sessionDetails.getSportIcon());
        workout.setNoAthletes(sessionDetails.getNoAthletes());
        workout.setDate(sessionDetails.getDate());
        workout.setTime(sessionDetails.getTime());
        workout.setSessionOpen(sessionDetails.getSessionOpen());
        workout.setDescription(sessionDetails.getDescription());
        workout.setStartList(sessionDetails.getStartList());
        workout.setDistance(sessionDetails.getDistance());
        workout.setShared(sessionDetails.isShared());
        workout.setWatch(sessionDetails.getWatch());
        workout.setExported(sessionDetails.isExported());
        workout.setUserId(sessionDetails.getUserId());
        workout.setOldUser(sessionDetails.getOldUser());
        workout.setLive(sessionDetails.getLive());
        workout.setBleDeviceType(sessionDetails.getBleDeviceType());
        workout.setOwner(sessionDetails.getOwner());
        workout.setS3Paths(sessionDetails.getS3Paths());
        workout.setMembers(database.getSessionMembers(sessionDetails.getSessionId()));

        // Frames are copied into new LapRecord objects with the session id as a string, so the
        // workout does not share the records returned by the database.
        ArrayList<LapRecord> frames = new ArrayList<>();
        for(int i=0;i<laps.size();i++) {
            LapRecord frame = new LapRecord();
            frame.setId(laps.get(i).getId());
            frame.setSessionId(String.valueOf(laps.get(i).getSessionId()));
            frame.setFrame(laps.get(i).getFrame());
            frame.setFrameNo(laps.get(i).getFrameNo());
            frame.setTimestamp(laps.get(i).getTimestamp());
            frame.setDate(laps.get(i).getDate());
            frame.setChipId(laps.get(i).getChipId());
            frame.setLapNumber(laps.get(i).getLapNumber());
            frame.setDeviceName(laps.get(i).getDeviceName());
            frame.setRevision(laps.get(i).getRevision());
            frames.add(frame);
        }
        DebugLog.log("Frame Size2 "+frames.size());
        workout.setFrames(frames);
        DebugLog.log("Frame Size3 "+workout.getFrames().size());


        if(isDemoMode) {

            if(workout.getDevices().size()>0) {
                if (NetworkUtils.isNetworkAvailable(WorkoutDetailsActivity.this)) {

                    // One download task starts per device. Only the last one gets true for its
                    // final flag. Turning off autoRefreshEnabled stops any tasks not yet started.
                    for(int i=0;i<workout.getDevices().size();i++) {
                        if(autoRefreshEnabled) {
                            new FxSwimDownloadTask(WorkoutDetailsActivity.this, workout.getDevices().get(i).getDeviceId(), sessionId, (i == workout.getDevices().size() - 1)).execute();
                        }
                    }

                } else {
                    autoRefreshEnabled = false;
                }
            } else {
                // With no devices, cached FxSwimData files for this session are removed. Only
                // files directly inside the folder are deleted.
                File deleteFile = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), getString(R.string.app_name) + File.separator + "FxSwimData" + File.separator + sessionId);
                if (deleteFile.exists() && deleteFile.isDirectory()) {
                    String[] children = deleteFile.list();
                    for (int i = 0; i < children.length; i++) {
                        new File(deleteFile, children[i]).delete();
                    }
                }
                autoRefreshEnabled = false;
            }

        } else {
            autoRefreshEnabled = false;
        }


        if(workout.getLive().equalsIgnoreCase("yes")) {
                fullScreenIcon.setVisibility(View.VISIBLE);
                fullScreenIcon.startAnimation(blinkAnim);
        } else {
                fullScreenIcon.setVisibility(View.GONE);
                fullScreenIcon.clearAnimation();
        }

        titleView.setText(workout.getSessionName());

        SimpleDateFormat readFmt, format2, format3;
        String dateStr3 = "";

        // The stored date and start time are read in GMT unless the user is an old user, in which
        // case the device zone is used. They are then shown in the device zone.
        if (AppConfig.timeFormat.equalsIgnoreCase("12")) {
            format2 = new SimpleDateFormat("yyyy-MM-dd hh:mm a", Locale.US);
            format2.setTimeZone(TimeZone.getDefault());
            readFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            if(workout.getOldUser().equalsIgnoreCase("no")) {
                readFmt.setTimeZone(TimeZone.getTimeZone("GMT"));
            }
            Date date=null;
            try {
                date = readFmt.parse(workout.getDate() + " " + workout.getStartTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // After formatting, split index 0 is the date, 1 is the clock time and, in 12-hour
            // mode, 2 is the AM/PM marker that Locale.US produces.
            dateView.setText(format2.format(date).split(" ")[0]);

            dateStr3 = format2.format(date).split(" ")[1] + " " + format2.format(date).split(" ")[2];
        } else {
            format3 = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
            format3.setTimeZone(TimeZone.getDefault());
            readFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            if(workout.getOldUser().equalsIgnoreCase("no")) {
                readFmt.setTimeZone(TimeZone.getTimeZone("GMT"));
            }
            Date date=null;
            try {
                date = readFmt.parse(workout.getDate() + " " + workout.getStartTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            dateView.setText(format3.format(date).split(" ")[0]);
            dateStr3 = format3.format(date).split(" ")[1];
        }

        timeView.setText(dateStr3);

        setSportHeader(workout.getSportName(),true);

        // A device id that is empty or "0" counts as no device info.
        if(workout.getDevice()!=null && !workout.getDevice().getId().equalsIgnoreCase("") && !workout.getDevice().getId().equalsIgnoreCase("0")) {
            hasDeviceInfo = true;
        } else {
            hasDeviceInfo = false;
        }

        // A session that is not live gets no more refresh or polling, so both timers are
        // cancelled.
        if(workout.getLive().equalsIgnoreCase("no")) {


            if(refreshTimer!=null) {
                refreshTimer.cancel();
            }
            if(pollTimer!=null) {
                pollTimer.cancel();
            }

        }

        if(workout.getFrames().size()>0) {
            lapRecycler.setVisibility(View.VISIBLE);
            actionLayout2.setVisibility(View.VISIBLE);
        } else {
            lapRecycler.setVisibility(View.GONE);
            actionLayout2.setVisibility(View.GONE);
        }

        // Sport 18 lists athletes and maps frames to them by device name, instead of building one
        // lap sequence.
        if(workout.getSportId().equalsIgnoreCase("18")) {
            showAthletes();
        }


        // Decoders are built only while firstLoad3 is true. Later calls reuse the same instances
        // and whatever laps they have already accumulated.
        if(firstLoad3) {
            fxSwimCalculator = new LapProcessor(this, false, "");
            deviceHelper = new LapFrameDecoder(this, false, workout.getSportId());
            dataParser = new LapDecoder(false, workout.getSportId(), new ArrayList<>());
        }

        if(workout.getFrames().size()>0) {
            // Decoding runs on a worker thread, so lapRecords, activeLaps and allLaps are written
            // from that thread and not the UI thread.
            Thread thread = new Thread(new Runnable() {


                @Override
                public void run() {
                    if (!workout.getSportId().equalsIgnoreCase("18")) {

                        for (int j = 0; j < workout.getFrames().size(); j++) {
                            // frames already handled are skipped
                            if (!isFrameHandled(workout.getFrames().get(j).getFrame())) {
                                SessionDetails lapTemp;
                                if (workout.getImported().equalsIgnoreCase("false")) {
                                    if (workout.getBleDeviceType().equalsIgnoreCase("relay")) {

                                        // Integer.parseInt throws on an empty or non-numeric lap
                                        // number, and that stops decoding of every later frame.
                                        lapTemp = dataParser.decodeFrame(workout.getFrames().get(j).getFrame(), workout.getFrames().get(j).getFrameNo(), (workout.getDevice() != null) ? workout.getDevice().getId() : "", workout.getFrames().get(j).getChipId(), Integer.parseInt(workout.getFrames().get(j).getLapNumber()));
                                        if (lapTemp != null) {
                                            lapRecords.add(lapTemp);
                                        }
                                        // activeLaps refers to the decoder's own list rather than
                                        // a copy, so it reflects every lap that decoder has
                                        // gathered so far.
                                        activeLaps = dataParser.lapList;

                                    } else if (workout.getBleDeviceType().equalsIgnoreCase("fxchipBLE")) {
                                        lapTemp = deviceHelper.decodeFrame(workout.getFrames().get(j).getFrame(), workout.getFrames().get(j).getFrameNo(), (workout.getDevice() != null) ? workout.getDevice().getId() : "", workout.getFrames().get(j).getChipId(), Integer.parseInt(workout.getFrames().get(j).getLapNumber()), false);
                                        if (lapTemp != null) {
                                            lapRecords.add(lapTemp);
                                        }
                                        activeLaps = deviceHelper.lapList;
                                    } else if (workout.getBleDeviceType().equalsIgnoreCase("fxSwim")) {
                                        // The fxSwim processor returns the whole lap list, which
                                        // replaces lapRecords. The relay and fxchipBLE branches
                                        // instead append one lap per frame.
                                        lapRecords = fxSwimCalculator.parseFrame(workout.getFrames().get(j).getFrame(), workout.getFrames().get(j).getFrameNo(), (workout.getDevice() != null) ? workout.getDevice().getId() : "", Integer.parseInt(workout.getFrames().get(j).getLapNumber()), false);
                                        allLaps = fxSwimCalculator.recentLaps;
                                    }
                                } else {
                                    if (workout.getBleDeviceType().equalsIgnoreCase("fxchipBLE")) {
                                        // Imported frames are decoded without frame number, device
                                        // id or chip id, with lap -1. Relay has no imported path
                                        // here.
                                        lapTemp = deviceHelper.decodeFrame(workout.getFrames().get(j).getFrame(), "", "", "", -1, false);
                                        if (lapTemp != null) {
                                            lapRecords.add(lapTemp);
                                        }
                                        activeLaps = deviceHelper.lapList;
                                    } else if (workout.getBleDeviceType().equalsIgnoreCase("fxSwim")) {
                                        lapRecords = fxSwimCalculator.parseFrame(workout.getFrames().get(j).getFrame(), "", "", -1, false);
                                        allLaps = fxSwimCalculator.recentLaps;
                                    }
                                }
                            }
                        }

                        loadSessionFiles();

                    } else if (workout.getAthletes().size() > 0) {
                        // Sport 18 starts from an empty list and decodes every frame again,
                        // without the handled-frame check. Frames that fail to decode, or that
                        // come from an unsupported device type, are skipped.
                        lapRecords = new ArrayList<>();
                        DebugLog.log("Frame Size5 " + workout.getFrames().size());
                        for (int j = 0; j < workout.getFrames().size(); j++) {
                            SessionDetails lapTemp;
                            if (workout.getImported().equalsIgnoreCase("false")) {
                                if (workout.getBleDeviceType().equalsIgnoreCase("relay")) {

                                    lapTemp = dataParser.decodeFrame(workout.getFrames().get(j).getFrame(), workout.getFrames().get(j).getFrameNo(), (workout.getDevice() != null) ? workout.getDevice().getId() : "", "", -1);
                                    if (lapTemp == null) {
                                        continue;
                                    }

                                } else if (workout.getBleDeviceType().equalsIgnoreCase("fxchipBLE")) {

                                    lapTemp = deviceHelper.decodeFrame(workout.getFrames().get(j).getFrame(), workout.getFrames().get(j).getFrameNo(), (workout.getDevice() != null) ? workout.getDevice().getId() : "", "", -1, false);
                                    DebugLog.log("Calculation");
                                    if (lapTemp == null) {
                                        continue;
                                    }
                                    DebugLog.log("Calculation  Not Null");
                                } else {
                                    continue;
                                }
                            } else {

                                if (!workout.getBleDeviceType().equalsIgnoreCase("fxchipBLE")) {
                                    continue;
                                }
                                lapTemp = deviceHelper.decodeFrame(workout.getFrames().get(j).getFrame(), "", "", "", -1, false);
                                if (lapTemp == null) {
                                    continue;
                                }
                            }

                            // Each lap is tied to an athlete through the device name on its frame.
                            // A lookup that returns null would fail on the next calls.
                            RosterEntry deviceDetails = findDeviceByName(workout.getFrames().get(j).getDeviceName());
                            lapTemp.setRevision(workout.getFrames().get(j).getRevision());
                            lapTemp.setExtra(workout.getFrames().get(j).getDeviceName());
                            lapTemp.setAthleteId(deviceDetails.getAthleteId());
                            lapTemp.setLabel(deviceDetails.getLabel());
                            lapRecords.add(lapTemp);

                        }

                        updateFrameListView();

                    } else if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
            });
            thread.start();
        } else {

            sessionSpinner.setVisibility(View.GONE);
            deleteFramesIcon.setVisibility(View.GONE);
            deleteStudentFramesIcon.setVisibility(View.GONE);
            sessionRecycler.setVisibility(View.GONE);
            detailsHeader.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
            framesRecycler.setVisibility(View.GONE);
            chartLayout.setVisibility(View.GONE);
            altEmptyView.setVisibility(View.VISIBLE);
            frameRecycler.setVisibility(View.GONE);
            durationView.setVisibility(View.VISIBLE);

            // The server reports frames but none are stored locally. This is shown as a
            // connectivity problem or a server problem, depending on the network.
            if(Integer.parseInt(workout.getFrameCount())>0) {

                if (!NetworkUtils.isNetworkAvailable(this)){
                    emptyText.setText(getString(R.string.switch_on_internet));
                    durationView.setText(getString(R.string.switch_on_internet));
                } else {
                    emptyText.setText(getString(R.string.server_down));
                    durationView.setText(getString(R.string.server_down));
                }


            } else {
                emptyText.setText(getString(R.string.no_frames_available));
                durationView.setText(getString(R.string.no_frames_available));
            }

            if(isDemoMode) {
                loadSessionFiles();
            } else {
                if(loadingDialog!=null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // Re-enables API calls once this load has finished without frames.
                canCallApi = true;
            }

        }

    }

    /**
     * Appends every stored frame to the workout without clearing it first, so each call adds all
     * frames again.
     */
    public void loadFrames() {
        final ArrayList<LapRecord> frames = database.getSessionFrames(Integer.parseInt(sessionId));
        for(int i=0;i<frames.size();i++) {
            LapRecord frame = new LapRecord();
            frame.setId(frames.get(i).getId());
            frame.setSessionId(String.valueOf(frames.get(i).getSessionId()));
            frame.setFrame(frames.get(i).getFrame());
            frame.setFrameNo(frames.get(i).getFrameNo());
            frame.setTimestamp(frames.get(i).getTimestamp());
            frame.setDate(frames.get(i).getDate());
            frame.setLapNumber(String.valueOf(frames.get(i).getLapNumber()));
            frame.setChipId(frames.get(i).getChipId());
            frame.setDeviceName(frames.get(i).getDeviceName());
            frame.setRevision(frames.get(i).getRevision());
            workout.getFrames().add(frame);
        }

        // Frames are sorted by numeric lap number only when no sort key is set and the sport is
        // not 18.
        if((sortKey.equalsIgnoreCase("")) && !workout.getSportId().equalsIgnoreCase("18")){
            Collections.sort(workout.getFrames(), new Comparator<LapRecord>() {
                @Override
                public int compare(LapRecord object1, LapRecord object2) {

                    // A null or empty lap number compares equal to anything. Collections.sort is
                    // stable, so such frames keep their load order relative to their equals. A
                    // non-numeric lap number throws.
                    if(object1.getLapNumber()!=null && object2.getLapNumber()!=null && !object1.getLapNumber().equalsIgnoreCase("") && !object2.getLapNumber().equalsIgnoreCase("")) {
                        return Integer.valueOf(Integer.parseInt(object1.getLapNumber())).compareTo(Integer.parseInt((object2.getLapNumber())));
                    } else {
                        return 0;
                    }
                }
            });
        }

    }

    public String formatSplitDifference(String i, String j) {
        // The English-language locale with pattern "0.00" keeps a point as the separator and
        // always prints two decimals, so other device locales cannot change the output.
        DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getNumberInstance(new Locale("en", "UK"));
        decimalFormat.applyPattern("0.00");
        // The frame difference is divided by 9.93 in demo mode and by 10.24 otherwise, narrowed to
        // float, then divided by 100. For example, a difference of 1024 outside demo mode gives
        // 1024 / 10.24 = 100, then 1.00. In demo mode, 993 gives 1.00, and the 2.5 offset below
        // makes it -1.50.
        double result = (float)((parseHex(i) - parseHex(j))/((isDemoMode)?9.93:10.24));
        double finalResult3 =  (result/100);
        return decimalFormat.format((isDemoMode)?(finalResult3 - 2.5):finalResult3);
    }

    static class DeviceViewHolder {
        TextView labelView,valueText;
    }

}
