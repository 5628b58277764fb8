/*
 * Lists the entries of one frame in a WearableListView, highest entry number first. It keeps only
 * the raw bytes and parses them again with FxScanRecord in getItemCount and in each bind. So
 * setFrame followed by notifyDataSetChanged is the only way to update it.
 */
package soldarix.com.soldarix_android.run;

import android.content.Context;
import android.support.wearable.view.WearableListView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import soldarix.com.soldarix_android.R;
import soldarix.com.soldarix_android.shared.FxScanRecord;

public class InterAdapter extends WearableListView.Adapter
{

    LayoutInflater inflater;
    Context context;
    byte[] frame;

    public InterAdapter(Context context, LayoutInflater inflater){
        this.context = context;
        this.inflater = inflater;

    }

    @Override
    public WearableListView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new WearableListView.ViewHolder(inflater.inflate(R.layout.inter_item,null));
    }

    @Override
    public void onBindViewHolder(WearableListView.ViewHolder viewHolder, int i) {

        TextView alap = (TextView) viewHolder.itemView.findViewById(R.id.alap);
        TextView apos  = (TextView) viewHolder.itemView.findViewById(R.id.apos);

        FxScanRecord fsc = new FxScanRecord(frame);

        // Row i shows entry count - i, so with a count of 4, rows 0 to 3 show entries 4, 3, 2 and
        // 1.
        int pos = fsc.count - i;
        apos.setText(pos + "");
        alap.setText(fsc.lapStr(pos));

    }

    @Override
    public int getItemCount() {
        // Until setFrame is called there is nothing to parse, so the list stays empty.
        if(frame == null)
            return 0;

        FxScanRecord fsc = new FxScanRecord(frame);
        // A frame with a count of exactly 1 shows no rows at all.
        if(fsc.count == 1)
            return 0;
        return fsc.count;
    }

    static class ViewHolder {
        TextView lapText, posText;
    }

    public void setFrame(byte[] frame) {
        this.frame = frame;
    }
}
