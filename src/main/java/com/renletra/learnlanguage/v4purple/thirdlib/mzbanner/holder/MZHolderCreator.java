/*
 * The banner adapter calls createViewHolder once for every page it instantiates.
 */
package com.renletra.learnlanguage.v4purple.thirdlib.mzbanner.holder;

/**
 * Makes a new view holder for each page of an MZBannerView.
 */
public interface MZHolderCreator<VH> {

    VH createViewHolder();
}
