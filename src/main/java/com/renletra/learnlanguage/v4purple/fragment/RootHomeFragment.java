/*
 * Builds a home tab that shows the big categories from the learn database as a grid, with cells
 * sized to fit two per row. Each cell shows its learned progress, under header figures for the
 * study-language flag, learned words and experience. initData loads mArrayDatas; HomeAdapter reads
 * it for every cell and the item click reads it by position, so the grid and its click handler
 * share one list. setRefreshData re-applies lock flags by VIP state and redraws the header and the
 * grid. It runs on resume, when the tab is shown again, and on onRefreshInterface. Tapping a cell
 * opens that big category's list and logs two analytics events.
 */
package com.renletra.learnlanguage.v4purple.fragment;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.common.StringUtil;
import com.renletra.learnlanguage.v4purple.GlobalSetting;
import com.renletra.learnlanguage.v4purple.activity.CategoryListActivity_v4;
import com.renletra.learnlanguage.v4purple.activity.SelectedLanguageActivity_v4;
import com.renletra.learnlanguage.v4purple.activity.TabMainActivity;
import com.renletra.learnlanguage.v4purple.base.BaseNewAdapter;
import com.renletra.learnlanguage.v4purple.customview.CircleImageView;
import com.renletra.learnlanguage.v4purple.model.BigCategoryModel;
import com.renletra.learnlanguage.v4purple.thirdlib.utils.Utility;
import com.renletra.learnlanguage.v4purple.utils.FirebaseUtils;
import com.renletra.learnlanguage.v4purple.utils.ImageLoadingUtils;
import com.renletra.learnlanguage.v4purple.viewmodel.DbLearnViewModel;
import com.renletra.learnlanguage.vo.Category;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.v4_fragment_root_home)
public class RootHomeFragment extends RootBaseFragment {

    /**
     * Set once in initData. The adapter, the click handler and the lock loops all read it, so none
     * of them may run before initData.
     */
    private ArrayList<BigCategoryModel> mArrayDatas = null;
    private HomeAdapter mAdapterHome = null;

    @ViewInject(R.id.img_flag)
    CircleImageView img_flag;
    @ViewInject(R.id.tv_learned_words)
    TextView tv_learned_words;
    @ViewInject(R.id.tv_integral)
    TextView tv_integral;
    @ViewInject(R.id.ll_integral)
    LinearLayout  ll_integral;
    @ViewInject(R.id.ll_flag)
    LinearLayout ll_flag;
    @ViewInject(R.id.ll_learned_words)
    LinearLayout   ll_learned_words;
    @ViewInject(R.id.gv_container)
    GridView gv_container;

    @Override
    public void onRefreshInterface() {
        setRefreshData();
    }

    @Override
    public View setView(LayoutInflater inflater) {
        return x.view().inject(this, inflater, null);
    }

