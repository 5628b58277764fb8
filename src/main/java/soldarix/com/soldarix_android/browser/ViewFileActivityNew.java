/*
 * Shows the records of one saved file as a wearable list, newest first, with a pause row inserted
 * wherever a record's offset jumps past the previous record's block. onCreate parses the file name
 * as a GMT timestamp for the title and loads the raw frames through Utils.openFile. It wraps each
 * frame as an FxScanRecord and builds two parallel lists that LapsNewAdapter reads by the same
 * index. Tapping a record row opens InterActivity with that record's bytes and position. A "done"
 * broadcast, heard only while the screen is resumed, returns to MainActivity and finishes this
 * screen.
 */
package soldarix.com.soldarix_android.browser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.wearable.activity.WearableActivity;
import android.support.wearable.view.WearableListView;
import android.util.Log;
import android.widget.TextView;

import soldarix.com.soldarix_android.MainActivity;
import soldarix.com.soldarix_android.R;
import soldarix.com.soldarix_android.run.InterActivity;
import soldarix.com.soldarix_android.run.LapsNewAdapter;
import soldarix.com.soldarix_android.shared.FxScanRecord;
import soldarix.com.soldarix_android.shared.PauseData;
import soldarix.com.soldarix_android.shared.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ViewFileActivityNew extends WearableActivity implements WearableListView.ClickListener {

    public static String TAG = "ViewFileActivityNew";
    public WearableListView mList;
    /**
     * Static, so every instance shares it; onCreate replaces it and onDestroy clears and nulls it,
     * so it only holds data between those two calls.
     */
    public static ArrayList<byte[]> frames;
    public LapsNewAdapter lapsNewAdapter;
    /**
     * Holds the index of the last tapped record; it stays -1 until the first tap.
     */
    private int mCurrentItem = -1;
    private TextView title;
    /**
     * Parallel to pauseDatas: at each index exactly one of the two lists holds an entry and the
     * other holds null, so both always have the same size.
     */
    public ArrayList<FxScanRecord> fxScanRecords = new ArrayList<>();
    public ArrayList<PauseData> pauseDatas = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewfile);

        mList = (WearableListView) findViewById(R.id.listview);
        // Each instance fills a new list, so a screen not yet destroyed can't add its file's frames.
        frames = new ArrayList<byte[]>();
        lapsNewAdapter = new LapsNewAdapter(this, getLayoutInflater(), fxScanRecords, pauseDatas);
        mList.setAdapter(lapsNewAdapter);
        mList.setGreedyTouchMode(true);
        mList.setClickListener(this);

        Intent startingIntent = getIntent();
        Bundle b = startingIntent.getExtras();
        // The caller must supply FILENAME, since getExtras returns null for an intent without
        // extras; the name is both the file to open and the timestamp shown as the title.
        String filename = b.getString("FILENAME");

        title = (TextView) findViewById(R.id.filename);
        // The title is printed in the device's time zone, so a name parsed as 12:00:00 GMT shows
        // as 14:00:00 on a device at GMT+2.
        SimpleDateFormat gmtFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        TimeZone tz = TimeZone.getDefault();
        gmtFormat.setTimeZone(tz);
        SimpleDateFormat gmtFormatToParse = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        TimeZone tzToParse = TimeZone.getTimeZone("GMT");
        gmtFormatToParse.setTimeZone(tzToParse);
        Date date = null;

        try {
            date = gmtFormatToParse.parse(filename);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        title.setText(gmtFormat.format(date));

        Utils.openFile(this, filename, frames);
        // Counts pause rows so they are labelled P1, P2 and so on, separately from the record
        // numbers.
        int k = 1;
        for (int i = 0; i < frames.size(); i++) {
            // The record's position is its 1-based frame index, so inserted pause rows never shift
            // the record numbering.
            FxScanRecord fxScanRecord = new FxScanRecord(frames.get(i), i + 1);
            // A gap between consecutive records is shown as a pause row
            if (fxScanRecords.size() >= 1 && fxScanRecords.get(fxScanRecords.size() - 1).offset != fxScanRecord.offset && fxScanRecord.offset > fxScanRecords.get(fxScanRecords.size() - 1).block) {
                // For example, a previous block of 120 and a new offset of 150 pass the test, and
                // the pause time is computed from 150 and 120.
                PauseData pauseData = new PauseData();
                pauseData.setPos("P" + k);
                pauseData.setChipID(fxScanRecord.id());
                pauseData.setPauseTime(PauseData.calcPauseTime(fxScanRecord
                        .offset, fxScanRecords.get(fxScanRecords.size() - 1).block));
                pauseDatas.add(pauseData);
                // The null placeholder keeps fxScanRecords aligned with the pause just added to
                // pauseDatas.
                fxScanRecords.add(null);
                k += 1;
            }
            fxScanRecords.add(fxScanRecord);
            pauseDatas.add(null);
        }
        // The adapter holds these same lists, so one refresh after the whole loop is enough.
        lapsNewAdapter.notifyDataSetChanged();

        // Enables Always-on
        setAmbientEnabled();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // frames is static, so another instance's onDestroy may already have set it to null.
        if (frames != null) {
            frames.clear();
        }
        frames = null;
    }

    @Override
    public void onTopEmptyRegionClick() {
    }

    @Override
    public void onClick(WearableListView.ViewHolder viewHolder) {
        // The tag is the list index set by LapsNewAdapter, not the row's place on screen; a null
        // record there marks a pause row, so taps on pauses do nothing.
        Integer tag = (Integer) viewHolder.itemView.getTag();
        if (fxScanRecords.get(tag) != null) {
            try {
                mCurrentItem = tag.intValue();
                Intent interIntent = new Intent(ViewFileActivityNew.this, InterActivity.class);
                interIntent.putExtra("FRAME", fxScanRecords.get(mCurrentItem).getValue());
                interIntent.putExtra("POS", fxScanRecords.get(mCurrentItem).getPos());
                startActivity(interIntent);

            } catch (Exception ex) {
                Log.e("Cause", "", ex.getCause());
                throw ex;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered only between onResume and onPause; these calls must stay
        // paired, because unregistering a receiver that isn't registered throws.
        IntentFilter filter = new IntentFilter("com.mydata");
        registerReceiver(mReceiver, filter);
        Log.i(TAG, "Receiver registered");

    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mReceiver);
        Log.i(TAG,"Receiver UNREGISTERED");
    }

    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if(intent != null && intent.getStringExtra("message") != null &&
                    intent.getStringExtra("message").equalsIgnoreCase("done")){

                // Go back to the main screen and close this activity
                Intent i = new Intent(ViewFileActivityNew.this,
                        MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION |
                        Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // REORDER_TO_FRONT brings an existing MainActivity forward instead of stacking a
                // new one, and finish removes this screen from the back stack.
                ViewFileActivityNew.this.startActivity(i);
                ViewFileActivityNew.this.finish();
            }
        }
    };

}
