/*
 * Binds a list of file names to a WearableListView, one row per name, showing each name converted
 * from a GMT timestamp to local time. Click and long click on a row go from the ItemViewHolder to
 * anonymous wrappers built in onCreateViewHolder, which forward to the adapter's public onClick
 * and onLongClick fields. Those fields are read when a click happens, not when the holder is made,
 * so they can be assigned after the adapter is attached but must be set before a row is tapped.
 */
package soldarix.com.soldarix_android.browser;

import android.content.Context;
import android.support.wearable.view.WearableListView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import soldarix.com.soldarix_android.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class FileAdapter  extends WearableListView.Adapter  {

    private final Context mContext;
    private final LayoutInflater mInflater;
    /**
     * Kept by reference, so changes the caller makes to the list show up after
     * notifyDataSetChanged.
     */
    private ArrayList<String> mDataset;
    public IOnClickCard onClick;
    public IOnLongClickCard onLongClick;

    public static class ItemViewHolder  extends WearableListView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private TextView textView;
        public IOnClickCard listener;
        public IOnLongClickCard longlistener;

        public ItemViewHolder(View itemView, IOnClickCard ocl, IOnLongClickCard ocl2) {
            super(itemView);
            listener = ocl;
            longlistener = ocl2;
            textView = (TextView) itemView.findViewById(R.id.filename);
            itemView.setOnLongClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v)

        {
            listener.onClick(v);
        }

        @Override
        public boolean onLongClick(View v) {
            // Returning true consumes the long press, so no ordinary click follows it.
            longlistener.onLongClick(v);
            return true;
        }

    }


    public interface IOnClickCard {
        public void onClick(View v);
    }

    public interface IOnLongClickCard {
        public void onLongClick(View v);
    }



    public FileAdapter(Context context, ArrayList<String> list) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mDataset = list;
    }

    // Create a new list item view
    @Override
    public WearableListView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate our custom layout list item
        return new ItemViewHolder(mInflater.inflate(R.layout.item_file, null),
                                  new IOnClickCard() {
                                   @Override
                                   public void onClick(View v) {
                                       onClick.onClick(v);
                                   } },
                                  new IOnLongClickCard() {
                                      @Override
                                      public void onLongClick(View v) {
                                          onLongClick.onLongClick(v);
                                      } }
                                  );
    }

    // Replace the contents of a list item
    // Instead of creating new views, the list tries to recycle existing ones
    @Override
    public void onBindViewHolder(WearableListView.ViewHolder holder,
                                 int position) {
        // retrieve the text view
        ItemViewHolder itemHolder = (ItemViewHolder) holder;
        TextView view = itemHolder.textView;
        // replace text contents
        String fname = mDataset.get(position);

        // file names are GMT timestamps, shown in local time
        Date date = null;
        // Both formatters use the same pattern, so only the time zone changes between parsing and
        // display, and a name must match that pattern exactly to parse.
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
        // The row position is stored as the view tag, which lets a click handler map the view back
        // to its entry in mDataset.
        view.setText(ret);

        // replace list item's metadata
        holder.itemView.setTag(position);
    }

    // Return the size of your dataset
    @Override
    public int getItemCount() {
        return mDataset.size();
    }


}
