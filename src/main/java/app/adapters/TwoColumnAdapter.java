/*
 * ListView adapter that shows each HashMap as a two-column row: the text under key "F" goes in the
 * first column and the text under "S" in the second. getView reuses convertView when one is given
 * and keeps the found TextViews in its tag, so findViewById runs only when a row is newly
 * inflated.
 */
package app.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannoren.lannoren.R;

import java.util.ArrayList;
import java.util.HashMap;

public final class TwoColumnAdapter extends BaseAdapter {

    public final Activity activity;

    public final ArrayList<HashMap<String, String>> items;

    public TwoColumnAdapter(Activity activity, ArrayList<HashMap<String, String>> items) {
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
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    public static final class TwoColumnViewHolder {
        public TextView firstText;
        public TextView secondText;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        TwoColumnViewHolder holder;
        LayoutInflater inflater = activity.getLayoutInflater();

        if (view == null) {
            view = inflater.inflate(R.layout.list_two_column, null);
            holder = new TwoColumnViewHolder();
            holder.firstText = view.findViewById(R.id.TextFirst);
            holder.secondText = view.findViewById(R.id.TextSecond);
            view.setTag(holder);
        } else {
            // A recycled view must carry a TwoColumnViewHolder tag, which holds for views created
            // in the branch above.
            holder = (TwoColumnViewHolder) view.getTag();
        }

        HashMap<String, String> item = items.get(position);
        holder.firstText.setText(item.get("F"));
        holder.secondText.setText(item.get("S"));

        return view;
    }
}
