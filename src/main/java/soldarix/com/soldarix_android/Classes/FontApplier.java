package soldarix.com.soldarix_android.Classes;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Sets the typeface of an asset font on every TextView (buttons and edit texts included) below a
 * view group.
 */
public class FontApplier {

    private final Typeface typeface;

    public FontApplier(AssetManager assets, String fontName) {
        typeface = Typeface.createFromAsset(assets, fontName);
    }

    public void applyFont(ViewGroup viewGroup) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof ViewGroup) {
                applyFont((ViewGroup) child);
            } else if (child instanceof TextView) {
                ((TextView) child).setTypeface(typeface);
            }
        }
    }
}
