/*
 * Adds the entry's key and default value to the title and summary that WearPreferenceItem reads.
 * Both fields are filled once in the constructor through readAttr. An @string reference becomes
 * its text, and an attribute that is absent stays null.
 */
package soldarix.com.soldarix_android.settings.lib;

import android.content.Context;
import android.util.AttributeSet;

import soldarix.com.soldarix_android.settings.lib.internal.WearPreferenceItem;

/**
 * A preferences-file entry bound to a shared-preferences key (android:key, android:defaultValue).
 */
public abstract class WearPreference extends WearPreferenceItem {

    private final String key;
    private final String defaultValue;

    public WearPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        key = readAttr(context, attrs, "key");
        defaultValue = readAttr(context, attrs, "defaultValue");
    }

    public String getKey() {
        return key;
    }

    public String getDefaultValue() {
        return defaultValue;
    }
}
