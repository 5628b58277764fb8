/*
 * Shows a full-screen live standings board of one, two or four rows, each with a name, a position
 * and a total lap time, taken from a list of FramePacketModel entries. onCreate picks the layout
 * from Constant.fullScreenMode, binds only the rows that layout has, and reads the first list and
 * a connection flag from the launching intent. onResume paints that list and, when connected,
 * registers a receiver that repaints the same rows from the list in each ACTION_DATA_AVAILABLE
 * broadcast; onPause unregisters it. Each row's lap-time text size and top margin come from how
 * many colon-separated parts its time has, and tapping the screen closes it.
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

import soldarix.com.soldarix_android.Classes.FontApplier;
import soldarix.com.soldarix_android.Constant.Constant;
import soldarix.com.soldarix_android.R;
import soldarix.com.soldarix_android.model.FramePacketModel;

import java.util.ArrayList;

/**
 * Activity that is its own click listener, so the full-screen container can close it.
 */
public class FullScreenForRelayActivity extends Activity implements View.OnClickListener {
    /**
     * Set from the "Connected" intent extra; the broadcast receiver is registered in onResume only
     * when this is true.
     */
    boolean isConnected;
    /**
     * Action string tested in onReceive; it must equal the literal added in
     * makeGattUpdateIntentFilter, or no delivered broadcast passes the check.
     */
    public String ACTION_DATA_AVAILABLE = "com.example.bluetooth.le.ACTION_DATA_AVAILABLE";

    /**
     * Root container of each layout variant and the only view given a click listener.
     */
    public LinearLayout linearLayoutFullScreen;
    /**
     * First-row views, bound in every mode.
     */
    TextView textViewChipIDFirst, textViewPosFirst, textViewLapTimeFirst;
    /**
     * Second-row views, bound only in modes "2" and "4"; in mode "1" they stay null, and the code
     * touches them only behind mode "2" or "4" checks.
     */
    TextView textViewChipIDSecond, textViewPosSecond, textViewLapTimeSecond;
    /**
     * Third and fourth rows are bound only in mode "4".
     */
    TextView textViewChipIDThird, textViewPosThird, textViewLapTimeThird;
    TextView textViewChipIDFourth, textViewPosFourth, textViewLapTimeFourth;

    /**
     * Layout parameters reused across lap-time views: params in mode "4", and
     * paramsWithMarginsThree and paramsWithMarginsFour in modes "1" and "2". One instance can be
     * set on more than one view, so changing its margins changes every view that holds it.
     */
    LinearLayout.LayoutParams params, paramsWithMarginsThree, paramsWithMarginsFour;

    /**
     * Current standings: index 0 feeds the first row, index 1 the second, and so on. It stays
     * empty until the intent or a broadcast fills it, so with neither nothing is drawn.
     */
    ArrayList<FramePacketModel> listFramePacketLive = new ArrayList<>();

