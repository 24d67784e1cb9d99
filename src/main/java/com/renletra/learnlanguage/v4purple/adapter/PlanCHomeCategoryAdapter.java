/*
 * Extends the plan B adapter so that, just before each row is bound, the row's categories are
 * unlocked when every category in the row above has all its words learned. The unlock writes into
 * the shared entity list, so a row stays open on later binds and for the super class.
 */
package com.renletra.learnlanguage.v4purple.adapter;

import android.content.Context;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;

import com.renletra.learnlanguage.v4purple.utils.CategoryExchangeUtil;
import com.renletra.learnlanguage.v4purple.viewmodel.DbLearnViewModel;
import com.renletra.learnlanguage.v4purple.viewmodel.HomePlanAEntity;

import java.util.List;

/**
 * Category rows of one plan C home section: the same rows, cards and shared popup as
 * PlanBHomeCategoryAdapter, over the plan A asset, whose later rows start locked. A row opens once
 * every category of the row above is learned through, as on the plan A path.
 */
public class PlanCHomeCategoryAdapter extends PlanBHomeCategoryAdapter {
    /**
     * The same list the super class gets, kept here to look up rows by position.
     */
    private List<List<HomePlanAEntity.CategoryEntity>> mList;

    public PlanCHomeCategoryAdapter(PopupWindow popupWindow, Context mCtx, List<List<HomePlanAEntity.CategoryEntity>> mList) {
        super(popupWindow, mCtx, mList);
        this.mList = mList;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Row 0 is never changed here, and each row is checked only against the one right above
        // it, so rows open one at a time as the rows above are finished.
        if (position > 0 && isFinished(mList.get(position - 1))) {
            for (HomePlanAEntity.CategoryEntity item : mList.get(position)) {
                item.setIsLocked(0);
            }
        }
        super.onBindViewHolder(holder, position);
    }

    /**
     * An empty row counts as finished, since the loop finds no category short of words.
     */
    private boolean isFinished(List<HomePlanAEntity.CategoryEntity> row) {
        for (HomePlanAEntity.CategoryEntity item : row) {
            String name = CategoryExchangeUtil.getOldCategoryName(item.getCategoryName());
            // Counts are looked up under the category's old name. Example: a category with 12
            // words, of which 11 are learned, makes the row unfinished.
            if (DbLearnViewModel.sharedInstance().learnWordsByCategory(name) < DbLearnViewModel.sharedInstance().wordsCountByCategory(name)) {
                return false;
            }
        }
        return true;
    }
}
