package unnamed;

import android.support.design.widget.TabLayout;

import com.cynevia.im.activity.HomeActivity;

/**
 * {@link TabLayout.OnTabSelectedListener} that shows the page of the selected tab
 */
public class HomeTabSelectedListener implements TabLayout.OnTabSelectedListener {

    final HomeActivity activity;

    public HomeTabSelectedListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // The tab position is used directly as the page index. HomePageChangeListener keeps the
        // reverse direction in step.
        HomeActivity.getViewPager(activity).setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        // do nothing
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        // do nothing
    }
}