    /**
     * Builds the view tree; it must run before onResume, because every row field and layout param
     * used there is set here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // "1" gives the single-row layout, "2" the two-row one, and any other value the four-row
        // layout. The binding below checks only for "2" and "4", so the mode string decides both
        // which layout is inflated and which fields are non-null.
        if (Constant.fullScreenMode.equalsIgnoreCase("1")) {
            setContentView(R.layout.activity_live_fullscreen_one);
        } else if (Constant.fullScreenMode.equalsIgnoreCase("2")) {
            setContentView(R.layout.activity_live_fullscreen_two);
        } else {
            setContentView(R.layout.activity_live_fullscreen_four);
        }
        // Applies the bundled bold font to every view under the window root. It runs after
        // setContentView so the inflated rows are included.
        ViewGroup viewGroup = (ViewGroup) findViewById(android.R.id.content).getRootView();
        FontApplier fontChanger = new FontApplier(getAssets(), "Roboto-Bold.ttf");
        fontChanger.applyFont(viewGroup);
        // Defaults to false when the launching intent has no such extra, so no receiver is
        // registered then.
        isConnected = getIntent().getBooleanExtra("Connected", false);
        // Replaces the empty default list only when the extra is present; the cast assumes the
        // extra was put as a serializable ArrayList of FramePacketModel.
        if (getIntent().hasExtra("listFrameLive")) {
            listFramePacketLive = (ArrayList<FramePacketModel>) getIntent().getExtras().getSerializable("listFrameLive");
        }
        linearLayoutFullScreen = (LinearLayout) findViewById(R.id.linearLayoutFullScreen);

        // The first row is looked up in every mode, because each layout has at least that row.
        textViewChipIDFirst = (TextView) findViewById(R.id.textViewChipIDFirst);
        textViewPosFirst = (TextView) findViewById(R.id.textViewPosFirst);
        textViewLapTimeFirst = (TextView) findViewById(R.id.textViewLapTimeFirst);
        // The "2" and "4" branches both bind the second row; only "4" goes on to the third and
        // fourth.
        if (Constant.fullScreenMode.equalsIgnoreCase("2")) {
            textViewChipIDSecond = (TextView) findViewById(R.id.textViewChipIDSecond);
            textViewPosSecond = (TextView) findViewById(R.id.textViewPosSecond);
            textViewLapTimeSecond = (TextView) findViewById(R.id.textViewLapTimeSecond);
        } else if (Constant.fullScreenMode.equalsIgnoreCase("4")) {
            textViewChipIDSecond = (TextView) findViewById(R.id.textViewChipIDSecond);
            textViewPosSecond = (TextView) findViewById(R.id.textViewPosSecond);
            textViewLapTimeSecond = (TextView) findViewById(R.id.textViewLapTimeSecond);

            textViewChipIDThird = (TextView) findViewById(R.id.textViewChipIDThird);
            textViewPosThird = (TextView) findViewById(R.id.textViewPosThird);
            textViewLapTimeThird = (TextView) findViewById(R.id.textViewLapTimeThird);


            textViewChipIDFourth = (TextView) findViewById(R.id.textViewChipIDFourth);
            textViewPosFourth = (TextView) findViewById(R.id.textViewPosFourth);
            textViewLapTimeFourth = (TextView) findViewById(R.id.textViewLapTimeFourth);
        }
        // Whole-screen tap target; onClick finishes the activity.
        linearLayoutFullScreen.setOnClickListener(this);
        // Matches the parent in both directions with a layout weight of 17f, and is shared by the
        // lap-time views of all rows in mode "4". The -20 pixel top margin pulls each lap time up
        // toward the text above it.
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 17f);
        params.setMargins(0, -20, 0, 0);
        // The other two params start with no margins; onResume and onReceive set them to -80 or
        // -40 just before use.
        paramsWithMarginsThree = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 17f);
        paramsWithMarginsFour = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 17f);
    }

    /**
     * Paints the current list each time the activity comes to the front, then starts listening for
     * live updates. The field is not reset between resumes, so a resume after broadcasts repaints
     * the last broadcast list rather than the intent's.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // An empty list leaves the layout's default texts in place.
        if (listFramePacketLive.size() > 0) {
            // The name column shows the entry's initial name, falling back to its chip id when the
            // initial name is the empty string.
            if (listFramePacketLive.get(0).getInitialName().equalsIgnoreCase("")) {
                textViewChipIDFirst.setText(listFramePacketLive.get(0).getChip_Id().toString().trim());
            } else {
                textViewChipIDFirst.setText(listFramePacketLive.get(0).getInitialName().toString().trim());
            }
            // The position goes through String.valueOf, so its text form is shown whatever type
            // getPos returns.
            textViewPosFirst.setText(String.valueOf(listFramePacketLive.get(0).getPos()).toString().trim());
            textViewLapTimeFirst.setText(listFramePacketLive.get(0).getTotalLapTime());
            // Lap-time size depends on the number of colon-separated parts. For example, "1:23.45"
            // splits into 2 parts and gets lap_time_one, while "1:02:03.4" splits into 3 and gets
            // the smaller lap_time_one_small; any other count keeps the current size.
            if (Constant.fullScreenMode.equalsIgnoreCase("1")) {
                if (listFramePacketLive.get(0).getTotalLapTime().split(":").length == 2) {
                    textViewLapTimeFirst.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_one));
                } else if (listFramePacketLive.get(0).getTotalLapTime().split(":").length == 3) {
                    textViewLapTimeFirst.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_one_small));
                }
                // In mode "1" the -40 top margin is applied whatever the part count.
                paramsWithMarginsFour.setMargins(0, -40, 0, 0);
                textViewLapTimeFirst.setLayoutParams(paramsWithMarginsFour);
            }
            // In mode "2" the margin follows the part count: 2 parts use -80, 3 parts use -40, and
            // any other count leaves the view's layout params unchanged.
            if (Constant.fullScreenMode.equalsIgnoreCase("2")) {
                if (listFramePacketLive.get(0).getTotalLapTime().split(":").length == 2) {
                    textViewLapTimeFirst.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_two));
                    paramsWithMarginsThree.setMargins(0, -80, 0, 0);
                    textViewLapTimeFirst.setLayoutParams(paramsWithMarginsThree);
                } else if (listFramePacketLive.get(0).getTotalLapTime().split(":").length == 3) {
                    textViewLapTimeFirst.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_two_small));
                    paramsWithMarginsFour.setMargins(0, -40, 0, 0);
                    textViewLapTimeFirst.setLayoutParams(paramsWithMarginsFour);
                }
            }
            // Mode "4" uses lap_time_four or lap_time_four_small, and always applies the shared
            // params with its -20 margin.
            if (Constant.fullScreenMode.equalsIgnoreCase("4")) {
                if (listFramePacketLive.get(0).getTotalLapTime().split(":").length == 2) {
                    textViewLapTimeFirst.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_four));
                } else if (listFramePacketLive.get(0).getTotalLapTime().split(":").length == 3) {
                    textViewLapTimeFirst.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_four_small));
                }
                textViewLapTimeFirst.setLayoutParams(params);
            }
            // The second row is filled only in mode "2" with at least two entries; with a
            // one-entry list its views keep their earlier texts.
            if (Constant.fullScreenMode.equalsIgnoreCase("2") && listFramePacketLive.size() > 1) {
                if (Constant.fullScreenMode.equalsIgnoreCase("2")) {
                    if (listFramePacketLive.get(1).getTotalLapTime().split(":").length == 2) {
                        textViewLapTimeSecond.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_two));
                        paramsWithMarginsThree.setMargins(0, -80, 0, 0);
                        textViewLapTimeSecond.setLayoutParams(paramsWithMarginsThree);
                    } else if (listFramePacketLive.get(1).getTotalLapTime().split(":").length == 3) {
                        textViewLapTimeSecond.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_two_small));
                        paramsWithMarginsFour.setMargins(0, -40, 0, 0);
                        textViewLapTimeSecond.setLayoutParams(paramsWithMarginsFour);
                    }
                }
                // Same name fallback as the first row: initial name first, chip id when it is
                // empty.
                if (listFramePacketLive.get(1).getInitialName().equalsIgnoreCase("")) {
                    textViewChipIDSecond.setText(listFramePacketLive.get(1).getChip_Id().toString().trim());
                } else {
                    textViewChipIDSecond.setText(listFramePacketLive.get(1).getInitialName().toString().trim());
                }
                textViewPosSecond.setText(String.valueOf(listFramePacketLive.get(1).getPos()).toString().trim());
                textViewLapTimeSecond.setText(listFramePacketLive.get(1).getTotalLapTime());
            }


            // Each further row in mode "4" has its own size check, so a two-entry list fills rows
            // one and two and leaves rows three and four untouched.
            if (Constant.fullScreenMode.equalsIgnoreCase("4")) {
                if (listFramePacketLive.size() > 1) {
                    if (listFramePacketLive.get(1).getTotalLapTime().split(":").length == 2) {
                        textViewLapTimeSecond.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_four));
                    } else if (listFramePacketLive.get(1).getTotalLapTime().split(":").length == 3) {
                        textViewLapTimeSecond.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_four_small));
                    }
                    textViewLapTimeSecond.setLayoutParams(params);
                    if (listFramePacketLive.get(1).getInitialName().equalsIgnoreCase("")) {
                        textViewChipIDSecond.setText(listFramePacketLive.get(1).getChip_Id().toString().trim());
                    } else {
                        textViewChipIDSecond.setText(listFramePacketLive.get(1).getInitialName().toString().trim());
                    }
                    textViewPosSecond.setText(String.valueOf(listFramePacketLive.get(1).getPos()).toString().trim());
                    textViewLapTimeSecond.setText(listFramePacketLive.get(1).getTotalLapTime());
                }
                // Index 2 feeds the third row, with the same size, margin and name rules as the
                // second.
                if (listFramePacketLive.size() > 2) {
                    if (listFramePacketLive.get(2).getTotalLapTime().split(":").length == 2) {
                        textViewLapTimeThird.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_four));
                    } else if (listFramePacketLive.get(2).getTotalLapTime().split(":").length == 3) {
                        textViewLapTimeThird.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_four_small));
                    }
                    textViewLapTimeThird.setLayoutParams(params);
                    if (listFramePacketLive.get(2).getInitialName().equalsIgnoreCase("")) {
                        textViewChipIDThird.setText(listFramePacketLive.get(2).getChip_Id().toString().trim());
                    } else {
                        textViewChipIDThird.setText(listFramePacketLive.get(2).getInitialName().toString().trim());
                    }
                    textViewPosThird.setText(String.valueOf(listFramePacketLive.get(2).getPos()).toString().trim());
                    textViewLapTimeThird.setText(listFramePacketLive.get(2).getTotalLapTime());
                }
                // Index 3 feeds the fourth row; entries past index 3 are never shown.
                if (listFramePacketLive.size() > 3) {
                    if (listFramePacketLive.get(3).getTotalLapTime().split(":").length == 2) {
                        textViewLapTimeFourth.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_four));
                    } else if (listFramePacketLive.get(3).getTotalLapTime().split(":").length == 3) {
                        textViewLapTimeFourth.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_four_small));
                    }
                    textViewLapTimeFourth.setLayoutParams(params);
                    if (listFramePacketLive.get(3).getInitialName().equalsIgnoreCase("")) {
                        textViewChipIDFourth.setText(listFramePacketLive.get(3).getChip_Id().toString().trim());
                    } else {
                        textViewChipIDFourth.setText(listFramePacketLive.get(3).getInitialName().toString().trim());
                    }
                    textViewPosFourth.setText(String.valueOf(listFramePacketLive.get(3).getPos()).toString().trim());
                    textViewLapTimeFourth.setText(listFramePacketLive.get(3).getTotalLapTime());
                }
            }
        }
        // Registered here and unregistered in onPause, so updates arrive only while the activity
        // is in the foreground.
        if (isConnected) {
            // From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED, which limits it
            // to broadcasts sent from within the app or by the system.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
            }
        }

    }

    /**
     * Receives live standings and, for each matching broadcast, repeats onResume's painting steps
     * with the new list. It is registered without a handler, so it runs on the main thread and can
     * set views directly.
     */
    public final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // The field is replaced before the action check, so the list kept for the next
            // onResume is the one from the latest broadcast. The cast assumes the "listFrameLive"
            // extra is a serializable ArrayList of FramePacketModel.
            listFramePacketLive = (ArrayList<FramePacketModel>) intent.getExtras().getSerializable("listFrameLive");
            // The registered filter holds only this action, so every delivered broadcast passes
            // the check.
            if (ACTION_DATA_AVAILABLE.equals(action)) {

                // From here the row painting matches onResume step by step, so a change to one
                // should also be made to the other.
                if (listFramePacketLive.size() > 0) {
                    if (listFramePacketLive.get(0).getInitialName().equalsIgnoreCase("")) {
                        textViewChipIDFirst.setText(listFramePacketLive.get(0).getChip_Id().toString().trim());
                    } else {
                        textViewChipIDFirst.setText(listFramePacketLive.get(0).getInitialName().toString().trim());
                    }
                    textViewPosFirst.setText(String.valueOf(listFramePacketLive.get(0).getPos()).toString().trim());
                    textViewLapTimeFirst.setText(listFramePacketLive.get(0).getTotalLapTime());

                    // Mode "1" sizing: 2 colon parts use lap_time_one and 3 use
                    // lap_time_one_small, and the -40 margin is always applied.
                    if (Constant.fullScreenMode.equalsIgnoreCase("1")) {
                        if (listFramePacketLive.get(0).getTotalLapTime().split(":").length == 2) {
                            textViewLapTimeFirst.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_one));
                        } else if (listFramePacketLive.get(0).getTotalLapTime().split(":").length == 3) {
                            textViewLapTimeFirst.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_one_small));
                        }
                        paramsWithMarginsFour.setMargins(0, -40, 0, 0);
                        textViewLapTimeFirst.setLayoutParams(paramsWithMarginsFour);
                    }

                    if (Constant.fullScreenMode.equalsIgnoreCase("2")) {
                        if (listFramePacketLive.get(0).getTotalLapTime().split(":").length == 2) {
                            textViewLapTimeFirst.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_two));
                            paramsWithMarginsThree.setMargins(0, -80, 0, 0);
                            textViewLapTimeFirst.setLayoutParams(paramsWithMarginsThree);
                        } else if (listFramePacketLive.get(0).getTotalLapTime().split(":").length == 3) {
                            textViewLapTimeFirst.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_two_small));
                            paramsWithMarginsFour.setMargins(0, -40, 0, 0);
                            textViewLapTimeFirst.setLayoutParams(paramsWithMarginsFour);
                        }
                    }
                    if (Constant.fullScreenMode.equalsIgnoreCase("4")) {
                        if (listFramePacketLive.get(0).getTotalLapTime().split(":").length == 2) {
                            textViewLapTimeFirst.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_four));
                        } else if (listFramePacketLive.get(0).getTotalLapTime().split(":").length == 3) {
                            textViewLapTimeFirst.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_four_small));
                        }
                        textViewLapTimeFirst.setLayoutParams(params);
                    }

                    // Second row in mode "2", filled only when the broadcast list has at least two
                    // entries.
                    if (Constant.fullScreenMode.equalsIgnoreCase("2") && listFramePacketLive.size() > 1) {
                        if (Constant.fullScreenMode.equalsIgnoreCase("2")) {
                            if (listFramePacketLive.get(1).getTotalLapTime().split(":").length == 2) {
                                textViewLapTimeSecond.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_two));
                                paramsWithMarginsThree.setMargins(0, -80, 0, 0);
                                textViewLapTimeSecond.setLayoutParams(paramsWithMarginsThree);
                            } else if (listFramePacketLive.get(1).getTotalLapTime().split(":").length == 3) {
                                textViewLapTimeSecond.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_two_small));
                                paramsWithMarginsFour.setMargins(0, -40, 0, 0);
                                textViewLapTimeSecond.setLayoutParams(paramsWithMarginsFour);
                            }
                        }
                        if (listFramePacketLive.get(1).getInitialName().equalsIgnoreCase("")) {
                            textViewChipIDSecond.setText(listFramePacketLive.get(1).getChip_Id().toString().trim());
                        } else {
                            textViewChipIDSecond.setText(listFramePacketLive.get(1).getInitialName().toString().trim());
                        }
                        textViewPosSecond.setText(String.valueOf(listFramePacketLive.get(1).getPos()).toString().trim());
                        textViewLapTimeSecond.setText(listFramePacketLive.get(1).getTotalLapTime());
                    }

                    // Rows two to four in mode "4", each behind its own size check, as in
                    // onResume.
                    if (Constant.fullScreenMode.equalsIgnoreCase("4")) {
                        if (listFramePacketLive.size() > 1) {
                            if (listFramePacketLive.get(1).getTotalLapTime().split(":").length == 2) {
                                textViewLapTimeSecond.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_four));
                            } else if (listFramePacketLive.get(1).getTotalLapTime().split(":").length == 3) {
                                textViewLapTimeSecond.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_four_small));
                            }
                            textViewLapTimeSecond.setLayoutParams(params);
                            if (listFramePacketLive.get(1).getInitialName().equalsIgnoreCase("")) {
                                textViewChipIDSecond.setText(listFramePacketLive.get(1).getChip_Id().toString().trim());
                            } else {
                                textViewChipIDSecond.setText(listFramePacketLive.get(1).getInitialName().toString().trim());
                            }
                            textViewPosSecond.setText(String.valueOf(listFramePacketLive.get(1).getPos()).toString().trim());
                            textViewLapTimeSecond.setText(listFramePacketLive.get(1).getTotalLapTime());
                        }
                        if (listFramePacketLive.size() > 2) {
                            if (listFramePacketLive.get(2).getTotalLapTime().split(":").length == 2) {
                                textViewLapTimeThird.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_four));
                            } else if (listFramePacketLive.get(2).getTotalLapTime().split(":").length == 3) {
                                textViewLapTimeThird.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_four_small));
                            }
                            textViewLapTimeThird.setLayoutParams(params);
                            if (listFramePacketLive.get(2).getInitialName().equalsIgnoreCase("")) {
                                textViewChipIDThird.setText(listFramePacketLive.get(2).getChip_Id().toString().trim());
                            } else {
                                textViewChipIDThird.setText(listFramePacketLive.get(2).getInitialName().toString().trim());
                            }
                            textViewPosThird.setText(String.valueOf(listFramePacketLive.get(2).getPos()).toString().trim());
                            textViewLapTimeThird.setText(listFramePacketLive.get(2).getTotalLapTime());
                        }
                        if (listFramePacketLive.size() > 3) {
                            if (listFramePacketLive.get(3).getTotalLapTime().split(":").length == 2) {
                                textViewLapTimeFourth.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_four));
                            } else if (listFramePacketLive.get(3).getTotalLapTime().split(":").length == 3) {
                                textViewLapTimeFourth.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_four_small));
                            }
                            textViewLapTimeFourth.setLayoutParams(params);
                            if (listFramePacketLive.get(3).getInitialName().equalsIgnoreCase("")) {
                                textViewChipIDFourth.setText(listFramePacketLive.get(3).getChip_Id().toString().trim());
                            } else {
                                textViewChipIDFourth.setText(listFramePacketLive.get(3).getInitialName().toString().trim());
                            }
                            textViewPosFourth.setText(String.valueOf(listFramePacketLive.get(3).getPos()).toString().trim());
                            textViewLapTimeFourth.setText(listFramePacketLive.get(3).getTotalLapTime());
                        }
                    }
                }
            }
        }
    };

    /**
     * Static, so it can be built without an instance. It holds only the data-available action,
     * which is the action onReceive tests for.
     */
    public static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
        return intentFilter;
    }


    /**
     * Only the full-screen container is registered, and tapping it returns to the previous screen
     * by finishing this activity.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.linearLayoutFullScreen:
                finish();
                break;
        }
    }

    /**
     * Stops receiving updates when the activity leaves the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // When isConnected was false, onResume never registered the receiver, so
        // unregisterReceiver throws IllegalArgumentException. The catch prints the exception and
        // lets onPause finish.
        try {
            unregisterReceiver(mGattUpdateReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

}
