/*
 * Lists CompanyProfile records in billing_list rows, each showing a numbered street line, the code
 * and the longitude to two decimals. The holder finds the three TextViews once, and each bind
 * reads the record at its position from the list passed to the constructor, which is kept by
 * reference.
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

public final class BillDetailAdapter extends RecyclerView.Adapter<BillDetailAdapter.BillDetailViewHolder> {

    public final List<CompanyProfile> items;

    public BillDetailAdapter(List<CompanyProfile> items) {
        this.items = items;
    }

    public static final class BillDetailViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameText;
        public final TextView codeText;
        public final TextView amountText;

        public BillDetailViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.cusName);
            codeText = view.findViewById(R.id.cusAddress);
            amountText = view.findViewById(R.id.billDate);
        }
    }

    @NonNull
    @Override
    public BillDetailViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.billing_list, parent, false);
        return new BillDetailViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BillDetailViewHolder holder, int position) {
        CompanyProfile item = items.get(position);

        // Numbering is one-based from the adapter position, so position 0 with street "Main" shows
        // "1) Main".
        holder.nameText.setText(Integer.toString(position + 1) + ") " + item.street);
        // String.valueOf lets code reach setText as text whether or not it is already a String.
        holder.codeText.setText(String.valueOf(item.code));
        // %.2f rounds to two places in the default locale, so 7.456 shows "7.46".
        holder.amountText.setText(String.format("%.2f", item.longitude));

    }

    @Override
    public int getItemCount() {
        return items.size();
    }


}
