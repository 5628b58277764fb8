/*
 * Shows the detail of one record. It reads the FRAME bytes and the POS number from its launch
 * extras and titles the screen with "T", the position and the record's blockStr. It then passes
 * the same bytes to an InterAdapter, which lists the entries held in that frame.
 */
package soldarix.com.soldarix_android.run;

import android.content.Intent;
import android.os.Bundle;
import android.support.wearable.activity.WearableActivity;
import android.support.wearable.view.WearableListView;
import android.util.Log;
import android.widget.TextView;

import soldarix.com.soldarix_android.R;
import soldarix.com.soldarix_android.shared.FxScanRecord;

public class InterActivity extends WearableActivity
{
    private static final String TAG_LOG = "INTER";

    private InterAdapter mAdapter;
    private TextView mId;
    public WearableListView mList;

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        Log.d(TAG_LOG, "onCreate()");
        setContentView(R.layout.inter_layout);

        Intent starterIntent = getIntent();
        Bundle extras = starterIntent.getExtras();
        // Both extras are set by ViewFileActivityNew.onClick; launching without extras leaves this
        // bundle null.
        byte[] frame = extras.getByteArray("FRAME");
        int lappos = extras.getInt("POS");

        mId = (TextView) findViewById(R.id.lapid);
        mList = (WearableListView) findViewById(R.id.listview);

        mAdapter = new InterAdapter(this, getLayoutInflater());
        mList.setAdapter(mAdapter);

        mList.setGreedyTouchMode(true);

        FxScanRecord fsc = new FxScanRecord(frame);

        // With POS 3 the heading reads "T3" followed by two spaces and blockStr.
        mId.setText("T" +lappos + "  " + fsc.blockStr());

        // The adapter parses the bytes again on every count and bind, so the frame must be set
        // before the refresh.
        mAdapter.setFrame(frame);
        mAdapter.notifyDataSetChanged();

        setAmbientEnabled();
    }
}
