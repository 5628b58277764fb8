/*
 * Shows a list of ChipIdModel entries in a RecyclerView, one text row per entry, and passes taps
 * back through a listener that the caller sets. Each bind shows the entry's initial, or its chip
 * id when the initial is empty, and makes selected entries bold and the rest regular. The
 * constructor keeps the caller's list itself rather than a copy, so changes to its models appear
 * on the next bind.
 */
package soldarix.com.soldarix_android.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ch.myfreelap.R;

import soldarix.com.soldarix_android.model.ChipIdModel;

import java.util.ArrayList;

public class ChipIdAdapter extends RecyclerView.Adapter<ChipIdAdapter.ChipIdViewHolder> {

    /**
     * The empty list here is replaced by the constructor's argument, so the row count always comes
     * from the caller's list.
     */
    private ArrayList<ChipIdModel> chipIds = new ArrayList<>();
    private Context context;
    /**
     * This is assigned only through setOnItemClickListener, and the row click handler calls it
     * with no null check.
     */
    OnItemClickListener listener;

    public ChipIdAdapter(Context context, ArrayList<ChipIdModel> chipIds) {
        this.context = context;
        this.chipIds = chipIds;
    }

    @Override
    public int getItemCount() {
        return chipIds.size();
    }

    @Override
    public void onBindViewHolder(ChipIdViewHolder holder, int position) {
        ChipIdModel chipId = chipIds.get(position);

        // An empty initial falls back to the chip id: an initial of "" with chip id "A12" shows
        // "A12", while an initial of "JD" shows "JD".
        holder.chipIdView.setText(chipId.getInitial().equalsIgnoreCase("") ? chipId.getChipId() : chipId.getInitial());
        // Both typefaces are loaded from assets again on every bind.
        Typeface boldTypeface = Typeface.createFromAsset(context.getAssets(), "Roboto-Bold.ttf");
        Typeface regularTypeface = Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");

        // The model's selected flag decides only the text weight. Tapping a row does not change it
        // here.
        if (chipId.isSelected()) {
            holder.chipIdView.setTypeface(boldTypeface);
            chipId.setSelected(true);
        } else {
            holder.chipIdView.setTypeface(regularTypeface);
            chipId.setSelected(false);
        }
    }

    @Override
    public ChipIdViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_chip_ids, null, false);
        return new ChipIdViewHolder(view);
    }

    public class ChipIdViewHolder extends RecyclerView.ViewHolder {

        public TextView chipIdView;

        public ChipIdViewHolder(View itemView) {
            super(itemView);
            chipIdView = (TextView) itemView.findViewById(R.id.chipId);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // During a layout pass after the data changes, getAdapterPosition can return
                    // NO_POSITION. Taps that arrive then are ignored, so chipIds.get never
                    // receives -1.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        ChipIdModel chipId =  chipIds.get(position);
                        listener.onItemClick(chipId, position);
                    }
                }
            });
        }

    }

    /**
     * This callback receives the tapped model and its adapter position.
     */
    public interface OnItemClickListener {
        void onItemClick(ChipIdModel chipId, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
