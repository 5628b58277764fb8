/*
 * Draws one expandable header row per SessionDetails for a workout details screen. At bind time it
 * reads display flags straight from the owning WorkoutDetailsActivity: live, custom and demo mode,
 * useMeters, hasDeviceInfo, filterEnabled, isFirstLoad and isKmPerHour. Each bind decides which
 * text views are visible and what each one shows. For the row whose index equals the activity's
 * pendingId, it also builds a nested row for every entry inside childLayout. Tapping a header
 * writes pendingId and the session's flagA to open or close a row, and pendingId is what later
 * binds use to decide which row stays open. Each branch exists twice, one reading workoutActivity
 * and one reading receiveActivity, and the choice depends on whether workoutActivity is null.
 */
package soldarix.com.soldarix_android.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ch.myfreelap.R;

import soldarix.com.soldarix_android.activity.WorkoutDetailsActivity;
import soldarix.com.soldarix_android.model.SessionDetails;

import java.util.ArrayList;

public class HeaderAdapter extends RecyclerView.Adapter<HeaderAdapter.HeaderViewHolder> {

    /**
     * This is assigned only in onCreateViewHolder. onBindViewHolder can still use it because
     * RecyclerView always creates a holder before binding one.
     */
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<SessionDetails> sessions;
    private WorkoutDetailsActivity workoutActivity;
    /**
     * Every branch taken when workoutActivity is null reads this instead.
     */
    private WorkoutDetailsActivity receiveActivity;
    /**
     * When true, demo-mode rows show the min/avg/max trio and hide the chip id, effective training
     * and hr value views.
     */
    private boolean hrMode = false;

