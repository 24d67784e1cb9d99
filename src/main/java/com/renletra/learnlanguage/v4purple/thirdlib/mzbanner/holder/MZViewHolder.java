/*
 * The banner calls createView once per page, then onBind with that page's index and item. On a
 * data change it calls onBind again on the live holders.
 */
package com.renletra.learnlanguage.v4purple.thirdlib.mzbanner.holder;

import android.content.Context;
import android.view.View;

/**
 * Builds one page view of an MZBannerView and binds the page's data to it.
 */
public interface MZViewHolder<T> {

    View createView(Context context);

    void onBind(Context context, int position, T data);
}
