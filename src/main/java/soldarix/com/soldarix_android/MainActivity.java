package soldarix.com.soldarix_android;

import android.content.Intent;
import android.os.Bundle;
import android.support.wearable.activity.WearableActivity;
import android.support.wearable.view.WearableListView;
import android.view.View;

import soldarix.com.soldarix_android.browser.FileAdapter;
import soldarix.com.soldarix_android.browser.ViewFileActivity;
import soldarix.com.soldarix_android.browser.ViewFileActivityNew;
import soldarix.com.soldarix_android.settings.lib.WearPreferenceActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * Watch main screen: the run start button (RunFragment), the settings button (the preference
 * screen of R.xml.watch_preferences) and the saved run files, newest first. A tap opens a file
 * with pause rows (ViewFileActivityNew), a long tap as a plain lap list (ViewFileActivity).
 */
public class MainActivity extends WearableActivity {

    private final ArrayList<String> files = new ArrayList<>();
    private FileAdapter fileAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_watch);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(R.id.run_container, new RunFragment()).commit();
        }

        findViewById(R.id.settings_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WearPreferenceActivity.inflatePreferences(MainActivity.this, R.xml.watch_preferences)
                        .onPreferenceClick(MainActivity.this);
            }
        });

        fileAdapter = new FileAdapter(this, files);
        fileAdapter.onClick = new FileAdapter.IOnClickCard() {
            @Override
            public void onClick(View v) {
                openFile(ViewFileActivityNew.class, (Integer) v.getTag());
            }
        };
        fileAdapter.onLongClick = new FileAdapter.IOnLongClickCard() {
            @Override
            public void onLongClick(View v) {
                openFile(ViewFileActivity.class, (Integer) v.getTag());
            }
        };
        WearableListView list = findViewById(R.id.listview);
        list.setAdapter(fileAdapter);

        setAmbientEnabled();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs saved or sent to the phone meanwhile show up (or go) when the screen comes back.
        files.clear();
        String[] names = getFilesDir().list();
        if (names != null) files.addAll(Arrays.asList(names));
        Collections.sort(files, Collections.<String>reverseOrder());
        fileAdapter.notifyDataSetChanged();
    }

    private void openFile(Class<?> viewer, int position) {
        startActivity(new Intent(this, viewer).putExtra("FILENAME", files.get(position)));
    }
}
