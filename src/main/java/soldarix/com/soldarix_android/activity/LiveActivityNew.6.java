package soldarix.com.soldarix_android.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.m;
import com.ch.myfreelap.R;
import com.google.gson.Gson;
import soldarix.com.soldarix_android.Ble.BleDeviceInfo;
import soldarix.com.soldarix_android.Ble.BleScanner2;
import soldarix.com.soldarix_android.Ble.BleScanner3;
import soldarix.com.soldarix_android.Ble.SoldarixDevice;
import soldarix.com.soldarix_android.Classes.LapProcessor;
import soldarix.com.soldarix_android.Classes.ResultListener;
import soldarix.com.soldarix_android.model.BatteryReport;
import soldarix.com.soldarix_android.model.ChipId;
import soldarix.com.soldarix_android.model.DeviceStatus;
import soldarix.com.soldarix_android.model.FrameEntry;
import soldarix.com.soldarix_android.model.FrameRecord;
import soldarix.com.soldarix_android.model.LapRecord;
import soldarix.com.soldarix_android.model.SessionDetails;
import soldarix.com.soldarix_android.model.SessionInfo;
import soldarix.com.soldarix_android.settings.NetworkUtils;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * This activity runs a live timing session. It finds and reconnects to a relay over BLE, and on
 * stop it reports per-chip status and saves frames to the local database.
 */
public class LiveActivityNew extends BaseActivity implements ResultListener {
    public static ProgressDialog progressDialog2;
    private LapProcessor lapStats;
    private ProgressDialog progressDialog;
    public SessionInfo sessionInfo;
    private View rootView;
    public TextView chipIdText;
    public TextView headerView;
    private BleScanner2 bleClient;
    private int retryCount;
    private Timer pollTimer;
    private Dialog helpDialog;
    private AlertDialog alertDialog2;
    private DeviceListAdapter deviceAdapter;
    private String bleAddress;
    private CountDownTimer countdownTimer;
    private SoldarixDevice bleController;
    private BleScanner3 bleConnection;
    public boolean connected = false;
    private String lastSessionId = "";
    private ArrayList<BleDeviceInfo> foundDevices = new ArrayList<>();
    private ArrayList<ChipId> frameItems = new ArrayList<>();
    private ArrayList<String> deviceIds = new ArrayList<>();
    private String athleteGroup = "";
    private String formatName = "";
    public boolean hasGps = false;
    public boolean hasHeartRate = false;
    public boolean hasCadence = false;
    private ArrayList<SessionDetails> chipEntries = new ArrayList<>();
    private String sessionJson = "";

    /**
     * fragments and titles are parallel lists that only addFragment fills, so index i always gives
     * a fragment together with its title.
     */
    private class ViewPagerAdapter extends m {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        private ViewPagerAdapter(androidx.fragment.app.i_2 fragmentManager) {
            super(fragmentManager);
        }

        private void addFragment(Fragment fragment, String title) {
            this.fragments.add(fragment);
            this.titles.add(title);
        }

        @Override
        public int c() {
            // The page count is the number of added fragments.
            return this.fragments.size();
        }

        @Override
        public CharSequence e(int position) {
            // position must be below the count, or get throws IndexOutOfBoundsException.
            return this.titles.get(position);
        }

        @Override
        public Fragment p(int position) {
            return this.fragments.get(position);
        }
    }

