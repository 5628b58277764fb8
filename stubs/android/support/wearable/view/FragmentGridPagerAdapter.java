// Stand-in for the wearable support library's FragmentGridPagerAdapter (not served): hands the
// GridViewPager one android.app.Fragment per (row, column) page.
package android.support.wearable.view;

import android.app.Fragment;
import android.app.FragmentManager;

public abstract class FragmentGridPagerAdapter {

    private final FragmentManager fragmentManager;

    public FragmentGridPagerAdapter(FragmentManager fm) {
        fragmentManager = fm;
    }

    public FragmentManager getFragmentManager() {
        return fragmentManager;
    }

    public abstract int getRowCount();

    public abstract int getColumnCount(int row);

    public abstract Fragment getFragment(int row, int col);
}
