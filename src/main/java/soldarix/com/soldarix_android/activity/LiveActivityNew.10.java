package soldarix.com.soldarix_android.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.m;
import com.ch.myfreelap.R;
import soldarix.com.soldarix_android.Ble.BleDeviceInfo;
import soldarix.com.soldarix_android.Ble.BleScanner3;
import soldarix.com.soldarix_android.Ble.SoldarixDevice;
import soldarix.com.soldarix_android.Classes.ApiClient;
import soldarix.com.soldarix_android.Classes.LapDecoder;
import soldarix.com.soldarix_android.Classes.LapFrameDecoder;
import soldarix.com.soldarix_android.Classes.LapProcessor;
import soldarix.com.soldarix_android.Classes.ResultListener;
import soldarix.com.soldarix_android.adapter.ChipIdAdapter;
import soldarix.com.soldarix_android.adapter.LiveOrderAdapter;
import soldarix.com.soldarix_android.adapter.LiveOrderAdapter2;
import soldarix.com.soldarix_android.adapter.LiveRankAdapter;
import soldarix.com.soldarix_android.model.Athlete;
import soldarix.com.soldarix_android.model.SessionInfo;
import soldarix.com.soldarix_android.model.ChipId;
import soldarix.com.soldarix_android.model.GroupUser;
import soldarix.com.soldarix_android.model.SessionAthlete;
import soldarix.com.soldarix_android.model.SessionDetails;
import soldarix.com.soldarix_android.model.TreeNode;
import soldarix.com.soldarix_android.model.UserGroup;
import soldarix.com.soldarix_android.settings.AppConfig;
import soldarix.com.soldarix_android.settings.NetworkUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

public class LiveActivityNew extends BaseActivity implements ResultListener{
	public static int frameCount;
	private String logTag = "LiveActivityNew";

	/**
	 * Activity Components
	 **/
	private View rootView17;
	private BleScanner3 bleConnection;
	private SoldarixDevice bleController;
	public LiveOrderAdapter dataStore;
	public LiveOrderAdapter2 currentLapAdapter;
	private LapProcessor lapStats;
	private LapFrameDecoder chartData;
	private LapDecoder athleteAdapter;
	private LiveRankAdapter detailAdapter;
	private ListView deviceListView;
	private int scanMode;

	private ApiClient apiRequester;

	/**
	 * Activity behavior flags
	 **/
	public boolean connected = false;
	private boolean autoSave = true;
	private ProgressDialog progressDialog;
	private String lastSessionId = "";
	private int athleteIndex = 0;

	/**
	 * Session and data models
	 **/
	public SessionInfo sessionInfo;
	private ArrayList<BleDeviceInfo> foundDevices = new ArrayList<>();
	private ArrayList<SessionDetails> lapList = new ArrayList<>();
	private ArrayList<String> lapIds = new ArrayList<>();
	private ArrayList<ChipId> frameItems = new ArrayList<>();
	private ChipIdAdapter exporter;
	private Timer pollTimer;

	private boolean broadcastEnabled = false;
	public boolean isMetersPerSec = true;
	public boolean isKmPerHour = false;
	public boolean autoScroll = true;
	public String athleteId = "0";
	private String sessionKey = "";

	private ImageView iconView;
	public TextView headerView;
	public TextView athleteNameView;

	private ArrayList<TreeNode> athletes = new ArrayList<>();
	private ArrayList<String> athleteNames = new ArrayList<>();

	private String deviceType = "";
	public boolean hasGps = false;
	public boolean hasHeartRate = false;
	public boolean hasCadence = false;
	private ArrayList<SessionDetails> chipEntries = new ArrayList<>();
	private ArrayList<SessionDetails> allLaps = new ArrayList<>();
	private ArrayList<SessionDetails> bestLaps = new ArrayList<>();
	private Timer timeoutTimer = new Timer();
	private double lastDistance = 0.0;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		apiRequester = new ApiClient(this);

