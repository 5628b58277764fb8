/*
 * Shows Athlete items as single text rows, coloured by each item's highlighted or selected flag,
 * and forwards taps and long presses to listeners set by the caller. Click handlers are attached
 * once per holder. They look the item up by its current adapter position at click time, so they
 * follow a row that has moved.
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

import soldarix.com.soldarix_android.model.Athlete;

import java.util.ArrayList;

public class RunAdapter extends RecyclerView.Adapter<RunAdapter.RunViewHolder> {
    private Context context;
    private ArrayList<Athlete> runs=new ArrayList<>();
    /**
     * Both listeners must be set before a row is tapped, because the handlers call them without a
     * null check.
     */
    OnRunItemClickListener clickListener;
    OnRunItemLongClickListener longClickListener;

    public class RunViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText;
        public RunViewHolder(View itemView) {
            super(itemView);
            titleText=(TextView)itemView.findViewById(R.id.runTitle);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NO_POSITION is returned while the row is being removed or is waiting for
                    // layout; such clicks are dropped.
                    int p=getAdapterPosition();
                    if (p!=RecyclerView.NO_POSITION){
                        Athlete run=runs.get(p);
                        clickListener.onItemClick(run,p);
                    }
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int p=getAdapterPosition();
                    if (p!=RecyclerView.NO_POSITION){
                        Athlete run=runs.get(p);
                        longClickListener.onItemLongClick(run,p);
                    }
                    // Returning true consumes the long press, so the plain click listener does not
                    // also fire.
                    return true;
                }
            });
        }
    }
    public interface OnRunItemClickListener{
        void onItemClick(Athlete run,int position);
    }

    public interface OnRunItemLongClickListener{
        void onItemLongClick(Athlete run,int position);
    }

    public void setOnItemClickListener(OnRunItemClickListener listener){
        clickListener=listener;
    }

    public void setOnItemLongClickListener(OnRunItemLongClickListener listener){
        longClickListener=listener;
    }

    /**
     * The list is kept by reference, so changes the caller makes appear after a notify call.
     */
    public RunAdapter(Context context, ArrayList<Athlete> runs) {
        this.context=context;
        this.runs=runs;
    }


    @Override
    public RunViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(context).inflate(R.layout.adapter_run,null,false);
        RunViewHolder viewHolder=new RunViewHolder(view);
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return runs.size();
    }

    @Override
    public void onBindViewHolder(RunViewHolder holder, int position) {
        Athlete run=runs.get(position);
        holder.titleText.setText(run.getName());

        // The bold font is created from assets on every bind.
        Typeface boldTypeface= Typeface.createFromAsset(context.getAssets(),"Roboto-Bold.ttf");
        holder.titleText.setTypeface(boldTypeface);

        // Colour precedence: highlighted gives black on red, otherwise selected gives black on the
        // primary colour, otherwise white on transparent. Every branch sets both text and
        // background because holders are reused.
        if (run.isHighlighted()){
            holder.titleText.setTextColor(context.getResources().getColor(R.color.black_text));
            holder.titleText.setBackgroundColor(context.getResources().getColor(R.color.red));
            run.setHighlighted(true);
        }else if (run.isSelected()){
            holder.titleText.setTextColor(context.getResources().getColor(R.color.black_text));
            holder.titleText.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
            run.setSelected(true);
        }else{
            holder.titleText.setTextColor(context.getResources().getColor(R.color.white));
            holder.titleText.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
            run.setSelected(false);
        }
    }
}
