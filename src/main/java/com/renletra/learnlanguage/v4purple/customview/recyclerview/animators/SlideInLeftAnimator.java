/*
 * Queues add and remove requests in its own lists, starts them together in runPendingAnimations,
 * and keeps the started ones in mRunningAnimations until their listener sees the end. Each slide's
 * listener sends the start and finish callbacks that RecyclerView waits for, and calls
 * dispatchAnimationsFinished once neither this class nor DefaultItemAnimator has work left.
 * endAnimation and endAnimations settle pending items at once and cancel running ones, so this
 * class's lists and the super class's must all be empty before isRunning turns false.
 */
package com.renletra.learnlanguage.v4purple.customview.recyclerview.animators;

import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorListener;
import androidx.core.view.ViewPropertyAnimatorListenerAdapter;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.renletra.learnlanguage.v4purple.customview.recyclerview.animators.holder.AnimateViewHolder;
import com.renletra.learnlanguage.v4purple.customview.recyclerview.internal.ViewHelper;

import java.util.ArrayList;

/**
 * Item animator that slides added items in from the left edge and slides removed items out to
 * the left. Moves and changes are animated as by DefaultItemAnimator. A holder implementing
 * AnimateViewHolder runs its own add and remove animations instead.
 */
public class SlideInLeftAnimator extends DefaultItemAnimator {

    /**
     * A holder is queued at most once, because animateAdd and animateRemove first call
     * endAnimation, which drops it from both pending lists.
     */
    private final ArrayList<RecyclerView.ViewHolder> mPendingAdditions = new ArrayList<>();
    private final ArrayList<RecyclerView.ViewHolder> mPendingRemovals = new ArrayList<>();
    /**
     * Holders whose slide has started; each one leaves when its listener's onAnimationEnd runs.
     */
    private final ArrayList<RecyclerView.ViewHolder> mRunningAnimations = new ArrayList<>();

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        // Settles any earlier animation of this holder before a new start position is set.
        endAnimation(holder);
        ViewHelper.clear(holder.itemView);
        if (holder instanceof AnimateViewHolder) {
            ((AnimateViewHolder) holder).preAnimateAddImpl(holder);
        } else {
            // Starts one screen width to the left, fully outside the list.
            holder.itemView.setTranslationX(-holder.itemView.getRootView().getWidth());
        }
        mPendingAdditions.add(holder);
        // Returning true tells RecyclerView a run is needed, so it calls runPendingAnimations.
        return true;
    }

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        endAnimation(holder);
        ViewHelper.clear(holder.itemView);
        if (holder instanceof AnimateViewHolder) {
            ((AnimateViewHolder) holder).preAnimateRemoveImpl(holder);
        }
        // A plain holder needs no start position, since it slides out from where it stands.
        mPendingRemovals.add(holder);
        return true;
    }

    @Override
    public void runPendingAnimations() {
        // Removals start before additions, and then super runs the moves and changes it queued
        // itself.
        for (RecyclerView.ViewHolder holder : mPendingRemovals) {
            animateRemoveImpl(holder);
        }
        mPendingRemovals.clear();
        for (RecyclerView.ViewHolder holder : mPendingAdditions) {
            animateAddImpl(holder);
        }
        mPendingAdditions.clear();
        super.runPendingAnimations();
    }

    private void animateRemoveImpl(final RecyclerView.ViewHolder holder) {
        // Added before the animation starts, so isRunning is already true while it plays.
        mRunningAnimations.add(holder);
        ViewPropertyAnimatorListener listener = new ViewPropertyAnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(View view) {
                dispatchRemoveStarting(holder);
            }

            @Override
            public void onAnimationCancel(View view) {
                ViewHelper.clear(view);
            }

            @Override
            public void onAnimationEnd(View view) {
                // The listener is dropped so that a later animation on the same view does not call
                // back into this one.
                ViewCompat.animate(view).setListener(null);
                ViewHelper.clear(view);
                // The holder leaves the running list before dispatchFinishedWhenDone checks;
                // otherwise the last slide could never report the end.
                mRunningAnimations.remove(holder);
                dispatchRemoveFinished(holder);
                dispatchFinishedWhenDone();
            }
        };
        if (holder instanceof AnimateViewHolder) {
            ((AnimateViewHolder) holder).animateRemoveImpl(holder, listener);
        } else {
            // Slides out by the root view's width, the same distance an added item starts from.
            ViewCompat.animate(holder.itemView)
                    .translationX(-holder.itemView.getRootView().getWidth())
                    .setDuration(getRemoveDuration())
                    .setListener(listener)
                    .start();
        }
    }

    private void animateAddImpl(final RecyclerView.ViewHolder holder) {
        mRunningAnimations.add(holder);
        ViewPropertyAnimatorListener listener = new ViewPropertyAnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(View view) {
                dispatchAddStarting(holder);
            }

            @Override
            public void onAnimationCancel(View view) {
                ViewHelper.clear(view);
            }

            @Override
            public void onAnimationEnd(View view) {
                ViewCompat.animate(view).setListener(null);
                ViewHelper.clear(view);
                mRunningAnimations.remove(holder);
                dispatchAddFinished(holder);
                dispatchFinishedWhenDone();
            }
        };
        if (holder instanceof AnimateViewHolder) {
            ((AnimateViewHolder) holder).animateAddImpl(holder, listener);
        } else {
            ViewCompat.animate(holder.itemView)
                    .translationX(0)
                    .setDuration(getAddDuration())
                    .setListener(listener)
                    .start();
        }
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder holder) {
        // A running slide reports its end through its listener when cancelled.
        ViewCompat.animate(holder.itemView).cancel();
        // A holder still pending has never started, so its finish is sent here instead of by a
        // listener.
        if (mPendingRemovals.remove(holder)) {
            ViewHelper.clear(holder.itemView);
            dispatchRemoveFinished(holder);
        }
        if (mPendingAdditions.remove(holder)) {
            ViewHelper.clear(holder.itemView);
            dispatchAddFinished(holder);
        }
        // super settles the moves and changes that DefaultItemAnimator itself tracks for this
        // holder.
        super.endAnimation(holder);
    }

    @Override
    public void endAnimations() {
        // Counting down lets each pending holder be removed by index without shifting the ones
        // still to visit.
        for (int i = mPendingRemovals.size() - 1; i >= 0; i--) {
            RecyclerView.ViewHolder holder = mPendingRemovals.remove(i);
            ViewHelper.clear(holder.itemView);
            dispatchRemoveFinished(holder);
        }
        for (int i = mPendingAdditions.size() - 1; i >= 0; i--) {
            RecyclerView.ViewHolder holder = mPendingAdditions.remove(i);
            ViewHelper.clear(holder.itemView);
            dispatchAddFinished(holder);
        }
        for (int i = mRunningAnimations.size() - 1; i >= 0; i--) {
            // Running holders are only cancelled here and their listeners remove them; the
            // descending index stays valid even if that removal happens during the cancel call.
            ViewCompat.animate(mRunningAnimations.get(i).itemView).cancel();
        }
        super.endAnimations();
    }

    @Override
    public boolean isRunning() {
        // True while anything is pending or sliding here, or while DefaultItemAnimator still has
        // work running.
        return !mPendingAdditions.isEmpty()
                || !mPendingRemovals.isEmpty()
                || !mRunningAnimations.isEmpty()
                || super.isRunning();
    }

    private void dispatchFinishedWhenDone() {
        // Called after each slide ends; only the last one to finish, with nothing left anywhere,
        // sends the all-finished signal.
        if (!isRunning()) {
            dispatchAnimationsFinished();
        }
    }
}
