/*
 * Filters the country code list as the user types or submits a search, giving each query to the
 * adapter's filter.
 */
package unnamed;

import android.support.v7.widget.SearchView;

import com.cynevia.im.activity.CountryCodeActivity;

public class CountrySearchQueryListener implements SearchView.OnQueryTextListener {

    final CountryCodeActivity activity;

    public CountrySearchQueryListener(CountryCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        CountryCodeActivity.getAdapter(activity).getFilter().filter(query);
        // Returning false leaves the SearchView's default handling in place for both submit and
        // text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        CountryCodeActivity.getAdapter(activity).getFilter().filter(newText);
        return false;
    }
}
