package soldarix.com.soldarix_android.Classes;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class FontSpan extends MetricAffectingSpan {
    /**
     * Cache of Typefaces from assets.
     */
    private static androidx.collection.LruCache<String, Typeface> fontCache =
            new androidx.collection.LruCache<>(12);

    private Typeface typeface;

    /**
     * Create a span with the specified font asset.
     *
     * @param context  Context to get font from.
     * @param fontName Name of the font asset including extension,
     *                 for example "OpenSans-Regular.ttf".
     */
    public FontSpan(Context context, String fontName) {
        typeface = fontCache.get(fontName);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context
                    .getApplicationContext().getAssets(), String
                    .format("%s", fontName));
            fontCache.put(fontName, typeface);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setTypeface(typeface);
        ds.setFlags(ds.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.setTypeface(typeface);
        paint.setFlags(paint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }
}
