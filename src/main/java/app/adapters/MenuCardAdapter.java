/*
 * Shows ReportMenuItem entries as cards with a name, a description and an icon picked by name, and
 * marks one card as selected with a grey background. selectedPosition is the shared state: each
 * bind paints its card white or grey from it. Each card also gets a CardClickListener that greys
 * the tapped card, asks for the old selection to be rebound, and then stores the new position.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lannoren.lannoren.R;

import java.util.ArrayList;

import app.menu.ReportMenuItem;

public final class MenuCardAdapter extends RecyclerView.Adapter<MenuCardAdapter.CardViewHolder> {

    public final Context context;

    public final ArrayList<ReportMenuItem> items;

    public MenuCardAdapter(Context context, ArrayList<ReportMenuItem> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * -1 means no card is selected; otherwise the value is an adapter position stored by
     * CardClickListener.
     */
    public int selectedPosition = -1; // No selection initially

    public final class CardViewHolder extends RecyclerView.ViewHolder {
        public final LinearLayout container;
        public final ImageView logoView;
        public final TextView nameText;
        public final TextView descriptionText;

        /**
         * CardClickListener receives only the holder, yet must read and write selectedPosition.
         * This field gives it the enclosing adapter, which works because the holder is an inner
         * class.
         */
        final MenuCardAdapter adapter = MenuCardAdapter.this;

        public CardViewHolder(View view) {
            super(view);
            container = view.findViewById(R.id.llMain);
            logoView = view.findViewById(R.id.imgViewBusinessLogo);
            nameText = view.findViewById(R.id.txtName);
            descriptionText = view.findViewById(R.id.txtDistance);
        }
    }

    @NonNull
    @Override
    public CardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the Context passed to the constructor rather than the parent's.
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_card, parent, false);
        return new CardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CardViewHolder holder, int position) {
        ReportMenuItem item = items.get(position);

        holder.nameText.setText(item.name);
        holder.descriptionText.setText(item.description);

        // The icon is chosen per menu name. A name outside these nine sets no image in this
        // method.
        if (item.name == "Desktop POS Summary") {
            holder.logoView.setImageResource(R.drawable.one_64);
        } else if (item.name == "Customer Outstanding") {
            holder.logoView.setImageResource(R.drawable.two_64);
        } else if (item.name == "Current Stock") {
            holder.logoView.setImageResource(R.drawable.three_64);
        } else if (item.name == "Expenses") {
            holder.logoView.setImageResource(R.drawable.four_64);
        } else if (item.name == "Billing Summary") {
            holder.logoView.setImageResource(R.drawable.five_64);
        } else if (item.name == "Billing Item Summary") {
            holder.logoView.setImageResource(R.drawable.six_64);
        } else if (item.name == "Collection Details") {
            holder.logoView.setImageResource(R.drawable.seven_64);
        } else if (item.name == "Item List") {
            holder.logoView.setImageResource(R.drawable.eight_64);
        } else if (item.name == "Invoicing Summary") {
            holder.logoView.setImageResource(R.drawable.nine_64);
        }

        // After a click, the old selection is rebound once the listener has already stored the new
        // position, so it lands in this white branch. For example, moving the selection from card
        // 1 to card 3 repaints card 1 white.
        if (holder.adapter.selectedPosition == -1 || holder.adapter.selectedPosition != holder.getAdapterPosition()) {
            // Set the background to white for unselected items
            holder.container.setBackgroundColor(Color.WHITE);

        } else {
            // Set the background to grey for the selected item
            holder.container.setBackgroundColor(Color.LTGRAY);
        }

        // Set the click listener
        holder.itemView.setOnClickListener(new CardClickListener(holder));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
