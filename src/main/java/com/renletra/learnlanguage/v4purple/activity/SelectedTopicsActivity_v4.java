/*
 * Shows the topic categories read from the database in a three-column grid and lets the user
 * toggle any number of them, with Basic checked at the start. initControl sets the title, the grid
 * and the continue button, and registers a receiver that closes the screen on
 * ACTION_CLOSE_PREVIEW_GUIDER. initData loads the categories into mArrayDatas, which the adapter
 * reads. The continue button ends the first-run flow: it marks setup as done, opens the main tab
 * screen and starts a first lesson.
 */
package com.renletra.learnlanguage.v4purple.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.common.StringUtil;
import com.renletra.learnlanguage.v4purple.GlobalSetting;
import com.renletra.learnlanguage.v4purple.activity.learn.LearnLoadingActivity_v4;
import com.renletra.learnlanguage.v4purple.base.BaseFragmentActivity;
import com.renletra.learnlanguage.v4purple.model.BigCategoryModel;
import com.renletra.learnlanguage.v4purple.thirdlib.rclayout.RCRelativeLayout;
import com.renletra.learnlanguage.v4purple.thirdlib.utils.Utility;
import com.renletra.learnlanguage.v4purple.utils.FirebaseUtils;
import com.renletra.learnlanguage.v4purple.utils.ImageLoadingUtils;
import com.renletra.learnlanguage.v4purple.utils.SharedPreferencesUtils;
import com.renletra.learnlanguage.v4purple.viewmodel.DbLearnViewModel;
import com.renletra.learnlanguage.vo.Category;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.v4_activity_select_topics)
public class SelectedTopicsActivity_v4 extends BaseFragmentActivity {

    @ViewInject(R.id.recycle_category)
    RecyclerView            recycle_category;

    @ViewInject(R.id.rc_continue)
    RCRelativeLayout        rc_continue;

    // data
    ArrayList<BigCategoryModel> mArrayDatas;
    TopicsAdapter               mAdapterTopics;

    public static void navThis(Context ctx) {
        Intent intent = new Intent(ctx, SelectedTopicsActivity_v4.class);
        ctx.startActivity(intent);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Must stay paired with the registerReceiver call at the end of initControl, since
        // unregistering a receiver that was never registered throws.
        unregisterReceiver(mBroadcastRecv);
    }

    @Override
    public void onAnimate() {

    }

    @Override
    public void onBaseCreate() {

    }

