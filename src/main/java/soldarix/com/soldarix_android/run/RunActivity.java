/*
 * Runs a lap-timing session on the watch. It shows the pager of run fragments, posts an ongoing
 * notification, and asks BLEPermissionsActivity for access; once that returns OK, it scans over
 * BLE again and again for frames from the configured chip. Each valid frame with the stored chip
 * ID updates the main fragment, and frames with a nonzero block are stored in the list, charted,
 * put in the notification and optionally vibrated. Fragments are reached through static fields of
 * FragmentPagerAdapter. The session ends after a run of scans with no matching frame, which always
 * saves a file, or through askForSave, which saves only on confirmation.
 */
package soldarix.com.soldarix_android.run;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.wearable.activity.ConfirmationActivity;
import android.support.wearable.activity.WearableActivity;
import android.support.wearable.view.DotsPageIndicator;
import android.support.wearable.view.GridViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import soldarix.com.soldarix_android.MainActivity;
import soldarix.com.soldarix_android.R;
import soldarix.com.soldarix_android.SplachActivity;
import soldarix.com.soldarix_android.ble.BLEPermissionsActivity;
import soldarix.com.soldarix_android.ble.BleScanner;
import soldarix.com.soldarix_android.dialogs.ConfirmationDialog;
import soldarix.com.soldarix_android.shared.FxScanRecord;
import soldarix.com.soldarix_android.shared.Utils;
import soldarix.com.soldarix_android.shared.iLog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

public class RunActivity extends WearableActivity {

    private static final String TAG_LOG = "StopWatchActivity";

    private static final int SCANTIME = 10000; //duration of one scan
    private static final int NOTIF_ID = 100;
    /**
     * Consecutive scans allowed without a matching frame before the session stops; with 10000
     * passed per scan, that is 1 200 000 ms, or 20 minutes, if each scan runs its full time.
     */
    private static final int SCAN_CNT = 120;
    private static final int PERMISSION_REQUEST_EXTERNAL_STORAGE = 20;
    /**
     * Remaining scans before the session stops by itself; decremented at each scan end and reset
     * to SCAN_CNT on every matching frame.
     */
    private int scanCnt;


    private Handler mHandler;
    private BleScanner bleScanner;
    /**
     * Turns the screen on and keeps it on while frames arrive; showAndSaveNew acquires it, and
     * mReleaseRunnable drops it.
     */
    private PowerManager.WakeLock mWakeLock;
    private Handler mWakeLockHandler;
    /**
     * Kept so later updates can rebuild the notification with new text; removeNotification nulls
     * it, after which updateNotification does nothing.
     */
    NotificationCompat.Builder notificationBuilder ;
    /**
     * Chip ID from preferences; frames with any other ID are ignored, and MainFragment shows this
     * value when it is created.
     */
    public String mChipId;
    private boolean mVibrate;

    /**
     * Posted by showAndSaveNew 5000 ms after the latest frame to end the screen-on hold.
     */
    private Runnable mReleaseRunnable = new Runnable() {
        @Override
        public void run() {
            mWakeLock.release();
        }
    };

