/*
 * Shows PaymentRecord entries as numbered billing_list rows with pay term, paid date and amount,
 * and lets callers insert records through addItem. Binding reads from the same list that addItem
 * writes to, and the constructor keeps the caller's list rather than a copy. Any change made to
 * that list elsewhere needs its own notify call.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.data.PaymentRecord;

import com.lannoren.lannoren.R;

import java.util.List;

public final class BillListAdapter extends RecyclerView.Adapter<BillListAdapter.BillViewHolder> {

    public final List<PaymentRecord> items;

    public BillListAdapter(List<PaymentRecord> items) {
        this.items = items;
    }

    public static final class BillViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameText;
        public final TextView addressText;
        public final TextView dateText;

        public BillViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.cusName);
            addressText = view.findViewById(R.id.cusAddress);
            dateText = view.findViewById(R.id.billDate);
        }
    }

    @NonNull
    @Override
    public BillViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.billing_list, parent, false);
        return new BillViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BillViewHolder holder, int position) {
        PaymentRecord item = items.get(position);

        // The row number is position + 1, so the third record with payTerm "Cash" reads "3) Cash".
        holder.nameText.setText(Integer.toString(position + 1) + ") " + item.payTerm);
        holder.addressText.setText(item.paidDate);
        // The amount is rounded to two decimals in the default locale, e.g. 99.999 becomes
        // "100.00".
        holder.dateText.setText(String.format("%.2f", item.amount));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Adds a new item to the list and notifies the adapter.
     */
    public void addItem(PaymentRecord item, int position) {
        // position must lie between 0 and the list size inclusive. Otherwise the list's add throws
        // before any notify is sent.
        items.add(position, item);
        notifyItemInserted(position);
    }
}
