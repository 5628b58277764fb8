/*
 * Scans for BLE chips in repeated rounds once a permissions activity reports success. Only devices
 * whose name starts with one of two chip prefixes and whose advertisement carries a local name are
 * listed. Tapping a row stores its MAC address and shortened name in the default shared
 * preferences and closes the activity. The end-of-scan callback drives six rounds. If they find
 * nothing, the activity closes and shows a failure confirmation while briefly waking the screen. A
 * refused permissions step closes the activity without scanning.
 */
package soldarix.com.soldarix_android.settings;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.wearable.activity.ConfirmationActivity;
import android.support.wearable.activity.WearableActivity;
import android.support.wearable.view.WearableListView;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import soldarix.com.soldarix_android.R;
import soldarix.com.soldarix_android.ble.BLEPermissionsActivity;
import soldarix.com.soldarix_android.ble.BleScanner;

/**
 * Lists the chips found by a BLE scan in a {@link WearableListView};
 * the chosen one is stored in the default shared preferences.
 */
public class ChooseBleActivity extends WearableActivity {
    private final static String TAG_LOG="ChooseBleActivity";
    private BluetoothDevice mDevice;
    public WearableListView mList;
    public ProgressBar mProg;
    private TextView mTitle;
    private BleAdapter mAdapter;
    private BleScanner bleScanner;
    /**
     * Rounds left; set to SCAN_CNT in onCreate and counted down by the end-of-scan listener.
     */
    private int scanCnt;

    /**
     * Both request codes equal 1, but they are checked in different callbacks, activity results
     * versus permission results, so they do not collide.
     */
    private static final int REQUEST_BLE_PERMISSIONS_FOR_SCAN = 1;

    private static final int PERMISSION_REQUEST_COARSE_LOCATION = 1;

    private static final int SCAN_CNT = 6;
    private static final int SCANTIME = 4000;

    private WearableListView.ClickListener mClickListener = new WearableListView.ClickListener() {

        @Override
        public void onClick( WearableListView.ViewHolder viewHolder) {
            // Retrieve the data represented by the ViewHolder instance
            bleScanner.stopScan();
            // Values are read back from the row's text views, so the stored chip id is the
            // shortened name of at most 7 characters that BleAdapter displayed, not the device's
            // full name.
            TextView macAddress = (TextView) viewHolder.itemView.findViewById( R.id.macaddress);
            TextView bleName = (TextView) viewHolder.itemView.findViewById( R.id.blename);

            SharedPreferences sharedPreferences =
                    PreferenceManager.getDefaultSharedPreferences(ChooseBleActivity.this.getBaseContext());
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(getResources().getString(R.string.key_macaddress), macAddress.getText().toString() );
            editor.putString(getResources().getString(R.string.key_chipid),bleName.getText().toString() );
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so the values are visible right after finish().
            editor.apply();
            finish();

        }
        @Override
        public void onTopEmptyRegionClick() {
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG_LOG,"onCreate()");
        setContentView(R.layout.ble_list_view);
        mList = (WearableListView) findViewById(R.id.listview);
        mAdapter = new BleAdapter( this,
                                   getLayoutInflater());
        mList.setAdapter(mAdapter);
        mList.setClickListener(mClickListener);
        mTitle = (TextView)findViewById(R.id.title);

        mProg = (ProgressBar) findViewById(R.id.scan_progress);

        // The countdown is set before the scanner exists, so the first end-of-scan callback always
        // sees the full count.
        scanCnt = SCAN_CNT;
        bleScanner = new BleScanner(this);
        bleScanner.setOnEndScanListener( new BleScanner.OnEndScanListener() {
            @Override
            public void onEndScan() {
                // With SCAN_CNT 6, the first five callbacks restart the scan and the sixth reaches
                // 0 and ends scanning.
                scanCnt--;
                bleScanner.stopScan();
                if(scanCnt == 0) {
                    // done
                    doEndScan();
                }
                else {
                    bleScanner.startScan( SCANTIME);
                }
            }
        });

        bleScanner.setOnFoundDeviceListener(
          new BleScanner.OnFoundDeviceListener() {
              @Override
              public void onFoundDevice( BluetoothDevice device,
                                         int rssi,
                                         byte[] scanRecord) {
                  String bleName = device.getName();
                  if( bleName == null)
                   bleName="?";
                 Log.i(TAG_LOG,bleName);
                  // Prefixes are matched case-insensitively, so "fxchip ble" and "FxChip BLE" both
                  // qualify.
                  if( bleName.toUpperCase().startsWith("FXCHIP BLE")
                  || bleName.toUpperCase().startsWith("FREEXIP BGM")
                    ) {
                      // shortName is only used for the log line; the list shows names shortened by
                      // BleAdapter itself.
                      String shortName = bleName.toUpperCase().replace("FXCHIP BLE", "").trim().
                                                       toUpperCase().replace("FREEXIP BGM","")
                                                       .trim();
                      Log.i("ChooseBle","Device found " + shortName.substring(0, Math.min(7, shortName.length())));
                      // BleAdapter.add ignores a device already present, so repeat advertisements
                      // across rounds do not duplicate rows.
                      String lName = bleScanner.getLocalName( scanRecord);
                      if (lName != null) {
                          mAdapter.add(device);
                          // The list view is notified on the UI thread, since this scan callback
                          // is not assumed to run there.
                          ChooseBleActivity.this.runOnUiThread(new Runnable() {
                              @Override
                              public void run() {
                                  mAdapter.notifyDataSetChanged();
                              }
                          });
                      }
                  }
              }
          }
        );

// Enable stuff so the chip can be found

        Intent intent = new Intent(this,BLEPermissionsActivity.class);
        // Scanning does not start here; it waits for this activity's result in onActivityResult.
        startActivityForResult( intent,REQUEST_BLE_PERMISSIONS_FOR_SCAN);

        // Enables Always-on
        setAmbientEnabled();
    }

