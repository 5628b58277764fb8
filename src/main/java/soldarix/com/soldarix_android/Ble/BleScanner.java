/*
 * Runs Bluetooth LE scans for a set time and reports each device seen through listener callbacks.
 * The constructor builds the scan settings and, depending on API level, either a legacy
 * LeScanCallback or a FreeScanCallback with the LE scanner. startScan, stopScan and reStartScan
 * all go through scanLeDevice, which starts or stops the platform scan and posts an end timer on
 * the main looper. Both callback paths lead into doFoundDevice, and only while mScanning is true.
 * getLocalName parses the local name out of raw advertisement bytes, and startFetch asks a device
 * for its service UUIDs by reflection.
 */
package soldarix.com.soldarix_android.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import soldarix.com.soldarix_android.shared.iLog;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BleScanner {

    public static final int REQUEST_ENABLE_BT = 1;
    public static final int PERMISSION_REQUEST_COARSE_LOCATION = 100;

    private static final String TAG_LOG = "BleScanner";

    // current Scan state.
    private boolean mScanning = false;

    // Bluetooth stuff
    private BluetoothManager bluetoothManager;
    /**
     * Set by prepareScan on API 21 and above and reassigned by every isBTEnabled call; below API
     * 21 only isBTEnabled assigns it, so that must run before a scan is started.
     */
    private BluetoothAdapter mBluetoothAdapter;  // main handle to BT
    private ScanCallback mScanCallback;
    private BluetoothLeScanner mLEScanner;     // scanner (over 5.0)
    private ScanSettings settings;            // scanner settings
    private List<ScanFilter> filters;

    // needed for scanner backwards handling.
    private BluetoothAdapter.LeScanCallback mLeScanCallback;

    // device scan settings.
    private int mMinRssiThreshold = -90;
    private int mScanTime = 5000;
    /**
     * Read only when initScanner builds the settings, so setScanMode has no effect on a scanner
     * that already exists.
     */
    private int mScanMode = ScanSettings.SCAN_MODE_LOW_LATENCY;
    private int mTarget = 3;

    // a hander for our scans.
    private Handler mScanHandler;

    // listeners.
    private ListenerInfo mListenerInfo;

    public interface OnEndScanListener {
        void onEndScan();
    }

    public interface OnFoundDeviceListener {
        void onFoundDevice(BluetoothDevice device, int rssi, byte[] scanRecord);
    }

    // wrapper for all listeners
    static class ListenerInfo {
        public OnFoundDeviceListener mOnFoundDeviceListener;
        public OnEndScanListener mOnEndScanListener;
    }

    private Context context;
    public ArrayList<BluetoothDevice> mDevices;

    public BleScanner(Context context) {
        this.context = context;
        this.mDevices = new ArrayList<>();
        initScanner();
    }

    public BleScanner(Context context, ArrayList<BluetoothDevice> arrayOfDevices) {
        this.context = context;
        // The caller's list is kept, not copied, so destroy empties it for the caller as well.
        this.mDevices = arrayOfDevices;
        initScanner();
    }

    private void initScanner() {
        // Bound to the main looper, so the end-of-scan timer and the onEndScan call run on the
        // main thread.
        mScanHandler = new Handler(Looper.getMainLooper());
        // API specific initialization for scanner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 and above the callback type is set explicitly; below API 21 settings stays
            // null because only the legacy callback is used there.
            settings = new ScanSettings.Builder()
                    .setScanMode(mScanMode)
                    .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
                    .setReportDelay(0)
                    .build();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings = new ScanSettings.Builder().setScanMode(mScanMode).setReportDelay(0).build();
        }
        filters = new ArrayList<>();
        // well do Build.VERSION checks all over.
        prepareScan();

    }

    /**
     * Stops a running scan first, while the adapter and scanner fields are still set; afterwards
     * mScanHandler is null, so this instance cannot start another scan.
     */
    public void destroy() {
        if (mScanning)
            scanLeDevice(false);
        mScanHandler.removeCallbacksAndMessages(null);
        mScanHandler = null;
        if (mDevices != null)
            mDevices.clear();
        mLeScanCallback = null; // for api <21
        mLEScanner = null;
        mBluetoothAdapter = null;
    }

    // allow cfg changes.
    public void setScanTime(int newTime) {
        mScanTime = newTime;
    }

    public void setMinRssiThreshold(int newRssi) {
        mMinRssiThreshold = newRssi;
    }

    public void setScanMode(int mode) {
        mScanMode = mode;
    }

    public void setTarget(int mCurrentTarget) {
        mTarget = mCurrentTarget;
    }


    // fetchUuidsWithSdp is reached through reflection.
    public void startFetch(BluetoothDevice device)
    {
        // Looks up the no-argument fetchUuidsWithSdp on BluetoothDevice and invokes it on device;
        // each step that fails is logged and ends the call without an exception reaching the
        // caller.
        if (null == device)
            return;
        Class btDevice = null;
        Method fetchUuidsWithSdp = null;
        try {
            btDevice = Class.forName("android.bluetooth.BluetoothDevice");
        }
        catch (ClassNotFoundException ex) {
            iLog.e(TAG_LOG, "android.bluetooth.BluetoothDevice not found.");
        }
        if (null != btDevice) {
            Class[] arrayOfClass = new Class[0];
            try {
                fetchUuidsWithSdp = btDevice.getMethod("fetchUuidsWithSdp", arrayOfClass);
            }
            catch (NoSuchMethodException ex) {
                iLog.e(TAG_LOG, "fetchUuidsWithSdp not found.");
            }
            if (null != fetchUuidsWithSdp) {
                Object[] arrayOfObject = new Object[0];
                try {
                    fetchUuidsWithSdp.invoke(device, arrayOfObject);
                }
                catch (Exception ex) {
                    iLog.e(TAG_LOG, "Failed to invoke fetchUuidsWithSdp method.");
                }
            }
        }
    }


    // Callbacks for the 2 scanner interations.
    public class FreeScanCallback extends ScanCallback {

        /**
         * Results that arrive after scanLeDevice(false) has cleared mScanning are only logged,
         * never passed to the listener.
         */
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            if (mScanning) {
                doFoundDevice(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes());
            } else {
                iLog.e(TAG_LOG,"Found while mScanning = false ?");
                BluetoothDevice device = result.getDevice();
                String name = device.getName();
                if (name == null )
                    name = "?";
                iLog.e(TAG_LOG,"Found " + name + "  Mac: " + result.getDevice().getAddress());

            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            iLog.e(TAG_LOG,"Scan failed. Error Code: " + errorCode);
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            // Ignore for now
        }
    }


    // These listeners are the only way we propogate Found and End events.

    private ListenerInfo getListenerInfo() {
        // Created on the first listener setter, so mListenerInfo stays null, and doFoundDevice
        // forwards nothing, until a listener is set.
        if (mListenerInfo != null) {
            return mListenerInfo;
        }
        mListenerInfo = new ListenerInfo();
        return mListenerInfo;
    }

    public void setOnEndScanListener(OnEndScanListener l) {
        ListenerInfo li = getListenerInfo();
        li.mOnEndScanListener = l;
    }

    public void setOnFoundDeviceListener(OnFoundDeviceListener listener) {
        ListenerInfo li = getListenerInfo();
        li.mOnFoundDeviceListener = listener;
    }

    public boolean isBTEnabled() {
        // Also reassigns bluetoothManager and mBluetoothAdapter as a side effect, which the pre-21
        // scan path depends on.
        bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        return (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled());
    }

    private void doFoundDevice (BluetoothDevice device, int rssi, byte[] scanRecord) {
           String name = device.getName();
            if (name == null )
                name = "?";
            iLog.i(TAG_LOG,"Found " + name + "  Mac: " + device.getAddress());
            ListenerInfo li = mListenerInfo;
            // Forwards only when both the holder and the found-device listener are set; otherwise
            // the device is just logged.
            if (li != null && li.mOnFoundDeviceListener != null) {
                mListenerInfo.mOnFoundDeviceListener.onFoundDevice(device, rssi, scanRecord);
        }
    }

    // adds a filter on a device mac address.
    public void addDeviceAddressFilter(String macaddr) {
        // filters is passed to startScan only on API 21 and above, so a filter added here has no
        // effect on the legacy scan path.
        if (filters != null) {
            ScanFilter filter = new ScanFilter.Builder().setDeviceAddress(macaddr).build();
            filters.add(filter);
        }
    }

    public void clearFilters() {
        if (filters != null)
            filters.clear();
    }

    private void prepareScan() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Created once and reused, because stopLeScan needs the same callback instance that
            // was passed to startLeScan.
            if (mLeScanCallback == null) {
                mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
                    @Override
                    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                        device.getName();
                        if (mScanning) {
                            doFoundDevice(device, rssi, scanRecord);
                        }
                    }
                };
            }
        } else {
            mScanCallback = new FreeScanCallback();
            bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            mBluetoothAdapter = bluetoothManager.getAdapter();
            // mLEScanner is null when there is no adapter; scanLeDevice looks it up again before
            // starting.
            mLEScanner = mBluetoothAdapter != null ? mBluetoothAdapter.getBluetoothLeScanner() : null;
        }
    }

    // do this separately, in case of any opts?
    private void scanLeDevice(final boolean enable) {
        // Starting posts the end timer first, then sets mScanning true before the platform scan
        // begins so early results pass the callback checks. When the timer fires with no end
        // listener the scan stops itself; with one, onEndScan is called instead and stopping is
        // left to the listener, so mScanning stays true until stopScan is called.
        if (enable) {
            // Stops scanning after a pre-defined scan period.
            mScanHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                   if (mListenerInfo == null || mListenerInfo.mOnEndScanListener == null)
                       scanLeDevice(false);
                   else
                       mListenerInfo.mOnEndScanListener.onEndScan();

                }
            }, mScanTime);
            // set true.
            mScanning = true;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                iLog.i(TAG_LOG,"START Scanning...");
                mBluetoothAdapter.startLeScan(mLeScanCallback);
            } else {
                 // Looked up again in case the adapter had no scanner when prepareScan ran.
                 if (mLEScanner == null) mLEScanner = mBluetoothAdapter.getBluetoothLeScanner();
                 // flush any previous stuff?
                 mLEScanner.flushPendingScanResults(mScanCallback);
                 // start scanning.
                 mLEScanner.startScan(filters, settings, mScanCallback);
                 iLog.i(TAG_LOG,"START Scanning (21)...");
            }
        } else {
            // STOP SCANNING.
            mScanHandler.removeCallbacksAndMessages(null);
            // The pending end timer has just been cancelled, so onEndScan does not fire after a
            // manual stop; each branch then unregisters the same callback that its start branch
            // registered.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                iLog.i(TAG_LOG,"STOP scanning..");
                mScanning = false; // set it as FALSE before doing stop (on the lookout for callbacks and such)
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
            } else {
                iLog.i(TAG_LOG,"STOP scanning (21)..");
                mScanning = false; // set it as FALSE before doing stop (on the lookout for callbacks and such)
                mLEScanner.stopScan(mScanCallback);
                mLEScanner.flushPendingScanResults(mScanCallback);
            }
        }
    }

    // external interface (only outside calls start/stop) - the rest are private.
    public void startScan(int newTime) {
        // The new time applies to this scan's end timer and later ones; calling startScan while a
        // scan runs posts a second timer, which reStartScan avoids by stopping first.
        mScanTime = newTime;
        iLog.i(TAG_LOG,"START SCAN PROCESS");
        scanLeDevice(true);
    }


    // can evokes launch this if needed.
    public void stopScan() {
        scanLeDevice(false);
        iLog.i(TAG_LOG,"END SCAN PROCESS");
    }

    public void reStartScan(int newTime) {
        if (mScanning)
            stopScan();
        iLog.i(TAG_LOG,"RESTARTING SCAN");
        startScan(newTime);
    }


    /**
     * Walks the record as length-prefixed structures whose length byte counts the type byte plus
     * the data. For [5, 0x09, 'A', 'B', 'C', 'D'], subLen is 5 and index 1, bytes 2 to 5 become
     * "ABCD", and index ends at 6. Returns null for a null record or when no local name is found;
     * if several are present, the last one wins.
     */
    public String getLocalName(byte[] scanrecord) {
        String name = null;
        if (scanrecord == null)
            return null;
        else
        {
            int index = 0;
            int len = scanrecord.length;
            while (index < len) {
                int subLen = scanrecord[index++] & 0xFF;
                // A zero length byte is skipped: index has already moved past it, so the loop goes
                // on with the next byte.
                if (subLen > 0) {
                    // Stops at a structure that claims more bytes than remain, so a truncated
                    // record is never read past its end.
                    if (subLen > len - index)
                        break;
                    int SubType = scanrecord[index] & 0xFF;
                    switch (SubType) {
                        case 0x01:
                        case 0x03:
                        case 0x0A:
                        case 0x07:
                        case 0xFF:
                                index = subLen + index;
                            break;
                        case 0x09: // "Local Name"
                                      try {
                                          name = new String(Arrays.copyOfRange(scanrecord, index + 1, index + subLen), "UTF-8");
                                      }
                                      catch (UnsupportedEncodingException ex) {
                                          ex.printStackTrace();
                                      }
                                      index = subLen + index;
                            break;
                        default:
                                index = subLen + index;
                            break;

                    }
                }
            }
        }
        return name;
    }

}
