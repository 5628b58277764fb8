/*
 * A settings entry whose tap handler does nothing, so selecting it changes no state and opens
 * nothing.
 */
package soldarix.com.soldarix_android.settings;

import android.content.Context;
import android.util.AttributeSet;

import soldarix.com.soldarix_android.settings.lib.WearPreference;

public class ExitPreference extends WearPreference {
    public ExitPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onPreferenceClick( final Context context ) {
    }
}
