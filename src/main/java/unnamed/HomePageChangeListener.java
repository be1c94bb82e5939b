/*
 * Keeps the home tabs in step with swipes. When the pager settles on a page, the tab at the same
 * index is selected.
 */
package unnamed;

import android.support.v4.view.ViewPager;

import com.cynevia.im.activity.HomeActivity;

/**
 * {@link android.support.v4.view.ViewPager.OnPageChangeListener} that selects the tab
 * of the shown page
 */
public class HomePageChangeListener implements ViewPager.OnPageChangeListener {

    final HomeActivity activity;

    public HomePageChangeListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // do nothing

    }

    @Override
    public void onPageSelected(int position) {
        // Only positions 0 to 2 have a case; any other position selects no tab.
        switch (position) {
            case 0:
                // Selecting a tab also reaches HomeTabSelectedListener, which asks the pager for
                // the position it already shows.
                activity.tabLayout.getTabAt(0).select();
                break;
            case 1:
                activity.tabLayout.getTabAt(1).select();
                break;
            case 2:
                activity.tabLayout.getTabAt(2).select();
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // do nothing
    }
}
