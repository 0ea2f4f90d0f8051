package app.adapters;

import android.graphics.Color;
import android.view.View;

/**
 * Greys the tapped card right away and records its position as the adapter's selectedPosition.
 */
public final class CardClickListener implements View.OnClickListener {

    public final MenuCardAdapter.CardViewHolder holder;

    public CardClickListener(MenuCardAdapter.CardViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        int greyColor = Color.LTGRAY;
        holder.container.setBackgroundColor(greyColor);
        // The old selectedPosition goes to notifyItemChanged before it is overwritten, since afterwards it is
        // gone.
        if (holder.adapter.selectedPosition != holder.getAdapterPosition()) {
            holder.adapter.notifyItemChanged(holder.adapter.selectedPosition);
            // Select the current item
            holder.adapter.selectedPosition = holder.getAdapterPosition();

        }
    }
}
