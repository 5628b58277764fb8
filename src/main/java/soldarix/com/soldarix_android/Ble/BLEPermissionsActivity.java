package soldarix.com.soldarix_android.ble;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Started for result by the phone's live, workout and start-list screens and by the watch's run
 * and chip screens: gets what a BLE scan needs (location, and on Android 12+ the Bluetooth
 * scan/connect permissions; Bluetooth switched on), then finishes with RESULT_OK, or
 * RESULT_CANCELED when the user refuses or the device has no Bluetooth.
 */
public class BLEPermissionsActivity extends Activity {

    private BluetoothAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter();
        if (adapter == null) {
            done(false);
            return;
        }
        ArrayList<String> missing = new ArrayList<>();
        ArrayList<String> needed = new ArrayList<>();
        needed.add(Manifest.permission.ACCESS_FINE_LOCATION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            needed.add(Manifest.permission.BLUETOOTH_SCAN);
            needed.add(Manifest.permission.BLUETOOTH_CONNECT);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String p : needed) {
                if (checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) missing.add(p);
            }
        }
        if (missing.isEmpty()) enableBluetooth();
        else requestPermissions(missing.toArray(new String[0]), BleScanner.PERMISSION_REQUEST_COARSE_LOCATION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                done(false);
                return;
            }
        }
        enableBluetooth();
    }

    private void enableBluetooth() {
        if (adapter.isEnabled()) done(true);
        else startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), BleScanner.REQUEST_ENABLE_BT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        done(resultCode == RESULT_OK);
    }

    private void done(boolean ok) {
        setResult(ok ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}
