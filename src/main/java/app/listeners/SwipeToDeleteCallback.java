/*
 * Supports swipe-to-delete in a RecyclerView through ItemTouchHelper, allowing left swipes only
 * and no dragging. The drawable, the clearing paint and the icon size are set up once in the
 * constructor and reused on every frame. Each onChildDraw either clears the area behind a row that
 * has come back to rest, or paints the background from the row's right edge leftward by the swipe
 * distance and places the icon inside it.
 */
package app.listeners;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.lannoren.lannoren.R;
import androidx.core.content.ContextCompat;


/**
 * Paints a red background and a delete icon behind a row while it is swiped left. Subclasses
 * supply onSwiped. The background is non-empty only for a negative
 * dX (swipe left). A positive dX gives left greater than right.
 */
public abstract class SwipeToDeleteCallback extends ItemTouchHelper.SimpleCallback {
    public final ColorDrawable background;
    public final Paint clearPaint;
    public final int backgroundColor;
    public final Drawable deleteIcon;
    public final int iconWidth;
    public final int iconHeight;

    public SwipeToDeleteCallback(Context context) {
        // No drag directions, and ItemTouchHelper.LEFT as the only swipe direction.
        super(0, ItemTouchHelper.LEFT);
        this.background = new ColorDrawable();
        this.backgroundColor = Color.parseColor("#b80f0a");
        this.clearPaint = new Paint();
        // CLEAR mode erases the pixels it covers instead of painting a color.
        this.clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        deleteIcon = ContextCompat.getDrawable(context, R.drawable.ic_delete);
        iconWidth = deleteIcon.getIntrinsicWidth();
        // The icon is always drawn at this intrinsic size.
        iconHeight = deleteIcon.getIntrinsicHeight();
    }

    @Override
    public final boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Returning false refuses every move.
        return false;
    }

    @Override
    public final void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        int top;
        View itemView = viewHolder.itemView;
        int itemHeight = itemView.getHeight();
        // dX at 0 with the finger lifted means the row is back in place.
        boolean isCancelled = dX == 0.0F && !isCurrentlyActive;
        if (isCancelled) {
            // Swipe cancelled: clear the area behind the item
            c.drawRect(itemView.getRight() + dX, (float) itemView.getTop(), (float) itemView.getRight(), (float) itemView.getBottom(), clearPaint);
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        } else {
            // Red background with the delete icon centred vertically at the right edge
            this.background.setColor(this.backgroundColor);
            // With right at 1080 and dX at -200, the background spans x 880 to 1080.
            this.background.setBounds(itemView.getRight() + (int) dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
            this.background.draw(c);
            // The inset (itemHeight - iconHeight) / 2 is used both above the icon and to its
            // right. A 120 px row and a 48 px icon give an inset of 36, so with right at 1080 the
            // icon spans x 996 to 1044 and y top+36 to top+84.
            top = itemView.getTop() + (itemHeight - this.iconHeight) / 2;
            int leftX = itemView.getRight() - (itemHeight - this.iconHeight) / 2 - this.iconWidth;
            int rightX = itemView.getRight() - (itemHeight - this.iconHeight) / 2;
            int bottom = top + this.iconHeight;
            this.deleteIcon.setBounds(leftX, top, rightX, bottom);
            this.deleteIcon.draw(c);
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }
}
