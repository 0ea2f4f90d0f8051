/*
 * Fills a RecyclerView with one billing_list row per ItemRecord, showing its name, its code and a
 * price pair chosen by priceTier. It matches AltPriceTierAdapter except that it shows name where
 * that adapter shows altName. priceTier is a public field read at bind time, so a new value
 * appears only on rows bound after the change.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.data.ItemRecord;

import com.lannoren.lannoren.R;

import java.text.DecimalFormat;
import java.util.List;

public final class PriceTierAdapter extends RecyclerView.Adapter<PriceTierAdapter.PriceTierViewHolder> {

    /**
     * The list is kept by reference, so changes made through it elsewhere alter the rows and need
     * a notify call.
     */
    public final List<ItemRecord> items;

    public String priceTier;

    public PriceTierAdapter(List<ItemRecord> items, String priceTier) {
        this.items = items;
        this.priceTier = priceTier;
    }

    public static final class PriceTierViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameText;
        public final TextView addressText;
        public final TextView amountText;

        public PriceTierViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.cusName);
            addressText = view.findViewById(R.id.cusAddress);
            amountText = view.findViewById(R.id.billDate);
        }
    }

    @NonNull
    @Override
    public PriceTierViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.billing_list, parent, false);
        return new PriceTierViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PriceTierViewHolder holder, int position) {
        ItemRecord item = items.get(position);

        holder.nameText.setText(item.name);
        holder.addressText.setText(item.code);

        // Exactly two decimals and at least one integer digit, with no grouping. DecimalFormat
        // rounds half-even by default, so 2.125 becomes "2.12" and 3 becomes "3.00".
        DecimalFormat df = new DecimalFormat("########0.00");

        // Each branch writes "base / tier price". For example, CT with retailPrice 10 and costPrice
        // 8.5 shows "10.00 / 8.50".
        if (priceTier.equalsIgnoreCase("CT")) {
            // Tier names match without regard to case. priceTier must be non-null, since
            // equalsIgnoreCase is called on it.
            holder.amountText.setText(df.format(item.retailPrice) +" / "+ df.format(item.costPrice));
        } else if (priceTier.equalsIgnoreCase("RT")) {
            // RT shows retailPrice on both sides of the slash.
            holder.amountText.setText(df.format(item.retailPrice) +" / "+ df.format(item.retailPrice));
        } else if (priceTier.equalsIgnoreCase("WH")) {
            holder.amountText.setText(df.format(item.retailPrice) +" / "+ df.format(item.wholesalePrice));
        } else if (priceTier.equalsIgnoreCase("P1")) {
            // P1 through P5 read price1 through price5 in turn.
            holder.amountText.setText(df.format(item.retailPrice) +" / "+ df.format(item.price1));
        } else if (priceTier.equalsIgnoreCase("P2")) {
            holder.amountText.setText(df.format(item.retailPrice) +" / "+ df.format(item.price2));
        } else if (priceTier.equalsIgnoreCase("P3")) {
            holder.amountText.setText(df.format(item.retailPrice) +" / "+ df.format(item.price3));
        } else if (priceTier.equalsIgnoreCase("P4")) {
            holder.amountText.setText(df.format(item.retailPrice) +" / "+ df.format(item.price4));
        } else if (priceTier.equalsIgnoreCase("P5")) {
            holder.amountText.setText(df.format(item.retailPrice) +" / "+ df.format(item.price5));
        } else {
            // Unmatched tiers return without touching amountText, so the view keeps whatever text
            // it already had.
            return;
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