    @Override
    public void initControl(View view) {
        ll_flag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectedLanguageActivity_v4.navThis(mCtx, true);
            }
        });


        // Both header counters switch the host to tab index 3. The cast requires the fragment to
        // be hosted by TabMainActivity.
        ll_learned_words.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TabMainActivity activity = (TabMainActivity) mCtx;
                activity.setTabSelected(3);
            }
        });
        ll_integral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TabMainActivity activity = (TabMainActivity) mCtx;
                activity.setTabSelected(3);
            }
        });
    }

    @Override
    public void initData(View view) {
        mArrayDatas = DbLearnViewModel.sharedInstance().readBigCategorys(mCtx);
        mAdapterHome = new HomeAdapter(mCtx);
        gv_container.setAdapter(mAdapterHome);

        gv_container.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid position maps straight onto mArrayDatas because getCount and getItem
                // use the same list.
                BigCategoryModel bigCategoryModel = mArrayDatas.get(position);

                CategoryListActivity_v4.navThis(mCtx, bigCategoryModel);
                // Each tap logs two events named from the big category. For example, "Words" gives
                // "20_ABT_HOME_CONTRAST_TAP_Words" and "20_HOME_Words_TAP".
                FirebaseUtils.logEvent(mCtx, "20_ABT_HOME_CONTRAST_TAP_" + bigCategoryModel.bigCategoryName);
                FirebaseUtils.logEvent(mCtx, String.format("20_HOME_%s_TAP",  bigCategoryModel.bigCategoryName));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        setRefreshData();
    }

    /**
     * A fragment switched with hide/show does not get onResume, so refreshing here keeps the
     * header and lock flags current when the tab comes back.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            setRefreshData();
        }
    }

    /**
     * Used for VIP users: every category in every big category becomes unlocked.
     */
    private void unlockCategory() {
        for (BigCategoryModel bigCategoryModel : this.mArrayDatas) {
            for (Category category : bigCategoryModel.arrayCategorys) {
                category.isLocked = 0;
            }
        }
    }

    /**
     * Names are matched exactly and case-sensitively. Only "alphabet" and "mostused" stay open
     * (0), and every other category is set to 1.
     */
    private void lockCategory() {
        for (BigCategoryModel bigCategoryModel : this.mArrayDatas) {
            for (Category category : bigCategoryModel.arrayCategorys) {
                if ("alphabet".equals(category.categoryName) ||
                        "mostused".equals(category.categoryName)) {
                    category.isLocked = 0;
                } else {
                    category.isLocked = 1;
                }
            }
        }
    }

    /* ABT Home */
    private void setRefreshData() {

        // Lock flags are rewritten in place on the Category objects before the header and grid are
        // redrawn.
        if (GlobalSetting.isVip) {
            unlockCategory();
        } else {
            lockCategory();
        }


        // The flag drawable is looked up by name; for example, study language code "fr" gives
        // "flag_fr".
        img_flag.setImageResource(StringUtil.getRsDrawable(mCtx, "flag_" +  GlobalSetting.szStudyLangCode));
        tv_learned_words.setText(Utility.getSafeString(DbLearnViewModel.sharedInstance().learnedWordsCount()));
        tv_integral.setText(Utility.getSafeString(DbLearnViewModel.sharedInstance().sumExperience()));
        // Rebinds every cell so that the progress counts are recomputed from the database.
        mAdapterHome.notifyDataSetChanged();
    }

    /**
     * Adapts mArrayDatas to grid cells. getItemId is simply the position, and every method needs
     * initData to have loaded the list.
     */
    class HomeAdapter extends BaseNewAdapter {
        public HomeAdapter(Context context) {
            this.setInflater(context);
        }
        @Override
        public int getCount() {
            return mArrayDatas.size();
        }
        @Override
        public Object getItem(int position) {
            return mArrayDatas.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BigCategoryModel categoryM = mArrayDatas.get(position);
            // The single-argument getView is a separate overload that takes a layout id, not a
            // recursive call to this method.
            if (convertView == null) {
                convertView = getView(R.layout.v4_item_home);
            }
            ViewHolder itemVH;
            // The tag marks a cell that is already set up. The cell size is computed only on the
            // first binding, and after that the holder is reused.
            if (convertView.getTag() == null) {
                itemVH = new ViewHolder();
                itemVH.ll_container = convertView.findViewById(R.id.ll_container);
                itemVH.img_lock = convertView.findViewById(R.id.img_lock);
                itemVH.img_category = convertView.findViewById(R.id.img_category);
                itemVH.tv_category_name = convertView.findViewById(R.id.tv_category_name);
                itemVH.tv_learn_count = convertView.findViewById(R.id.tv_learn_count);
                itemVH.iv_home_bg = convertView.findViewById(R.id.iv_home_bg);
                itemVH.rlTop = convertView.findViewById(R.id.rl_top);
                RelativeLayout.LayoutParams rl_llp = (RelativeLayout.LayoutParams) itemVH.ll_container.getLayoutParams();
                // Three 18dp gaps are removed and the rest is split in two, with height 1.25 times
                // the width. For example, a 1080px screen at density 3 gives (1080-162)/2 = 459px
                // wide and (int)573.75 = 573px high.
                int screenWidth = mCtx.getResources().getDisplayMetrics().widthPixels;
                int spaceWidth = Utility.dip2px(mCtx, 18 * 3);
                float avgWidth = 1.0f*(screenWidth-spaceWidth)/2;
                rl_llp.width = (int)avgWidth;
                rl_llp.height = (int)(1.25f*avgWidth);
                convertView.setTag(itemVH);
            } else {
                itemVH = (ViewHolder)convertView.getTag();
            }

            /* Big Category Header Image */
            convertView.setBackgroundColor(Color.parseColor(categoryM.backgroundColorHex));

            // Color.parseColor throws IllegalArgumentException for a malformed string, so each
            // model needs a valid hex color.
            ImageLoadingUtils.loadBigCategoryImage(itemVH.img_category, categoryM.bigCategoryName);

            String bigName = categoryM.bigCategoryName;
            Log.d("bigCategoryName","bigName === " + bigName);
            // The "Grammar" big category uses the "Sentences" label, so its resource key becomes
            // "Big_Caregory_Sentences". Other names build the key from their own name.
            if ("Grammar".equals(categoryM.bigCategoryName)){
                bigName = "Sentences";
            }
            itemVH.tv_category_name.setText(StringUtil.getRsString(mCtx, "Big_Caregory_" + bigName));
            // Progress shows the learned count over the total. For example, 3 learned out of 12
            // categories shows "3/12".
            itemVH.tv_learn_count.setText(String.format("%d/%d", DbLearnViewModel.sharedInstance().learnCategoryByBigCategory(categoryM), categoryM.arrayCategorys.size()));
            // Every cell hides the lock icon and shows the count, whatever isLocked values
            // setRefreshData has set.
            itemVH.img_lock.setVisibility(View.INVISIBLE);
            itemVH.tv_learn_count.setVisibility(View.VISIBLE);

            return convertView;
        }

        /**
         * Caches the cell's child views so the id lookups run only once per cell view.
         */
        class ViewHolder {
            LinearLayout ll_container;
            ImageView img_lock;
            ImageView img_category;
            TextView tv_category_name;
            TextView tv_learn_count;
            ImageView iv_home_bg;
            RelativeLayout rlTop;
        }
    }
}
