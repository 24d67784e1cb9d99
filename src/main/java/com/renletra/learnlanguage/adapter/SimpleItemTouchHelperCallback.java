/*
 * Connects ItemTouchHelper gestures to the adapter passed in. Vertical drags report source and
 * target positions to onItemMove, and a left swipe reports the row to onItemDissmiss. While
 * swiping, the row's content is scrolled rather than translated, revealing its second child up to
 * that child's width, and clearView resets the scroll when the gesture ends.
 */
package com.renletra.learnlanguage.adapter;

import android.graphics.Canvas;
import android.view.ViewGroup;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

/**
 * @description 主要是为了实现侧滑删除
 */
public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback  {
    private ItemTouchHelperAdapter mAdapter;

    public SimpleItemTouchHelperCallback(ItemTouchHelperAdapter adapter) {
        mAdapter = adapter;
    }

    // 拖动方向为上下，滑动方向为左滑
    @Override
    public int getMovementFlags(RecyclerView recyclerView, ViewHolder viewHolder) {
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.LEFT);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, ViewHolder source, ViewHolder target) {
        mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(ViewHolder viewHolder, int i) {
        mAdapter.onItemDissmiss(viewHolder.getAdapterPosition());
    }

    @Override
    public void clearView(RecyclerView recyclerView, ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        viewHolder.itemView.setScrollX(0); // 复位item的滑动位移
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {

        // Skipping super in the swipe state drops the default translation. dX is negative for a
        // left swipe: with a 200 px second child, dX = -150 scrolls the content 150 px left, while
        // dX = -250 leaves it where it last stopped.
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // 只在滑动距离不超过第二个子view宽度时跟随滑动
            if (Math.abs(dX) <= getSlideLimitation(viewHolder)) {
                viewHolder.itemView.scrollTo((int) -dX, 0);
            }
        } else {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }

    }

    public int getSlideLimitation(ViewHolder viewHolder) {
        ViewGroup viewGroup = (ViewGroup) viewHolder.itemView;
        // The second child's layout width must be a fixed pixel size; MATCH_PARENT or WRAP_CONTENT
        // are negative, and no swipe distance passes the check against them.
        return viewGroup.getChildAt(1).getLayoutParams().width;
    }
}
