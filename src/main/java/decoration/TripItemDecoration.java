package decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import kz.valtavan.aparupassenger.R;

/**
 * A thin divider between the addresses of a trip row. No line is drawn under the item at the last
 * index given to attach, so the list ends without one.
 */
public class TripItemDecoration extends RecyclerView.ItemDecoration {
    private final Drawable divider;
    private int lastIndex = -1;

    public TripItemDecoration(Context context) {
        this.divider = context.getResources().getDrawable(R.drawable.divider);
    }

    /**
     * Remembers the last address index (-1 for an empty list). The decoration is added to the
     * list by the caller.
     */
    public void attach(RecyclerView recyclerView, int lastIndex) {
        this.lastIndex = lastIndex;
        if (recyclerView != null) {
            recyclerView.invalidateItemDecorations();
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || position >= lastIndex) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }
}
