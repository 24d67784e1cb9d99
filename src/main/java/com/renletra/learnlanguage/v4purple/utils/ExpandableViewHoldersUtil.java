/*
 * Gives RecyclerView rows an accordion panel. A row holder implements Expandable to expose the
 * panel. The adapter keeps one KeepOneH, calls bind from onBindViewHolder and calls toggle from a
 * row click. KeepOneH remembers only the open adapter position. openH and closeH change the
 * panel's visibility and layout height, either at once or animated through LayoutAnimator.
 */
package com.renletra.learnlanguage.v4purple.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Expands and collapses a panel inside RecyclerView rows, animating its height with
 * LayoutAnimator.
 */
public class ExpandableViewHoldersUtil {

    /**
     * Implemented by a row holder; the returned view is the panel that opens and closes.
     */
    public interface Expandable {
        View getExpandView();
    }

    /**
     * Keeps at most one row of a list expanded: opening a row closes the one opened before.
     */
    public static class KeepOneH<VH extends RecyclerView.ViewHolder & Expandable> {
        // adapter position of the expanded row, -1 for none
        private int mOpened = -1;

        /**
         * Called from onBindViewHolder; sets the panel's state without animation, since a recycled
         * holder may show another row's state.
         */
        public void bind(VH holder, int position) {
            // Every bind sets the panel one way or the other, so no recycled holder keeps a state
            // it had for another row.
            if (position == mOpened) {
                openH(holder.getExpandView(), false);
            } else {
                closeH(holder.getExpandView(), false);
            }
        }

        @SuppressWarnings("unchecked")
        public void toggle(VH holder) {
            // A holder without an adapter position gives -1, the same value as no open row. A
            // toggle then only closes the panel.
            int position = holder.getAdapterPosition();
            // Tapping the open row closes it and leaves no row open.
            if (mOpened == position) {
                mOpened = -1;
                closeH(holder.getExpandView(), true);
            } else {
                int previous = mOpened;
                mOpened = position;
                // The new row opens before the old one closes, and both animations run at the same
                // time.
                openH(holder.getExpandView(), true);

                // The previous row is closed only while it is on screen; off screen it is
                // closed by bind when it comes back.
                if (previous >= 0) {
                    // The item view's parent is cast to RecyclerView, so the holder must be
                    // attached to its list when toggled.
                    RecyclerView recyclerView = (RecyclerView) holder.itemView.getParent();
                    // Returns null when the previous row is off screen or not yet laid out.
                    RecyclerView.ViewHolder previousHolder = recyclerView.findViewHolderForAdapterPosition(previous);
                    if (previousHolder != null) {
                        // The unchecked cast holds only if every holder of this list is of type
                        // VH.
                        closeH(((VH) previousHolder).getExpandView(), true);
                    }
                }
            }
        }
    }

    private static void openH(final View expandView, boolean animate) {
        if (!animate) {
            // The height is set directly, without setLayoutParams, and the panel is shown at its
            // natural height.
            expandView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            expandView.setVisibility(View.VISIBLE);
            return;
        }
        // The panel is measured at the parent's content width to find the height to grow to.
        View parent = (View) expandView.getParent();
        // The width the panel gets inside its parent, e.g. 1080 minus 16 px of padding on each
        // side gives 1048.
        int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        expandView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int targetHeight = expandView.getMeasuredHeight();

        // Starting at height 0 while visible makes the panel grow from nothing instead of flashing
        // at full size first.
        expandView.getLayoutParams().height = 0;
        expandView.setVisibility(View.VISIBLE);
        Animator animator = LayoutAnimator.ofHeight(expandView, 0, targetHeight);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ViewGroup.LayoutParams layoutParams = expandView.getLayoutParams();
                // Returns to WRAP_CONTENT so the panel follows later content changes instead of
                // keeping the measured pixel height.
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                expandView.setLayoutParams(layoutParams);
            }
        });
        animator.start();
    }

    private static void closeH(final View expandView, boolean animate) {
        if (!animate) {
            expandView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            expandView.setVisibility(View.GONE);
            return;
        }
        // The shrink starts from the panel's current laid-out height.
        Animator animator = LayoutAnimator.ofHeight(expandView, expandView.getHeight(), 0);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // At the end the panel is hidden and its height reset to WRAP_CONTENT, so it keeps
                // no fixed height while gone.
                expandView.setVisibility(View.GONE);
                ViewGroup.LayoutParams layoutParams = expandView.getLayoutParams();
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                expandView.setLayoutParams(layoutParams);
            }
        });
        animator.start();
    }
}
