/*
 * Displays live swim data for up to four athletes on an immersive full-screen page, choosing a
 * one-, two- or four-row layout from AppConfig.fullScreenLive. onCreate reads the starting lap
 * list and the display options from the launching intent, then binds the row views for the chosen
 * mode. onResume draws the list and, only when the Connected extra was true, registers
 * dataReceiver; onPause unregisters it under the same condition. Each ACTION_DATA_AVAILABLE
 * broadcast replaces the list, colours the row named by LapProcessor.changedIndex red or black
 * according to LapProcessor.changed, and redraws the rows. The mode string, the two distance flags
 * and the row view fields are shared by all three paths, and rows beyond the first are only
 * written in the modes where onCreate bound them. A tap anywhere on the root layout closes the
 * screen.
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
import soldarix.com.soldarix_android.Classes.LapProcessor;
import soldarix.com.soldarix_android.settings.AppConfig;
import soldarix.com.soldarix_android.model.SessionDetails;

import java.util.ArrayList;

/**
 * Shows FX Swim live data full screen: chip id, HR, lap time and distance or position
 * for one, two or four rows depending on the selected mode.
 */
public class FullScreenForFxSwimActivity extends Activity implements View.OnClickListener {


    /**
     * Row one's views are bound in every mode, because each of the three layouts has them and all
     * drawing paths write row one first.
     */
    private TextView chipIdFirst, hrFirst, lapTimeFirst, distanceFirst, posFirst;
    /**
     * Rows two to four are bound only when the mode is "2" (row two) or "4" (rows two to four), so
     * in mode "1" or any other mode value these fields stay null. Every write to them in onResume
     * and in the receiver sits behind the same mode check, which keeps those writes off unbound
     * fields.
     */
    private TextView chipIdSecond, hrSecond, lapTimeSecond, distanceSecond, posSecond;
    private TextView chipIdThird, hrThird, lapTimeThird, distanceThird, posThird;
    private TextView chipIdFourth, hrFourth, lapTimeFourth, distanceFourth, posFourth;
    /**
     * Read once from the Connected extra in onCreate and never changed afterwards, so onResume's
     * register and onPause's unregister always see the same value and stay paired.
     */
    private boolean connected = false;
    /**
     * Both default to false and are only read from the intent when the isDistanceSelected extra
     * exists. distanceSelected picks the distance cell over the position cell in every row;
     * distanceInMeters picks the summary field with " M" over the type field with " YD".
     */
    private boolean distanceSelected = false, distanceInMeters = false;
    /**
     * Must match the action added in dataAvailableFilter, because onReceive only recolours and
     * redraws when the incoming action equals this string.
     */
    private String dataAction =
            "com.example.bluetooth.le.ACTION_DATA_AVAILABLE";
    /**
     * Starts empty so onResume's size check skips drawing when the intent carries no list. It is
     * replaced wholesale from the intent in onCreate and from each broadcast in onReceive, never
     * edited in place; entries 0 to 3 feed rows one to four, and later entries are never shown.
     */
    private ArrayList<SessionDetails> laps = new ArrayList<>();

