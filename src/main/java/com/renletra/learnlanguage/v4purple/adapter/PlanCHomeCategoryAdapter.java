package com.renletra.learnlanguage.v4purple.adapter;

import android.content.Context;
import android.widget.PopupWindow;

import com.renletra.learnlanguage.v4purple.viewmodel.HomePlanAEntity;

import java.util.List;

/**
 * Category rows of one plan C home section: the same rows, cards and shared popup as
 * PlanBHomeCategoryAdapter.
 */
public class PlanCHomeCategoryAdapter extends PlanBHomeCategoryAdapter {

    public PlanCHomeCategoryAdapter(PopupWindow popupWindow, Context mCtx, List<List<HomePlanAEntity.CategoryEntity>> mList) {
        super(popupWindow, mCtx, mList);
    }
}
