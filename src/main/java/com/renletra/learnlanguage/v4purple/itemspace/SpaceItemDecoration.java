/*
 * Adds left, right and bottom spacing to every RecyclerView item, and a separate top spacing above
 * the item at layout position 0 only.
 */
package com.renletra.learnlanguage.v4purple.itemspace;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    int nSpace;
    int nTopSpace;

    /**
     * With one argument, the top spacing equals the side spacing.
     */
    public SpaceItemDecoration(int space) {
        nSpace = space;
        nTopSpace = nSpace;
    }

    public SpaceItemDecoration(int space, int topSpace) {
        nSpace = space;
        nTopSpace = topSpace;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {
        outRect.left = nSpace;
        outRect.right = nSpace;
        outRect.bottom = nSpace;
        // Only the first item gets a top offset. Later items rely on the bottom offset of the item
        // above, so with space 16 each gap between items is 16, not 32.
        if (parent.getChildLayoutPosition(view) == 0) {
            outRect.top = nTopSpace;
        }
    }
}
