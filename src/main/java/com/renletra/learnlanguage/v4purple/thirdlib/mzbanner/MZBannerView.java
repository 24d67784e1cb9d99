/*
 * Auto-advancing banner built in code. The constructor stacks a ViewPager and a bottom row of dots
 * in this RelativeLayout, and a page-change listener recolours the dots. setPages installs the
 * data list, a fresh adapter and one dot per item. The adapter asks the creator for a holder per
 * page and forwards page clicks to the listener. start() and pause() drive a Handler loop.
 * onMeasure sizes the banner to its tallest live page when no exact height is given.
 */
package com.renletra.learnlanguage.v4purple.thirdlib.mzbanner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.renletra.learnlanguage.v4purple.thirdlib.mzbanner.holder.MZHolderCreator;
import com.renletra.learnlanguage.v4purple.thirdlib.mzbanner.holder.MZViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner: a ViewPager with one page per data item (positions 0..size-1) and a row of indicator
 * dots at the bottom. start() advances a page every LOOP_DELAY ms, wrapping to the first page;
 * pause() stops that.
 */
public class MZBannerView<T> extends RelativeLayout {

    private static final int LOOP_DELAY = 3000;
    private static final int DOT_SIZE_DP = 6;
    private static final int DOT_MARGIN_DP = 3;

    private final ViewPager mViewPager;
    private final LinearLayout mIndicatorContainer;
    private final List<View> mIndicators = new ArrayList<>();
    /**
     * Handler() binds to the looper of the thread that builds the view, so the banner must be
     * created on a thread with a looper, normally the main thread.
     */
    private final Handler mHandler = new Handler();

    /**
     * Shared with the adapter, which reads its size and items on every call.
     */
    private List<T> mDatas = new ArrayList<>();
    private BannerPageClickListener mBannerPageClickListener;

