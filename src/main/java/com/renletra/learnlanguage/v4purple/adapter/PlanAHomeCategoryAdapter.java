/*
 * Draws the home screen's category path as a vertical list of rows, each holding one or two
 * category tiles, and lets the user open a shared popup for a tile. The outer adapter binds a row
 * by choosing connector-line images for its top, middle and bottom slots, writing unlock flags
 * into the shared entity list, then giving the row's entities to a nested CategoryAdapter. Every
 * lock and completion test compares a category's learned-word count with its total word count from
 * the DbLearnViewModel singleton; a category counts as complete only when the two are equal.
 * CategoryAdapter renders each tile from its entity's lock flag and, on tap, fills the popup
 * through upDatePop before showing it under the tile.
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
import android.widget.FrameLayout;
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
 * Outer adapter: one item per row of the path, where each row is a list of one or two category
 * entities.
 */
public class PlanAHomeCategoryAdapter extends RecyclerView.Adapter<PlanAHomeCategoryAdapter.ViewHolder> {

    /**
     * Rows of the path; each inner list is expected to hold one or two entities, and their lock
     * flags are cleared to 0 here during binding.
     */
    private List<List<HomePlanAEntity.CategoryEntity>> mList;
    private Context mCtx;
    /**
     * Reassigned on every row bind, so it refers to the adapter of whichever row was bound most
     * recently.
     */
    public CategoryAdapter categoryAdapter;
    /**
     * One popup shared by every row and tile; it is passed down to each nested adapter.
     */
    private PopupWindow mPopupWindow;
    private int beforeCNum;
    private int nextFstSize;

    public PlanAHomeCategoryAdapter(PopupWindow popupWindow, Context ctx, List<List<HomePlanAEntity.CategoryEntity>> list, int beforeCNum, int nextFstSize) {
        mCtx = ctx;
        mList = list;
        this.beforeCNum = beforeCNum;
        this.nextFstSize = nextFstSize;
        mPopupWindow = popupWindow;
    }

