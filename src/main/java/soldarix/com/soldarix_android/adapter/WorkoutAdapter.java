/*
 * Binds a sectioned grid of workout sessions, with one header per session group and one card per
 * session, and uploads a chosen session to the server. The host fragment supplies resources, the
 * activity's database and preferences, and the API client. The adapter writes its upload state
 * back onto the fragment. Each card shows an icon, labels with bold prefixes, and a date and time
 * converted to the device zone, with badges for watch, live and sharing state. Tapping a card
 * opens the detail screen, while the upload icon runs connectivity checks, then a confirmation
 * dialog, then one of two payload builders that serialise the session with Gson and post it.
 */
package soldarix.com.soldarix_android.adapter;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.ch.myfreelap.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import soldarix.com.soldarix_android.Classes.FontSpan;
import soldarix.com.soldarix_android.Classes.RoundedImageView;
import soldarix.com.soldarix_android.Classes.SectionedGridAdapter;
import soldarix.com.soldarix_android.activity.WorkoutDetailsActivity;
import soldarix.com.soldarix_android.fragments.WorkoutFragment;
import soldarix.com.soldarix_android.model.Athlete;
import soldarix.com.soldarix_android.model.SessionData;
import soldarix.com.soldarix_android.model.FrameEntry;
import soldarix.com.soldarix_android.model.LapRecord;
import soldarix.com.soldarix_android.model.LapUpload;
import soldarix.com.soldarix_android.model.SessionRequest;
import soldarix.com.soldarix_android.model.RosterEntry;
import soldarix.com.soldarix_android.model.RosterItem;
import soldarix.com.soldarix_android.model.FrameRecord2;
import soldarix.com.soldarix_android.model.TreeNode;
import soldarix.com.soldarix_android.model.StartListItem;
import soldarix.com.soldarix_android.model.SessionGroup;
import soldarix.com.soldarix_android.model.SessionInfo;
import soldarix.com.soldarix_android.settings.AppConfig;
import soldarix.com.soldarix_android.settings.NetworkUtils;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

@SuppressWarnings("unchecked")
public class WorkoutAdapter extends SectionedGridAdapter<RecyclerView.ViewHolder> {

    /**
     * Session groups in section order, where each section index is a position in this list and
     * each item index is a position in that group's session list.
     */
    private ArrayList<SessionGroup> items = new ArrayList<>();
    /**
     * Fragment that owns this adapter, used for strings, dimensions, the activity's database and
     * preferences, the API client, and as the shared store for upload and refresh flags.
     */
    public WorkoutFragment host;
    /**
     * Holds the most recently created sync dialog so that the negative button can dismiss it.
     */
    private Dialog dialog;
    /**
     * Blink animation that each bind replaces, so the field only ever refers to the one created
     * most recently.
     */
    Animation animation;

    /**
     * Keeps the caller's list itself rather than a copy, so later addItems calls append to the
     * same list the fragment passed in.
     */
    public WorkoutAdapter(WorkoutFragment host, ArrayList<SessionGroup> arrangedSessionList) {
        this.host=host;
        this.items=arrangedSessionList;
    }

    @Override
    public int getSectionCount() {
        return items.size();
    }

    @Override
    public void bindHeader(RecyclerView.ViewHolder holder, int section) {
        HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
        // The group name is trimmed and must have at least one character, because the next line
        // takes its first character.
        String headerTitle = items.get(section).getGroupName().toString().trim();
        // Upper-cases only the first letter and leaves the rest as stored, so "june workouts"
        // becomes "June workouts".
        headerTitle = headerTitle.substring(0, 1).toUpperCase() + headerTitle.substring(1);
        headerViewHolder.textViewMonthYearHeader.setText(headerTitle);
    }