    public HeaderAdapter(WorkoutDetailsActivity context, ArrayList<SessionDetails> sessions, boolean hrMode) {
        this.workoutActivity = context;
        this.sessions = sessions;
        this.hrMode = hrMode;
        // The constructor calls a method on the passed activity, so that activity must not be
        // null.
        inflater = (LayoutInflater) workoutActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemCount() {
        return sessions.size();
    }

    @Override
    public void onBindViewHolder(HeaderViewHolder holder, int position) {
        SessionDetails session = sessions.get(position);
        Typeface boldTypeface, regularTypeface;

        // Typefaces for the entry rows are loaded from whichever activity is in use, again on
        // every bind.
        if (workoutActivity != null) {
            boldTypeface = Typeface.createFromAsset(workoutActivity.getAssets(), "Roboto-Bold.ttf");
            regularTypeface = Typeface.createFromAsset(workoutActivity.getAssets(), "Roboto-Regular.ttf");
        } else {
            boldTypeface = Typeface.createFromAsset(receiveActivity.getAssets(), "Roboto-Bold.ttf");
            regularTypeface = Typeface.createFromAsset(receiveActivity.getAssets(), "Roboto-Regular.ttf");
        }

        // A flagB row gets a "P" prefix and a green background, so a count of 3 shows "P3". Any
        // other row shows the total string when flagC is set, and the plain count otherwise.
        if (session.isFlagB()) {
            holder.framePosView.setText("P" + String.valueOf(session.getCount()));
            holder.detailsLayout.setBackground(context.getResources().getDrawable(R.drawable.shape_background_green));
        } else {
            holder.framePosView.setText(session.isFlagC() ? context.getString(R.string.total) : String.valueOf(session.getCount()));
            holder.detailsLayout.setBackground(context.getResources().getDrawable(R.drawable.shape_workout_list_background));
        }

        // The category is uppercased with the default locale, so category "abc" with tag "7" shows
        // "ABC 7".
        holder.chipIdView.setText(session.getCategory().toUpperCase() + " " + session.getTag());
        holder.splitTimeView.setText(session.getLocation());
        // A session with zero or one entry shows only its subtitle. With two or more entries the
        // note is appended, as in "Sub (Note)".
        if (session.getEntries().size() <= 1)
            holder.lapTimeView.setText(session.getSubtitle());
        else
            holder.lapTimeView.setText(session.getSubtitle() + " (" + session.getNote() + ")");

        if (workoutActivity != null) {
            // In live and custom mode the distance and speed text comes from the metric fields
            // (summary, description, venue) when useMeters is set, and from type and level
            // otherwise.
            if (workoutActivity.isLiveMode || workoutActivity.isCustomMode) {
                if (workoutActivity.useMeters) {
                    holder.totalDistanceView.setText(session.getSummary());

                    // In meters mode the speed comes from description on first load, and from
                    // venue after that when isKmPerHour is set. Otherwise setText is skipped, so a
                    // recycled holder keeps its earlier speed text.
                    if (workoutActivity.isFirstLoad) {
                        holder.totalSpeedView.setText(session.getDescription());
                    } else {
                        if (workoutActivity.isKmPerHour) {
                            holder.totalSpeedView.setText(session.getVenue());
                        }
                    }
                } else {
                    holder.totalDistanceView.setText(session.getType());
                    holder.totalSpeedView.setText(session.getLevel());
                }

                // Device info replaces the split time with the distance and speed pair. Without it
                // the split time shows alone.
                if (workoutActivity.hasDeviceInfo) {
                    holder.splitTimeView.setVisibility(View.GONE);
                    holder.totalDistanceView.setVisibility(View.VISIBLE);
                    holder.totalSpeedView.setVisibility(View.VISIBLE);
                } else {
                    holder.splitTimeView.setVisibility(View.VISIBLE);
                    holder.totalDistanceView.setVisibility(View.GONE);
                    holder.totalSpeedView.setVisibility(View.GONE);
                }
            } else if(workoutActivity.isDemoMode) {
                holder.splitTimeView.setVisibility(View.VISIBLE);

                if (hrMode) {
                    holder.chipIdView.setVisibility(View.GONE);
                    holder.effectiveTrainingView.setVisibility(View.GONE);
                    holder.hrValueView.setVisibility(View.GONE);

                    // Distance uses summary in meters mode and type otherwise, and is hidden
                    // entirely without device info.
                    if (workoutActivity.hasDeviceInfo) {
                        if (workoutActivity.useMeters) {
                            holder.totalDistanceView.setText(session.getSummary());
                        } else {
                            holder.totalDistanceView.setText(session.getType());
                        }
                        holder.totalDistanceView.setVisibility(View.VISIBLE);
                    } else {
                        holder.totalDistanceView.setVisibility(View.GONE);
                    }

                    holder.hrMinView.setVisibility(View.VISIBLE);
                    holder.hrAvgView.setVisibility(View.VISIBLE);
                    holder.hrMaxView.setVisibility(View.VISIBLE);

                    // A flagC row, which the code above labels with the total string, gets blank
                    // hr cells. Other rows show splits four to six when filterEnabled is set, and
                    // splits one to three otherwise.
                    if (!session.isFlagC()) {
                        if (workoutActivity.filterEnabled) {
                            holder.hrMinView.setText(String.valueOf(session.getSplitFour()));
                            holder.hrAvgView.setText(String.valueOf(session.getSplitFive()));
                            holder.hrMaxView.setText(String.valueOf(session.getSplitSix()));
                        } else {
                            holder.hrMinView.setText(String.valueOf(session.getSplitOne()));
                            holder.hrAvgView.setText(String.valueOf(session.getSplitTwo()));
                            holder.hrMaxView.setText(String.valueOf(session.getSplitThree()));
                        }
                    } else {
                        holder.hrMinView.setText("");
                        holder.hrAvgView.setText("");
                        holder.hrMaxView.setText("");
                    }
                } else {
                    // Normal mode
                    holder.effectiveTrainingView.setVisibility(View.GONE);
                    holder.hrValueView.setVisibility(View.VISIBLE);
                    holder.effectiveTrainingView.setText(session.getElapsed());
                    holder.hrValueView.setText(session.getStartTime());
                    // There is no else branch, so without device info the distance view keeps
                    // whatever text and visibility it had from its last bind.
                    if (workoutActivity.hasDeviceInfo) {
                        if (workoutActivity.useMeters) {
                            holder.totalDistanceView.setText(session.getSummary());
                        } else {
                            holder.totalDistanceView.setText(session.getType());
                        }
                        holder.totalDistanceView.setVisibility(View.VISIBLE);
                    }
                    // The normal layout hides the min/avg/max trio that hrMode shows, so a
                    // recycled holder never carries it over.
                    holder.hrMinView.setVisibility(View.GONE);
                    holder.hrAvgView.setVisibility(View.GONE);
                    holder.hrMaxView.setVisibility(View.GONE);
                }
            }

            // Header text uses the activity's shared boldTypeface field. The faces loaded at the
            // top of this method are applied only to the entry rows.
            holder.framePosView.setTypeface(workoutActivity.boldTypeface);
            holder.chipIdView.setTypeface(workoutActivity.boldTypeface);

            // Every bind resets flagA from pendingId, replacing any earlier value. With pendingId
            // 2, row 2 expands and every other bound row is cleared. A pendingId of -1 collapses
            // them all, so after a full rebind at most one row is open.
            if (workoutActivity.pendingId == position) {
                session.setFlagA(true);
            } else {
                holder.childLayout.removeAllViews();
                session.setFlagA(false);
            }
        } else {
            // This branch repeats the workoutActivity branch above field for field, reading
            // receiveActivity instead.
            if (receiveActivity.isLiveMode || receiveActivity.isCustomMode) {
                if (receiveActivity.useMeters) {
                    holder.totalDistanceView.setText(session.getSummary());
                    if (receiveActivity.isFirstLoad) {
                        holder.totalSpeedView.setText(session.getDescription());
                    } else {
                        if (receiveActivity.isKmPerHour) {
                            holder.totalSpeedView.setText(session.getVenue());
                        }
                    }
                } else {
                    holder.totalDistanceView.setText(session.getType());
                    holder.totalSpeedView.setText(session.getLevel());
                }

                if (receiveActivity.hasDeviceInfo) {
                    holder.splitTimeView.setVisibility(View.GONE);
                    holder.totalDistanceView.setVisibility(View.VISIBLE);
                    holder.totalSpeedView.setVisibility(View.VISIBLE);
                } else {
                    holder.splitTimeView.setVisibility(View.VISIBLE);
                    holder.totalDistanceView.setVisibility(View.GONE);
                    holder.totalSpeedView.setVisibility(View.GONE);
                }
            } else if (receiveActivity.isDemoMode) {
                holder.splitTimeView.setVisibility(View.VISIBLE);

                if (hrMode) {
                    holder.chipIdView.setVisibility(View.GONE);
                    holder.effectiveTrainingView.setVisibility(View.GONE);
                    holder.hrValueView.setVisibility(View.GONE);

                    if (receiveActivity.hasDeviceInfo) {
                        if (receiveActivity.useMeters) {
                            holder.totalDistanceView.setText(session.getSummary());
                        } else {
                            holder.totalDistanceView.setText(session.getType());
                        }
                        holder.totalDistanceView.setVisibility(View.VISIBLE);
                    } else {
                        holder.totalDistanceView.setVisibility(View.GONE);
                    }

                    holder.hrMinView.setVisibility(View.VISIBLE);
                    holder.hrAvgView.setVisibility(View.VISIBLE);
                    holder.hrMaxView.setVisibility(View.VISIBLE);

                    if (!session.isFlagC()) {
                        if (receiveActivity.filterEnabled) {
                            holder.hrMinView.setText(String.valueOf(session.getSplitFour()));
                            holder.hrAvgView.setText(String.valueOf(session.getSplitFive()));
                            holder.hrMaxView.setText(String.valueOf(session.getSplitSix()));
                        } else {
                            holder.hrMinView.setText(String.valueOf(session.getSplitOne()));
                            holder.hrAvgView.setText(String.valueOf(session.getSplitTwo()));
                            holder.hrMaxView.setText(String.valueOf(session.getSplitThree()));
                        }
                    } else {
                        holder.hrMinView.setText("");
                        holder.hrAvgView.setText("");
                        holder.hrMaxView.setText("");
                    }
                } else {
                    // Normal mode
                    holder.effectiveTrainingView.setVisibility(View.GONE);
                    holder.hrValueView.setVisibility(View.VISIBLE);
                    holder.effectiveTrainingView.setText(session.getElapsed());
                    holder.hrValueView.setText(session.getStartTime());
                    if (receiveActivity.hasDeviceInfo) {
                        if (receiveActivity.useMeters) {
                            holder.totalDistanceView.setText(session.getSummary());
                        } else {
                            holder.totalDistanceView.setText(session.getType());
                        }
                        holder.totalDistanceView.setVisibility(View.VISIBLE);
                    }
                    holder.hrMinView.setVisibility(View.GONE);
                    holder.hrAvgView.setVisibility(View.GONE);
                    holder.hrMaxView.setVisibility(View.GONE);
                }
            }

            holder.framePosView.setTypeface(receiveActivity.boldTypeface);
            holder.chipIdView.setTypeface(receiveActivity.boldTypeface);

            if (receiveActivity.pendingId == position) {
                session.setFlagA(true);
            } else {
                holder.childLayout.removeAllViews();
                session.setFlagA(false);
            }
        }

        // A collapsed row has its children removed. An expanded row rebuilds every entry row from
        // scratch after clearing, so rebinding never stacks duplicate rows.
        if (!session.isFlagA()) {
            holder.childLayout.removeAllViews();
        } else {
            // A null or empty entry list leaves childLayout untouched, even when flagA is set.
            if (session.getEntries() != null) {
                if (session.getEntries().size() > 0) {
                    holder.childLayout.removeAllViews();

                    // Each entry becomes one horizontal row of cells with zero width, so the space
                    // is shared out by weight. The blank first cell has 0.3, the serial number and
                    // manufacturer have 1.0 each, and then come either the version at 1.0 or two
                    // cells at 0.7 and 0.5.
                    for (int i = 0; i < session.getEntries().size(); i++) {
                        // This first cell gets no text and acts as an indent that lines up under
                        // the header.
                        TextView tvOne = new TextView(context);
                        // getDimension already returns pixels, so COMPLEX_UNIT_PX stops the size
                        // from being scaled a second time as sp.
                        tvOne.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.workout_detail_font_size));
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.3f);

                        tvOne.setLayoutParams(layoutParams);
                        tvOne.setPadding(5, 5, 5, 5);

                        TextView tvTwo = new TextView(context);
                        tvTwo.setText(session.getEntries().get(i).getSerialNumber());
                        tvTwo.setTextColor(context.getResources().getColor(R.color.white));
                        tvTwo.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.workout_detail_font_size));
                        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);

