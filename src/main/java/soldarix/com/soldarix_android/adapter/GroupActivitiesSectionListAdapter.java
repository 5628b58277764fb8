/*
 * Shows a group's workout sessions as a sectioned RecyclerView list. Each WorkoutHeaderModel is a
 * section whose header shows its getLive() text, and whose rows are the WorkoutChildModel entries
 * in its getData() list. Section and row counts come straight from that list, bindHeader and
 * bindItem fill the two holder types that onCreateViewHolder inflates, and addValue appends more
 * sections. Each row reformats the session's stored date and time for the device time zone and the
 * app's 12- or 24-hour setting, blinks a live marker for live sessions, and opens
 * WorkoutDetailsActivity on tap.
 */
package soldarix.com.soldarix_android.adapter;

import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;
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

import com.squareup.picasso.Picasso;

import soldarix.com.soldarix_android.Classes.RoundedImageView;
import soldarix.com.soldarix_android.Classes.SectionedGridAdapter;
import soldarix.com.soldarix_android.Classes.FontSpan;
import soldarix.com.soldarix_android.Constant.Constant;
import soldarix.com.soldarix_android.R;
import soldarix.com.soldarix_android.activity.GroupDetailsActivity;
import soldarix.com.soldarix_android.activity.WorkoutDetailsActivity;
import soldarix.com.soldarix_android.model.WorkoutChildModel;
import soldarix.com.soldarix_android.model.WorkoutHeaderModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class GroupActivitiesSectionListAdapter extends SectionedGridAdapter<RecyclerView.ViewHolder> {

    /**
     * Host screen that supplies strings, dimensions, typefaces and the font helper for inflated
     * views, and that launches the details screen.
     */
    public GroupDetailsActivity activity;
    /**
     * Replaced by the constructor argument, so the adapter reads and appends to the caller's own
     * list rather than a copy.
     */
    ArrayList<WorkoutHeaderModel> groupActivitiesHeaderModelArrayList = new ArrayList<WorkoutHeaderModel>();


    /**
     * Rebuilt on every bindItem call; only an instance started on a live row keeps running there.
     */
    Animation animation;

    public GroupActivitiesSectionListAdapter(GroupDetailsActivity activity, ArrayList<WorkoutHeaderModel> groupActivitiesHeaderModelArrayList) {
        this.activity = activity;
        this.groupActivitiesHeaderModelArrayList = groupActivitiesHeaderModelArrayList;


    }

    /**
     * Appends whole sections after the existing ones and then redraws every header and row.
     */
    public void addValue(ArrayList<WorkoutHeaderModel> groupActivityList) {
        groupActivitiesHeaderModelArrayList.addAll(groupActivityList);
        notifyDataSetChanged();
    }


    @Override
    public int getSectionCount() {
        // One section per header model, so an empty list gives an empty RecyclerView.
        return groupActivitiesHeaderModelArrayList.size();
    }

    @Override
    public int getSectionItemCount(int section) {
        // A section's row count is the size of that header's child list.
        return groupActivitiesHeaderModelArrayList.get(section).getData().size();
    }


    @Override
    public void bindHeader(RecyclerView.ViewHolder holder, int section) {
        SectionViewHolder sectionViewHolder = (SectionViewHolder) holder;

        String monthyear = groupActivitiesHeaderModelArrayList.get(section).getLive().toString().trim();

        // Upper-cases only the first character and keeps the rest as it is, so "abc def" becomes
        // "Abc def".
        sectionViewHolder.textViewMonthYearHeader.setText(monthyear.substring(0, 1).toUpperCase() + monthyear.substring(1));
    }

    @Override
    public void bindItem(final RecyclerView.ViewHolder holder, final int section, final int relativePosition, final int absolutePosition) {
        final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;

        // All row data for this cell is read at relativePosition, the row's index within its own
        // section, not the absolute adapter position.
        final ArrayList<WorkoutChildModel> childModelArrayList = groupActivitiesHeaderModelArrayList.get(section).getData();

        // Loads the sport icon URL scaled to the image_workout dimension on both sides and
        // center-cropped; a null or empty URL falls back to the bundled running icon.
        if (childModelArrayList.get(relativePosition).getSport_icon() != null && !childModelArrayList.get(relativePosition).getSport_icon().isEmpty() && !childModelArrayList.get(relativePosition).getSport_icon().equalsIgnoreCase("")) {
            Picasso.get().load(childModelArrayList.get(relativePosition).getSport_icon()).resize(activity.getResources().getDimensionPixelSize(R.dimen.image_workout), activity.getResources().getDimensionPixelSize(R.dimen.image_workout)).centerCrop().into(itemViewHolder.imageViewWorkoutType);
        } else {
            Picasso.get().load(R.mipmap.icn_running).into(itemViewHolder.imageViewWorkoutType);
        }

        itemViewHolder.textViewSessionName.setText(childModelArrayList.get(relativePosition).getSession_name());

        itemViewHolder.textViewWorkoutType.setText(childModelArrayList.get(relativePosition).getSport_name());

        // Label, one space, then the athlete count; the span below covers only the label's
        // characters, so only the label gets the bold font file.
        SpannableStringBuilder sbNoOfAthletes = new SpannableStringBuilder(activity.getString(R.string.no_of_athletes) + " " + childModelArrayList.get(relativePosition).getNo_athletes());

        sbNoOfAthletes.setSpan(new FontSpan(activity, "Roboto-Bold.ttf"),
                0, activity.getString(R.string.no_of_athletes).length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        itemViewHolder.textViewNoOfAtheletes.setText(sbNoOfAthletes);


        SimpleDateFormat formatdisplay, format1;
        String dateDisplay, hoursDisplay;
        Date newDate = null;

        // Both branches parse the same input; they differ only in the display pattern and in how
        // many tokens make up the hours text.
        if (Constant.time_format.equalsIgnoreCase("12")) {

            formatdisplay = new SimpleDateFormat("dd-MM-yyyy hh:mm a", Locale.US);
            formatdisplay.setTimeZone(TimeZone.getDefault());
            // Stored values are parsed as "yyyy-MM-dd HH:mm:ss" from getDate() and getTime()
            // joined by a space.
            format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            // When the isOldUser flag is "no", the stored time is read as GMT and shifted to the
            // device zone by formatdisplay; for any other value it is read in the device zone and
            // not shifted.
            if (childModelArrayList.get(relativePosition).getIsOldUser().equalsIgnoreCase("no")) {
                format1.setTimeZone(TimeZone.getTimeZone("GMT"));
            }

            try {
                // A parse failure leaves newDate null, and the raw date and time strings are then
                // shown unchanged.
                newDate = format1.parse(childModelArrayList.get(relativePosition).getDate() + " " + childModelArrayList.get(relativePosition).getTime());

            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The formatted text splits on spaces into the date, "hh:mm" and the AM/PM marker; for
            // example, a GMT time of "14:05:00" on a device set to GMT gives hours "02:05 PM".
            dateDisplay = newDate == null ? String.valueOf(childModelArrayList.get(relativePosition).getDate()) : formatdisplay.format(newDate).split(" ")[0];
            hoursDisplay = newDate == null ? String.valueOf(childModelArrayList.get(relativePosition).getTime()) : formatdisplay.format(newDate).split(" ")[1] + " " + formatdisplay.format(newDate).split(" ")[2];

        } else {

            formatdisplay = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.US);
            formatdisplay.setTimeZone(TimeZone.getDefault());
            format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            if (childModelArrayList.get(relativePosition).getIsOldUser().equalsIgnoreCase("no")) {
                format1.setTimeZone(TimeZone.getTimeZone("GMT"));
            }

            try {
                newDate = format1.parse(childModelArrayList.get(relativePosition).getDate() + " " + childModelArrayList.get(relativePosition).getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // The 24-hour pattern yields only two tokens, so hours is just token 1, for example
            // "14:05".
            dateDisplay = newDate == null ? String.valueOf(childModelArrayList.get(relativePosition).getDate()) : formatdisplay.format(newDate).split(" ")[0];
            hoursDisplay = newDate == null ? String.valueOf(childModelArrayList.get(relativePosition).getTime()) : formatdisplay.format(newDate).split(" ")[1];
        }

        // Two spaces separate label and value here, unlike the single space in the athletes line;
        // only the label is bolded.
        SpannableStringBuilder sbDate = new SpannableStringBuilder(activity.getString(R.string.date) + "  " + dateDisplay);
        sbDate.setSpan(new FontSpan(activity, "Roboto-Bold.ttf"),
                0, activity.getString(R.string.date).length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        itemViewHolder.textViewWorkoutDate.setText(sbDate);

        SpannableStringBuilder sbHours = new SpannableStringBuilder(activity.getString(R.string.hours) + "  " + hoursDisplay);
        sbHours.setSpan(new FontSpan(activity, "Roboto-Bold.ttf"),
                0, activity.getString(R.string.hours).length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        itemViewHolder.textViewWorkoutHours.setText(sbHours);


        // The listener is replaced on each bind, so a recycled row opens the session it currently
        // shows. It forwards the session's ids, flags, owner, trimmed device type and storage path
        // to WorkoutDetailsActivity.
        itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, WorkoutDetailsActivity.class);
                intent.putExtra("session_id", childModelArrayList.get(relativePosition).getSession_id());
                intent.putExtra("sport_id", childModelArrayList.get(relativePosition).getSport_id());
                intent.putExtra("is_local", childModelArrayList.get(relativePosition).isLocal());
                intent.putExtra("isWatch", childModelArrayList.get(relativePosition).getIswatch());
                intent.putExtra("imei", childModelArrayList.get(relativePosition).getImei());
                intent.putExtra("is_Session_Local", childModelArrayList.get(relativePosition).isSessionLocal());
                intent.putExtra("session_owner", childModelArrayList.get(relativePosition).getSession_owner());
                intent.putExtra("deviceType", childModelArrayList.get(relativePosition).getBLE_DEVICE_TYPE().toString().trim());
                intent.putExtra("s3_path", childModelArrayList.get(relativePosition).getSession_s3_path());
                activity.startActivity(intent);
            }
        });

        // Alpha fades between visible and invisible over 200 ms each way, reversing and repeating
        // forever, so the marker blinks on a 400 ms cycle.
        animation = new AlphaAnimation(1, 0); // Change alpha from fully visible to invisible
        animation.setDuration(200);
        animation.setInterpolator(new LinearInterpolator()); // do not alter animation rate
        animation.setRepeatCount(Animation.INFINITE); // Repeat animation infinitely
        animation.setRepeatMode(Animation.REVERSE);

        if (childModelArrayList.get(relativePosition).getIsLive().equalsIgnoreCase("yes")) {
            itemViewHolder.imageViewLive.setVisibility(View.VISIBLE);
            itemViewHolder.imageViewLive.startAnimation(animation);
        } else {
            // Holders are recycled, so without this a row that last showed a live session would
            // keep its running animation.
            itemViewHolder.imageViewLive.setVisibility(View.GONE);
            itemViewHolder.imageViewLive.clearAnimation();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        View view;
        RecyclerView.ViewHolder holder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());


        // Any view type other than -2 gets an item holder, the same as -1. Both layouts get the
        // activity's regular font before the holder sets bold faces on chosen views.
        switch (type) {
            case -2: // section header
                view = inflater.inflate(R.layout.adapter_workout_header, parent, false);
                activity.setCustomRegularFont(view);
                holder = new SectionViewHolder(view);
                break;
            case -1: // item
                view = inflater.inflate(R.layout.adapter_workout_item, parent, false);
                activity.setCustomRegularFont(view);
                holder = new ItemViewHolder(view);
                break;
            default:
                view = inflater.inflate(R.layout.adapter_workout_item, parent, false);
                activity.setCustomRegularFont(view);
                holder = new ItemViewHolder(view);
                break;
        }

        return holder;
    }

    /**
     * Inner, non-static holder classes let each holder read the activity's boldTypeface when it is
     * created.
     */
    public class SectionViewHolder extends RecyclerView.ViewHolder {
        TextView textViewMonthYearHeader;


        public SectionViewHolder(View itemView) {
            super(itemView);
            textViewMonthYearHeader = (TextView) itemView.findViewById(R.id.textViewMonthYearHeader);
            textViewMonthYearHeader.setTypeface(activity.boldTypeface);

        }
    }

    /**
     * Looks up every row view once at creation, so bindItem only sets content; the session name
     * and sport name get the bold face here.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        RoundedImageView imageViewWorkoutType;
        TextView textViewSessionName;
        TextView textViewWorkoutType;
        TextView textViewNoOfAtheletes;
        TextView textViewWorkoutDate;
        TextView textViewWorkoutHours;
        ImageView imageViewLive;

        public ItemViewHolder(View itemView) {
            super(itemView);

            imageViewWorkoutType = (RoundedImageView) itemView.findViewById(R.id.imageViewWorkoutType);
            textViewSessionName = (TextView) itemView.findViewById(R.id.textViewSessionName);
            textViewWorkoutType = (TextView) itemView.findViewById(R.id.textViewWorkoutType);
            textViewNoOfAtheletes = (TextView) itemView.findViewById(R.id.textViewNoOfAtheletes);
            textViewWorkoutDate = (TextView) itemView.findViewById(R.id.textViewWorkoutDate);
            textViewWorkoutHours = (TextView) itemView.findViewById(R.id.textViewWorkoutHours);
            imageViewLive = (ImageView) itemView.findViewById(R.id.imageViewLive);
            textViewSessionName.setTypeface(activity.boldTypeface);
            textViewWorkoutType.setTypeface(activity.boldTypeface);


        }
    }


}
