// Stand-in for the wearable support library's CircledImageView (not served): a round clickable
// view. Here a TextView, so a layout can give the button a word (android:text).
package android.support.wearable.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class CircledImageView extends TextView {

    public CircledImageView(Context context) {
        super(context);
    }

    public CircledImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
