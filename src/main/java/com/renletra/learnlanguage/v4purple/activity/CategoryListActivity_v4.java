/*
 * Lists the small categories inside one big category passed in through the Intent. The header
 * shows the category and word counts, and each row shows learned and total words, tinted with the
 * big category's colour. onAnimate reads the BigCategoryModel extra, and initControl and initData
 * dereference it without a null check, so they depend on onAnimate having run first. Tapping a row
 * either expands an inline panel or opens learning directly, depending on the stored word-list A/B
 * version. A broadcast receiver clears each category's locked flag when a subscription succeeds.
 */
package com.renletra.learnlanguage.v4purple.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renletra.learnlanguage.MyApplication;
import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.common.StringUtil;
import com.renletra.learnlanguage.v4purple.GlobalSetting;
import com.renletra.learnlanguage.v4purple.activity.learn.LearnLoadingActivity_v4;
import com.renletra.learnlanguage.v4purple.base.BaseFragmentActivity;
import com.renletra.learnlanguage.v4purple.itemspace.SpaceItemDecoration;
import com.renletra.learnlanguage.v4purple.model.BigCategoryModel;
import com.renletra.learnlanguage.v4purple.model.EnumCategoryListType;
import com.renletra.learnlanguage.v4purple.model.LanguageModel;
import com.renletra.learnlanguage.v4purple.thirdlib.rclayout.RCRelativeLayout;
import com.renletra.learnlanguage.v4purple.thirdlib.utils.StatusBarUtil;
import com.renletra.learnlanguage.v4purple.thirdlib.utils.Utility;
import com.renletra.learnlanguage.v4purple.utils.ExpandableViewHoldersUtil;
import com.renletra.learnlanguage.v4purple.utils.FirebaseUtils;
import com.renletra.learnlanguage.v4purple.utils.ImageLoadingUtils;
import com.renletra.learnlanguage.v4purple.utils.SharedPreferencesUtils;
import com.renletra.learnlanguage.v4purple.utils.StringUtils;
import com.renletra.learnlanguage.v4purple.viewmodel.DbLearnViewModel;
import com.renletra.learnlanguage.vo.Category;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;

public class CategoryListActivity_v4 extends BaseFragmentActivity {

    @ViewInject(R.id.ll_root)
    LinearLayout ll_root;
    @ViewInject(R.id.tv_sub_title)
    TextView tv_sub_title;
    @ViewInject(R.id.recycleCategoryList)
    RecyclerView recycleCategoryList;
    CategoryListAdapter mAdapterCategoryList;
    ArrayList<Category> mArrayCategorys;
    BigCategoryModel mBigCategoryModel;

    /**
     * Starts this screen with the model stored under "bigCategoryModel", the key onAnimate reads
     * back with getSerializableExtra.
     */
    public static void navThis(Context ctx, BigCategoryModel bigCategoryModel)
    {
        Intent intent = new Intent(ctx, CategoryListActivity_v4.class);
        intent.putExtra("bigCategoryModel", bigCategoryModel);
        ctx.startActivity(intent);
    }

    @Override
    public void onAnimate() {
        mBigCategoryModel = (BigCategoryModel) getIntent().getSerializableExtra("bigCategoryModel");
        // Only the status bar colour is skipped when the extra is missing; later methods still
        // dereference mBigCategoryModel.
        if (mBigCategoryModel != null) {
            StatusBarUtil.setColor(this, Color.parseColor(mBigCategoryModel.backgroundColorHex),0);
        }
        overridePendingTransition(R.anim.appear_bottom_in, R.anim.appear_bottom_out);
    }

    @Override
    public void onBaseCreate() {
        setContentView(R.layout.v4_activity_categorylist);
    }

    @Override
    public void initControl() {
        // VIP users log one extra event in addition to the general display event that every user
        // logs.
        if(GlobalSetting.isVip){
            FirebaseUtils.logEvent(mCtx,"20_BITCAT_DISPLAY_VIPUSER");
        }
        FirebaseUtils.logEvent(mCtx,"20_BIGCAT_DISPLAY");

        // Resource names are built from the model, for example colour index 3 gives the drawable
        // "v4_nav_back_index_3", and the title key is "Big_Caregory_" plus the big category name.
        setBarBackImage(StringUtil.getRsDrawable(mCtx,"v4_nav_back_index_" + mBigCategoryModel.backgroundColorIndex));
        setBarTitle(StringUtil.getRsString(mCtx,"Big_Caregory_" + mBigCategoryModel.bigCategoryName));
        setBarBackgroundColor(mBigCategoryModel.backgroundColorHex);

        ll_root.setBackgroundColor(Color.parseColor(mBigCategoryModel.backgroundColorHex));

        LinearLayoutManager linearManager = new LinearLayoutManager(this);
        // Installs a vertical layout manager whose scrolling is enabled by the true flag.
        setRecyclerviewManager(true);

        mAdapterCategoryList = new CategoryListAdapter();
        recycleCategoryList.setAdapter(mAdapterCategoryList);
        recycleCategoryList.setItemAnimator(new DefaultItemAnimator());
        // 12dp is converted to pixels for the spacing decoration between rows.
        int space = Utility.dip2px(mCtx,12);
        recycleCategoryList.addItemDecoration(new SpaceItemDecoration(space));

        // The receiver registered here is unregistered in onDestroy, so both calls must stay
        // paired.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_SUBSCRIBE_SUCCESS");
        registerReceiver(mBroadcastRecv,intentFilter);
    }

