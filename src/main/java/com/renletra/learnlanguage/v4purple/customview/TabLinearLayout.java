/*
 * Builds a bottom tab bar in which each tab shows an icon over a label and owns one fragment, and
 * switches which fragment is visible in a container. Callers must call setInitData first to supply
 * the FragmentManager and container id, and then add tabs with addTab. A click on a tab, or a call
 * to setSelectIndex, runs setBottomSelected. That method resets every TabItem to its normal look,
 * highlights the chosen one, hides every fragment in the manager and shows the tab's fragment.
 * Only clicks report the new fragment through IOnSelectedItemCallback.
 */
package com.renletra.learnlanguage.v4purple.customview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.v4purple.base.BaseFragment;
import com.renletra.learnlanguage.v4purple.fragment.RootBaseFragment;
import com.renletra.learnlanguage.v4purple.thirdlib.utils.Utility;

import java.util.ArrayList;
import java.util.List;

public class TabLinearLayout extends LinearLayout {
    int nContainerLayoutId;
    /**
     * Both sizes start in dp and initData overwrites them with pixels, so after construction they
     * hold px values; at density 2.0 the 64 dp height becomes 128 px.
     */
    int nTabHeight = 64;  //单位:dp
    int nImgWH = 22; //单位dp
    FragmentManager mFragmentMgr;
    /**
     * The list order matches the order of the tab views, so an index here is also the tab's
     * position in the bar.
     */
    ArrayList<TabItem> mArrayTabItems;
    int nCurrentSelectedIndex = 0;
    IOnSelectedItemCallback mOnSelectedItemCallback;

    public void setOnSelectedItemCallback(IOnSelectedItemCallback callback) {
        mOnSelectedItemCallback = callback;
    }

    public TabLinearLayout(Context context) {
        super(context);
        initData();
    }