		//set 	Scan mode
		int sdkVersion = Build.VERSION.SDK_INT;
		if(sdkVersion == 21){
			scanMode = 4000;
		}
		else{
			scanMode = 10000;
		}

		if(getIntent().hasExtra("workout_details")){
			sessionInfo = (SessionInfo)getIntent().getExtras().getSerializable("workout_details");

			// Throws NumberFormatException if frame_count is missing or not numeric. frameCount is
			// static, so the last created instance sets it for all instances.
			frameCount = Integer.parseInt(getIntent().getStringExtra("frame_count"));
			deviceType = getIntent().getStringExtra("deviceType");
			// At most one device flag is set. relay sets hasGps, fxchipBLE sets hasHeartRate,
			// fxSwim sets hasCadence, and any other type leaves all three false.
			if (deviceType.equalsIgnoreCase("relay"))
				hasGps = true;
			else if (deviceType.equalsIgnoreCase("fxchipBLE"))
				hasHeartRate = true;
			else if (deviceType.equalsIgnoreCase("fxSwim"))
				hasCadence = true;
		}

		lapList = new ArrayList<>();
		chipEntries = new ArrayList<>();
		allLaps = new ArrayList<>();

		// The session key is taken from the first session athlete. With no athletes it stays
		// empty.
		if (hasGps || hasHeartRate){
			ArrayList<Athlete> selectedAthleteList = database.getSessionAthletes(sessionInfo.getSessionId());
			if (selectedAthleteList.size() > 0)
				sessionKey = selectedAthleteList.get(0).getSessionKey();
		}

		rootView17 = getLayoutInflater().inflate(R.layout.activity_live, mainContent);

		// These copy the user's formats into static AppConfig fields, so they apply outside this
		// screen as well.
		AppConfig.timeFormat = database.getUser(preferences.getString("user_id", "")).getTimeFormat();
		AppConfig.dateFormat = database.getUser(preferences.getString("user_id", "")).getDateFormat();
		AppConfig.numberFormat = database.getUser(preferences.getString("user_id", "")).getNumberFormat();

		String gender = database.getUser(preferences.getString("user_id", "")).getDistanceUnit();
		String distanceUnit = database.getUser(preferences.getString("user_id", "")).getSpeedUnit();
		// This value comes from getDistanceUnit. "m" turns autoScroll on and lets the speed unit
		// choose between m/s and km/h. Any other value or null turns autoScroll off and leaves the
		// speed flags at their defaults.
		if (gender != null && gender.equalsIgnoreCase("m")){
			autoScroll = true;

			if (distanceUnit != null){
				if (distanceUnit.equalsIgnoreCase("m/s")){
					isMetersPerSec = true;
					isKmPerHour = false;
				}
				else if (distanceUnit.equalsIgnoreCase("km/h")){
					isMetersPerSec = false;
					isKmPerHour = true;
				}
			}
		}
		else{
			autoScroll = false;
		}

		// A missing or empty distance becomes "0". The maximize action treats "" and "0" as no
		// distance selected.
		if (sessionInfo != null && sessionInfo.getDistance() != null && sessionInfo.getDistance().getValue() != null &&
				!sessionInfo.getDistance().getValue().equalsIgnoreCase("")){
			athleteId = sessionInfo.getDistance().getValue();
		}
		else{
			athleteId = "0";
		}

		if (sessionInfo != null) {
			// An empty node list and a missing tree both give a fresh empty list. When sessionInfo
			// is null, athletes keeps its initial empty list.
			if (sessionInfo.getAthleteTree() != null)
				athletes = sessionInfo.getAthleteTree().getNodes().size() > 0 ? sessionInfo.getAthleteTree().getNodes() : new ArrayList<TreeNode>();
			else
				athletes = new ArrayList<>();
		}

		if (hasHeartRate || hasCadence){
			for (int i=0; i<athletes.size(); i++){
				athleteNames.add(athletes.get(i).getName());
			}
		}

