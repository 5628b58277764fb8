/*
 * Lists Device names one per row, reusing the adapter_language row layout and its textViewLanguage
 * field.
 */
package soldarix.com.soldarix_android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ch.myfreelap.R;

import soldarix.com.soldarix_android.Classes.FontApplier;
import soldarix.com.soldarix_android.model.Device;

import java.util.ArrayList;

/**
 * Plain list adapter showing BLE device type names on the settings screen, in the rows of
 * LanguageAdapter.
 */
public class DeviceTypeAdapter extends BaseAdapter {
    Context context;
    ArrayList<Device> deviceTypes;

    /**
     * The given list is kept, not copied, and is read on every call below.
     */
    public DeviceTypeAdapter(Context context, ArrayList<Device> deviceTypes) {
        this.context = context;
        this.deviceTypes = deviceTypes;
    }

    @Override
    public int getCount() {
        return deviceTypes.size();
    }

    @Override
    public Object getItem(int position) {
        return deviceTypes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a new row, without reusing convertView, and applies the Roboto
        // regular font asset to it before the name is set.
        View row = LayoutInflater.from(context).inflate(R.layout.adapter_language, parent, false);
        new FontApplier(context.getAssets(), "Roboto-Regular.ttf").applyFont((ViewGroup) row);
        TextView textViewName = row.findViewById(R.id.textViewLanguage);
        textViewName.setText(deviceTypes.get(position).getName());
        return row;
    }
}
