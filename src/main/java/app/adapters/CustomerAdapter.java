/*
 * RecyclerView adapter that fills billing_list rows from CustomerOutstandingItem entries. The
 * holder caches three text views once per inflated row, and each bind writes the name line, the
 * address from getAddress() and the balance. The list is held by reference and its size is the row
 * count.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.data.CustomerOutstandingItem;

import com.lannoren.lannoren.R;

import java.util.List;

/**
 * Shows customers in billing_list: "n) name [code]", the address and the outstanding balance.
 */
public final class CustomerAdapter extends RecyclerView.Adapter<CustomerAdapter.CustomerViewHolder> {

    public final List<CustomerOutstandingItem> items;

    public CustomerAdapter(List<CustomerOutstandingItem> items) {
        this.items = items;
    }

    public static final class CustomerViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameText;
        public final TextView addressText;
        public final TextView balanceText;

        public CustomerViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.cusName);
            addressText = view.findViewById(R.id.cusAddress);
            balanceText = view.findViewById(R.id.billDate);
        }
    }

    @NonNull
    @Override
    public CustomerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CustomerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.billing_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CustomerViewHolder holder, int position) {
        CustomerOutstandingItem item = items.get(position);
        // The rank comes from the position, so a customer named "Store A" with code C12 in the
        // third slot reads "3) Store A [C12]".
        holder.nameText.setText((position + 1) + ") " + item.name + " [" + item.code + "]");
        holder.addressText.setText(item.getAddress());
        // The balance prints with two decimals in the default locale, e.g. 75 as "75.00".
        holder.balanceText.setText(String.format("%.2f", item.balance));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
