/*
 * Narrows the country-code picker by country name. performFiltering builds a new list of the codes
 * whose country contains the query, ignoring case. publishResults installs that list as the
 * adapter's filtered list and refreshes the view.
 */
package unnamed;

import android.widget.Filter;

import com.cynevia.im.adapter.CountryCodeAdapter;
import com.cynevia.im.model.CountryCode;

import java.util.ArrayList;

public class CountryCodeFilter extends Filter {

	final CountryCodeAdapter adapter;

	public CountryCodeFilter(CountryCodeAdapter countryCodeAdapter) {
		super();
		this.adapter = countryCodeAdapter;
	}

	@Override
	protected FilterResults performFiltering(CharSequence constraint) {
		FilterResults filterResults = new FilterResults();
        ArrayList<CountryCode> results = new ArrayList<CountryCode>();

        // A null or empty query returns the adapter's full list object itself, so every code shows
        // again.
        if (constraint != null && constraint.length() != 0){
             
            String value = constraint.toString().toLowerCase();
            for (int i = 0; i < CountryCodeAdapter.getAllCountryCodes(adapter).size(); i++)
            {
            	CountryCode model = (CountryCode) CountryCodeAdapter.getAllCountryCodes(adapter).get(i);
                if (model instanceof CountryCode)
                {
                    String country = model.getCountry();
                    // This is a substring match, not a prefix match, so "ind" matches both "india"
                    // and "indonesia".
                    if ((country.toLowerCase()).contains(value))
                        results.add(model);
                }
            }            
            filterResults.count = results.size();
            filterResults.values = results;            
        }else{
            filterResults.count = CountryCodeAdapter.getAllCountryCodes(adapter).size();
            filterResults.values = CountryCodeAdapter.getAllCountryCodes(adapter);
        }
       return filterResults;
	}

	@Override
	protected void publishResults(CharSequence constraint, FilterResults results) {
		// This runs on the UI thread, so the list swap and the notify happen where views may be
		// touched.
		CountryCodeAdapter.setFilteredCountryCodes(adapter, (ArrayList<CountryCode>) results.values);
        adapter.notifyDataSetChanged();
	}

}