    /**
     * Each outer item is a frame holding a nested RecyclerView plus three stacked ImageViews for
     * the connector lines.
     */
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mCtx).inflate(R.layout.home_plan_a_category_item, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Binding runs in three stages: lay out the nested list, pick the connector images, then
     * unlock the next nodes when this row is finished.
     */
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        // A two-entity row uses a grid with one column per entity so the tiles sit side by side; a
        // single entity uses a plain vertical list.
        if (mList.get(position).size() > 1) {
            GridLayoutManager mLayoutManager = new GridLayoutManager(mCtx, mList.get(position).size());
            holder.recyclerView.setLayoutManager(mLayoutManager);
        } else {
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(mCtx);
            holder.recyclerView.setLayoutManager(mLayoutManager);
        }

        // This is the nested list's own params object; after layout it is given to the three line
        // images.
        FrameLayout.LayoutParams layoutParams1 = (FrameLayout.LayoutParams) holder.recyclerView.getLayoutParams();

        // Runs after layout so the measured height is known; each line image then takes the row's
        // full height, so a connector stretches from the row's top edge to its bottom edge.
        holder.recyclerView.post(new Runnable() {
            @Override
            public void run() {
                int x = holder.recyclerView.getMeasuredHeight();

                layoutParams1.height = x;
                holder.ivTop.setLayoutParams(layoutParams1);
                holder.ivMiddle.setLayoutParams(layoutParams1);
                holder.ivBottom.setLayoutParams(layoutParams1);

            }
        });

        //设置每个节点的线
        holder.ivTop.setImageDrawable(null);
        // Clearing all three images, with the top one just above, matters because holders are
        // recycled: branches below set no top line for position 0 and no bottom line for the last
        // row, so an old row's line would otherwise remain.
        holder.ivMiddle.setImageDrawable(null);
        holder.ivBottom.setImageDrawable(null);
        // Single-entity row. Each line below has a gray variant when locked and a "_blue" variant
        // when not; fixed position numbers choose the right-hand or left-hand shapes where the
        // path shifts sideways.
        if (mList.get(position).size() == 1) {
            //设置每个节点中间的线
            if (position == 0) {
                // Row 0 has no predecessor, so only the middle line is set, and it is gray until
                // this row is complete.
                if (getIsLocked(position)) {
                    holder.ivMiddle.setImageResource(R.drawable.bg_line_1t2);
                } else {
                    holder.ivMiddle.setImageResource(R.drawable.bg_line_1t2_blue);

                }
            } else {
                //上面的线
                if (mList.get(position - 1).size() == 1) {
                    // After a single predecessor, rows 10, 26 and 36 take the right-hand shape of
                    // the one-to-one top line.
                    if (position == 10 || position == 26 || position == 36) {
                        if (getIsLastLocked(position)) {
                            holder.ivTop.setImageResource(R.drawable.bg_line_1to1_part2_right);
                        } else {
                            holder.ivTop.setImageResource(R.drawable.bg_line_1to1_part2_right_blue);
                        }
                    } else {
                        if (getIsLastLocked(position)) {
                            holder.ivTop.setImageResource(R.drawable.bg_line_1to1_part2);
                        } else {
                            holder.ivTop.setImageResource(R.drawable.bg_line_1to1_part2_blue);
                        }
                    }
                } else {
                    // Predecessor is a two-entity row; rows 5, 7, 9, 21, 23, 25 and 35 take the
                    // left-hand merge shape.
                    if (position == 5 || position == 7 || position == 9 || position == 21
                            || position == 23 || position == 25 || position == 35) {
                        if (getIsLastLocked(position)) {
                            holder.ivTop.setImageResource(R.drawable.bg_line_2to1_left);
                        } else {
                            holder.ivTop.setImageResource(R.drawable.bg_line_2to1_left_blue);
                        }
                    } else {
                        if (getIsLastLocked(position)) {
                            holder.ivTop.setImageResource(R.drawable.bg_line_2to1_part1);
                        } else {
                            holder.ivTop.setImageResource(R.drawable.bg_line_2to1_part1_blue);
                        }
                    }
                }
                //下面的线
                if (position < mList.size() - 1) {
                    // Bottom line exists only when a next row exists; its color follows this row's
                    // own completion, not the predecessor's.
                    if (mList.get(position + 1).size() == 1) {
                        if (position == 9 || position == 25 || position == 35) {
                            if (getIsLocked(position)) {
                                holder.ivBottom.setImageResource(R.drawable.bg_line_1to1_part1_right);
                            } else {
                                holder.ivBottom.setImageResource(R.drawable.bg_line_1to1_part1_right_blue);
                            }
                        } else {
                            if (getIsLocked(position)) {
                                holder.ivBottom.setImageResource(R.drawable.bg_line_1to1_part1);
                            } else {
                                holder.ivBottom.setImageResource(R.drawable.bg_line_1to1_part1_blue);
                            }
                        }
                    } else {
                        // These positions match the ones in the unlock step below where the next
                        // two-entity row is entered through its second entity, so the split line
                        // turns right.
                        if (position == 5 || position == 7 || position == 11 || position == 19
                                || position == 21 || position == 23 || position == 33) {
                            if (getIsLocked(position)) {
                                holder.ivBottom.setImageResource(R.drawable.bg_line_1t2_right);
                            } else {
                                holder.ivBottom.setImageResource(R.drawable.bg_line_1t2_right_blue);
                            }
                        } else {
                            if (getIsLocked(position)) {
                                holder.ivBottom.setImageResource(R.drawable.bg_line_1t2);
                            } else {
                                holder.ivBottom.setImageResource(R.drawable.bg_line_1t2_blue);
                            }
                        }
                    }
                }
            }
        } else {
            //2个节点的
            //第一层中间线
            if (position == 4 || position == 6 || position == 8 || position == 12
                    || position == 20 || position == 22 || position == 24 || position == 34) {
                // The middle bar of a pair stays gray only while neither tile is complete; once
                // either one is finished it turns blue.
                if (getDoubleIsOneLocked(position)) {
                    holder.ivMiddle.setImageResource(R.drawable.bg_line_double_right);
                } else {
                    holder.ivMiddle.setImageResource(R.drawable.bg_line_double_right_blue);
                }
            } else {
                if (getDoubleIsOneLocked(position)) {
                    holder.ivMiddle.setImageResource(R.drawable.bg_line_double);
                } else {
                    holder.ivMiddle.setImageResource(R.drawable.bg_line_double_blue);
                }
            }
            //第一层上面的线
            if (mList.get(position - 1).size() == 1) {
                if (position == 6 || position == 8 || position == 12 || position == 20
                        || position == 22 || position == 24 || position == 34) {
                    if (getIsLastLocked(position)) {
                        holder.ivTop.setImageResource(R.drawable.bg_line_1to2_part2_right);
                    } else {
                        holder.ivTop.setImageResource(R.drawable.bg_line_1to2_part2_right_blue);
                    }
                } else {
                    if (getIsLastLocked(position)) {
                        holder.ivTop.setImageResource(R.drawable.bg_line_1to2_part2);
                    } else {
                        holder.ivTop.setImageResource(R.drawable.bg_line_1to2_part2_blue);
                    }
                }
            } else {
                // Row 13 is the one pair-after-pair row drawn with the left-hand shape.
                if (position == 13) {
                    if (getIsLastLocked(position)) {
                        holder.ivTop.setImageResource(R.drawable.bg_line_2to2_part2_left);
                    } else {
                        holder.ivTop.setImageResource(R.drawable.bg_line_2to2_part2_left_blue);
                    }
                } else {
                    if (getIsLastLocked(position)) {
                        holder.ivTop.setImageResource(R.drawable.bg_line_2to2_part2);
                    } else {
                        holder.ivTop.setImageResource(R.drawable.bg_line_2to2_part2_blue);
                    }
                }
            }
            //第一层下面的线
            if (position < mList.size() - 1) {
                // Bottom line of a pair is gray while either tile is unfinished, using
                // getDoubleAllLocked, unlike the middle bar.
                if (mList.get(position + 1).size() == 1) {
                    if (position == 4 || position == 6 || position == 8 || position == 20
                            || position == 22 || position == 24 || position == 34) {
                        if (getDoubleAllLocked(position)) {
                            holder.ivBottom.setImageResource(R.drawable.bg_line_2to1_part1_left);
                        } else {
                            holder.ivBottom.setImageResource(R.drawable.bg_line_2to1_part1_left_blue);
                        }
                    } else {
                        if (getDoubleAllLocked(position)) {
                            holder.ivBottom.setImageResource(R.drawable.bg_line_2to1_part2);
                        } else {
                            holder.ivBottom.setImageResource(R.drawable.bg_line_2to1_part2_blue);
                        }
                    }
                } else {
                    // Rows 12 and 21 take the left-hand pair-to-pair shape.
                    if (position == 12 || position == 21) {
                        if (getDoubleAllLocked(position)) {
                            holder.ivBottom.setImageResource(R.drawable.bg_line_2to2_part1_left);
                        } else {
                            holder.ivBottom.setImageResource(R.drawable.bg_line_2to2_part1_left_blue);

                        }
                    } else {
                        if (getDoubleAllLocked(position)) {
                            holder.ivBottom.setImageResource(R.drawable.bg_line_2to2_part1);
                        } else {
                            holder.ivBottom.setImageResource(R.drawable.bg_line_2to2_part1_blue);
                        }
                    }
                }
            }
        }

        // Unlocking: a node whose learned count equals its total opens the next node by setting
        // its flag to 0. Flags are only ever cleared here, never set back to 1, and the next row
        // reads them when it is bound, so it shows the unlock only if it binds after this one.
        if (mList.get(position).size() == 1) {
            if (DbLearnViewModel.sharedInstance().learnWordsByCategory(CategoryExchangeUtil.getOldCategoryName(mList.get(position).get(0).getCategoryName())) ==
                    DbLearnViewModel.sharedInstance().wordsCountByCategory(CategoryExchangeUtil.getOldCategoryName(mList.get(position).get(0).getCategoryName()))) {
                //如果下一个节点存在，将下一个节点解锁
                if (mList.size() != position + 1) {
                    // Example: single row 5 complete and row 6 is a pair, so because 5 is listed
                    // below, entity 1 of row 6 is unlocked rather than entity 0.
                    if (mList.get(position + 1).size() == 1) {
                        mList.get(position + 1).get(0).setIsLocked(0);
                    } else if (mList.get(position + 1).size() == 2) {
                        // Same positions as the right-turning split line above, so the unlocked
                        // entity is the one that line leads to.
                        if (position == 5 || position == 7 || position == 11 || position == 19
                                || position == 21 || position == 23 || position == 33) {
                            mList.get(position + 1).get(1).setIsLocked(0);
                        } else {
                            mList.get(position + 1).get(0).setIsLocked(0);
                        }
                    }
                }
            }
        } else if (mList.get(position).size() == 2) {

            // mposition is the pair's second-reached entity: 0 at the listed rows, otherwise 1;
            // the other entity, 1 - mposition, is the one entered first.
            int mposition;
            if (position == 6 || position == 8 || position == 12 || position == 20
                    || position == 22 || position == 24 || position == 34) {
                mposition = 0;
            } else {
                mposition = 1;
            }
            // Only when the first-reached entity is complete does the second one unlock.
            if (DbLearnViewModel.sharedInstance().learnWordsByCategory(CategoryExchangeUtil.getOldCategoryName(mList.get(position).get(1 - mposition).getCategoryName())) ==
                    DbLearnViewModel.sharedInstance().wordsCountByCategory(CategoryExchangeUtil.getOldCategoryName(mList.get(position).get(1 - mposition).getCategoryName()))) {
                // With both entities of the pair complete, the unlock moves on to the next row.
                mList.get(position).get(mposition).setIsLocked(0);
                if (DbLearnViewModel.sharedInstance().learnWordsByCategory(CategoryExchangeUtil.getOldCategoryName(mList.get(position).get(mposition).getCategoryName())) ==
                        DbLearnViewModel.sharedInstance().wordsCountByCategory(CategoryExchangeUtil.getOldCategoryName(mList.get(position).get(mposition).getCategoryName()))) {
                    //判断如果下个节点存在，将下个节点解锁
                    if (mList.size() != position + 1) {
                        // A single next node is simply unlocked.
                        if (mList.get(position + 1).size() == 1) {
                            mList.get(position + 1).get(0).setIsLocked(0);
                        } else if (position == 12) {
                            // After row 12 the next pair is entered through entity 0, and entity 1
                            // opens once entity 0 is also complete.
                            mList.get(position + 1).get(0).setIsLocked(0);
                            if (DbLearnViewModel.sharedInstance().learnWordsByCategory(CategoryExchangeUtil.getOldCategoryName(mList.get(position + 1).get(0).getCategoryName())) ==
                                    DbLearnViewModel.sharedInstance().wordsCountByCategory(CategoryExchangeUtil.getOldCategoryName(mList.get(position + 1).get(0).getCategoryName()))) {
                                mList.get(position + 1).get(1).setIsLocked(0);
                            }
                        } else {
                            // Every other next pair is entered through entity 1, and entity 0
                            // opens once entity 1 is complete.
                            mList.get(position + 1).get(1).setIsLocked(0);
                            if (DbLearnViewModel.sharedInstance().learnWordsByCategory(CategoryExchangeUtil.getOldCategoryName(mList.get(position + 1).get(1).getCategoryName())) ==
                                    DbLearnViewModel.sharedInstance().wordsCountByCategory(CategoryExchangeUtil.getOldCategoryName(mList.get(position + 1).get(1).getCategoryName()))) {
                                mList.get(position + 1).get(0).setIsLocked(0);
                            }
                        }
                    }
                }
            }
        }

        // Built after the flag updates so the tiles render this row's current lock state.
        categoryAdapter = new CategoryAdapter(mPopupWindow, mCtx, mList.get(position));
        holder.recyclerView.setAdapter(categoryAdapter);
    }

    /**
     * True while any entity in the row is incomplete; a single row checks entity 0, a pair checks
     * both, and a row with no entities would fail at get(0).
     */
    private boolean getIsLocked(int position) {
        if (mList.get(position).size() == 1) {
            if (DbLearnViewModel.sharedInstance().learnWordsByCategory(CategoryExchangeUtil.getOldCategoryName(mList.get(position).get(0).getCategoryName())) !=
                    DbLearnViewModel.sharedInstance().wordsCountByCategory(CategoryExchangeUtil.getOldCategoryName(mList.get(position).get(0).getCategoryName()))) {
                return true;
            }
            return false;
        } else {
            if (DbLearnViewModel.sharedInstance().learnWordsByCategory(CategoryExchangeUtil.getOldCategoryName(mList.get(position).get(0).getCategoryName())) !=
                    DbLearnViewModel.sharedInstance().wordsCountByCategory(CategoryExchangeUtil.getOldCategoryName(mList.get(position).get(0).getCategoryName())) ||
                    DbLearnViewModel.sharedInstance().learnWordsByCategory(CategoryExchangeUtil.getOldCategoryName(mList.get(position).get(1).getCategoryName())) !=
                            DbLearnViewModel.sharedInstance().wordsCountByCategory(CategoryExchangeUtil.getOldCategoryName(mList.get(position).get(1).getCategoryName()))) {
                return true;
            }
            return false;
        }
    }

    /**
     * True only when both entities of a pair are incomplete; one finished tile is enough to return
     * false.
     */
    private boolean getDoubleIsOneLocked(int position) {
        int learnWordsByCategory = DbLearnViewModel.sharedInstance().learnWordsByCategory(CategoryExchangeUtil.getOldCategoryName(mList.get(position).get(0).getCategoryName()));
        int learnWordsByCategory1 = DbLearnViewModel.sharedInstance().wordsCountByCategory(CategoryExchangeUtil.getOldCategoryName(mList.get(position).get(0).getCategoryName()));
        int learnWordsByCategory2 = DbLearnViewModel.sharedInstance().learnWordsByCategory(CategoryExchangeUtil.getOldCategoryName(mList.get(position).get(1).getCategoryName()));
        int learnWordsByCategory3 = DbLearnViewModel.sharedInstance().wordsCountByCategory(CategoryExchangeUtil.getOldCategoryName(mList.get(position).get(1).getCategoryName()));
        return learnWordsByCategory != learnWordsByCategory1 && learnWordsByCategory2 != learnWordsByCategory3;
    }

    /**
     * True when at least one entity of the pair is incomplete, so it is false only once both are
     * complete.
     */
    private boolean getDoubleAllLocked(int position) {
        int learnWordsByCategory = DbLearnViewModel.sharedInstance().learnWordsByCategory(CategoryExchangeUtil.getOldCategoryName(mList.get(position).get(0).getCategoryName()));
        int learnWordsByCategory1 = DbLearnViewModel.sharedInstance().wordsCountByCategory(CategoryExchangeUtil.getOldCategoryName(mList.get(position).get(0).getCategoryName()));
        int learnWordsByCategory2 = DbLearnViewModel.sharedInstance().learnWordsByCategory(CategoryExchangeUtil.getOldCategoryName(mList.get(position).get(1).getCategoryName()));
        int learnWordsByCategory3 = DbLearnViewModel.sharedInstance().wordsCountByCategory(CategoryExchangeUtil.getOldCategoryName(mList.get(position).get(1).getCategoryName()));
        return learnWordsByCategory != learnWordsByCategory1 || learnWordsByCategory2 != learnWordsByCategory3;

    }

    /**
     * Applies the getIsLocked rule to the previous row, so it is true while any entity there is
     * incomplete.
     */
    private boolean getIsLastLocked(int position) {
        if (position > 0) {
            if (mList.get(position - 1).size() == 1) {
                if (DbLearnViewModel.sharedInstance().learnWordsByCategory(CategoryExchangeUtil.getOldCategoryName(mList.get(position - 1).get(0).getCategoryName())) !=
                        DbLearnViewModel.sharedInstance().wordsCountByCategory(CategoryExchangeUtil.getOldCategoryName(mList.get(position - 1).get(0).getCategoryName()))) {
                    return true;
                }
            } else {
                if (DbLearnViewModel.sharedInstance().learnWordsByCategory(CategoryExchangeUtil.getOldCategoryName(mList.get(position - 1).get(0).getCategoryName())) !=
                        DbLearnViewModel.sharedInstance().wordsCountByCategory(CategoryExchangeUtil.getOldCategoryName(mList.get(position - 1).get(0).getCategoryName())) ||
                        DbLearnViewModel.sharedInstance().learnWordsByCategory(CategoryExchangeUtil.getOldCategoryName(mList.get(position - 1).get(1).getCategoryName())) !=
                                DbLearnViewModel.sharedInstance().wordsCountByCategory(CategoryExchangeUtil.getOldCategoryName(mList.get(position - 1).get(1).getCategoryName()))) {
                    return true;
                }
            }
            return false;
        }
        // Row 0 has no predecessor and is always reported as locked.
        return true;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Holds the nested tile list and the top, middle and bottom connector images of one row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        RecyclerView recyclerView;
        View viewBg;
        private ImageView ivTop, ivMiddle, ivBottom;

        public ViewHolder(View itemView) {
            super(itemView);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.recyclerview);

            ivBottom = (ImageView) itemView.findViewById(R.id.iv_bottom);
            ivMiddle = (ImageView) itemView.findViewById(R.id.iv_middle);
            ivTop = (ImageView) itemView.findViewById(R.id.iv_top);
        }
    }

    /**
     * Nested adapter for the one or two tiles of a single row; it also fills and shows the shared
     * popup for a tapped tile.
     */
    public static class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {

        /**
         * The row's entities; the outer adapter may have cleared their lock flags just before this
         * adapter was created.
         */
        private List<HomePlanAEntity.CategoryEntity> mList;
        private Context mCtx;
        public PopupWindow mPopupWindow;
        /**
         * Popup views are looked up from the popup's content view on each tile tap and kept in
         * these fields for upDatePop.
         */
        private RCRelativeLayout rcBg;
        private RCRelativeLayout rcStart;
        private RCRelativeLayout rcWordList;
        private ImageView ivIcTop;
        private LinearLayout llTop;
        private TextView tvStartTxt;
        private TextView tvLearnedWordsCount;
        private TextView tvLocked;
        /**
         * Set after layout to the spacing that centers two tiles across the screen.
         */
        int margin;
        /**
         * Half the screen width, used to shift the popup's arrow under the left or right tile.
         */
        private int ivTopMargin;

        /**
         * The popup is expected to hold views with the ids looked up in the tile click handler.
         */
        public CategoryAdapter(PopupWindow popupWindow, Context ctx, List<HomePlanAEntity.CategoryEntity> list) {
            mCtx = ctx;
            mList = list;
            mPopupWindow = popupWindow;
        }

        /**
         * Each tile is a circular category image with a progress ring and a name.
         */
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mCtx).inflate(R.layout.layout_plan_a_category, parent, false);

            return new ViewHolder(view);
        }

        /**
         * Also filled on tile tap; upDatePop toggles their visibility.
         */
        private RCRelativeLayout rcLocked;
        private RCRelativeLayout rcUnlocked;
        /**
         * A tile's look depends only on its entity's lock flag (1 locked, otherwise unlocked), not
         * directly on its word counts.
         */
        @Override
        public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

            // Params object of the tile body, resized after layout below.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.llCategory.getLayoutParams();

            // Posted so the measured width is available. Example: a 1080 px wide screen and a 300
            // px tile give margin = (1080 - 2 * 300) / 3 = 160, three equal gaps around two tiles.
            holder.llCategory.post(new Runnable() {
                @Override
                public void run() {
                    int x = holder.llCategory.getMeasuredWidth();
                    params.width = x;
                    Point point = new Point();
                    ((Activity) mCtx).getWindowManager().getDefaultDisplay().getRealSize(point);
                    //根据屏幕宽度计算间距

                    margin = (point.x - 2 * params.width) / 3;
                    // Centers the tile in its cell after its width is pinned to the measured
                    // value.
                    params.gravity = Gravity.CENTER;
                    holder.llCategory.setLayoutParams(params);
                }
            });

            // Locked tile: empty progress, gray ring, no background and the locked variant of the
            // image.
            if (mList.get(position).getIsLocked() == 1) {
                holder.progress.setProgress(0);
                holder.progress.setStrokeBackColor("#E5E5E5");
                holder.progress.setCenterColor("#F6FCFF");

                holder.llCategory.setBackgroundResource(0);

                // Names that match "Most used" in any case are normalized to "Most Used" before
                // the image lookup.
                if(mList.get(position).getCategoryName().equalsIgnoreCase("Most used")){
                    ImageLoadingUtils.loadCategoryImageNewLocked(holder.circleImageView, "Most Used");
                }else{
                    ImageLoadingUtils.loadCategoryImageNewLocked(holder.circleImageView, mList.get(position).getCategoryName());
                }

            } else {
                if(mList.get(position).getCategoryName().equalsIgnoreCase("Most used")){
                    ImageLoadingUtils.loadCategoryImageNew(holder.circleImageView, "Most Used");
                }else{
                    ImageLoadingUtils.loadCategoryImageNew(holder.circleImageView, mList.get(position).getCategoryName());
                }

                holder.llCategory.setBackgroundResource(R.drawable.ic_bg_unlock);
                holder.progress.setStrokeBackColor("#C9DBF9");
                holder.progress.setCenterColor(Color.WHITE);

                // Unlocked tile: the ring shows learned words out of total, e.g. 12 of 40 fills
                // 12/40 of the ring.
                int wordLearned = DbLearnViewModel.sharedInstance()
                        .learnWordsByCategory(CategoryExchangeUtil.getOldCategoryName(mList.get(position).getCategoryName()));
                int wordCount = DbLearnViewModel.sharedInstance()
                        .wordsCountByCategory(CategoryExchangeUtil.getOldCategoryName(mList.get(position).getCategoryName()));
                holder.progress.setProgress(wordLearned);
                holder.progress.setMaxProgress(wordCount);
            }
            // The label is a string resource looked up by the "Caregory_" prefix plus the
            // category's old-style name.
            holder.tvCategoryName.setText(StringUtil.getRsString(mCtx, "Caregory_"+CategoryExchangeUtil.getOldCategoryName(mList.get(position).getCategoryName())));

            // Only when the app language code is "en" is the "Most used" label replaced with the
            // fixed text "Most Used".
            if(GlobalSetting.szSelfLangCode.equals("en")){
                if(mList.get(position).getCategoryName().equalsIgnoreCase("Most used")) {
                    holder.tvCategoryName.setText("Most Used");
                }
            }

            // Tapping the tile's surrounding area closes an open popup.
            holder.llRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mPopupWindow.isShowing()) {
                        mPopupWindow.dismiss();
                    }
                }
            });


            // Tapping the tile toggles the popup: closes it if open, otherwise fills it for this
            // tile and shows it.
            holder.llCategory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Event name: the category name upper-cased with spaces removed and "&"
                    // replaced by "_", e.g. "Food & Drink" becomes "FOOD_DRINK".
                    FirebaseUtils.logEvent(mCtx, "20_ABT_HOME2_CONTRAST_TAP_" + mList.get(position)
                            .getCategoryName().toUpperCase().replace(" ", "").replace("&", "_"));
                    // These lookups must run before upDatePop, which uses the fields without
                    // checking them.
                    rcBg = (RCRelativeLayout) mPopupWindow.getContentView().findViewById(R.id.rc_pop_bg);
                    llTop = (LinearLayout) mPopupWindow.getContentView().findViewById(R.id.ll_top);
                    rcStart = (RCRelativeLayout) mPopupWindow.getContentView().findViewById(R.id.rc_start_learning);
                    rcLocked = (RCRelativeLayout) mPopupWindow.getContentView().findViewById(R.id.rc_locked);
                    tvLearnedWordsCount = (TextView) mPopupWindow.getContentView().findViewById(R.id.tv_learned_words_count);
                    rcUnlocked = (RCRelativeLayout) mPopupWindow.getContentView().findViewById(R.id.rc_unlocked);
                    rcWordList = (RCRelativeLayout) mPopupWindow.getContentView().findViewById(R.id.rc_word_list);

                    ivIcTop = (ImageView) mPopupWindow.getContentView().findViewById(R.id.iv_ic_top);

                    tvStartTxt = (TextView) mPopupWindow.getContentView().findViewById(R.id.tv_start_txt);
                    tvLocked = (TextView) mPopupWindow.getContentView().findViewById(R.id.tv_locked);

                    // Because the popup is shared, a tap while it is open from any tile only
                    // closes it; a second tap is needed to open it for this tile.
                    if (mPopupWindow.isShowing()) {
                        mPopupWindow.dismiss();
                    } else {

                        // Filled first so the popup shows this tile's data when it appears.
                        upDatePop(position);

                        // Anchored under the tile body, so the popup appears just below the tapped
                        // tile.
                        if (holder.llCategory != null)
                            mPopupWindow.showAsDropDown(holder.llCategory);
                    }
                }
            });
        }

        /**
         * Fills the shared popup for the tile at position; it requires the popup view fields set
         * by the tile click handler.
         */
        public void upDatePop(int position) {
            // Locked: shows the locked panel and tip, gray colors and a "locked" label on the
            // start button.
            if (mList.get(position).getIsLocked() == 1) {
                rcLocked.setVisibility(View.VISIBLE);
                rcUnlocked.setVisibility(View.GONE);
                tvLocked.setText(R.string.locked_tip);
                rcBg.setBackgroundColor(mCtx.getResources().getColor(R.color.home_abt_gray));
                rcStart.setBackgroundColor(mCtx.getResources().getColor(R.color.home_abt_gray_btn));
                tvStartTxt.setTextColor(mCtx.getResources().getColor(R.color.home_abt_gray_btn_txt));
                ivIcTop.setImageResource(R.drawable.ic_gray);
                tvStartTxt.setText(R.string.locked);
                // Turns off taps on the start button, including any click listener left from an
                // earlier unlocked tile.
                rcStart.setClickable(false);
            } else {
                // Unlocked: the start button takes taps again and the unlocked panel is shown.
                rcStart.setClickable(true);
                rcLocked.setVisibility(View.GONE);
                rcUnlocked.setVisibility(View.VISIBLE);
                rcBg.setBackgroundColor(mCtx.getResources().getColor(R.color.home_ab_test_main_light));
                rcStart.setBackgroundColor(mCtx.getResources().getColor(R.color.home_ab_test_main_color));

                // Progress shown as learned/total, e.g. "12/40".
                tvLearnedWordsCount.setText(DbLearnViewModel.sharedInstance()
                        .learnWordsByCategory(CategoryExchangeUtil.getOldCategoryName(mList.get(position).getCategoryName())) + "/" +
                        DbLearnViewModel.sharedInstance().wordsCountByCategory(CategoryExchangeUtil.getOldCategoryName(mList.get(position).getCategoryName())));
                tvStartTxt.setTextColor(mCtx.getResources().getColor(R.color.white));
                ivIcTop.setImageResource(R.drawable.ic_blue);
                tvStartTxt.setText(R.string.btn_start);

                // Listeners are replaced on each call, so they always act on the tile most
                // recently filled in.
                rcWordList.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // isNotFastClick gates the action so a quick repeat tap does not open the
                        // screen twice.
                        if(StringUtils.isNotFastClick()){
                            FirebaseUtils.logEvent(mCtx, "20_HOME_WORDLIST_" + mList.get(position)
                                    .getCategoryName().replace(" ", "").replace("&", "_"));
                            WordsListActivity_v4.navThis(mCtx, EnumCategoryListType.CATEGORY_WORDS_LIST,
                                    CategoryExchangeUtil.getOldCategoryName(mList.get(position).getCategoryName()));
                            mPopupWindow.dismiss();
                        }
                    }
                });

                // Start loads the Category record for the old-style name and opens the learning
                // loading screen with it, then closes the popup.
                rcStart.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(StringUtils.isNotFastClick()){
                            FirebaseUtils.logEvent(mCtx, "20_ABT_HOME2_CONTRAST_START_" + mList.get(position)
                                    .getCategoryName().replace(" ", "").replace("&", "_"));
                            Category category = DbLearnViewModel.sharedInstance().getCategory(CategoryExchangeUtil.getOldCategoryName(mList.get(position).getCategoryName()));
                            LearnLoadingActivity_v4.navThis(mCtx, category);
                            mPopupWindow.dismiss();
                        }
                    }
                });


            }

            // Arrow placement below runs for both locked and unlocked tiles.
            LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) ivIcTop.getLayoutParams();
            ivIcTop.post(new Runnable() {
                @Override
                public void run() {
                    //根据屏幕宽度计算箭头的偏移
                    Point point = new Point();
                    ((Activity) mCtx).getWindowManager().getDefaultDisplay().getRealSize(point);
                    // Example: a 1080 px screen gives 540; the left tile gets a 540 px right
                    // margin and the right tile a 540 px left margin, shifting the arrow toward
                    // that tile's side.
                    ivTopMargin = point.x / 2;

                    // Offsets apply only to rows with two tiles; a single tile gets no margins.
                    if (mList.size() == 2) {
                        if (position == 0) {
                            params3.setMargins(0, 0, ivTopMargin, 0);
                        } else if (position == 1) {
                            params3.setMargins(ivTopMargin, 0, 0, 0);
                        }
                    } else {
                        params3.setMargins(0, 0, 0, 0);
                    }

                    ivIcTop.setLayoutParams(params3);

                    // Called again after the new margins are set so the visible popup takes the
                    // arrow shift.
                    mPopupWindow.update();
                }
            });


            // Refreshes the popup right away with the new content; the posted block refreshes it
            // again later.
            mPopupWindow.update();
        }

        /**
         * Number of tiles in this row, one or two.
         */
        @Override
        public int getItemCount() {
            return mList.size();
        }

        /**
         * Views of one tile: name, clickable body, progress ring, category image and the
         * surrounding root that closes the popup.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            TextView tvCategoryName;
            LinearLayout llCategory;
            MyCircleProgress progress;
            CircleImageView circleImageView;
            LinearLayout llRoot;

            public ViewHolder(View itemView) {
                super(itemView);
                tvCategoryName = (TextView) itemView.findViewById(R.id.tv_category_name);
                llCategory = (LinearLayout) itemView.findViewById(R.id.ll_category);
                progress = (MyCircleProgress) itemView.findViewById(R.id.iv_progress);
                circleImageView = (CircleImageView) itemView.findViewById(R.id.iv_category);
                llRoot = (LinearLayout) itemView.findViewById(R.id.ll_root);
            }
        }
    }
}
