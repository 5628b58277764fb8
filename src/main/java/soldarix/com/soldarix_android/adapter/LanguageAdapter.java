package soldarix.com.soldarix_android.Adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import soldarix.com.soldarix_android.R;
import soldarix.com.soldarix_android.activity.SettingsActivity;
import soldarix.com.soldarix_android.model.LanguageModel;

import java.util.ArrayList;

/**
 * Plain list adapter showing language names on the settings screen.
 */
public class LanguageAdapter extends BaseAdapter {
    SettingsActivity activity;
    ArrayList<LanguageModel> listLanguages;

    public LanguageAdapter(SettingsActivity activity, ArrayList<LanguageModel> listLanguages) {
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
        // The id is the position, so ids are not stable if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is never reused. The regular font is
        // then applied to each new row before the name is set.
        View row = activity.getLayoutInflater().inflate(R.layout.adapter_language, parent, false);
        activity.setCustomRegularFont(row);
        TextView textViewLanguage = row.findViewById(R.id.textViewLanguage);
        textViewLanguage.setText(listLanguages.get(position).getName());
        return row;
    }
}