    @Override
    public int getSectionItemCount(int section) {
        // Each section holds as many grid items as its group has sessions, and an empty group
        // gives a header with no cards.
        return items.get(section).getSessions().size();
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder recyclerViewHolder, final int section, final int item, int viewType) {
        WorkoutViewHolder holder = ((WorkoutViewHolder) recyclerViewHolder);
        // The click listeners below capture this list and the item index, so a tap reads whichever
        // session sits at that position when it happens.
        final ArrayList<SessionInfo> sessions = items.get(section).getSessions();
        com.squareup.picasso.RequestCreator requestCreator = null;
        // When no image URL is present, the sport image from the local database is loaded instead.
        // A sport without a known image gets no path, so the view shows no picture.
        if (sessions.get(item).getSportIcon() == null || sessions.get(item).getSportIcon().isEmpty() || sessions.get(item).getSportIcon().equalsIgnoreCase("")) {
            String sportImage = host.activity.database.getActivityIcon(sessions.get(item).getSportId());
            requestCreator = com.squareup.picasso.Picasso.get().load(sportImage.isEmpty() ? null : sportImage);
        } else
            requestCreator = com.squareup.picasso.Picasso.get().load(sessions.get(item).getSportIcon());

        // Both sides are resized to the same dimension and centre-cropped, so icons of any aspect
        // ratio fill a square thumbnail.
        requestCreator.resize(host.getResources().getDimensionPixelSize(R.dimen.image_workout), host.getResources().getDimensionPixelSize(R.dimen.image_workout));
        requestCreator.centerCrop();
        requestCreator.into(holder.imageViewWorkoutType);
        holder.textViewSessionName.setText(sessions.get(item).getSessionName());
        holder.textViewWorkoutType.setText(sessions.get(item).getSportName());
        // Only the label prefix gets the bold font span, because the span ends at the label's
        // length and the athlete count after the space stays in the view's normal font.
        SpannableStringBuilder cs = new SpannableStringBuilder(host.getString(R.string.no_of_athletes) + " " + sessions.get(item).getNoAthletes());
        cs.setSpan(new FontSpan(host.activity, "Roboto-Bold.ttf"), 0, host.getString(R.string.no_of_athletes).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        holder.textViewNoOfAthletes.setText(cs);
        String date = "";

        String time = "";
        // AppConfig.timeFormat picks the display format: "12" gives a clock with an AM/PM marker,
        // and any other value gives a 24-hour clock.
        if (AppConfig.timeFormat.equalsIgnoreCase("12")) {
            SimpleDateFormat sdfInput = new SimpleDateFormat("dd-MM-yyyy hh:mm a", Locale.US);
            sdfInput.setTimeZone(TimeZone.getDefault());
            // The stored date "yyyy-MM-dd" and time "HH:mm:ss" are joined with a space and parsed
            // together. The zone used depends on the session's old-user flag.
            SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // When getOldUser is "no", the stored values are read as GMT and converted to the
            // device zone for display. Any other value reads them as already being in the device's
            // own zone.
            if (sessions.get(item).getOldUser().equalsIgnoreCase("no"))
                curFormater.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date dateObj = null;
            try {
                // If parsing fails, the exception is printed and dateObj stays null, so the date
                // and time stay empty and only their labels show.
                dateObj = curFormater.parse(sessions.get(item).getDate() + " " + sessions.get(item).getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (dateObj != null) {
                // The formatted text splits on spaces into date, clock and marker. For a stored
                // "14:05:00" read as GMT on a GMT device, time becomes "02:05 PM".
                date = sdfInput.format(dateObj).split(" ")[0];
                time = sdfInput.format(dateObj).split(" ")[1] + " " + sdfInput.format(dateObj).split(" ")[2];
            }
        } else {
            SimpleDateFormat sdfInput = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.US);
            sdfInput.setTimeZone(TimeZone.getDefault());
            SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            if (sessions.get(item).getOldUser().equalsIgnoreCase("no"))
                curFormater.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date dateObj = null;
            try {
                dateObj = curFormater.parse(sessions.get(item).getDate() + " " + sessions.get(item).getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (dateObj != null) {
                // The 24-hour format has no marker, so the split gives just two parts, and a
                // stored "14:05:00" on a GMT device shows as "14:05".
                date = sdfInput.format(dateObj).split(" ")[0];
                time = sdfInput.format(dateObj).split(" ")[1];
            }
        }

        // Two spaces separate the label and value here, against one for the athlete count, and
        // again only the label prefix is bold.
        SpannableStringBuilder csDate = new SpannableStringBuilder(host.getString(R.string.date) + "  " + date);
        csDate.setSpan(new FontSpan(host.activity, "Roboto-Bold.ttf"), 0, host.getString(R.string.date).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        holder.textViewWorkoutDate.setText(csDate);
        SpannableStringBuilder csTime = new SpannableStringBuilder(host.getString(R.string.hours) + "  " + time);
        csTime.setSpan(new FontSpan(host.activity, "Roboto-Bold.ttf"), 0, host.getString(R.string.hours).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        holder.textViewWorkoutHours.setText(csTime);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // host.needsRefresh guards the launch: the first tap sets it to true before
                // starting the detail screen, so any further tap does nothing until something
                // resets the flag.
                if (!host.needsRefresh) {
                    host.needsRefresh = true;
                    Intent intWorkoutDetail = new Intent(host.activity, WorkoutDetailsActivity.class);
                    // The detail screen receives the session's identifiers, its shared and
                    // exported flags, owner, device type and storage paths under these extra keys.
                    intWorkoutDetail.putExtra("session_id", sessions.get(item).getSessionId());
                    intWorkoutDetail.putExtra("sport_id", sessions.get(item).getSportId());
                    intWorkoutDetail.putExtra("is_local", sessions.get(item).isShared());
                    intWorkoutDetail.putExtra("isWatch", sessions.get(item).getWatch());
                    intWorkoutDetail.putExtra("imei", sessions.get(item).getImei());
                    intWorkoutDetail.putExtra("is_Session_Local", sessions.get(item).isExported());
                    intWorkoutDetail.putExtra("session_owner", sessions.get(item).getOwner());
                    intWorkoutDetail.putExtra("deviceType", sessions.get(item).getBleDeviceType());
                    intWorkoutDetail.putExtra("s3_path", sessions.get(item).getS3Paths());
                    // Starts the detail screen for a result using the fragment's
                    // editSessionRequest code, so the fragment receives the outcome.
                    host.startActivityForResult(intWorkoutDetail, host.editSessionRequest);
                }
            }
        });

        // set the visibility of upload button
        if (sessions.get(item).isShared() || host.activity.database.getFramesForSession(Integer.parseInt(sessions.get(item).getSessionId())).size() > 0)
            holder.imageViewAddToServer.setVisibility(View.VISIBLE);
        else
            holder.imageViewAddToServer.setVisibility(View.INVISIBLE);
        
        // set the visibility of watch icon
        if (sessions.get(item).getWatch().equalsIgnoreCase("true"))
            holder.imageViewWatchData.setVisibility(View.VISIBLE);
        else
            holder.imageViewWatchData.setVisibility(View.GONE);

        // Check if the session is live or not
        animation = new AlphaAnimation(1, 0); // Change alpha from fully visible to invisible
        // Alpha goes from 1 to 0 over 200 ms and then reverses without end, which makes the live
        // badge blink. A fresh instance is created on every bind.
        animation.setDuration(200); // 200 ms
        animation.setInterpolator(new LinearInterpolator()); // do not alter animation rate
        animation.setRepeatCount(Animation.INFINITE); // Repeat animation infinitely
        animation.setRepeatMode(Animation.REVERSE);
        // A live session shows the blinking badge. Otherwise the badge is hidden and any animation
        // is cleared, because a recycled holder may still carry the blink from the live session it
        // showed before.
        if (sessions.get(item).getLive().equalsIgnoreCase("yes")) {
            holder.imageViewLive.setVisibility(View.VISIBLE);
            holder.imageViewLive.startAnimation(animation);
        } else {
            holder.imageViewLive.setVisibility(View.GONE);
            holder.imageViewLive.clearAnimation();
        }

        // set the visibilty of shared and received session
        if(sessions.get(item).getOwner().equalsIgnoreCase("received")) {
            // A "received" owner shows only the shared-by-others badge, "shared" shows only the
            // shared badge, and any other owner hides both.
            holder.imageViewSharedSessionByOthers.setVisibility(View.VISIBLE);
            holder.imageViewSharedSession.setVisibility(View.GONE);
        } else if(sessions.get(item).getOwner().equalsIgnoreCase("shared")) {
            holder.imageViewSharedSessionByOthers.setVisibility(View.GONE);
            holder.imageViewSharedSession.setVisibility(View.VISIBLE);
        } else {
            holder.imageViewSharedSessionByOthers.setVisibility(View.GONE);
            holder.imageViewSharedSession.setVisibility(View.GONE);
        }

        // This listener is attached whether or not the badge is visible, and it reads the
        // session's username at tap time to build the message.
        holder.imageViewSharedSessionByOthers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toast shows the shared-by label followed by the username in double quotes.
                Toast.makeText(host.requireContext(),host.getString(R.string.shared_by)+" \""+sessions.get(item).getUsername()+"\"",Toast.LENGTH_SHORT).show();
            }
        });

        // The upload icon is visible only when the session is shared or the database holds at
        // least one frame for its numeric session id. Otherwise it is INVISIBLE and keeps its
        // space in the layout.
        holder.imageViewAddToServer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order: network availability first, then AppConfig.serverAvailable. The
                // confirmation dialog appears only when both pass.
                if (NetworkUtils.isNetworkAvailable(host.requireContext())) {
                    // A failed network check shows the no-internet dialog, and an unavailable
                    // server shows the server error dialog. Either way the sync dialog is not
                    // opened.
                    if (AppConfig.serverAvailable) {
                        showSyncDialog(sessions.get(item));
                    } else {
                        NetworkUtils.showServerErrorDialog(host.requireContext());
                    }
                } else {
                    NetworkUtils.showNoInternetDialog(host.requireContext());
                }
            }
        });
    }

    /**
     * Asks the user to confirm the upload. The dialog cannot be dismissed by tapping outside or
     * pressing back, so the user must pick Yes or No.
     */
    public void showSyncDialog(final SessionInfo session) {

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(host.activity);
        builder.setCancelable(false);
        builder.setMessage(host.getString(R.string.data_sync_with_server));

        builder.setPositiveButton(host.getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The session id is parsed as an integer and stored on the fragment before any
                // upload starts, so the session id must be numeric.
                host.pendingSessionId = Integer.parseInt(session.getSessionId());
                // host.isFxSwim is set from the exported flag, and host.uploadPending is true only
                // when the BLE device type is "fxSwim" (case ignored). Both are set before the
                // request is sent.
                if (session.isExported()) {
                    host.isFxSwim = true;
                } else {
                    host.isFxSwim = false;
                }
                if (session.getBleDeviceType().equalsIgnoreCase("fxSwim")) {
                    host.uploadPending = true;
                } else {
                    host.uploadPending = false;
                }
                // Sessions with sport id "18" go through uploadLocalSession, which sends attempts,
                // student ids and roster data. Every other sport goes through
                // uploadSessionPosition, which sends positions and runs.
                if (!session.getSportId().equalsIgnoreCase("18")) {
                    uploadSessionPosition(session);
                } else {
                    uploadLocalSession(session);
                }
            }
        });
        // Dismisses the dialog through the stored field, which showSyncDialog has just set to this
        // dialog.
        builder.setNegativeButton(host.getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
                WorkoutAdapter.this.dialog.dismiss();
            }
        });

        // Create the AlertDialog object and show it
        dialog = builder.create();
        // The title feature is turned off before show is called, because window features must be
        // requested before the dialog's content is created.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = null;
        // Cases -2 and -1 select the header and item layouts. Any other view type falls back to
        // the item layout, so the caller always gets a holder.
        switch (viewType) {
            case -2: // header
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_workout_header, parent, false);
                return new HeaderViewHolder(v);
            case -1: // item
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_workout_item, parent, false);
                return new WorkoutViewHolder(v);
            default:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_workout_item, parent, false);
                return new WorkoutViewHolder(v);

        }
    }

    /**
     * Caches lookups of the card's child views once per inflated item layout, and bindItem casts
     * every non-header holder to this type.
     */
    public class WorkoutViewHolder extends RecyclerView.ViewHolder {
        //Views
        RoundedImageView imageViewWorkoutType;
        TextView textViewSessionName;
        TextView textViewWorkoutType;
        TextView textViewNoOfAthletes;
        TextView textViewWorkoutDate;
        TextView textViewWorkoutHours;
        ImageView imageViewAddToServer;
        ImageView imageViewWatchData;
        ImageView imageViewLive;
        ImageView imageViewSharedSession;
        ImageView imageViewSharedSessionByOthers;

        public WorkoutViewHolder(View itemView) {
            super(itemView);
            imageViewWorkoutType = (RoundedImageView) itemView.findViewById(R.id.imageViewWorkoutType);
            textViewSessionName = (TextView) itemView.findViewById(R.id.textViewSessionName);
            textViewWorkoutType = (TextView) itemView.findViewById(R.id.textViewWorkoutType);
            textViewNoOfAthletes = (TextView) itemView.findViewById(R.id.textViewNoOfAtheletes);
            textViewWorkoutDate = (TextView) itemView.findViewById(R.id.textViewWorkoutDate);
            textViewWorkoutHours = (TextView) itemView.findViewById(R.id.textViewWorkoutHours);
            imageViewAddToServer = (ImageView) itemView.findViewById(R.id.imageViewAddToServer);
            imageViewWatchData = (ImageView) itemView.findViewById(R.id.imageViewWatchData);
            imageViewLive = (ImageView) itemView.findViewById(R.id.imageViewLive);
            imageViewSharedSession = (ImageView) itemView.findViewById(R.id.imageViewSharedSession);
            imageViewSharedSessionByOthers = (ImageView) itemView.findViewById(R.id.imageViewSharedSessionByOthers);
        }
    }

    /**
     * Holds the single text view that bindHeader fills with the capitalised group name.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        //Views
        TextView textViewMonthYearHeader;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            textViewMonthYearHeader = (TextView) itemView.findViewById(R.id.textViewMonthYearHeader);
        }
    }

    public void addItems(ArrayList<SessionGroup> arrangedSessionPages) {
        // Appends groups after the existing sections and redraws the whole list, so a page added
        // later becomes new sections at the end.
        items.addAll(arrangedSessionPages);
        notifyDataSetChanged();
    }

    /**
     * Builds one SessionRequest from the stored session and its database rows, wraps it in a
     * one-element list, and posts it as JSON.
     */
    public void uploadSessionPosition(SessionInfo session) {
        ArrayList<SessionRequest> newSessionCloudList = new ArrayList<>();
        SessionRequest sessions = new SessionRequest();

        // An exported session is sent with a blank session id. Otherwise the local id is sent.
        if (session.isExported()) {
            sessions.setSessionId("");
        } else {
            sessions.setSessionId(session.getSessionId());
        }

        // The user id comes from preferences, and it is blank when no "user_id" is stored.
        sessions.setUserId(host.activity.preferences.getString("user_id", ""));
        sessions.setSessionName(session.getSessionName());
        sessions.setImei(session.getImei());
        sessions.setSportId(session.getSportId());
        sessions.setDate(session.getDate());
        sessions.setTime(session.getTime());

        // The start-list id linked to the session is stored on the fragment. An empty string or
        // "0" means no start list, and then no start-list data is sent.
        host.selectedSessionId = host.activity.database.getSessionStartListId(Integer.parseInt(session.getSessionId()));
        if (!host.selectedSessionId.equalsIgnoreCase("") && !host.selectedSessionId.equalsIgnoreCase("0")) {
            // A start list with no child entries is sent by its id alone.
            if (host.activity.database.getStartListChildren(Integer.parseInt(host.selectedSessionId)).size() == 0) {
                sessions.setStartlistId(host.selectedSessionId);
            } else {
                // Otherwise the start-list entry is sent as a parent item with its direct children
                // nested one level under it. The children are looked up by the entry's own
                // start-list id.
                TreeNode trainingNode = host.activity.database.getStartListEntry(Integer.parseInt(host.selectedSessionId));
                StartListItem parent = new StartListItem();
                parent.setStartListId(trainingNode.getStartListId());
                parent.setStartId(trainingNode.getStartId());
                parent.setInitial(trainingNode.getInitial());
                parent.setUserId(trainingNode.getUserId());
                parent.setCreatedAt(trainingNode.getCreatedAt());

                ArrayList<TreeNode> subTrainingData = host.activity.database.getStartListChildren(Integer.parseInt(trainingNode.getStartListId()));
                for (int inner = 0; inner < subTrainingData.size(); inner++) {
                    StartListItem child = new StartListItem();
                    child.setStartListId(subTrainingData.get(inner).getStartListId());
                    child.setStartId(subTrainingData.get(inner).getStartId());
                    child.setInitial(subTrainingData.get(inner).getInitial());
                    child.setUserId(subTrainingData.get(inner).getUserId());
                    child.setCreatedAt(subTrainingData.get(inner).getCreatedAt());
                    parent.getItems().add(child);
                }
                sessions.getStartListData().add(parent);
            }
        }

        // Each session field is copied across as is, except that source is fixed to "0" and live
        // is forced to "no" in every upload.
        sessions.setDistanceId(host.activity.database.getSessionDistanceId(Integer.parseInt(session.getSessionId())));
        sessions.setDescription(session.getDescription());
        sessions.setSource("0");
        sessions.setNoAthletes(session.getNoAthletes());
        sessions.setSessionOpen(session.getSessionOpen());
        sessions.setBleDeviceType(session.getBleDeviceType());
        sessions.setLive("no");
        // The watch flag is normalised, so any value other than "true" (case ignored) is sent as
        // "false".
        if (session.getWatch().equalsIgnoreCase("true"))
            sessions.setWatch("true");
        else
            sessions.setWatch("false");

        // Each stored lap record becomes one frame entry in database order, with its position
        // converted to a string and logged.
        ArrayList<LapRecord> lapRecords = host.activity.database.getFramesForSession(Integer.parseInt(session.getSessionId()));
        for (int jnner = 0; jnner < lapRecords.size(); jnner++) {
            FrameEntry frameEntry = new FrameEntry();
            frameEntry.setFrameId(lapRecords.get(jnner).getFrameId());
            frameEntry.setFrame(lapRecords.get(jnner).getFrame());
            frameEntry.setLapsCount(lapRecords.get(jnner).getLapsCount());
            frameEntry.setDistance(lapRecords.get(jnner).getDistance());
            frameEntry.setInitialName(lapRecords.get(jnner).getInitialName());
            frameEntry.setPosition(String.valueOf(lapRecords.get(jnner).getPosition()));
            frameEntry.setRunSessionId(lapRecords.get(jnner).getRunSessionId());
            sessions.getFrames().add(frameEntry);
            NetworkUtils.log("Cloud Tap", "Position For loop: " + lapRecords.get(jnner).getPosition());
        }

        // Each athlete run listed for the session becomes one run entry holding its run-session
        // id, name, session id and user id.
        ArrayList<Athlete> athletes = host.activity.database.getRunList(session.getSessionId());
        for (int k = 0; k < athletes.size(); k++) {
            LapUpload laps = new LapUpload();
            laps.setRunSessionId(athletes.get(k).getRunSessionId());
            laps.setName(athletes.get(k).getName());
            laps.setSessionId(athletes.get(k).getSessionId());
            laps.setUserId(athletes.get(k).getUserId());
            sessions.getRuns().add(laps);
        }

        newSessionCloudList.add(sessions);

        // Gson serialises the list with an explicit generic type taken from a TypeToken.
        Type listType = new TypeToken<ArrayList<SessionRequest>>() {}.getType();
        Gson gson = new Gson();
        String json = gson.toJson(newSessionCloudList, listType);
        NetworkUtils.log("Test",json);
        HashMap<String, String> params = new HashMap<>();
        // The form carries the JSON under "data" plus the user id from preferences again.
        params.put("data", json);
        params.put("user_id", host.activity.preferences.getString("user_id", ""));
        // The request goes through the fragment's API client with code 227, so the fragment's
        // response handling can tell which request it is answering.
        host.apiClient.sendRequest(params, 227, "https://api.example/api-v15/sessionCreateFramesubmit_position", true);
    }

    /**
     * Builds the SessionData payload for the sport routed here. Its header and start-list steps
     * match uploadSessionPosition, but its frames and roster differ.
     */
    public void uploadLocalSession(SessionInfo session1){
        ArrayList<SessionData> newSessionCloudList = new ArrayList<>();
        SessionData session = new SessionData();
        String jsonForRoster = null;

        // As in uploadSessionPosition, an exported session is sent with a blank id so the payload
        // carries no local id.
        if (session1.isExported()) {
            session.setSessionId("");
        } else {
            session.setSessionId(session1.getSessionId());
        }

        session.setUserId(host.activity.preferences.getString("user_id", ""));
        session.setSessionName(session1.getSessionName());
        session.setImei(session1.getImei());
        session.setSportId(session1.getSportId());
        session.setDate(session1.getDate());
        session.setTime(session1.getTime());

        // Stores the start-list id on the fragment and applies the same rules: blank or "0" means
        // none, a childless list sends its id, and a list with children sends a nested parent.
        host. selectedSessionId = host.activity.database.getSessionStartListId(Integer.parseInt(session1.getSessionId()));
        if (!host.selectedSessionId.equalsIgnoreCase("") && !host.selectedSessionId.equalsIgnoreCase("0")) {
            if (host.activity.database.getStartListChildren(Integer.parseInt(host.selectedSessionId)).size() == 0) {
                session.setStartlistId(host.selectedSessionId);
            } else {
                TreeNode trainingNode = host.activity.database.getStartListEntry(Integer.parseInt(host.selectedSessionId));
                StartListItem parent = new StartListItem();
                parent.setStartListId(trainingNode.getStartListId());
                parent.setStartId(trainingNode.getStartId());
                parent.setInitial(trainingNode.getInitial());
                parent.setUserId(trainingNode.getUserId());
                parent.setCreatedAt(trainingNode.getCreatedAt());

                ArrayList<TreeNode> subTrainingData = host.activity.database.getStartListChildren(Integer.parseInt(trainingNode.getStartListId()));

                for (int inner = 0; inner < subTrainingData.size(); inner++) {
                    StartListItem child = new StartListItem();
                    child.setStartListId(subTrainingData.get(inner).getStartListId());
                    child.setStartId(subTrainingData.get(inner).getStartId());
                    child.setInitial(subTrainingData.get(inner).getInitial());
                    child.setUserId(subTrainingData.get(inner).getUserId());
                    child.setCreatedAt(subTrainingData.get(inner).getCreatedAt());
                    parent.getItems().add(child);
                }
                session.getStartListData().add(parent);
            }
        }
        // As in the other builder, source is fixed to "0", live is "no", and the watch flag is
        // sent as exactly "true" or "false".
        session.setDistanceId(host.activity.database.getSessionDistanceId(Integer.parseInt(session1.getSessionId())));
        session.setDescription(session1.getDescription());
        session.setSource("0");
        session.setNoAthletes(session1.getNoAthletes());
        session.setSessionOpen(session1.getSessionOpen());
        session.setBleDeviceType(session1.getBleDeviceType());
        session.setLive("no");
        if (session1.getWatch().equalsIgnoreCase("true"))
            session.setWatch("true");
        else
            session.setWatch("false");
        // here we are uploading split times
        ArrayList<LapRecord> lapRecords = host.activity.database.getFramesForSession(Integer.parseInt(session1.getSessionId()));
        // These frames carry the attempt and student id instead of position, lap count and
        // distance, and no log line is written for each one.
        for (int jnner = 0; jnner < lapRecords.size(); jnner++) {
            FrameRecord2 frameEntry = new FrameRecord2();
            frameEntry.setFrame(lapRecords.get(jnner).getFrame());
            frameEntry.setFrameId(lapRecords.get(jnner).getFrameId());
            frameEntry.setAttempt(lapRecords.get(jnner).getAttempt());
            frameEntry.setStudentId(lapRecords.get(jnner).getStudentId());

            session.getFrames().add(frameEntry);
        }

        // Reads the roster stored as JSON for this session. A null or empty value means the
        // payload has no roster.
        jsonForRoster = host.activity.database.getRosterData(session1.getSessionId());
        // here we are uploading the roster
        if (jsonForRoster != null && !jsonForRoster.equalsIgnoreCase("")) {
            Gson gson1 = new Gson();
            // The stored JSON is read as a RosterEntry whose list holds its direct sub-rosters.
            RosterEntry roster = gson1.fromJson(jsonForRoster, RosterEntry.class);

            // The parent roster and each direct child are copied into RosterItem objects, with
            // children nested only one level deep.
            RosterItem rosterParent = new RosterItem();
            rosterParent.setRosterListId(roster.getRosterListId());
            rosterParent.setName(roster.getName());
            rosterParent.setAthlete(roster.getAthlete());
            rosterParent.setParentId(roster.getParentId());

            ArrayList<RosterEntry> rosterData = roster.getList();
            for (int i1 = 0; i1 < rosterData.size(); i1++) {
                RosterItem rosterEntry = new RosterItem();
                rosterEntry.setRosterListId(rosterData.get(i1).getRosterListId());
                rosterEntry.setName(rosterData.get(i1).getName());
                rosterEntry.setAthlete(rosterData.get(i1).getAthlete());
                rosterEntry.setParentId(rosterData.get(i1).getParentId());
                rosterParent.getRosters().add(rosterEntry);
            }
            // The roster is added as a single entry in the roster list.
            session.getRosterListIds().add(rosterParent);
        }
        // The list always holds exactly this one session.
        newSessionCloudList.add(session);

        // The session list is serialised with a SessionRequest-list TypeToken and sent with the
        // same "data" and "user_id" form fields as uploadSessionPosition.
        Type listType = new TypeToken<ArrayList<SessionRequest>>() {}.getType();
        Gson gson = new Gson();
        String json = gson.toJson(newSessionCloudList, listType);
        NetworkUtils.log("Test",json);
        HashMap<String, String> params = new HashMap<>();
        params.put("data", json);
        params.put("user_id", host.activity.preferences.getString("user_id", ""));

        // Uses request code 227, as uploadSessionPosition does, but posts to the endpoint for this
        // payload.
        host.apiClient.sendRequest(params, 227, "https://api.example/api-v15/student_local_frame_submit", true);
    }
}
