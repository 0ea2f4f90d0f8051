/*
 * RecyclerView adapter that lists CompanyProfile header records in billing_list rows, inflating
 * them with the Context given at construction rather than the parent's. Each bind writes the
 * numbered street line, the getAddress() text and the code field as text. refresh lets a screen
 * that changed the shared list redraw every row at once.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.data.CompanyProfile;

import com.lannoren.lannoren.R;

import java.util.List;

/**
 * Shows GRN header rows in billing_list: the numbered "(supplier invoice) supplier | agent" line,
 * the address and the GRN date.
 */
public final class GrnAdapter extends RecyclerView.Adapter<GrnAdapter.GrnViewHolder> {

    public final List<CompanyProfile> items;
    public final Context context;

    public GrnAdapter(List<CompanyProfile> items, Context context) {
        this.items = items;
        this.context = context;
    }

    public static final class GrnViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameText;
        public final TextView addressText;
        public final TextView dateText;

        public GrnViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.cusName);
            addressText = view.findViewById(R.id.cusAddress);
            dateText = view.findViewById(R.id.billDate);
        }
    }

    public void refresh() {
        // notifyDataSetChanged rebinds every visible row without item animations, so it covers any
        // edit of the list, removals included.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public GrnViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new GrnViewHolder(LayoutInflater.from(context).inflate(R.layout.billing_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull GrnViewHolder holder, int position) {
        CompanyProfile item = items.get(position);
        holder.nameText.setText((position + 1) + ") " + item.street);
        holder.addressText.setText(item.getAddress());
        // String.valueOf renders the code field whatever its type, e.g. a number 42 as "42".
        holder.dateText.setText(String.valueOf(item.code));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
