package soldarix.com.soldarix_android.settings;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.support.wearable.view.WearableListView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import soldarix.com.soldarix_android.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

// Provide views for a list item
public class BleAdapter extends WearableListView.Adapter {
    /**
     * Devices are kept free of duplicates and sorted by name on every add.
     */
    Context context;
    ArrayList<BluetoothDevice> devices;
    LayoutInflater inflater;

    public BleAdapter(Context context,
                      LayoutInflater inflater) {
        this.context = context;
        this.inflater = inflater;
        devices = new ArrayList<BluetoothDevice>( );
    }

    // Create new views for list items
    // (invoked by the WearableListView's layout manager)
    @Override
    public WearableListView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate our custom layout list item
        return new WearableListView.ViewHolder(inflater.inflate(R.layout.ble_list_view_item, null));
    }

    // Replace the contents of list item
    // (invoked by the WearableListView's layout manager)
    @Override
    public void onBindViewHolder(WearableListView.ViewHolder holder,
                                 int position) {
        TextView t;
        t = (TextView)holder.itemView.findViewById(R.id.blename);
        TextView t1 = (TextView)holder.itemView.findViewById(R.id.macaddress);
        // replace list item's metadata
        String bleName = devices.get(position).getName();
        if( bleName == null)
            bleName = "?";

        // Strips the "FXCHIP BLE" or "FREEXIP BGM" prefix and shows the first 7 characters.
        // "FxChip BLE 1234567AB" becomes "1234567". If fewer than 7 characters remain,
        // shorter names are shown whole.
        bleName = bleName.toUpperCase().replace("FXCHIP BLE", "").trim().toUpperCase().replace(
                                                                             "FREEXIP BGM","").
                                                       trim();
        t.setText(bleName.substring(0, Math.min(7, bleName.length())));
        t1.setText(devices.get(position).getAddress());
        // The position is kept as the tag of the item view.
        holder.itemView.setTag(position);
    }

    // Return the size of your dataset
    // (invoked by the WearableListView's layout manager)
    @Override
    public int getItemCount() {
        return devices.size();
    }

    public void clear() {
        devices.clear();
    }

    /**
     * Equal devices are ignored. BluetoothDevice equality compares hardware addresses.
     */
    public void add(BluetoothDevice d) {
        for( BluetoothDevice x : devices) {
            if( x.equals(d))
                return;
        }
        devices.add(d);
        Collections.sort(devices,
                         new Comparator<BluetoothDevice>() {
                             @Override
                             public int compare(BluetoothDevice o1, BluetoothDevice o2) {
                                 String x1 = o1.getName() == null ? "" : o1.getName();
                                 String x2 = o2.getName() == null ? "" : o2.getName();
                                 // Comparison ignores case and the last 3 characters of each name.
                                 // A missing name counts as empty, and names of 3 characters or
                                 // fewer compare as empty.
                                 String bId1 = x1.substring(0, Math.max(0, x1.length()-3));
                                 String bId2 = x2.substring(0, Math.max(0, x2.length()-3));
                                 return(bId1.toUpperCase().compareTo(bId2.toUpperCase()));
                             }
                         });
    }
}
