/*
 * Shows a list of strings in one-line text rows and narrows it by case-insensitive substring
 * match. The list passed in becomes ArrayAdapter's backing list, and getView reads the same list.
 * allItems keeps a copy of the starting entries, and every filter pass searches that copy.
 * performFiltering runs off the UI thread. publishResults runs on the UI thread and refills the
 * backing list.
 */
package app.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public final class FilterableArrayAdapter extends ArrayAdapter {

    public Context context;
    public int layoutId;
    public List<String> items;
    public ArrayList<String> allItems;
    public ArrayList<String> filteredItems;
    public ListFilter filter = new ListFilter();

    public FilterableArrayAdapter(Context mContext, List<String> stringList) {
        super(mContext, android.R.layout.simple_list_item_1,0,stringList);
        context = mContext;
        layoutId = android.R.layout.simple_list_item_1;
        items = stringList;
        // Copied once here, so later clear and add calls on the adapter do not change what the
        // filter searches.
        allItems = new ArrayList<>(items);
        filteredItems = new ArrayList<String>();
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    private class ListFilter extends Filter {

        @Override
        public CharSequence convertResultToString(Object resultValue) {
            return (String) resultValue;
        }

        @Override
        public FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            // A null constraint yields empty results with a count of 0, which publishResults
            // leaves unapplied.
            if (constraint != null) {
                // new list for this pass's filtered results
                ArrayList<String> filteredItems = new ArrayList<String>();

                // filters results by search query text
                for (String currentItem : allItems) {
                    // An empty constraint matches every item. For example, "an" keeps "Banana" and
                    // "ANT" but drops "Apple".
                    if (currentItem.toLowerCase().contains(constraint.toString().toLowerCase())) {
                        filteredItems.add(currentItem);
                    }
                }

                // Set results and the number of values
                filterResults.values = filteredItems;
                filterResults.count = filteredItems.size();
            } else {
                filterResults = new FilterResults();
            }

            return filterResults;
        }

        @Override
        public void publishResults(CharSequence constraint, FilterResults results) {
            List<String> result = (ArrayList<String>) results.values;
            // With no matches, the list keeps its previous contents instead of being emptied.
            if (results.count > 0) {
                FilterableArrayAdapter.this.clear(); // clear old list
                // load new filtered data
                for (String listItem : result) {
                    FilterableArrayAdapter.this.add(listItem);
                    FilterableArrayAdapter.this.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = layoutInflater.inflate(layoutId, parent, false);
        }
        // items is the same list that clear and add modify, so position indexes the entries
        // currently shown after filtering.
        String dataToLoad = items.get(position);
        if (dataToLoad != null) {
            // Text is set only when the item is non-null and the inflated view is a TextView,
            // which is the root of simple_list_item_1.
            if (v instanceof TextView) {
                ((TextView) v).setText(dataToLoad);
            }
        }
        return v;
    }
}
