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
import soldarix.com.soldarix_android.models.CustomSessionUpload;
import soldarix.com.soldarix_android.model.FrameEntry;
import soldarix.com.soldarix_android.model.LapRecord;
import soldarix.com.soldarix_android.model.LapUpload;
import soldarix.com.soldarix_android.models.PositionSessionUpload;
import soldarix.com.soldarix_android.model.RosterEntry;
import soldarix.com.soldarix_android.models.RosterUpload;
import soldarix.com.soldarix_android.models.SplitUpload;
import soldarix.com.soldarix_android.models.Training;
import soldarix.com.soldarix_android.models.TrainingUpload;
import soldarix.com.soldarix_android.models.WorkoutSection;
import soldarix.com.soldarix_android.models.WorkoutSession;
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

    private ArrayList<WorkoutSection> items = new ArrayList<>();
    public WorkoutFragment host;
    private Dialog dialog;
    Animation animation;

    /**
     * The given list is kept by reference, not copied. addItems appends to the same list the
     * caller passed in.
     */
    public WorkoutAdapter(WorkoutFragment host, ArrayList<WorkoutSection> arrangedSessionList) {
        this.host=host;
        this.items=arrangedSessionList;
    }

    @Override
    public int getSectionCount() {
        return items.size();
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int section) {
        HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
        // The trimmed month-year text must be non-empty, or substring(0, 1) throws. Only the first
        // character is upper-cased, so "june" becomes "June".
        String headerTitle = items.get(section).getMonthYear().toString().trim();
        headerTitle = headerTitle.substring(0, 1).toUpperCase() + headerTitle.substring(1);
        headerViewHolder.textViewMonthYearHeader.setText(headerTitle);
    }

    @Override
    public int getSectionItemCount(int section) {
        return items.get(section).getSessions().size();
    }

    @Override
    public void onBindChildViewHolder(RecyclerView.ViewHolder recyclerViewHolder, final int section, final int item, int viewType) {
        WorkoutViewHolder holder = ((WorkoutViewHolder) recyclerViewHolder);
        final ArrayList<WorkoutSession> sessions = items.get(section).getSessions();
        com.squareup.picasso.RequestCreator requestCreator = null;
        // When no image URL is present, the sport image from the local database is loaded instead.
        if (sessions.get(item).getImageUrl() == null || sessions.get(item).getImageUrl().isEmpty() || sessions.get(item).getImageUrl().equalsIgnoreCase(""))
            requestCreator = com.squareup.picasso.Picasso.get().load(host.activity.database.getSportImage(sessions.get(item).getSportId()));
        else
            requestCreator = com.squareup.picasso.Picasso.get().load(sessions.get(item).getImageUrl());

        // Both size arguments come from the same scaled R.dimen.image_workout value, so width and
        // height are equal.
        requestCreator.j(host.activity.getScaledSize((int) host.H().getDimension(R.dimen.image_workout)), host.activity.getScaledSize((int) host.H().getDimension(R.dimen.image_workout)));
        requestCreator.a();
        requestCreator.into(holder.imageViewWorkoutType);
        holder.textViewSessionName.setText(sessions.get(item).getSessionName());
        holder.textViewWorkoutType.setText(sessions.get(item).getWorkoutType());
        SpannableStringBuilder cs = new SpannableStringBuilder(host.N(R.string.no_of_athletes) + " " + sessions.get(item).getNoOfAthletes());
        // The bold span covers only the label, from 0 to the label's length. A label of length 9
        // bolds characters 0 to 8 and leaves the space and count regular.
        cs.setSpan(new FontSpan(host.activity, "Roboto-Bold.ttf"), 0, host.N(R.string.no_of_athletes).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        holder.textViewNoOfAthletes.setText(cs);
        String date = "";

        String time = "";
        // In 12-hour mode the output pattern yields three space-separated tokens (date, clock,
        // AM/PM marker), so the time is tokens 1 and 2 joined again. Locale.US keeps the marker a
        // single word, which keeps index 2 valid.
        if (AppConfig.timeFormat.equalsIgnoreCase("12")) {
            SimpleDateFormat sdfInput = new SimpleDateFormat("dd-MM-yyyy hh:mm a", Locale.US);
            sdfInput.setTimeZone(TimeZone.getDefault());
            // Stored date and time are read as "yyyy-MM-dd HH:mm:ss". When isLocalTime is "no"
            // they are taken as GMT and shown in the device zone, so a stored 10:00:00 on a GMT+2
            // device shows 12:00. Otherwise both formats use the default zone and the clock value
            // is shown unchanged.
            SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            if (sessions.get(item).getIsLocalTime().equalsIgnoreCase("no"))
                curFormater.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date dateObj = null;
            try {
                dateObj = curFormater.parse(sessions.get(item).getDate() + " " + sessions.get(item).getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            date = sdfInput.format(dateObj).split(" ")[0];
            time = sdfInput.format(dateObj).split(" ")[1] + " " + sdfInput.format(dateObj).split(" ")[2];
        } else {
            // In 24-hour mode the output has only two tokens, date and HH:mm, with no marker.
            SimpleDateFormat sdfInput = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.US);
            sdfInput.setTimeZone(TimeZone.getDefault());
            SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            if (sessions.get(item).getIsLocalTime().equalsIgnoreCase("no"))
                curFormater.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date dateObj = null;
            try {
                dateObj = curFormater.parse(sessions.get(item).getDate() + " " + sessions.get(item).getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            date = sdfInput.format(dateObj).split(" ")[0];
            time = sdfInput.format(dateObj).split(" ")[1];
        }

        // Two spaces separate label and value. The bold span still ends exactly at the label's
        // length.
        SpannableStringBuilder csDate = new SpannableStringBuilder(host.N(R.string.date) + "  " + date);
        csDate.setSpan(new FontSpan(host.activity, "Roboto-Bold.ttf"), 0, host.N(R.string.date).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        holder.textViewWorkoutDate.setText(csDate);
        SpannableStringBuilder csTime = new SpannableStringBuilder(host.N(R.string.hours) + "  " + time);
        csTime.setSpan(new FontSpan(host.activity, "Roboto-Bold.ttf"), 0, host.N(R.string.hours).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        holder.textViewWorkoutHours.setText(csTime);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tap only opens details while host.needsRefresh is false. The flag is set
                // before the activity starts, so quick repeated taps launch a single details
                // screen. Further taps do nothing while the flag stays true.
                if (!host.needsRefresh) {
                    host.needsRefresh = true;
                    Intent intWorkoutDetail = new Intent(host.activity, WorkoutDetailsActivity.class);
                    intWorkoutDetail.putExtra("session_id", sessions.get(item).getSessionId());
                    intWorkoutDetail.putExtra("sport_id", sessions.get(item).getSportId());
                    intWorkoutDetail.putExtra("is_local", sessions.get(item).isLocal());
                    intWorkoutDetail.putExtra("isWatch", sessions.get(item).getIsWatch());
                    intWorkoutDetail.putExtra("imei", sessions.get(item).getImei());
                    intWorkoutDetail.putExtra("is_Session_Local", sessions.get(item).isSessionLocal());
                    intWorkoutDetail.putExtra("session_owner", sessions.get(item).getSessionOwner());
                    intWorkoutDetail.putExtra("deviceType", sessions.get(item).getDeviceType());
                    intWorkoutDetail.putExtra("s3_path", sessions.get(item).getS3Path());
                    host.startActivityForResult(intWorkoutDetail, host.editSessionRequest);
                }
            }
        });

        // set the visibility of upload button
        if (sessions.get(item).isLocal() || host.activity.database.getLapRecords(Integer.parseInt(sessions.get(item).getSessionId())).size() > 0)
            holder.imageViewAddToServer.setVisibility(View.VISIBLE);
        else
            holder.imageViewAddToServer.setVisibility(View.INVISIBLE);
        
        // set the visibility of watch icon
        if (sessions.get(item).getIsWatch().equalsIgnoreCase("true"))
            holder.imageViewWatchData.setVisibility(View.VISIBLE);
        else
            holder.imageViewWatchData.setVisibility(View.GONE);

        // Check if the session is live or not
        animation = new AlphaAnimation(1, 0); // Change alpha from fully visible to invisible
        animation.setDuration(200); // 200 ms
        animation.setInterpolator(new LinearInterpolator()); // do not alter animation rate
        animation.setRepeatCount(Animation.INFINITE); // Repeat animation infinitely
        // With REVERSE and INFINITE repeats, alpha runs 1 to 0 in 200 ms, then 0 to 1 in 200 ms.
        // One full blink takes 400 ms and never stops on its own.
        animation.setRepeatMode(Animation.REVERSE);
        // A new animation object is built on every bind and replaces the field. Only a session
        // whose isLive equals "yes", ignoring case, starts it.
        if (sessions.get(item).getIsLive().equalsIgnoreCase("yes")) {
            holder.imageViewLive.setVisibility(View.VISIBLE);
            holder.imageViewLive.startAnimation(animation);
        } else {
            // Holders are recycled, so a view that last showed a live session would keep blinking.
            // Clearing the animation here is required, not just hiding the view.
            holder.imageViewLive.setVisibility(View.GONE);
            holder.imageViewLive.clearAnimation();
        }

        // set the visibilty of shared and received session
        if(sessions.get(item).getSessionOwner().equalsIgnoreCase("received")) {
            holder.imageViewSharedSessionByOthers.setVisibility(View.VISIBLE);
            holder.imageViewSharedSession.setVisibility(View.GONE);
        } else if(sessions.get(item).getSessionOwner().equalsIgnoreCase("shared")) {
            holder.imageViewSharedSessionByOthers.setVisibility(View.GONE);
            holder.imageViewSharedSession.setVisibility(View.VISIBLE);
        } else {
            holder.imageViewSharedSessionByOthers.setVisibility(View.GONE);
            holder.imageViewSharedSession.setVisibility(View.GONE);
        }

        // This listener is set on every bind, even when the icon is hidden. The toast shows the
        // sharer's name wrapped in quotes.
        holder.imageViewSharedSessionByOthers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(host.t(),host.N(R.string.shared_by)+" \""+sessions.get(item).getSharedBy()+"\"",Toast.LENGTH_SHORT).show();
            }
        });

        holder.imageViewAddToServer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order: network availability first, then AppConfig.serverAvailable. The
                // confirmation dialog appears only when both pass.
                if (NetworkUtils.isNetworkAvailable(host.t())) {
                    if (AppConfig.serverAvailable) {
                        showSyncDialog(sessions.get(item));
                    } else {
                        NetworkUtils.showServerErrorDialog(host.t());
                    }
                } else {
                    NetworkUtils.showNoInternetDialog(host.t());
                }
            }
        });
    }

    public void showSyncDialog(final WorkoutSession session) {

        // This asks before uploading a session. On "yes" it records the session id and device
        // flags on host, then picks the upload path.
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(host.activity);
        builder.d(false);
        builder.i(host.N(R.string.data_sync_with_server));

        builder.m(host.N(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Session ids must be numeric strings here, or parseInt throws before any upload
                // starts.
                host.pendingSessionId = Integer.parseInt(session.getSessionId());
                if (session.isSessionLocal()) {
                    host.isFxSwim = true;
                } else {
                    host.isFxSwim = false;
                }
                if (session.getDeviceType().equalsIgnoreCase("fxSwim")) {
                    host.uploadPending = true;
                } else {
                    host.uploadPending = false;
                }
                // Sport id "18" takes the split and roster upload. Every other sport id takes the
                // position-frame upload.
                if (!session.getSportId().equalsIgnoreCase("18")) {
                    uploadSessionPosition(session);
                } else {
                    uploadLocalSession(session);
                }
            }
        });
        builder.j(host.N(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
                WorkoutAdapter.this.dialog.dismiss();
            }
        });

        // Create the AlertDialog object and show it
        dialog = builder.a();
        // Window features must be requested before the dialog's content is set up, so this call
        // has to stay before show().
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The field holds the latest dialog only. Each call replaces it, and the "no" button
        // dismisses whatever it holds at that moment.
        dialog.show();
    }

    /**
     * Type -2 inflates the header layout and -1 inflates the item layout. Any other view type also
     * falls back to the item layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = null;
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

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        //Views
        TextView textViewMonthYearHeader;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            textViewMonthYearHeader = (TextView) itemView.findViewById(R.id.textViewMonthYearHeader);
        }
    }

    /**
     * Sections are appended as given, with no merge into an existing section of the same month.
     * The same header text can appear twice.
     */
    public void addItems(ArrayList<WorkoutSection> arrangedSessionPages) {
        items.addAll(arrangedSessionPages);
        h();
    }

    /**
     * This builds a single-session upload of position frames and athlete laps from the local
     * database. It then posts it through host.apiClient.
     */
    public void uploadSessionPosition(WorkoutSession session) {
        ArrayList<PositionSessionUpload> newSessionCloudList = new ArrayList<>();
        PositionSessionUpload sessions = new PositionSessionUpload();

        // Sessions that exist only on the device are sent with an empty session id. All others
        // keep their own id.
        if (session.isSessionLocal()) {
            sessions.setSessionId("");
        } else {
            sessions.setSessionId(session.getSessionId());
        }

        sessions.setUserId(host.activity.preferences.getString("user_id", ""));
        sessions.setSessionName(session.getSessionName());
        sessions.setImei(session.getImei());
        sessions.setSportId(session.getSportId());
        sessions.setDate(session.getDate());
        sessions.setTime(session.getTime());

        // A training id of "" or "0" means no training is attached, and nothing is added. A
        // training with no children is sent by id only. Otherwise the training goes nested with
        // one level of children, and deeper levels are not read.
        host.selectedSessionId = host.activity.database.getTrainingId(Integer.parseInt(session.getSessionId()));
        if (!host.selectedSessionId.equalsIgnoreCase("") && !host.selectedSessionId.equalsIgnoreCase("0")) {
            if (host.activity.database.getChildTrainingCount(Integer.parseInt(host.selectedSessionId)) == 0) {
                sessions.setTrainingId(host.selectedSessionId);
            } else {
                Training trainingNode = host.activity.database.getTraining(Integer.parseInt(host.selectedSessionId));
                TrainingUpload parent = new TrainingUpload();
                parent.setId(trainingNode.getId());
                parent.setName(trainingNode.getName());
                parent.setCategory(trainingNode.getCategory());
                parent.setType(trainingNode.getType());
                parent.setDescription(trainingNode.getDescription());

                ArrayList<Training> subTrainingData = host.activity.database.getChildTrainings(Integer.parseInt(trainingNode.getId()));
                for (int inner = 0; inner < subTrainingData.size(); inner++) {
                    TrainingUpload child = new TrainingUpload();
                    child.setId(subTrainingData.get(inner).getId());
                    child.setName(subTrainingData.get(inner).getName());
                    child.setCategory(subTrainingData.get(inner).getCategory());
                    child.setType(subTrainingData.get(inner).getType());
                    child.setDescription(subTrainingData.get(inner).getDescription());
                    parent.getChildren().add(child);
                }
                sessions.getTrainings().add(parent);
            }
        }

        sessions.setSessionConfig(host.activity.database.getSessionConfig(Integer.parseInt(session.getSessionId())));
        sessions.setComment(session.getComment());
        sessions.setIsDeleted("0");
        sessions.setNoOfAthletes(session.getNoOfAthletes());
        sessions.setLocation(session.getLocation());
        sessions.setDeviceType(session.getDeviceType());
        // isLocalTime is always sent as "no", whatever the session's own flag says.
        sessions.setIsLocalTime("no");
        // The watch flag is normalised. Any casing of "true" is sent as "true", and every other
        // value is sent as "false".
        if (session.getIsWatch().equalsIgnoreCase("true"))
            sessions.setIsWatch("true");
        else
            sessions.setIsWatch("false");

        ArrayList<LapRecord> lapRecords = host.activity.database.getLapRecords(Integer.parseInt(session.getSessionId()));
        // One frame is built per stored lap record, in the order the database returns them. The
        // position is sent as a string.
        for (int jnner = 0; jnner < lapRecords.size(); jnner++) {
            FrameEntry frameEntry = new FrameEntry();
            frameEntry.setFrameId(lapRecords.get(jnner).getFrameId());
            frameEntry.setTotalTime(lapRecords.get(jnner).getTotalTime());
            frameEntry.setLapTime(lapRecords.get(jnner).getLapTime());
            frameEntry.setDistance(lapRecords.get(jnner).getDistance());
            frameEntry.setTransmitterId(lapRecords.get(jnner).getTransmitterId());
            frameEntry.setPosition(String.valueOf(lapRecords.get(jnner).getPosition()));
            frameEntry.setSpeed(lapRecords.get(jnner).getSpeed());
            sessions.getFrames().add(frameEntry);
            NetworkUtils.log("Cloud Tap", "Position For loop: " + lapRecords.get(jnner).getPosition());
        }

        // Athletes are looked up by the session id string. The other lookups here use its parsed
        // int.
        ArrayList<Athlete> athletes = host.activity.database.getAthletes(session.getSessionId());
        for (int k = 0; k < athletes.size(); k++) {
            LapUpload laps = new LapUpload();
            laps.setAthleteId(athletes.get(k).getAthleteId());
            laps.setAthleteName(athletes.get(k).getAthleteName());
            laps.setTransmitterId(athletes.get(k).getTransmitterId());
            laps.setBibNumber(athletes.get(k).getBibNumber());
            sessions.getLaps().add(laps);
        }

        newSessionCloudList.add(sessions);

        // The whole one-element list goes out as a single "data" form field, with user_id sent
        // again beside it.
        Type listType = new TypeToken<ArrayList<PositionSessionUpload>>() {}.getType();
        Gson gson = new Gson();
        String json = gson.toJson(newSessionCloudList, listType);
        NetworkUtils.log("Test",json);
        HashMap<String, String> params = new HashMap<>();
        params.put("data", json);
        params.put("user_id", host.activity.preferences.getString("user_id", ""));
        host.apiClient.sendRequest(params, 227, "https://api.example/api-v15/sessionCreateFramesubmit_position", true);
    }

    /**
     * This builds the same session header fields as the position upload, but sends splits per
     * athlete plus the stored roster instead of frames and athlete laps.
     */
    public void uploadLocalSession(WorkoutSession session1){
        ArrayList<CustomSessionUpload> newSessionCloudList = new ArrayList<>();
        CustomSessionUpload session = new CustomSessionUpload();
        String jsonForRoster = null;

        // Device-only sessions are sent with an empty session id, as in the position upload.
        if (session1.isSessionLocal()) {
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

        // Same training rule as the position upload. An id of "" or "0" attaches nothing, a
        // childless training is sent by id, and a parent is sent with its direct children only.
        host. selectedSessionId = host.activity.database.getTrainingId(Integer.parseInt(session1.getSessionId()));
        if (!host.selectedSessionId.equalsIgnoreCase("") && !host.selectedSessionId.equalsIgnoreCase("0")) {
            if (host.activity.database.getChildTrainingCount(Integer.parseInt(host.selectedSessionId)) == 0) {
                session.setTrainingId(host.selectedSessionId);
            } else {
                Training trainingNode = host.activity.database.getTraining(Integer.parseInt(host.selectedSessionId));
                TrainingUpload parent = new TrainingUpload();
                parent.setId(trainingNode.getId());
                parent.setName(trainingNode.getName());
                parent.setCategory(trainingNode.getCategory());
                parent.setType(trainingNode.getType());
                parent.setDescription(trainingNode.getDescription());

                ArrayList<Training> subTrainingData = host.activity.database.getChildTrainings(Integer.parseInt(trainingNode.getId()));

                for (int inner = 0; inner < subTrainingData.size(); inner++) {
                    TrainingUpload child = new TrainingUpload();
                    child.setId(subTrainingData.get(inner).getId());
                    child.setName(subTrainingData.get(inner).getName());
                    child.setCategory(subTrainingData.get(inner).getCategory());
                    child.setType(subTrainingData.get(inner).getType());
                    child.setDescription(subTrainingData.get(inner).getDescription());
                    parent.getChildren().add(child);
                }
                session.getTrainings().add(parent);
            }
        }
        session.setSessionConfig(host.activity.database.getSessionConfig(Integer.parseInt(session1.getSessionId())));
        session.setComment(session1.getComment());
        session.setIsDeleted("0");
        session.setNoOfAthletes(session1.getNoOfAthletes());
        session.setLocation(session1.getLocation());
        session.setDeviceType(session1.getDeviceType());
        session.setIsLocalTime("no");
        // Same normalisation as the position upload. Only a case-insensitive "true" is sent as
        // "true".
        if (session1.getIsWatch().equalsIgnoreCase("true"))
            session.setIsWatch("true");
        else
            session.setIsWatch("false");
        // here we are uploading split times
        ArrayList<LapRecord> lapRecords = host.activity.database.getLapRecords(Integer.parseInt(session1.getSessionId()));
        // Each lap record becomes one split carrying its athlete id. No frame id, distance or
        // position is sent on this path.
        for (int jnner = 0; jnner < lapRecords.size(); jnner++) {
            SplitUpload frameEntry = new SplitUpload();
            frameEntry.setTotalTime(lapRecords.get(jnner).getTotalTime());
            frameEntry.setLapTime(lapRecords.get(jnner).getLapTime());
            frameEntry.setSplitTime(lapRecords.get(jnner).getSplitTime());
            frameEntry.setAthleteId(lapRecords.get(jnner).getAthleteId());

            session.getSplits().add(frameEntry);
        }

        // The roster is attached only when the stored JSON is non-null and non-empty. Only the
        // root and its direct children are copied into the upload.
        jsonForRoster = host.activity.database.getRosterJson(session1.getSessionId());
        // here we are uploading the roster
        if (jsonForRoster != null && !jsonForRoster.equalsIgnoreCase("")) {
            Gson gson1 = new Gson();
            RosterEntry roster = gson1.fromJson(jsonForRoster, RosterEntry.class);

            RosterUpload rosterParent = new RosterUpload();
            rosterParent.setId(roster.getId());
            rosterParent.setName(roster.getName());
            rosterParent.setGroupId(roster.getGroupId());
            rosterParent.setParentId(roster.getParentId());

            ArrayList<RosterEntry> rosterData = roster.getChildren();
            for (int i1 = 0; i1 < rosterData.size(); i1++) {
                RosterUpload rosterEntry = new RosterUpload();
                rosterEntry.setId(rosterData.get(i1).getId());
                rosterEntry.setName(rosterData.get(i1).getName());
                rosterEntry.setGroupId(rosterData.get(i1).getGroupId());
                rosterEntry.setParentId(rosterData.get(i1).getParentId());
                rosterParent.getChildren().add(rosterEntry);
            }
            session.getRosters().add(rosterParent);
        }
        newSessionCloudList.add(session);

        Type listType = new TypeToken<ArrayList<PositionSessionUpload>>() {}.getType();
        Gson gson = new Gson();
        String json = gson.toJson(newSessionCloudList, listType);
        NetworkUtils.log("Test",json);
        HashMap<String, String> params = new HashMap<>();
        params.put("data", json);
        params.put("user_id", host.activity.preferences.getString("user_id", ""));

        host.apiClient.sendRequest(params, 227, "https://api.example/api-v15/student_local_frame_submit", true);
    }
}
