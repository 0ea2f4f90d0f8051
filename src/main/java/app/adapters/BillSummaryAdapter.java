/*
 * Lists CompanyProfile records as numbered billing_list rows showing the street, the text from
 * getAddress() and the code. It uses the same layout and ids as BillDetailAdapter, but puts the
 * address in the middle field and the code in the last.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.data.CompanyProfile;

import com.lannoren.lannoren.R;

import java.util.List;

public final class BillSummaryAdapter extends RecyclerView.Adapter<BillSummaryAdapter.BillSummaryViewHolder> {

    public final List<CompanyProfile> items;

    /**
     * The list is held by reference, so edits made through the caller's list reach this adapter
     * directly.
     */
    public BillSummaryAdapter(List<CompanyProfile> items) {
        this.items = items;
    }

    public static final class BillSummaryViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameText;
        public final TextView codeText;
        public final TextView amountText;

        public BillSummaryViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.cusName);
            codeText = view.findViewById(R.id.cusAddress);
            amountText = view.findViewById(R.id.billDate);
        }
    }

    @NonNull
    @Override
    public BillSummaryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.billing_list, parent, false);
        return new BillSummaryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BillSummaryViewHolder holder, int position) {
        CompanyProfile item = items.get(position);

        // Numbering starts at 1 from the adapter position, e.g. position 4 shows "5) " before the
        // street.
        holder.nameText.setText(Integer.toString(position + 1) + ") " + item.street);
        holder.codeText.setText(item.getAddress());
        // Going through String.valueOf means code need not be a String to be shown.
        holder.amountText.setText(String.valueOf(item.code));

    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