    private final Runnable mLoopRunnable = new Runnable() {
        @Override
        public void run() {
            // With 0 or 1 items the page does not move, yet the runnable keeps rescheduling itself
            // until pause(). The modulo wraps the last page back to the first, e.g. with 3 items:
            // 0, 1, 2, 0.
            if (mDatas.size() > 1) {
                mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mDatas.size());
            }
            // Reposting from inside run keeps the loop alive. Only removeCallbacks in start() or
            // pause() ends it.
            mHandler.postDelayed(this, LOOP_DELAY);
        }
    };

    public MZBannerView(Context context) {
        this(context, null);
    }

    public MZBannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MZBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mViewPager = new ViewPager(context);
        // Added first, so the dot row added after it is drawn over the pages.
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mIndicatorContainer = new LinearLayout(context);
        mIndicatorContainer.setOrientation(LinearLayout.HORIZONTAL);
        mIndicatorContainer.setGravity(Gravity.CENTER);
        LayoutParams indicatorParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        indicatorParams.addRule(ALIGN_PARENT_BOTTOM);
        indicatorParams.bottomMargin = dp2px(8);
        addView(mIndicatorContainer, indicatorParams);

        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectIndicator(position);
            }
        });
    }

    /**
     * Shows one page per item of datas; creator makes the holder that builds and binds each page.
     */
    public void setPages(List<T> datas, MZHolderCreator<? extends MZViewHolder<T>> creator) {
        // The list is kept, not copied. Later changes to it reach the pager only after the pager's
        // adapter is notified.
        mDatas = datas;
        // A new adapter per call starts with no holders from the previous data.
        mViewPager.setAdapter(new MZPagerAdapter(creator));

        // Dots are rebuilt so there is exactly one per item.
        mIndicatorContainer.removeAllViews();
        mIndicators.clear();
        int size = dp2px(DOT_SIZE_DP);
        for (int i = 0; i < mDatas.size(); i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.leftMargin = dp2px(DOT_MARGIN_DP);
            params.rightMargin = dp2px(DOT_MARGIN_DP);
            mIndicatorContainer.addView(dot, params);
            mIndicators.add(dot);
        }
        // Colours the dots right away, because setAdapter fires no page-selected event for the
        // current page.
        selectIndicator(mViewPager.getCurrentItem());
    }

    public void start() {
        // Removing first keeps repeated start() calls from stacking loops that would advance
        // several pages per interval.
        mHandler.removeCallbacks(mLoopRunnable);
        mHandler.postDelayed(mLoopRunnable, LOOP_DELAY);
    }

    public void pause() {
        mHandler.removeCallbacks(mLoopRunnable);
    }

    public void setIndicatorVisible(boolean visible) {
        mIndicatorContainer.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setBannerPageClickListener(BannerPageClickListener bannerPageClickListener) {
        mBannerPageClickListener = bannerPageClickListener;
    }

    public void addPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener) {
        mViewPager.addOnPageChangeListener(onPageChangeListener);
    }

    public ViewPager getViewPager() {
        return mViewPager;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // A ViewPager takes all the height it is offered, so without a fixed height the banner is
        // made as tall as its tallest page. The first pass above has created the pages.
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // An exact height, such as a fixed size or match_parent under a fixed parent, is kept as
        // measured.
        if (heightMode == MeasureSpec.EXACTLY) {
            return;
        }
        // Pages are measured at the pager's own width, so their text wraps as it will when shown.
        int pageWidthSpec = MeasureSpec.makeMeasureSpec(mViewPager.getMeasuredWidth(), MeasureSpec.EXACTLY);
        int pageHeight = 0;
        for (int i = 0; i < mViewPager.getChildCount(); i++) {
            View page = mViewPager.getChildAt(i);
            // UNSPECIFIED lets each page report its natural height. Only pages the ViewPager has
            // already created are counted, e.g. pages of 300, 280 and 320 px give 320.
            page.measure(pageWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            pageHeight = Math.max(pageHeight, page.getMeasuredHeight());
        }
        int height = pageHeight + getPaddingTop() + getPaddingBottom();
        if (heightMode == MeasureSpec.AT_MOST) {
            // Under AT_MOST the height is capped at the space offered, e.g. 320 px of pages in a
            // 250 px limit gives 250.
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        // A second pass with an exact height lays out the ViewPager and the dot row at the chosen
        // height.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    /**
     * New drawables are made on every call. The selected index is white and the others are a
     * translucent white. A position past the dot count leaves every dot unselected.
     */
    private void selectIndicator(int position) {
        for (int i = 0; i < mIndicators.size(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == position ? Color.WHITE : Color.parseColor("#66FFFFFF"));
            mIndicators.get(i).setBackground(dot);
        }
    }

    private int dp2px(int dp) {
        // Adding 0.5 rounds to the nearest pixel, e.g. 6 dp at density 2.75 gives 16.5 + 0.5 = 17
        // px.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Receives the tapped page view and its index in the data list.
     */
    public interface BannerPageClickListener {
        void onPageClick(View view, int position);
    }

    /**
     * One holder per live page. notifyDataSetChanged rebinds the live pages in place, so a change
     * of the data shows without rebuilding them.
     */
    private class MZPagerAdapter extends PagerAdapter {

        private final MZHolderCreator<? extends MZViewHolder<T>> mCreator;
        private final SparseArray<MZViewHolder<T>> mHolders = new SparseArray<>();

        MZPagerAdapter(MZHolderCreator<? extends MZViewHolder<T>> creator) {
            mCreator = creator;
        }

        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            MZViewHolder<T> holder = mCreator.createViewHolder();
            View view = holder.createView(container.getContext());
            holder.onBind(container.getContext(), position, mDatas.get(position));
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mBannerPageClickListener != null) {
                        mBannerPageClickListener.onPageClick(v, position);
                    }
                }
            });
            container.addView(view);
            // Holders are kept by position so notifyDataSetChanged can rebind the pages still
            // alive.
            mHolders.put(position, holder);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // object is the view returned by instantiateItem, which is what isViewFromObject
            // compares against.
            container.removeView((View) object);
            mHolders.remove(position);
        }

        @Override
        public void notifyDataSetChanged() {
            for (int i = 0; i < mHolders.size(); i++) {
                int position = mHolders.keyAt(i);
                // Live pages past the end of a shorter list are skipped, since mDatas.get would
                // throw for them.
                if (position >= mDatas.size()) {
                    continue;
                }
                // Rebinding uses the banner's context, not the container's, which is the same
                // context in practice.
                mHolders.valueAt(i).onBind(getContext(), position, mDatas.get(position));
            }
            // The super call then lets the ViewPager recount its pages.
            super.notifyDataSetChanged();
        }
    }
}
