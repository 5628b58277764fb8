/*
 * Supplies Translation entries to an AdapterView, one row per entry, showing its translated name
 * in Roboto Regular. The list position is used as both the item index and its ID.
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
import soldarix.com.soldarix_android.model.Translation;

import java.util.ArrayList;

public class LanguageAdapter extends BaseAdapter {
    Context activity;
    ArrayList<Translation> listLanguages;

    public LanguageAdapter(Context activity, ArrayList<Translation> listLanguages) {
        this.activity = activity;
        this.listLanguages = listLanguages;
    }

    @Override
    public int getCount() {
        return listLanguages.size();
    }

    @Override
    public Object getItem(int position) {
        return listLanguages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Because the ID is just the position, an item's ID changes whenever the list shifts.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call, and convertView is not reused. The regular font is
        // applied across the row before the name text is set.
        View row = LayoutInflater.from(activity).inflate(R.layout.adapter_language, parent, false);
        new FontApplier(activity.getAssets(), "Roboto-Regular.ttf").applyFont((ViewGroup) row);
        TextView textViewLanguage = row.findViewById(R.id.textViewLanguage);
        textViewLanguage.setText(listLanguages.get(position).getTranslateName());
        return row;
    }
}
