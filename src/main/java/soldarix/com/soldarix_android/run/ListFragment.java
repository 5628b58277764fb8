/*
 * Shows the recorded laps of a run as a wearable list, and rebuilds its rows from a static list of
 * raw frames each time a frame is added. Each stored frame becomes an FxScanRecord row. A gap
 * between the previous record's block and the next record's offset inserts a pause row before the
 * later record. fxScanRecords and pauseDatas stay parallel for LapsNewAdapter: index k holds a
 * value in one list and null in the other. The static frames list outlives instances, and
 * RunActivity nulls it on destroy, so onCreateView recreates it when needed.
 */
package soldarix.com.soldarix_android.run;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.wearable.view.WearableListView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import soldarix.com.soldarix_android.R;
import soldarix.com.soldarix_android.shared.FxScanRecord;
import soldarix.com.soldarix_android.shared.PauseData;

import java.util.ArrayList;
import java.util.Arrays;

public class ListFragment extends Fragment
        implements WearableListView.ClickListener

{

    /**
     * Index of the last lap row opened by a click; -1 until one is opened.
     */
    private int mCurrentItem = -1;
    public WearableListView mList;
    public LapsNewAdapter lapsNewAdapter;

    /**
     * Raw frames in arrival order, shared by every instance because the field is static; add
     * rebuilds the rows from this list, and contains and getItem read it.
     */
    public static ArrayList<byte[]> frames;
    private View noLapsLayout;

    public ArrayList<FxScanRecord> fxScanRecords = new ArrayList<>();
    public ArrayList<PauseData> pauseDatas = new ArrayList<PauseData>();

    @Override
    public void onDestroy() {
        super.onDestroy();


    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container,
            Bundle savedInstanceState) {
        final View mainView = inflater.inflate(R.layout.list_view, container, false);
        mList = mainView.findViewById(R.id.listview);
        // frames is null after RunActivity.onDestroy, so a new empty list is made here.
        if (frames == null) frames = new ArrayList<byte[]>();

        lapsNewAdapter = new LapsNewAdapter(getActivity(), inflater, fxScanRecords, pauseDatas);
        mList.setAdapter(lapsNewAdapter);
        mList.setGreedyTouchMode(true);
        mList.setClickListener(this);

        noLapsLayout = mainView.findViewById(R.id.nolaps);

        // Frames kept from earlier in the process already count as laps, so the empty-state view
        // is hidden at once.
        if (frames.size() > 0) removeNoLaps();
        return mainView;
    }

    /**
     * Called when a ListView item is selected.
     */
    @Override
    public void onClick(WearableListView.ViewHolder v) {
        try {
            // The view's tag is used as an index into fxScanRecords; a null entry there is a pause
            // row, and the click does nothing.
            Integer tag = (Integer) v.itemView.getTag();


            if (fxScanRecords.get(tag) != null) {
            mCurrentItem = tag;
                Intent intent = new Intent(getActivity(), InterActivity.class);
                intent.putExtra("FRAME", fxScanRecords.get(mCurrentItem).getValue());
                intent.putExtra("POS", fxScanRecords.get(mCurrentItem).getPos());

                getActivity().startActivity(intent);
            }
        } catch(Exception e){
            // Any failure, such as a missing tag or an index out of range, is logged with its
            // cause and then rethrown unchanged.
            Log.e("Cause", "", e.getCause());
            throw e;
        }
    }

    @Override
    public void onTopEmptyRegionClick() {
    }

    /**
     * Stores the page number as the num argument.
     */
    static ListFragment newInstance(int page) {
        Bundle args = new Bundle();
        args.putInt("num", page);
        ListFragment fragment = new ListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Appends buffer and rebuilds both row lists from every frame, so the work grows with the
     * number of frames. Example: offsets 0, 0 and 500, where the second record's block is 300,
     * give rows record1, record2, pause P1, record3, with pauseDatas null, null, P1 data, null.
     */
    public void add(byte[] buffer) {
        fxScanRecords.clear();
        pauseDatas.clear();

        frames.add(buffer);
        // a null entry in fxScanRecords marks a pause row, matched by its PauseData in pauseDatas
        for (int i = 0, j = 1; i < frames.size(); ) {
            // frames.get reads the old i, then ++i passes i+1, so record positions start at 1.
            FxScanRecord record = new FxScanRecord(frames.get(i), ++i);
            // The last row is always a record here, because each pass ends by adding one.
            if (fxScanRecords.size() >= 1 && fxScanRecords.get(fxScanRecords.size() - 1).offset != record.offset) {

                // An offset that differs but is not above the previous block adds no pause row.
                if (record.offset > fxScanRecords.get(fxScanRecords.size() - 1).block) {

                    PauseData data = new PauseData();
                    data.setPos("P" + j);
                    data.setChipID(record.id());
                    data.setPauseTime(PauseData.calcPauseTime(record.offset,
                            fxScanRecords.get(fxScanRecords.size() - 1).block));
                    pauseDatas.add(data);
                    fxScanRecords.add(null);

                    // j numbers pause rows P1, P2 and so on, independently of the laps.
                    j++;
                }
            }
            fxScanRecords.add(record);
            // Keeps pauseDatas the same length as fxScanRecords.
            pauseDatas.add(null);
        }

        lapsNewAdapter.notifyDataSetChanged();
    }


    /**
     * Matches by byte content, not by reference, using a linear scan of frames.
     */
    public boolean contains(byte[] buffer){
        for (byte[] entry : frames) {
            if (Arrays.equals(entry, buffer)) return true;
        }
        return false;
    }

    public void clear(){
        lapsNewAdapter.clear();
        lapsNewAdapter.notifyDataSetChanged();
    }

    /**
     * Counts adapter rows rather than raw frames.
     */
    public int size(){
        return lapsNewAdapter.getItemCount();
    }

    /**
     * Indexes the raw frames, not the adapter rows.
     */
    public byte[] getItem(int index){
        return frames.get(index);
    }

    public void removeNoLaps(){
        noLapsLayout.setVisibility(View.GONE);
    }
}
