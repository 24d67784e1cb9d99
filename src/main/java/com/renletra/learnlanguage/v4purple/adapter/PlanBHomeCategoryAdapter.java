/*
 * Shows home-screen categories as rows of tiles, with a shared popup for the tapped tile. The
 * outer adapter takes one list of CategoryEntity per row and gives each row its own nested
 * RecyclerView. That nested list is a grid with one column per entity, or a linear list for a
 * single entity, and is fed by a fresh CategoryAdapter. Each tile shows a progress ring, its lock
 * state and a localized name. Tapping a tile first looks up the popup's child views into
 * outer-class fields, then calls upDatePop to fill them, then shows the popup under the tile. The
 * popup's buttons open the word list or the learning loader and dismiss the popup.
 */
package com.renletra.learnlanguage.v4purple.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.common.StringUtil;
import com.renletra.learnlanguage.v4purple.GlobalSetting;
import com.renletra.learnlanguage.v4purple.activity.WordsListActivity_v4;
import com.renletra.learnlanguage.v4purple.activity.learn.LearnLoadingActivity_v4;
import com.renletra.learnlanguage.v4purple.customview.CircleImageView;
import com.renletra.learnlanguage.v4purple.model.EnumCategoryListType;
import com.renletra.learnlanguage.v4purple.thirdlib.rclayout.RCRelativeLayout;
import com.renletra.learnlanguage.v4purple.utils.CategoryExchangeUtil;
import com.renletra.learnlanguage.v4purple.utils.FirebaseUtils;
import com.renletra.learnlanguage.v4purple.utils.ImageLoadingUtils;
import com.renletra.learnlanguage.v4purple.utils.StringUtils;
import com.renletra.learnlanguage.v4purple.viewmodel.DbLearnViewModel;
import com.renletra.learnlanguage.v4purple.viewmodel.HomePlanAEntity;
import com.renletra.learnlanguage.view.MyCircleProgress;
import com.renletra.learnlanguage.vo.Category;

import java.util.List;

/**
 * All inner adapters share this adapter's popup and its child-view fields, so the last tapped tile
 * decides what those fields show.
 */
public class PlanBHomeCategoryAdapter extends RecyclerView.Adapter<PlanBHomeCategoryAdapter.ViewHolder> {
    private Context mCtx;
    private List<List<HomePlanAEntity.CategoryEntity>> mList;
    private PopupWindow popupWindow;
    /**
     * Reassigned on every row bind, so it only refers to the adapter of the most recently bound
     * row.
     */
    CategoryAdapter categoryAdapter;
    /**
     * Written inside upDatePop's posted runnable as the screen width divided by the number of
     * tiles in the tapped row.
     */
    private int ivTopMargin;
    private ImageView ivIcTop;
    /**
     * Child views of the popup content, null until a tile is first tapped; the tile click handler
     * assigns them before upDatePop reads them.
     */
    private RCRelativeLayout rcBg, rcStart, rcLocked, rcUnlocked, rcWordList;
    private LinearLayout llTop;
    private TextView tvLearnedWordsCount, tvLocked, tvStartTxt;

    public PlanBHomeCategoryAdapter(PopupWindow popupWindow,Context mCtx, List<List<HomePlanAEntity.CategoryEntity>> mList) {
        this.mCtx = mCtx;
        this.mList = mList;
        this.popupWindow = popupWindow;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mCtx).inflate(R.layout.home_plan_b_category_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // The column count equals the row's entity count, so a row of 3 gets 3 equal columns; a
        // row of 1 or an empty row uses a linear manager instead.
        if (mList.get(position).size() > 1) {
            GridLayoutManager manager = new GridLayoutManager(mCtx, mList.get(position).size());
            holder.recyclerView.setLayoutManager(manager);
        } else {
            LinearLayoutManager manager = new LinearLayoutManager(mCtx);
            holder.recyclerView.setLayoutManager(manager);
        }
        // A new adapter is built on every bind, so a recycled holder always shows the categories
        // of its current row.
        categoryAdapter = new CategoryAdapter(popupWindow,mCtx, mList.get(position));
        holder.recyclerView.setAdapter(categoryAdapter);
    }

