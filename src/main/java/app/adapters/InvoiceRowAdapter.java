/*
 * ListView adapter over a list of string maps. getView inflates list_four_column when no recycled
 * row is given and copies the values of keys First to Fourth into the four matching text views.
 * KEYS and IDS are parallel, so the value at index i goes to the view at index i.
 */
package app.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannoren.lannoren.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * ListView adapter that shows each map's "First" to "Fourth" values as four text columns
 * (date, invoice, total, balance of a credit invoice).
 */
public final class InvoiceRowAdapter extends BaseAdapter {

    private static final String[] KEYS = {"First", "Second", "Third", "Fourth"};
    private static final int[] IDS = {R.id.TextFirst, R.id.TextSecond, R.id.TextThird, R.id.TextFourth};

    public final Activity activity;

    public final ArrayList<HashMap<String, String>> items;

    public InvoiceRowAdapter(Activity activity, ArrayList<HashMap<String, String>> items) {
        this.activity = activity;
        this.items = items;
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = activity.getLayoutInflater().inflate(R.layout.list_four_column, null);
        }
        HashMap<String, String> item = items.get(position);
        // All four columns are set on every call, recycled rows included, so no text from an
        // earlier row stays. A missing key gives null, which a TextView shows as empty.
        for (int i = 0; i < KEYS.length; i++) {
            ((TextView) view.findViewById(IDS[i])).setText(item.get(KEYS[i]));
        }
        return view;
    }
}
