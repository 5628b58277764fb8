package soldarix.com.soldarix_android.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;

import com.ch.myfreelap.R;
import com.google.android.material.tabs.TabLayout;

import soldarix.com.soldarix_android.Ble.BleDeviceInfo;
import soldarix.com.soldarix_android.Ble.BleScanner2;
import soldarix.com.soldarix_android.Ble.BleScanner3;
import soldarix.com.soldarix_android.Ble.BlePermissionsActivity;
import soldarix.com.soldarix_android.Classes.CustomViewPager;
import soldarix.com.soldarix_android.Classes.NdefReader;
import soldarix.com.soldarix_android.Classes.ResultListener;
import soldarix.com.soldarix_android.Services.HexFileUtil;
import soldarix.com.soldarix_android.Services.PacketDecoder;
import soldarix.com.soldarix_android.model.SessionInfo;
import soldarix.com.soldarix_android.model.SessionDetails;
import soldarix.com.soldarix_android.model.TreeNode;
import soldarix.com.soldarix_android.settings.NetworkUtils;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/*
 * This file is one section of a larger class. This section covers the Bluetooth
 * device scan dialogs, the scan callbacks, the lap time formatting helpers and
 * the setup of the views and pager. Members it uses but that live in other
 * sections:
 *   private void handleNdefFrame(String hex, String identifier)
 *   private void handlePacket(String hex, String identifier)
 *   private void setupPager(CustomViewPager pager)
 *   private void showBluetoothDialog()
 *   private void requestBlePermissionsWithReason(String reason)
 *   private void requestBlePermissions()
 *   private void dismissDialogDelayed()
 *   private class DeviceListAdapter extends BaseAdapter
 */
