/*
 * Makes RecyclerView.smoothScrollToPosition bring the target row to the middle of the list instead
 * of just into view. Only the smooth scroll is replaced. Layout and plain scrolling stay those of
 * LinearLayoutManager.
 */
package com.renletra.learnlanguage.v4purple.itemspace;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Vertical LinearLayoutManager whose smooth scroll stops with the target item centred in the list.
 */
public class CenterLayoutManager extends LinearLayoutManager {

    public CenterLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // A new scroller is made per call. startSmoothScroll stops any smooth scroll still
        // running, so a quick second call retargets the scroll instead of queueing behind the
        // first.
        RecyclerView.SmoothScroller smoothScroller = new CenterSmoothScroller(recyclerView.getContext());
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    private static class CenterSmoothScroller extends LinearSmoothScroller {

        CenterSmoothScroller(Context context) {
            super(context);
        }

        /**
         * Distance that puts the item's centre on the list's centre, e.g. an item at 100..200 in a
         * list at 0..1000 moves by 350.
         */
        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            // snapPreference is ignored, so the row ends centred whether it is reached from above
            // or below. Halves are rounded down by integer division, e.g. an item at 0..101 has
            // centre 50.
            return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
        }
    }
}