    private void doEndScan() {
        // An empty adapter after the last round means no matching chip was found.
        if( mAdapter.getItemCount() == 0) {
            // Close this activity
            finish();
            Intent intentConfirm = new Intent(this,ConfirmationActivity.class);
            intentConfirm.putExtra(ConfirmationActivity.EXTRA_ANIMATION_TYPE,
                                   ConfirmationActivity.FAILURE_ANIMATION);
            intentConfirm.putExtra(ConfirmationActivity.EXTRA_MESSAGE,
                                   getString(R.string.chipnotfound));
            startActivity(intentConfirm);
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is taken, so the failure
            // message is visible even on a dimmed watch.
            final PowerManager.WakeLock wakelock = pm.newWakeLock  (
                                                                   PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                                                                   "MyWakelockTag");
            if(!wakelock.isHeld())
                wakelock.acquire(3000);

            // The lock releases itself after its 3 s timeout, so the confirmation stays lit.
            }
        else {
            // Found devices remain listed for the user to pick; the progress bar is hidden and the
            // title changes to a selection prompt.
            mProg.setVisibility(View.GONE);
            mTitle.setText(getString(R.string.selectfxchip));
        }
    }

    //when user allowed or denied permissions
    @Override
    public void onRequestPermissionsResult( int requestCode,
                                            String[] permissions,
                                            int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_COARSE_LOCATION: {
                // Only logs the outcome; scanning depends on BLEPermissionsActivity's result, not
                // on this callback.
                if ( grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d( TAG_LOG,"coarse location permission granted");
                } else {
                    Log.d( TAG_LOG,"Since location access has not been granted, this app will not be able to discover beacons when in the background.");
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode) {
            case REQUEST_BLE_PERMISSIONS_FOR_SCAN:
                // RESULT_OK starts the first round; the end-of-scan listener starts the rest.
                if (resultCode == RESULT_OK)  {
                    bleScanner.startScan( SCANTIME);
                } else {
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Stops any running round so scan callbacks do not reach a destroyed activity; the null
        // check covers destruction before onCreate built the scanner.
        if( bleScanner != null) {
           bleScanner.stopScan();
        }
        super.onDestroy();
    }

}
