// Stand-in for the wearable support library's DotsPageIndicator (not served): a line of dots,
// the current column of its GridViewPager filled.
package android.support.wearable.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class DotsPageIndicator extends TextView {

    public DotsPageIndicator(Context context) {
        this(context, null);
    }

    public DotsPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setPager(GridViewPager pager) {
        pager.setIndicator(this);
    }

    void onPageSelected(int col, int count) {
        StringBuilder dots = new StringBuilder();
        for (int i = 0; i < count; i++) dots.append(i == col ? '\u25CF' : '\u25CB');
        setText(dots);
    }
}
