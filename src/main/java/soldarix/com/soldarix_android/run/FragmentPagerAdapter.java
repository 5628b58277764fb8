package soldarix.com.soldarix_android.run;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.support.wearable.view.FragmentGridPagerAdapter;

/**
 * One row of three pages: exit, main and list.
 */
public class FragmentPagerAdapter extends FragmentGridPagerAdapter {

    private final Context mContext;
    /**
     * These are static; each new adapter clears them, so each page is made once per adapter and
     * then reused across repeated calls.
     */
    public static ListFragment fList;
    public static MainFragment fMain;
    public static ExitFragment fExit;

    public FragmentPagerAdapter(Context ctx, FragmentManager fm) {
        super(fm);
        mContext = ctx;
        fList = null;
        fMain = null;
        fExit = null;
    }

    @Override
    public int getRowCount() {
        return 1;
    }

    @Override
    public int getColumnCount(int row) {
        return 3;
    }

    @Override
    public Fragment getFragment(int row, int col) {
        // row 0, col 0  == ExitFragment
        // row 0, col 1  == MainFragment
        // row 0, col 2  == ListFragment
        Fragment fragment;
        // Each newInstance gets the column index. Any column other than 0 or 1 gets the list page.
        if (col == 0) {
            if (fExit==null)
                fExit = ExitFragment.newInstance(col);
            fragment = fExit;
        } else if (col == 1) {
            if (fMain == null)
                fMain = MainFragment.newInstance(col);
            fragment = fMain;
        } else {
            if (fList == null)
                fList = ListFragment.newInstance(col);
            fragment = fList;
        }

        return fragment;
    }

}