    @Override
    public int getItemViewType(int i) {
        // Returns the default type, so every row uses the same layout.
        return super.getItemViewType(i);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        RecyclerView recyclerView;
        LinearLayout linearLayout;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            linearLayout = itemView.findViewById(R.id.linearLayout);
            recyclerView = itemView.findViewById(R.id.recyclerview);
        }
    }

    class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {
        /**
         * Shared by all positions of this adapter and recomputed in each tile's posted runnable.
         */
        int margin;
        private Context mCtx;
        private List<HomePlanAEntity.CategoryEntity> mList;
        public PopupWindow popupWindow;


        public CategoryAdapter(PopupWindow popupWindow, Context mCtx, List<HomePlanAEntity.CategoryEntity> mList) {
            this.mCtx = mCtx;
            this.mList = mList;
            this.popupWindow = popupWindow;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mCtx).inflate(R.layout.layout_plan_b_category, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
            // The params object is taken now but changed inside the posted runnable, once the tile
            // has been measured.
            final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.llCategory.getLayoutParams();
            // Deferred until after layout so that getMeasuredWidth returns the real width instead
            // of zero.
            holder.llCategory.post(new Runnable() {
                @Override
                public void run() {
                    int measuredWidth = holder.llCategory.getMeasuredWidth();
                    params.width = measuredWidth;
                    Point point = new Point();
                    ((Activity) mCtx).getWindowManager().getDefaultDisplay().getRealSize(point);
                    // Splits the width left over by two tiles into three gaps: a 1080 px screen
                    // with 300 px tiles gives (1080 - 600) / 3 = 160. The first tile then gets a
                    // left margin of 160 and the second a left margin of 80. mCtx must be an
                    // Activity for the cast above.
                    margin = (point.x - params.width*2) / 3;

                    // Only two-tile rows get explicit left margins; rows with any other count
                    // center the tile through gravity instead.
                    if (mList.size()==2){
                        if (position==0){
                            params.setMargins(margin, 0, 0, 0);
                        }else {
                            params.setMargins(margin/2 , 0, 0, 0);
                        }

                    }else {
                        params.gravity=Gravity.CENTER;
                    }
                    holder.llCategory.setLayoutParams(params);
                }
            });
            // A locked tile shows an empty gray ring, no tile background and the locked image
            // variant.
            if (mList.get(position).getIsLocked()==1){
                holder.progress.setProgress(0);
                holder.progress.setStrokeBackColor("#E5E5E5");
                holder.progress.setCenterColor("#F6FCFF");
                holder.llCategory.setBackgroundResource(0);
                // "Most used" is matched ignoring case and passed to the loader as "Most Used";
                // any other name is passed unchanged.
                if (mList.get(position).getCategoryName().equalsIgnoreCase("Most used")){
                    ImageLoadingUtils.loadCategoryImageNewLocked(holder.circleImageView,"Most Used");
                }else
                    ImageLoadingUtils.loadCategoryImageNewLocked(holder.circleImageView,mList.get(position).getCategoryName());
            }else{
                if (mList.get(position).getCategoryName().equalsIgnoreCase("Most used")){
                    ImageLoadingUtils.loadCategoryImageNew(holder.circleImageView,"Most Used");
                }else
                    ImageLoadingUtils.loadCategoryImageNew(holder.circleImageView,mList.get(position).getCategoryName());
                holder.llCategory.setBackgroundResource(R.drawable.ic_bg_unlock);
                holder.progress.setStrokeBackColor("#C9DBF9");
                holder.progress.setCenterColor(Color.WHITE);
                // Both counts are looked up by the name from
                // CategoryExchangeUtil.getOldCategoryName; the learned count fills the ring and
                // the total sets its maximum.
                int learnWordsByCategory = DbLearnViewModel.sharedInstance().learnWordsByCategory(CategoryExchangeUtil.getOldCategoryName(mList.get(position).getCategoryName()));
                int wordsCountByCategory = DbLearnViewModel.sharedInstance().wordsCountByCategory(CategoryExchangeUtil.getOldCategoryName(mList.get(position).getCategoryName()));
                holder.progress.setProgress(learnWordsByCategory);
                holder.progress.setMaxProgress(wordsCountByCategory);
            }
            // The string resource key is "Caregory_" followed by the old category name, spelled
            // exactly as written.
            holder.tvCategoryName.setText(StringUtil.getRsString(mCtx, "Caregory_"+ CategoryExchangeUtil.getOldCategoryName(mList.get(position).getCategoryName())));
            // With an English interface this replaces the resource text with the literal "Most
            // Used".
            if (GlobalSetting.szSelfLangCode.equals("en") && mList.get(position).getCategoryName().equalsIgnoreCase("Most used")){
                holder.tvCategoryName.setText("Most Used");
            }

            // A tap on the row root outside the tile only closes an open popup.
            holder.llRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                }
            });
            holder.llCategory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The event name uppercases the category, removes spaces and turns "&" into
                    // "_": "Food & Drink" becomes "FOOD_DRINK".
                    FirebaseUtils.logEvent(mCtx,"20_ABT_HOME2_B_TAP_"+mList.get(position).getCategoryName().toUpperCase().replace(" ","").replace("&","_"));
                    // The popup's child views are looked up on every tap so that upDatePop, which
                    // reads these outer fields, has them set.
                    rcBg = popupWindow.getContentView().findViewById(R.id.rc_pop_bg);
                    llTop = popupWindow.getContentView().findViewById(R.id.ll_top);
                    rcStart = popupWindow.getContentView().findViewById(R.id.rc_start_learning);
                    rcLocked = popupWindow.getContentView().findViewById(R.id.rc_locked);
                    tvLearnedWordsCount = popupWindow.getContentView().findViewById(R.id.tv_learned_words_count);
                    rcUnlocked = popupWindow.getContentView().findViewById(R.id.rc_unlocked);
                    rcWordList = popupWindow.getContentView().findViewById(R.id.rc_word_list);
                    ivIcTop = popupWindow.getContentView().findViewById(R.id.iv_ic_top);
                    tvLocked = popupWindow.getContentView().findViewById(R.id.tv_locked);
                    tvStartTxt = popupWindow.getContentView().findViewById(R.id.tv_start_txt);
                    // Acts as a toggle: a tap while the popup is open only closes it, even if a
                    // different tile was tapped.
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    } else {
                        upDatePop(position);
                        if (holder.llCategory != null)
                            popupWindow.showAsDropDown(holder.llCategory);
                    }
                }
            });
        }

        /**
         * Fills the popup for the tile at the given position. The tile click handler must have set
         * the popup view fields first, or they are null here.
         */
        public void upDatePop(int position) {
            // For a locked category the locked panel is shown, everything is grayed and the start
            // button is made non-clickable.
            if (mList.get(position).getIsLocked()==1) {
                rcLocked.setVisibility(View.VISIBLE);
                rcUnlocked.setVisibility(View.GONE);
                tvLocked.setText(R.string.locked_tip);
                rcBg.setBackgroundColor(mCtx.getResources().getColor(R.color.home_abt_gray));
                rcStart.setBackgroundColor(mCtx.getResources().getColor(R.color.home_abt_gray_btn));
                tvStartTxt.setTextColor(mCtx.getResources().getColor(R.color.home_abt_gray_btn_txt));
                ivIcTop.setImageResource(R.drawable.ic_gray);
                tvStartTxt.setText(R.string.locked);
                rcStart.setClickable(false);
            }else {
                // Re-enables the start button, because a previous locked tile may have disabled
                // it.
                rcStart.setClickable(true);
                rcLocked.setVisibility(View.GONE);
                rcUnlocked.setVisibility(View.VISIBLE);
                rcBg.setBackgroundColor(mCtx.getResources().getColor(R.color.home_ab_test_main_light));
                rcStart.setBackgroundColor(mCtx.getResources().getColor(R.color.home_ab_test_main_color));
                // Shows learned versus total words, for example "12/50".
                tvLearnedWordsCount.setText(DbLearnViewModel.sharedInstance().learnWordsByCategory(CategoryExchangeUtil.getOldCategoryName(mList.get(position).getCategoryName()))+"/"+DbLearnViewModel.sharedInstance().wordsCountByCategory(CategoryExchangeUtil.getOldCategoryName(mList.get(position).getCategoryName())));
                tvStartTxt.setTextColor(mCtx.getResources().getColor(R.color.white));

                ivIcTop.setImageResource(R.drawable.ic_blue);
                tvStartTxt.setText(R.string.btn_start);
                // Each call replaces both listeners, so they always capture the position of the
                // tile just tapped.
                rcWordList.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // isNotFastClick drops rapid repeated taps so the target screen opens only
                        // once.
                        if (StringUtils.isNotFastClick()) {
                            // This event name keeps the original letter case, unlike the tap
                            // event, which is uppercased.
                            FirebaseUtils.logEvent(mCtx,"20_HOME_WORDLIST_"+mList.get(position).getCategoryName().replace(" ","").replace("&","_"));
                            WordsListActivity_v4.navThis(mCtx, EnumCategoryListType.CATEGORY_WORDS_LIST, CategoryExchangeUtil.getOldCategoryName(mList.get(position).getCategoryName()));
                            popupWindow.dismiss();
                        }
                    }
                });
                rcStart.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (StringUtils.isNotFastClick()) {
                            FirebaseUtils.logEvent(mCtx,"20_ABT_HOME2_B_START_"+mList.get(position).getCategoryName().replace(" ","").replace("&","_"));
                            // The Category is fetched by its old name and handed to the learning
                            // loading screen.
                            Category category = DbLearnViewModel.sharedInstance().getCategory(CategoryExchangeUtil.getOldCategoryName(mList.get(position).getCategoryName()));
                            LearnLoadingActivity_v4.navThis(mCtx, category);
                            popupWindow.dismiss();
                        }
                    }
                });
            }
            // Shifts the popup's top icon sideways toward the tapped tile, once the icon has been
            // measured.
            final LinearLayout.LayoutParams ivIcTopParams = (LinearLayout.LayoutParams) ivIcTop.getLayoutParams();
            ivIcTop.post(new Runnable() {
                @Override
                public void run() {
                    Point point2 = new Point();
                    ((Activity) mCtx).getWindowManager().getDefaultDisplay().getRealSize(point2);
                    if(mList.size()==2){
                        // On a 1080 px screen with a 40 px icon, the margin is 540 - 80 = 460: it
                        // becomes the right margin for the first tile and the left margin for the
                        // second.
                        ivTopMargin = point2.x / 2;
                        if (position==0) {
                            ivIcTopParams.setMargins(0, 0, ivTopMargin-ivIcTop.getMeasuredWidth()*2, 0);

                        } else if (position==1){
                            ivIcTopParams.setMargins(ivTopMargin-ivIcTop.getMeasuredWidth()*2, 0, 0, 0);
                        }

                    }else if(mList.size()==3){
                        // On a 1080 px screen this gives 360: the first tile gets a right margin
                        // of 720, the third a left margin of 720 and the middle tile none.
                        ivTopMargin = point2.x / 3;
                        if (position==0) {
                            ivIcTopParams.setMargins(0, 0, ivTopMargin*2, 0);

                        } else if (position==2) {
                            ivIcTopParams.setMargins(ivTopMargin*2, 0, 0, 0);
                        } else {
                            ivIcTopParams.setMargins(0, 0, 0, 0);
                        }

                    }else {
                        ivIcTopParams.setMargins(0, 0, 0, 0);
                    }

                    ivIcTop.setLayoutParams(ivIcTopParams);
                    // Needed so an already showing popup re-lays out with the new icon margins.
                    popupWindow.update();
                }
            });
        }
        @Override
        public int getItemCount() {
            return mList.size();
        }

        /**
         * Caches the tile's child views so that binding avoids repeated findViewById calls.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            TextView tvCategoryName;
            LinearLayout llCategory;
            MyCircleProgress progress;
            CircleImageView circleImageView;
            LinearLayout llRoot;


            public ViewHolder(View view) {
                super(view);
                tvCategoryName = view.findViewById(R.id.tv_category_name);
                llCategory = view.findViewById(R.id.ll_category);
                progress = view.findViewById(R.id.iv_progress);
                circleImageView = view.findViewById(R.id.iv_category);
                llRoot = view.findViewById(R.id.ll_root);
            }


        }
    }



}
