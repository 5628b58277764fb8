/*
 * Keeps a full-screen live display of swim values up to date across the activity lifecycle.
 * onCreate picks the layout and binds the slot views once, and reads the distance flags and the
 * SessionDetails list from the launching intent. onResume paints the slots from that stored list
 * and then registers the receiver; onPause unregisters it. While registered, each broadcast
 * replaces the stored list and repaints the slots. The broadcast path and onResume use the same
 * per-slot rules, so a change to how one slot is filled has to be made in both places for every
 * mode.
 */
package soldarix.com.soldarix_android.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ch.myfreelap.R;

import soldarix.com.soldarix_android.Classes.FontApplier;
import soldarix.com.soldarix_android.model.SessionDetails;
import soldarix.com.soldarix_android.settings.AppConfig;

import java.util.ArrayList;

/**
 * Full-screen live display with one, two or four slots, chosen by AppConfig.fullScreenLive. Each slot
 * shows a chip label, heart rate, lap time and either distance or position. The values come from a
 * list of SessionDetails passed in the launching intent. The ACTION_DATA_FULL_SCREEN broadcast
 * refreshes them while the activity is in the foreground. Tapping the container closes the
 * activity.
 */
public class WorkoutFullScreenForFxSwimActivity extends Activity implements View.OnClickListener {
    /**
     * Views of the first slot, bound in onCreate in every mode. distanceFirst and posFirst take
     * turns: onCreate makes exactly one of them visible according to distanceSelected, and the
     * fill code writes only to that one.
     */
    private TextView chipIdFirst, hrValueFirst, lapTimeFirst, distanceFirst, posFirst;
    /**
     * Second-slot views, looked up only when fullScreenLive is "2" or "4". In any other mode they
     * stay null, so each use below sits inside a check for one of those two modes.
     */
    private TextView chipIdSecond, hrValueSecond, lapTimeSecond, distanceSecond, posSecond;
    /**
     * Third-slot views, looked up only in mode "4"; every read or write of them is inside a
     * fullScreenLive "4" branch.
     */
    private TextView chipIdThird, hrValueThird, lapTimeThird, distanceThird, posThird;
    /**
     * Fourth-slot views, bound and used under the same mode "4" rule as the third slot.
     */
    private TextView chipIdFourth, hrValueFourth, lapTimeFourth, distanceFourth, posFourth;

    /**
     * distanceSelected picks the distance view over the position view in every slot. distanceMeter
     * picks the metre text (getSummary plus " M") over the yard text (getType plus " YD"). Both
     * keep their false defaults unless the launching intent carries "isDistanceSelected", so by
     * default each slot shows position.
     */
    private boolean distanceSelected = false, distanceMeter = false;
    /**
     * List shared by onCreate, onResume and the receiver. Entry i feeds slot i+1, and entries
     * beyond the slot count of the current mode are never read. The field is replaced wholesale,
     * first from the intent and then by each broadcast, so onResume always repaints from the most
     * recently received list.
     */
    private ArrayList<SessionDetails> framePackets = new ArrayList<>();