    BroadcastReceiver mBroadcastRecv = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("ACTION_CLOSE_PREVIEW_GUIDER".equals(action)) {
                finish();
            }
        }
    };

    @Override
    public void initControl() {
        setBarTitle(StringUtil.getRsString(mCtx, "topics"));
        FirebaseUtils.logEvent(mCtx, "20_NEW_TOPICS_DISPLAY");

        // Three cells per row; the spacing between them comes from TopicItemDecoration, added in
        // initData.
        GridLayoutManager g = new GridLayoutManager(mCtx, 3);
        recycle_category.setLayoutManager(g);

        rc_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // finish() only schedules this screen's close, so the calls after it still run;
                // the main tab screen is started first and the lesson loader last.
                finish();
                SharedPreferencesUtils.setIsInited(mCtx);
                TabMainActivity.navThis(mCtx);

                // 这里进入某个学习页面
                GlobalSetting.isFirstLearn = true;
                // GlobalSetting.isFirstLearn is set before the loader starts, and the loader gets
                // a fixed category named mostused under the big category first_learn.
                Category category = new Category();
                category.categoryName = "mostused";
                category.bigCategoryName = "first_learn";
                LearnLoadingActivity_v4.navThis(mCtx, category);
            }
        });


        IntentFilter filter = new IntentFilter() ;
        filter.addAction("ACTION_CLOSE_PREVIEW_GUIDER");
        registerReceiver(mBroadcastRecv, filter) ;
    }

    @Override
    public void initData() {
        mArrayDatas = new ArrayList<>();
        mAdapterTopics = new TopicsAdapter();
        recycle_category.setAdapter(mAdapterTopics);
        recycle_category.addItemDecoration(new TopicItemDecoration());

        // Basic is preselected by an exact, case-sensitive name match; the other categories keep
        // whatever isChecked value they were read with.
        ArrayList<BigCategoryModel>    bigCategorys = DbLearnViewModel.sharedInstance().readBigCategorys(mCtx);

        for(BigCategoryModel bigCategoryModel : bigCategorys) {
            if (bigCategoryModel.bigCategoryName.equals("Basic")) {
                bigCategoryModel.isChecked = true;
            }
        }

        // No notify call follows; the adapter was attached to this same list earlier in the
        // method, and it is read when the grid is first laid out.
        mArrayDatas.addAll(bigCategorys);
    }

    class TopicsAdapter extends RecyclerView.Adapter<TopicsAdapter.ViewHolder> {


        @Override
        public TopicsAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

            View itemLayout = LayoutInflater.from(mCtx).inflate(R.layout.v4_item_topics, null);
            ViewHolder viewHolder = new ViewHolder(itemLayout);

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(TopicsAdapter.ViewHolder holder, final int i) {

            BigCategoryModel   bigCategoryModel = mArrayDatas.get(i);

            String  sbigCategoryName = bigCategoryModel.bigCategoryName;
            // Grammar is shown under the Sentences label, e.g. the string key becomes
            // Big_Caregory_Sentences; other names are used as they are, and the image and event
            // names below still use the real name.
            if("Grammar".equals(bigCategoryModel.bigCategoryName)) {
                sbigCategoryName = "Sentences";
            }
            holder.tv_category_name.setText(StringUtil.getRsString(mCtx, "Big_Caregory_" + sbigCategoryName));
            holder.rc_root.setTag(bigCategoryModel);
            holder.rc_root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BigCategoryModel  bigCategoryModel = (BigCategoryModel) v.getTag();
                    // Multi-select toggle: only the tapped model flips, then the whole grid is
                    // redrawn.
                    bigCategoryModel.isChecked = ! bigCategoryModel.isChecked;
                    notifyDataSetChanged();
                }
            });

            // The checked state picks the colours, the tick's visibility and the image name, which
            // gets a _p suffix when unchecked, e.g. Basic_p. The analytics event is logged while
            // binding, so it fires again each time a checked cell is rebound, for example after
            // any toggle redraws the grid.
            if(bigCategoryModel.isChecked) {
                holder.rc_root.setBackgroundColor(getResources().getColor(R.color.purple_color));
                holder.tv_category_name.setTextColor(Color.WHITE);
                holder.img_checked.setVisibility(View.VISIBLE);

                ImageLoadingUtils.loadBigCategoryImage(holder.img_category, bigCategoryModel.bigCategoryName);
                FirebaseUtils.logEvent(mCtx, "20_NEW_TOPICS_" + bigCategoryModel.bigCategoryName.toUpperCase());

            }else {
                holder.rc_root.setBackgroundColor(getResources().getColor(R.color.light_gray));
                holder.tv_category_name.setTextColor(getResources().getColor(R.color.dark_blue));
                holder.img_checked.setVisibility(View.INVISIBLE);

                ImageLoadingUtils.loadBigCategoryImage(holder.img_category, bigCategoryModel.bigCategoryName + "_p");
            }
        }

        @Override
        public int getItemCount() {
            return mArrayDatas.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            RCRelativeLayout rc_root;

            ImageView       img_category;
            TextView        tv_category_name;

            ImageView       img_checked;

            public ViewHolder(View viewItem) {
                super(viewItem);

                rc_root = viewItem.findViewById(R.id.rc_root);
                img_checked = viewItem.findViewById(R.id.img_checked);
                img_category = viewItem.findViewById(R.id.img_category);
                tv_category_name = viewItem.findViewById(R.id.tv_category_name);
            }
        }
    }


    // Item 间隔
    class TopicItemDecoration extends RecyclerView.ItemDecoration {

        /**
         * Pixel sizes are computed once in the constructor, which uses mCtx; the decoration is
         * created in initData.
         */
        int nSpace16 = 0;
        int nSpace2 = 0;

        public TopicItemDecoration() {

            nSpace16 = Utility.dip2px(mCtx, 16);
            nSpace2 = Utility.dip2px(mCtx, 4);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = nSpace2;
            outRect.right= nSpace2;
            outRect.bottom = nSpace16;
        }
    }
}