    @Override
    public void initData() {
        mArrayCategorys = new ArrayList<>();
        // The alphabet category is kept only when the study language has an alphabet. All other
        // categories are kept in their original order.
        for (Category category : mBigCategoryModel.arrayCategorys)
        {

            if (MyApplication.ALPHABET.equals(category.categoryName)) {
                if (LanguageModel.hasAlphabet(GlobalSetting.szStudyLangCode)) {
                    this.mArrayCategorys.add(category);
                }
            }
            else
            {
                this.mArrayCategorys.add(category);
            }
        }


        int wordsNumber = 0;
        String szCategoryArray = "";
        // Builds a quoted, comma-separated list and resets each category's ischecked flag. For
        // example, "food" and "travel" give "'food','travel',", and the line below trims the
        // trailing comma. If no category survives the filter, the string stays empty and
        // substring(0, -1) throws StringIndexOutOfBoundsException.
        for (Category category : mArrayCategorys) {
            szCategoryArray += "'" + category.categoryName + "',";
            category.ischecked = 0;
        }
        szCategoryArray = szCategoryArray.substring(0,szCategoryArray.length()-1);
        wordsNumber = (DbLearnViewModel.sharedInstance().queryCategorysWordsCount(szCategoryArray));
        // The format string receives the category count first and the total word count second.
        tv_sub_title.setText(String.format(getRsString("category_simple_desc"),mArrayCategorys.size(),wordsNumber));

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBroadcastRecv);
    }

    BroadcastReceiver mBroadcastRecv = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Unlocks every listed category, then redraws all rows.
            if ("ACTION_SUBSCRIBE_SUCCESS".equals(intent.getAction())) {
                for (Category category:mArrayCategorys) {
                    category.isLocked = 0;
                }

                mAdapterCategoryList.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Rebinding re-queries the learned counts, so progress made in the learning screen shows
        // up on return.
        mAdapterCategoryList.notifyDataSetChanged();
    }

    //class internal
    class CategoryListAdapter extends RecyclerView.Adapter<CategoryListAdapter.ViewHolder> {
        /**
         * One helper is shared by all holders. Each bind registers a holder with its position, and
         * row taps toggle expansion through it.
         */
        ExpandableViewHoldersUtil.KeepOneH<ViewHolder> keepOne = new ExpandableViewHoldersUtil.KeepOneH<>();

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(mCtx).inflate(R.layout.v4_item_categorylist,null);
            return new ViewHolder(view);
        }

        private int lastPosition = -1;
        @Override
        public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
            final Category category = mArrayCategorys.get(position);
            Log.d("categoryName","categoryName === " + category.categoryName);
            viewHolder.bind(position, category);
            // Prefixes the hex digits with alpha 10, so "#4A90E2" becomes "#104A90E2", a faint
            // tint of the theme colour. This assumes a six-digit colour.
            viewHolder.rc_category_container.setBackgroundColor(Color.parseColor("#10" + mBigCategoryModel.backgroundColorHex.replace("#", "")));
            ImageLoadingUtils.loadCategoryImage(viewHolder.img_category, mBigCategoryModel.backgroundColorIndex, category.categoryName);
            viewHolder.tv_category_name.setTextColor(Color.parseColor(mBigCategoryModel.backgroundColorHex));
            viewHolder.tv_category_name.setText(StringUtil.getRsString(mCtx,"Caregory_" + category.categoryName));
            viewHolder.tv_learn_count.setTextColor(Color.parseColor(mBigCategoryModel.backgroundColorHex));
            // Stripping and re-adding "#" keeps the colour the same whether or not the stored hex
            // has its leading "#".
            viewHolder.rcStartLearning.setBackgroundColor(Color.parseColor("#" + mBigCategoryModel.backgroundColorHex.replace("#", "")));
            viewHolder.rcCheckWordList.setBackgroundColor(Color.parseColor("#" + mBigCategoryModel.backgroundColorHex.replace("#", "")));

            // Two database queries on each bind produce text like "5/20", meaning learned words
            // over total words in the category.
            viewHolder.tv_learn_count.setText(String.format("%d/%d", DbLearnViewModel.sharedInstance().learnWordsByCategory(category.categoryName), DbLearnViewModel.sharedInstance().wordsCountByCategory(category.categoryName)));
            viewHolder.img_lock.setVisibility(View.INVISIBLE);
            viewHolder.tv_learn_count.setVisibility(View.VISIBLE);
            // The category is stored as a tag so the click handlers can read it back from the
            // clicked view.
            viewHolder.ll_root.setTag(category);
            viewHolder.rcStartLearning.setTag(category);

            viewHolder.ll_root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For word-list version "2", a row tap only toggles the expandable panel. Any
                    // other value opens learning directly, but only when
                    // StringUtils.isNotFastClick() returns true.
                    if (SharedPreferencesUtils.getWordListVersion(mCtx).equals("2")) {
                        FirebaseUtils.logEvent(mCtx, "20_NEW_ABTEST_WORDLIST_B_BITCAT_CLICK_TAP");
                        keepOne.toggle(viewHolder);
                    } else {
                        Category category = (Category) v.getTag();
                        if (StringUtils.isNotFastClick()) {
                            FirebaseUtils.logEvent(mCtx, "20_ABT_HOME_CONTRAST_TAP_" + category.categoryName.toUpperCase());
                            LearnLoadingActivity_v4.navThis(mCtx, category);

                            // Non-VIP users log extra taps, for the alphabet and "mostused"
                            // categories only.
                            if(!GlobalSetting.isVip){
                                if (MyApplication.ALPHABET.equals(category.categoryName)) {
                                    FirebaseUtils.logEvent(mCtx, "20_BITCAT_ALPHA_TAP");
                                } else if ("mostused".equals(category.categoryName)) {
                                    FirebaseUtils.logEvent(mCtx, "20_BIGCAT_MOSTUSED_TAP");
                                }
                            }

                        }
                    }
                }
            });
            // This button path does the same thing as the direct row-tap path but logs a different
            // event.
            viewHolder.rcStartLearning.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (StringUtils.isNotFastClick()) {
                        Category category = (Category) v.getTag();
                        FirebaseUtils.logEvent(mCtx, "20_NEW_ABTEST_WORDLIST_B_BITCAT_START_TAP");
                        LearnLoadingActivity_v4.navThis(mCtx, category);

                        if(!GlobalSetting.isVip){
                            if (MyApplication.ALPHABET.equals(category.categoryName)) {
                                FirebaseUtils.logEvent(mCtx, "20_BITCAT_ALPHA_TAP");
                            } else if ("mostused".equals(category.categoryName)) {
                                FirebaseUtils.logEvent(mCtx, "20_BIGCAT_MOSTUSED_TAP");
                            }
                        }

                    }

                }
            });
            viewHolder.rcCheckWordList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (StringUtils.isNotFastClick()) {
                        FirebaseUtils.logEvent(mCtx, "20_NEW_ABTEST_WORDLIST_B_BITCAT_WORDLIST_TAP");
                        // Uses the category captured at bind time rather than a view tag.
                        WordsListActivity_v4.navThis(mCtx, EnumCategoryListType.CATEGORY_WORDS_LIST, category.categoryName);
                    }
                }
            });
        }



        @Override
        public int getItemCount() {
            return mArrayCategorys.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder implements ExpandableViewHoldersUtil.Expandable {
            /**
             * A self-reference so bind can pass this holder to keepOne.
             */
            private ViewHolder mHolder = this;

            LinearLayout ll_root;
            RCRelativeLayout rc_category_container;
            ImageView img_category;
            TextView tv_category_name;
            TextView tv_learn_count;
            ImageView img_lock;
            RCRelativeLayout rcPlanB;
            RCRelativeLayout rcStartLearning;
            RCRelativeLayout rcCheckWordList;

            public ViewHolder(View a_view) {
                super(a_view);
                ll_root = (LinearLayout) a_view.findViewById(R.id.ll_root);
                rc_category_container = (RCRelativeLayout) a_view.findViewById(R.id.rc_category_container);
                img_category = (ImageView) a_view.findViewById(R.id.img_category);
                tv_category_name = (TextView) a_view.findViewById(R.id.tv_category_name);
                tv_learn_count = (TextView) a_view.findViewById(R.id.tv_learn_count);
                img_lock = (ImageView) a_view.findViewById(R.id.img_lock);

                rcPlanB = (RCRelativeLayout) a_view.findViewById(R.id.rc_word_list_plan_b);
                rcStartLearning = (RCRelativeLayout) a_view.findViewById(R.id.rc_start_learning);
                rcCheckWordList = (RCRelativeLayout) a_view.findViewById(R.id.rc_check_word_list);

            }


            public void bind(final int position, final Category category)
            {
                keepOne.bind(mHolder, position);
            }

            @Override
            public View getExpandView()
            {
                return rcPlanB;
            }
        }

    }

    //private function
    private void setRecyclerviewManager(final boolean isCanScroll) {
        // The scroll flag is captured by the anonymous manager and returned for every vertical
        // scroll check.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return isCanScroll;
            }
        };
        recycleCategoryList.setLayoutManager(linearLayoutManager);

    }

}
