/*
 * Fills a RecyclerView with one billing_list row per ItemRecord, showing its altName, its code and
 * a price pair chosen by priceTier. The holder finds the three TextViews once, and
 * onBindViewHolder fills them from the record at each position. priceTier is a public field read
 * on every bind, so a change shows only on rows bound afterwards.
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

public final class AltPriceTierAdapter extends RecyclerView.Adapter<AltPriceTierAdapter.AltPriceTierViewHolder> {

    /**
     * The list is kept by reference, not copied. Changes made through the caller's list therefore
     * change the rows and need a matching notify call.
     */
    public final List<ItemRecord> items;

    public String priceTier;

    public AltPriceTierAdapter(List<ItemRecord> items, String priceTier) {
        this.items = items;
        this.priceTier = priceTier;
    }


    public static final class AltPriceTierViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameText;
        public final TextView addressText;
        public final TextView amountText;

        public AltPriceTierViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.cusName);
            addressText = view.findViewById(R.id.cusAddress);
            amountText = view.findViewById(R.id.billDate);
        }
    }

    @NonNull
    @Override
    public AltPriceTierViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.billing_list, parent, false);
        return new AltPriceTierViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AltPriceTierViewHolder holder, int position) {
        ItemRecord item = items.get(position);

        holder.nameText.setText(item.altName);
        holder.addressText.setText(item.code);

        // The pattern keeps at least one integer digit and exactly two decimals, with no grouping,
        // so 0.5 gives "0.50" and 1234.567 gives "1234.57".
        DecimalFormat df = new DecimalFormat("########0.00");

        // The amount text is always "retailPrice / tier price". For example, WH with retailPrice 12
        // and wholesalePrice 11.25 gives "12.00 / 11.25".
        if (priceTier.equalsIgnoreCase("CT")) {
            // Tiers match without regard to case, so "ct" also picks costPrice. priceTier must not
            // be null, because each test calls equalsIgnoreCase on it.
            holder.amountText.setText(df.format(item.retailPrice)+ " / "+ df.format(item.costPrice));
        } else if (priceTier.equalsIgnoreCase("RT")) {
            // RT puts retailPrice on both sides, e.g. "12.00 / 12.00".
            holder.amountText.setText(df.format(item.retailPrice)+ " / "+ df.format(item.retailPrice));
        } else if (priceTier.equalsIgnoreCase("WH")) {
            holder.amountText.setText(df.format(item.retailPrice)+ " / "+ df.format(item.wholesalePrice));
        } else if (priceTier.equalsIgnoreCase("P1")) {
            holder.amountText.setText(df.format(item.retailPrice)+ " / "+ df.format(item.price1));
        } else if (priceTier.equalsIgnoreCase("P2")) {
            holder.amountText.setText(df.format(item.retailPrice)+ " / "+ df.format(item.price2));
        } else if (priceTier.equalsIgnoreCase("P3")) {
            holder.amountText.setText(df.format(item.retailPrice)+ " / "+ df.format(item.price3));
        } else if (priceTier.equalsIgnoreCase("P4")) {
            holder.amountText.setText(df.format(item.retailPrice)+ " / "+ df.format(item.price4));
        } else if (priceTier.equalsIgnoreCase("P5")) {
            holder.amountText.setText(df.format(item.retailPrice)+ " / "+ df.format(item.price5));
        } else {
            // Any other tier returns without setting amountText, so the row keeps whatever text
            // its view already held.
            return;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