    /**
     * Builds the filter onResume uses to register dataReceiver; being public and static, it can be
     * called without an instance. The action string is written out here instead of being read from
     * dataAction, so the two must be changed together or no update will ever be redrawn.
     */
    public static IntentFilter dataAvailableFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
        return intentFilter;
    }

    /**
     * Puts the window into immersive full screen: the HIDE_NAVIGATION and FULLSCREEN flags remove
     * the navigation and status bars, the LAYOUT flags lay the content out as if the bars were
     * already gone so it does not shift when they come and go, and IMMERSIVE keeps them hidden
     * until the user swipes in from an edge.
     */
    private void hideSystemUi() {
        // Hide the nav bar and status bar
        int flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        // The flags go on the decor view, which setContentView keeps, so calling this before the
        // layout is attached still works. onWindowFocusChanged reapplies them each time the window
        // regains focus, since revealing the bars can clear them.
        getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    /**
     * Closes the full screen view on tap
     */
    @Override
    public void onClick(View v) {
        // Only taps that reach the root layout arrive here, because onCreate registers this
        // listener on that layout alone; any other id falls through the switch and does nothing.
        switch (v.getId()) {
            case R.id.linearLayoutFullScreen:
                // Finishing runs onPause first, which removes the receiver when connected, so no
                // broadcast reaches the closing screen.
                this.finish();
                break;
        }
    }

    /**
     * Bind all elements with xml id and set all fonts
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView so the bars are already hidden when the first layout pass
        // runs.
        hideSystemUi();
        // Modes "1" and "2" pick the one- and two-row layouts; every other value, "4" included,
        // loads the four-row layout. For example a value of "3" would show four rows, but only row
        // one would be bound below and filled later.
        if (AppConfig.fullScreenLive.equalsIgnoreCase("1")) {
            setContentView(R.layout.activity_live_fullscreen_fxswim_one);
        } else if (AppConfig.fullScreenLive.equalsIgnoreCase("2")) {
            setContentView(R.layout.activity_live_fullscreen_fxswim_two);
        } else {
            setContentView(R.layout.activity_live_fullscreen_fxswim_four);
        }
        // The window's top view is handed to FontApplier so it gets the whole inflated layout
        // rather than only the content frame; the typeface is named by its file name and read
        // through this activity's AssetManager.
        ViewGroup root = (ViewGroup) findViewById(android.R.id.content).getRootView();
        FontApplier applier = new FontApplier(this.getAssets(), "Roboto-Bold.ttf");
        applier.applyFont(root);
        // Defaults to false when absent, in which case no receiver is ever registered and the
        // screen only shows the list it was started with.
        connected = getIntent().getBooleanExtra("Connected", false);
        // The meters flag is read only together with the selection flag, so an intent carrying
        // isDistanceMeter alone leaves both false and the rows show positions.
        if (getIntent().hasExtra("isDistanceSelected")) {
            distanceSelected = getIntent().getBooleanExtra("isDistanceSelected", false);
            distanceInMeters = getIntent().getBooleanExtra("isDistanceMeter", false);
        }
        // Without this extra laps stays the empty list and onResume draws nothing, leaving
        // whatever text the layout itself provides.
        if (getIntent().hasExtra("listFullScreen")) {
            // Unchecked cast: the sender must store an ArrayList under this key, or this line
            // throws ClassCastException. Because generics are erased, entries that are not
            // SessionDetails would only fail later, when onResume reads them.
            laps = (ArrayList<SessionDetails>) getIntent().getExtras().getSerializable("listFullScreen");
        }
        // Looked up in every layout variant, so all three layouts must contain this id; it becomes
        // the tap-to-close target at the end of this method.
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearLayoutFullScreen);
        chipIdFirst = (TextView) findViewById(R.id.textViewChipIdInitialFirst);
        hrFirst = (TextView) findViewById(R.id.textViewHrValueFirst);
        lapTimeFirst = (TextView) findViewById(R.id.textViewLapTimeFirst);
        distanceFirst = (TextView) findViewById(R.id.textViewDistanceFirst);
        posFirst = (TextView) findViewById(R.id.textViewPosFirst);
        // Each row shows either distance or position, never both; the unused cell is GONE rather
        // than INVISIBLE so it takes no space in the row.
        if (distanceSelected) {
            distanceFirst.setVisibility(View.VISIBLE);
            posFirst.setVisibility(View.GONE);
        } else {
            distanceFirst.setVisibility(View.GONE);
            posFirst.setVisibility(View.VISIBLE);
        }
        // Row two is bound here for mode "2" and again in the mode "4" branch below, so a new
        // row-two view must be looked up in both branches.
        if (AppConfig.fullScreenLive.equalsIgnoreCase("2")) {
            chipIdSecond = (TextView) findViewById(R.id.textViewChipIdInitialSecond);
            hrSecond = (TextView) findViewById(R.id.textViewHrValueSecond);
            lapTimeSecond = (TextView) findViewById(R.id.textViewLapTimeSecond);
            distanceSecond = (TextView) findViewById(R.id.textViewDistanceSecond);
            posSecond = (TextView) findViewById(R.id.textViewPosSecond);
            if (!distanceSelected) {
                distanceSecond.setVisibility(View.GONE);
                posSecond.setVisibility(View.VISIBLE);
            } else {
                distanceSecond.setVisibility(View.VISIBLE);
                posSecond.setVisibility(View.GONE);
            }
        } else if (AppConfig.fullScreenLive.equalsIgnoreCase("4")) {
            // Mode "4" binds rows two to four and then applies row one's distance-versus-position
            // rule to each of them, so all four rows agree on which cell is shown.
            chipIdSecond = (TextView) findViewById(R.id.textViewChipIdInitialSecond);
            hrSecond = (TextView) findViewById(R.id.textViewHrValueSecond);
            lapTimeSecond = (TextView) findViewById(R.id.textViewLapTimeSecond);
            distanceSecond = (TextView) findViewById(R.id.textViewDistanceSecond);
            posSecond = (TextView) findViewById(R.id.textViewPosSecond);
            chipIdThird = (TextView) findViewById(R.id.textViewChipIdInitialThird);
            hrThird = (TextView) findViewById(R.id.textViewHrValueThird);
            lapTimeThird = (TextView) findViewById(R.id.textViewLapTimeThird);
            distanceThird = (TextView) findViewById(R.id.textViewDistanceThird);
            posThird = (TextView) findViewById(R.id.textViewPosThird);
            chipIdFourth = (TextView) findViewById(R.id.textViewChipIdInitialFourth);
            hrFourth = (TextView) findViewById(R.id.textViewHrValueFourth);
            lapTimeFourth = (TextView) findViewById(R.id.textViewLapTimeFourth);
            distanceFourth = (TextView) findViewById(R.id.textViewDistanceFourth);
            posFourth = (TextView) findViewById(R.id.textViewPosFourth);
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
        // The whole root layout is the close target, so a tap anywhere on the page that no child
        // view consumes lands in onClick.
        linearLayout.setOnClickListener(this);
    }

    /**
     * Mirrors onResume: the receiver is added there on every resume while connected and removed
     * here on every pause, so live updates arrive only while the screen is in the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // The receiver is only registered in onResume when connected
        if (connected) {
            // Unregistering a receiver that is not registered throws IllegalArgumentException,
            // which is why this call keeps exactly the same guard as the registration.
            unregisterReceiver(dataReceiver);
        }
    }

    /**
     * Draws the current laps into the bound rows, then starts listening for live updates. It runs
     * after onCreate on first launch and again after every return from the background, so it
     * redraws from whatever list the last broadcast left in laps.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Nothing is drawn for an empty list; the rows keep the text from the layout or from an
        // earlier draw.
        if (laps.size() > 0) {
            // The chip cell shows the category when it is non-empty and the tag otherwise.
            // equalsIgnoreCase("") matches only a zero-length string, so a category made of spaces
            // is still chosen and then trimmed to nothing.
            if (laps.get(0).getCategory().equalsIgnoreCase("")) {
                chipIdFirst.setText(laps.get(0).getTag().toString().trim());
            } else {
                chipIdFirst.setText(laps.get(0).getCategory().toString().trim());
            }

            // The start-time field is what the heart-rate cell shows, trimmed and followed by "
            // BPM". The chip and heart-rate cells of row one are written here for every mode,
            // before the mode branches.
            hrFirst.setText(laps.get(0).getStartTime().toString().trim() + " BPM");
            // Modes "1" and "2" size row one with the lap_time_one_swim dimensions; mode "4" uses
            // the lap_time_four_swim pair further down.
            if (AppConfig.fullScreenLive.equalsIgnoreCase("1")) {

                // Text size follows the shape of the lap time: splitting on colons gives 2 parts
                // for a value like "1:23.4" and selects the regular size, or 3 parts for
                // "1:02:03.4" and selects the small size. Any other count, such as 1 for "45.2",
                // leaves the previous size in place, since nothing here resets it. The same size
                // goes to the distance and position cells.
                if (laps.get(0).getSubtitle().split(":").length == 2) {
                    // getDimension already converts the resource to pixels for this device, so the
                    // size is applied in COMPLEX_UNIT_PX; passing it as sp would scale it a second
                    // time.
                    lapTimeFirst.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_one_swim));
                    distanceFirst.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_one_swim));
                    posFirst.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_one_swim));

                } else if (laps.get(0).getSubtitle().split(":").length == 3) {
                    lapTimeFirst.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_one_swim_small));
                    distanceFirst.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_one_swim_small));
                    posFirst.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_one_swim_small));

                }

                // The trimmed subtitle is the text shown as the lap time.
                lapTimeFirst.setText(laps.get(0).getSubtitle().toString().trim());
                // Only the visible cell of the pair is written, matching the visibility set in
                // onCreate. Meters use the summary field with " M" and yards the type field with "
                // YD"; for example a summary of "150" is shown as "150 M".
                if (distanceSelected) {
                    distanceFirst.setText(distanceInMeters ? laps.get(0).getSummary().toString().trim() + " M" : laps.get(0).getType().toString().trim() + " YD");
                } else {
                    // A count of 0 is shown as "- -" instead of "0"; any other count, for example
                    // 3, is shown as "3".
                    posFirst.setText(laps.get(0).getCount() != 0 ? String.valueOf(laps.get(0).getCount()) : "- -");
                }
            }
            // In mode "2" row one is drawn the same way as in mode "1", and row two is added only
            // when the list has a second entry; with a single entry row two keeps its previous
            // text.
            if (AppConfig.fullScreenLive.equalsIgnoreCase("2")) {
                if (laps.get(0).getSubtitle().split(":").length == 2) {
                    lapTimeFirst.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_one_swim));
                    distanceFirst.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_one_swim));
                    posFirst.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_one_swim));

                } else if (laps.get(0).getSubtitle().split(":").length == 3) {
                    lapTimeFirst.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_one_swim_small));
                    distanceFirst.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_one_swim_small));
                    posFirst.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_one_swim_small));

                }
                lapTimeFirst.setText(laps.get(0).getSubtitle().toString().trim());
                if (distanceSelected) {
                    distanceFirst.setText(distanceInMeters ? laps.get(0).getSummary().toString().trim() + " M" : laps.get(0).getType().toString().trim() + " YD");
                } else {
                    posFirst.setText(laps.get(0).getCount() != 0 ? String.valueOf(laps.get(0).getCount()) : "- -");
                }
                // Entry 1 feeds row two under the same size, lap time, distance or position, chip
                // and heart-rate rules as row one.
                if (laps.size() > 1) {
                    if (laps.get(1).getSubtitle().split(":").length == 2) {
                        lapTimeSecond.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_one_swim));
                        distanceSecond.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_one_swim));
                        posSecond.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_one_swim));

                    } else if (laps.get(1).getSubtitle().split(":").length == 3) {
                        lapTimeSecond.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_one_swim_small));
                        distanceSecond.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_one_swim_small));
                        posSecond.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_one_swim_small));

                    }
                    lapTimeSecond.setText(laps.get(1).getSubtitle().toString().trim());
                    if (distanceSelected) {
                        distanceSecond.setText(distanceInMeters ? laps.get(1).getSummary().toString().trim() + " M" : laps.get(1).getType().toString().trim() + " YD");
                    } else {
                        posSecond.setText(laps.get(1).getCount() != 0 ? String.valueOf(laps.get(1).getCount()) : "- -");
                    }


                    if (laps.get(1).getCategory().equalsIgnoreCase("")) {
                        chipIdSecond.setText(laps.get(1).getTag().toString().trim());
                    } else {
                        chipIdSecond.setText(laps.get(1).getCategory().toString().trim());
                    }
                    // Row two's heart-rate cell also takes the start-time field with " BPM".
                    hrSecond.setText(laps.get(1).getStartTime().toString().trim() + " BPM");

                }
            }
            // Mode "4" uses the lap_time_four_swim dimensions for every row. Each further row is
            // drawn only when the list is long enough, so a three-entry list leaves row four as it
            // was.
            if (AppConfig.fullScreenLive.equalsIgnoreCase("4")) {
                if (laps.get(0).getSubtitle().split(":").length == 2) {
                    lapTimeFirst.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_four_swim));
                    distanceFirst.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_four_swim));
                    posFirst.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_four_swim));

                } else if (laps.get(0).getSubtitle().split(":").length == 3) {
                    lapTimeFirst.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_four_swim_small));
                    distanceFirst.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_four_swim_small));
                    posFirst.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_four_swim_small));

                }

                lapTimeFirst.setText(laps.get(0).getSubtitle().toString().trim());
                if (distanceSelected) {
                    distanceFirst.setText(distanceInMeters ? laps.get(0).getSummary().toString().trim() + " M" : laps.get(0).getType().toString().trim() + " YD");
                } else {
                    posFirst.setText(laps.get(0).getCount() != 0 ? String.valueOf(laps.get(0).getCount()) : "- -");
                }
                // Entry 1 feeds row two in the four-row layout.
                if (laps.size() > 1) {
                    if (laps.get(1).getSubtitle().split(":").length == 2) {
                        lapTimeSecond.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_four_swim));
                        distanceSecond.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_four_swim));
                        posSecond.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_four_swim));

                    } else if (laps.get(1).getSubtitle().split(":").length == 3) {
                        lapTimeSecond.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_four_swim_small));
                        distanceSecond.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_four_swim_small));
                        posSecond.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_four_swim_small));

                    }
                    lapTimeSecond.setText(laps.get(1).getSubtitle().toString().trim());
                    if (distanceSelected) {
                        distanceSecond.setText(distanceInMeters ? laps.get(1).getSummary().toString().trim() + " M" : laps.get(1).getType().toString().trim() + " YD");
                    } else {
                        posSecond.setText(laps.get(1).getCount() != 0 ? String.valueOf(laps.get(1).getCount()) : "- -");
                    }


                    if (laps.get(1).getCategory().equalsIgnoreCase("")) {
                        chipIdSecond.setText(laps.get(1).getTag().toString().trim());
                    } else {
                        chipIdSecond.setText(laps.get(1).getCategory().toString().trim());
                    }
                    hrSecond.setText(laps.get(1).getStartTime().toString().trim() + " BPM");

                }
                // Entry 2 feeds row three; only mode "4" has bound this row.
                if (laps.size() > 2) {
                    if (laps.get(2).getSubtitle().split(":").length == 2) {
                        lapTimeThird.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_four_swim));
                        distanceThird.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_four_swim));
                        posThird.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_four_swim));

                    } else if (laps.get(2).getSubtitle().split(":").length == 3) {
                        lapTimeThird.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_four_swim_small));
                        distanceThird.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_four_swim_small));
                        posThird.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_four_swim_small));

                    }
                    lapTimeThird.setText(laps.get(2).getSubtitle().toString().trim());
                    if (distanceSelected) {
                        distanceThird.setText(distanceInMeters ? laps.get(2).getSummary().toString().trim() + " M" : laps.get(2).getType().toString().trim() + " YD");
                    } else {
                        posThird.setText(laps.get(2).getCount() != 0 ? String.valueOf(laps.get(2).getCount()) : "- -");
                    }

                    if (laps.get(2).getCategory().equalsIgnoreCase("")) {
                        chipIdThird.setText(laps.get(2).getTag().toString().trim());
                    } else {
                        chipIdThird.setText(laps.get(2).getCategory().toString().trim());
                    }
                    hrThird.setText(laps.get(2).getStartTime().toString().trim() + " BPM");

                }
                // Entry 3 feeds row four, the last row shown; entries after it are ignored.
                if (laps.size() > 3) {
                    if (laps.get(3).getSubtitle().split(":").length == 2) {
                        lapTimeFourth.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_four_swim));
                        distanceFourth.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_four_swim));
                        posFourth.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_four_swim));

                    } else if (laps.get(3).getSubtitle().split(":").length == 3) {
                        lapTimeFourth.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_four_swim_small));
                        distanceFourth.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_four_swim_small));
                        posFourth.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_four_swim_small));

                    }
                    lapTimeFourth.setText(laps.get(3).getSubtitle().toString().trim());
                    if (distanceSelected) {
                        distanceFourth.setText(distanceInMeters ? laps.get(3).getSummary().toString().trim() + " M" : laps.get(3).getType().toString().trim() + " YD");
                    } else {
                        posFourth.setText(laps.get(3).getCount() != 0 ? String.valueOf(laps.get(3).getCount()) : "- -");
                    }

                    if (laps.get(3).getCategory().equalsIgnoreCase("")) {
                        chipIdFourth.setText(laps.get(3).getTag().toString().trim());
                    } else {
                        chipIdFourth.setText(laps.get(3).getCategory().toString().trim());
                    }
                    hrFourth.setText(laps.get(3).getStartTime().toString().trim() + " BPM");

                }
            }
        }
        // Registering on every resume and unregistering on every pause keeps exactly one
        // registration while the screen is visible; when not connected the screen stays a still
        // view of the intent's list.
        if (connected) {
            // RECEIVER_NOT_EXPORTED, available from API 33, limits delivery to broadcasts sent
            // from inside this app, and apps targeting newer releases must pass an export flag
            // when registering for such actions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(dataReceiver, dataAvailableFilter(), Context.RECEIVER_NOT_EXPORTED);
            } else {
                // Below API 33 the receiver is registered without an export flag.
                registerReceiver(dataReceiver, dataAvailableFilter());
            }
        }

    }

    /**
     * Receive broad cast
     */
    public final BroadcastReceiver dataReceiver =
            new BroadcastReceiver() {
                // Runs on the main thread for each delivered broadcast, so it can touch the views
                // directly. It replaces laps from the broadcast, recolours the row named by
                // LapProcessor.changedIndex, then redraws every row the current mode shows.
                @Override
                public void onReceive(Context context, Intent intent) {
                    String event = intent.getAction();
                    // The list is replaced before the action is checked, and the broadcast must
                    // carry the listFullScreen extra, since getExtras and the cast are used
                    // without a check. The filter admits only dataAction, so the check below
                    // passes for every intent delivered here.
                    laps = (ArrayList<SessionDetails>) intent.getExtras().getSerializable("listFullScreen");

                    if (dataAction.equals(event)) {


                        // Highlighting depends on two static values held by LapProcessor:
                        // changedIndex picks the row and changed picks red or black_text for it.
                        // In mode "1" only index 0 has an effect; any other index leaves row one's
                        // colour as it was.
                        if (AppConfig.fullScreenLive.equalsIgnoreCase("1")) {
                            if (LapProcessor.changedIndex == 0) {
                                if (LapProcessor.changed) {
                                    // The heart-rate, lap time, position and distance cells are
                                    // all recoloured, whichever of position or distance is
                                    // visible.
                                    hrFirst.setTextColor(getColor(R.color.red));
                                    lapTimeFirst.setTextColor(getColor(R.color.red));
                                    posFirst.setTextColor(getColor(R.color.red));
                                    distanceFirst.setTextColor(getColor(R.color.red));
                                } else {
                                    hrFirst.setTextColor(getColor(R.color.black_text));
                                    lapTimeFirst.setTextColor(getColor(R.color.black_text));
                                    posFirst.setTextColor(getColor(R.color.black_text));
                                    distanceFirst.setTextColor(getColor(R.color.black_text));

                                }
                            }


                        } else if (AppConfig.fullScreenLive.equalsIgnoreCase("2")) {

                            // In mode "2" the chosen row is coloured and the other row is reset to
                            // black_text, so after a handled index at most the chosen row is red;
                            // an index other than 0 or 1 changes no colours at all.
                            if (LapProcessor.changedIndex == 0) {
                                if (LapProcessor.changed) {
                                    hrFirst.setTextColor(getColor(R.color.red));
                                    lapTimeFirst.setTextColor(getColor(R.color.red));
                                    posFirst.setTextColor(getColor(R.color.red));
                                    distanceFirst.setTextColor(getColor(R.color.red));
                                } else {
                                    hrFirst.setTextColor(getColor(R.color.black_text));
                                    lapTimeFirst.setTextColor(getColor(R.color.black_text));
                                    posFirst.setTextColor(getColor(R.color.black_text));
                                    distanceFirst.setTextColor(getColor(R.color.black_text));

                                }
                                hrSecond.setTextColor(getColor(R.color.black_text));
                                lapTimeSecond.setTextColor(getColor(R.color.black_text));
                                posSecond.setTextColor(getColor(R.color.black_text));
                                distanceSecond.setTextColor(getColor(R.color.black_text));
                            } else if (LapProcessor.changedIndex == 1) {
                                if (LapProcessor.changed) {
                                    hrSecond.setTextColor(getColor(R.color.red));
                                    lapTimeSecond.setTextColor(getColor(R.color.red));
                                    posSecond.setTextColor(getColor(R.color.red));
                                    distanceSecond.setTextColor(getColor(R.color.red));
                                } else {
                                    hrSecond.setTextColor(getColor(R.color.black_text));
                                    lapTimeSecond.setTextColor(getColor(R.color.black_text));
                                    posSecond.setTextColor(getColor(R.color.black_text));
                                    distanceSecond.setTextColor(getColor(R.color.black_text));

                                }
                                hrFirst.setTextColor(getColor(R.color.black_text));
                                lapTimeFirst.setTextColor(getColor(R.color.black_text));
                                posFirst.setTextColor(getColor(R.color.black_text));
                                distanceFirst.setTextColor(getColor(R.color.black_text));
                            }
                        } else if (AppConfig.fullScreenLive.equalsIgnoreCase("4")) {

                            // Mode "4" follows the same pattern across four rows: the row at
                            // changedIndex gets red or black_text and the other three are reset to
                            // black_text. Indices outside 0 to 3 leave every colour unchanged.
                            if (LapProcessor.changedIndex == 0) {
                                if (LapProcessor.changed) {
                                    hrFirst.setTextColor(getColor(R.color.red));
                                    lapTimeFirst.setTextColor(getColor(R.color.red));
                                    posFirst.setTextColor(getColor(R.color.red));
                                    distanceFirst.setTextColor(getColor(R.color.red));
                                } else {
                                    hrFirst.setTextColor(getColor(R.color.black_text));
                                    lapTimeFirst.setTextColor(getColor(R.color.black_text));
                                    posFirst.setTextColor(getColor(R.color.black_text));
                                    distanceFirst.setTextColor(getColor(R.color.black_text));

                                }
                                hrSecond.setTextColor(getColor(R.color.black_text));
                                lapTimeSecond.setTextColor(getColor(R.color.black_text));
                                posSecond.setTextColor(getColor(R.color.black_text));
                                distanceSecond.setTextColor(getColor(R.color.black_text));
                                hrThird.setTextColor(getColor(R.color.black_text));
                                lapTimeThird.setTextColor(getColor(R.color.black_text));
                                posThird.setTextColor(getColor(R.color.black_text));
                                distanceThird.setTextColor(getColor(R.color.black_text));
                                hrFourth.setTextColor(getColor(R.color.black_text));
                                lapTimeFourth.setTextColor(getColor(R.color.black_text));
                                posFourth.setTextColor(getColor(R.color.black_text));
                                distanceFourth.setTextColor(getColor(R.color.black_text));

                            } else if (LapProcessor.changedIndex == 1) {

                                // Index 1 highlights row two and resets rows one, three and four.
                                if (LapProcessor.changed) {
                                    hrSecond.setTextColor(getColor(R.color.red));
                                    lapTimeSecond.setTextColor(getColor(R.color.red));
                                    posSecond.setTextColor(getColor(R.color.red));
                                    distanceSecond.setTextColor(getColor(R.color.red));
                                } else {
                                    hrSecond.setTextColor(getColor(R.color.black_text));
                                    lapTimeSecond.setTextColor(getColor(R.color.black_text));
                                    posSecond.setTextColor(getColor(R.color.black_text));
                                    distanceSecond.setTextColor(getColor(R.color.black_text));

                                }
                                hrFirst.setTextColor(getColor(R.color.black_text));
                                lapTimeFirst.setTextColor(getColor(R.color.black_text));
                                posFirst.setTextColor(getColor(R.color.black_text));
                                distanceFirst.setTextColor(getColor(R.color.black_text));
                                hrThird.setTextColor(getColor(R.color.black_text));
                                lapTimeThird.setTextColor(getColor(R.color.black_text));
                                posThird.setTextColor(getColor(R.color.black_text));
                                distanceThird.setTextColor(getColor(R.color.black_text));
                                hrFourth.setTextColor(getColor(R.color.black_text));
                                lapTimeFourth.setTextColor(getColor(R.color.black_text));
                                posFourth.setTextColor(getColor(R.color.black_text));
                                distanceFourth.setTextColor(getColor(R.color.black_text));


                            } else if (LapProcessor.changedIndex == 2) {

                                // Index 2 highlights row three and resets the other three rows.
                                if (LapProcessor.changed) {
                                    hrThird.setTextColor(getColor(R.color.red));
                                    lapTimeThird.setTextColor(getColor(R.color.red));
                                    posThird.setTextColor(getColor(R.color.red));
                                    distanceThird.setTextColor(getColor(R.color.red));
                                } else {
                                    hrThird.setTextColor(getColor(R.color.black_text));
                                    lapTimeThird.setTextColor(getColor(R.color.black_text));
                                    posThird.setTextColor(getColor(R.color.black_text));
                                    distanceThird.setTextColor(getColor(R.color.black_text));

                                }
                                hrFirst.setTextColor(getColor(R.color.black_text));
                                lapTimeFirst.setTextColor(getColor(R.color.black_text));
                                posFirst.setTextColor(getColor(R.color.black_text));
                                distanceFirst.setTextColor(getColor(R.color.black_text));
                                hrSecond.setTextColor(getColor(R.color.black_text));
                                lapTimeSecond.setTextColor(getColor(R.color.black_text));
                                posSecond.setTextColor(getColor(R.color.black_text));
                                distanceSecond.setTextColor(getColor(R.color.black_text));
                                hrFourth.setTextColor(getColor(R.color.black_text));
                                lapTimeFourth.setTextColor(getColor(R.color.black_text));
                                posFourth.setTextColor(getColor(R.color.black_text));
                                distanceFourth.setTextColor(getColor(R.color.black_text));

                            } else if (LapProcessor.changedIndex == 3) {

                                // Index 3 highlights row four and resets rows one to three.
                                if (LapProcessor.changed) {
                                    hrFourth.setTextColor(getColor(R.color.red));
                                    lapTimeFourth.setTextColor(getColor(R.color.red));
                                    posFourth.setTextColor(getColor(R.color.red));
                                    distanceFourth.setTextColor(getColor(R.color.red));
                                } else {
                                    hrFourth.setTextColor(getColor(R.color.black_text));
                                    lapTimeFourth.setTextColor(getColor(R.color.black_text));
                                    posFourth.setTextColor(getColor(R.color.black_text));
                                    distanceFourth.setTextColor(getColor(R.color.black_text));

                                }
                                hrFirst.setTextColor(getColor(R.color.black_text));
                                lapTimeFirst.setTextColor(getColor(R.color.black_text));
                                posFirst.setTextColor(getColor(R.color.black_text));
                                distanceFirst.setTextColor(getColor(R.color.black_text));
                                hrSecond.setTextColor(getColor(R.color.black_text));
                                lapTimeSecond.setTextColor(getColor(R.color.black_text));
                                posSecond.setTextColor(getColor(R.color.black_text));
                                distanceSecond.setTextColor(getColor(R.color.black_text));
                                hrThird.setTextColor(getColor(R.color.black_text));
                                lapTimeThird.setTextColor(getColor(R.color.black_text));
                                posThird.setTextColor(getColor(R.color.black_text));
                                distanceThird.setTextColor(getColor(R.color.black_text));


                            }

                        }


                        // Text is redrawn after the colour pass; setting text leaves the colour
                        // alone, so a red row stays red until a later broadcast resets it. Unlike
                        // onResume, the drawing here is grouped by row, with row one's chip and
                        // heart rate written for every mode before the mode branches.
                        if (laps.size() > 0) {
                            if (laps.get(0).getCategory().equalsIgnoreCase("")) {
                                chipIdFirst.setText(laps.get(0).getTag().toString().trim());
                            } else {
                                chipIdFirst.setText(laps.get(0).getCategory().toString().trim());
                            }
                            hrFirst.setText(laps.get(0).getStartTime().toString().trim() + " BPM");
                            // Row one uses the lap_time_one_swim sizes in modes "1" and "2", the
                            // same as in onResume.
                            if (AppConfig.fullScreenLive.equalsIgnoreCase("1")) {
                                if (laps.get(0).getSubtitle().split(":").length == 2) {
                                    lapTimeFirst.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_one_swim));
                                    distanceFirst.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_one_swim));
                                    posFirst.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_one_swim));

                                } else if (laps.get(0).getSubtitle().split(":").length == 3) {
                                    lapTimeFirst.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_one_swim_small));
                                    distanceFirst.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_one_swim_small));
                                    posFirst.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_one_swim_small));

                                }
                                lapTimeFirst.setText(laps.get(0).getSubtitle().toString().trim());
                                if (distanceSelected) {
                                    distanceFirst.setText(distanceInMeters ? laps.get(0).getSummary().toString().trim() + " M" : laps.get(0).getType().toString().trim() + " YD");
                                } else {
                                    posFirst.setText(laps.get(0).getCount() != 0 ? String.valueOf(laps.get(0).getCount()) : "- -");
                                }
                            }
                            if (AppConfig.fullScreenLive.equalsIgnoreCase("2")) {
                                if (laps.get(0).getSubtitle().split(":").length == 2) {
                                    lapTimeFirst.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_one_swim));
                                    distanceFirst.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_one_swim));
                                    posFirst.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_one_swim));

                                } else if (laps.get(0).getSubtitle().split(":").length == 3) {
                                    lapTimeFirst.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_one_swim_small));
                                    distanceFirst.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_one_swim_small));
                                    posFirst.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_one_swim_small));

                                }
                                lapTimeFirst.setText(laps.get(0).getSubtitle().toString().trim());
                                if (distanceSelected) {
                                    distanceFirst.setText(distanceInMeters ? laps.get(0).getSummary().toString().trim() + " M" : laps.get(0).getType().toString().trim() + " YD");
                                } else {
                                    posFirst.setText(laps.get(0).getCount() != 0 ? String.valueOf(laps.get(0).getCount()) : "- -");
                                }
                            }
                            // Row one in mode "4" takes the lap_time_four_swim sizes, matching the
                            // three rows below it.
                            if (AppConfig.fullScreenLive.equalsIgnoreCase("4")) {
                                if (laps.get(0).getSubtitle().split(":").length == 2) {
                                    lapTimeFirst.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_four_swim));
                                    distanceFirst.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_four_swim));
                                    posFirst.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_four_swim));

                                } else if (laps.get(0).getSubtitle().split(":").length == 3) {
                                    lapTimeFirst.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_four_swim_small));
                                    distanceFirst.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_four_swim_small));
                                    posFirst.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_four_swim_small));

                                }
                                lapTimeFirst.setText(laps.get(0).getSubtitle().toString().trim());
                                if (distanceSelected) {
                                    distanceFirst.setText(distanceInMeters ? laps.get(0).getSummary().toString().trim() + " M" : laps.get(0).getType().toString().trim() + " YD");
                                } else {
                                    posFirst.setText(laps.get(0).getCount() != 0 ? String.valueOf(laps.get(0).getCount()) : "- -");
                                }
                            }
                        }

                        // Row two is redrawn only in modes "2" and "4", where onCreate bound it;
                        // in mode "1" a second entry in the list is ignored.
                        if (laps.size() > 1) {


                            // Mode "2" sizes row two with the lap_time_one_swim dimensions, like
                            // row one in that mode.
                            if (AppConfig.fullScreenLive.equalsIgnoreCase("2")) {
                                if (laps.get(1).getSubtitle().split(":").length == 2) {
                                    lapTimeSecond.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_one_swim));
                                    distanceSecond.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_one_swim));
                                    posSecond.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_one_swim));

                                } else if (laps.get(1).getSubtitle().split(":").length == 3) {
                                    lapTimeSecond.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_one_swim_small));
                                    distanceSecond.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_one_swim_small));
                                    posSecond.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_one_swim_small));

                                }
                                lapTimeSecond.setText(laps.get(1).getSubtitle().toString().trim());
                                if (distanceSelected) {
                                    distanceSecond.setText(distanceInMeters ? laps.get(1).getSummary().toString().trim() + " M" : laps.get(1).getType().toString().trim() + " YD");
                                } else {
                                    posSecond.setText(laps.get(1).getCount() != 0 ? String.valueOf(laps.get(1).getCount()) : "- -");
                                }
                                if (laps.get(1).getCategory().equalsIgnoreCase("")) {
                                    chipIdSecond.setText(laps.get(1).getTag().toString().trim());
                                } else {
                                    chipIdSecond.setText(laps.get(1).getCategory().toString().trim());
                                }
                                hrSecond.setText(laps.get(1).getStartTime().toString().trim() + " BPM");
                            }
                            // Mode "4" uses the lap_time_four_swim sizes; otherwise this matches
                            // the mode "2" branch above.
                            if (AppConfig.fullScreenLive.equalsIgnoreCase("4")) {
                                if (laps.get(1).getSubtitle().split(":").length == 2) {
                                    lapTimeSecond.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_four_swim));
                                    distanceSecond.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_four_swim));
                                    posSecond.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_four_swim));

                                } else if (laps.get(1).getSubtitle().split(":").length == 3) {
                                    lapTimeSecond.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_four_swim_small));
                                    distanceSecond.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_four_swim_small));
                                    posSecond.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_four_swim_small));

                                }
                                lapTimeSecond.setText(laps.get(1).getSubtitle().toString().trim());
                                if (distanceSelected) {
                                    distanceSecond.setText(distanceInMeters ? laps.get(1).getSummary().toString().trim() + " M" : laps.get(1).getType().toString().trim() + " YD");
                                } else {
                                    posSecond.setText(laps.get(1).getCount() != 0 ? String.valueOf(laps.get(1).getCount()) : "- -");
                                }
                                if (laps.get(1).getCategory().equalsIgnoreCase("")) {
                                    chipIdSecond.setText(laps.get(1).getTag().toString().trim());
                                } else {
                                    chipIdSecond.setText(laps.get(1).getCategory().toString().trim());
                                }
                                hrSecond.setText(laps.get(1).getStartTime().toString().trim() + " BPM");
                            }
                        }

                        // Rows three and four exist only in mode "4", so entries 2 and 3 are
                        // ignored in every other mode.
                        if (laps.size() > 2) {


                            if (AppConfig.fullScreenLive.equalsIgnoreCase("4")) {
                                if (laps.get(2).getSubtitle().split(":").length == 2) {
                                    lapTimeThird.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_four_swim));
                                    distanceThird.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_four_swim));
                                    posThird.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_four_swim));

                                } else if (laps.get(2).getSubtitle().split(":").length == 3) {
                                    lapTimeThird.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_four_swim_small));
                                    distanceThird.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_four_swim_small));
                                    posThird.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_four_swim_small));

                                }
                                lapTimeThird.setText(laps.get(2).getSubtitle().toString().trim());
                                if (distanceSelected) {
                                    distanceThird.setText(distanceInMeters ? laps.get(2).getSummary().toString().trim() + " M" : laps.get(2).getType().toString().trim() + " YD");
                                } else {
                                    posThird.setText(laps.get(2).getCount() != 0 ? String.valueOf(laps.get(2).getCount()) : "- -");
                                }
                                if (laps.get(2).getCategory().equalsIgnoreCase("")) {
                                    chipIdThird.setText(laps.get(2).getTag().toString().trim());
                                } else {
                                    chipIdThird.setText(laps.get(2).getCategory().toString().trim());
                                }
                                hrThird.setText(laps.get(2).getStartTime().toString().trim() + " BPM");
                            }
                        }

                        // Entry 3 is the last one drawn; a longer list is accepted, but nothing
                        // past index 3 reaches the screen.
                        if (laps.size() > 3) {


                            if (AppConfig.fullScreenLive.equalsIgnoreCase("4")) {
                                if (laps.get(3).getSubtitle().split(":").length == 2) {
                                    lapTimeFourth.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_four_swim));
                                    distanceFourth.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_four_swim));
                                    posFourth.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_four_swim));
                                } else if (laps.get(3).getSubtitle().split(":").length == 3) {
                                    lapTimeFourth.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_four_swim_small));
                                    distanceFourth.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_four_swim_small));
                                    posFourth.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_four_swim_small));
                                }
                                lapTimeFourth.setText(laps.get(3).getSubtitle().toString().trim());
                                if (distanceSelected) {
                                    distanceFourth.setText(distanceInMeters ? laps.get(3).getSummary().toString().trim() + " M" : laps.get(3).getType().toString().trim() + " YD");
                                } else {
                                    posFourth.setText(laps.get(3).getCount() != 0 ? String.valueOf(laps.get(3).getCount()) : "- -");
                                }
                                if (laps.get(3).getCategory().equalsIgnoreCase("")) {
                                    chipIdFourth.setText(laps.get(3).getTag().toString().trim());
                                } else {
                                    chipIdFourth.setText(laps.get(3).getCategory().toString().trim());
                                }
                                hrFourth.setText(laps.get(3).getStartTime().toString().trim() + " BPM");
                            }

                        }
                    }


                }
            };


    /**
     * Regaining focus, for example after a system dialog or the notification shade closes,
     * reapplies the immersive flags that showing the bars may have cleared; losing focus changes
     * nothing.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            hideSystemUi();
        }
    }
}
