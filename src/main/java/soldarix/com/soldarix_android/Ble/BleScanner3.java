/*
 * Wraps Bluetooth LE scanning behind startScan, stopScan and restartScan. At construction it picks
 * the pre-21 BluetoothAdapter.startLeScan callback or the API 21+ BluetoothLeScanner, depending on
 * SDK level. Both callback paths lead to onDeviceFound, which logs the device and passes it to the
 * registered result listener only while the scanning flag is set. Each start posts a delayed task
 * on a main-looper Handler; after scanPeriod ms that task calls the timeout listener if one is
 * set, or stops the scan itself. parseDeviceName separately walks raw advertising bytes to extract
 * a complete local name.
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

import soldarix.com.soldarix_android.settings.NetworkUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BleScanner3 {

    private Context context;
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Set to true by setScanning(true) and to false by setScanning(false); results that arrive
     * while it is false are logged and not forwarded to the listener.
     */
    private boolean scanning = false;
    private BluetoothLeScanner leScanner;
    private ScanSettings scanSettings;
    private List<ScanFilter> scanFilters;
    private ScanResultCallback scanCallback;
    private BluetoothAdapter.LeScanCallback leScanCallback;
    private ListenerHolder listenerHolder;
    private Handler handler;
    /**
     * Milliseconds before the timeout task runs; every startScan call overwrites it before the
     * task is posted.
     */
    private int scanPeriod = 5000;
    /**
     * Read only once, when initScanSettings builds scanSettings, so changing this field later does
     * not affect a scan.
     */
    private int scanMode = ScanSettings.SCAN_MODE_LOW_LATENCY;

    /**
     * Builds the scan settings and picks the scanner API straight away, so the context must be
     * able to supply BLUETOOTH_SERVICE when this runs.
     */
    public BleScanner3(Context context) {
        this.context = context;
        new ArrayList<String>();
        initScanSettings();
    }


    /**
     * Only instantiated in initScanner's API 21+ branch, so older devices never load this
     * ScanCallback subclass.
     */
    @TargetApi(21)      // Take care of those api's >= 21 before calling
    public class ScanResultCallback extends ScanCallback {

        @Override
        public void onScanResult(int callbackType, ScanResult scanResult) {
            // Results can still be delivered just after setScanning(false) clears the flag; such
            // results are only logged as errors and dropped.
            if(scanning) {
                onDeviceFound(scanResult.getDevice(), scanResult.getRssi(), scanResult.getScanRecord().getBytes());
            }else{
                NetworkUtils.logError("BleScanner", "Found while mScanning = false ?");
                String name = scanResult.getDevice().getName();
                name = name != null ? name : "?";
                NetworkUtils.logError("BleScanner", "Found " + name + "  Mac: " + scanResult.getDevice().getAddress());
            }
        }

        @Override
        public void onScanFailed(int errorCode) { NetworkUtils.logError("BleScanner", "Scan failed. Error Code: " + errorCode); }

        /**
         * scanSettings uses a report delay of 0, so results come one at a time through
         * onScanResult, and this batch hook does nothing.
         */
        @Override
        public void onBatchScanResults(List<ScanResult> results) {}
    }

    private void initScanSettings(){
        // Built on the main looper, so the timeout runnable runs on the UI thread whichever thread
        // started the scan.
        handler = new Handler(Looper.getMainLooper() );
        // Both API branches build the same settings; below API 21, scanSettings stays null and
        // only the legacy startLeScan path uses it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)  { // LOLLIPOP = 21, Marshmallow (23)
            scanSettings = new ScanSettings.Builder().setScanMode(scanMode).setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES).setReportDelay(0).build();
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) { // LOLLIPOP = 21
            scanSettings = new ScanSettings.Builder().setScanMode(scanMode).setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES).setReportDelay(0).build();
        }
        // An empty filter list means startScan reports every advertiser in range.
        scanFilters = new ArrayList<>();
        initScanner();
    }

    /**
     * Below API 21, creates the LeScanCallback once and keeps it, so stopLeScan can later be given
     * the same instance. From API 21 it fetches the LE scanner, which can be null while Bluetooth
     * is off; setScanning asks for it again in that case.
     */
    private void initScanner(){
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            if(leScanCallback == null) {
                leScanCallback = new BluetoothAdapter.LeScanCallback() {
                    @Override
                    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                        device.getName();
                        if (scanning) {
                            onDeviceFound(device, rssi, scanRecord);
                        }
                    }
                };
            }
            bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            bluetoothAdapter = bluetoothManager.getAdapter();
        } else { // LOLLIPOP = 21
            scanCallback = new ScanResultCallback();
            bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            bluetoothAdapter = bluetoothManager.getAdapter();
            leScanner = bluetoothAdapter.getBluetoothLeScanner();
        }
    }


    /**
     * The single meeting point for both API paths; a device with no name is logged as "?".
     */
    private void onDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord){
        String name = device.getName();
        name = name != null ? name : "?";
        NetworkUtils.log("BleScanner", "Found " + name + "  Mac: " + device.getAddress());

          if(listenerHolder != null && listenerHolder.resultListener != null){
            listenerHolder.resultListener.onDeviceFound(device, rssi, scanRecord);
        }
    }

    /**
     * Created lazily, so the listener setters work in any order and before or after a scan starts.
     */
    private ListenerHolder getListenerHolder(){
        if(listenerHolder != null){
            return listenerHolder;
        }else{
            listenerHolder = new ListenerHolder();
            return listenerHolder;
        }
    }

    /**
     * On enable, the timeout is posted before scanning begins. On disable, every pending handler
     * callback is removed first, so a stopped scan never fires a late timeout.
     */
    private void setScanning(boolean enable) {
        if (enable) {
            // When the scan period ends, notify the timeout listener or stop scanning
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // When a timeout listener is set, the scan is not stopped here; that listener
                    // has to call stopScan or restartScan itself.
                    if(listenerHolder != null && listenerHolder.timeoutListener != null){
                        listenerHolder.timeoutListener.onTimeout();
                    }else{
                        setScanning(false);
                    }
                }
            }, scanPeriod);

            scanning = true;
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                NetworkUtils.log("BleScanner",  "START Scanning...");
                bluetoothAdapter.startLeScan(leScanCallback);
            } else { // LOLLIPOP = 21
                if (leScanner == null) {
                    leScanner = bluetoothAdapter.getBluetoothLeScanner();
                }
                // Delivers any results the controller still holds for this callback before the new
                // scan starts.
                leScanner.flushPendingScanResults(scanCallback);
                leScanner.startScan(scanFilters, scanSettings, scanCallback);
                NetworkUtils.log("BleScanner",  "START Scanning (21)...");
            }
        } else {
            // A null token removes every runnable and message queued on this handler, which here
            // means the pending timeouts.
            handler.removeCallbacksAndMessages(null);
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                NetworkUtils.log("BleScanner",  "STOP scanning..");
                // The flag is cleared before the stop call, so results still in flight are dropped
                // by the callbacks' scanning checks.
                scanning = false;
                bluetoothAdapter.stopLeScan(leScanCallback);
            } else {  // LOLLIPOP = 21
                NetworkUtils.log("BleScanner",  "STOP scanning (21)..");
                scanning = false;
                leScanner.stopScan(scanCallback);
                leScanner.flushPendingScanResults(scanCallback);
            }
        }
    }

    /**
     * Each AD structure is a length byte L followed by L bytes, the first of which is the type.
     * Example: 02 01 06 05 09 41 42 43 44. At offset 0, L=2 and the type is flags, so offset jumps
     * to 3. At offset 3, L=5 and the type is 0x09, so bytes 5..8 decode to "ABCD" and offset
     * becomes 9, ending the loop. Returns the last complete name seen, or null.
     */
    public String parseDeviceName(byte[] advertisingData) {
        String deviceName = null;
        if(advertisingData == null){
            return deviceName;
        }
        int offset = 0;
        while( offset < advertisingData.length) {
            int typeOffset = offset + 1;
            // Masking reads the length as 0 to 255 instead of a negative signed byte.
            int advertisingDataLength = advertisingData[offset] & 0xFF;
            if(advertisingDataLength > 0 && typeOffset < advertisingData.length){
                int dataType = advertisingData[typeOffset] & 0xFF;
                switch(dataType) {
                    case 0x01:  // flags
                    case 0x03:  // all the 16-bit UUIDs
                    case 0x07:  // all 128 bit UUIDs
                    case 0xff:  // Manufacturer Data
                        offset = typeOffset + advertisingDataLength;
                        continue;
                    case 0x09:  // Complete Local Name
                        // Clamped to the array end, so a record that claims more bytes than remain
                        // gives a shorter name instead of an out-of-range copy.
                        int nameEnd = Math.min(typeOffset + advertisingDataLength, advertisingData.length);
                        byte[] deviceNameBytes = Arrays.copyOfRange(advertisingData, typeOffset + 1, nameEnd);
                        try {
                            deviceName = new String(deviceNameBytes, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        offset = typeOffset + advertisingDataLength;
                        continue;
                    case 0x0a:  // TX Power Level
                    default:
                        offset = typeOffset + advertisingDataLength;
                        continue;
                }
            }
            // Zero length or truncated record: advance by a single byte
            offset = typeOffset;
        }
        return deviceName;
    }

    /**
     * The argument is the new scan period in milliseconds, not a wait before restarting; the stop
     * only happens if the scanning flag is set.
     */
    public void restartScan(int delay){
        if(scanning){
            stopScan();
        }
        NetworkUtils.log("BleScanner",  "RESTARTING SCAN");
        startScan(delay);
    }

    public void setTimeoutListener(ScanStopListener timeoutListener){
        getListenerHolder().timeoutListener = timeoutListener;
    }

    public void setScanResultListener(ScanResultListener scanResultListener){
        getListenerHolder().resultListener = scanResultListener;
    }

    /**
     * The period becomes the delay for the timeout posted in setScanning(true).
     */
    public void startScan(int period){
        scanPeriod = period;
        NetworkUtils.log("BleScanner", "START SCAN PROCESS");
        setScanning(true);
    }

    public void stopScan(){
        setScanning(false);
        NetworkUtils.log("BleScanner", "END SCAN PROCESS");
    }


    public interface ScanResultListener {
        public void onDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord);
    }
    public interface ScanStopListener{
        public void onTimeout();
    }

    /**
     * The scanner reads these public fields directly, and either one may be null.
     */
    static class ListenerHolder{
        public  ScanResultListener resultListener ;
        public ScanStopListener timeoutListener;
    }
}
