/*
 * Shows the laps and pauses built by ViewFileActivityNew, newest entry first. Both lists are held
 * by reference and are parallel: at each index one holds the entry and the other holds null.
 * getItemCount uses only the size of fxScanRecords, so both lists must stay the same length, which
 * is why clear empties both together.
 */
package soldarix.com.soldarix_android.run;

import android.content.Context;
import android.support.wearable.view.WearableListView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import soldarix.com.soldarix_android.R;
import soldarix.com.soldarix_android.shared.FxScanRecord;
import soldarix.com.soldarix_android.shared.PauseData;

import java.util.ArrayList;

public class LapsNewAdapter extends WearableListView.Adapter
{
    Context context;
    LayoutInflater inflater;
    private ArrayList<FxScanRecord> fxScanRecords;
    private ArrayList<PauseData> pauseDatas;

    public LapsNewAdapter(Context context,
                          LayoutInflater inflater,
                          ArrayList<FxScanRecord> fxScanRecords, ArrayList<PauseData> pauseDatas) {
        this.context = context;
        this.inflater = inflater;
        this.fxScanRecords = fxScanRecords;
        this.pauseDatas = pauseDatas;
    }

    @Override
    public WearableListView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ItemViewHolder(inflater.inflate(R.layout.list_item, null));
    }

    @Override
    public void onBindViewHolder(WearableListView.ViewHolder viewHolder, int i) {

        // Newest entry first
        int position = fxScanRecords.size() - i - 1;

        ItemViewHolder holder = (ItemViewHolder) viewHolder;

        if (fxScanRecords.get(position) != null) {
            FxScanRecord fxScanRecord = fxScanRecords.get(position);
            // A record row shows the record's own number from getPos, not its index, so pause rows
            // leave the lap numbers unchanged.
            holder.posText.setText("" + fxScanRecord.getPos());
            holder.lapText.setText(fxScanRecord.blockStr());
            holder.aPos = position;
            holder.chipId.setText(fxScanRecord.id());
            holder.splitText.setText("S: " + fxScanRecord.splitStr());
        }
        // A pause row puts its label (such as "P1") in the position field and its pause time in
        // the lap field, and blanks the split.
        if (pauseDatas.get(position) != null) {
            holder.posText.setText(pauseDatas.get(position).getPos());
            holder.lapText.setText(pauseDatas.get(position).getPauseTime());
            holder.chipId.setText(pauseDatas.get(position).getChipID());
            holder.splitText.setText("");
        }

        // The tag indexes both lists; ViewFileActivityNew.onClick reads it to fetch the record, or
        // to skip a pause.
        viewHolder.itemView.setTag(position);

    }

    @Override
    public int getItemCount() {
        return fxScanRecords.size();
    }

    public void clear() {
        fxScanRecords.clear();
        pauseDatas.clear();
    }

    /**
     * An inner (non-static) class, so each holder keeps a reference to its adapter; it looks up
     * the four text views once per inflated row.
     */
    public class ItemViewHolder extends WearableListView.ViewHolder {

        TextView lapText, splitText, posText, chipId;
        ImageView batImg;
        int aPos;


        public ItemViewHolder(View itemView) {
            super(itemView);
            lapText = (TextView) itemView.findViewById(R.id.alap);
            splitText = (TextView) itemView.findViewById(R.id.asplit);
            posText = (TextView) itemView.findViewById(R.id.apos);
            chipId = (TextView) itemView.findViewById(R.id.achipid);
        }
    }
}
