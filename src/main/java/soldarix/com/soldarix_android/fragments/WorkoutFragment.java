/*
 * Shows the signed-in user's workout sessions in a one-column list grouped by month and year,
 * newest month first, and keeps that list in step with the server, the activity's database and a
 * paired watch. When the network and `AppConfig.serverAvailable` both allow it, `loadSessions`
 * fetches the first page as request 203. `onResult` writes that page into the database and
 * `buildSessionList` redraws the list from the database. Scrolling fetches later pages as request
 * 235, which are appended. Otherwise `loadLocalSessions` builds the list from stored rows alone. A
 * bound `ConsumerService` receives files from the watch, `importWatchFiles` posts each file as a
 * session and broadcasts "com.mydata", and `syncReceiver` then reloads. Every full reload resets
 * `sessionGroups`, `pageNumber` and the adapter together, so that a new first page never lands on
 * top of old rows.
 */
package soldarix.com.soldarix_android.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ch.myfreelap.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import soldarix.com.soldarix_android.Classes.EndlessScrollListener;
import soldarix.com.soldarix_android.Classes.ResultListener;
import soldarix.com.soldarix_android.Classes.UploadFileOnS3;
import soldarix.com.soldarix_android.Classes.ApiClient;
import soldarix.com.soldarix_android.Services.ConsumerService;
import soldarix.com.soldarix_android.Services.FileTransferReceiver;
import soldarix.com.soldarix_android.Services.HexFileUtil;
import soldarix.com.soldarix_android.Services.CallApi;
import soldarix.com.soldarix_android.Services.SendFirstMessage;
import soldarix.com.soldarix_android.adapter.WorkoutAdapter;
import soldarix.com.soldarix_android.activity.BaseActivity;
import soldarix.com.soldarix_android.activity.CreateNewSessionActivity;
import soldarix.com.soldarix_android.activity.HomePageActivity;
import soldarix.com.soldarix_android.model.TreeNode;
import soldarix.com.soldarix_android.model.SessionGroup;
import soldarix.com.soldarix_android.model.SessionInfo;
import soldarix.com.soldarix_android.model.LocalSessionModel;
import soldarix.com.soldarix_android.model.GroupMember2;
import soldarix.com.soldarix_android.model.RosterEntry;
import soldarix.com.soldarix_android.model.Athlete;
import soldarix.com.soldarix_android.settings.AppConfig;
import soldarix.com.soldarix_android.settings.NetworkUtils;
import soldarix.com.soldarix_android.shared.FxScanRecord;

import java.io.File;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements `ResultListener` so that the `ApiClient` built in `initViews` can return every server
 * reply to `onResult`, keyed by the request code that was sent.
 */
public class WorkoutFragment extends Fragment implements View.OnClickListener, ResultListener {

	/**
	 * Layout inflated in `onCreateView`; `initViews` finds every child view through it, so it must
	 * be set before `initViews` runs.
	 */
	private View rootView;
	private RecyclerView recyclerView;
	private SwipeRefreshLayout swipeRefreshLayout;
	private GridLayoutManager layoutManager;
	private WorkoutAdapter sessionAdapter;
	/**
	 * Month groups currently shown. Each reload assigns a fresh list instead of clearing this one,
	 * and `addToGroup` searches this list, so it must hold only the groups of the current load.
	 */
	private ArrayList<SessionGroup> sessionGroups = new ArrayList<SessionGroup>();
	public ApiClient apiClient;
	private TextView noSessionText;
	private ImageView createSessionButton;
	public HomePageActivity activity;
	/**
	 * One-based page index sent as `page_number`. Every full reload sets it back to 1, and the
	 * scroll listener sets it to the page it asks for before `loadMoreSessions` runs.
	 */
	private int pageNumber = 1;
	/**
	 * Total reported by the last 203 reply, or 0 when that value is missing or not a number.
	 * Paging runs only when it is at least 20, and a parse error in a 203 reply keeps the local
	 * rows only when it is above 0.
	 */
	private int totalCount = 0;
	private EndlessScrollListener scrollPagingListener;

	/**
	 * Stays null until `onServiceConnected` runs, which is why `showSyncDialog` checks it before
	 * sending a message.
	 */
	private ConsumerService consumerService = null;

	/**
	 * Database id of a stored session that a 227 reply with status 200 or 409 clears locally: its
	 * run lists and frames, plus either the whole session or its local flag. It is reset to 0
	 * afterwards.
	 */
	public int pendingSessionId = 0;
	/**
	 * In a 227 reply with status 200, this chooses whether the `FxSwimData` folder is renamed to
	 * the server id first. In a 227 reply with status 200 or 409, it also chooses whether the
	 * local session is deleted or only marked not local.
	 */
	public boolean isFxSwim = false;
	/**
	 * Gates the file handling in a 227 reply with status 200. Together with a started upload, it
	 * also adds the 2000 ms wait before the reload.
	 */
	public boolean uploadPending = false;
	
	/**
	 * The start-list rewrite in a 227 reply is skipped when this is empty or "0"; any other value
	 * must parse as an int.
	 */
	public String selectedSessionId = "";
	
	/**
	 * The request code `onClick` sends with the create screen; `onActivityResult` matches on it to
	 * reload.
	 */
	private int createSessionRequest = 123;
	
	/**
	 * The request code `onActivityResult` matches to reload after an edit; any other code returns
	 * early without touching paging.
	 */
	public int editSessionRequest = 321;
	
	public boolean needsRefresh = false;

	/**
	 * Set only by the watch state callback; `showSyncDialog` uses it to choose between asking the
	 * service for files and calling `SendFirstMessage`.
	 */
	boolean watchConnected = false;

