/*
 * Shows one, two or four live entries full screen and redraws them whenever a new list is
 * broadcast; each entry has a label, a position and a lap-time string. onCreate picks the layout
 * from AppConfig.fullScreenLive, binds the views and loads the starting list from the launching
 * Intent. onResume draws that list and, when the Intent says it is connected, registers
 * mGattUpdateReceiver, which swaps in each new list and redraws with the same steps.
 * listFramePacketLive and the three LayoutParams fields are state that both paths share. onPause
 * unregisters the receiver, so every resume registers it again.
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
import soldarix.com.soldarix_android.R;
import soldarix.com.soldarix_android.model.SessionDetails;
import soldarix.com.soldarix_android.settings.AppConfig;

import java.util.ArrayList;

/**
 * Full-screen board showing the first one, two or four chips of the live frame list, chosen by
 * AppConfig.fullScreenLive. A tap on the container closes it.
 */
public class FullScreenForFxChipActivity extends Activity implements View.OnClickListener {
    /**
     * Action the receiver accepts. makeGattUpdateIntentFilter repeats the same literal instead of
     * reading this field, so the two must be changed together.
     */
    public String ACTION_DATA_AVAILABLE = "com.example.bluetooth.le.ACTION_DATA_AVAILABLE";
    /**
     * Root container of each layout. Its click listener is the only place where the screen closes
     * itself.
     */
    public LinearLayout linearLayoutFullScreen;
    /**
     * Current frames. onCreate sets this from the launching Intent and the receiver replaces it
     * wholesale. It starts empty, so onResume draws nothing when the extra is absent. Indexes 0 to
     * 3 feed the first to fourth slot.
     */
    ArrayList<SessionDetails> listFramePacketLive = new ArrayList<>();
    /**
     * Each slot has three views: label, position and lap time. Slots two to four are bound only in
     * the "2" and "4" modes and stay null otherwise, so code that touches them must sit behind the
     * same mode checks.
     */
    TextView textViewChipIDFirst, textViewPosFirst, textViewLapTimeFirst, textViewChipIDSecond, textViewPosSecond,
            textViewLapTimeSecond, textViewChipIDThird, textViewPosThird, textViewLapTimeThird,
            textViewChipIDFourth, textViewPosFourth, textViewLapTimeFourth;
    /**
     * These instances are handed to several lap-time views at once, so changing the margins on one
     * instance changes them for every view that holds it.
     */
    LinearLayout.LayoutParams params, paramsWithMarginsThree, paramsWithMarginsFour;
    /**
     * Set from the "Connected" extra. It only decides whether onResume registers the receiver.
     */
    boolean isConnected;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any value other than "1" or "2", "4" included, inflates the four-slot layout.
        if (AppConfig.fullScreenLive.equalsIgnoreCase("1")) {
            setContentView(R.layout.activity_live_fullscreen_one);
        } else if (AppConfig.fullScreenLive.equalsIgnoreCase("2")) {
            setContentView(R.layout.activity_live_fullscreen_two);
        } else {
            setContentView(R.layout.activity_live_fullscreen_four);
        }

        // Runs after setContentView, so the chosen layout's views are already in the tree handed
        // to FontApplier along with the Roboto-Bold asset.
        ViewGroup root = (ViewGroup) findViewById(android.R.id.content).getRootView();
        FontApplier fontChanger = new FontApplier(getAssets(), "Roboto-Bold.ttf");
        fontChanger.applyFont(root);

        // Defaults to false, so a caller that leaves out the extra gets no live updates.
        isConnected = getIntent().getBooleanExtra("Connected", false);
        // Without this extra, the list stays the empty one from the field initializer.
        if (getIntent().hasExtra("listFrameLive")) {
            // getExtras cannot be null here, because hasExtra has just found a key in it.
            listFramePacketLive = (ArrayList<SessionDetails>) getIntent()
                    .getExtras().getSerializable("listFrameLive");
        }
        linearLayoutFullScreen = (LinearLayout) findViewById(R.id.linearLayoutFullScreen);

        // First-slot views exist in every layout and are always bound.
        textViewChipIDFirst = (TextView) findViewById(R.id.textViewChipIDFirst);
        textViewPosFirst = (TextView) findViewById(R.id.textViewPosFirst);
        textViewLapTimeFirst = (TextView) findViewById(R.id.textViewLapTimeFirst);

