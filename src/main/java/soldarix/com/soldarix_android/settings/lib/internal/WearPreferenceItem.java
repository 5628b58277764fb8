package soldarix.com.soldarix_android.settings.lib.internal;

import android.content.Context;
import android.util.AttributeSet;

import java.io.Serializable;

/**
 * One entry of a preferences XML file (android:title, android:summary). Serializable, so a
 * screen of entries can travel in an Intent extra.
 */
public abstract class WearPreferenceItem implements Serializable {

    protected static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private final String title;
    private final String summary;

    public WearPreferenceItem(Context context, AttributeSet attrs) {
        title = readAttr(context, attrs, "title");
        summary = readAttr(context, attrs, "summary");
    }

    /**
     * The attribute's text, looking up @string references; null when absent.
     */
    protected static String readAttr(Context context, AttributeSet attrs, String name) {
        int res = attrs.getAttributeResourceValue(ANDROID_NS, name, 0);
        return res != 0 ? context.getString(res) : attrs.getAttributeValue(ANDROID_NS, name);
    }

    public abstract void onPreferenceClick(Context context);

    public CharSequence getTitle(Context context) {
        return title;
    }

    public CharSequence getSummary(Context context) {
        return summary;
    }
}
