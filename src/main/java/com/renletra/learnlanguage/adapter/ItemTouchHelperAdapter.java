package com.renletra.learnlanguage.adapter;

/**
 * Implemented by an adapter that reorders and removes its rows for SimpleItemTouchHelperCallback.
 */
public interface ItemTouchHelperAdapter {

    // A drag moved the row at fromPosition over toPosition.
    void onItemMove(int fromPosition, int toPosition);

    // The row at position was swiped away.
    void onItemDissmiss(int position);
}