        // Only these two modes bind the later slots: the two-slot layout needs the second slot and
        // the four-slot layout needs all four.
        if (AppConfig.fullScreenLive.equalsIgnoreCase("2")) {
            textViewChipIDSecond = (TextView) findViewById(R.id.textViewChipIDSecond);
            textViewPosSecond = (TextView) findViewById(R.id.textViewPosSecond);
            textViewLapTimeSecond = (TextView) findViewById(R.id.textViewLapTimeSecond);

        } else if (AppConfig.fullScreenLive.equalsIgnoreCase("4")) {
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
        // Registers onClick, which finishes the activity when the container is tapped.
        linearLayoutFullScreen.setOnClickListener(this);

        //(int width, int height, float weight)
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 17f);

        // setMargins takes pixels, so this moves the view 20 px up whatever the screen density.
        // The object, with weight 17, serves every lap-time view in four-slot mode.
        params.setMargins(0, -20, 0, 0);

        // The margins for these two are set just before use: -80 px top for Three and -40 px top
        // for Four. Each call writes the same values, so sharing one instance among views stays
        // consistent.
        paramsWithMarginsThree = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 17f);
        paramsWithMarginsFour = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 17f);


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Draws only when there is at least one frame. With an empty list, every view keeps its
        // layout default text.
        if (listFramePacketLive.size() > 0) {
            // Label rule: an empty category falls back to the tag, otherwise the category is
            // shown; the text is trimmed either way.
            if (listFramePacketLive.get(0).getCategory().equalsIgnoreCase("")) {

                textViewChipIDFirst.setText(listFramePacketLive.get(0).getTag().toString().trim());


            } else {
                textViewChipIDFirst.setText(listFramePacketLive.get(0).getCategory().toString().trim());

            }
            // String.valueOf turns the order into text whatever its type. A raw int passed to
            // setText would be read as a string resource id.
            textViewPosFirst.setText(String.valueOf(listFramePacketLive.get(0).getOrder()).toString().trim());
            // The lap time is shown as given, without trimming. Its colon count then picks the
            // text size below.
            textViewLapTimeFirst.setText(listFramePacketLive.get(0).getSubtitle());

            // In one-slot mode, split(":") on "1:23.45" gives 2 parts, which selects lap_time_one.
            // "1:02:03.4" gives 3 parts, which selects lap_time_one_small. Any other count keeps
            // the current size.
            if (AppConfig.fullScreenLive.equalsIgnoreCase("1")) {
                // split drops trailing empty strings, so "12:" yields 1 part and "12" also yields
                // 1; neither changes the size.
                if (listFramePacketLive.get(0).getSubtitle().split(":").length == 2) {
                    textViewLapTimeFirst.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_one));
                } else if (listFramePacketLive.get(0).getSubtitle().split(":").length == 3) {
                    textViewLapTimeFirst.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_one_small));
                }

                // The margin is applied on every draw whatever the format. The same -40 px
                // instance is also used in two-slot mode.
                paramsWithMarginsFour.setMargins(0, -40, 0, 0);
                textViewLapTimeFirst.setLayoutParams(paramsWithMarginsFour);
            }

            // In two-slot mode the margin follows the format. Two parts get lap_time_two and -80
            // px via paramsWithMarginsThree. Three parts get lap_time_two_small and -40 px via
            // paramsWithMarginsFour. Other counts change neither the size nor the layout params.
            if (AppConfig.fullScreenLive.equalsIgnoreCase("2")) {

                if (listFramePacketLive.get(0).getSubtitle().split(":").length == 2) {
                    textViewLapTimeFirst.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_two));
                    paramsWithMarginsThree.setMargins(0, -80, 0, 0);
                    textViewLapTimeFirst.setLayoutParams(paramsWithMarginsThree);
                } else if (listFramePacketLive.get(0).getSubtitle().split(":").length == 3) {
                    textViewLapTimeFirst.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_two_small));
                    paramsWithMarginsFour.setMargins(0, -40, 0, 0);
                    textViewLapTimeFirst.setLayoutParams(paramsWithMarginsFour);
                }

            }

            // Four-slot mode always uses params (-20 px top, weight 17); only the text size
            // follows the colon count.
            if (AppConfig.fullScreenLive.equalsIgnoreCase("4")) {

                if (listFramePacketLive.get(0).getSubtitle().split(":").length == 2) {
                    textViewLapTimeFirst.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_four));
                } else if (listFramePacketLive.get(0).getSubtitle().split(":").length == 3) {
                    textViewLapTimeFirst.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_four_small));
                }

                textViewLapTimeFirst.setLayoutParams(params);


            }

            // Second slot of the two-slot layout. The size guard leaves slot two as laid out when
            // only one frame exists.
            if (AppConfig.fullScreenLive.equalsIgnoreCase("2")) {
                if (listFramePacketLive.size() > 1) {

                    if (AppConfig.fullScreenLive.equalsIgnoreCase("2")) {
                        if (listFramePacketLive.get(1).getSubtitle().split(":").length == 2) {
                            textViewLapTimeSecond.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_two));
                            paramsWithMarginsThree.setMargins(0, -80, 0, 0);
                            textViewLapTimeSecond.setLayoutParams(paramsWithMarginsThree);

                        } else if (listFramePacketLive.get(1).getSubtitle().split(":").length == 3) {
                            textViewLapTimeSecond.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_two_small));
                            paramsWithMarginsFour.setMargins(0, -40, 0, 0);
                            textViewLapTimeSecond.setLayoutParams(paramsWithMarginsFour);
                        }
                    }

                    if (listFramePacketLive.get(1).getCategory().equalsIgnoreCase("")) {

                        textViewChipIDSecond.setText(listFramePacketLive.get(1).getTag().toString().trim());
                    } else {
                        textViewChipIDSecond.setText(listFramePacketLive.get(1).getCategory().toString().trim());
                    }
                    textViewPosSecond.setText(String.valueOf(listFramePacketLive.get(1).getOrder()).toString().trim());
                    textViewLapTimeSecond.setText(listFramePacketLive.get(1).getSubtitle());
                }
            }
            // Four Chip layout
            if (AppConfig.fullScreenLive.equalsIgnoreCase("4")) {
                // Each later slot is filled only when the list reaches its index. With 3 frames,
                // the fourth slot keeps whatever it showed before.
                if (listFramePacketLive.size() > 1) {

                    if (listFramePacketLive.get(1).getSubtitle().split(":").length == 2) {
                        textViewLapTimeSecond.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_four));
                    } else if (listFramePacketLive.get(1).getSubtitle().split(":").length == 3) {
                        textViewLapTimeSecond.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_four_small));
                    }

                    textViewLapTimeSecond.setLayoutParams(params);


                    if (listFramePacketLive.get(1).getCategory().equalsIgnoreCase("")) {
                        textViewChipIDSecond.setText(listFramePacketLive.get(1).getTag().toString().trim());
                    } else {
                        textViewChipIDSecond.setText(listFramePacketLive.get(1).getCategory().toString().trim());
                    }
                    textViewPosSecond.setText(String.valueOf(listFramePacketLive.get(1).getOrder()).toString().trim());
                    textViewLapTimeSecond.setText(listFramePacketLive.get(1).getSubtitle());
                }
                if (listFramePacketLive.size() > 2) {

                    if (listFramePacketLive.get(2).getSubtitle().split(":").length == 2) {
                        textViewLapTimeThird.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_four));
                    } else if (listFramePacketLive.get(2).getSubtitle().split(":").length == 3) {
                        textViewLapTimeThird.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_four_small));
                    }


                    textViewLapTimeThird.setLayoutParams(params);


                    if (listFramePacketLive.get(2).getCategory().equalsIgnoreCase("")) {
                        textViewChipIDThird.setText(listFramePacketLive.get(2).getTag().toString().trim());
                    } else {
                        textViewChipIDThird.setText(listFramePacketLive.get(2).getCategory().toString().trim());
                    }
                    textViewPosThird.setText(String.valueOf(listFramePacketLive.get(2).getOrder()).toString().trim());
                    textViewLapTimeThird.setText(listFramePacketLive.get(2).getSubtitle());
                }
                if (listFramePacketLive.size() > 3) {

                    if (listFramePacketLive.get(3).getSubtitle().split(":").length == 2) {
                        textViewLapTimeFourth.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_four));
                    } else if (listFramePacketLive.get(3).getSubtitle().split(":").length == 3) {
                        textViewLapTimeFourth.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_four_small));
                    }


                    textViewLapTimeFourth.setLayoutParams(params);


                    if (listFramePacketLive.get(3).getCategory().equalsIgnoreCase("")) {
                        textViewChipIDFourth.setText(listFramePacketLive.get(3).getTag().toString().trim());
                    } else {
                        textViewChipIDFourth.setText(listFramePacketLive.get(3).getCategory().toString().trim());
                    }
                    textViewPosFourth.setText(String.valueOf(listFramePacketLive.get(3).getOrder()).toString().trim());
                    textViewLapTimeFourth.setText(listFramePacketLive.get(3).getSubtitle());
                }

            }

        }
        // Registration happens on every resume and is undone in onPause, so the receiver is live
        // only while the screen is in the foreground.
        if (isConnected) {
            // From Android 13 (API 33) an export flag can be passed. RECEIVER_NOT_EXPORTED keeps
            // broadcasts from other apps from reaching this receiver.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
            } else {
                // Older versions take no flag.
                registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
            }
        }
    }


    /**
     * Registered without a Handler, so onReceive runs on the main thread and may update views
     * directly.
     */
    public final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Any other action, or an Intent with no extras, is ignored.
            if (!ACTION_DATA_AVAILABLE.equals(action) || intent.getExtras() == null) {
                return;
            }
            // Read with the same key the launching Intent uses, so both sources carry the same
            // shape of data.
            Object frames = intent.getExtras().getSerializable("listFrameLive");
            // A missing or non-list payload leaves the current list and screen untouched. So does a
            // list holding any element that is not a SessionDetails.
            if (!(frames instanceof ArrayList)) {
                return;
            }
            // Every element is checked before the list is adopted. A single null or foreign
            // element rejects the whole payload, since instanceof is false for null.
            for (Object frame : (ArrayList<?>) frames) {
                if (!(frame instanceof SessionDetails)) {
                    return;
                }
            }
            // The received list is assigned as is. An empty list passes the check and replaces the
            // field but draws nothing, so the previous text stays on screen.
            listFramePacketLive = (ArrayList<SessionDetails>) frames;
            if (ACTION_DATA_AVAILABLE.equals(action)) {
                // The redraw repeats onResume's steps. Slots beyond the new list's size are not
                // cleared and keep the previous frame's values.
                if (listFramePacketLive.size() > 0) {
                    if (listFramePacketLive.get(0).getCategory().equalsIgnoreCase("")) {

                        textViewChipIDFirst.setText(listFramePacketLive.get(0).getTag().toString().trim());


                    } else {
                        textViewChipIDFirst.setText(listFramePacketLive.get(0).getCategory().toString().trim());

                    }
                    textViewPosFirst.setText(String.valueOf(listFramePacketLive.get(0).getOrder()).toString().trim());
                    textViewLapTimeFirst.setText(listFramePacketLive.get(0).getSubtitle());

                    // Same size and margin rules as in onResume. These branches are exclusive
                    // because each tests a different mode value.
                    if (AppConfig.fullScreenLive.equalsIgnoreCase("1")) {
                        if (listFramePacketLive.get(0).getSubtitle().split(":").length == 2) {
                            textViewLapTimeFirst.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_one));
                        } else if (listFramePacketLive.get(0).getSubtitle().split(":").length == 3) {
                            textViewLapTimeFirst.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_one_small));
                        }

                        paramsWithMarginsFour.setMargins(0, -40, 0, 0);
                        textViewLapTimeFirst.setLayoutParams(paramsWithMarginsFour);
                    }

                    if (AppConfig.fullScreenLive.equalsIgnoreCase("2")) {

                        if (listFramePacketLive.get(0).getSubtitle().split(":").length == 2) {
                            textViewLapTimeFirst.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_two));
                            paramsWithMarginsThree.setMargins(0, -80, 0, 0);
                            textViewLapTimeFirst.setLayoutParams(paramsWithMarginsThree);
                        } else if (listFramePacketLive.get(0).getSubtitle().split(":").length == 3) {
                            textViewLapTimeFirst.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_two_small));
                            paramsWithMarginsFour.setMargins(0, -40, 0, 0);
                            textViewLapTimeFirst.setLayoutParams(paramsWithMarginsFour);
                        }

                    }

                    if (AppConfig.fullScreenLive.equalsIgnoreCase("4")) {

                        if (listFramePacketLive.get(0).getSubtitle().split(":").length == 2) {
                            textViewLapTimeFirst.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_four));
                        } else if (listFramePacketLive.get(0).getSubtitle().split(":").length == 3) {
                            textViewLapTimeFirst.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_four_small));
                        }

                        textViewLapTimeFirst.setLayoutParams(params);


                    }

                    // Slot two is drawn only in two-slot mode, and only when a second frame
                    // arrived.
                    if (AppConfig.fullScreenLive.equalsIgnoreCase("2")) {
                        if (listFramePacketLive.size() > 1) {

                            if (AppConfig.fullScreenLive.equalsIgnoreCase("2")) {
                                if (listFramePacketLive.get(1).getSubtitle().split(":").length == 2) {
                                    textViewLapTimeSecond.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_two));
                                    paramsWithMarginsThree.setMargins(0, -80, 0, 0);
                                    textViewLapTimeSecond.setLayoutParams(paramsWithMarginsThree);

                                } else if (listFramePacketLive.get(1).getSubtitle().split(":").length == 3) {
                                    textViewLapTimeSecond.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_two_small));
                                    paramsWithMarginsFour.setMargins(0, -40, 0, 0);
                                    textViewLapTimeSecond.setLayoutParams(paramsWithMarginsFour);
                                }
                            }

                            if (listFramePacketLive.get(1).getCategory().equalsIgnoreCase("")) {

                                textViewChipIDSecond.setText(listFramePacketLive.get(1).getTag().toString().trim());
                            } else {
                                textViewChipIDSecond.setText(listFramePacketLive.get(1).getCategory().toString().trim());
                            }
                            textViewPosSecond.setText(String.valueOf(listFramePacketLive.get(1).getOrder()).toString().trim());
                            textViewLapTimeSecond.setText(listFramePacketLive.get(1).getSubtitle());
                        }
                    }
                    // Four Chip layout
                    if (AppConfig.fullScreenLive.equalsIgnoreCase("4")) {
                        // Four-slot mode fills slots two to four by index, each behind its own
                        // size check.
                        if (listFramePacketLive.size() > 1) {

                            if (listFramePacketLive.get(1).getSubtitle().split(":").length == 2) {
                                textViewLapTimeSecond.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_four));
                            } else if (listFramePacketLive.get(1).getSubtitle().split(":").length == 3) {
                                textViewLapTimeSecond.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_four_small));
                            }

                            textViewLapTimeSecond.setLayoutParams(params);


                            if (listFramePacketLive.get(1).getCategory().equalsIgnoreCase("")) {
                                textViewChipIDSecond.setText(listFramePacketLive.get(1).getTag().toString().trim());
                            } else {
                                textViewChipIDSecond.setText(listFramePacketLive.get(1).getCategory().toString().trim());
                            }
                            textViewPosSecond.setText(String.valueOf(listFramePacketLive.get(1).getOrder()).toString().trim());
                            textViewLapTimeSecond.setText(listFramePacketLive.get(1).getSubtitle());
                        }
                        if (listFramePacketLive.size() > 2) {

                            if (listFramePacketLive.get(2).getSubtitle().split(":").length == 2) {
                                textViewLapTimeThird.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_four));
                            } else if (listFramePacketLive.get(2).getSubtitle().split(":").length == 3) {
                                textViewLapTimeThird.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_four_small));
                            }


                            textViewLapTimeThird.setLayoutParams(params);


                            if (listFramePacketLive.get(2).getCategory().equalsIgnoreCase("")) {
                                textViewChipIDThird.setText(listFramePacketLive.get(2).getTag().toString().trim());
                            } else {
                                textViewChipIDThird.setText(listFramePacketLive.get(2).getCategory().toString().trim());
                            }
                            textViewPosThird.setText(String.valueOf(listFramePacketLive.get(2).getOrder()).toString().trim());
                            textViewLapTimeThird.setText(listFramePacketLive.get(2).getSubtitle());
                        }
                        if (listFramePacketLive.size() > 3) {

                            if (listFramePacketLive.get(3).getSubtitle().split(":").length == 2) {
                                textViewLapTimeFourth.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_four));
                            } else if (listFramePacketLive.get(3).getSubtitle().split(":").length == 3) {
                                textViewLapTimeFourth.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lap_time_four_small));
                            }


                            textViewLapTimeFourth.setLayoutParams(params);


                            if (listFramePacketLive.get(3).getCategory().equalsIgnoreCase("")) {
                                textViewChipIDFourth.setText(listFramePacketLive.get(3).getTag().toString().trim());
                            } else {
                                textViewChipIDFourth.setText(listFramePacketLive.get(3).getCategory().toString().trim());
                            }
                            textViewPosFourth.setText(String.valueOf(listFramePacketLive.get(3).getOrder()).toString().trim());
                            textViewLapTimeFourth.setText(listFramePacketLive.get(3).getSubtitle());
                        }

                    }

                }
            }
        }
    };

    /**
     * Static, and built fresh for each registration. It matches the single data action, which
     * onReceive checks again.
     */
    public static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
        return intentFilter;
    }

    @Override
    public void onClick(View v) {
        // Only the container id is handled. Other ids fall through with no effect.
        switch (v.getId()) {
            case R.id.linearLayoutFullScreen:
                // finish leads to onPause, which unregisters the receiver.
                finish();
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Throws IllegalArgumentException when the receiver was never registered, as happens
            // when isConnected is false. Catching it lets onPause run the same way in both cases.
            unregisterReceiver(mGattUpdateReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }
}
