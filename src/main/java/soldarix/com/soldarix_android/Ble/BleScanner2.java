/*
 * Runs a timed Bluetooth LE scan and reports each accepted advertisement as a BleDeviceInfo to an
 * optional result listener. Below API 21 it uses the adapter's LeScanCallback, otherwise a
 * BluetoothLeScanner with ScanCallbackImpl; both paths feed onDeviceFound, but only while the
 * scanning flag is set. onDeviceFound drops weak signals, applies the name-based filterMode and
 * the caller's ResultFilter, then either adds a new entry to the devices list and re-sorts it or
 * updates the entry already stored for that address. Each start posts a timeout on the handler and
 * each stop cancels it, so startScan, restartScan and stopScan keep the flag, the running scan and
 * the pending timeout in step.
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

import soldarix.com.soldarix_android.Classes.NdefReader;
import soldarix.com.soldarix_android.settings.NetworkUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BleScanner2{

    private Context context;
    private Handler handler;
    private boolean scanning=false;
    /**
     * Signals at or below this level are ignored before any filtering, e.g. an advert at -98 is
     * dropped and one at -97 is kept.
     */
    private int minRssi = -98;
    /**
     * Milliseconds until the timeout Runnable fires; replaced by every startScan call, while
     * restartScan reuses the last value.
     */
    private int scanTimeout=5000;
    /**
     * Passed to ScanSettings.Builder.setScanMode when initSettings builds the settings from the
     * constructor, so changing it afterwards has no effect on them.
     */
    private int scanMode=2;
    /**
     * Selects a case of the name switch in onDeviceFound; 0 and any value outside 0 to 8 let every
     * name pass, and it is read only for addresses not yet in the list.
     */
    private int filterMode=0;

    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothLeScanner leScanner;
    private ScanSettings scanSettings;
    /**
     * Created empty and only ever cleared here, so the platform scan reports every advertisement
     * and all filtering happens in onDeviceFound.
     */
    private List<ScanFilter> scanFilters;
    private ScanCallbackImpl scanCallback;
    private BluetoothAdapter.LeScanCallback leScanCallback;

    /**
     * Devices seen so far, kept sorted; null selects the mode in which nothing is stored and every
     * accepted advert becomes a fresh object.
     */
    private ArrayList <BleDeviceInfo> devices;

    /**
     * Holds the optional callbacks; created lazily by listeners() on the first setter call, so
     * readers must check the holder for null as well as each field.
     */
    private static class Listeners {
        TimeoutListener timeoutListener;
        ScanResultListener resultListener;
        ResultFilter filter;
        ScanResultFactory factory;
    }
    private BleScanner2.Listeners listeners;

    public BleScanner2(Context context) {
        this.context = context;
        devices = new ArrayList<>();
        initSettings();
    }
    /**
     * Keeps the caller's list itself, so entries added during a scan appear in that list; passing
     * null turns off storage and duplicate detection.
     */
    public BleScanner2(Context context, ArrayList <BleDeviceInfo> devices) {
        this.context = context;
        this.devices = devices;
        initSettings();
    }

    /**
     * New address path: filterMode, then the user filter with found set to null, then factory or
     * default constructor, list add, sort and report. Known address path: only the user filter
     * with the stored entry, then an update or report depending on what changed.
     */
    private void onDeviceFound(BluetoothDevice device, final int rssi, byte[] advert){
        String foundBoatName=device.getName();

        boolean validFoundDevice=true;

        // A missing name becomes "?", which fails every name test in modes 1 to 8.
        if (foundBoatName == null) {
            foundBoatName="?";
        }
        String foundBoatMac=device.getAddress();

        NetworkUtils.log("BleScanner", "Found "+ foundBoatName +"  Mac: "+ device.getAddress());

        if (rssi<=minRssi) {
            return;
        }

        BleDeviceInfo b;
        // Without a list there is no duplicate check, so the same device is reported again on
        // every advert that passes the user filter.
        if (devices==null) {
            validFoundDevice=true;
            if (listeners != null && listeners.filter != null) {		// user filters
                validFoundDevice = listeners.filter.accept(null, device, rssi, advert);
            }
            if (validFoundDevice){
                final ScanResultFactory factory=listeners==null?null:listeners.factory;
                final ScanResultListener resultListener=listeners==null?null:listeners.resultListener;

                if (factory!=null){
                    b=factory.create(context,foundBoatName, foundBoatMac,rssi,advert);
                }else{
                    b=new BleDeviceInfo(foundBoatName, foundBoatMac, rssi, advert);
                }
                if (listeners==null || resultListener==null)return;
                resultListener.onResult(b, rssi, advert);
            }
        }else{
            b=findDevice(device.getAddress());
            // Only addresses not yet stored go through the name filters; an entry once accepted is
            // not re-checked if filterMode changes later.
            if (b==null){
                validFoundDevice=true;		// assume OK
                switch (filterMode){
                    case 0:			// No filtering
                        break;
                    case 1:			// Soldarix_BLE only
                        // The length test demands at least one character after the prefix:
                        // "Soldarix BLE" (12 characters) is rejected, "Soldarix BLE 7" passes. The
                        // other modes apply the same rule with 10 for "FxChip BLE" and 11 for
                        // "FreeLed BLE".
                        if (!foundBoatName.startsWith("Soldarix BLE") || foundBoatName.length()<=12){
                            validFoundDevice=false;
                        }
                        break;
                    case 2:			// FxChip_BLE only
                        if (!foundBoatName.startsWith("FxChip BLE") || foundBoatName.length()<=10){
                            validFoundDevice=false;
                        }
                        break;
                    case 3:			// FreeLed_BLE only
                        if (!foundBoatName.startsWith("FreeLed BLE") || foundBoatName.length()<=11){
                            validFoundDevice=false;
                        }
                        break;
                    // Combined modes reject a name only when it fails every listed prefix test, so
                    // passing any one of them is enough.
                    case 4:			// Soldarix_BLE & FxChip_BLE only
                        if (!foundBoatName.startsWith("Soldarix BLE") || foundBoatName.length()<=12){
                            if (!foundBoatName.startsWith("FxChip BLE") || foundBoatName.length()<=10){
                                validFoundDevice=false;
                            }
                        }
                        break;
                    case 5:			// Soldarix_BLE & FreeLed_BLE only
                        if (!foundBoatName.startsWith("Soldarix BLE") || foundBoatName.length()<=12){
                            if (!foundBoatName.startsWith("FreeLed BLE") || foundBoatName.length()<=11){
                                validFoundDevice=false;
                            }
                        }
                        break;
                    case 6:			// FxChip_BLE & FreeLed_BLE only
                        if (!foundBoatName.startsWith("FxChip BLE") || foundBoatName.length()<=10){
                            if (!foundBoatName.startsWith("FreeLed BLE") || foundBoatName.length()<=11){
                                validFoundDevice=false;
                            }
                        }
                        break;
                    case 7:			// Soldarix_BLE, FxChip_BLE & FreeLed_BLE only
                        if (!foundBoatName.startsWith("Soldarix BLE") || foundBoatName.length()<=12){
                            if (!foundBoatName.startsWith("FxChip BLE") || foundBoatName.length()<=10){
                                if (!foundBoatName.startsWith("FreeLed BLE") || foundBoatName.length()<=11){
                                    validFoundDevice=false;
                                }
                            }
                        }
                        break;
                    case 8:			// FxSwim only
                        // Needs both the name prefix and an NDEF text record in the advert equal
                        // to "FxSwim", case ignored; a null text rejects the device.
                        final NdefReader ndefReader=new NdefReader(advert);
                        if (!foundBoatName.startsWith("FxSwim") || ndefReader.readText(advert)==null || !ndefReader.readText(advert).equalsIgnoreCase("FxSwim")){
                            validFoundDevice=false;
                        }
                        break;
                }
                // The user filter runs only after the name filter passes, and its verdict replaces
                // the name result.
                if (validFoundDevice==true) {
                    if (listeners != null && listeners.filter != null) {		// user dependant filters
                        validFoundDevice = listeners.filter.accept(null, device, rssi, advert);
                    }
                }
                if (validFoundDevice){
                    final ScanResultFactory factory=listeners==null?null:listeners.factory;
                    final ScanResultListener resultListener=listeners==null?null:listeners.resultListener;

                    if (factory!=null){
                        b=factory.create(context,foundBoatName, foundBoatMac,rssi,advert);
                    }else{
                        b=new BleDeviceInfo(foundBoatName, foundBoatMac, rssi, advert);
                    }
                    // The whole list is re-sorted on each new device, and the listener is called
                    // only after the entry has its sorted place.
                    devices.add(b);
                    Collections.sort(devices,new Comparator<BleDeviceInfo>(){
                        @Override
                        public int compare(BleDeviceInfo lhs, BleDeviceInfo rhs) {
                            // Order: all-zero addresses first, then names shorter than three
                            // characters, then the rest compared case-insensitively without their
                            // last three characters. Example: "Soldarix BLE 101" and "Soldarix BLE
                            // 102" lose "101" and "102", leave the same upper-cased prefix,
                            // compare equal and stay in arrival order because Collections.sort is
                            // stable.
                            if (lhs.getAddress().equals("00:00:00:00:00:00")){
                                return rhs.getAddress().equals("00:00:00:00:00:00")?0:-1;
                            }
                            if (rhs.getAddress().equals("00:00:00:00:00:00")){
                                return 1;
                            }
                            if (lhs.getName().length()<3){
                                return rhs.getName().length()<3?0:-1;
                            }
                            if (rhs.getName().length()<3){
                                return 1;
                            }
                            return lhs.getName().substring(0,lhs.getName().length()-3).toUpperCase().compareTo(rhs.getName().substring(0,rhs.getName().length()-3).toUpperCase());
                        }
                    });
                    if (listeners==null || resultListener==null)return;
                    resultListener.onResult(b, rssi, advert);
                }
            }else{
                // A known address skips filterMode and goes only through the user filter, which
                // now receives the stored entry.
                if (listeners != null && listeners.filter != null) {		// user filters
                    validFoundDevice = listeners.filter.accept(b, device, rssi, advert);
                }
                if (validFoundDevice){
                    final ScanResultListener resultListener=listeners==null?null:listeners.resultListener;

                    // A name change rewrites the whole entry and is always reported when a result
                    // listener is set.
                    if (foundBoatName.equals(b.getName())==false ){
                        b.update(foundBoatName,foundBoatMac,rssi,advert);
                        if (listeners==null || resultListener==null)return;
                        resultListener.onResult(b,rssi,advert);
                    }else{
                        // With the same name nothing is reported unless the RSSI differs from the
                        // value last stored through setSequence, so a changed advert at an
                        // unchanged RSSI goes unnoticed. When the RSSI differs, new advert bytes
                        // are stored and the entry is marked selected; the listener is called in
                        // both cases.
                        if (b.getSequence()!=rssi){		// signal strength has changed
                            b.setSequence(rssi);		// update last heard signal level
                            if (Arrays.equals(b.getAdvertData(),advert)==false){	// data has changed from prev advert
                                b.setAdvertData(advert);
                                b.selected = true;
                                if (listeners==null || resultListener==null)return;
                                resultListener.onResult(b,rssi,advert);
                            }else{
                                if (listeners==null || resultListener==null)return;
                                resultListener.onResult(b,rssi,advert);
                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * Linear search by exact address string; returns the first match or null.
     */
    private BleDeviceInfo findDevice(String mac){
        for(BleDeviceInfo b:devices){
            if(b.getAddress().equals(mac))
                return b;
        }
        return null;
    }
    /**
     * Returns the holder, creating it on first use so setters never see null.
     */
    private BleScanner2.Listeners listeners(){
        if(listeners!=null)
            return listeners;
        listeners=new BleScanner2.Listeners();
        return listeners;
    }

    /**
     * The Handler binds to the calling thread's Looper, so the constructor must run on a thread
     * that has one, and the timeout Runnable runs there. Below API 21 scanSettings stays null, and
     * that path never reads it.
     */
    private void initSettings() {
        handler = new Handler();
        if(Build.VERSION.SDK_INT>=23){
            ScanSettings.Builder builder=new ScanSettings.Builder().setScanMode(scanMode);
            // The callback type setter exists only from API 23, hence the split branch; below 23
            // the platform default callback type applies.
            builder.setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES);		// Callback when a BLE advertisement has been found
            scanSettings=builder
                    .setReportDelay(0L)
                    .build();
        }else if(Build.VERSION.SDK_INT>=21){
            ScanSettings.Builder builder=new ScanSettings.Builder().setScanMode(scanMode);
            scanSettings=builder
                    .setReportDelay(0L)
                    .build();
        }
        scanFilters=new ArrayList<>();
    }
    /**
     * Called on every start. The legacy callback is made once and reused, so stopLeScan receives
     * the object that startLeScan got; on API 21 and above a new ScanCallbackImpl replaces the old
     * one each time, which works because every public start stops the previous scan while the old
     * callback is still stored.
     */
    private void initScanner() {
        if (Build.VERSION.SDK_INT<21) {
            if(leScanCallback==null)leScanCallback=new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                    device.getName();
                    if(scanning)onDeviceFound(device, rssi, scanRecord);
                }
            };
            bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            bluetoothAdapter = bluetoothManager.getAdapter();
        }else {
            scanCallback = new ScanCallbackImpl();
            bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            bluetoothAdapter = bluetoothManager.getAdapter();
            // getBluetoothLeScanner can return null, for example while Bluetooth is off;
            // setScanning then raises the flag but starts no scan.
            leScanner = bluetoothAdapter.getBluetoothLeScanner();
        }
    }
    private void setScanning(boolean scanning) {
        if (scanning) {
            initScanner();
            // On timeout a set TimeoutListener takes over and the scan keeps running until
            // something stops it; without one the scanner stops itself.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(listeners!=null && listeners.timeoutListener!=null)
                        listeners.timeoutListener.onTimeout();
                    else
                        setScanning(false);
                }
            }, scanTimeout);

            // Raised before starting so results arriving immediately pass the scanning check in
            // the callbacks.
            this.scanning = true;
            if (Build.VERSION.SDK_INT < 21) {
                NetworkUtils.logInfo("BleScanner","START Scanning...");
                bluetoothAdapter.startLeScan(leScanCallback);
            } else {
                NetworkUtils.logInfo("BleScanner","START Scanning (21)...");
                if(leScanner!=null) {
                    leScanner.startScan(scanFilters, scanSettings, scanCallback);
                }
            }
        } else {
            // Removes every pending message on this handler, including the timeout, and lowers the
            // flag before stopping so any late result is ignored.
            handler.removeCallbacksAndMessages(null);
            this.scanning = false;
            if (Build.VERSION.SDK_INT < 21) {
                NetworkUtils.logInfo("BleScanner","STOP scanning..");
                if(bluetoothAdapter!=null && leScanCallback!=null)bluetoothAdapter.stopLeScan(leScanCallback);
            } else {
                NetworkUtils.logInfo("BleScanner","STOP scanning (21)..");
                if(leScanner!=null) {
                    leScanner.stopScan(scanCallback);
                    // Results flushed after the stop reach onScanResult with scanning false and
                    // are only logged.
                    leScanner.flushPendingScanResults(scanCallback);
                }
            }
        }
    }

    /**
     * Used only on API 21 and above; forwards each result to onDeviceFound with the raw
     * advertising bytes.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private class ScanCallbackImpl extends ScanCallback {

        @Override
        public void onScanResult(int callbackType, android.bluetooth.le.ScanResult result) {
            if (scanning) {
                onDeviceFound(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes());
            }else{
                NetworkUtils.logInfo("BleScanner","Found while mScanning = false ?");
                String s=result.getDevice().getName();
                if (s==null) s="?";
                NetworkUtils.logInfo("BleScanner","Found "+ s +"  Mac: "+ result.getDevice().getAddress());
            }
        }

        /**
         * Left empty because a report delay of 0 delivers results one at a time through
         * onScanResult.
         */
        @Override
        public void onBatchScanResults(List<ScanResult> results) {}

        @Override
        public void onScanFailed(int errorCode) {
            NetworkUtils.logInfo("BleScanner","Scan failed. Error Code: "+errorCode);
        }
    }

    public void clearFilters(){
        if(scanFilters!=null)scanFilters.clear();
    }

    /**
     * Restarts with the current timeout and without clearing filters, unlike startScan.
     */
    public void restartScan(){
        NetworkUtils.log("BleScanner","RESTART SCAN PROCESS");
        if(scanning)setScanning(false);
        setScanning(true);
    }

    public void setTimeoutListener(TimeoutListener listener){
        listeners().timeoutListener=listener;
    }
    public void setResultListener(ScanResultListener listener){
        listeners().resultListener=listener;
    }
    public void setFactory(ScanResultFactory factory){
        listeners().factory=factory;
    }
    /**
     * Read only when an address is seen for the first time, so changing it between scans narrows
     * only new results.
     */
    public void setFilterMode(int BleFilterMode){
        filterMode = BleFilterMode;
    }

    /**
     * Stopping first removes the old timeout and callback before setScanning(true) posts new ones.
     */
    public void startScan(int scanTimeout){
        this.scanTimeout=scanTimeout;
        NetworkUtils.log("BleScanner","START SCAN PROCESS");
        clearFilters();
        if(scanning)setScanning(false);
        setScanning(true);
    }
    public void stopScan(){
        if(scanning)setScanning(false);
        NetworkUtils.log("BleScanner","END SCAN PROCESS");
    }

    public interface TimeoutListener {
        void onTimeout();
    }

    public interface ScanResultListener {
        void onResult(BleDeviceInfo device, int rssi, byte[] advert);
    }
    public interface ScanResultFactory{
        BleDeviceInfo create(Context context, String foundBoatName, String foundBoatMac, int rssi, byte[] advert);
    }
    /**
     * found is null for an address not yet stored or when no list is kept, and the stored entry
     * otherwise; returning false drops the advert.
     */
    public interface ResultFilter {
        boolean accept(BleDeviceInfo found, BluetoothDevice device, int rssi, byte[] advert);
    }
}