	/**
	 * The binding handler passed to `bindService` in `onCreateView`. The transfer listener and the
	 * watch state listener are installed before `connect()`, so callbacks raised by the connection
	 * already have a receiver.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			ConsumerService.LocalBinder binder = (ConsumerService.LocalBinder) service;
			consumerService = binder.getService();
			consumerService.setListeners(createTransferListener(), new WatchStateListener() {
				@Override
				public void onWatchStateChanged(boolean isConnected) {
					if(isConnected){
						watchConnected = true;
						// A connect raises the global `watchState` to 1, but a disconnect only
						// clears the local flag. Once a connection has been seen, the menu item
						// keeps showing.
						AppConfig.watchState = 1; 
					}else
					{
						watchConnected = false;
					}
					// Rebuilding the menu makes `onCreateOptionsMenu` read `AppConfig.watchState`
					// again, so the watch item appears as soon as a connection is reported.
					activity.invalidateOptionsMenu();
				}
			});
			consumerService.connect();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// ignore
		}
	};

	/**
	 * Receives the "com.mydata" broadcast that `importWatchFiles` sends with message "done" after
	 * it has posted the watch files. Any other broadcast on that action, or any other message, is
	 * ignored.
	 */
	BroadcastReceiver syncReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				if (intent.getStringExtra("message") != null && intent.getStringExtra("message")
						.equalsIgnoreCase("done")) {
					// Paging and the adapter are reset before reloading so that the new first page
					// is not appended to the old list. Only network availability is checked here,
					// not AppConfig.serverAvailable.
					sessionGroups = new ArrayList<SessionGroup>();
					pageNumber = 1;
					sessionAdapter = new WorkoutAdapter(WorkoutFragment.this, sessionGroups);
					sessionAdapter.attachLayoutManager(layoutManager);
					recyclerView.setAdapter(sessionAdapter);
					if (NetworkUtils.isNetworkAvailable(requireContext())) {
						loadSessions(true);
					} else {
						loadLocalSessions();
					}
					// The toast shows whichever source the reload used, including the local
					// database when offline.
					Toast.makeText(requireContext(), getString(R.string.sync_done), Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	/**
	 * Order matters here: the activity reference is taken first, because the folder, receiver and
	 * `initViews` all use it. The watch folder exists before the service can deliver files into
	 * it, and `initViews` runs last, after the layout is inflated.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = (HomePageActivity) getActivity();
		setHasOptionsMenu(true);
		rootView = inflater.inflate(R.layout.activity_workout, container, false);
		Context context = requireContext();
		// This is the folder that `onTransferRequested` writes into and `importWatchFiles` reads
		// from. The result of `mkdirs` is ignored, so an existing folder is not treated as an
		// error.
		new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/TrackTimer/" + "WatchFiles").mkdirs();
		// `BIND_AUTO_CREATE` starts `ConsumerService` if needed; the binding is released in
		// `onDestroy`.
		context.bindService(new Intent(requireContext(), ConsumerService.class), serviceConnection, Context.BIND_AUTO_CREATE);
		IntentFilter statusFilter = new IntentFilter("com.mydata");
		// Registered on the activity and unregistered in `onDestroy`, so it lives as long as this
		// fragment instance.
		activity.registerReceiver(syncReceiver, statusFilter);
		initViews();
		return rootView;
	}

	/**
	 * Builds the API client with this fragment as listener, wires the views, and creates the
	 * adapter with a one-column grid manager. It then starts the first load, and sets up paging
	 * and listeners last, because the scroll listener is bound to the layout manager created here.
	 */
	@SuppressLint("ResourceAsColor")
	private void initViews() {
		apiClient = new ApiClient(this, getActivity());
		createSessionButton = (ImageView) rootView.findViewById(R.id.imageViewPlusCreateSession);
		noSessionText = (TextView) rootView.findViewById(R.id.textViewNoSession);
		recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerViewWorkoutList);
		swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
		swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
		swipeRefreshLayout.setProgressBackgroundColorSchemeColor(android.R.color.transparent);
		// 0 is `SwipeRefreshLayout.LARGE`, the larger of the spinner's two sizes.
		swipeRefreshLayout.setSize(0);
		noSessionText.setTypeface(activity.boldTypeface);
		sessionGroups = new ArrayList<SessionGroup>();
		sessionAdapter = new WorkoutAdapter(this, sessionGroups);
		layoutManager = new GridLayoutManager(requireContext(), 1);
		recyclerView.setLayoutManager(layoutManager);
		// The adapter receives the same manager the list view uses, and it does so before it is
		// attached to the list.
		sessionAdapter.attachLayoutManager(layoutManager);
		recyclerView.setAdapter(sessionAdapter);
		// Sessions load from the server only when the network is up and AppConfig.serverAvailable is
		// set. Otherwise they come from the local database.
		if (NetworkUtils.isNetworkAvailable(requireContext()) && AppConfig.serverAvailable) {
			loadSessions(true);
		} else {
			loadLocalSessions();
		}
		// The paging listener takes the layout manager made above, so it cannot be built any
		// earlier.
		setupScrollPaging();
		setupListeners();
	}

	/**
	 * Both matching request codes reload from page 1 with a new adapter and a new layout manager,
	 * choosing the local database when offline or when the server is unavailable. Because the
	 * manager is replaced, the scroll listener has to be rebuilt at the end.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == createSessionRequest) {
			pageNumber = 1;
			sessionGroups = new ArrayList<SessionGroup>();
			sessionAdapter = new WorkoutAdapter(WorkoutFragment.this, sessionGroups);
			layoutManager = new GridLayoutManager(requireContext(), 1);
			recyclerView.setLayoutManager(layoutManager);
			sessionAdapter.attachLayoutManager(layoutManager);
			recyclerView.setAdapter(sessionAdapter);
			if (!NetworkUtils.isNetworkAvailable(requireContext()) || !AppConfig.serverAvailable) {
				loadLocalSessions();
			} else {
				loadSessions(true);
			}
		}
		else if(requestCode == editSessionRequest){
			// Cleared because this reload takes the place of whatever refresh was pending.
			needsRefresh = false;
			pageNumber = 1;
			sessionGroups = new ArrayList<SessionGroup>();
			sessionAdapter = new WorkoutAdapter(WorkoutFragment.this, sessionGroups);
			layoutManager = new GridLayoutManager(requireContext(), 1);
			recyclerView.setLayoutManager(layoutManager);
			sessionAdapter.attachLayoutManager(layoutManager);
			recyclerView.setAdapter(sessionAdapter);
			if (!NetworkUtils.isNetworkAvailable(requireContext()) || !AppConfig.serverAvailable) {
				loadLocalSessions();
			} else {
				loadSessions(true);
			}
		}
		else {
			// Unrelated request codes leave the list, the paging state and the scroll listener as
			// they are.
			return;
		}
		setupScrollPaging();
	}

	/**
	 * Listener for incoming transfer events.
	 */
	private FileTransferReceiver.TransferListener createTransferListener() {
		// The two pending fields belong to this listener instance, so each service connection
		// keeps its own request state.
		return new FileTransferReceiver.TransferListener() {
			@Override
			public void onTransferFailed() {
			}

			@Override
			public void onProgressChanged(int current) {
			}

			int pendingTransferId;
			String pendingFileName;

			@Override
			public void onTransferRequested(final int id, final String path) {
				// Save the ID from the request so you can respond to the file request.
				pendingFileName = path;
				pendingTransferId = id;
				// Keeps the part of the watch path from its last "/" onward, slash included.
				// "a/b/x.txt" becomes "/x.txt", so the file is saved as "WatchFiles/x.txt".
				String folderName = pendingFileName.substring(
						pendingFileName.lastIndexOf("/"),
						pendingFileName.length());
				String folderPath = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/TrackTimer/WatchFiles";
				// Passing true accepts the transfer into the local folder under the watch's own
				// file name.
				consumerService.respondToFileRequest(pendingTransferId, folderPath + folderName, true);
			}

			@Override
			public void onTransferCompleted() {
				// Runs once per completed transfer; each run processes every ".txt" file then in
				// the folder, not only the one just received.
				importWatchFiles();
			}
		};
	}

	/**
	 * Requests the first page (code 203) for the stored user id, with an empty id when none is
	 * saved. `dateTime` carries the current time formatted in GMT. Swipe refresh passes false
	 * because its own spinner is already showing; the other callers pass true.
	 */
	private void loadSessions(boolean isProgressShow) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		TimeZone timeZone = TimeZone.getTimeZone("GMT");
		format.setTimeZone(timeZone);
		HashMap<String, String> paramHashMap;
		paramHashMap =
				new HashMap<String, String>() {
					{
						put("user_id", activity.preferences.getString("user_id", ""));
						put("page_number", "" + pageNumber);
						put("dateTime", format.format(new Date()));
					}
				};
		apiClient.sendRequest(paramHashMap, 203, "https://api.example/api-v15/get_sessions", isProgressShow);
	}

