/*
 * RecyclerView adapter that shows one billing_list row per BillLineItem, reusing that layout's
 * three text views for name, code and quantity. The holder caches the views when a row is
 * inflated, and onBindViewHolder only sets their text from the item at the position. The list
 * passed in is used directly, so changes to it show once the adapter is notified.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.data.BillLineItem;

import com.lannoren.lannoren.R;

import java.util.List;

/**
 * Item summary rows in billing_list: "n) item name", the item code and the quantity.
 */
public final class BillItemAdapter extends RecyclerView.Adapter<BillItemAdapter.BillItemViewHolder> {

    public final List<BillLineItem> items;

    public BillItemAdapter(List<BillLineItem> items) {
        this.items = items;
    }

    public static final class BillItemViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameText;
        public final TextView codeText;
        public final TextView qtyText;

        public BillItemViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.cusName);
            codeText = view.findViewById(R.id.cusAddress);
            qtyText = view.findViewById(R.id.billDate);
        }
    }

    @NonNull
    @Override
    public BillItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BillItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.billing_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull BillItemViewHolder holder, int position) {
        BillLineItem item = items.get(position);
        holder.nameText.setText((position + 1) + ") " + item.itemName);
        holder.codeText.setText(item.itemCode);
        // Quantities print with two decimals, so 12 shows as "12.00" and a return of -1.5 as
        // "-1.50".
        holder.qtyText.setText(String.format("%.2f", item.quantity));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
