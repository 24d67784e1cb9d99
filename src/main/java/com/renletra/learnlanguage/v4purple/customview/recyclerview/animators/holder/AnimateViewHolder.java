/*
 * Contract for RecyclerView view holders that run their own add and remove animations. The pre
 * methods set the starting state, and the animate methods run the animation and report progress to
 * the given listener.
 */
package com.renletra.learnlanguage.v4purple.customview.recyclerview.animators.holder;

import androidx.core.view.ViewPropertyAnimatorListener;
import androidx.recyclerview.widget.RecyclerView;

public interface AnimateViewHolder {

    void preAnimateAddImpl(RecyclerView.ViewHolder holder);

    void preAnimateRemoveImpl(RecyclerView.ViewHolder holder);

    void animateRemoveImpl(RecyclerView.ViewHolder holder, ViewPropertyAnimatorListener listener);

    void animateAddImpl(RecyclerView.ViewHolder holder, ViewPropertyAnimatorListener listener);

}