public class LiveActivityNew extends BaseActivity implements
		ResultListener {

	private View rootView17;
	private ImageView iconView;

	public TextView athleteNameView;
	public TextView distanceView;
	public TextView chipIdText;
	public TextView headerView;
	public TextView speedView;
	public TextView lapCountView;
	public TextView bestTimeView;
	private ImageView skipImage;
	private String bleAddress;

	public LinearLayout detailLayout;
	public LinearLayout emptyStateLayout;


	private Dialog helpDialog;
	private ListView deviceList;
	private DeviceListAdapter deviceAdapter;

	private String lastSessionId = "";

	public static String currentDate;
	public static String currentTime;
	public static ProgressDialog progressDialog2;

	private String logTag = "LiveActivityNew";

	private int scanMode;

	private BleScanner2 bleClient;

	private ArrayList<BleDeviceInfo> foundDevices = new ArrayList<>();
	private ArrayList<String> lapIds = new ArrayList<>();
	private boolean bluetoothReady = false;

	private BleScanner3 bleConnection;
	private ArrayList<TreeNode> athletes = new ArrayList<>();
	private ArrayList<String> deviceIds = new ArrayList<>();
	public SessionInfo sessionInfo;

	private String firmwareVersion = "", formatName = "";
	private ArrayList<String> athleteNames = new ArrayList<>();
	public boolean hasGps = false;
	public boolean hasHeartRate = false;
	public boolean hasCadence = false;
	private ArrayList<SessionDetails> chipEntries = new ArrayList<>();

	private int athleteIndex = 0;

	private void showScanDialogAutoConnect() {
		deviceAdapter = new DeviceListAdapter(getLayoutInflater(), foundDevices, true);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = LayoutInflater.from(this);
		View dialogView = inflater.inflate(R.layout.dialog_scan_device, null);
		setCustomRegularFont(dialogView);
		builder.setView(dialogView);
		builder.setCancelable(false);
		helpDialog = builder.create();
		helpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The dialog is shown before its views are looked up, because the custom view's children
		// cannot be found until the dialog has created its content. Show failures are swallowed,
		// so lookups below may still run on an unshown dialog.
		try {
			helpDialog.show();
		} catch (Exception e) { }
		deviceList = (ListView) helpDialog.findViewById(R.id.listViewScanDevice);
		TextView title = (TextView) helpDialog.findViewById(R.id.dialogTitle);
		if (title != null) {
            title.setText(getString(R.string.scanning));
            title.setPadding(10, 4, 4, 4);
            title.setGravity(Gravity.CENTER_VERTICAL);
        }
		TextView close = (TextView) helpDialog.findViewById(R.id.textViewCloseDialog);
		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (bleClient != null) {
					bleClient.stopScan();
				}
				dismissDialogDelayed();
			}
		});


		deviceList.setAdapter(deviceAdapter);

		try {
			helpDialog.show();
		} catch (Exception e) { }



		deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				firmwareVersion = foundDevices.get(position).firmwareVersion;
				formatName = foundDevices.get(position).formatVersion;
				NetworkUtils.log("Versions", firmwareVersion + formatName);
				// The missing-version warning appears only when both version fields are empty and
				// a roster is loaded. The connection still goes ahead.
				if (firmwareVersion.equalsIgnoreCase("") && formatName.equalsIgnoreCase("") && athletes != null
						&& athletes.size() > 0) {
					runOnUiThread(new Runnable() {
						public void run() {
							NetworkUtils.showMessage(LiveActivityNew.this,
									getString(R.string.version_not_available_message));
						}
					});

				}

				// The session date and time are stamped when the device is picked, into static
				// fields shared across instances.
				Calendar c = Calendar.getInstance();
				SimpleDateFormat df = new SimpleDateFormat("dd/MM/yy");
				SimpleDateFormat tf = new SimpleDateFormat("HH:mm:ss");
				currentDate = df.format(c.getTime());
				currentTime = tf.format(c.getTime());

				// Scanning stops before the connection request, so the list stops changing under
				// the selected position.
				if (bleClient != null) {
					bleClient.stopScan();
				}
				bleAddress = foundDevices.get(position).getAddress();
				// The session id is the device name with its prefix removed. The second replace
				// covers names without the trailing space, so "Soldarix BLE 123" becomes "123".
				lastSessionId = foundDevices
						.get(position)
						.getName().replaceAll("Soldarix BLE ", "")
						.replaceAll("Soldarix BLE", "");


				requestBlePermissionsWithReason(bleAddress);
				dismissDialogDelayed();

				progressDialog2 = new ProgressDialog(
						LiveActivityNew.this);
				progressDialog2.setMessage(getString(R.string.connecting));
				progressDialog2.setIndeterminate(false);
				progressDialog2.setCancelable(false);
				progressDialog2.show();

			}
		});

	}

	private void showScanDialogForStart() {
		deviceAdapter = new DeviceListAdapter(getLayoutInflater(), foundDevices, false);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = LayoutInflater.from(this);
		View dialogView = inflater.inflate(R.layout.dialog_scan_device, null);
		setCustomRegularFont(dialogView);
		builder.setView(dialogView);
		builder.setCancelable(false);
		helpDialog = builder.create();
		helpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		try {
			helpDialog.show();
		} catch (Exception e) { }
		deviceList = (ListView) helpDialog.findViewById(R.id.listViewScanDevice);
		TextView title = (TextView) helpDialog.findViewById(R.id.dialogTitle);
		if (title != null) {
            title.setText(getString(R.string.scanning));
            title.setPadding(10, 4, 4, 4);
            title.setGravity(Gravity.CENTER_VERTICAL);
        }
		TextView close = (TextView) helpDialog.findViewById(R.id.textViewCloseDialog);
		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (bleClient != null) {
					bleClient.stopScan();
				}

				dismissDialogDelayed();
			}
		});

		deviceList.setAdapter(deviceAdapter);

		try {
			helpDialog.show();
		} catch (Exception e) { }


		deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				if (bleClient != null) {
					bleClient.stopScan();
				}

				bleAddress = foundDevices.get(position).getAddress();
				// The start-list flow clears lastSessionId, so nothing from an earlier
				// auto-connect carries over.
				lastSessionId = "";

				requestBlePermissionsWithReason(bleAddress);

				dismissDialogDelayed();

				progressDialog2 = new ProgressDialog(LiveActivityNew.this);
                progressDialog2.setMessage(getString(R.string.send_start_list));
				progressDialog2.setIndeterminate(false);
				progressDialog2.setCancelable(false);
				progressDialog2.show();
			}
		});

	}

	private void startBleScan() {
		bleConnection = new BleScanner3(this);
		bleConnection.setTimeoutListener(new BleScanner3.ScanStopListener() {
			@Override
			public void onTimeout() {
				// On API 21 the scan restarts only once bluetoothReady is set, and the adapter is
				// not queried. On other versions a disabled adapter shows the Bluetooth dialog
				// instead of restarting.
				if (Build.VERSION.SDK_INT == 21) {
					if (!bluetoothReady)
						return;
				} else if (!isBluetoothEnabled()) {
					showBluetoothDialog();
					return;
				}
				// The scan restarts with the same scanMode that started it.
				bleConnection.restartScan(scanMode);
			}
		});
		bleConnection.setScanResultListener(new BleScanner3.ScanResultListener() {
			@Override
			public void onDeviceFound(BluetoothDevice device, int rssi, byte[] data) {
				String name = device.getName();
				if (name == null) name = "?";
				NetworkUtils.log(logTag, name);

				// Advertisements without the expected signature are ignored before any parsing.
				if (!NdefReader.hasSignature(data)) return;

				NdefReader ndef = new NdefReader(data);

				// An empty or null athleteNames list accepts every identifier. Otherwise only
				// listed identifiers are passed on.
				if (athleteNames != null && athleteNames.size() > 0) {
					if (!athleteNames.contains(ndef.getIdentifier())) return;
				}

				handleNdefFrame(HexFileUtil.toHex(data), ndef.getIdentifier());
			}
		});
		bleConnection.startScan(scanMode);
	}

	private void startBleScanSwim() {
		bleConnection = new BleScanner3(this);
		bleConnection.setTimeoutListener(new BleScanner3.ScanStopListener() {
			@Override
			public void onTimeout() {
				if (Build.VERSION.SDK_INT == 21) {
					if (!bluetoothReady)
						return;
				} else if (!isBluetoothEnabled()) {
					showBluetoothDialog();
					return;
				}
				bleConnection.restartScan(scanMode);
			}
		});
		bleConnection.setScanResultListener(new BleScanner3.ScanResultListener() {
			@Override
			public void onDeviceFound(BluetoothDevice device, int rssi, byte[] data) {
				String name = device.getName();
				if (name == null) name = "?";
				NetworkUtils.log(logTag, name);

				// Only packets that PacketDecoder accepts are decoded. Name filtering works the
				// same way as in startBleScan, but uses the packet label.
				if (!PacketDecoder.isValid(data)) return;

				PacketDecoder pkt = new PacketDecoder(data);

				if (athleteNames != null && athleteNames.size() > 0) {
					if (!athleteNames.contains(pkt.getLabel())) return;
				}

				handlePacket(HexFileUtil.toHex(data), pkt.getLabel());
			}
		});
		bleConnection.startScan(scanMode);
	}

	/**
	 * Returns the initial of the first athlete whose start id matches, ignoring case, or "" when
	 * none does.
	 */
	private String findAthleteName(String startId) {
		for (int i = 0; i < athletes.size(); i++) {
			if (startId.equalsIgnoreCase(athletes.get(i).getStartId())) {
				return athletes.get(i).getInitial();
			}
		}
		return "";
	}

	/**
	 * Both times are hex tick counters. The result is formatted as [hh:]mm:ss.hh.
	 */
	private String formatLapTime(String currentTime, String lastTime, boolean isSwim) {
		DecimalFormat myFormatter = (DecimalFormat) NumberFormat
				.getNumberInstance(new Locale("en", "UK"));
		myFormatter.applyPattern("0.00");
		double timeInSecond = 0;
		int currentTimeVal = parseHex(currentTime);
		int lastTimeVal = parseHex(lastTime);

		// The hex tick difference is divided by 10.24 (or 9.93 for swim) and then by 100 to give
		// seconds. For example, current "2800" (10240) and last "0" give 10240 / 10.24 / 100 =
		// 10.00 s, shown as "00:10.00".
		timeInSecond = (float)((currentTimeVal - lastTimeVal) / (isSwim ? 9.93 : 10.24)) / 100.0;

		// Swim times have a fixed 2.5 s taken off after conversion. The "0.00" pattern rounds to
		// hundredths.
		String format = myFormatter.format(isSwim ? (timeInSecond - 2.5) : timeInSecond);

		// The split relies on the English-locale pattern always writing a dot and two decimals.
		// arr[0] is whole seconds and arr[1] is hundredths.
		String[] arr=format.split("\\.");

		String hours = String.valueOf(String.format("%1$02d", (Integer.parseInt(arr[0]) / 3600)));
		String minutes = String.valueOf(String.format("%1$02d", (Integer.parseInt(arr[0]) % 3600) / 60));
		String seconds = String.valueOf(String.format("%1$02d", ((Integer.parseInt(arr[0]) % 3600) % 60)));
		String milliSeconds = String.format("%1$02d", Integer.parseInt(arr[1]));
		// Hours appear only when non-zero. For example, 3725.50 s gives "01:02:05.50" and 65.25 s
		// gives "01:05.25".
		String timeInMillis = (!hours.equalsIgnoreCase("00") ? hours + ":" : "") + minutes + ":" + seconds + "." + milliSeconds;
		return timeInMillis;


	}

	/**
	 * Digits are read case-insensitively with no prefix, and an empty string yields 0. More than
	 * seven digits can exceed the int range and wrap.
	 */
	private int parseHex(String hex) {
		hex = hex.toUpperCase();
		String hex_chars = "0123456789ABCDEF";
		int value = 0;
		for (int i = 0; i < hex.length(); i++) {
			int digit = hex_chars.indexOf(hex.charAt(i));
			value = value * 16 + digit;
		}
		return value;
	}

	private void setupViews() {

		athleteNameView = (TextView) rootView17.findViewById(R.id.textViewNextAthlete);
		chipIdText = (TextView) rootView17.findViewById(R.id.textViewChipID);
		headerView = (TextView) rootView17.findViewById(R.id.textViewTotalLapTime);
		iconView = (ImageView) rootView17.findViewById(R.id.imageViewPlaySound);
		bestTimeView = (TextView) rootView17.findViewById(R.id.textViewHrValueHeading);
		lapCountView = (TextView) rootView17.findViewById(R.id.textViewSwimChipIDForLastLapTab);
		speedView = (TextView) rootView17.findViewById(R.id.textViewSwimChipIDForIdTab);
		distanceView = (TextView) rootView17.findViewById(R.id.textViewSwimHrValue);

		emptyStateLayout = (LinearLayout) rootView17.findViewById(R.id.linearLayoutFxChipID);
		detailLayout = (LinearLayout) rootView17.findViewById(R.id.linearLayoutNextAthlete);

		skipImage = (ImageView) rootView17.findViewById(R.id.imageViewSkip);
		skipImage.setOnClickListener(this);

		athleteNameView.setOnClickListener(this);

		iconView.setOnClickListener(this);

		if (hasHeartRate || hasCadence) {
			iconView.setVisibility(View.VISIBLE);
		} else {
			iconView.setVisibility(View.GONE);
		}

        // Cadence takes precedence over session type "18". In that case both the empty-state and
        // detail layouts are hidden.
        if (hasCadence) {
			emptyStateLayout.setVisibility(View.GONE);
			detailLayout.setVisibility(View.GONE);
			lapCountView.setVisibility(View.VISIBLE);
			distanceView.setVisibility(View.VISIBLE);
		} else if (sessionInfo.getSessionType().equalsIgnoreCase("18")) {
			detailLayout.setVisibility(View.VISIBLE);
			// On phones, names of 14 or more characters are cut to 14 and followed by "...".
			// athleteIndex must be a valid roster index here.
			athleteNameView.setText(sessionInfo.getRosterEntries().get(athleteIndex).getName().length()>=14 && !(getResources().getBoolean(R.bool.is_tablet)) ? sessionInfo.getRosterEntries().get(athleteIndex).getName().substring(0,14)+"..." :sessionInfo.getRosterEntries().get(athleteIndex).getName());
			emptyStateLayout.setVisibility(View.GONE);
		} else {
			detailLayout.setVisibility(View.GONE);
			emptyStateLayout.setVisibility(View.VISIBLE);
		}


		headerView.setTypeface(boldTypeface);
		bestTimeView.setTypeface(boldTypeface);

		// View Pager
		CustomViewPager viewPager = (CustomViewPager) rootView17.findViewById(R.id.viewPager);
		setupPager(viewPager);
		viewPager.setPagingEnabled(false);
		viewPager.setOffscreenPageLimit(3);

		// Tab
		TabLayout tabLayout = (TabLayout) rootView17.findViewById(R.id.tabLayout);
		tabLayout.setupWithViewPager(viewPager);


		// This loop assumes the TabLayout's first child is the strip holding one ViewGroup per
		// tab. Only TextView children get the bold face.
		ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
		int tabsCount = vg.getChildCount();
		for (int j = 0; j < tabsCount; j++) {
			ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
			int tabChildCount = vgTab.getChildCount();
			for (int i = 0; i < tabChildCount; i++) {
				View tabViewChild = vgTab.getChildAt(i);

				if (tabViewChild instanceof TextView) {
					((TextView) tabViewChild).setTypeface(boldTypeface);
				}
			}
		}

		if (hasGps || hasHeartRate) {
			Handler handler = new Handler();
			// After 300 ms the device list is replaced with an empty one before permissions are
			// requested again.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					foundDevices = new ArrayList<>();
					requestBlePermissions();
				}
			}, 300);
		}

        // Request code 100 identifies the permissions screen's result for cadence sessions.
        if (hasCadence) startActivityForResult(new Intent(this, BlePermissionsActivity.class), 100);
	}

	private boolean isBluetoothEnabled() {
		BluetoothManager btManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		BluetoothAdapter bluetoothAdapter = btManager.getAdapter();
		// A null adapter means the device has no Bluetooth, which counts as disabled.
		return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
	}

	private boolean containsSelectedName(String name) {
		boolean containValue = false;
		// Names are matched case-insensitively.
		for (int i = 0; i < lapIds.size(); i++) {
				if (lapIds.get(i).equalsIgnoreCase(name)) {
					containValue = true;
			}
		}
		return containValue;
	}

	private boolean containsLoadedName(String name) {
		// Device ids are reloaded from the database on every call. The session id must parse as an
		// int, or a NumberFormatException is thrown.
		deviceIds = database.getDeviceIds(Integer.parseInt(sessionInfo.getSessionId()));
		boolean containValue = false;
		for (int i = 0; i < deviceIds.size(); i++) {
			if (deviceIds.get(i).equalsIgnoreCase(name)) {
				containValue = true;
			}
		}
		return containValue;
	}

	private boolean containsChipEntry(String title) {
		boolean valueCheck = false;
		// The loop stops at the first title that matches, ignoring case.
		for (int i = 0; i < chipEntries.size(); i++) {
			if (chipEntries.get(i).getTitle().equalsIgnoreCase(title)) {
				valueCheck = true;
				break;
			}
		}
		return valueCheck;
	}

}
