/*
 * RecyclerView adapter that inflates one billing_list row per TransSummary and fills its three
 * text views on bind. The holder looks the views up once per inflated row, so binding only sets
 * text. The list is kept by reference, so the caller edits it and then notifies the adapter.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lannoren.lannoren.R;

import java.util.List;

import app.data.TransSummary;

/**
 * A customer's last bills in billing_list: "n) bill number", the bill date and the net total
 * (total less discount).
 */
public final class InvoiceAdapter extends RecyclerView.Adapter<InvoiceAdapter.InvoiceViewHolder> {

    public final List<TransSummary> items;

    public InvoiceAdapter(List<TransSummary> items) {
        this.items = items;
    }

    public static final class InvoiceViewHolder extends RecyclerView.ViewHolder {
        public final TextView numberText;
        public final TextView dateText;
        public final TextView amountText;

        public InvoiceViewHolder(View view) {
            super(view);
            numberText = view.findViewById(R.id.cusName);
            dateText = view.findViewById(R.id.cusAddress);
            amountText = view.findViewById(R.id.billDate);
        }
    }

    @NonNull
    @Override
    public InvoiceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new InvoiceViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.billing_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull InvoiceViewHolder holder, int position) {
        TransSummary item = items.get(position);
        // The number comes from the position, so the first row reads "1) " plus its transNo,
        // whichever bill it is.
        holder.numberText.setText((position + 1) + ") " + item.transNo);
        holder.dateText.setText(item.transDate);
        // Net of discount with two decimals: transTot 1250.5 and discTot 50 give "1200.50". The
        // default locale decides the decimal mark.
        holder.amountText.setText(String.format("%.2f", item.transTot - item.discTot));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
