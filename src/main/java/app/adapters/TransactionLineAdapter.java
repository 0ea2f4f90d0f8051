/*
 * Renders InvoiceRecord entries as transaction-line rows with a numbered label, receipt number,
 * base price, discount, adjusted price, quantity and line total. The public mode field picks the
 * base price: 1 uses unitPrice and any other value uses grandTotal. Apart from that, both branches
 * format the same fields in the same way. Within each branch, a currencyCode of "%" shows the
 * discount as a percentage, and a netAmount of zero blanks the discount fields.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.data.InvoiceRecord;

import com.lannoren.lannoren.R;

import java.util.List;

import app.listeners.MoneyMath;

public final class TransactionLineAdapter extends RecyclerView.Adapter<TransactionLineAdapter.TransactionLineViewHolder> {

    public final List<InvoiceRecord> items;

    /**
     * mode is read on every bind, so changing it affects rows only as they are rebound.
     */
    public int mode;

    public TransactionLineAdapter(List<InvoiceRecord> items, int mode) {
        this.items = items;
        this.mode = mode;
    }

    public static final class TransactionLineViewHolder extends RecyclerView.ViewHolder {
        public final TextView itemNameText;
        public final TextView itemCodeText;
        public final TextView unitPriceText;
        public final TextView discountText;
        public final TextView adpText;
        public final TextView quantityText;
        public final TextView totalText;

        public TransactionLineViewHolder(View view) {
            super(view);
            itemNameText = view.findViewById(R.id.trans_cont_item_name);
            itemCodeText = view.findViewById(R.id.trans_cont_item_code);
            unitPriceText = view.findViewById(R.id.trans_cont_unit_price);
            discountText = view.findViewById(R.id.trans_cont_discount);
            adpText = view.findViewById(R.id.trans_cont_adp);
            quantityText = view.findViewById(R.id.trans_cont_qty);
            totalText = view.findViewById(R.id.trans_cont_total);
        }
    }

    @NonNull
    @Override
    public TransactionLineViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.two_line_trans_cont_list, parent, false);
        return new TransactionLineViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TransactionLineViewHolder holder, int position) {
        InvoiceRecord item = items.get(position);

        holder.itemNameText.setText(Integer.toString(position + 1) + ") " + item.customerCode);
        holder.itemCodeText.setText(item.receiptNumber);
        // The comparison uses String.equals, which is true only when currencyCode is a String with
        // exactly this content. null or any other text takes the plain branch.
        CharSequence checkPct = "%";

        if (mode == 1) {
            holder.unitPriceText.setText(String.format("%.2f", item.unitPrice));

            if (checkPct.equals(item.currencyCode)) {
                // A zero netAmount sets both fields to empty text rather than skipping them. This
                // clears values left in a holder from a previously bound row.
                if (item.netAmount == 0) {
                    holder.discountText.setText("");
                    holder.adpText.setText("");
                } else {
                    // With currencyCode "%" and netAmount 5, the discount shows "(5.00%)"; the
                    // plain branch below would show "(5.00)".
                    holder.discountText.setText("(" + String.format("%.2f", item.netAmount) + "%)");
                    holder.adpText.setText(String.format("%.2f", MoneyMath.subtract(item.grossAmount, item.unitPrice)));
                }
            } else {
                if (item.netAmount == 0) {
                    holder.discountText.setText("");
                    holder.adpText.setText("");
                } else {
                    holder.discountText.setText("(" + String.format("%.2f", item.netAmount) + ")");
                    holder.adpText.setText(String.format("%.2f", MoneyMath.subtract(item.grossAmount, item.unitPrice)));
                }
            }
            // The total is (base - grossAmount) * subTotal, e.g. unitPrice 100, grossAmount 10 and
            // subTotal 3 give "270.00".
            holder.totalText.setText(String.format("%.2f", (item.unitPrice - item.grossAmount) * item.subTotal));
        } else {
            // Any mode other than 1, such as 0 or 2, uses grandTotal as the base price here and in
            // the total below.
            holder.unitPriceText.setText(String.format("%.2f", item.grandTotal));

            if (checkPct.equals(item.currencyCode)) {
                if (item.netAmount == 0) {
                    holder.discountText.setText("");
                    holder.adpText.setText("");
                } else {
                    holder.discountText.setText("(" + String.format("%.2f", item.netAmount) + "%)");
                    holder.adpText.setText(String.format("%.2f", MoneyMath.subtract(item.grossAmount, item.grandTotal)));
                }
            } else {
                if (item.netAmount == 0) {
                    holder.discountText.setText("");
                    holder.adpText.setText("");
                } else {
                    holder.discountText.setText("(" + String.format("%.2f", item.netAmount) + ")");
                    holder.adpText.setText(String.format("%.2f", MoneyMath.subtract(item.grossAmount, item.grandTotal)));
                }
            }
            // Same formula with grandTotal as the base: grandTotal 50, grossAmount 5 and subTotal
            // 2 give "90.00".
            holder.totalText.setText(String.format("%.2f", (item.grandTotal - item.grossAmount) * item.subTotal));
        }

        // subTotal is shown as the quantity in both modes, with two decimals.
        holder.quantityText.setText(String.format("%.2f", item.subTotal));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
