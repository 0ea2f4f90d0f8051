/*
 * RecyclerView adapter over Expense entries that reuses the billing_list row. The holder finds its
 * three text views once, and each bind writes the type line, the remarks and the amount of the
 * expense at that position. The adapter reads the caller's list directly, so the row count and the
 * contents follow it.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.data.Expense;

import com.lannoren.lannoren.R;

import java.util.List;

/**
 * Shows one day's expenses in billing_list: "n) type / sub code", the remarks and the amount.
 */
public final class ExpenseList extends RecyclerView.Adapter<ExpenseList.ExpenseViewHolder> {

    public final List<Expense> items;

    public ExpenseList(List<Expense> items) {
        this.items = items;
    }

    public static final class ExpenseViewHolder extends RecyclerView.ViewHolder {
        public final TextView typeText;
        public final TextView remarksText;
        public final TextView amountText;

        public ExpenseViewHolder(View view) {
            super(view);
            typeText = view.findViewById(R.id.cusName);
            remarksText = view.findViewById(R.id.cusAddress);
            amountText = view.findViewById(R.id.billDate);
        }
    }

    @NonNull
    @Override
    public ExpenseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ExpenseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.billing_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ExpenseViewHolder holder, int position) {
        Expense item = items.get(position);
        String type = item.expenseType;
        // The sub type is added only when it is non-null and non-empty, so "Travel" with sub type
        // "Fuel" reads "Travel / Fuel", and with "" it stays "Travel".
        if (item.subExpenseType != null && !"".equals(item.subExpenseType)) {
            type = type + " / " + item.subExpenseType;
        }
        holder.typeText.setText((position + 1) + ") " + type);
        holder.remarksText.setText(item.remarks);
        // Two decimals in the default locale, e.g. 1500 shows as "1500.00".
        holder.amountText.setText(String.format("%.2f", item.amount));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
