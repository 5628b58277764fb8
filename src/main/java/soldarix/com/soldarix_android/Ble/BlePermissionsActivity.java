package soldarix.com.soldarix_android.Ble;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Phone: started for result by the live and start-list screens (request codes 100 scan, 101
 * connect). Asks for the Bluetooth permissions (BLUETOOTH_SCAN/CONNECT on Android 12+, else
 * fine location), then has Bluetooth switched on, and finishes with RESULT_OK when both are
 * there, RESULT_CANCELED otherwise.
 */
public class BlePermissionsActivity extends Activity {

    private static final int REQUEST_PERMISSIONS = 1;
    private static final int REQUEST_ENABLE_BT = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] needed = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}
                : new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : needed) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) missing.add(permission);
        }
        if (missing.isEmpty()) turnBluetoothOn();
        else requestPermissions(missing.toArray(new String[0]), REQUEST_PERMISSIONS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                finishWith(false);
                return;
            }
        }
        turnBluetoothOn();
    }

    private void turnBluetoothOn() {
        BluetoothAdapter adapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        if (adapter == null) finishWith(false);
        else if (adapter.isEnabled()) finishWith(true);
        else startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        finishWith(resultCode == RESULT_OK);
    }

    private void finishWith(boolean ready) {
        setResult(ready ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}
