/*
 * Shows the run screen and, when its button is pressed, checks that a chip address has been saved
 * in the default shared preferences. If one is stored it opens RunActivity, otherwise it shows a
 * toast pointing the user to settings.
 */
package soldarix.com.soldarix_android;

import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import soldarix.com.soldarix_android.run.RunActivity;

public class RunFragment extends Fragment {

    private String mMacAddress;
    private String mChipId;

    private ImageButton btn;
    private static final String TAG_LOG = "MainFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.run, container, false);
        btn = (ImageButton)view.findViewById(R.id.option2_btn);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Preferences are reread on every click, so a chip chosen in settings takes effect
                // without recreating the fragment.
                readPrefs();
                // A null or empty address both produce the same toast; only a non-empty address
                // launches RunActivity, with no extras.
                if(mMacAddress==null)
                {
                    Toast.makeText(getActivity(), "Chip NOT selected! Enter settings to select one.", Toast.LENGTH_LONG).show();
                }
                else if(!mMacAddress.isEmpty()) {
                    Intent myIntent = new Intent(getActivity(), RunActivity.class);
                    startActivity(myIntent);
                }
                else
                {
                    Toast.makeText(getActivity(), "Chip NOT selected! Enter settings to select one.", Toast.LENGTH_LONG).show();
                }
            }
        });

        return view;
    }

    /**
     * Missing keys fall back to an empty string, so after this call both fields are non-null
     * unless null was stored.
     */
    public void readPrefs()
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        mChipId          = sharedPreferences.getString(getString(R.string.key_chipid), "");
        mMacAddress      = sharedPreferences.getString(getString(R.string.key_macaddress), "");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

}