                        tvTwo.setLayoutParams(layoutParams2);
                        tvTwo.setGravity(Gravity.CENTER);
                        tvTwo.setPadding(5, 5, 5, 5);
                        tvTwo.setTypeface(boldTypeface);

                        TextView tvThree = new TextView(context);
                        tvThree.setText(session.getEntries().get(i).getManufacturer());
                        tvThree.setTextColor(context.getResources().getColor(R.color.white));
                        tvThree.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.workout_detail_font_size));
                        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);

                        tvThree.setLayoutParams(layoutParams3);
                        tvThree.setGravity(Gravity.CENTER);
                        tvThree.setPadding(5, 5, 5, 5);
                        tvThree.setTypeface(regularTypeface);

                        TextView tvFour = new TextView(context);
                        tvFour.setText(session.getEntries().get(i).getVersion());
                        tvFour.setTextColor(context.getResources().getColor(R.color.white));
                        tvFour.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.workout_detail_font_size));
                        LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);

                        tvFour.setLayoutParams(layoutParams4);
                        tvFour.setGravity(Gravity.CENTER);
                        tvFour.setPadding(5, 5, 5, 5);
                        tvFour.setTypeface(regularTypeface);

                        TextView tvFive = new TextView(context);
                        // In meters mode the fifth cell shows the platform, otherwise the OS
                        // version, taking the flag from whichever activity is in use.
                        tvFive.setText((workoutActivity != null ? workoutActivity.useMeters : receiveActivity.useMeters) ? session.getEntries().get(i).getPlatform() : session.getEntries().get(i).getOsVersion());
                        tvFive.setTextColor(context.getResources().getColor(R.color.white));
                        tvFive.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.workout_detail_font_size));
                        LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.7f);

                        tvFive.setLayoutParams(layoutParams5);
                        tvFive.setGravity(Gravity.CENTER);
                        tvFive.setPadding(5, 5, 5, 5);
                        tvFive.setTypeface(regularTypeface);

                        TextView tvSix = new TextView(context);

                        // The sixth cell follows the same rule as totalSpeedView. Without meters
                        // it shows the hardware revision. With meters it shows the device name on
                        // first load, the MAC address after that when isKmPerHour is set, and
                        // stays empty otherwise.
                        if (workoutActivity != null) {
                            if (workoutActivity.useMeters) {
                                if (workoutActivity.isFirstLoad) {
                                    tvSix.setText(session.getEntries().get(i).getDeviceName());
                                } else {
                                    if (workoutActivity.isKmPerHour) {
                                        tvSix.setText(session.getEntries().get(i).getMacAddress());
                                    }
                                }
                            } else {
                                tvSix.setText(session.getEntries().get(i).getHardwareRevision());
                            }
                        } else {
                            if (receiveActivity.useMeters) {
                                if (receiveActivity.isFirstLoad) {
                                    tvSix.setText(session.getEntries().get(i).getDeviceName());
                                } else {
                                    if (receiveActivity.isKmPerHour) {
                                        tvSix.setText(session.getEntries().get(i).getMacAddress());
                                    }
                                }
                            } else {
                                tvSix.setText(session.getEntries().get(i).getHardwareRevision());
                            }
                        }

                        tvSix.setTextColor(context.getResources().getColor(R.color.white));
                        tvSix.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.workout_detail_font_size));
                        LinearLayout.LayoutParams layoutParams6 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.5f);

                        tvSix.setLayoutParams(layoutParams6);
                        tvSix.setGravity(Gravity.CENTER);
                        tvSix.setPadding(5, 5, 5, 5);
                        tvSix.setTypeface(regularTypeface);

                        LinearLayout linearLayoutChild = new LinearLayout(context);
                        linearLayoutChild.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        linearLayoutChild.setOrientation(LinearLayout.HORIZONTAL);

                        linearLayoutChild.addView(tvOne);
                        linearLayoutChild.addView(tvTwo);
                        linearLayoutChild.addView(tvThree);

                        // With device info the row holds cells five and six (0.3+1+1+0.7+0.5 = 3.5
                        // total weight). Without it the row holds the version cell instead
                        // (0.3+1+1+1 = 3.3).
                        if (workoutActivity != null ? workoutActivity.hasDeviceInfo : receiveActivity.hasDeviceInfo) {
                            linearLayoutChild.addView(tvFive);
                            linearLayoutChild.addView(tvSix);
                        } else {
                            linearLayoutChild.addView(tvFour);
                        }

                        holder.childLayout.addView(linearLayoutChild);
                    }
                }
            }
        }

        // A new listener is set on every bind and captures this bind's session and position. Rows
        // with null or empty entries ignore taps.
        holder.headerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (session.getEntries() != null) {
                    if (session.getEntries().size() > 0) {
                        // Closing a row works in place: flagA is cleared, pendingId is set to -1
                        // and the children are removed, with no rebind.
                        if (session.isFlagA()) {
                            session.setFlagA(false);
                            if (workoutActivity != null)
                                workoutActivity.pendingId = -1;
                            else
                                receiveActivity.pendingId = -1;
                            holder.childLayout.removeAllViews();
                        } else {
                            // Opening a row points pendingId at it and rebinds everything, which
                            // collapses the previously open row and builds this one's children.
                            session.setFlagA(true);
                            if (workoutActivity != null)
                                workoutActivity.pendingId = position;
                            else
                                receiveActivity.pendingId = position;
                            notifyDataSetChanged();
                        }
                    }
                }
            }
        });
    }

    @Override
    public HeaderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // context is filled here, before any bind, from whichever activity is non-null.
        context = workoutActivity != null ? workoutActivity : receiveActivity;
        // Passing the parent with attach false gives the row RecyclerView's layout params without
        // adding it twice.
        View layout = inflater.inflate(R.layout.adapter_workout_details_header, parent, false);
        return  new HeaderViewHolder(layout);
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        /**
         * detailsLayout takes the background, headerLayout receives taps, and childLayout holds
         * the generated entry rows.
         */
        LinearLayout detailsLayout, headerLayout, childLayout;
        TextView framePosView,
                chipIdView,
                splitTimeView,
                lapTimeView,
                totalDistanceView,
                totalSpeedView,
                effectiveTrainingView,
                hrValueView,
                hrMinView,
                hrAvgView,
                hrMaxView;

        public HeaderViewHolder(View view) {
            super(view);

            detailsLayout = (LinearLayout) view.findViewById(R.id.linearLayoutDetails);
            headerLayout = view.findViewById(R.id.linearLayoutWorkoutDetailsHeader);
            childLayout = view.findViewById(R.id.linearLayoutWorkoutDetailsChild);
            framePosView = view.findViewById(R.id.textViewFramePos);
            chipIdView = view.findViewById(R.id.textViewChipID);
            splitTimeView = view.findViewById(R.id.textViewSplitTime);
            lapTimeView = view.findViewById(R.id.textViewLapTime);
            totalDistanceView = view.findViewById(R.id.textViewTotalDistance);
            totalSpeedView = view.findViewById(R.id.textViewTotalSpeed);
            effectiveTrainingView = view.findViewById(R.id.textViewEffectiveTraining);
            hrValueView = view.findViewById(R.id.textViewHrValue);
            hrMinView = view.findViewById(R.id.textViewHrMinValue);
            hrAvgView = view.findViewById(R.id.textViewHrAvgValue);
            hrMaxView = view.findViewById(R.id.textViewHrMaxValue);
        }
    }
}
