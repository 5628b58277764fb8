// Stand-in for the wearable support library's GridViewPager (not served): a FrameLayout holding
// one container per page, each filled with the adapter's fragment; one page shows at a time and
// horizontal/vertical flings move between pages.
package android.support.wearable.view;

import android.app.FragmentTransaction;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class GridViewPager extends FrameLayout {

    private final ArrayList<ArrayList<FrameLayout>> pages = new ArrayList<>();
    private int currentRow, currentCol;
    private DotsPageIndicator indicator;
    private final GestureDetector gestures;

    public GridViewPager(Context context) {
        this(context, null);
    }

    public GridViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                if (Math.abs(vx) > Math.abs(vy)) {
                    setCurrentItem(currentRow, currentCol + (vx < 0 ? 1 : -1), true);
                } else {
                    setCurrentItem(currentRow + (vy < 0 ? 1 : -1), currentCol, true);
                }
                return true;
            }
        });
    }

    public void setAdapter(FragmentGridPagerAdapter adapter) {
        removeAllViews();
        pages.clear();
        FragmentTransaction ft = adapter.getFragmentManager().beginTransaction();
        for (int row = 0; row < adapter.getRowCount(); row++) {
            ArrayList<FrameLayout> rowPages = new ArrayList<>();
            for (int col = 0; col < adapter.getColumnCount(row); col++) {
                FrameLayout page = new FrameLayout(getContext());
                page.setId(View.generateViewId());
                addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                ft.replace(page.getId(), adapter.getFragment(row, col));
                rowPages.add(page);
            }
            pages.add(rowPages);
        }
        ft.commitAllowingStateLoss();
        setCurrentItem(0, 0, false);
    }

    /**
     * smoothScroll is ignored here: the page switches at once by toggling visibility, whereas the
     * library's GridViewPager animates the move to the new page when smoothScroll is true.
     */
    public void setCurrentItem(int row, int col, boolean smoothScroll) {
        if (row < 0 || row >= pages.size() || col < 0 || col >= pages.get(row).size()) return;
        currentRow = row;
        currentCol = col;
        for (int r = 0; r < pages.size(); r++) {
            for (int c = 0; c < pages.get(r).size(); c++) {
                pages.get(r).get(c).setVisibility(r == row && c == col ? VISIBLE : GONE);
            }
        }
        if (indicator != null) indicator.onPageSelected(col, pages.get(row).size());
    }

    void setIndicator(DotsPageIndicator indicator) {
        this.indicator = indicator;
        if (!pages.isEmpty()) indicator.onPageSelected(currentCol, pages.get(currentRow).size());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Flings are seen here first; taps still reach the page's views.
        return gestures.onTouchEvent(ev) && ev.getAction() != MotionEvent.ACTION_DOWN;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        gestures.onTouchEvent(ev);
        return true;
    }
}
