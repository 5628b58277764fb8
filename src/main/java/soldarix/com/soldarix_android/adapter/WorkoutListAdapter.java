/*
 * Shows a group's workout sessions in a sectioned grid: one section per SessionGroup, headed by
 * its group name, with one cell per SessionInfo. SectionedGridAdapter drives it through the
 * section counts, onCreateViewHolder with view type -2 for headers and -1 for items, and
 * bindHeader and bindItem. Each cell loads a sport icon and shows the session name, sport, athlete
 * count and date and time with bold labels. The time is converted from the stored string to the
 * device zone, in 12- or 24-hour form according to AppConfig.timeFormat. Live sessions get a
 * blinking icon, and a tap opens WorkoutDetailsActivity with the session's fields. Typefaces, the
 * icon database and strings come from the owning GroupDetailsActivity.
 */
package soldarix.com.soldarix_android.adapter;

import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ch.myfreelap.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import soldarix.com.soldarix_android.Classes.FontSpan;
import soldarix.com.soldarix_android.Classes.RoundedImageView;
import soldarix.com.soldarix_android.Classes.SectionedGridAdapter;
import soldarix.com.soldarix_android.activity.GroupDetailsActivity;
import soldarix.com.soldarix_android.activity.WorkoutDetailsActivity;
import soldarix.com.soldarix_android.model.SessionGroup;
import soldarix.com.soldarix_android.model.SessionInfo;
import soldarix.com.soldarix_android.settings.AppConfig;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class WorkoutListAdapter extends SectionedGridAdapter<RecyclerView.ViewHolder> {

    public GroupDetailsActivity activity;
    /**
     * Replaced by the constructor argument, so sections are the caller's list; addItems appends to
     * it.
     */
    ArrayList<SessionGroup> items = new ArrayList<>();
    /**
     * One field shared by all rows and reassigned on every item bind; each live row starts the
     * instance created during its own bind.
     */
    Animation animation;

    //Constructor.
    public WorkoutListAdapter(GroupDetailsActivity activity, ArrayList<SessionGroup> items) {
        this.activity = activity;
        this.items = items;
    }

    //Section count.
    @Override
    public int getSectionCount() {
        return items.size();
    }

    //Section items count.
    @Override
    public int getSectionItemCount(int section) {

        // Item positions given to bindItem are indexes within this section's session list, not
        // adapter-wide.
        return items.get(section).getSessions().size();
    }

    //HeaderViewHolder.
    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        TextView monthYearHeader;

        public HeaderViewHolder(View headerView) {
            super(headerView);
            monthYearHeader = headerView.findViewById(R.id.textViewMonthYearHeader);
            // Applied once at creation because every header uses the same bold face.
            monthYearHeader.setTypeface(activity.boldTypeface);
        }
    }

    //Workout item ViewHolder.
    public class WorkoutViewHolder extends RecyclerView.ViewHolder {

        RoundedImageView imageView;
        TextView sessionName, workoutType, athleteCount, date, hours;
        ImageView liveIcon;

        public WorkoutViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageViewWorkoutType);
            sessionName = itemView.findViewById(R.id.textViewSessionName);
            workoutType = itemView.findViewById(R.id.textViewWorkoutType);
            athleteCount = itemView.findViewById(R.id.textViewNoOfAtheletes);
            date = itemView.findViewById(R.id.textViewWorkoutDate);
            hours = itemView.findViewById(R.id.textViewWorkoutHours);
            liveIcon = itemView.findViewById(R.id.imageViewLive);

            sessionName.setTypeface(activity.boldTypeface);
            // Set after the caller has applied the regular font to the whole inflated view, so
            // these two stay bold.
            workoutType.setTypeface(activity.boldTypeface);
        }
    }

    //create holder (-2: header, -1: item)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder;

        switch (viewType) {
            case -2:
                View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_workout_header, parent, false);
                activity.setCustomRegularFont(headerView);
                holder = new HeaderViewHolder(headerView);
                break;

            case -1:
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_workout_item, parent, false);
                activity.setCustomRegularFont(itemView);
                holder = new WorkoutViewHolder(itemView);
                break;

            // Any other view type also gets an item holder, so the cast in bindItem holds for
            // every non-header type.
            default:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_workout_item, parent, false);
                activity.setCustomRegularFont(view);
                holder = new WorkoutViewHolder(view);
        }

        return holder;
    }

    //bind holder
    @Override
    public void bindHeader(RecyclerView.ViewHolder holder, int section) {

        HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;

        String data = items.get(section).getGroupName().toString().trim();

        // Capitalizes only the first character of the trimmed name, e.g. "workouts" becomes
        // "Workouts"; the rest is kept as stored.
        String dataPlusOne = data.substring(0,1).toUpperCase() + data.substring(1);

        headerViewHolder.monthYearHeader.setText(dataPlusOne);

    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int section, int position, int itemType) {

        WorkoutViewHolder dataHolder = (WorkoutViewHolder) holder;

        // A raw ArrayList, so each access below casts the element to SessionInfo.
        final ArrayList listData = items.get(section).getSessions();

        //Image loading.
        RequestCreator creator;
        // The session's own icon URL is used when it is non-null and non-empty. Otherwise the icon
        // is looked up in activity.database by sport id.
        if (((SessionInfo) listData.get(position)).getSportIcon() != null &&
                !((SessionInfo) listData.get(position)).getSportIcon().isEmpty() &&
        !((SessionInfo) listData.get(position)).getSportIcon().equalsIgnoreCase("")) {

            creator = Picasso.get().
                    load(((SessionInfo) listData.get(position)).getSportIcon());
        } else {
            creator = Picasso.get().
                    load(activity.database.getActivityIcon(((SessionInfo) listData.get(position)).getSportId()));
        }
        int sessionImageWidth = activity.getResources().getDimensionPixelSize(R.dimen.image_workout);
        int sessionImageHeight = activity.getResources().getDimensionPixelSize(R.dimen.image_workout);
        // Width and height come from the same dimension, so the image is resized square. noFade
        // shows it without Picasso's fade-in.
        creator.resize(sessionImageWidth, sessionImageHeight);
        creator.noFade();
        creator.into(dataHolder.imageView);

        //Session name.
        dataHolder.sessionName.setText(((SessionInfo) listData.get(position)).getSessionName());

        //Workout type.
        dataHolder.workoutType.setText(((SessionInfo) listData.get(position)).getSportName());

        //Athletes count.
        String athleteCount = activity.getString(R.string.no_of_athletes) + " " + ((SessionInfo) listData.get(position)).getNoAthletes();
        SpannableStringBuilder athleteCountBuilder = new SpannableStringBuilder(athleteCount);
        // The bold span covers only the label. A 9-character label makes characters 0 to 8 bold
        // and leaves the space and count regular.
        athleteCountBuilder.setSpan(new FontSpan(activity, "Roboto-Bold.ttf"), 0, activity.getString(R.string.no_of_athletes).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        dataHolder.athleteCount.setText(athleteCountBuilder);


        //Date and Time.
        String workoutDate = "";
        String sessionTime = "";
        // "12" selects the 12-hour format with an AM/PM marker; any other value uses 24-hour time.
        if (AppConfig.timeFormat.equalsIgnoreCase("12")) {
            // Locale.US keeps digits ASCII and the marker "AM" or "PM", which the space split
            // below relies on.
            SimpleDateFormat displayFormat = new SimpleDateFormat("dd-MM-yyyy hh:mm a", Locale.US);
            displayFormat.setTimeZone(TimeZone.getDefault());
            SimpleDateFormat parseFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            // Sessions whose old-user value is "no" are read as GMT. Others are read in the device
            // default zone, so they appear unshifted. A GMT time of 18:30:00 shows as 20:30 on a
            // device at GMT+2.
            if (((SessionInfo) listData.get(position)).getOldUser().equalsIgnoreCase("no")) {
                parseFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            }

            // If parsing fails, date stays null, both strings stay empty and the labels show with
            // no value.
            Date date = null;
            try {
                date = parseFormat.parse(((SessionInfo) listData.get(position)).getDate() + " " + ((SessionInfo) listData.get(position)).getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            if (date != null) {
                // The 12-hour output splits on spaces into three parts: date, time and marker. For
                // example, parts [d, 07:15, PM] give the time "07:15 PM".
                workoutDate = displayFormat.format(date).split(" ")[0];
                sessionTime = displayFormat.format(date).split(" ")[1] + " " + displayFormat.format(date).split(" ")[2];
            }
        } else {
            SimpleDateFormat displayFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.US);
            displayFormat.setTimeZone(TimeZone.getDefault());
            SimpleDateFormat parseFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            if (((SessionInfo) listData.get(position)).getOldUser().equalsIgnoreCase("no")) {
                parseFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            }

            Date date = null;
            try {
                date = parseFormat.parse(((SessionInfo) listData.get(position)).getDate() + " " + ((SessionInfo) listData.get(position)).getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            if (date != null) {
                workoutDate = displayFormat.format(date).split(" ")[0];
                // The 24-hour output has only two parts, so index 1 alone is the HH:mm time.
                sessionTime = displayFormat.format(date).split(" ")[1];
            }
        }

        // Two spaces separate label and value; the bold span again covers only the label's length.
        String date = activity.getString(R.string.date) + "  " + workoutDate;
        SpannableStringBuilder dateBuilder = new SpannableStringBuilder(date);
        dateBuilder.setSpan(new FontSpan(activity, "Roboto-Bold.ttf"), 0, activity.getString(R.string.date).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        dataHolder.date.setText(dateBuilder);

        String hours = activity.getString(R.string.hours) + "  " + sessionTime;
        SpannableStringBuilder hoursBuilder = new SpannableStringBuilder(hours);
        hoursBuilder.setSpan(new FontSpan(activity, "Roboto-Bold.ttf"), 0, activity.getString(R.string.hours).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        dataHolder.hours.setText(hoursBuilder);

        //Item click listener.
        dataHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, WorkoutDetailsActivity.class);
                intent.putExtra("session_id", ((SessionInfo) listData.get(position)).getSessionId());
                intent.putExtra("sport_id", ((SessionInfo) listData.get(position)).getSportId());
                // Extra keys and getters differ in name: is_local carries isShared, and
                // is_Session_Local carries isExported.
                intent.putExtra("is_local", ((SessionInfo) listData.get(position)).isShared());
                intent.putExtra("isWatch", ((SessionInfo) listData.get(position)).getWatch());
                intent.putExtra("imei", ((SessionInfo) listData.get(position)).getImei());
                intent.putExtra("is_Session_Local", ((SessionInfo) listData.get(position)).isExported());
                intent.putExtra("session_owner", ((SessionInfo) listData.get(position)).getOwner());
                // The device type is converted with toString and trimmed before it is passed.
                intent.putExtra("deviceType", ((SessionInfo) listData.get(position)).getBleDeviceType().toString().trim());
                intent.putExtra("s3_path", ((SessionInfo) listData.get(position)).getS3Paths());
                activity.startActivity(intent);
            }
        });

        // Alpha goes from 1 to 0 over 200 ms, then reverses and repeats forever, giving a 400 ms
        // blink cycle.
        animation = new AlphaAnimation(1, 0);
        animation.setDuration(200);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);

        // Non-live rows clear the animation because a recycled view may still be blinking from a
        // live row it showed earlier.
        if(((SessionInfo) listData.get(position)).getLive().equalsIgnoreCase("yes")){
            dataHolder.liveIcon.setVisibility(View.VISIBLE);
            dataHolder.liveIcon.startAnimation(animation);
        }else {
            dataHolder.liveIcon.setVisibility(View.GONE);
            dataHolder.liveIcon.clearAnimation();
        }
    }

    public void addItems(ArrayList<SessionGroup> addItems){

        items.addAll(addItems);
        // Appended sections follow the existing ones, and every row is rebound.
        notifyDataSetChanged();
    }
}