    // Counts down before scanning for the relay again; cancelling ends the live session.
    private void showRelayReconnectDialog() {
        // Any dialog still showing is closed and its countdown cancelled first. Otherwise two
        // timers could both reach onFinish and start two reconnect scans.
        if (this.alertDialog2 != null && this.alertDialog2.isShowing()) {
            this.alertDialog2.dismiss();
            if (this.countdownTimer != null) {
                this.countdownTimer.cancel();
            }
        }
        // The dialog cannot be cancelled by back or an outside tap. Only the cancel button or the
        // countdown ends it.
        this.alertDialog2 = new AlertDialog.Builder(this).create();
        this.alertDialog2.setMessage(getString(R.string.warning_message_relay_reconnection) + " " + "10" + " " + getString(R.string.seconds));
        this.alertDialog2.setCancelable(false);
        this.alertDialog2.setButton(-2, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LiveActivityNew.this.alertDialog2.dismiss();
                if (LiveActivityNew.this.countdownTimer != null) {
                    LiveActivityNew.this.countdownTimer.cancel();
                }
                // Cancelling the reconnect ends the session. The device is disconnected and
                // polling stopped before the result is returned.
                LiveActivityNew.this.bleController.disconnect();
                if (LiveActivityNew.this.pollTimer != null) {
                    LiveActivityNew.this.pollTimer.cancel();
                }
                LiveActivityNew.this.sendLiveState("no");
                Intent intent = new Intent();
                intent.putExtra("session_id", LiveActivityNew.this.sessionInfo.getSessionId());
                intent.putExtra("is_local", LiveActivityNew.this.sessionInfo.isLocal());
                intent.putExtra("is_session_local", LiveActivityNew.this.sessionInfo.isSessionLocal());
                // -1 is RESULT_OK. The caller receives the session id and both locality flags to
                // reopen or sync the session.
                LiveActivityNew.this.setResult(-1, intent);
                LiveActivityNew.this.finish();
            }
        });
        // A failure to show the dialog is only logged, and the countdown below still starts.
        if (this.alertDialog2 != null && !this.alertDialog2.isShowing()) {
            try {
                this.alertDialog2.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The remaining time is shown as millisUntilFinished / 1000, truncated. For example, 9500
        // ms shows 9, so the text counts down from about ten seconds.
        this.countdownTimer = new CountDownTimer(11000, 1000) {
            @Override
            public void onFinish() {
                if (LiveActivityNew.this.alertDialog2 != null && LiveActivityNew.this.alertDialog2.isShowing()) {
                    LiveActivityNew.this.alertDialog2.dismiss();
                }
                if (LiveActivityNew.this.countdownTimer != null) {
                    LiveActivityNew.this.countdownTimer.cancel();
                }
                // progressDialog2 is static and shared. The reconnect scan timeout dismisses it,
                // so it has to be assigned before reconnectToRelay starts.
                LiveActivityNew.progressDialog2 = new ProgressDialog(LiveActivityNew.this);
                LiveActivityNew.progressDialog2.setMessage(LiveActivityNew.this.getString(R.string.connecting));
                LiveActivityNew.progressDialog2.setIndeterminate(false);
                LiveActivityNew.progressDialog2.setCancelable(false);
                LiveActivityNew.progressDialog2.show();
                LiveActivityNew.this.reconnectToRelay();
            }

            @Override
            public void onTick(long millisUntilFinished) {
                LiveActivityNew.this.alertDialog2.setMessage(LiveActivityNew.this.getString(R.string.warning_message_relay_reconnection) + " " + (millisUntilFinished / 1000) + " " + LiveActivityNew.this.getString(R.string.seconds));
            }
        }.start();
    }

    private void startInitialScan() {
        this.bleClient = new BleScanner2(getApplicationContext(), this.foundDevices);
        this.bleClient.setFilterMode(3);
        this.bleClient.setFactory(new BleScanner2.ScanResultFactory() {
            @Override
            public BleDeviceInfo create(Context context, String name, String address, int rssi, byte[] advert) {
                return new BleDeviceInfo(name, address, rssi, advert);
            }
        });
        this.bleClient.setTimeoutListener(new BleScanner2.OnTimeoutListener() {
            @Override
            public void onTimeout() {
                LiveActivityNew.this.bleClient.stopScan();
                // No device was found by the initial scan, so the session goes live at once. The
                // screen is kept on, the poll timer is started and the swim scan begins. The live
                // state is sent only when a network is available.
                if (LiveActivityNew.this.foundDevices.size() == 0) {
                    if (LiveActivityNew.this.progressDialog != null && LiveActivityNew.this.progressDialog.isShowing()) {
                        LiveActivityNew.this.progressDialog.dismiss();
                    }
                    LiveActivityNew.this.rootView.setKeepScreenOn(true);
                    LiveActivityNew.this.connected = true;
                    LiveActivityNew.this.invalidateOptionsMenu();
                    if (NetworkUtils.isNetworkAvailable(LiveActivityNew.this)) {
                        LiveActivityNew.this.sendLiveState("yes");
                    }
                    LiveActivityNew.this.startPollTimer();
                    LiveActivityNew.this.startBleScanSwim();
                    return;
                }
                if (LiveActivityNew.this.progressDialog != null && LiveActivityNew.this.progressDialog.isShowing()) {
                    LiveActivityNew.this.progressDialog.dismiss();
                }
                // If more than one device was found, the user has to choose one. If exactly one
                // was found, it is connected directly, with lastSessionId cleared first.
                if (LiveActivityNew.this.foundDevices.size() > 1) {
                    LiveActivityNew.this.showScanDialogForStart();
                } else {
                    if (LiveActivityNew.this.bleClient != null) {
                        LiveActivityNew.this.bleClient.stopScan();
                    }
                    LiveActivityNew.this.bleAddress = LiveActivityNew.this.foundDevices.get(0).getAddress();
                    LiveActivityNew.this.lastSessionId = "";
                    LiveActivityNew.this.connectToDevice(LiveActivityNew.this.bleAddress);
                    LiveActivityNew.progressDialog2 = new ProgressDialog(LiveActivityNew.this);
                    LiveActivityNew.progressDialog2.setMessage(LiveActivityNew.this.getString(R.string.send_start_list));
                    LiveActivityNew.progressDialog2.setIndeterminate(false);
                    LiveActivityNew.progressDialog2.setCancelable(false);
                    LiveActivityNew.progressDialog2.show();
                }
                // Whichever branch ran, the help dialog, if present, switches to the LED selection
                // title and hides its spinner; 8 is View.GONE.
                if (LiveActivityNew.this.helpDialog != null) {
                    TextView dialogTitle = (TextView) LiveActivityNew.this.helpDialog.findViewById(R.id.dialogTitle);
                    if (dialogTitle != null) {
                        dialogTitle.setText(LiveActivityNew.this.getString(R.string.select_led));
                    }
                    ProgressBar progressBar = (ProgressBar) LiveActivityNew.this.helpDialog.findViewById(R.id.progressBar);
                    if (progressBar != null) {
                        progressBar.setVisibility(8);
                    }
                }
            }
        });
        this.bleClient.setResultListener(new BleScanner2.ScanResultListener() {
            @Override
            public void onResult(BleDeviceInfo result, int seq, byte[] advert) {
                LiveActivityNew.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        });
        this.bleClient.startScan(5000);
    }

    private void scanForRelays() {
        this.bleClient = new BleScanner2(getApplicationContext(), this.foundDevices);
        this.bleClient.setFilterMode(1);
        this.bleClient.setFactory(new BleScanner2.ScanResultFactory() {
            @Override
            public BleDeviceInfo create(Context context, String name, String address, int rssi, byte[] advert) {
                return new BleDeviceInfo(name, address, rssi, advert);
            }
        });
        this.bleClient.setTimeoutListener(new BleScanner2.OnTimeoutListener() {
            @Override
            public void onTimeout() {
                LiveActivityNew.this.bleClient.stopScan();
                // retryCount is set to 3 before the first scan. This allows three 4000 ms scans,
                // about 12 s, before the result is judged; earlier timeouts just restart the scan.
                LiveActivityNew.this.retryCount = LiveActivityNew.this.retryCount - 1;
                if (LiveActivityNew.this.retryCount == 0) {
                    // After the last retry, an empty result closes the dialog with a toast.
                    // Otherwise the dialog stays open so the user can pick a relay.
                    if (LiveActivityNew.this.foundDevices.size() == 0) {
                        LiveActivityNew.this.dismissDialogDelayed();
                        NetworkUtils.showToast(LiveActivityNew.this, LiveActivityNew.this.getString(R.string.no_device));
                    } else if (LiveActivityNew.this.helpDialog != null) {
                        TextView dialogTitle = (TextView) LiveActivityNew.this.helpDialog.findViewById(R.id.dialogTitle);
                        if (dialogTitle != null) {
                            dialogTitle.setText(LiveActivityNew.this.getString(R.string.select_relay));
                        }
                        ProgressBar progressBar = (ProgressBar) LiveActivityNew.this.helpDialog.findViewById(R.id.progressBar);
                        if (progressBar != null) {
                            progressBar.setVisibility(8);
                        }
                    }
                } else {
                    LiveActivityNew.this.bleClient.restartScan();
                }
            }
        });
        this.bleClient.setResultListener(new BleScanner2.ScanResultListener() {
            @Override
            public void onResult(BleDeviceInfo result, int seq, byte[] advert) {
                LiveActivityNew.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (LiveActivityNew.this.deviceAdapter != null) {
                            LiveActivityNew.this.deviceAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
        showRelayScanDialog();
        // This must be set before startScan, or the first timeout would decrement a stale value
        // and could skip the zero check.
        this.retryCount = 3;
        this.bleClient.startScan(4000);
    }

    private void reconnectToRelay() {
        // A fresh list is handed to the new scanner, so entries from the earlier relay scan cannot
        // count toward this reconnect attempt.
        this.foundDevices = new ArrayList<>();
        this.bleClient = new BleScanner2(getApplicationContext(), this.foundDevices);
        this.bleClient.setFilterMode(1);
        this.bleClient.setFactory(new BleScanner2.ScanResultFactory() {
            @Override
            public BleDeviceInfo create(Context context, String name, String address, int rssi, byte[] advert) {
                return new BleDeviceInfo(name, address, rssi, advert);
            }
        });
        this.bleClient.setTimeoutListener(new BleScanner2.OnTimeoutListener() {
            @Override
            public void onTimeout() {
                LiveActivityNew.this.bleClient.stopScan();
                if (LiveActivityNew.progressDialog2 != null && LiveActivityNew.progressDialog2.isShowing()) {
                    LiveActivityNew.progressDialog2.dismiss();
                }
                // foundDevices holds scan results, not address strings, so this check rests on the
                // size test and the contains test together. The reconnect dialog, and with it
                // another ten-second countdown, is shown whenever neither lets the match through.
                if (LiveActivityNew.this.foundDevices.size() == 0 || !LiveActivityNew.this.foundDevices.contains(LiveActivityNew.this.bleAddress)) {
                    LiveActivityNew.this.showRelayReconnectDialog();
                }
            }
        });
        this.bleClient.setResultListener(new BleScanner2.ScanResultListener() {
            @Override
            public void onResult(BleDeviceInfo result, int seq, byte[] advert) {
                // Connect only to the known relay when its signal strength is in range
                if (result.getAddress().equalsIgnoreCase(LiveActivityNew.this.bleAddress) && result.getRssi() < 0 && result.getRssi() > -80) {
                    LiveActivityNew.this.bleClient.stopScan();
                    LiveActivityNew.this.connectToRelay();
                }
            }
        });
        this.bleClient.startScan(10000);
    }

    private void showStopRecordingDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.stop_recording_confirmation_message));
        builder.setPositiveButton(getString(R.string.stop_recording), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                ArrayList jsonList = new ArrayList<>();
                ArrayList<DeviceStatus> devices = new ArrayList<>();
                BatteryReport battery = new BatteryReport();
                battery.setSessionId(LiveActivityNew.this.sessionInfo.getSessionId());
                // There is one DeviceStatus per chip in frameItems, matched by chip id ignoring
                // case, and the first match wins. A chip with no match keeps only its chip id. GPS
                // mode copies status but not remarks.
                for (int ch = 0; ch < LiveActivityNew.this.frameItems.size(); ch++) {
                    int j;
                    DeviceStatus deviceStatus = new DeviceStatus();
                    deviceStatus.setChipId(LiveActivityNew.this.frameItems.get(ch).getChipId());
                    if (LiveActivityNew.this.hasCadence) {
                        j = 0;
                        while (j < LiveActivityNew.this.lapStats.batchLaps.size()) {
                            if (LiveActivityNew.this.frameItems.get(ch).getChipId().equalsIgnoreCase(LiveActivityNew.this.lapStats.batchLaps.get(j).getTag())) {
                                deviceStatus.setStatus(LiveActivityNew.this.lapStats.batchLaps.get(j).getStatus());
                                deviceStatus.setRemarks(LiveActivityNew.this.lapStats.batchLaps.get(j).getRemarks());
                                break;
                            }
                            j++;
                        }
                    } else if (LiveActivityNew.this.hasHeartRate) {
                        for (j = 0; j < LiveActivityNew.this.chipEntries.size(); j++) {
                            if (LiveActivityNew.this.frameItems.get(ch).getChipId().equalsIgnoreCase(LiveActivityNew.this.chipEntries.get(j).getTag())) {
                                deviceStatus.setStatus(LiveActivityNew.this.chipEntries.get(j).getStatus());
                                deviceStatus.setRemarks(LiveActivityNew.this.chipEntries.get(j).getRemarks());
                                break;
                            }
                        }
                    } else if (LiveActivityNew.this.hasGps) {
                        for (j = 0; j < LiveActivityNew.this.chipEntries.size(); j++) {
                            if (LiveActivityNew.this.frameItems.get(ch).getChipId().equalsIgnoreCase(LiveActivityNew.this.chipEntries.get(j).getTag())) {
                                deviceStatus.setStatus(LiveActivityNew.this.chipEntries.get(j).getStatus());
                                break;
                            }
                        }
                    }
                    devices.add(deviceStatus);
                }
                battery.setDeviceStatuses(devices);
                // The single report is wrapped in a list, so sessionJson is always a one-element
                // JSON array.
                jsonList.add(battery);
                Gson gson = new Gson();
                LiveActivityNew.this.sessionJson = gson.toJson(jsonList);
                NetworkUtils.log("json", LiveActivityNew.this.sessionJson);
                // The stop action checks modes in the order GPS, heart rate, cadence, while the
                // status loop above checks cadence first. If more than one flag is set, the two
                // steps follow different modes.
                if (LiveActivityNew.this.hasGps) {
                    if (LiveActivityNew.this.bleController != null) {
                        // In GPS mode only the stop command is sent. The activity stays open and
                        // the live state is not cleared here.
                        LiveActivityNew.this.bleController.sendCommand(SoldarixDevice.Command.cmdStop);
                        return;
                    }
                    return;
                } else if (LiveActivityNew.this.hasHeartRate) {
                    if (LiveActivityNew.this.bleConnection != null) {
                        LiveActivityNew.this.bleConnection.stopScan();
                    }
                    if (LiveActivityNew.this.pollTimer != null) {
                        LiveActivityNew.this.pollTimer.cancel();
                    }
                    LiveActivityNew.this.connected = false;
                    LiveActivityNew.this.sendLiveState("no");
                    Intent intent = new Intent();
                    intent.putExtra("session_id", LiveActivityNew.this.sessionInfo.getSessionId());
                    intent.putExtra("is_local", LiveActivityNew.this.sessionInfo.isLocal());
                    intent.putExtra("is_session_local", LiveActivityNew.this.sessionInfo.isSessionLocal());
                    LiveActivityNew.this.setResult(-1, intent);
                    LiveActivityNew.this.finish();
                    return;
                } else if (LiveActivityNew.this.hasCadence) {
                    if (LiveActivityNew.this.bleConnection != null) {
                        LiveActivityNew.this.bleConnection.stopScan();
                    }
                    if (LiveActivityNew.this.pollTimer != null) {
                        LiveActivityNew.this.pollTimer.cancel();
                    }
                    LiveActivityNew.this.connected = false;
                    LiveActivityNew.this.sendLiveState("no");
                    Intent intent2 = new Intent();
                    intent2.putExtra("session_id", LiveActivityNew.this.sessionInfo.getSessionId());
                    intent2.putExtra("is_local", LiveActivityNew.this.sessionInfo.isLocal());
                    intent2.putExtra("is_session_local", LiveActivityNew.this.sessionInfo.isSessionLocal());
                    LiveActivityNew.this.setResult(-1, intent2);
                    LiveActivityNew.this.finish();
                    return;
                } else {
                    return;
                }
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.setCancelable(false);
        try {
            builder.show();
        } catch (Exception e) {
        }
    }

    private void saveSubmitFrames(ArrayList<FrameRecord> frames) {
        // An empty list writes nothing and skips the lap refresh. Otherwise the refresh runs once,
        // after all inserts.
        if (frames.size() > 0) {
            for (int i = 0; i < frames.size(); i++) {
                LapRecord record = new LapRecord();
                record.setSessionId(this.sessionInfo.getSessionId());
                record.setFrameId(frames.get(i).getFrameId());
                record.setFrame(frames.get(i).getFrame());
                // A missing user id is stored as an empty string, not null.
                record.setUserId(this.preferences.getString("user_id", ""));
                record.setSubmitValue(frames.get(i).getSubmitValue());
                record.setSubmitTime(frames.get(i).getSubmitTime());
                this.database.insertLapRecord(record);
            }
            // The session id must parse as an int, or this throws NumberFormatException after the
            // records are already inserted.
            this.database.refreshSessionLaps(Integer.parseInt(this.sessionInfo.getSessionId()));
        }
    }

    private void saveLocalErrorFrames(ArrayList<FrameEntry> frames) {
        for (int i = 0; i < frames.size(); i++) {
            // Frames whose frame value is already stored for this session are skipped, so repeated
            // calls do not duplicate laps.
            if (!this.database.hasLapEntry(Integer.parseInt(this.sessionInfo.getSessionId()), frames.get(i).getFrame())) {
                LapRecord record = new LapRecord();
                record.setSessionId(this.sessionInfo.getSessionId());
                record.setFrameId(frames.get(i).getFrameId());
                record.setFrame(frames.get(i).getFrame());
                record.setInitialName(frames.get(i).getInitialName());
                record.setLapsCount(frames.get(i).getLapsCount());
                record.setDistance(frames.get(i).getDistance());
                record.setUserId(this.preferences.getString("user_id", ""));
                record.setPosition(String.valueOf(frames.get(i).getPosition()));
                record.setRunSessionId(frames.get(i).getRunSessionId());
                NetworkUtils.log("Duplicate Local Error Frame", "Position : " + frames.get(i).getPosition());
                this.database.insertLapRecord(record);
                // Unlike saveSubmitFrames, the refresh runs after every inserted frame.
                this.database.refreshSessionLaps(Integer.parseInt(this.sessionInfo.getSessionId()));
                // The local frames list holds comma-separated "frameId initialName" entries. For
                // example, stored "A1 Bob" plus frame B2 for Ann becomes "A1 Bob,B2 Ann". An entry
                // already loaded is not added again.
                if (!containsLoadedName(frames.get(i).getFrameId() + " " + frames.get(i).getInitialName())) {
                    if (this.deviceIds.size() > 0) {
                        this.database.updateLocalFrames(Integer.parseInt(this.sessionInfo.getSessionId()), BaseActivity.joinStrings(this.database.getLocalFrames(Integer.parseInt(this.sessionInfo.getSessionId()))) + "," + frames.get(i).getFrameId() + " " + frames.get(i).getInitialName());
                    } else {
                        this.database.updateLocalFrames(Integer.parseInt(this.sessionInfo.getSessionId()), frames.get(i).getFrameId() + " " + frames.get(i).getInitialName());
                    }
                }
            }
        }
    }

    private void saveDuplicateSubmitFrame() {
        // Only the first chip entry is saved, and only if its title is not already stored as a
        // frame for this session.
        if (this.chipEntries.size() > 0 && !this.database.hasLapEntry(Integer.parseInt(this.sessionInfo.getSessionId()), this.chipEntries.get(0).getTitle())) {
            LapRecord record = new LapRecord();
            record.setSessionId(this.sessionInfo.getSessionId());
            // Fields map as tag to frame id, title to frame, category to initial name, note to
            // laps count and code to distance.
            record.setFrameId(this.chipEntries.get(0).getTag());
            record.setFrame(this.chipEntries.get(0).getTitle());
            record.setInitialName(this.chipEntries.get(0).getCategory());
            record.setLapsCount(this.chipEntries.get(0).getNote());
            record.setDistance(this.chipEntries.get(0).getCode());
            record.setUserId(this.preferences.getString("user_id", ""));
            record.setPosition(String.valueOf(this.chipEntries.get(0).getOrder()));
            // The run session id comes from athleteGroup rather than from the entry.
            record.setRunSessionId(this.athleteGroup);
            NetworkUtils.log("Duplicate Submit in Local Frame", "Position : " + this.chipEntries.get(0).getOrder());
            this.database.insertLapRecord(record);
            this.database.refreshSessionLaps(Integer.parseInt(this.sessionInfo.getSessionId()));
            // The entry uses the same "tag category" format as the local frames list, deduplicated
            // the same way as saveLocalErrorFrames.
            if (!containsLoadedName(this.chipEntries.get(0).getTag() + " " + this.chipEntries.get(0).getCategory())) {
                if (this.deviceIds.size() > 0) {
                    this.database.updateLocalFrames(Integer.parseInt(this.sessionInfo.getSessionId()), BaseActivity.joinStrings(this.database.getLocalFrames(Integer.parseInt(this.sessionInfo.getSessionId()))) + "," + this.chipEntries.get(0).getTag() + " " + this.chipEntries.get(0).getCategory());
                } else {
                    this.database.updateLocalFrames(Integer.parseInt(this.sessionInfo.getSessionId()), this.chipEntries.get(0).getTag() + " " + this.chipEntries.get(0).getCategory());
                }
            }
        }
    }
}
