/*
 * A settings entry that opens the BLE chip chooser when tapped and shows the string stored under
 * its key as its summary.
 */
package soldarix.com.soldarix_android.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;

import soldarix.com.soldarix_android.settings.lib.WearPreference;

public class BleListPreference extends WearPreference {
    public BleListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onPreferenceClick( final Context context ) {

        Intent i = new Intent( context, ChooseBleActivity.class);
        try {
            context.startActivity( i );
        }
        catch(Exception e) {
            // The cause is logged and the exception is rethrown, so a failed launch still reaches
            // the caller.
            Log.e("Cause","",e.getCause());
            throw(e);
        }
    }

    // Preference metadata
    @Override
    public CharSequence getSummary(final Context context) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // When nothing is stored under the key yet, the summary is the preference's default value.
        String defChip = sharedPrefs.getString(getKey()
                                       ,getDefaultValue());

        return( defChip);
    }
}