    private GridViewPager pager;
    private FragmentPagerAdapter pAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watch);

        mHandler = new Handler(Looper.getMainLooper());
        pager = (GridViewPager) findViewById(R.id.pager);
        pAdapter = new FragmentPagerAdapter(this, getFragmentManager());
        pager.setAdapter(pAdapter);
        // After the first layout, the pager jumps to row 0, column 1 without animation, then
        // removes the listener so later layouts don't reset the page.
        pager.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
                pager.setCurrentItem(0, 1, false);
                pager.removeOnLayoutChangeListener(this);
            }
        });
        DotsPageIndicator dotsPageIndicator = (DotsPageIndicator) findViewById(R.id.page_indicator);
        dotsPageIndicator.setPager(pager);

        // The request does not block; onCreate continues whether or not storage access is later
        // granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                checkSelfPermission( Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_EXTERNAL_STORAGE);
        }

        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is taken, so a frame that
        // arrives with the display off lights it.
        mWakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP, "MyWakelockTag");

        mWakeLockHandler = new Handler(Looper.getMainLooper());

        readPrefs();

        // Enables Always-on
        setAmbientEnabled();
        sendRunNotification();

        // Scanning starts only after this activity returns; its result is handled under request
        // code 10 in onActivityResult.
        startActivityForResult(new Intent(this, BLEPermissionsActivity.class), 10);
    }

    public void readPrefs()
    {
        // Vibration defaults to on, and the chip ID defaults to an empty string, when the
        // preferences hold no value.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        mVibrate = sharedPref.getBoolean(getString(R.string.key_vibration), true);

        mChipId = sharedPref.getString(getString(R.string.key_chipid), "");
    }

    @Override
    protected void onResume()
    {
        // Re-read on every resume, so changed settings apply to the next frame.
        readPrefs();
        super.onResume();
    }

    public void stopRunning() {
        removeNotification();
    }

    /**
     * exitCode 0 returns to MainActivity; 3 opens ConfirmationDialog; any other positive code
     * shows a failure confirmation with a message and vibrates. Every path then stops the scanner
     * and finishes the activity.
     */
    private void exitActivity(int exitCode) {
        String msg;
        if(exitCode == 3) {
            Intent intentConf = new Intent(this, ConfirmationDialog.class);
            intentConf.putExtra("TEXT", "");
            intentConf.putExtra("MESSAGE", "?");
            intentConf.putExtra("HIDECANCEL", "");
            startActivityForResult(intentConf, 100);
        } else if (exitCode > 0) {
            Intent intentConf = new Intent(this, ConfirmationActivity.class);
            intentConf.putExtra(ConfirmationActivity.EXTRA_ANIMATION_TYPE, ConfirmationActivity.FAILURE_ANIMATION);
            switch (exitCode) {
                case 1:
                    msg = getString(R.string.chipnotfound);
                    intentConf.putExtra(ConfirmationActivity.EXTRA_MESSAGE, msg);
                    break;
                case 2:
                    msg = "?";
                    intentConf.putExtra("MESSAGE", msg);
                    break;
                case 3:
                    msg = "?";
                    intentConf.putExtra("MESSAGE", msg);
                    break;
            }
            startActivity(intentConf);
            doVibration();
            if (!mWakeLock.isHeld()) mWakeLock.acquire(3000);
            mWakeLock.release();
        } else {
            // REORDER_TO_FRONT brings a running MainActivity to the front instead of stacking a
            // new one.
            startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NO_ANIMATION));
        }
        if (bleScanner != null) bleScanner.stopScan();

        finish();
    }

    /**
     * When the list has rows, this asks whether to save and handles the answer under request code
     * 100; with no rows, the session ends at once and no file is written.
     */
    public void askForSave() {
        if (FragmentPagerAdapter.fList.size() > 0) {
            Intent intentConf = new Intent(this, ConfirmationDialog.class);
            intentConf.putExtra("TEXT", "");
            intentConf.putExtra("MESSAGE", getString(R.string.savefile));
            startActivityForResult(intentConf, 100);
        } else {
            stopRunning();
            exitActivity(0);
        }
    }

    /**
     * Each scan's end either counts down toward the automatic stop or starts another SCANTIME
     * scan; found devices are filtered before anything reaches the UI thread.
     */
    private void doScanFor() {
        scanCnt = SCAN_CNT;
        bleScanner = new BleScanner(this);
        bleScanner.setOnEndScanListener(new BleScanner.OnEndScanListener() {
            @Override
            public void onEndScan() {
                // stop after SCAN_CNT scans in a row without a new frame of the chip
                scanCnt--;
                // At zero the frames are saved, the board is cleared and the activity exits,
                // without asking first.
                if (scanCnt == 0) {

                    bleScanner.stopScan();
                    saveFile();
                    clearBoard();

                    exitActivity(0);

                } else bleScanner.reStartScan(SCANTIME);
            }
        });

        bleScanner.setOnFoundDeviceListener(new BleScanner.OnFoundDeviceListener() {
            @Override
            public void onFoundDevice(BluetoothDevice device, int rssi, final byte[] rec) {
                String nm = device.getName();
                iLog.i(TAG_LOG, nm == null ? "?" : nm);
                // Frames that fail FxScanRecord's validity check are dropped, so the parsing
                // constructor only sees frames that passed it.
                if (!FxScanRecord.isValidFRame(rec)) return;
                FxScanRecord fxr = new FxScanRecord(rec);
                // Frames from other chips are ignored and do not reset the counter.
                if (!fxr.id().equals(mChipId)) return;
                // The listener may run off the main thread, so the UI update and the counter reset
                // are posted to it.
                RunActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showAndSaveNew(rec);
                        // Reset even when showAndSaveNew drops the frame as a duplicate, so a chip
                        // that keeps sending its last frame keeps the session alive.
                        scanCnt = SCAN_CNT;
                    }
                });
            }
        });

        bleScanner.startScan(SCANTIME);
    }

    /**
     * Empties the lap list through its adapter and puts placeholder text and an empty chart on the
     * main page; each step is skipped when its fragment does not exist.
     */
    public void clearBoard()
    {
        if (FragmentPagerAdapter.fList != null) {
            FragmentPagerAdapter.fList.clear();
        }
        if (FragmentPagerAdapter.fMain != null) {
            FragmentPagerAdapter.fMain.mSplit.setText("Split: --:--.--");
            FragmentPagerAdapter.fMain.mLap.setText("--:--.--");
            FragmentPagerAdapter.fMain.mId.setText("----");
            FragmentPagerAdapter.fMain.clearChart();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Only request code 11 is examined, and its outcome is only logged.
        if (requestCode == 11) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                iLog.i(TAG_LOG,"coarse location permission granted");
            } else {
                iLog.i(TAG_LOG,"Since location access has not been granted, this app will not be able to discover beacons when in the background.");
            }
        }
    }

    /**
     * Updates the main page from a new frame and stores it as a lap only when its block is
     * nonzero. Duplicates are found by comparing bytes with the stored frames, so a zero-block
     * frame, which is never stored, updates the display again each time it is seen.
     */
    private void showAndSaveNew(final byte[] rec)
    {
        if (FragmentPagerAdapter.fList.contains(rec)) return;
        FxScanRecord fxr = new FxScanRecord(rec);
        Log.w("StopWatchActivity", Utils.bytesToHex(rec));
        mHandler.removeCallbacksAndMessages(null);

        // The lock is taken only when not held, which keeps a single hold that one release drops;
        // each new frame moves the scheduled release to 5000 ms after that frame.
        if (!mWakeLock.isHeld()) mWakeLock.acquire();
        mWakeLockHandler.removeCallbacksAndMessages(null);
        mWakeLockHandler.postDelayed(mReleaseRunnable, 5000);

        if (FragmentPagerAdapter.fMain != null) {
            FragmentPagerAdapter.fMain.mId.setText(fxr.id());
            FragmentPagerAdapter.fMain.mLap.setText(fxr.blockStr());
            FragmentPagerAdapter.fMain.mSplit.setText("Split: " + fxr.splitStr());
            // batLevel 0, 1 and 2 pick the empty, 50 and 75 icons; 3 and any other value show the
            // full icon.
            switch (fxr.batLevel) {
                case 0:
                    FragmentPagerAdapter.fMain.mBatState.setImageResource(R.drawable.ic_battery_empty);
                    break;
                case 1:
                    FragmentPagerAdapter.fMain.mBatState.setImageResource(R.drawable.ic_battery_50);
                    break;
                case 2:
                    FragmentPagerAdapter.fMain.mBatState.setImageResource(R.drawable.ic_battery_75);
                    break;
                case 3:
                default:
                    FragmentPagerAdapter.fMain.mBatState.setImageResource(R.drawable.ic_battery_full);
                    break;
            }
            FragmentPagerAdapter.fMain.mBatState.setVisibility(View.VISIBLE);
            // A zero block is shown above but not stored, charted or notified; storing also needs
            // the main fragment, since this step sits inside its null check.
            if (fxr.block() !=0) {
                FragmentPagerAdapter.fList.add(rec);
                FragmentPagerAdapter.fMain.addCents(fxr.block());
                updateNotification("Lap: " + fxr.blockStr() + "\nSplit: " + fxr.splitStr());
                if (mVibrate) doVibration();
            }
        }

        if(FragmentPagerAdapter.fList != null && FragmentPagerAdapter.fList.size() > 0) {
            FragmentPagerAdapter.fList.removeNoLaps();
        }
    }

    private boolean frameInBuffer(byte[] rec)
    {
        if (FragmentPagerAdapter.fList == null) return false;
        if (FragmentPagerAdapter.fList == null || FragmentPagerAdapter.fList.size() <= 0) return false;
        int cnt = FragmentPagerAdapter.fList.size();
        for (int i = 0; i < cnt; i ++) {
            if (Arrays.equals(FragmentPagerAdapter.fList.getItem(i), rec)) return true;
        }
        return false;
    }

    /**
     * The name is the current time in GMT as yyyy-MM-dd HH:mm:ss, so two saves within the same
     * second share a name; the static frame list is written as stored.
     */
    private void saveFile() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        String fn = dateFormat.format(c.getTime());
        Utils.writeToFile(RunActivity.this, fn, FragmentPagerAdapter.fList.frames);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 10 is the permission activity: OK puts the chip ID in the notification and
        // starts scanning, and any other result leaves the session.
        if (requestCode == 10){
            if (resultCode == RESULT_OK){
                updateNotification(mChipId);
                doScanFor();
            } else exitActivity(0);
            return;
        }
        // Request 100 is the save dialog; without a RESULT extra nothing happens and the activity
        // stays open. Any RESULT removes the notification, saves only on OK, then clears the board
        // and exits.
        if (requestCode == 100){
            if (data != null && data.hasExtra("RESULT")){
                stopRunning();
                if (data.getStringExtra("RESULT").equals("OK")){
                    saveFile();
                    Toast.makeText(RunActivity.this, getString(R.string.filesaved), Toast.LENGTH_SHORT).show();
                } else Toast.makeText(RunActivity.this, getString(R.string.filenotsaved), Toast.LENGTH_SHORT).show();
                clearBoard();
                exitActivity(0);
            }
            return;
        }
    }

    private void doVibration()
    {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(200);
    }

    private void doVibration(int durate)
    {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(durate);
    }

    /**
     * Pending releases are dropped and a held lock is released here, so the posted runnable cannot
     * run after the activity is gone. The static frame list is emptied and nulled, so the next
     * ListFragment view starts a new list.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bleScanner != null) bleScanner.stopScan();
        mWakeLockHandler.removeCallbacksAndMessages(null);
        if (mWakeLock.isHeld()) mWakeLock.release();
        iLog.i(TAG_LOG, "Freeble Destroying...");
        if (pAdapter != null) {
            if (FragmentPagerAdapter.fList != null) {
                if (FragmentPagerAdapter.fList.frames != null) {
                    FragmentPagerAdapter.fList.frames.clear();
                }
                FragmentPagerAdapter.fList.frames = null;
            }
        }
        removeNotification();
    }

    @Override
    public void onEnterAmbient(Bundle ambientDetails) {
        super.onEnterAmbient(ambientDetails);
        updateDisplay();
    }

    @Override
    public void onUpdateAmbient() {
        super.onUpdateAmbient();
        updateDisplay();
    }

    @Override
    public void onExitAmbient() {
        updateDisplay();
        super.onExitAmbient();
    }

    @Override
    public void onAttachedToWindow() {
        updateDisplay();
        super.onAttachedToWindow();
    }

    /**
     * Runs on every ambient change and on attach, and sets the window to the 16-bit RGB_565 format
     * each time.
     */
    private void updateDisplay() {
        getWindow().setFormat(PixelFormat.RGB_565);
    }

    /**
     * Posts the notification under NOTIF_ID; tapping it opens SplachActivity, and
     * FLAG_ONGOING_EVENT keeps it from being swiped away.
     */
    private void sendRunNotification() {
        Intent notificationIntent = new Intent(RunActivity.this, SplachActivity.class);
        PendingIntent intent = PendingIntent.getActivity(RunActivity.this, 0, notificationIntent, 0);
        notificationBuilder =
                new NotificationCompat.Builder(RunActivity.this)
                        .setSmallIcon(R.drawable.logoicon)
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText(getString(R.string.running))
                        .setContentIntent(intent);
        NotificationManager notificationManager =
                (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification myNotification = notificationBuilder.build();
        myNotification.flags |= Notification.FLAG_ONGOING_EVENT;
        notificationManager.notify(NOTIF_ID, myNotification);
    }

    /**
     * Rebuilds under the same NOTIF_ID, so the new text replaces the posted notification instead
     * of adding another.
     */
    private void updateNotification(final String msg) {
        if (notificationBuilder != null) {
            notificationBuilder.setContentText(msg);
            NotificationManager notificationManager =
                    (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification myNotification = notificationBuilder.build();
            myNotification.flags |= Notification.FLAG_ONGOING_EVENT;
            notificationManager.notify(NOTIF_ID, myNotification);
        }
    }

    /**
     * Nulling the builder stops later updateNotification calls from posting it again.
     */
    private void removeNotification() {
        NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIF_ID);
        notificationBuilder = null;
    }
}