    /**
     * Sets the immersive flags on the decor view. It is called only from onCreate before
     * setContentView, and nothing else in this class sets the flags again later.
     */
    private void hideSystemUi() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        // Set the content to appear under the system bars so that the
                        // content doesn't resize when the system bars hide and show.
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        // Hide the nav bar and status bar
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }

    /**
     * broadcast receiver which is for get receive intent
     */
    public final BroadcastReceiver fullScreenReceiver = new BroadcastReceiver() {
        // Runs on the main thread for each matching broadcast. It stores the broadcast's list,
        // recolours the value views of every bound slot and then refills the slots from the new
        // list.
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is read first, but the list below is taken before the action is compared.
            // The filter from buildFilter admits only ACTION_DATA_FULL_SCREEN, so in practice
            // every delivered intent passes the check.
            String action = intent.getAction();
            // The stored list is replaced here, not merged, so slots that have no matching entry
            // in the new list keep whatever text they showed before.
            framePackets = (ArrayList<SessionDetails>) intent.getExtras().
                    getSerializable("listFramePacket");
            // The string must match the one added in buildFilter; if either changes alone,
            // broadcasts stop updating the screen.
            if ("ACTION_DATA_FULL_SCREEN".equals(action)) {
                // Heart rate, lap time, position and distance turn red on every broadcast, and
                // nothing in this class sets another colour. The layout's own colour therefore
                // shows only until the first broadcast arrives, and the onResume fill does not
                // change colours at all.
                hrValueFirst.setTextColor(WorkoutFullScreenForFxSwimActivity.this.getColor(R
                        .color.red));
                lapTimeFirst.setTextColor(WorkoutFullScreenForFxSwimActivity.this.getColor(R.color.red));
                posFirst.setTextColor(WorkoutFullScreenForFxSwimActivity.this.getColor(R.color
                        .red));
                distanceFirst.setTextColor(WorkoutFullScreenForFxSwimActivity.this.getColor(R.color
                        .red));

                // The second slot is coloured only in modes whose layout binds it, matching the
                // lookups in onCreate.
                if (AppConfig.fullScreenLive.equalsIgnoreCase("2") || AppConfig.fullScreenLive.equalsIgnoreCase("4")) {
                hrValueSecond.setTextColor(WorkoutFullScreenForFxSwimActivity.this.getColor(R
                        .color.red));
                lapTimeSecond.setTextColor(WorkoutFullScreenForFxSwimActivity.this.getColor(R.color.
                        red));
                posSecond.setTextColor(WorkoutFullScreenForFxSwimActivity.this.getColor(R.color
                        .red));
                distanceSecond.setTextColor(WorkoutFullScreenForFxSwimActivity.this.getColor(R.color
                        .red));
                }

                // The third and fourth slots are coloured together, because onCreate binds them
                // only in mode "4".
                if (AppConfig.fullScreenLive.equalsIgnoreCase("4")) {
                hrValueThird.setTextColor(WorkoutFullScreenForFxSwimActivity.this.getColor(R
                        .color.red));
                lapTimeThird.setTextColor(WorkoutFullScreenForFxSwimActivity.this.getColor(R.color
                        .red));
                posThird.setTextColor(WorkoutFullScreenForFxSwimActivity.this.getColor(R.color.red));
                distanceThird.setTextColor(WorkoutFullScreenForFxSwimActivity.this.getColor(R.color
                        .red));

                hrValueFourth.setTextColor(WorkoutFullScreenForFxSwimActivity.this.getColor(R
                        .color.red));
                lapTimeFourth.setTextColor(WorkoutFullScreenForFxSwimActivity.this.getColor(R.color
                        .red));
                posFourth.setTextColor(WorkoutFullScreenForFxSwimActivity.this.getColor(R.color
                        .red));
                distanceFourth.setTextColor(WorkoutFullScreenForFxSwimActivity.this.getColor(R
                        .color.red));
                }

                // An empty list skips every fill below, so only the colours change. For a
                // non-empty list, the first slot's label and heart rate are filled before the
                // mode-specific branches, since every mode shows them.
                if (framePackets.size() > 0) {
                    // The label prefers the category and falls back to the tag only when the
                    // category is empty. For example, category "" with tag "A12" shows "A12",
                    // while category "Relay" shows "Relay" whatever the tag holds.
                    if(framePackets.get(0).getCategory().equalsIgnoreCase(""))
                        chipIdFirst.setText(framePackets.get(0).getTag()
                                .toString().trim());
                    else
                        chipIdFirst.setText(framePackets.get(0).getCategory()
                                .toString().trim());
                    // The heart-rate line is the trimmed getStartTime text followed by " BPM", so
                    // "142 " becomes "142 BPM".
                    hrValueFirst.setText(framePackets.get(0).getStartTime().toString().trim() +
                            " BPM");

                    // Single-slot mode fills only entry 0. A subtitle that splits into 2 parts on
                    // ":" (for example "1:05.32") gets the one_swim size. One with 3 parts (for
                    // example "1:02:05.4") gets the smaller one_swim_small size so the longer text
                    // fits. Any other count, such as "45.1" with 1 part, leaves the sizes from the
                    // last update or from the layout.
                    if (AppConfig.fullScreenLive.equalsIgnoreCase("1")) {

                        if (framePackets.get(0).getSubtitle().split(":").length == 2) {
                            // Lap time, distance and position all get the same size, so whichever
                            // of distance or position is visible matches the lap time.
                            lapTimeFirst.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                    getResources().getDimension(R.dimen.lap_time_one_swim));
                            distanceFirst.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                    getResources().getDimension(R.dimen.lap_time_one_swim));
                            posFirst.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                    getResources().getDimension(R.dimen.lap_time_one_swim));
                        } else if (framePackets.get(0).getSubtitle().split(":").length == 3) {
                            lapTimeFirst.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                    getResources().getDimension(R.dimen.lap_time_one_swim_small));
                            distanceFirst.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                    getResources().getDimension(R.dimen.lap_time_one_swim_small));
                            posFirst.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                    getResources().getDimension(R.dimen.lap_time_one_swim_small));
                        }
                        // The text is set after the size, and both come from the same subtitle
                        // string, so the size always corresponds to the displayed value.
                        lapTimeFirst.setText(framePackets.get(0).getSubtitle()
                                .toString().trim());
                        // Only the view made visible in onCreate is written. Metres: summary "250"
                        // becomes "250 M"; yards: type "275" becomes "275 YD". Position: a count
                        // of 0 shows "- -" and a count of 3 shows "3".
                        if (distanceSelected) {
                            if (distanceMeter)
                                distanceFirst.setText(framePackets.get(0).getSummary().toString().trim() + " M");
                            else
                                distanceFirst.setText(framePackets.get(0).getType().toString().trim() + " YD");
                        } else
                            posFirst.setText(framePackets.get(0).getCount() != 0 ? String.valueOf(framePackets.get(0).getCount()) : "- -");
                    }
                    // Two-slot mode uses the same one_swim dimensions as single-slot mode, for
                    // both of its slots.
                    if (AppConfig.fullScreenLive.equalsIgnoreCase("2")) {

                        if (framePackets.get(0).getSubtitle().split(":").length == 2) {
                            lapTimeFirst.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                    getResources().getDimension(R.dimen.lap_time_one_swim));
                            distanceFirst.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                    getResources().getDimension(R.dimen.lap_time_one_swim));
                            posFirst.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                    getResources().getDimension(R.dimen.lap_time_one_swim));
                        } else if (framePackets.get(0).getSubtitle().split(":").length == 3) {
                            lapTimeFirst.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                    getResources().getDimension(R.dimen.lap_time_one_swim_small));
                            distanceFirst.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                    getResources().getDimension(R.dimen.lap_time_one_swim_small));
                            posFirst.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                    getResources().getDimension(R.dimen.lap_time_one_swim_small));
                        }
                        lapTimeFirst.setText(framePackets.get(0).getSubtitle()
                                .toString().trim());
                        if (distanceSelected) {
                            if (distanceMeter)
                                distanceFirst.setText(framePackets.get(0).getSummary().toString().trim() + " M");
                            else
                                distanceFirst.setText(framePackets.get(0).getType().toString().trim() + " YD");
                        } else
                            posFirst.setText(framePackets.get(0).getCount() != 0 ? String.valueOf(framePackets.get(0).getCount()) : "- -");

                        // The second slot is filled only when the list has at least two entries.
                        // With a single entry the second slot keeps its earlier text, or the
                        // layout's text if it was never filled.
                        if (framePackets.size() > 1) {
                            // Same size rule as the first slot, applied to entry 1's own subtitle,
                            // so the two slots can end up at different sizes.
                            if (framePackets.get(1).getSubtitle().split(":").length == 2) {
                                lapTimeSecond.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                        getResources().getDimension(R.dimen.lap_time_one_swim));
                                distanceSecond.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                        getResources().getDimension(R.dimen.lap_time_one_swim));
                                posSecond.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                        getResources().getDimension(R.dimen.lap_time_one_swim));
                            } else if (framePackets.get(1).getSubtitle().split(":").length == 3) {
                                lapTimeSecond.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                        getResources().getDimension(R.dimen.lap_time_one_swim_small));
                                distanceSecond.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                        getResources().getDimension(R.dimen.lap_time_one_swim_small));
                                posSecond.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                        getResources().getDimension(R.dimen.lap_time_one_swim_small));
                            }
                            lapTimeSecond.setText(framePackets.get(1).getSubtitle()
                                    .toString().trim());
                            // distanceSelected and distanceMeter are shared by all slots, so every
                            // slot shows the same kind of value in the same unit.
                            if (distanceSelected) {
                                if (distanceMeter)
                                    distanceSecond.setText(framePackets.get(1).getSummary().toString().trim() + " M");
                                else
                                    distanceSecond.setText(framePackets.get(1).getType().toString().trim() + " YD");
                            } else
                                posSecond.setText(framePackets.get(1).getCount() != 0 ? String.valueOf(framePackets.get(1).getCount()) : "- -");

                            // The second slot's label and heart rate are written after its values;
                            // each write touches a different view, so the order does not change
                            // the result.
                            if(framePackets.get(1).getCategory().equalsIgnoreCase(""))
                                chipIdSecond.setText(framePackets.get(1).getTag()
                                        .toString().trim());
                            else
                                chipIdSecond.setText(framePackets.get(1).getCategory()
                                        .toString().trim());
                            // Same " BPM" suffix rule as the first slot, using entry 1.
                            hrValueSecond.setText(framePackets.get(1).getStartTime().toString().trim() +
                                    " BPM");
                        }
                    }
                    // Four-slot mode switches every slot to the four_swim dimensions, which apply
                    // to the smaller quarter-screen cells of that layout.
                    if (AppConfig.fullScreenLive.equalsIgnoreCase("4")) {

                        // Entry 0 again chooses between the normal and the small four_swim size by
                        // counting ":"-separated parts: 2 gives the normal size, 3 gives the small
                        // one, and any other count keeps the previous size.
                        if (framePackets.get(0).getSubtitle().split(":").length == 2) {
                            lapTimeFirst.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                    getResources().getDimension(R.dimen.lap_time_four_swim));
                            distanceFirst.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                    getResources().getDimension(R.dimen.lap_time_four_swim));
                            posFirst.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                    getResources().getDimension(R.dimen.lap_time_four_swim));
                        } else if (framePackets.get(0).getSubtitle().split(":").length == 3) {
                            lapTimeFirst.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                    getResources().getDimension(R.dimen.lap_time_four_swim_small));
                            distanceFirst.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                    getResources().getDimension(R.dimen.lap_time_four_swim_small));
                            posFirst.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                    getResources().getDimension(R.dimen.lap_time_four_swim_small));
                        }
                        lapTimeFirst.setText(framePackets.get(0).getSubtitle()
                                .toString().trim());
                        // Entry 0's distance or position follows the same unit and "- -" rules as
                        // in the other modes.
                        if (distanceSelected) {
                            if (distanceMeter)
                                distanceFirst.setText(framePackets.get(0).getSummary().toString().trim() + " M");
                            else
                                distanceFirst.setText(framePackets.get(0).getType().toString().trim() + " YD");
                        } else
                            posFirst.setText(framePackets.get(0).getCount() != 0 ? String.valueOf(framePackets.get(0).getCount()) : "- -");

                        // Each further slot is guarded by its own size check, so a list of 3 fills
                        // slots one to three and leaves the fourth as it was.
                        if (framePackets.size() > 1) {
                            if (framePackets.get(1).getSubtitle().split(":").length == 2) {
                                lapTimeSecond.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                        getResources().getDimension(R.dimen.lap_time_four_swim));
                                distanceSecond.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                        getResources().getDimension(R.dimen.lap_time_four_swim));
                                posSecond.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                        getResources().getDimension(R.dimen.lap_time_four_swim));
                            } else if (framePackets.get(1).getSubtitle().split(":").length == 3) {
                                lapTimeSecond.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                        getResources().getDimension(R.dimen.lap_time_four_swim_small));
                                distanceSecond.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                        getResources().getDimension(R.dimen.lap_time_four_swim_small));
                                posSecond.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                        getResources().getDimension(R.dimen.lap_time_four_swim_small));
                            }
                            lapTimeSecond.setText(framePackets.get(1).getSubtitle()
                                    .toString().trim());
                            // Entry 1 picks distance or position exactly as entry 0 does.
                            if (distanceSelected) {
                                if (distanceMeter)
                                    distanceSecond.setText(framePackets.get(1).getSummary().toString().trim() + " M");
                                else
                                    distanceSecond.setText(framePackets.get(1).getType().toString().trim() + " YD");
                            } else
                                posSecond.setText(framePackets.get(1).getCount() != 0 ? String.valueOf(framePackets.get(1).getCount()) : "- -");

                            // Same category-then-tag label rule as the other slots.
                            if(framePackets.get(1).getCategory().equalsIgnoreCase(""))
                                chipIdSecond.setText(framePackets.get(1).getTag()
                                        .toString().trim());
                            else
                                chipIdSecond.setText(framePackets.get(1).getCategory()
                                        .toString().trim());
                            hrValueSecond.setText(framePackets.get(1).getStartTime().toString().trim() +
                                    " BPM");
                        }
                        // The third slot needs at least three entries; it reads only entry 2.
                        if (framePackets.size() > 2) {
                            // The size choice is made per entry, so a 3-part lap time in slot
                            // three shrinks only that slot's text.
                            if (framePackets.get(2).getSubtitle().split(":").length == 2) {
                                lapTimeThird.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                        getResources().getDimension(R.dimen.lap_time_four_swim));
                                distanceThird.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                        getResources().getDimension(R.dimen.lap_time_four_swim));
                                posThird.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                        getResources().getDimension(R.dimen.lap_time_four_swim));
                            } else if (framePackets.get(2).getSubtitle().split(":").length== 3) {
                                lapTimeThird.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                        getResources().getDimension(R.dimen.lap_time_four_swim_small));
                                distanceThird.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                        getResources().getDimension(R.dimen.lap_time_four_swim_small));
                                posThird.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                        getResources().getDimension(R.dimen.lap_time_four_swim_small));
                            }
                            lapTimeThird.setText(framePackets.get(2).getSubtitle()
                                    .toString().trim());
                            // Entry 2's distance or position uses the same shared flags as the
                            // other slots.
                            if (distanceSelected) {
                                if (distanceMeter)
                                    distanceThird.setText(framePackets.get(2).getSummary().toString().trim() + " M");
                                else
                                    distanceThird.setText(framePackets.get(2).getType().toString().trim() + " YD");
                            } else
                                posThird.setText(framePackets.get(2).getCount() != 0 ? String.valueOf(framePackets.get(2).getCount()) : "- -");

                            // Entry 2's label falls back to its tag when its category is empty.
                            if(framePackets.get(2).getCategory().equalsIgnoreCase(""))
                                chipIdThird.setText(framePackets.get(2).getTag()
                                        .toString().trim());
                            else
                                chipIdThird.setText(framePackets.get(2).getCategory()
                                        .toString().trim());
                            hrValueThird.setText(framePackets.get(2).getStartTime().toString().trim() +
                                    " BPM");
                        }
                        // The fourth slot needs at least four entries and reads entry 3; a fifth
                        // or later entry is never shown.
                        if (framePackets.size() > 3) {
                            // Entry 3's lap-time size follows the same 2-part and 3-part rule.
                            if (framePackets.get(3).getSubtitle().split(":").length == 2) {
                                lapTimeFourth.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                        getResources().getDimension(R.dimen.lap_time_four_swim));
                                distanceFourth.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                        getResources().getDimension(R.dimen.lap_time_four_swim));
                                posFourth.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                        getResources().getDimension(R.dimen.lap_time_four_swim));
                            } else if (framePackets.get(3).getSubtitle().split(":").length == 3) {
                                lapTimeFourth.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                        getResources().getDimension(R.dimen.lap_time_four_swim_small));
                                distanceFourth.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                        getResources().getDimension(R.dimen.lap_time_four_swim_small));
                                posFourth.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                        getResources().getDimension(R.dimen.lap_time_four_swim_small));
                            }
                            lapTimeFourth.setText(framePackets.get(3).getSubtitle()
                                    .toString().trim());
                            // Entry 3's distance or position follows the same unit and "- -"
                            // rules.
                            if (distanceSelected) {
                                if (distanceMeter)
                                    distanceFourth.setText(framePackets.get(3).getSummary().toString().trim() + " M");
                                else
                                    distanceFourth.setText(framePackets.get(3).getType().toString().trim() + " YD");
                            } else
                                posFourth.setText(framePackets.get(3).getCount() != 0 ? String.valueOf(framePackets.get(3).getCount()) : "- -");

                            // The last slot's label is chosen by the same category-or-tag rule as
                            // the others.
                            if(framePackets.get(3).getCategory().equalsIgnoreCase(""))
                                chipIdFourth.setText(framePackets.get(3).getTag()
                                        .toString().trim());
                            else
                                chipIdFourth.setText(framePackets.get(3).getCategory()
                                        .toString().trim());
                            // This is the last write of a broadcast update. Nothing here schedules
                            // another refresh; the next repaint happens only when the next
                            // broadcast arrives or the activity resumes.
                            hrValueFourth.setText(framePackets.get(3).getStartTime().toString().trim() +
                                    " BPM");
                        }
                    }
                }
            }
        }
    };

    /**
     * The filter holds a single action and is built fresh each time onResume registers the
     * receiver. It is static, so it can be built without an instance of the activity.
     */
    public static IntentFilter buildFilter() {
        IntentFilter intentFilter = new IntentFilter();
        // This must stay equal to the string onReceive compares against, or no update reaches the
        // display.
        intentFilter.addAction("ACTION_DATA_FULL_SCREEN");
        return intentFilter;
    }

    /**
     * method will invoke on click of view
     * @param view clicked view
     */
    @Override
    public void onClick(View view) {
        // The listener is attached only to the full-screen container in onCreate, so this check
        // matches the only view that reports clicks here. Any tap on it closes the screen and
        // returns to the activity below.
        if (view.getId() == R.id.linearLayoutFullScreen)
            finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The system UI flags are set before the content view exists. They apply to the decor
        // view, which already exists at this point.
        super.onCreate(savedInstanceState);
        hideSystemUi();
        // "1" selects the single-slot layout and "2" the two-slot layout; any other value, "4"
        // included, selects the four-slot layout. The view lookups below assume these layouts
        // contain the slot ids they look up.
        setContentView(AppConfig.fullScreenLive.equalsIgnoreCase("1") ? R.layout.activity_live_fullscreen_fxswim_one : AppConfig.fullScreenLive.equalsIgnoreCase("2") ? R.layout.activity_live_fullscreen_fxswim_two : R.layout.activity_live_fullscreen_fxswim_four);
        // getRootView climbs from the content frame to the window's top view. FontApplier
        // therefore receives the whole view hierarchy, and the call has to follow setContentView
        // so the slot views already exist.
        ViewGroup viewGroup = findViewById(android.R.id.content);
        viewGroup = (ViewGroup) viewGroup.getRootView();
        FontApplier fontApplier = new FontApplier(getAssets(), "Roboto-Bold.ttf");
        fontApplier.applyFont(viewGroup);

        // The unit flag is read only inside this branch, so an intent that carries
        // "isDistanceMeter" without "isDistanceSelected" leaves both flags false.
        if (getIntent().hasExtra("isDistanceSelected")) {
            distanceSelected = getIntent().getBooleanExtra("isDistanceSelected", false);
            distanceMeter = getIntent().getBooleanExtra("isDistanceMeter", false);
        }

        // The list is read from the "listFramePacket" extra (the key the details screen and its
        // broadcasts use) when the intent carries it. Without it framePackets stays null, which is
        // why onResume checks framePackets for null before using it.
        if (getIntent().hasExtra("listFramePacket"))
            framePackets = (ArrayList<SessionDetails>) getIntent().getExtras().getSerializable("listFramePacket");

        // The container is kept only to attach the click listener at the end of onCreate.
        LinearLayout linearLayout = findViewById(R.id.linearLayoutFullScreen);
        // The first-slot views are bound unconditionally because every layout variant has a first
        // slot.
        chipIdFirst = findViewById(R.id.textViewChipIdInitialFirst);
        hrValueFirst = findViewById(R.id.textViewHrValueFirst);
        lapTimeFirst = findViewById(R.id.textViewLapTimeFirst);
        distanceFirst = findViewById(R.id.textViewDistanceFirst);
        posFirst = findViewById(R.id.textViewPosFirst);

        // Exactly one of distance and position is visible. The fill code writes only the visible
        // one, so the hidden view keeps its layout text.
        if (distanceSelected) {
            distanceFirst.setVisibility(View.VISIBLE);
            posFirst.setVisibility(View.GONE);
        } else {
            distanceFirst.setVisibility(View.GONE);
            posFirst.setVisibility(View.VISIBLE);
        }

        // The second-slot lookups and the visibility toggle happen only in modes whose layout has
        // a second slot. The toggle mirrors the first slot's, with the branches written in the
        // opposite order.
        if (AppConfig.fullScreenLive.equalsIgnoreCase("2")) {
            chipIdSecond = findViewById(R.id.textViewChipIdInitialSecond);
            hrValueSecond = findViewById(R.id.textViewHrValueSecond);
            lapTimeSecond = findViewById(R.id.textViewLapTimeSecond);
            distanceSecond = findViewById(R.id.textViewDistanceSecond);
            posSecond = findViewById(R.id.textViewPosSecond);

            if (!distanceSelected) {
                distanceSecond.setVisibility(View.GONE);
                posSecond.setVisibility(View.VISIBLE);
            } else {
                distanceSecond.setVisibility(View.VISIBLE);
                posSecond.setVisibility(View.GONE);
            }
        } else if (AppConfig.fullScreenLive.equalsIgnoreCase("4")) {
            // Mode "4" binds slots two to four together, so all twelve references are non-null
            // together in this mode.
            chipIdSecond = findViewById(R.id.textViewChipIdInitialSecond);
            hrValueSecond = findViewById(R.id.textViewHrValueSecond);
            lapTimeSecond = findViewById(R.id.textViewLapTimeSecond);
            distanceSecond = findViewById(R.id.textViewDistanceSecond);
            posSecond = findViewById(R.id.textViewPosSecond);

            chipIdThird = findViewById(R.id.textViewChipIdInitialThird);
            hrValueThird = findViewById(R.id.textViewHrValueThird);
            lapTimeThird = findViewById(R.id.textViewLapTimeThird);
            distanceThird = findViewById(R.id.textViewDistanceThird);
            posThird = findViewById(R.id.textViewPosThird);

            chipIdFourth = findViewById(R.id.textViewChipIdInitialFourth);
            hrValueFourth = findViewById(R.id.textViewHrValueFourth);
            lapTimeFourth = findViewById(R.id.textViewLapTimeFourth);
            distanceFourth = findViewById(R.id.textViewDistanceFourth);
            posFourth = findViewById(R.id.textViewPosFourth);

            // The same distance-or-position choice is applied to slots two to four, keeping every
            // slot consistent with the first.
            if (!distanceSelected) {
                distanceSecond.setVisibility(View.GONE);
                distanceThird.setVisibility(View.GONE);
                distanceFourth.setVisibility(View.GONE);

                posSecond.setVisibility(View.VISIBLE);
                posThird.setVisibility(View.VISIBLE);
                posFourth.setVisibility(View.VISIBLE);
            } else {
                distanceSecond.setVisibility(View.VISIBLE);
                distanceThird.setVisibility(View.VISIBLE);
                distanceFourth.setVisibility(View.VISIBLE);

                posSecond.setVisibility(View.GONE);
                posThird.setVisibility(View.GONE);
                posFourth.setVisibility(View.GONE);
            }
        }
        // Registered last, after every view is bound, so a tap can only finish an activity whose
        // views are in place.
        linearLayout.setOnClickListener(this);

    }

    /**
     * onPause unRegister receiver
     */
    @Override
    protected void onPause() {
        // Unregistering here pairs with the registration at the end of onResume, so the receiver
        // is registered only while the activity is resumed. Broadcasts sent while paused are not
        // delivered to it, and onResume repaints from the last stored list instead.
        super.onPause();
        unregisterReceiver(fullScreenReceiver);
    }


    /**
     * onResume register receiver
     */
    @Override
    protected void onResume() {
        super.onResume();
        // onResume repaints from whatever list is stored: the one from the intent on the first
        // resume, or the last broadcast's list after a pause. It uses the same per-slot rules as
        // the receiver but leaves colours alone.
        if (framePackets != null && framePackets.size() > 0) {
            // Same category-then-tag rule for the first slot's label as in the receiver.
            if(framePackets.get(0).getCategory().equalsIgnoreCase(""))
                chipIdFirst.setText(framePackets.get(0).getTag()
                        .toString().trim());
            else
                chipIdFirst.setText(framePackets.get(0).getCategory()
                        .toString().trim());
            // The first slot's heart rate is written in every mode, before the mode branches.
            hrValueFirst.setText(framePackets.get(0).getStartTime().toString().trim() + " BPM");

            // Single-slot mode sizes and fills only entry 0, using the one_swim dimensions. With a
            // 2-part subtitle like "0:58.20" it gets the normal size; with a 3-part one like
            // "1:00:58.2" it gets the small size.
            if (AppConfig.fullScreenLive.equalsIgnoreCase("1")) {
                if (framePackets.get(0).getSubtitle().split(":").length == 2) {
                    lapTimeFirst.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            getResources().getDimension(R.dimen.lap_time_one_swim));
                    distanceFirst.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            getResources().getDimension(R.dimen.lap_time_one_swim));
                    posFirst.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            getResources().getDimension(R.dimen.lap_time_one_swim));
                } else if (framePackets.get(0).getSubtitle().split(":").length == 3) {
                    lapTimeFirst.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            getResources().getDimension(R.dimen.lap_time_one_swim_small));
                    distanceFirst.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            getResources().getDimension(R.dimen.lap_time_one_swim_small));
                    posFirst.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            getResources().getDimension(R.dimen.lap_time_one_swim_small));
                }
                lapTimeFirst.setText(framePackets.get(0).getSubtitle().toString().trim());
                // The flags set in onCreate decide which view receives text: metres from
                // getSummary, yards from getType, or the count with "- -" for 0.
                if (distanceSelected) {
                    if (distanceMeter)
                        distanceFirst.setText(framePackets.get(0).
                                getSummary().toString().trim() + " M");
                    else
                        distanceFirst.setText(framePackets.get(0).
                                getType().toString().trim() + " YD");
                } else
                    posFirst.setText(framePackets.get(0).getCount() != 0 ?
                            String.valueOf(framePackets.get(0).getCount()) : "- -");
            }

            // Two-slot mode repeats the first-slot fill and then, if a second entry exists, fills
            // the second slot with the same one_swim sizes.
            if (AppConfig.fullScreenLive.equalsIgnoreCase("2")) {
                if (framePackets.get(0).getSubtitle().split(":").length == 2) {
                    lapTimeFirst.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            getResources().getDimension(R.dimen.lap_time_one_swim));
                    distanceFirst.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            getResources().getDimension(R.dimen.lap_time_one_swim));
                    posFirst.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            getResources().getDimension(R.dimen.lap_time_one_swim));
                } else if (framePackets.get(0).getSubtitle().split(":").length == 3) {
                    lapTimeFirst.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            getResources().getDimension(R.dimen.lap_time_one_swim_small));
                    distanceFirst.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            getResources().getDimension(R.dimen.lap_time_one_swim_small));
                    posFirst.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            getResources().getDimension(R.dimen.lap_time_one_swim_small));
                }
                lapTimeFirst.setText(framePackets.get(0).getSubtitle().toString().trim());
                if (distanceSelected) {
                    if (distanceMeter)
                        distanceFirst.setText(framePackets.get(0).
                                getSummary().toString().trim() + " M");
                    else
                        distanceFirst.setText(framePackets.get(0).
                                getType().toString().trim() + " YD");
                } else
                    posFirst.setText(framePackets.get(0).getCount() != 0 ?
                            String.valueOf(framePackets.get(0).getCount()) : "- -");

                // With a single-entry list, the second slot keeps the text from the layout or from
                // an earlier update.
                if (framePackets.size() > 1) {
                    if (framePackets.get(1).getSubtitle().split(":").length == 2) {
                        lapTimeSecond.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                getResources().getDimension(R.dimen.lap_time_one_swim));
                        distanceSecond.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                getResources().getDimension(R.dimen.lap_time_one_swim));
                        posSecond.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                getResources().getDimension(R.dimen.lap_time_one_swim));
                    } else if (framePackets.get(1).getSubtitle().split(":").length == 3) {
                        lapTimeSecond.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                getResources().getDimension(R.dimen.lap_time_one_swim_small));
                        distanceSecond.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                getResources().getDimension(R.dimen.lap_time_one_swim_small));
                        posSecond.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                getResources().getDimension(R.dimen.lap_time_one_swim_small));
                    }
                    lapTimeSecond.setText(framePackets.get(1).getSubtitle().toString().trim());
                    if (distanceSelected) {
                        if (distanceMeter)
                            distanceSecond.setText(framePackets.get(1).
                                    getSummary().toString().trim() + " M");
                        else
                            distanceSecond.setText(framePackets.get(1).
                                    getType().toString().trim() + " YD");
                    } else
                        posSecond.setText(framePackets.get(1).getCount() != 0 ?
                                String.valueOf(framePackets.get(1).getCount()) : "- -");

                    // The second label prefers entry 1's category and falls back to its tag when
                    // the category is empty.
                    if(framePackets.get(1).getCategory().equalsIgnoreCase(""))
                        chipIdSecond.setText(framePackets.get(1).getTag()
                                .toString().trim());
                    else
                        chipIdSecond.setText(framePackets.get(1).getCategory()
                                .toString().trim());
                    hrValueSecond.setText(framePackets.get(1).getStartTime().toString().trim() +
                            " BPM");
                }
            }
            // Four-slot mode uses the four_swim dimensions for every slot it fills.
            if (AppConfig.fullScreenLive.equalsIgnoreCase("4")) {
                if (framePackets.get(0).getSubtitle().split(":").length == 2) {
                    lapTimeFirst.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            getResources().getDimension(R.dimen.lap_time_four_swim));
                    distanceFirst.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            getResources().getDimension(R.dimen.lap_time_four_swim));
                    posFirst.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            getResources().getDimension(R.dimen.lap_time_four_swim));
                } else if (framePackets.get(0).getSubtitle().split(":").length == 3) {
                    lapTimeFirst.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            getResources().getDimension(R.dimen.lap_time_four_swim_small));
                    distanceFirst.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            getResources().getDimension(R.dimen.lap_time_four_swim_small));
                    posFirst.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            getResources().getDimension(R.dimen.lap_time_four_swim_small));
                }
                lapTimeFirst.setText(framePackets.get(0).getSubtitle().toString().trim());
                if (distanceSelected) {
                    if (distanceMeter)
                        distanceFirst.setText(framePackets.get(0).
                                getSummary().toString().trim() + " M");
                    else
                        distanceFirst.setText(framePackets.get(0).
                                getType().toString().trim() + " YD");
                } else
                    posFirst.setText(framePackets.get(0).getCount() != 0 ?
                            String.valueOf(framePackets.get(0).getCount()) : "- -");

                // Entry 1 fills slot two only when present; each later slot checks the list size
                // on its own.
                if (framePackets.size() > 1) {
                    if (framePackets.get(1).getSubtitle().split(":").length == 2) {
                        lapTimeSecond.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                getResources().getDimension(R.dimen.lap_time_four_swim));
                        distanceSecond.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                getResources().getDimension(R.dimen.lap_time_four_swim));
                        posSecond.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                getResources().getDimension(R.dimen.lap_time_four_swim));
                    } else if (framePackets.get(1).getSubtitle().split(":").length == 3) {
                        lapTimeSecond.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                getResources().getDimension(R.dimen.lap_time_four_swim_small));
                        distanceSecond.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                getResources().getDimension(R.dimen.lap_time_four_swim_small));
                        posSecond.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                getResources().getDimension(R.dimen.lap_time_four_swim_small));
                    }
                    lapTimeSecond.setText(framePackets.get(1).getSubtitle().toString().trim());
                    if (distanceSelected) {
                        if (distanceMeter)
                            distanceSecond.setText(framePackets.get(1).
                                    getSummary().toString().trim() + " M");
                        else
                            distanceSecond.setText(framePackets.get(1).
                                    getType().toString().trim() + " YD");
                    } else {
                        // Count 0 shows "- -" rather than "0", the same rule as every other slot.
                        posSecond.setText(framePackets.get(1).getCount() != 0 ?
                                String.valueOf(framePackets.get(1).getCount()) : "- -");
                    }

                    if(framePackets.get(1).getCategory().equalsIgnoreCase(""))
                        chipIdSecond.setText(framePackets.get(1).getTag()
                                .toString().trim());
                    else
                        chipIdSecond.setText(framePackets.get(1).getCategory()
                                .toString().trim());
                    hrValueSecond.setText(framePackets.get(1).getStartTime().toString().trim() +
                            " BPM");
                }
                // The third slot reads entry 2 and needs a list of at least three entries.
                if (framePackets.size() > 2) {
                    if (framePackets.get(2).getSubtitle().split(":").length == 2) {
                        lapTimeThird.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                getResources().getDimension(R.dimen.lap_time_four_swim));
                        distanceThird.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                getResources().getDimension(R.dimen.lap_time_four_swim));
                        posThird.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                getResources().getDimension(R.dimen.lap_time_four_swim));
                    } else if (framePackets.get(2).getSubtitle().split(":").length == 3) {
                        lapTimeThird.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                getResources().getDimension(R.dimen.lap_time_four_swim_small));
                        distanceThird.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                getResources().getDimension(R.dimen.lap_time_four_swim_small));
                        posThird.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                getResources().getDimension(R.dimen.lap_time_four_swim_small));
                    }
                    lapTimeThird.setText(framePackets.get(2).getSubtitle().toString().trim());
                    if (distanceSelected) {
                        if (distanceMeter)
                            distanceThird.setText(framePackets.get(2).
                                    getSummary().toString().trim() + " M");
                        else
                            distanceThird.setText(framePackets.get(2).
                                    getType().toString().trim() + " YD");
                    } else
                        posThird.setText(framePackets.get(2).getCount() != 0 ?
                                String.valueOf(framePackets.get(2).getCount()) : "- -");

                    // Entry 2's label falls back to its tag when its category is empty.
                    if(framePackets.get(2).getCategory().equalsIgnoreCase(""))
                        chipIdThird.setText(framePackets.get(2).getTag()
                                .toString().trim());
                    else
                        chipIdThird.setText(framePackets.get(2).getCategory()
                                .toString().trim());
                    hrValueThird.setText(framePackets.get(2).getStartTime().toString().trim() +
                            " BPM");
                }
                // The fourth slot reads entry 3; entries after it are ignored in every mode.
                if (framePackets.size() > 3) {
                    if (framePackets.get(3).getSubtitle().split(":").length == 2) {
                        lapTimeFourth.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                getResources().getDimension(R.dimen.lap_time_four_swim));
                        distanceFourth.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                getResources().getDimension(R.dimen.lap_time_four_swim));
                        posFourth.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                getResources().getDimension(R.dimen.lap_time_four_swim));
                    } else if (framePackets.get(3).getSubtitle().split(":").length == 3) {
                        lapTimeFourth.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                getResources().getDimension(R.dimen.lap_time_four_swim_small));
                        distanceFourth.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                getResources().getDimension(R.dimen.lap_time_four_swim_small));
                        posFourth.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                getResources().getDimension(R.dimen.lap_time_four_swim_small));
                    }
                    lapTimeFourth.setText(framePackets.get(3).getSubtitle().toString().trim());
                    if (distanceSelected) {
                        if (distanceMeter)
                            distanceFourth.setText(framePackets.get(3).
                                    getSummary().toString().trim() + " M");
                        else
                            distanceFourth.setText(framePackets.get(3).
                                    getType().toString().trim() + " YD");
                    } else
                        posFourth.setText(framePackets.get(3).getCount() != 0 ?
                                String.valueOf(framePackets.get(3).getCount()) : "- -");

                    // The last slot's label follows the same category-or-tag choice.
                    if(framePackets.get(3).getCategory().equalsIgnoreCase(""))
                        chipIdFourth.setText(framePackets.get(3).getTag()
                                .toString().trim());
                    else
                        chipIdFourth.setText(framePackets.get(3).getCategory()
                                .toString().trim());
                    hrValueFourth.setText(framePackets.get(3).getStartTime().toString().trim() +
                            " BPM");
                }
            }
        }
        // The receiver is registered only after the slots are painted, so the first broadcast
        // lands on filled views. On API 33 and later the flag overload is used, and
        // RECEIVER_NOT_EXPORTED stops broadcasts from other apps from reaching this receiver;
        // older versions use the overload without flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(fullScreenReceiver, buildFilter(), Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(fullScreenReceiver, buildFilter());
    }

}
