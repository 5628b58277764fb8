/*
 * Binds a list of raw frames to a WearableListView, parsing each frame into an FxScanRecord when
 * it is bound and showing the newest frame at the top. The list is the caller's own, held by
 * reference, so add and clear change it directly. Callers must call notifyDataSetChanged after
 * changing it. Each row's tag is the list index of its frame, which a click listener can use to
 * find the frame.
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

import java.util.ArrayList;

public class LapsAdapter extends WearableListView.Adapter
{
    Context context;
    LayoutInflater inflater;
    private ArrayList<byte[]> frames;

    public LapsAdapter(Context context,
                       LayoutInflater inflater,
                       ArrayList<byte[]> frames) {
        this.context = context;
        this.inflater = inflater;
        this.frames = frames;
    }

    @Override
    public WearableListView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ItemViewHolder(inflater.inflate(R.layout.list_item, null));
    }

    @Override
    public void onBindViewHolder(WearableListView.ViewHolder viewHolder, int i) {

        // Newest frame first
        int position = frames.size() - i - 1;

        ItemViewHolder holder = (ItemViewHolder) viewHolder;

        FxScanRecord prevRecord = null;
        // prevRecord is always the newest frame in the list, not the frame before position.
        if (frames.size() > 1)
            prevRecord = new FxScanRecord(frames.get(frames.size()-1));
        FxScanRecord currentRecord = new FxScanRecord(frames.get(position));

        // Every branch below fills the row the same way: the 1-based index, blockStr, the chip id,
        // and splitStr after "S: ".
        if (frames.size() > 1)
        {
            if (currentRecord.offset != prevRecord.offset) {
                holder.posText.setText(String.format("%s", position+1));
                holder.lapText.setText(currentRecord.blockStr());
                holder.aPos = position;
                holder.chipId.setText(currentRecord.id());
                holder.splitText.setText("S: " + currentRecord.splitStr());
            } else {
                holder.posText.setText(String.format("%s", position + 1));
                holder.lapText.setText(currentRecord.blockStr());
                holder.aPos = position;
                holder.chipId.setText(currentRecord.id());
                holder.splitText.setText("S: " + currentRecord.splitStr());
            }
        } else {
            holder.posText.setText(String.format("%s", position + 1));
            holder.lapText.setText(currentRecord.blockStr());
            holder.aPos = position;
            holder.chipId.setText(currentRecord.id());
            holder.splitText.setText("S: " + currentRecord.splitStr());
        }

        // The tag is the list index, not the row's place on screen, so a click maps straight back
        // to frames.
        viewHolder.itemView.setTag(position);

    }

    @Override
    public int getItemCount() {
        return frames.size();
    }

    /**
     * This empties the caller's list as well, because the adapter does not keep a copy.
     */
    public void clear() {
        frames.clear();
    }

    public void add(byte[] frame) {
        frames.add(frame);
    }

    /**
     * Looks up the four text views once per inflated row, so binding only sets their text.
     */
    public static class ItemViewHolder extends WearableListView.ViewHolder {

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
