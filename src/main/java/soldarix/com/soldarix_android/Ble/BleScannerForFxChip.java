/*
 * Runs a timed Bluetooth LE scan and reports each device seen to listeners. The constructor
 * chooses the API path once by SDK level: below 21 it uses the adapter's LeScanCallback, and from
 * 21 it uses BluetoothLeScanner with FreeScanCallback. startScan posts an end-of-scan timer on a
 * main-looper Handler, sets mScanning and starts scanning. Results that arrive while mScanning is
 * true go through doFoundDevice to the OnFoundDeviceListener. When the timer fires, a registered
 * OnEndScanListener is called instead of stopping, so that listener must call stopScan itself;
 * getLocalName parses raw advertising records and startFetch requests service UUIDs by reflection.
 */
package soldarix.com.soldarix_android.Ble;

import android.annotation.TargetApi;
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
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BleScannerForFxChip {

    private static final String TAG_LOG = "BleScanner";
    /**
     * Reassigned by prepareScan and by every isBTEnabled call; it is null on hardware without a
     * Bluetooth adapter.
     */
    private BluetoothAdapter mBluetoothAdapter;
    public static final int REQUEST_ENABLE_BT = 1;
    public static final int PERMISSION_REQUEST_COARSE_LOCATION = 100;

    public ArrayList<BluetoothDevice> mDevices;

    /**
     * Set true before scanning starts and false before it stops; the legacy callback drops results
     * while it is false, and FreeScanCallback only logs them.
     */
    private boolean mScanning = false;
    private int mMinRssiThreshold = -90;
    private Handler mScanHandler;

    /**
     * Scan length in milliseconds (default 5000, so 5 s); startScan overwrites it with its
     * argument.
     */
    private int mScanTime = 5000;
    private Context context;
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter.LeScanCallback mLeScanCallback ;
    private FreeScanCallback mScanCallback ;
    private BluetoothLeScanner mLEScanner;
    private ScanSettings settings;
    private List<ScanFilter> filters;

    /**
     * Read only when initScanner builds settings during construction, so calling setScanMode
     * afterwards leaves the scan settings unchanged.
     */
    private int mScanMode = ScanSettings.SCAN_MODE_LOW_LATENCY;

    private int mTarget = 0x04;


    /**
     * Holds both listeners; getListenerInfo creates it lazily, so mListenerInfo stays null until a
     * listener is set and every reader checks for null.
     */
    static class ListenerInfo {
        // all about Events
        public OnEndScanListener mOnEndScanListener;
        public OnFoundDeviceListener mOnFoundDeviceListener;

    }
    private ListenerInfo mListenerInfo;


    public BleScannerForFxChip(Context ctx) {
        this.context = ctx;
        mDevices = new ArrayList<BluetoothDevice>();
        // Resolves the adapter and scanner from ctx immediately, so Bluetooth state at
        // construction decides whether mLEScanner is null.
        initScanner();
    }

    private void initScanner() {
        mScanHandler = new Handler(Looper.getMainLooper());
        // Below API 21 settings stays null, which is fine because the legacy startLeScan path
        // never reads it.
        if (Build.VERSION.SDK_INT >= 23) {
            settings = new ScanSettings.Builder()
                    .setScanMode(mScanMode)
                    .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
                    .setReportDelay(0)
                    .build();
        } else if (Build.VERSION.SDK_INT >= 21){
            settings = new ScanSettings.Builder()
                    .setScanMode(mScanMode)
                    .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
                    .setReportDelay(0)
                    .build();
        }
        // Starts empty; an empty filter list passed to startScan reports every advertiser, and
        // addDeviceAddressFilter must run before startScan to have any effect.
        filters = new ArrayList<ScanFilter>();
        prepareScan();
    }

    public void destroy() {
        if (mScanning) stopScan();
        // Removes the pending end-of-scan runnable so it cannot fire after teardown.
        mScanHandler.removeCallbacksAndMessages(null);
        mScanHandler = null;
        if(mDevices != null) mDevices.clear();
        mLeScanCallback = null;
        mLEScanner = null;
        mBluetoothAdapter = null;
    }
    public void setScanTime(int st) {
        mScanTime = st;
    }
    public void setMinRssiThreshold(int th) {
        mMinRssiThreshold = th;
    }

    public void setScanMode(int sm) {
        mScanMode = sm;
    }

    public void setTarget(int ta) {
        mTarget = ta;
    }

    /**
     * Looks up the public no-argument fetchUuidsWithSdp on BluetoothDevice and invokes it on dev;
     * each failing step only logs, and a null dev does nothing.
     */
    public void startFetch(BluetoothDevice dev) {
        if(dev != null) {
            Class cl = null;
            try {
                cl = Class.forName( "android.bluetooth.BluetoothDevice" );
            } catch (ClassNotFoundException e) {
                Log.e(TAG_LOG, "android.bluetooth.BluetoothDevice not found.");
            }
            if(cl != null) {
                Class[] param = {};
                Method method = null;
                try {
                    method = cl.getMethod("fetchUuidsWithSdp", param);
                } catch (NoSuchMethodException e) {
                    Log.e(TAG_LOG, "fetchUuidsWithSdp not found.");
                }
                if(method != null) {
                    java.lang.Object[] args = {};
                    try {
                        method.invoke(dev, args);
                    } catch (Exception e) {
                        Log.e(TAG_LOG, "Failed to invoke fetchUuidsWithSdp method.");
                    }
                }
            }
        }
    }
    private ListenerInfo getListenerInfo() {
        if (mListenerInfo != null) {
            return mListenerInfo;
        }
        mListenerInfo = new ListenerInfo();
        return mListenerInfo;
    }
    public void setOnEndScanListener(OnEndScanListener l) {
        getListenerInfo().mOnEndScanListener = l;
    }

    public interface OnEndScanListener {
        void onEndScan();
    }
    public interface OnFoundDeviceListener {
        void onFoundDevice(BluetoothDevice device, int rssi, byte[] scanRecord);
    }
    public void setOnFoundDeviceListener(OnFoundDeviceListener l) {
        getListenerInfo().mOnFoundDeviceListener = l;
    }
    /**
     * Besides answering, this re-reads the adapter into mBluetoothAdapter; it returns false both
     * when no adapter exists and when Bluetooth is turned off.
     */
    public boolean isBTEnabled() {
        bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            return false;
        } else {
            return true;
        }
    }
    /**
     * Results are silently dropped when no OnFoundDeviceListener is registered.
     */
    private void doFoundDevice(BluetoothDevice device, int rssi, byte[] scanrecord) {
        device.getName();
        if ( mListenerInfo != null) {
            if (mListenerInfo.mOnFoundDeviceListener != null) {
                mListenerInfo.mOnFoundDeviceListener.onFoundDevice(device, rssi, scanrecord);
            }

        }
    }



    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void addDeviceAddressFilter(String devad) {
        if(filters != null) {
            ScanFilter filter = new ScanFilter.Builder().setDeviceAddress(devad).build();
            filters.add(filter);
        }
    }


    private void prepareScan() {
        if (Build.VERSION.SDK_INT < 21) {
            if(mLeScanCallback == null) {
                // Created only once and reused, so stopLeScan receives the same callback instance
                // that startLeScan registered.
                mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
                    @Override
                    public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
                        device.getName();

                            if (mScanning) {
                                doFoundDevice(device, rssi, scanRecord);
                            }
                    }
                };
            }
            bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            mBluetoothAdapter = bluetoothManager.getAdapter();
        }
        else {
            // Android  5.0 and up

            mScanCallback = new FreeScanCallback();
            bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            mBluetoothAdapter = bluetoothManager.getAdapter();
            // May be null here; scanLeDevice asks the adapter again before starting a 21+ scan.
            mLEScanner = mBluetoothAdapter != null ? mBluetoothAdapter.getBluetoothLeScanner() : null;

        }
    }
    private void scanLeDevice(final boolean enable) {
        if (enable) {
            // Stops scanning after a pre-defined scan period.
            mScanHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mListenerInfo != null) {
                        if (mListenerInfo.mOnEndScanListener != null) {
                            mListenerInfo.mOnEndScanListener.onEndScan();
                        } else {
                            scanLeDevice(false);
                        }
                    } else {
                        scanLeDevice(false);
                    }
                }
            }, mScanTime);
            // Set before starting so that results delivered immediately pass the mScanning check
            // in both callbacks.
            mScanning = true;

            if (Build.VERSION.SDK_INT < 21) {
                mBluetoothAdapter.startLeScan(mLeScanCallback);
            } else {
                if (mLEScanner == null) mLEScanner = mBluetoothAdapter.getBluetoothLeScanner();
                mLEScanner.flushPendingScanResults(mScanCallback);
                mLEScanner.startScan(filters, settings, mScanCallback);
            }
        } else {

            // Cancels the end timer, so stopping early prevents a later onEndScan or a second
            // stop.
            mScanHandler.removeCallbacksAndMessages(null);
            if (Build.VERSION.SDK_INT < 21) {
                mScanning = false;
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
            }
            else {
                // Cleared before stopScan so any late result is logged by FreeScanCallback rather
                // than forwarded.
                mScanning = false;
                mLEScanner.stopScan(mScanCallback);
                mLEScanner.flushPendingScanResults(mScanCallback);
            }
        }
    }
    /**
     * Does not stop a scan already running; reStartScan is the variant that stops first.
     */
    public void startScan(int scanperiod) {
        mScanTime = scanperiod;
        scanLeDevice(true);
    }
    public void stopScan() {
        scanLeDevice(false);
    }
    public void reStartScan(int scanperiod) {
        if(mScanning) {
            stopScan();
        }
        startScan(scanperiod);
    }

    @TargetApi(21)
    public class FreeScanCallback extends ScanCallback
    {
        @Override
        public void onScanResult(int callbackType, ScanResult result)

        {
            if(mScanning) {
                doFoundDevice(result.getDevice(), result.getRssi() , result.getScanRecord().getBytes());
            } else {
                Log.e(TAG_LOG, "Found while mScanning = false ?");
                String m = result.getDevice().getName();
                if(m == null) m = "?";
                Log.e(TAG_LOG, "Found " + m + "  Mac: " + result.getDevice().getAddress());
            }
        }
        /**
         * Batched results are ignored; with report delay 0 in settings, matches arrive through
         * onScanResult instead.
         */
        @Override
        public void onBatchScanResults(List<ScanResult> results)
        {
        }

        @Override
        public void onScanFailed(int errorCode)
        {
            // Failure is only logged: mScanning stays true and the end timer still fires.
            Log.e(TAG_LOG, "Scan failed. Error Code: " + errorCode);
        }
    }

    /**
     * Walks length-prefixed structures where the length byte covers the type byte plus payload.
     * Example: bytes 05 09 'A' 'B' 'C' 'D' 00 give length 5 and type 0x09 at index 1, copy indices
     * 2 to 5 into "ABCD", jump to index 6, read length 0, and stop. A later 0x09 structure
     * overwrites an earlier one, and the result is null when the record is null or has none.
     */
    public String getLocalName(byte[] scanrecord) {
        String scanName = null;
        if (scanrecord == null) {
            scanName = null;
        } else {
            int advert_len = 0;
            int advert_type;
            int index = 0;
            while (index < scanrecord.length) {
                advert_len = scanrecord[index++] & 0xFF;// & 0xFF converts signed to unsigned int, before it was a byte
                if (advert_len > 0 && index < scanrecord.length) {
                    advert_type = (int) scanrecord[index] & 0xFF;// & 0xFF converts signed to unsigned int, before it was a byte
                    switch (advert_type) {
                        case 0x09:
                            try {
                                // Copies advert_len - 1 payload bytes; if the declared length runs
                                // past the array end, copyOfRange pads the copy with zero bytes.
                                scanName = new String(Arrays.copyOfRange(scanrecord, index + 1, index + advert_len), "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            break;
                        // These listed types are recognised but ignored, like any type not listed.
                        case 0x01:
                            break;
                        case 0x03:
                            break;
                        case 0x07:
                            break;
                        case 0x0A:
                            break;
                        case 0xff:
                            break;
                    }
                }
                // index already points past the length byte, so adding advert_len lands on the
                // next length byte; a zero length advances by just that one byte.
                index = index + advert_len;	 //index+ length

            }

        }
        return scanName;
    }

}