	/**
	 * Same request body as `loadSessions`, but under code 235, so `onResult` appends the page
	 * instead of replacing the list. The progress indicator is always shown.
	 */
	private void loadMoreSessions() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		TimeZone timeZone = TimeZone.getTimeZone("GMT");
		format.setTimeZone(timeZone);
		HashMap<String, String> paramHashMap;
		paramHashMap =
				new HashMap<String, String>() {
					{
						put("user_id", activity.preferences.getString("user_id", ""));
						put("page_number", "" + pageNumber);
						put("dateTime", format.format(new Date()));
					}
				};
		apiClient.sendRequest(paramHashMap, 235, "https://api.example/api-v15/get_sessions", true);
	}

	/**
	 * Rebuilds the list from the database alone. The rows are converted to the adapter model,
	 * grouped by month, and the groups sorted newest first. When `trimOldSessions` returns false,
	 * nothing is rebuilt and only the swipe spinner is stopped.
	 */
	private void loadLocalSessions() {
		if (activity.database.trimOldSessions(activity.preferences.getString("user_id", ""))) {
			sessionGroups = new ArrayList<SessionGroup>();
			ArrayList<LocalSessionModel> sessionRecords;
			sessionRecords = activity.database.getSessionsForUser(activity.preferences.getString("user_id", ""));
			ArrayList<SessionInfo> sessionInfos = new ArrayList<SessionInfo>();
			for (int i = 0; i < sessionRecords.size(); i++) {
				SessionInfo info = new SessionInfo();
				info.setSessionId("" + sessionRecords.get(i).getSession_id());
				info.setSessionName(sessionRecords.get(i).getSession_name());
				info.setUserId(sessionRecords.get(i).getUser_id());
				info.setUsername(sessionRecords.get(i).getUsername());
				info.setImei(sessionRecords.get(i).getImei());
				info.setSportId(sessionRecords.get(i).getSport_id());
				// The sport name is looked up in the database by id, not read from the stored row.
				info.setSportName(activity.database.getActivityName(sessionRecords.get(i).getSport_id()));
				info.setSportIcon(sessionRecords.get(i).getSport_icon());
				// For any sport id other than "18", the count is the number of distinct session
				// names from the chip ids and the download paths. For "18", a locally exported
				// session counts its roster rows, and any other session uses the stored
				// `no_athletes` text.
				info.setNoAthletes(
						(!info.getSportId().equalsIgnoreCase("18")) ? "" + countUniqueSessions(BaseActivity
								.splitStrings(sessionRecords.get(i).getExitChipIdInitial()), BaseActivity
								.splitMembers(sessionRecords.get(i).getDownload_path())) :
								(sessionRecords.get(i).getIs_session_Local() == 1) ? "" + activity.database.getRosterEntries("" + sessionRecords
										.get(i).getSession_id()).size() : sessionRecords.get(i).getNo_athletes()
				);
				info.setDate(sessionRecords.get(i).getDate());
				info.setTime(sessionRecords.get(i).getTime());
				info.setSessionOpen(sessionRecords.get(i).getIs_session_open());
				info.setDescription(sessionRecords.get(i).getDescription());
				// Start list and distance are matched by id against the activity's cached lists.
				// If several match, the last one wins; with no match the field stays unset.
				if (activity.treeNodes.size() > 0) {
					for (int j = 0; j < activity.treeNodes.size(); j++) {
						if (sessionRecords.get(i).getStartlist_id().equalsIgnoreCase(activity.treeNodes.get(j).getStartListId())) {
							info.setStartList(activity.treeNodes.get(j));
						}
					}
				}
				if (activity.workouts.size() > 0) {
					for (int j = 0; j < activity.workouts.size(); j++) {
						if (sessionRecords.get(i).getDistance_id().equalsIgnoreCase(activity.workouts.get(j).getId())) {
							info.setDistance(activity.workouts.get(j));
						}
					}
				}
				info.setFrameCount(sessionRecords.get(i).getFrame_count());
				// The adapter model keeps this flag as the text "true" or "false", which the
				// server reply parsing also compares against.
				info.setWatch((sessionRecords.get(i).getIs_Watch_Session() == 1) ? "true" : "false");
				// `is_Local` maps to the shared flag, and `is_session_Local` maps to the exported
				// flag.
				if (sessionRecords.get(i).getIs_Local() == 1) {
					info.setShared(true);
				} else {
					info.setShared(false);
				}

				if (sessionRecords.get(i).getIs_session_Local() == 1) {
					info.setExported(true);
				} else {
					info.setExported(false);
				}

				info.setOldUser(sessionRecords.get(i).getIsOldUser());
				info.setChipIds(BaseActivity.splitStrings(sessionRecords.get(i).getExitChipIdInitial()));
				info.setLive(sessionRecords.get(i).getIsLive());
				info.setBleDeviceType(sessionRecords.get(i).getBLE_DEVICE_TYPE());
				info.setOwner(sessionRecords.get(i).getSession_owner());
				info.setS3Paths(BaseActivity.splitMembers(sessionRecords.get(i).getDownload_path()));
				sessionInfos.add(info);
			}
			// `addToGroup` first tries to place the session in an existing group with the same
			// month name. Only when that fails is a new group created, so group names stay unique
			// within the list.
			for (int j = 0; j < sessionInfos.size(); j++) {
				if (!addToGroup(sessionInfos.get(j))) {
					SessionGroup sessionGroup = new SessionGroup();
					sessionGroup.setGroupName(formatMonthYear(sessionInfos.get(j).getDate()));
					sessionGroup.getSessions().add(sessionInfos.get(j));
					sessionGroups.add(sessionGroup);
				}
			}
			// Orders groups newest month first by parsing the "MMMM-yyyy" names in the preferred
			// language and comparing the right side to the left. If either name fails to parse,
			// the names are compared as strings in reverse order instead.
			Collections.sort(sessionGroups, new Comparator<SessionGroup>() {
				@Override
				public int compare(SessionGroup lhs, SessionGroup rhs) {
					int sortValue;
					SimpleDateFormat formattedDate = new SimpleDateFormat("MMMM-yyyy",
							new Locale(activity.preferences.getString("language", "en")));
					Date date;
					try {
						date = formattedDate.parse(lhs.getGroupName());
						Date date1 = formattedDate.parse(rhs.getGroupName());
						sortValue = date1.compareTo(date);
					} catch (ParseException e) {
						e.printStackTrace();
						sortValue = rhs.getGroupName().compareTo(lhs.getGroupName());
					}
					return sortValue;
				}
			});
			if (sessionGroups.size() > 0) {
				recyclerView.setVisibility(View.VISIBLE);
				noSessionText.setVisibility(View.GONE);
				// Hands the groups to the adapter that is currently attached. Callers that reload
				// reset that adapter first, so the rows are not added twice.
				sessionAdapter.addItems(sessionGroups);
			} else {
				recyclerView.setVisibility(View.GONE);
				noSessionText.setVisibility(View.VISIBLE);
			}
		}
		// Runs whether or not the list was rebuilt, so a pull-to-refresh always ends.
		if (swipeRefreshLayout != null) {
			if (swipeRefreshLayout.isRefreshing()) {
				swipeRefreshLayout.setRefreshing(false);
			}
		}
	}

	/**
	 * Pull-to-refresh reloads only when the network and the server are both available. Otherwise
	 * it just stops the spinner and keeps the rows already shown, without falling back to the
	 * local database.
	 */
	private void setupListeners() {
		createSessionButton.setOnClickListener(this);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (NetworkUtils.isNetworkAvailable(requireContext()) && AppConfig.serverAvailable) {
					sessionGroups = new ArrayList<SessionGroup>();
					pageNumber = 1;
					sessionAdapter = new WorkoutAdapter(WorkoutFragment.this, sessionGroups);
					layoutManager = new GridLayoutManager(requireContext(), 1);
					recyclerView.setLayoutManager(layoutManager);
					sessionAdapter.attachLayoutManager(layoutManager);
					recyclerView.setAdapter(sessionAdapter);
					loadSessions(false);
				} else {
					if (swipeRefreshLayout != null) {
						if (swipeRefreshLayout.isRefreshing()) {
							swipeRefreshLayout.setRefreshing(false);
						}
					}
				}
				// Runs on both branches. When a new layout manager was installed above, the scroll
				// listener must follow it.
				setupScrollPaging();
			}
		});
	}

	/**
	 * Any earlier listener is removed first, so only one paging listener is ever attached. The new
	 * one is bound to whichever layout manager is current.
	 */
	private void setupScrollPaging(){
		if (scrollPagingListener != null) {
			recyclerView.removeOnScrollListener(scrollPagingListener);
		}
		scrollPagingListener = new EndlessScrollListener(layoutManager) {
			@Override
			public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
				// 20 is compared with the total from the last 203 reply. With a total of 15,
				// scrolling never asks for another page.
				if (totalCount >= 20) {
					if (NetworkUtils.isNetworkAvailable(requireContext()) && AppConfig.serverAvailable) {
						// Takes the page number chosen by `EndlessScrollListener` as the next
						// `page_number`.
						pageNumber = page;
						loadMoreSessions();
					}
				}
			}
		};
		recyclerView.addOnScrollListener(scrollPagingListener);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.imageViewPlusCreateSession:
				// The intent is stored on the activity before launch; the result returns to
				// `onActivityResult` under `createSessionRequest`.
				activity.loginIntent = new Intent(activity, CreateNewSessionActivity.class);
				startActivityForResult(activity.loginIntent, createSessionRequest);
				break;
		}
	}

	@Override
	public void onResult(String result, int apiRequestType, HashMap<String, String> hashMap) {
		if (apiRequestType == 203) {
			if (result != null) {
				if (isAdded()) {
					try {
						JSONObject object = new JSONObject(result);
						int status = object.getInt("status");
						String apiMessage = object.getString("msg");
						if (status == 200) {
							try {
								// `optString` gives "" when the key is missing, `parseInt` then
								// throws, and the total falls to 0, which turns paging off.
								totalCount = Integer.parseInt(object.optString("totalCount"));
							} catch (Exception e) {
								totalCount = 0;
							}
							JSONArray jArray = object.getJSONArray("data");
							Gson gson = new GsonBuilder().create();
							Type sessionType = new TypeToken<ArrayList<SessionInfo>>() {
							}.getType();
							if (jArray.length() > 0) {
								recyclerView.setVisibility(View.VISIBLE);
								noSessionText.setVisibility(View.GONE);
								ArrayList<SessionInfo> sessionInfos = gson.fromJson(jArray.toString(), sessionType);
								// Rows that are not local are wiped for this user before the page
								// is written back, so sessions removed on the server leave the
								// database. Local rows survive and stay in the list.
								activity.database.deleteNonLocalSessions(activity.preferences.getString("user_id", ""));
								activity.database.deleteNonLocalRunListForUser(activity.preferences.getString("user_id", ""));
								for (int i = 0; i < sessionInfos.size(); i++) {
									// Sessions already stored under this numeric id, such as local
									// ones kept above, are not overwritten by the server copy.
									if (!activity.database.hasSessionForUser(Integer.parseInt(sessionInfos.get(i).getSessionId()))) {
										LocalSessionModel sessionRecord = new LocalSessionModel();
										sessionRecord.setSession_id(Integer.parseInt(sessionInfos.get(i).getSessionId()));
										sessionRecord.setSession_name(sessionInfos.get(i).getSessionName());
										// A session whose owner is "received" is stored under the
										// current user's id instead of the sender's.
										sessionRecord.setUser_id((sessionInfos.get(i).getOwner()
												.equalsIgnoreCase("received")) ?
												activity.preferences.getString("user_id", "") :
												sessionInfos.get(i).getUserId());
										sessionRecord.setUsername(sessionInfos.get(i).getUsername());
										sessionRecord.setImei(sessionInfos.get(i).getImei());
										sessionRecord.setSport_id(sessionInfos.get(i).getSportId());
										sessionRecord.setSport_name(sessionInfos.get(i).getSportName());
										sessionRecord.setSport_icon(sessionInfos.get(i).getSportIcon());
										// Same athlete-count rule as the local build, except that
										// sport "18" takes the server's `no_athletes` text.
										sessionRecord.setNo_athletes(
												(!sessionRecord.getSport_id().equalsIgnoreCase("18")) ? "" + countUniqueSessions(
														sessionInfos.get(i).getChipIds(), sessionInfos.get(i).getS3Paths()) : sessionInfos
														.get(i).getNoAthletes()
										);
										sessionRecord.setDate(sessionInfos.get(i).getDate());
										sessionRecord.setTime(sessionInfos.get(i).getTime());
										sessionRecord.setIs_session_open(sessionInfos.get(i).getSessionOpen());
										sessionRecord.setDescription(sessionInfos.get(i).getDescription());
										if (sessionInfos.get(i).getStartList() != null) {
											sessionRecord.setStartlist_id(sessionInfos.get(i).getStartList().getStartListId());
										}
										if (sessionInfos.get(i).getDistance() != null) {
											sessionRecord.setDistance_id(sessionInfos.get(i).getDistance().getId());
										}
										sessionRecord.setFrame_count(sessionInfos.get(i).getFrameCount());
										if (sessionInfos.get(i).getWatch().equalsIgnoreCase("true")) {
											sessionRecord.setIs_Watch_Session(1);
										} else {
											sessionRecord.setIs_Watch_Session(0);
										}
										sessionRecord.setIs_Local(0);
										sessionRecord.setIsOldUser(sessionInfos.get(i).getOldUser());
										// Chip ids and download paths are joined into single
										// columns here. The list builders split them back with
										// `splitStrings` and `splitMembers`.
										sessionRecord.setExitChipIdInitial(BaseActivity.joinStrings(sessionInfos.get(i).getChipIds()));
										sessionRecord.setIsLive(sessionInfos.get(i).getLive());
										sessionRecord.setBLE_DEVICE_TYPE(sessionInfos.get(i).getBleDeviceType());
										sessionRecord.setSession_owner(sessionInfos.get(i).getOwner());
										sessionRecord.setDownload_path(activity.joinMemberIds(sessionInfos.get(i).getS3Paths()));
										activity.database.insertSession(sessionRecord, null);
										// The session's roster rows are cleared before the
										// server's roster is inserted, so repeated loads do not
										// duplicate them.
										activity.database.deleteRosterEntries(sessionInfos.get(i).getSessionId());

										if (sessionInfos.get(i).getSportId().equalsIgnoreCase("18")) {
											if (sessionInfos.get(i).getRosterList() != null) {
												if (sessionInfos.get(i).getRosterList().getList().size() > 0) {
													for (int s = 0; s < sessionInfos.get(i).getRosterList().getList().size(); s++) {
														activity.database.insertRosterEntry((RosterEntry) sessionInfos.get(i).getRosterList().getList().get(s),
																sessionInfos.get(i).getSessionId());
													}
												}
											}
										}
									}
									// Runs are inserted for every session on the page, including
									// ones already stored; the run lists were cleared above for
									// this reason.
									if (sessionInfos.get(i).getRuns().size() > 0) {
										for (int a = 0; a < sessionInfos.get(i).getRuns().size(); a++) {
											Athlete athlete = new Athlete();
											athlete.setRunSessionId(((Athlete) sessionInfos.get(i).getRuns().get(a)).getRunSessionId());
											athlete.setName(((Athlete) sessionInfos.get(i).getRuns().get(a)).getName());
											athlete.setSessionId(((Athlete) sessionInfos.get(i).getRuns().get(a)).getSessionId());
											athlete.setUserId(((Athlete) sessionInfos.get(i).getRuns().get(a)).getUserId());
											athlete.setActive(((Athlete) sessionInfos.get(i).getRuns().get(a)).getActive());
											athlete.setCreatedAt(((Athlete) sessionInfos.get(i).getRuns().get(a)).getCreatedAt());
											activity.database.insertRunList(athlete);
										}
									}
								}
							} else {
								recyclerView.setVisibility(View.GONE);
								noSessionText.setVisibility(View.VISIBLE);
								noSessionText.setText(getString(R.string.no_training_session));
								// With an empty page, the user's stored rows are cleared through
								// `deleteNonSessionLocalForUser`, a different call from the one
								// used for a non-empty page.
								activity.database.deleteNonSessionLocalForUser(activity.preferences.getString("user_id", ""));
								activity.database.deleteNonLocalRunListForUser(activity.preferences.getString("user_id", ""));
							}
							// The list is always redrawn from the database, not from the reply, so
							// it shows the synced server sessions together with the kept local
							// ones.
							buildSessionList();
						} else if (status == 402) {
							// Status 402 hands the server message to the activity, which shows it
							// and logs out.
							activity.showErrorAndLogout(apiMessage);
						} else {
							loadLocalSessions();
						}
					} catch (JSONException e) {
						// A parse error keeps the stored rows when an earlier reply reported
						// sessions. Otherwise the non-local rows are wiped and the empty state is
						// shown.
						if (totalCount > 0) {
							loadLocalSessions();
						} else {
							activity.database.deleteNonLocalSessions(activity.preferences.getString("user_id", ""));
							recyclerView.setVisibility(View.GONE);
							noSessionText.setVisibility(View.VISIBLE);
							noSessionText.setText(getString(R.string.no_training_session));
							buildSessionList();
						}
					}
				}
			}
		} else if (apiRequestType == 235) {
			if (result != null) {
				if (isAdded()) {
					try {
						JSONObject object = new JSONObject(result);
						int status = object.getInt("status");
						// Read only so that a reply without "msg" throws and is dropped like any
						// other malformed reply.
						object.getString("msg");
						if (status == 200) {
							JSONArray jArray = object.getJSONArray("data");
							Gson gson = new GsonBuilder().create();
							Type sessionType = new TypeToken<ArrayList<SessionInfo>>() {
							}.getType();
							ArrayList<SessionGroup> sessionGroupsNew = new ArrayList<>();
							if (jArray.length() > 0) {
								recyclerView.setVisibility(View.VISIBLE);
								noSessionText.setVisibility(View.GONE);
								ArrayList<SessionInfo> sessionInfos = gson.fromJson(jArray.toString(), sessionType);
								for (int i = 0; i < sessionInfos.size(); i++) {
									if (!activity.database.hasSessionForUser(Integer.parseInt(sessionInfos.get(i).getSessionId()))) {
										LocalSessionModel sessionRecord = new LocalSessionModel();
										sessionRecord.setSession_id(Integer.parseInt(sessionInfos.get(i).getSessionId()));
										sessionRecord.setSession_name(sessionInfos.get(i).getSessionName());
										sessionRecord.setUser_id((sessionInfos.get(i).getOwner()
												.equalsIgnoreCase("received")) ?
												activity.preferences.getString("user_id", "") :
												sessionInfos.get(i).getUserId());
										sessionRecord.setUsername(sessionInfos.get(i).getUsername());
										sessionRecord.setImei(sessionInfos.get(i).getImei());
										sessionRecord.setSport_id(sessionInfos.get(i).getSportId());
										sessionRecord.setSport_name(sessionInfos.get(i).getSportName());
										sessionRecord.setSport_icon(sessionInfos.get(i).getSportIcon());
										sessionRecord.setNo_athletes(
												(!sessionRecord.getSport_id().equalsIgnoreCase("18")) ? "" + countUniqueSessions(
														sessionInfos.get(i).getChipIds(), sessionInfos.get(i).getS3Paths()) :
														sessionInfos.get(i).getNoAthletes()
										);
										sessionRecord.setDate(sessionInfos.get(i).getDate());
										sessionRecord.setTime(sessionInfos.get(i).getTime());
										sessionRecord.setIs_session_open(sessionInfos.get(i).getSessionOpen());
										sessionRecord.setDescription(sessionInfos.get(i).getDescription());
										if (sessionInfos.get(i).getStartList() != null) {
											sessionRecord.setStartlist_id(sessionInfos.get(i).getStartList().getStartListId());
										}
										if (sessionInfos.get(i).getDistance() != null) {
											sessionRecord.setDistance_id(sessionInfos.get(i).getDistance().getId());
										}
										sessionRecord.setFrame_count(sessionInfos.get(i).getFrameCount());
										if (sessionInfos.get(i).getWatch().equalsIgnoreCase("true")) {
											sessionRecord.setIs_Watch_Session(1);
										} else {
											sessionRecord.setIs_Watch_Session(0);
										}
										sessionRecord.setIs_Local(0);
										sessionRecord.setIsOldUser(sessionInfos.get(i).getOldUser());
										sessionRecord.setExitChipIdInitial(BaseActivity.joinStrings(sessionInfos.get(i).getChipIds()));
										sessionRecord.setIsLive(sessionInfos.get(i).getLive());
										sessionRecord.setBLE_DEVICE_TYPE(sessionInfos.get(i).getBleDeviceType());
										sessionRecord.setSession_owner(sessionInfos.get(i).getOwner());
										sessionRecord.setDownload_path(activity.joinMemberIds(sessionInfos.get(i).getS3Paths()));
										activity.database.insertSession(sessionRecord, null);

										if (sessionInfos.get(i).getSportId().equalsIgnoreCase("18")) {
											if (sessionInfos.get(i).getRosterList() != null) {
												if (sessionInfos.get(i).getRosterList().getList().size() > 0) {
													for (int s = 0; s < sessionInfos.get(i).getRosterList().getList().size(); s++) {
														activity.database.insertRosterEntry((RosterEntry) sessionInfos.get(i).getRosterList().getList().get(s),
																sessionInfos.get(i).getSessionId());
													}
												}
											}
										}
									}
									if (sessionInfos.get(i).getRuns().size() > 0) {
										for (int a = 0; a < sessionInfos.get(i).getRuns().size(); a++) {
											Athlete athlete = new Athlete();
											athlete.setRunSessionId(((Athlete) sessionInfos.get(i).getRuns().get(a)).getRunSessionId());
											athlete.setName(((Athlete) sessionInfos.get(i).getRuns().get(a)).getName());
											athlete.setSessionId(((Athlete) sessionInfos.get(i).getRuns().get(a)).getSessionId());
											athlete.setUserId(((Athlete) sessionInfos.get(i).getRuns().get(a)).getUserId());
											athlete.setActive(((Athlete) sessionInfos.get(i).getRuns().get(a)).getActive());
											athlete.setCreatedAt(((Athlete) sessionInfos.get(i).getRuns().get(a)).getCreatedAt());
											activity.database.insertRunList(athlete);
										}
									}
								}
								// Sessions from a month already shown are added to that existing
								// group. Only groups that are new are collected in
								// `sessionGroupsNew` and passed to `addItems`, so existing groups
								// are not added again.
								for (int j = 0; j < sessionInfos.size(); j++) {
									if (!addToGroup(sessionInfos.get(j))) {
										SessionGroup sessionGroup = new SessionGroup();
										sessionGroup.setGroupName(formatMonthYear(sessionInfos.get(j).getDate()));
										sessionGroup.getSessions().add(sessionInfos.get(j));
										sessionGroupsNew.add(sessionGroup);
										sessionGroups.add(sessionGroup);
									}
								}
								sessionAdapter.addItems(sessionGroupsNew);
							}
						}
					} catch (JSONException e) {

					}
				}
			}
		} else if (apiRequestType == 227) {
			if (result != null) {
				if (isAdded()) {
					try {
						JSONObject object = new JSONObject(result);
						int status = object.getInt("status");
						String apiMessage = object.getString("msg");
						if (status == 200) {
							JSONArray jsonArray = object.getJSONArray("data");
							String sessionId = jsonArray.getJSONObject(0).getString("session_id");
							boolean isSessionFileManuallyCreated = false;
							if (uploadPending) {
								// Files in `FxSwimData/<pendingSessionId>` are renamed to the
								// server id plus the text after their first "_". With server id
								// 345, "12_abc.txt" becomes "345_abc.txt". The folder itself is
								// then renamed to the server id, but only when it held files.
								if (isFxSwim) {
									File mediaStorageDir = new File(
											activity
													.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
											getString(R.string.app_name) + File.separator + "FxSwimData" + File
													.separator + pendingSessionId);
									if (mediaStorageDir.exists()) {
										File[] directory = mediaStorageDir.listFiles();
										if (directory != null && directory.length > 0) {
											for (int k = 0; k < directory.length; k++) {
												if (directory[k].isFile()) {
													File sdcard = new File(mediaStorageDir.getPath(),
															File.separator + directory[k].getName());
													File to = new File(mediaStorageDir.getPath(),
															File.separator + sessionId + "_" + directory[k].getName()
																	.split("_")[1]);
													sdcard.renameTo(to);
												}
											}
											File to = new File(
													activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
													getString(R.string.app_name) + File.separator + "FxSwimData" + File.separator + sessionId);
											mediaStorageDir.renameTo(to);
										}
									}
								}
								File mediaStorageDir = new File(
										activity
												.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
										getString(R.string.app_name) + File.separator + "FxSwimData" + File
												.separator + sessionId);

								// Every entry in the server-id folder is uploaded when the network
								// is available. The flag records that at least one upload started.
								if (mediaStorageDir.exists()) {
									File[] directory = mediaStorageDir.listFiles();
									if (directory != null && directory.length > 0) {
										for (int k = 0; k < directory.length; k++) {
											if (NetworkUtils.isNetworkAvailable(requireContext())) {
												new UploadFileOnS3(this, directory[k], directory[k].getName(), sessionId)
														.execute();
												isSessionFileManuallyCreated = true;
											}
										}
									}
								}
							}
							// Status 200 and status 409 both clear the pending session's run lists
							// and frames. FxSwim sessions are deleted outright, and the others are
							// kept but marked not local.
							activity.database.deleteLocalRunListEntries(String.valueOf(pendingSessionId));
							activity.database.deleteFrames(pendingSessionId);
							if (isFxSwim) {
								activity.database.deleteSession(pendingSessionId);
							} else {
								activity.database.markSessionNotLocal(pendingSessionId);
							}
							pendingSessionId = 0;
							if (!selectedSessionId.equalsIgnoreCase("") && !selectedSessionId.equalsIgnoreCase("0")) {
								// Only a start list flagged as local is replaced by the first
								// entry of the reply's "startlist_data".
								if (activity.database.getStartListLocal(Integer.parseInt(selectedSessionId)) == 1) {
									JSONObject object1 = jsonArray.getJSONObject(0);
									JSONArray jsonArray1 = object1.getJSONArray("startlist_data");
									JSONObject object2 = jsonArray1.getJSONObject(0);
									Gson gson = new GsonBuilder().create();
									Type treeNodeType = new TypeToken<TreeNode>() {
									}.getType();
									TreeNode rootNode = gson.fromJson(object2.toString(), treeNodeType);
									activity.database.deleteStartListRootEntry(Integer.parseInt(selectedSessionId));
									activity.database.deleteStartListByParent(Integer.parseInt(selectedSessionId));
									TreeNode node = new TreeNode();
									node.setStartListId(rootNode.getStartListId());
									// The root is stored with parent 0 and each direct child with
									// the root's start-list id as parent. Deeper levels of the
									// tree are not copied.
									node.setParentId(0);
									node.setStartId(rootNode.getStartId());
									node.setInitial(rootNode.getInitial());
									node.setUserId(rootNode.getUserId());
									node.setCreatedAt(rootNode.getCreatedAt());
									activity.database.insertStartListNode(node);
									for (int k = 0; k < rootNode.getChildren().size(); k++) {
										TreeNode node1 = new TreeNode();
										node1.setStartListId(((TreeNode) rootNode.getChildren().get(k)).getStartListId());
										node1.setParentId(Integer.parseInt(rootNode.getStartListId()));
										node1.setStartId(((TreeNode) rootNode.getChildren().get(k)).getStartId());
										node1.setInitial(((TreeNode) rootNode.getChildren().get(k)).getInitial());
										node1.setUserId(((TreeNode) rootNode.getChildren().get(k)).getUserId());
										node1.setCreatedAt(((TreeNode) rootNode.getChildren().get(k)).getCreatedAt());
										activity.database.insertStartListNode(node1);
									}
								}
							}
							int delay;
							// When an upload started, the reload waits 2000 ms; otherwise it is
							// posted with no delay.
							if (uploadPending && isSessionFileManuallyCreated) {
								delay = 2000;
							} else {
								delay = 0;
							}
							// The no-argument `Handler` posts to the looper of the thread that
							// runs this reply.
							Handler handler = new Handler();
							handler.postDelayed(new Runnable() {
								public void run() {
									sessionGroups = new ArrayList<SessionGroup>();
									pageNumber = 1;
									sessionAdapter = new WorkoutAdapter(WorkoutFragment.this, sessionGroups);
									// The existing layout manager is kept, so the current scroll
									// listener stays bound to it.
									sessionAdapter.attachLayoutManager(layoutManager);
									recyclerView.setAdapter(sessionAdapter);
									loadSessions(true);
								}
							}, delay);
						} else if (status == 409) {
							activity.database.deleteLocalRunListEntries(String.valueOf(pendingSessionId));
							activity.database.deleteFrames(pendingSessionId);
							if (isFxSwim) {
								activity.database.deleteSession(pendingSessionId);
							} else {
								activity.database.markSessionNotLocal(pendingSessionId);
							}
							pendingSessionId = 0;
							sessionGroups = new ArrayList<SessionGroup>();
							pageNumber = 1;
							sessionAdapter = new WorkoutAdapter(WorkoutFragment.this, sessionGroups);
							sessionAdapter.attachLayoutManager(layoutManager);
							recyclerView.setAdapter(sessionAdapter);
							loadSessions(true);
						} else if (status == 402) {
							activity.showErrorAndLogout(apiMessage);
						} else {
							Toast.makeText(requireContext(), apiMessage, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						// A malformed 227 reply shows the parse error text to the user.
						Toast.makeText(requireContext(), e.getMessage(), Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	/**
	 * Redraws the list from the database after a 203 reply, using the same row conversion,
	 * grouping and sorting as `loadLocalSessions`. Unlike that method, it has no `trimOldSessions`
	 * gate, and it installs a fresh adapter before adding the groups.
	 */
	private void buildSessionList() {
		sessionGroups = new ArrayList<SessionGroup>();
		ArrayList<LocalSessionModel> sessionRecords;
		sessionRecords = activity.database.getSessionsForUser(activity.preferences.getString("user_id", ""));
		ArrayList<SessionInfo> sessionInfos = new ArrayList<SessionInfo>();
		for (int i = 0; i < sessionRecords.size(); i++) {
			SessionInfo info = new SessionInfo();
			info.setSessionId("" + sessionRecords.get(i).getSession_id());
			info.setSessionName(sessionRecords.get(i).getSession_name());
			info.setUserId(sessionRecords.get(i).getUser_id());
			info.setUsername(sessionRecords.get(i).getUsername());
			info.setImei(sessionRecords.get(i).getImei());
			info.setSportId(sessionRecords.get(i).getSport_id());
			info.setSportName(activity.database.getActivityName(sessionRecords.get(i).getSport_id()));
			info.setSportIcon(sessionRecords.get(i).getSport_icon());
			info.setNoAthletes(
					(!info.getSportId().equalsIgnoreCase("18")) ? "" + countUniqueSessions(BaseActivity
							.splitStrings(sessionRecords.get(i).getExitChipIdInitial()), BaseActivity
							.splitMembers(sessionRecords.get(i).getDownload_path())) :
							(sessionRecords.get(i).getIs_session_Local() == 1) ? "" + activity.database.getRosterEntries("" + sessionRecords.get(i)
							.getSession_id()).size() : sessionRecords.get(i).getNo_athletes()
			);
			info.setDate(sessionRecords.get(i).getDate());
			info.setTime(sessionRecords.get(i).getTime());
			info.setSessionOpen(sessionRecords.get(i).getIs_session_open());
			info.setDescription(sessionRecords.get(i).getDescription());
			if (activity.treeNodes.size() > 0) {
				for (int j = 0; j < activity.treeNodes.size(); j++) {
					if (sessionRecords.get(i).getStartlist_id().equalsIgnoreCase(activity.treeNodes.get(j).getStartListId())) {
						info.setStartList(activity.treeNodes.get(j));
					}
				}
			}
			if (activity.workouts.size() > 0) {
				for (int j = 0; j < activity.workouts.size(); j++) {
					if (sessionRecords.get(i).getDistance_id().equalsIgnoreCase(activity.workouts.get(j).getId())) {
						info.setDistance(activity.workouts.get(j));
					}
				}
			}
			info.setFrameCount(sessionRecords.get(i).getFrame_count());
			info.setWatch((sessionRecords.get(i).getIs_Watch_Session() == 1) ? "true" : "false");
			if (sessionRecords.get(i).getIs_Local() == 1) {
				info.setShared(true);
			} else {
				info.setShared(false);
			}

			if (sessionRecords.get(i).getIs_session_Local() == 1) {
				info.setExported(true);
			} else {
				info.setExported(false);
			}

			info.setOldUser(sessionRecords.get(i).getIsOldUser());
			info.setChipIds(BaseActivity.splitStrings(sessionRecords.get(i).getExitChipIdInitial()));
			info.setLive(sessionRecords.get(i).getIsLive());
			info.setBleDeviceType(sessionRecords.get(i).getBLE_DEVICE_TYPE());
			info.setOwner(sessionRecords.get(i).getSession_owner());
			info.setS3Paths(BaseActivity.splitMembers(sessionRecords.get(i).getDownload_path()));
			sessionInfos.add(info);
		}
		for (int j = 0; j < sessionInfos.size(); j++) {
			if (!addToGroup(sessionInfos.get(j))) {
				SessionGroup sessionGroup = new SessionGroup();
				sessionGroup.setGroupName(formatMonthYear(sessionInfos.get(j).getDate()));
				sessionGroup.getSessions().add(sessionInfos.get(j));
				sessionGroups.add(sessionGroup);
			}
		}
		Collections.sort(sessionGroups, new Comparator<SessionGroup>() {
			@Override
			public int compare(SessionGroup lhs, SessionGroup rhs) {
				int sortValue;
				SimpleDateFormat formattedDate = new SimpleDateFormat("MMMM-yyyy",
						new Locale(activity.preferences.getString("language", "en")));
				Date date;
				try {
					date = formattedDate.parse(lhs.getGroupName());
					Date date1 = formattedDate.parse(rhs.getGroupName());
					sortValue = date1.compareTo(date);
				} catch (ParseException e) {
					e.printStackTrace();
					sortValue = rhs.getGroupName().compareTo(lhs.getGroupName());
				}
				return sortValue;
			}
		});
		if (sessionGroups.size() > 0) {
			recyclerView.setVisibility(View.VISIBLE);
			noSessionText.setVisibility(View.GONE);
			// The first page replaces the list, however many reloads are waiting for it.
			sessionAdapter = new WorkoutAdapter(this, new ArrayList<SessionGroup>());
			sessionAdapter.attachLayoutManager(layoutManager);
			recyclerView.setAdapter(sessionAdapter);
			sessionAdapter.addItems(sessionGroups);
		} else {
			recyclerView.setVisibility(View.GONE);
			noSessionText.setVisibility(View.VISIBLE);
		}
		if (swipeRefreshLayout != null) {
			if (swipeRefreshLayout.isRefreshing()) {
				swipeRefreshLayout.setRefreshing(false);
			}
		}
	}

	/**
	 * Turns a "yyyy-MM-dd" date into the group name: the month name in the preferred language, a
	 * dash, and the four-digit year. If the date cannot be parsed, the current date is used, so
	 * the session is grouped under the current month.
	 */
	private String formatMonthYear(String date) {
		Date firstDate = new Date();
		SimpleDateFormat formattedMonthDay = new SimpleDateFormat("MMMM-yyyy",
				new Locale(activity.preferences.getString("language", "")));
		SimpleDateFormat formattedDate = new SimpleDateFormat("yyyy-MM-dd");
		try {
			firstDate = formattedDate.parse(date);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return formattedMonthDay.format(firstDate);
	}

	/**
	 * Adds the session to every group whose name matches its month name, ignoring case. It returns
	 * false on an empty list or when no group matches, so the caller creates the group. On each
	 * call, every group's sessions are sorted newest first by date and time.
	 */
	private boolean addToGroup(SessionInfo info) {
		boolean addedToGroup = false;
		if (sessionGroups.size() > 0) {
			for (int i = 0; i < sessionGroups.size(); i++) {
				if (sessionGroups.get(i).getGroupName().equalsIgnoreCase(formatMonthYear(info.getDate()))) {
					sessionGroups.get(i).getSessions().add(info);
					addedToGroup = true;
				}
				Collections.sort(sessionGroups.get(i).getSessions(), new Comparator<SessionInfo>() {
					public int compare(SessionInfo s1, SessionInfo s2) {
						int result;
						// Date and time are joined and parsed in English. If either value fails to
						// parse, the dates alone are compared as text in reverse order.
						SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
						Date firstDate;
						try {
							firstDate = format.parse(s1.getDate() + " " + s1.getTime());
							Date secondDate = format.parse(s2.getDate() + " " + s2.getTime());
							result = secondDate.compareTo(firstDate);
						} catch (ParseException e) {
							e.printStackTrace();
							result = s2.getDate().compareTo(s1.getDate());
						}
						return result;
					}
				});
			}
		}
		return addedToGroup;
	}

	/**
	 * Counts distinct session names. Each local chip-id entry contributes its first
	 * space-separated token. Each download path contributes its third "/" segment, taking the text
	 * after the first "_" with ".txt" removed. "a/b/7_run1.txt" gives "run1", which is added only
	 * when not already present.
	 */
	private int countUniqueSessions(ArrayList<String> localFileNames, ArrayList<GroupMember2> s3Files) {
		ArrayList<String> sessionNames = new ArrayList<>();
		for (int j = 0; j < localFileNames.size(); j++) {
			if (localFileNames.get(j).split(" ").length > 0) {
				sessionNames.add(localFileNames.get(j).split(" ")[0].toString().trim());
			}
		}
		for (int i = 0; i < s3Files.size(); i++) {

			if (!sessionNames.contains(s3Files.get(i).getPath().split("/")[2].toString().split("_")[1].replace(".txt", ""))) {
				sessionNames.add(s3Files.get(i).getPath().split("/")[2].toString().split("_")[1].replace(".txt", ""));
			}
		}
		// Local tokens are added without a duplicate check, so repeats among them are each
		// counted.
		return sessionNames.size();
	}

	/**
	 * Turns each ".txt" file in the watch folder into one session request. Every line becomes a
	 * frame holding its text and the id decoded from its bytes. After all files are handled they
	 * are deleted, and the "done" broadcast makes `syncReceiver` reload the list.
	 */
	private void importWatchFiles() {
		ArrayList<String> fileNams = new ArrayList<>();
		final File mediaStorageDir = new File(
				activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/TrackTimer/" + "WatchFiles");
		if (mediaStorageDir.list() != null) {
			for (int i = 0; i < mediaStorageDir.list().length; i++) {
				if (mediaStorageDir.list()[i].contains("txt")) {
					fileNams.add(mediaStorageDir.list()[i]);
				}
			}
		}
		// A single object is reused for every file. Each key is overwritten on each pass, so every
		// request carries only the current file's values.
		JSONObject sessionObject = new JSONObject();
		for (int m = 0; m < fileNams.size(); m++) {
			try {
				JSONArray frameArray = new JSONArray();
				ArrayList<byte[]> frameContents = HexFileUtil.readHexLines(requireContext(), mediaStorageDir.getPath() + "/" + fileNams.get(m));
				ArrayList<String> lineData = HexFileUtil.readLines(requireContext(),
						mediaStorageDir.getPath() + "/" + fileNams.get(m));
				for (int i = 0; i < frameContents.size(); i++) {
					JSONObject object = new JSONObject();
					object.put("InitialName", "");
					// The text lines and the hex byte lines are read from the same file and paired
					// by index.
					object.put("frame", lineData.get(i));
					FxScanRecord packetDecoder = new FxScanRecord(frameContents.get(i));
					object.put("id", packetDecoder.id());
					frameArray.put(object);
				}
				sessionObject.put("frame", frameArray);
				sessionObject.put("activity", "");
				sessionObject.put("description", "test");
				sessionObject.put("no_athletes", "1");
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				SimpleDateFormat onlyDate = new SimpleDateFormat("yyyy-MM-dd");
				SimpleDateFormat onlyTime = new SimpleDateFormat("HH:mm:ss");
				TimeZone timeZone = TimeZone.getTimeZone("GMT");
				onlyDate.setTimeZone(timeZone);
				onlyTime.setTimeZone(timeZone);
				try {
					// The file name without ".txt" is parsed as local time, and the date and start
					// time are then written in GMT. If parsing fails, the raw text before and
					// after the first space is used instead.
					Date fileDate = dateFormat.parse(fileNams.get(m).replaceAll(".txt", ""));
					sessionObject.put("date_time", onlyDate.format(fileDate));
					sessionObject.put("start_time", onlyTime.format(fileDate));
				} catch (Exception e) {
					String[] dateFile = fileNams.get(m).split(" ");
					sessionObject.put("date_time", dateFile[0]);
					sessionObject.put("start_time", dateFile[1].replaceAll(".txt", ""));
				}
				sessionObject.put("source", "0");
				// The lap count is the number of frames read from the file.
				sessionObject.put("lapscount", String.valueOf(frameContents.size()));
				new CallApi(requireContext(), sessionObject.toString());
			} catch (JSONException e) {
			}
		}
		// Every listed file is deleted, including any whose JSON building failed above.
		for (int k = 0; k < fileNams.size(); k++) {
			(new File(mediaStorageDir.getPath(), fileNams.get(k))).delete();
		}
		try {
			Intent intent = new Intent("com.mydata").putExtra("message", "done");
			// `requireContext` throws once the fragment is detached; the exception is caught here,
			// so the broadcast is simply skipped.
			requireContext().sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Callback that the fragment passes to `ConsumerService.setListeners` to learn when the watch
	 * connects or disconnects.
	 */
	public interface WatchStateListener {
		void onWatchStateChanged(boolean isConnected);
	}

	/**
	 * Holds the most recent sync dialog built by `showSyncDialog`.
	 */
	private Dialog dialog;

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu, menu);
		MenuItem watchMenuItem = menu.findItem(R.id.watch);
		// The watch item is shown only after some connection has raised `AppConfig.watchState`
		// above 0.
		if (AppConfig.watchState > 0) {
			watchMenuItem.setVisible(true);
		}
		else
		{
			watchMenuItem.setVisible(false);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// Both calls throw `IllegalArgumentException` when the receiver or the binding is not
			// registered. They are caught so that the other cleanup still runs.
			activity.unregisterReceiver(syncReceiver);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		try {
			activity.unbindService(serviceConnection);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.watch:
				// The watch menu item opens the sync prompt; other items go to the default
				// handling.
				showSyncDialog();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/*
*
* Display the dialog for preparing sync data from watch.
*
* */
	private void showSyncDialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(requireContext());
		// The prompt cannot be dismissed by tapping outside it, so the user must answer yes or no.
		alertDialogBuilder.setCancelable(false);

		alertDialogBuilder.setMessage(getString(R.string.message_sync_watch_data));

		alertDialogBuilder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				final File mediaStorageDir = new File(
						activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/TrackTimer/" + "WatchFiles/Log");
				if (mediaStorageDir.exists()) {
					// `File.delete` removes this path only when it is a file or an empty folder.
					mediaStorageDir.delete();
				}
				if (watchConnected) {
					if (consumerService != null) {
						// Asks the connected watch for its files. They arrive through
						// `onTransferRequested`, and `onTransferCompleted` then runs
						// `importWatchFiles`.
						consumerService.sendMessage("GIVE_FILE");
					}
				} else {
					new SendFirstMessage(requireContext());
				}
			}
		});
		alertDialogBuilder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog = alertDialogBuilder.create();
		// The title bar is removed before `show`, which is when the dialog's window is set up.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.show();
	}

}
