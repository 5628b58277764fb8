/*
 * Binds a list of FramePacketModel frames to list rows, each showing a frame's position, chip,
 * split and lap times, distance, speed and heart-rate figures, with an expandable list of its laps
 * under it. getView picks which columns are visible from mode and device flags it reads straight
 * off the host WorkoutDetailsActivity, so the host must set those fields before the list is drawn
 * or refreshed. The host's pendingId field holds the expanded position, or -1 for none. getView
 * copies it into each model's selected flag, and the header click handler writes it and starts a
 * redraw.
 */
package soldarix.com.soldarix_android.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import soldarix.com.soldarix_android.R;
import soldarix.com.soldarix_android.activity.WorkoutDetailsActivity;
import soldarix.com.soldarix_android.model.FramePacketModel;

import java.util.ArrayList;

/**
 * Keeps no copy of the frames: the count, the items and the header clicks all use the list passed
 * in, so changes the caller makes to that list show after notifyDataSetChanged.
 */
public class WorkoutDetailsAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Host whose public fields (isLiveMode, isCustomMode, isDemoMode, isFirstLoad, hasDeviceInfo,
     * filterEnabled, pendingId, boldTypeface) steer every bind; whenever it is non-null it is used
     * instead of receiveSessionDetailsActivity.
     */
    WorkoutDetailsActivity workoutDetailsActivity;
    /**
     * Host of the same type that the else branches read, only when workoutDetailsActivity is null;
     * the constructor does not assign it.
     */
    WorkoutDetailsActivity receiveSessionDetailsActivity;
    ArrayList<FramePacketModel> listFrameParent;
    /**
     * Set from the host activity when a row is inflated, then reused for resources, strings and
     * new lap TextViews on later binds, including binds of recycled rows.
     */
    Context context;
    /**
     * Read only in the demo-mode branches, where true swaps the single heart-rate column for the
     * min, avg and max columns.
     */
    boolean isDownloadFromFile = false;

    public WorkoutDetailsAdapter(WorkoutDetailsActivity frameDetailsActivity,
                                 ArrayList<FramePacketModel> listFrameParent, boolean isDownloadFromFile) {
        this.workoutDetailsActivity = frameDetailsActivity;
        this.listFrameParent = listFrameParent;
        this.isDownloadFromFile = isDownloadFromFile;

        // The inflater comes from the activity passed in, so rows inflate with that activity's
        // theme.
        inflater = (LayoutInflater) frameDetailsActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return listFrameParent.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the frame itself; a position outside the list throws from ArrayList.get.
        return listFrameParent.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an id stays with the position, not the frame, if the list is
        // reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        final FramePacketModel framePacketModel = listFrameParent.get(position);
        // A null convertView means there is no recycled row: inflate one and cache its child views
        // in a ViewHolder kept as the view's tag, otherwise reuse the cached lookups. Recycled
        // rows keep their old text, visibility and lap views, so each later step must set what it
        // relies on.
        if (convertView == null) {
            holder = new ViewHolder();

            // attachToRoot is false because the ListView adds the returned view itself; passing
            // parent still lets the layout params of the XML root apply.
            convertView = inflater.inflate(R.layout.adapter_workout_details_header, parent, false);

            if (workoutDetailsActivity != null) {
                // The regular font is applied once per inflated row; the position and chip columns
                // get their bold face again on every bind further down.
                workoutDetailsActivity.setCustomRegularFont(convertView);
                context = workoutDetailsActivity;
            } else {
                receiveSessionDetailsActivity.setCustomRegularFont(convertView);
                context = receiveSessionDetailsActivity;
            }

            holder.linearLayoutDetails = (LinearLayout) convertView.findViewById(R.id.linearLayoutDetails);
            holder.linearLayoutWorkoutDetailsHeader = (LinearLayout) convertView.findViewById(R.id.linearLayoutWorkoutDetailsHeader);
            holder.linearLayoutWorkoutDetailsChild = (LinearLayout) convertView.findViewById(R.id.linearLayoutWorkoutDetailsChild);

            holder.textViewFramePos = (TextView) convertView.findViewById(R.id.textViewFramePos);
            holder.textViewChipID = (TextView) convertView.findViewById(R.id.textViewChipID);
            holder.textViewSplitTime = (TextView) convertView.findViewById(R.id.textViewSplitTime);
            holder.textViewLapTime = (TextView) convertView.findViewById(R.id.textViewLapTime);
            holder.textViewTotalDistance = (TextView) convertView.findViewById(R.id.textViewTotalDistance);
            holder.textViewTotalSpeed = (TextView) convertView.findViewById(R.id.textViewTotalSpeed);

            holder.textViewEffectiveTraining = (TextView) convertView.findViewById(R.id.textViewEffectiveTraining);
            holder.textViewHrValue = (TextView) convertView.findViewById(R.id.textViewHrValue);
            holder.textViewHrMinValue = (TextView) convertView.findViewById(R.id.textViewHrMinValue);
            holder.textViewHrAvgValue = (TextView) convertView.findViewById(R.id.textViewHrAvgValue);
            holder.textViewHrMaxValue = (TextView) convertView.findViewById(R.id.textViewHrMaxValue);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both typefaces are loaded from assets on every bind and are used only by the lap
        // TextViews built when the row is expanded.
        Typeface typefaceBold, typefaceRegular;
        if (workoutDetailsActivity != null) {
            typefaceBold = Typeface.createFromAsset(workoutDetailsActivity.getAssets(), "Roboto-Bold.ttf");
            typefaceRegular = Typeface.createFromAsset(workoutDetailsActivity.getAssets(), "Roboto-Regular.ttf");
        } else {
            typefaceBold = Typeface.createFromAsset(receiveSessionDetailsActivity.getAssets(), "Roboto-Bold.ttf");
            typefaceRegular = Typeface.createFromAsset(receiveSessionDetailsActivity.getAssets(), "Roboto-Regular.ttf");
        }

        // set frame data
        if (framePacketModel.isPause()) {
            // Row label: a pause frame shows P and its position on a green background (position 4
            // gives "P4"), a total row shows the total string resource, and any other frame shows
            // its bare position. Pause is tested first, so a frame flagged as both pause and total
            // is drawn as a pause.
            holder.textViewFramePos.setText("P" + String.valueOf(framePacketModel.getPos()));
            holder.linearLayoutDetails.setBackground(context.getResources().getDrawable(R.drawable.shape_background_green));
        } else if (framePacketModel.isTotalRow()) {
            holder.textViewFramePos.setText(context.getString(R.string.total));
            holder.linearLayoutDetails.setBackground(context.getResources().getDrawable(R.drawable.shape_workout_list_background));
        } else {
            holder.textViewFramePos.setText(String.valueOf(framePacketModel.getPos()));
            holder.linearLayoutDetails.setBackground(context.getResources().getDrawable(R.drawable.shape_workout_list_background));
        }

        // Joins the upper-cased initials and the chip id with a space, e.g. initials "ab" and chip
        // 12 give "AB 12".
        holder.textViewChipID.setText(framePacketModel.getInitialName().toUpperCase() + " " + framePacketModel.getChip_Id());
        holder.textViewSplitTime.setText(framePacketModel.getTotalSplitTime());
        // With zero or one child lap the total lap time stands alone; with more, getLapCount is
        // appended in parentheses, e.g. "05:10 (3)" for a count of 3.
        if (framePacketModel.getListChildLap().size() <= 1)
            holder.textViewLapTime.setText(framePacketModel.getTotalLapTime());
        else
            holder.textViewLapTime.setText(framePacketModel.getTotalLapTime() + " (" + framePacketModel.getLapCount() + ")");

        holder.textViewTotalDistance.setText(framePacketModel.getTotal_distance());

        // The two branches below run the same mode logic, one for each host field.
        if (workoutDetailsActivity != null) {
            // Live and custom modes: the speed unit follows isFirstLoad (metres per second while
            // true, km/h after), and hasDeviceInfo chooses between the distance and speed columns
            // and the split-time column.
            if (workoutDetailsActivity.isLiveMode || workoutDetailsActivity.isCustomMode) {
                if (workoutDetailsActivity.isFirstLoad)
                    holder.textViewTotalSpeed.setText(framePacketModel.getSpeedMeterPerSeconds());
                else
                    holder.textViewTotalSpeed.setText(framePacketModel.getSpeedKmPerHour());

                if (workoutDetailsActivity.hasDeviceInfo) {
                    holder.textViewSplitTime.setVisibility(View.GONE);
                    holder.textViewTotalDistance.setVisibility(View.VISIBLE);
                    holder.textViewTotalSpeed.setVisibility(View.VISIBLE);
                } else {
                    holder.textViewSplitTime.setVisibility(View.VISIBLE);
                    holder.textViewTotalDistance.setVisibility(View.GONE);
                    holder.textViewTotalSpeed.setVisibility(View.GONE);
                }
            } else if (workoutDetailsActivity.isDemoMode) {
                // Demo mode always shows split time; the other columns depend on whether the
                // session came from a file.
                holder.textViewSplitTime.setVisibility(View.VISIBLE);
                // From-file layout: hides the chip, effective-training and single heart-rate
                // columns, shows min, avg and max heart rate, and shows distance only when device
                // info exists.
                if (isDownloadFromFile) {
                    holder.textViewChipID.setVisibility(View.GONE);
                    holder.textViewEffectiveTraining.setVisibility(View.GONE);
                    holder.textViewHrValue.setVisibility(View.GONE);

                    if (workoutDetailsActivity.hasDeviceInfo)
                        holder.textViewTotalDistance.setVisibility(View.VISIBLE);
                    else
                        holder.textViewTotalDistance.setVisibility(View.GONE);

                    holder.textViewHrMinValue.setVisibility(View.VISIBLE);
                    holder.textViewHrAvgValue.setVisibility(View.VISIBLE);
                    holder.textViewHrMaxValue.setVisibility(View.VISIBLE);

                    // Total rows get blank heart-rate cells, which also clears text left from a
                    // recycled row; other rows show the filtered or raw values per filterEnabled,
                    // turned into text with String.valueOf.
                    if (!framePacketModel.isTotalRow()) {
                        if (workoutDetailsActivity.filterEnabled) {
                            holder.textViewHrMinValue.setText(String.valueOf(framePacketModel.getHrMinValueWithFilter()));
                            holder.textViewHrAvgValue.setText(String.valueOf(framePacketModel.getHrAvgValueWithFilter()));
                            holder.textViewHrMaxValue.setText(String.valueOf(framePacketModel.getHrMaxValueWithFilter()));
                        } else {
                            holder.textViewHrMinValue.setText(String.valueOf(framePacketModel.getHrMinValue()));
                            holder.textViewHrAvgValue.setText(String.valueOf(framePacketModel.getHrAvgValue()));
                            holder.textViewHrMaxValue.setText(String.valueOf(framePacketModel.getHrMaxValue()));
                        }
                    } else {
                        holder.textViewHrMinValue.setText("");
                        holder.textViewHrAvgValue.setText("");
                        holder.textViewHrMaxValue.setText("");
                    }
                } else {
                    // Non-file demo layout: the effective-training text is filled in but its view
                    // stays hidden, and the single heart-rate value replaces the min, avg and max
                    // columns.
                    holder.textViewEffectiveTraining.setVisibility(View.GONE);
                    holder.textViewHrValue.setVisibility(View.VISIBLE);

                    holder.textViewEffectiveTraining.setText(framePacketModel.getEffectiveDisplayTime());
                    holder.textViewHrValue.setText(framePacketModel.getHrValue());

                    // This only turns distance on, never off, so without device info the column
                    // keeps whatever visibility the row already had.
                    if (workoutDetailsActivity.hasDeviceInfo)
                        holder.textViewTotalDistance.setVisibility(View.VISIBLE);

                    holder.textViewHrMinValue.setVisibility(View.GONE);
                    holder.textViewHrAvgValue.setVisibility(View.GONE);
                    holder.textViewHrMaxValue.setVisibility(View.GONE);
                }
            }

            // The bold face is taken from the host, not from the assets loaded above.
            holder.textViewFramePos.setTypeface(workoutDetailsActivity.boldTypeface);
            holder.textViewChipID.setTypeface(workoutDetailsActivity.boldTypeface);

            // Copies pendingId into the selected flag, so only the row at that position stays
            // expanded; every other row drops its lap views, which matters when a recycled row was
            // showing another frame's laps.
            if (workoutDetailsActivity.pendingId != position) {
                holder.linearLayoutWorkoutDetailsChild.removeAllViews();
                framePacketModel.setSelected(false);
            } else {
                framePacketModel.setSelected(true);
            }
        } else {
            // Same mode handling as above, read from the other host.
            if (receiveSessionDetailsActivity.isLiveMode || receiveSessionDetailsActivity.isCustomMode) {
                if (receiveSessionDetailsActivity.isFirstLoad)
                    holder.textViewTotalSpeed.setText(framePacketModel.getSpeedMeterPerSeconds());
                else
                    holder.textViewTotalSpeed.setText(framePacketModel.getSpeedKmPerHour());

                if (receiveSessionDetailsActivity.hasDeviceInfo) {
                    holder.textViewSplitTime.setVisibility(View.GONE);
                    holder.textViewTotalDistance.setVisibility(View.VISIBLE);
                    holder.textViewTotalSpeed.setVisibility(View.VISIBLE);
                } else {
                    holder.textViewSplitTime.setVisibility(View.VISIBLE);
                    holder.textViewTotalDistance.setVisibility(View.GONE);
                    holder.textViewTotalSpeed.setVisibility(View.GONE);
                }
            } else if (receiveSessionDetailsActivity.isDemoMode) {
                holder.textViewSplitTime.setVisibility(View.VISIBLE);
                if (isDownloadFromFile) {
                    holder.textViewChipID.setVisibility(View.GONE);
                    holder.textViewEffectiveTraining.setVisibility(View.GONE);
                    holder.textViewHrValue.setVisibility(View.GONE);

                    if (receiveSessionDetailsActivity.hasDeviceInfo)
                        holder.textViewTotalDistance.setVisibility(View.VISIBLE);
                    else
                        holder.textViewTotalDistance.setVisibility(View.GONE);

                    holder.textViewHrMinValue.setVisibility(View.VISIBLE);
                    holder.textViewHrAvgValue.setVisibility(View.VISIBLE);
                    holder.textViewHrMaxValue.setVisibility(View.VISIBLE);

                    if (!framePacketModel.isTotalRow()) {
                        if (receiveSessionDetailsActivity.filterEnabled) {
                            holder.textViewHrMinValue.setText(String.valueOf(framePacketModel.getHrMinValueWithFilter()));
                            holder.textViewHrAvgValue.setText(String.valueOf(framePacketModel.getHrAvgValueWithFilter()));
                            holder.textViewHrMaxValue.setText(String.valueOf(framePacketModel.getHrMaxValueWithFilter()));
                        } else {
                            holder.textViewHrMinValue.setText(String.valueOf(framePacketModel.getHrMinValue()));
                            holder.textViewHrAvgValue.setText(String.valueOf(framePacketModel.getHrAvgValue()));
                            holder.textViewHrMaxValue.setText(String.valueOf(framePacketModel.getHrMaxValue()));
                        }
                    } else {
                        holder.textViewHrMinValue.setText("");
                        holder.textViewHrAvgValue.setText("");
                        holder.textViewHrMaxValue.setText("");
                    }
                } else {
                    holder.textViewEffectiveTraining.setVisibility(View.GONE);
                    holder.textViewHrValue.setVisibility(View.VISIBLE);

                    holder.textViewEffectiveTraining.setText(framePacketModel.getEffectiveDisplayTime());
                    holder.textViewHrValue.setText(framePacketModel.getHrValue());

                    if (receiveSessionDetailsActivity.hasDeviceInfo)
                        holder.textViewTotalDistance.setVisibility(View.VISIBLE);

                    holder.textViewHrMinValue.setVisibility(View.GONE);
                    holder.textViewHrAvgValue.setVisibility(View.GONE);
                    holder.textViewHrMaxValue.setVisibility(View.GONE);
                }
            }

            holder.textViewFramePos.setTypeface(receiveSessionDetailsActivity.boldTypeface);
            holder.textViewChipID.setTypeface(receiveSessionDetailsActivity.boldTypeface);

            // Same selection sync against the other host's pendingId.
            if (receiveSessionDetailsActivity.pendingId != position) {
                holder.linearLayoutWorkoutDetailsChild.removeAllViews();
                framePacketModel.setSelected(false);
            } else {
                framePacketModel.setSelected(true);
            }
        }

        // Collapsed rows hold no lap views; an expanded row rebuilds its lap views from scratch on
        // each bind.
        if (!framePacketModel.isSelected()) {
            holder.linearLayoutWorkoutDetailsChild.removeAllViews();
        } else {
            // A selected frame with a null or empty lap list draws nothing below its header.
            if (framePacketModel.getListChildLap() != null && framePacketModel.getListChildLap().size() > 0) {
                // Clearing first keeps lap lines from piling up when the same row is bound again,
                // for example after notifyDataSetChanged.
                holder.linearLayoutWorkoutDetailsChild.removeAllViews();
                for (int i = 0; i < framePacketModel.getListChildLap().size(); i++) {
                    // Builds one horizontal line per lap; each cell has width 0 and a weight, so
                    // the LinearLayout shares the width in proportion to the weights.
                    TextView lapPos = new TextView(context);
                    // getDimension already returns pixels, so the size is set in PX units to avoid
                    // scaling it a second time.
                    lapPos.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.workout_detail_font_size));
                    // lapPos never gets text: it is a blank spacer of weight 0.3 at the start of
                    // each lap line.
                    LinearLayout.LayoutParams paramsPos = new LinearLayout.LayoutParams(
                            0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.3f);
                    lapPos.setLayoutParams(paramsPos);
                    lapPos.setPadding(5, 5, 5, 5);

                    TextView lapNumber = new TextView(context);
                    lapNumber.setText(framePacketModel.getListChildLap().get(i).getLapNumber());
                    lapNumber.setTextColor(context.getResources().getColor(R.color.white));
                    lapNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.workout_detail_font_size));
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                    lapNumber.setLayoutParams(params);
                    lapNumber.setGravity(Gravity.CENTER);
                    lapNumber.setPadding(5, 5, 5, 5);
                    lapNumber.setTypeface(typefaceBold);

                    TextView lapTime = new TextView(context);
                    lapTime.setText(framePacketModel.getListChildLap().get(i).getLapTime());
                    lapTime.setTextColor(context.getResources().getColor(R.color.white));
                    lapTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.workout_detail_font_size));
                    LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                            0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                    lapTime.setLayoutParams(params2);
                    lapTime.setGravity(Gravity.CENTER);
                    lapTime.setPadding(5, 5, 5, 5);
                    lapTime.setTypeface(typefaceRegular);

                    // Split-time cell, added only when the host has no device info.
                    TextView spiltTime = new TextView(context);
                    spiltTime.setText(framePacketModel.getListChildLap().get(i).getSplitTime());
                    spiltTime.setTextColor(context.getResources().getColor(R.color.white));
                    spiltTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.workout_detail_font_size));
                    LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                            0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                    spiltTime.setLayoutParams(params1);
                    spiltTime.setGravity(Gravity.CENTER);
                    spiltTime.setPadding(5, 5, 5, 5);
                    spiltTime.setTypeface(typefaceRegular);

                    // Distance cell of weight 0.7, added together with the speed cell when device
                    // info exists.
                    TextView distance = new TextView(context);
                    distance.setText(framePacketModel.getListChildLap().get(i).getDistance());
                    distance.setTextColor(context.getResources().getColor(R.color.white));
                    distance.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.workout_detail_font_size));
                    LinearLayout.LayoutParams paramsdistance = new LinearLayout.LayoutParams(
                            0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.7f);
                    distance.setLayoutParams(paramsdistance);
                    distance.setGravity(Gravity.CENTER);
                    distance.setPadding(5, 5, 5, 5);
                    distance.setTypeface(typefaceRegular);

                    final TextView speed = new TextView(context);
                    // Lap speed follows the same unit rule as the header: metres per second while
                    // isFirstLoad is true, km/h otherwise.
                    if (workoutDetailsActivity != null) {
                        if (workoutDetailsActivity.isFirstLoad)
                            speed.setText(framePacketModel.getListChildLap().get(i).getSpeedMeterPerSecond());
                        else
                            speed.setText(framePacketModel.getListChildLap().get(i).getSpeedKmPerHour());
                    } else {
                        if (receiveSessionDetailsActivity.isFirstLoad)
                            speed.setText(framePacketModel.getListChildLap().get(i).getSpeedMeterPerSecond());
                        else
                            speed.setText(framePacketModel.getListChildLap().get(i).getSpeedKmPerHour());
                    }
                    speed.setTextColor(context.getResources().getColor(R.color.white));
                    speed.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.workout_detail_font_size));
                    LinearLayout.LayoutParams paramsSpeed = new LinearLayout.LayoutParams(
                            0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f);
                    speed.setLayoutParams(paramsSpeed);
                    speed.setGravity(Gravity.CENTER);
                    speed.setPadding(5, 5, 5, 5);
                    speed.setTypeface(typefaceRegular);

                    // Cells go in as spacer, lap number, lap time, then either distance and speed
                    // or split time. With device info the weights sum to 0.3+1+1+0.7+0.5 = 3.5, so
                    // the lap number gets 1/3.5, about 29% of the width; without it they sum to
                    // 3.3 and the spacer gets about 9%.
                    LinearLayout linearLayoutInner = new LinearLayout(context);
                    linearLayoutInner.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    linearLayoutInner.setOrientation(LinearLayout.HORIZONTAL);
                    linearLayoutInner.addView(lapPos);
                    linearLayoutInner.addView(lapNumber);
                    linearLayoutInner.addView(lapTime);

                    if (workoutDetailsActivity != null) {
                        if (workoutDetailsActivity.hasDeviceInfo) {
                            linearLayoutInner.addView(distance);
                            linearLayoutInner.addView(speed);
                        } else
                            linearLayoutInner.addView(spiltTime);
                    } else {
                        if (receiveSessionDetailsActivity.hasDeviceInfo) {
                            linearLayoutInner.addView(distance);
                            linearLayoutInner.addView(speed);
                        } else
                            linearLayoutInner.addView(spiltTime);
                    }
                    // Each lap line is stacked into the child layout in lap-list order.
                    holder.linearLayoutWorkoutDetailsChild.addView(linearLayoutInner);
                }
            }
        }

        // A new listener is set on every bind so it captures this call's position, frame and
        // holder, not those from the row's earlier use.
        holder.linearLayoutWorkoutDetailsHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping a frame with no laps does nothing.
                if (framePacketModel.getListChildLap() != null && framePacketModel.getListChildLap().size() > 0) {
                    // Collapse is done in place: clear the flag, set pendingId back to -1 and drop
                    // the lap views without redrawing the list.
                    if (framePacketModel.isSelected()) {
                        framePacketModel.setSelected(false);
                        if (workoutDetailsActivity != null)
                            workoutDetailsActivity.pendingId = -1;
                        else
                            receiveSessionDetailsActivity.pendingId = -1;
                        holder.linearLayoutWorkoutDetailsChild.removeAllViews();
                    } else {
                        // Expand stores this position as pendingId and redraws the whole list, so
                        // getView collapses any row that was open and builds this frame's laps.
                        framePacketModel.setSelected(true);
                        if (workoutDetailsActivity != null)
                            workoutDetailsActivity.pendingId = position;
                        else
                            receiveSessionDetailsActivity.pendingId = position;
                        notifyDataSetChanged();
                    }
                }
            }
        });

        return convertView;
    }

    /**
     * Holds the row's child views, found once at inflation, so binding a recycled row skips
     * findViewById.
     */
    class ViewHolder {
        TextView textViewFramePos, textViewChipID,
                textViewSplitTime, textViewLapTime,
                textViewTotalDistance, textViewTotalSpeed;

        TextView textViewEffectiveTraining, textViewHrValue,
                textViewHrMinValue, textViewHrAvgValue, textViewHrMaxValue;

        /**
         * linearLayoutDetails carries the row background, the header layout takes the taps, and
         * the child layout holds the generated lap lines.
         */
        LinearLayout linearLayoutDetails, linearLayoutWorkoutDetailsHeader, linearLayoutWorkoutDetailsChild;
    }
}