		// These are built only after athletes is resolved, because LapDecoder keeps the athletes
		// list. sessionInfo is dereferenced here without a null check, so the intent must carry
		// workout_details.
		lapStats = new LapProcessor(this, true, sessionInfo.getLapSettings());
		chartData = new LapFrameDecoder(this, true, sessionInfo.getWorkoutType());
		athleteAdapter = new LapDecoder(true, sessionInfo.getWorkoutType(), athletes);

		setCustomRegularFont(rootView17);
		initViews();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		getMenuInflater().inflate(R.menu.menu, menu);
		connectedDeviceMenuItem = menu.findItem(R.id.live_connected_device);
		startTrainingMenuItem = menu.findItem(R.id.start_training);
		stopTrainingMenuItem = menu.findItem(R.id.stop_training);
		shareMenuItem = menu.findItem(R.id.share);
		shareMenuItem.setVisible(true);
		maximizeMenuItem = menu.findItem(R.id.maximize);
		if (!sessionInfo.getWorkoutType().equalsIgnoreCase("18"))
			maximizeMenuItem.setVisible(true);
		else
			maximizeMenuItem.setVisible(false);

		// Start and stop are mutually exclusive and follow the connected flag.
		// invalidateOptionsMenu reruns this method after connected changes.
		if(connected){
			stopTrainingMenuItem.setVisible(true);
			startTrainingMenuItem.setVisible(false);
			connectedDeviceMenuItem.setTitle(lastSessionId);
		}
		else{
			stopTrainingMenuItem.setVisible(false);
			startTrainingMenuItem.setVisible(true);
			connectedDeviceMenuItem.setTitle("");
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		int id = item.getItemId();

		switch (id){
			case R.id.maximize:
				if (!sessionInfo.getWorkoutType().equalsIgnoreCase("18")) {
					// Stays true while the full-screen view is open. It is reset when request code
					// 3 returns.
					broadcastEnabled = true;
					if ((hasGps || hasHeartRate)) {
						launchIntent = new Intent(this, FullScreenForRelayAndFxChipActivity.class);
						launchIntent.putExtra("isDistanceSelected", !athleteId.equalsIgnoreCase("") && !athleteId.equalsIgnoreCase("0"));
						launchIntent.putExtra("isDistanceShowInMeter", autoScroll);
						launchIntent.putExtra("isMeterPerSec", isMetersPerSec);
						// ArrayList.subList returns a view that is not Serializable, so it is
						// copied into a new ArrayList before going into the extra. With 7 entries,
						// entries 0 to 3 are sent; with 4 or fewer, the list itself is sent.
						ArrayList<SessionDetails> temp = chipEntries;
						if (chipEntries.size() >= 5)
							temp = new ArrayList<>(chipEntries.subList(0, 4));
						launchIntent.putExtra("listFrameLive", temp);
					}
					else if (hasCadence){
						launchIntent = new Intent(this, FullScreenForFxSwimActivity.class);
						launchIntent.putExtra("isDistanceSelected", !athleteId.equalsIgnoreCase("") && !athleteId.equalsIgnoreCase("0"));
						launchIntent.putExtra("isDistanceMeter", autoScroll);
						ArrayList<SessionDetails> temp = bestLaps;
						if (bestLaps.size() >= 5)
							temp = new ArrayList<>(bestLaps.subList(0, 4));
						launchIntent.putExtra("listFullScreen", temp);
					}
					launchIntent.putExtra("Connected", connected);
					startActivityForResult(launchIntent, 3);
				}
				return true;


			case R.id.share:
				// Locally created sessions cannot be shared, so only a toast is shown.
				if(sessionInfo.isSessionLocal() == true){
					NetworkUtils.showToast(this, getString(R.string.cant_share_local_created_session));
				}
				else{
					launchIntent = new Intent(this, ShareMemberOrGroupListActivity.class);
					launchIntent.putExtra("session_id", sessionInfo.getSessionId());
					// The current shared users and groups are passed along. Entries picked there
					// are appended to these same lists when request code 1 returns.
					launchIntent.putExtra("shared_user_id", sessionInfo.getShareInfo().getSharedUsers());
					launchIntent.putExtra("shared_group_id", sessionInfo.getShareInfo().getSharedGroups());
					startActivityForResult(launchIntent, 1);
				}
				return true;

			case R.id.start_training:
				// Cleared before the permission request so a new scan starts with no devices from
				// earlier runs.
				foundDevices = new ArrayList<BleDeviceInfo>();
				requestBlePermissions();
				return true;

			case R.id.stop_training:
				showStopRecordingDialog();
				return true;

			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()){
			case R.id.imageViewPlaySound:
				// Toggles autoSave and swaps the icon to match its new value.
				if (autoSave){
					autoSave = false;
					iconView.setImageResource(R.drawable.icn_volume_off);
				}
				else{
					autoSave = true;
					iconView.setImageResource(R.drawable.icn_volume_on);
				}
				break;
			case R.id.imageViewSkip:
				// Wraps to the first athlete after the last one. With 3 athletes the index goes 0,
				// 1, 2, 0. The list must hold at least one athlete, because index 0 is read after
				// wrapping.
				if (athleteIndex < sessionInfo.getAthleteList().size()-1){
					athleteIndex += 1;
				}
				else
					athleteIndex = 0;
				// On phones, names of 14 or more characters show their first 14 characters plus
				// "...". A 20-character name is shown as 17 characters.
				if (((SessionAthlete) sessionInfo.getAthleteList().get(athleteIndex)).getName().length() >= 14 && !(getResources().getBoolean(R.bool.is_tablet))){
					athleteNameView.setText(((SessionAthlete) sessionInfo.getAthleteList().get(athleteIndex)).getName().substring(0, 14)+"...");
				}
				else{
					athleteNameView.setText(((SessionAthlete) sessionInfo.getAthleteList().get(athleteIndex)).getName());
				}
				break;
			case R.id.textViewNextAthlete:
				PopupMenu popup = new PopupMenu(this, athleteNameView);
				if (sessionInfo.getAthleteList().size() > 0){
					for (int i=0; i<sessionInfo.getAthleteList().size(); i++){
						// Every item shares group 1 and id 0, so the item's order is the only
						// thing that carries the athlete's position back to the listener.
						popup.getMenu().add(1,0,i, ((SessionAthlete) sessionInfo.getAthleteList().get(i)).getName());
					}
				}
				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						// The order set when the popup was built is used directly as the index
						// into the athlete list.
						athleteIndex = item.getOrder();
						if (((SessionAthlete) sessionInfo.getAthleteList().get(athleteIndex)).getName().length() >= 14 && !(getResources().getBoolean(R.bool.is_tablet))){
							athleteNameView.setText(((SessionAthlete) sessionInfo.getAthleteList().get(athleteIndex)).getName().substring(0, 14)+"...");
						}
						else{
							athleteNameView.setText(((SessionAthlete) sessionInfo.getAthleteList().get(athleteIndex)).getName());
						}
						return true;
					}
				});

				popup.show();
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Timers are cancelled and the device disconnected before scanning stops. stopScan is only
		// called while Bluetooth is enabled.
		if (pollTimer != null)
			pollTimer.cancel();
		if (timeoutTimer != null)
			timeoutTimer.cancel();
		if (bleController != null)
			bleController.disconnect();

		if (bleConnection != null && isBluetoothEnabled())
			bleConnection.stopScan();

		NetworkUtils.log("DisConnect", "Service");
		invalidateOptionsMenu();
		// Lists are replaced and adapters dropped so nothing from this session stays referenced.
		chipEntries = new ArrayList<>();
		currentLapAdapter = null;
		frameItems = new ArrayList<ChipId>();
		lapIds = new ArrayList<String>();
		exporter = null;
		lapList = new ArrayList<SessionDetails>();
		dataStore = null;
		allLaps = new ArrayList<>();
		detailAdapter = null;
		lastDistance = 0.0;
	}

	@Override
	protected void onResume() {
		super.onResume();
		Locale locale;
		// The saved language, "en" by default, is applied before setupActionBar so the title uses
		// it.
		locale = new Locale(preferences.getString("language", "en"));
		Locale.setDefault(locale);
		Resources resources = getResources();
		Configuration config = resources.getConfiguration();
		config.setLocale(locale);
		resources.updateConfiguration(config, resources.getDisplayMetrics());

		setupActionBar(getString(R.string.live),false);

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Each adapter is null-checked because it may not exist yet, and onDestroy sets it
				// to null.
				if (currentLapAdapter != null){
					currentLapAdapter.notifyDataSetChanged();
				}
			}
		});

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dataStore != null){
					dataStore.notifyDataSetChanged();
				}
			}
		});

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (detailAdapter != null){
					detailAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode){
			// Members or groups picked on the share screen
			case 1:
				if (resultCode == RESULT_OK){
					ArrayList<HashMap<String, Object>> sharedList = new ArrayList<HashMap<String, Object>>();
					sharedList = (ArrayList<HashMap<String, Object>>) data.getSerializableExtra("list_shared_ids");

					for (int i=0; i<sharedList.size(); i++) {
						// Only a Boolean true counts as a group; anything else is added as a user.
						// Each map needs user_id, name and icon, since toString is called on each
						// of them.
						if (sharedList.get(i).get("is_group").equals(true)){
							UserGroup object = new UserGroup();
							object.setId(sharedList.get(i).get("user_id").toString());
							object.setName(sharedList.get(i).get("name").toString());
							object.setIcon(sharedList.get(i).get("icon").toString());
							sessionInfo.getShareInfo().getSharedGroups().add(object);
						}
						else{
							GroupUser obj = new GroupUser();
							obj.setId(sharedList.get(i).get("user_id").toString());
							obj.setName(sharedList.get(i).get("name").toString());
							obj.setIcon(sharedList.get(i).get("icon").toString());
							sessionInfo.getShareInfo().getSharedUsers().add(obj);
						}
					}
				}
				break;

			case 2:
				// An existing scanner is restarted with scanMode. Otherwise a new scan is chosen
				// by device type, and relay devices start nothing here.
				if (bleConnection != null){
					bleConnection.restartScan(scanMode);
				}
				else{
					if (hasHeartRate){
						startBleScanSwim();
					}
					else if (hasCadence){
						startBleScan();
					}
				}
				break;

			// Returned from the full screen view
			case 3:
				broadcastEnabled = false;
				break;

			case 100:
				if (resultCode == RESULT_OK){
					if (hasGps)
						scanForRelays();
					else if (hasHeartRate){
						if (athletes.size() > 0){
							// Not cancelable, so the screen stays blocked while the initial scan
							// runs.
							progressDialog = new ProgressDialog(LiveActivityNew.this);
							progressDialog.setMessage(getString(R.string.scan_led_display));
							progressDialog.setIndeterminate(false);
							progressDialog.setCancelable(false);
							progressDialog.show();

							startInitialScan();
						}
						else{
							rootView17.setKeepScreenOn(true);

							// connected is set before invalidateOptionsMenu so the rebuilt menu
							// shows stop instead of start and the device title.
							connected = true;
							invalidateOptionsMenu();

							// The live state is only sent when a network is available. Polling and
							// scanning start either way.
							if (NetworkUtils.isNetworkAvailable(LiveActivityNew.this))
								sendLiveState("yes");

							startPollTimer();
							startBleScanSwim();
						}
					}
					else if (hasCadence){
						rootView17.setKeepScreenOn(true);

						connected = true;
						invalidateOptionsMenu();

						if (NetworkUtils.isNetworkAvailable(LiveActivityNew.this))
							sendLiveState("yes");

						startPollTimer();
						startBleScan();
					}
				}
				break;

			case 101:
				if (resultCode == RESULT_OK){
					if (hasGps)
						initBleCallbacks();
					else if (hasHeartRate)
						setupBleCallbacks();
				}
				break;

			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}

	public void createRun(final String name){
		HashMap<String, String> lapData = new HashMap<String, String>();
		// An empty user id is sent when none is stored.
		lapData.put("user_id", preferences.getString("user_id", ""));
		lapData.put("session_id", sessionInfo.getSessionId());
		lapData.put("name", name);
		apiRequester.sendRequest(lapData, 237, "https://api.example/api-v15/createRun", false);
	}

	@Override
	public void onBackPressed() {
		// While connected, back is ignored, so recording has to be stopped first. Otherwise the
		// caller receives the session id and both local flags.
		if(connected == false){
			Intent data = new Intent();
			data.putExtra("session_id", sessionInfo.getSessionId());
			data.putExtra("is_local", sessionInfo.isLocal());
			data.putExtra("is_session_local", sessionInfo.isSessionLocal());

			setResult(RESULT_OK, data);
			finish();
		}
	}

	private class TabPagerAdapter extends m {
		private final List<Fragment> fragments = new ArrayList<>();
		private final List<String> titles = new ArrayList<>();
		/**
		 * fragments and titles are only filled together, so index i of one always matches index i
		 * of the other.
		 */
		private void addFragment(Fragment fragment, String title) {
			fragments.add(fragment);
			titles.add(title);
		}

		private TabPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public Fragment p(int position) {
			return fragments.get(position);
		}
		@Override
		public int c() {
			return fragments.size();
		}
		@Override
		public CharSequence e(int position) {
			return titles.get(position);
		}
	}

	private class DeviceListAdapter extends BaseAdapter
	{
		private ArrayList<BleDeviceInfo> devices;
		private LayoutInflater inflater;
		private boolean showAddress = false;
		public DeviceListAdapter(LayoutInflater param2Inflater, ArrayList<BleDeviceInfo> param2ArrayList, boolean param2Boolean)
		{
			this.devices = param2ArrayList;
			this.inflater = param2Inflater;
			this.showAddress = param2Boolean;
		}

		@Override
		public int getCount()
		{
			return this.devices.size();
		}

		@Override
		public Object getItem(int position)
		{
			return this.devices.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder viewHolder;
			// Views are inflated once and then reused through the ViewHolder stored in the tag.
			if (convertView == null)
			{
				convertView = this.inflater.inflate(R.layout.adapter_device_list, null);
				setCustomRegularFont(convertView);
				viewHolder = new ViewHolder();
				viewHolder.addressView = (TextView)convertView.findViewById(R.id.device_address);
				viewHolder.nameView = (TextView)convertView.findViewById(R.id.device_name);
				convertView.setTag(viewHolder);
			}
			else
			{
				viewHolder = (ViewHolder)convertView.getTag();
			}

			BleDeviceInfo bleDeviceInfo = devices.get(position);
			String deviceName = bleDeviceInfo.getName();
			if (deviceName != null && deviceName.length() > 0){
				// Removes the listed name prefixes, each with and without a trailing space, so
				// only the rest of the device name is shown.
				viewHolder.nameView.setText(deviceName.replaceAll("Soldarix BLE ", "").replaceAll("Soldarix BLE", "")
						.replaceAll("FreeLed BLE ", "").replaceAll("FreeLed BLE", ""));
			}
			else{
				viewHolder.nameView.setText(R.string.unknown_device);
				// An unnamed device also sets lastSessionId, which becomes the connected-device
				// title in the options menu.
				lastSessionId = getResources().getString(R.string.unknown_device);
			}
			viewHolder.addressView.setText(bleDeviceInfo.getAddress());
			// The address is always filled in. showAddress only decides whether it is visible.
			if (showAddress)
				viewHolder.addressView.setVisibility(View.VISIBLE);
			else
				viewHolder.addressView.setVisibility(View.GONE);

			return convertView;
		}
	}

	static class ViewHolder
	{
		TextView nameView;
		TextView addressView;
	}
}
