/*
 * Lists the frames read from one saved file and opens a frame detail screen on tap. onCreate takes
 * the FILENAME extra, shows it converted from GMT to local time as the title, then has
 * Utils.openFile fill the static frames list that the LapsAdapter displays. Tapping a row maps its
 * view tag to a frame and starts InterActivity with that frame's bytes and its position. While
 * resumed, a receiver on the com.mydata action waits for a done message, which brings MainActivity
 * to the front and finishes this screen.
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
import soldarix.com.soldarix_android.run.LapsAdapter;
import soldarix.com.soldarix_android.shared.FxScanRecord;
import soldarix.com.soldarix_android.shared.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Shows the frames of one saved file. frames is static, so it is shared by every instance and
 * emptied when the instance that filled it is destroyed.
 */
public class ViewFileActivity extends WearableActivity implements WearableListView.ClickListener {

    public static String TAG = "ViewFileActivity";
    public WearableListView mList;
    private int mCurrentItem = -1;
    public LapsAdapter mAdapter;
    public static ArrayList<byte[]> frames;
    /**
     * Remembers which list this instance put into frames, so onDestroy can tell whether another
     * instance has replaced it since.
     */
    private ArrayList<byte[]> mFrames;
    private TextView title;

    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Other messages, and intents without a message extra, are ignored.
            if (intent != null && intent.getStringExtra("message") != null) {
                if (intent.getStringExtra("message").equalsIgnoreCase("done")) {
                    // REORDER_TO_FRONT brings an existing MainActivity forward instead of starting
                    // a new one.
                    Intent theIntent = new Intent(ViewFileActivity.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT |
                            Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    ViewFileActivity.this.startActivity(theIntent);
                    ViewFileActivity.this.finish();
                }

            }
        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_viewfile);
        mList = (WearableListView) findViewById(R.id.listview);
        // Each instance fills its own list.
        frames = new ArrayList<>();
        mFrames = frames;
        // The adapter holds the same list object, so filling it later and calling
        // notifyDataSetChanged is enough to show the frames.
        mAdapter = new LapsAdapter(this, getLayoutInflater(), frames);
        mList.setAdapter(mAdapter);
        mList.setGreedyTouchMode(true);
        mList.setClickListener(this);

        // open the file, populating the frame data.
        Bundle extras = getIntent().getExtras();
        // The extras must carry FILENAME; the same string serves as the title timestamp and as the
        // name of the file to open.
        String fname = extras.getString("FILENAME");

        title = ((TextView)findViewById(R.id.filename));

        Date date = null;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getDefault());

        SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        utcFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

        try {
            date = utcFormat.parse(fname);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String ret = format.format(date);
        title.setText(ret);

        // Frames are loaded into the shared list after the adapter is attached, which is why
        // notifyDataSetChanged follows.
        Utils.openFile(this, fname, frames);
        mAdapter.notifyDataSetChanged();


        // Enables Always-on
        setAmbientEnabled();

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Compares by reference: an older instance destroyed after a newer one's onCreate sees a
        // different list and leaves it alone.
        if (frames == mFrames) {
            if (frames !=null)
                frames.clear();
            frames = null;
        }
    }


    @Override
    public void onTopEmptyRegionClick() {

    }


    @Override
    public void onClick(WearableListView.ViewHolder holder) {
        // The tag must hold an Integer row position; it indexes frames and is also what is sent as
        // POS.
        Integer i = (Integer) holder.itemView.getTag();
        new FxScanRecord(frames.get(i));
        try {
            mCurrentItem = i;
            Intent intent = new Intent(this, InterActivity.class);
            intent.putExtra("FRAME", frames.get(mCurrentItem));
            intent.putExtra("POS", mCurrentItem);
            startActivity(intent);
        }
        catch(Exception e) {
            // The failure is logged with its cause and then rethrown, so it still reaches the
            // caller.
            Log.e( "Cause", "", e.getCause());
            throw e;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // register to be informed of activities finishing
        IntentFilter filter = new IntentFilter("com.mydata");
        // Registered here and unregistered in onPause, so the done message only acts while this
        // screen is in the foreground.
        registerReceiver(mReceiver,filter);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // unregister
        unregisterReceiver(mReceiver);
    }

}
