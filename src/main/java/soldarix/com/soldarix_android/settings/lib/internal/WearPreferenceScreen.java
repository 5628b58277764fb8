/*
 * Holds a preference item that groups child items. Clicking it serializes the whole screen,
 * children included, into an Intent and opens PreferenceScreenActivity, which reads it back and
 * lists the children.
 */
package soldarix.com.soldarix_android.settings.lib.internal;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * A preference that behaves like a rooted screen container.
 */
public class WearPreferenceScreen extends WearPreferenceItem
{

    private final List<WearPreferenceItem> mChildItems = new ArrayList<WearPreferenceItem>();

    public WearPreferenceScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addChild(WearPreferenceItem item) {
        mChildItems.add(item);
    }

    /**
     * Returns the live backing list, so changes made by callers alter this screen's children.
     */
    public List<WearPreferenceItem> getChildren() {
        return mChildItems;
    }

    @Override
    public void onPreferenceClick(Context context) {
        final Intent intent = new Intent(context, PreferenceScreenActivity.class);
        intent.putExtra(PreferenceScreenActivity.EXTRA_SCREEN, this);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            // Logs only the exception's cause at debug level, then rethrows the original so the
            // caller still sees the failure.
            Log.d("Cause", "", e.getCause());
            throw e;
        }
    }
}