    public TabLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initData();
    }

    /**
     * Removes every fragment the manager already holds, so that later showFragment calls only hide
     * and show fragments that belong to these tabs.
     */
    public void setInitData(FragmentManager fragmentMgr, int containerLayoutId) {
        mFragmentMgr = fragmentMgr;
        nContainerLayoutId = containerLayoutId;

        //移除之前的所有fragment
        for (Fragment fragment : mFragmentMgr.getFragments()) {
            mFragmentMgr.beginTransaction().remove(fragment).commit();
        }
        mFragmentMgr.getFragments().clear();
    }

    private void initData() {
        mArrayTabItems = new ArrayList<>();

        nTabHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, nTabHeight, getResources().getDisplayMetrics()); // convert dp to px
        nImgWH = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, nImgWH, getResources().getDisplayMetrics()); // convert dp to px
    }

    /**
     * Each tab gets width 0 and weight 1, so all tabs share the bar's width equally; four tabs in
     * 1080 px get 270 px each. The TabItem is stored as the tab view's tag so the click listener
     * can recover it.
     */
    public void addTab(TabItem tabItem) {
        if (mFragmentMgr == null) {
            new Throwable("not invoke setInitData() method ");
        }
        RelativeLayout rl_tab = new RelativeLayout(getContext());
        LinearLayout.LayoutParams lp_rl_tab = new LayoutParams(0, nTabHeight);
        lp_rl_tab.weight = 1;
        rl_tab.setLayoutParams(lp_rl_tab);
        rl_tab.setTag(tabItem);

        LinearLayout ll_img_tv = new LinearLayout(getContext());
        ll_img_tv.setOrientation(VERTICAL);
        LayoutParams lp_ll_img_tv = new LayoutParams(-1, -1);
        ll_img_tv.setGravity(Gravity.CENTER);
        ll_img_tv.setLayoutParams(lp_ll_img_tv);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(nImgWH, nImgWH);
        tabItem.imageView.setLayoutParams(lp);
        ll_img_tv.addView(tabItem.imageView);

        LinearLayout.LayoutParams lp_text = new LinearLayout.LayoutParams(-2, -2);
        lp_text.setMargins(0, Utility.dip2px(getContext(), 2), 0, 0);
        tabItem.textView.setLayoutParams(lp_text);
        tabItem.textView.setText(tabItem.szTextDesc);
        ll_img_tv.addView(tabItem.textView);

        rl_tab.addView(ll_img_tv);

        // The listener reads the TabItem back from the clicked view's tag, so it needs the setTag
        // call made earlier in this method.
        rl_tab.setOnClickListener(rl_tab_onClicked());

        addView(rl_tab);

        mArrayTabItems.add(tabItem);
    }

    public TabItem getTabItem(int index) {
        return mArrayTabItems.get(index);
    }

    public int getCurrentSelectedIndex() {
        return nCurrentSelectedIndex;
    }

    /**
     * On a click, the listener looks up the tab's index, applies the selected state and shows its
     * fragment, and only after that hands the fragment to the callback.
     */
    private View.OnClickListener rl_tab_onClicked() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TabItem item = (TabItem) v.getTag();
                nCurrentSelectedIndex = mArrayTabItems.indexOf(item);
                setBottomSelected(item);

                if (null != mOnSelectedItemCallback) {
                    mOnSelectedItemCallback.onSelectedItem(item.baseFragment);
                }
            }
        };
    }

    // 设置模拟点击哪个页面
    public void setSelectIndex(int index) {
        // Out-of-range indexes at or above the tab count are ignored; unlike a click, this path
        // does not invoke mOnSelectedItemCallback.
        if (index < mArrayTabItems.size()) {
            setBottomSelected(mArrayTabItems.get(index));
        }
    }


    // 设置选中状态
    private void setBottomSelected(TabItem selectedTabItem) {
        for (TabItem bi : mArrayTabItems) {
            bi.setNormal();
        }
        nCurrentSelectedIndex = mArrayTabItems.indexOf(selectedTabItem);
        selectedTabItem.setPressed();
        showFragment(selectedTabItem);
    }

    /**
     * Uses a single transaction that hides every fragment the manager knows, adds the tab's
     * fragment to the container the first time it is shown, and then shows it. Fragments stay
     * attached when hidden, so switching back keeps their state.
     */
    private void showFragment(TabItem tabItem) {
        FragmentManager fm = mFragmentMgr;
        List<Fragment> fragments = fm.getFragments();

        FragmentTransaction ft = fm.beginTransaction();
        BaseFragment fragment = tabItem.baseFragment;
        if (fragments != null) {
            for (Fragment item : fragments) {
                ft.hide(item);
            }
        }
        if (!fragment.isAdded()) {
            ft.add(nContainerLayoutId, fragment);
        }
        ft.show(fragment);
        ft.commit();
    }

    public interface IOnSelectedItemCallback {
        void onSelectedItem(BaseFragment fragmentItem);
    }



    // Item
    public static class TabItem {
        int nColor_Normal = Color.parseColor("#77749d");
        int nColor_Pressed = Color.parseColor("#8a4efb");

        public RootBaseFragment baseFragment;
        public String szTextDesc;
        public int nRsidNormal;
        public int nRsidPressed;
        public ImageView imageView;
        public TextView textView;
        Context mCtx;
        Drawable drawable_normal, drawable_pressed;

        public TabItem(Context ctx) {
            mCtx = ctx;
            imageView = new ImageView(mCtx);
            textView = new TextView(mCtx);
            textView.setTextSize(12);
            textView.setLines(1);
            textView.setEllipsize(TextUtils.TruncateAt.END);
        }

        /**
         * The drawable is loaded on first use and cached, so nRsidNormal must be set before the
         * first call and later changes to it are not picked up.
         */
        public void setNormal() {
            if (null == drawable_normal)
                drawable_normal = getDrawableByRsid(nRsidNormal);
            imageView.setImageDrawable(drawable_normal);
            textView.setTextColor(nColor_Normal);
            textView.setGravity(Gravity.CENTER);
        }

        /**
         * Uses the same lazy caching as setNormal, for nRsidPressed. The label color comes from a
         * color resource, not from the field set at construction.
         */
        public void setPressed() {
            if (null == drawable_pressed)
                drawable_pressed = getDrawableByRsid(nRsidPressed);
            imageView.setImageDrawable(drawable_pressed);
            textView.setTextColor(mCtx.getResources().getColor(R.color.home_ab_test_main_color));
        }

        private Drawable getDrawableByRsid(int nRsid) {
            return mCtx.getResources().getDrawable(nRsid);
        }

        private int getColorByRsid(int nRsid) {
            return mCtx.getResources().getColor(nRsid);
        }
    }

}
