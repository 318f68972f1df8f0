/*
 * Extends LinearLayoutManager so RecyclerView lays out and prefetches items beyond the visible
 * area. A fixed 2000 px of extra layout space is always requested. While scrolling forward, up to
 * precacheCount positions past the adjacent item are registered for prefetch. Scrolling backward
 * adds nothing beyond the superclass behaviour.
 */
package kz.valtavan.aparupassenger.driver;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

public class PreCachingLayoutManager extends LinearLayoutManager {
    /**
     * Created once in the constructor from the orientation read out of the XML attributes.
     */
    private OrientationHelper orientationHelper;
    private Context context;
    /**
     * Number of extra positions queued per forward-scroll prefetch.
     */
    private int precacheCount = 0;

    public PreCachingLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        this.initOrientationHelper();
    }

    @Override
    public void collectAdjacentPrefetchPositions(int dx, int dy, RecyclerView.State state, RecyclerView.LayoutManager.LayoutPrefetchRegistry layoutPrefetchRegistry) {
        super.collectAdjacentPrefetchPositions(dx, dy, state, layoutPrefetchRegistry);

        // Only the scroll delta along the list's own axis matters.
        int delta = (this.getOrientation() == HORIZONTAL) ? dx : dy;

        if (this.getChildCount() == 0 || delta == 0) {
            // Can't project because layout is not ready or we are not scrolling
            return;
        }

        // Example: dy = 35 gives direction 1, so the last attached child is the edge; dy = -5
        // would pick the first.
        int direction = delta > 0 ? 1 : -1;
        View edgeView = this.getEdgeChild(direction);
        int adapterPos = this.getPosition(edgeView);

        if (direction == 1) {
            // Scrolling towards the bottom
            final int scrollingTowardsPos = adapterPos + direction;
            final int currentBottom = this.orientationHelper.getDecoratedEnd(edgeView);
            final int listEnd = this.orientationHelper.getEndAfterPadding();
            // How far the edge item sticks out past the padded end of the list. It is clamped at
            // zero when passed as the prefetch distance hint.
            final int distanceToListBottom = currentBottom - listEnd;

            for (int position = scrollingTowardsPos + 1;
                 position < scrollingTowardsPos + 1 + this.precacheCount; position++) {
                // Positions past the adapter's item count are skipped, so nothing is queued near
                // the end of the data.
                if (position >= 0 && position < state.getItemCount()) {
                    layoutPrefetchRegistry.addPosition(position, Math.max(0, distanceToListBottom));
                }
            }
        }
    }

    private View getEdgeChild(int direction) {
        // Direction -1 picks child index 0; any other value picks the last attached child.
        return this.getChildAt(direction == -1 ? 0 : this.getChildCount() - 1);
    }

    private void initOrientationHelper() {
        this.orientationHelper = OrientationHelper.createOrientationHelper(this, this.getOrientation());
    }

    @Override
    protected int getExtraLayoutSpace(RecyclerView.State state) {
        // The superclass result is discarded; 2000 px is returned for every state.
        super.getExtraLayoutSpace(state);
        // Fixed extra space so items beyond the screen are laid out in advance
        return 2000;
    }
}
