package soldarix.com.soldarix_android.Classes;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Image view of the round profile and group pictures; shown here as a plain ImageView.
 */
@android.annotation.SuppressLint("AppCompatCustomView")
public class RoundedImageView extends android.widget.ImageView {

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
