/*
 * Shows one sub-screen of preferences. The screen object arrives serialized in the launching
 * Intent under EXTRA_SCREEN, and its title and children are loaded into this activity.
 */
package soldarix.com.soldarix_android.settings.lib.internal;

import android.os.Bundle;

import soldarix.com.soldarix_android.settings.lib.WearPreferenceActivity;

/**
 * The sub-screen that directly contains children preferences.
 */
public class PreferenceScreenActivity extends WearPreferenceActivity {

    public static final String EXTRA_SCREEN = "preference_screen";

     @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without the extra there is no screen to show, so startup stops with an exception rather
        // than failing on a null screen below.
        if (!getIntent().hasExtra(EXTRA_SCREEN)) {
            throw new IllegalStateException("Missing required extra EXTRA_SCREEN");
        }
         final WearPreferenceScreen screen = (WearPreferenceScreen) getIntent().getSerializableExtra(EXTRA_SCREEN);
        setTitle(screen.getTitle(this));
        addPreferencesFromPreferenceScreen(screen);
    }
}
