/*
 * Fragment form of the frame detail screen. onCreateView inflates the same inter_layout and
 * attaches an InterAdapter. setFrame later passes the bytes to the adapter, puts the record's
 * blockStr in the heading and refreshes the list. setFrame uses objects created in onCreateView,
 * so it must only be called once the view exists, or mAdapter and mId are still null.
 */
package soldarix.com.soldarix_android.run;

import android.app.Fragment;
import android.os.Bundle;
import android.support.wearable.view.WearableListView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import soldarix.com.soldarix_android.R;
import soldarix.com.soldarix_android.shared.FxScanRecord;

public class InterFragment extends Fragment {

    private InterAdapter mAdapter;
    private TextView mId;
    public WearableListView mList;
    View card;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.inter_layout, container, false);
        mId = (TextView) rootView.findViewById(R.id.lapid);

        mList = (WearableListView) rootView.findViewById(R.id.listview);
        card = rootView.findViewById(R.id.frame_layout);

        mAdapter = new InterAdapter(getActivity(), inflater);
        mList.setAdapter(mAdapter);

        mList.setGreedyTouchMode(true);

        return rootView;
    }

    /**
     * The number is stored under "num" in the fragment's arguments, the same scheme ExitFragment
     * uses.
     */
    static InterFragment newInstance(int num) {
        InterFragment f = new InterFragment();

        // Supply num input as an argument.
        Bundle args = new Bundle();
        args.putInt("num", num);
        f.setArguments(args);

        return f;
    }

    public void setFrame(byte[] frame) {
        mAdapter.setFrame(frame);
        FxScanRecord fsc = new FxScanRecord(frame);
        // Unlike InterActivity, the heading here has no "T" and position prefix, only blockStr.
        mId.setText(fsc.blockStr());
        mAdapter.notifyDataSetChanged();
    }
}
