/*
 * Shows the word library tab: a header with the current category's icon and name, a dropdown for
 * choosing another category, and a list of that category's words. initControl wires the dropdown
 * toggle, and initData builds the list adapter and loads "mostused". refreshWordList is the one
 * path that fills mArrayDatas, the list the adapter holds, so the list changes by clearing and
 * refilling it and then notifying the adapter. A free-user tip overlay is shown over ll_root or
 * dismissed according to GlobalSetting.isVip, and this is checked again on refresh, on resume
 * while tab 2 is selected, and on unhide. These paths use fields that initData sets.
 */
package com.renletra.learnlanguage.v4purple.fragment;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.common.StringUtil;
import com.renletra.learnlanguage.v4purple.GlobalSetting;
import com.renletra.learnlanguage.v4purple.activity.TabMainActivity;
import com.renletra.learnlanguage.v4purple.activity.WordDetailActivity_v4;
import com.renletra.learnlanguage.v4purple.adapter.WordsListAdapter;
import com.renletra.learnlanguage.v4purple.customview.dropdown.DropdownView;
import com.renletra.learnlanguage.v4purple.itemspace.SpaceItemDecoration;
import com.renletra.learnlanguage.v4purple.thirdlib.rclayout.RCRelativeLayout;
import com.renletra.learnlanguage.v4purple.thirdlib.utils.Utility;
import com.renletra.learnlanguage.v4purple.utils.FirebaseUtils;
import com.renletra.learnlanguage.v4purple.utils.ImageLoadingUtils;
import com.renletra.learnlanguage.v4purple.view.FreeUserTipView_v4;
import com.renletra.learnlanguage.v4purple.viewmodel.DbLearnViewModel;
import com.renletra.learnlanguage.vo.Category;
import com.renletra.learnlanguage.vo.Word;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 库根页面，词库
 */
@ContentView(R.layout.v4_fragment_root_library)
public class RootLibraryFragment extends RootBaseFragment {

    @Override
    public void onRefreshInterface() {
        showFreeViewUser();
    }

    @ViewInject(R.id.rl_top)
    RelativeLayout rlTop;
    @ViewInject(R.id.ll_root)
    LinearLayout ll_root;
    @ViewInject(R.id.img_dropdown)
    ImageView img_dropdown;
    @ViewInject(R.id.rc_dropdown)
    RCRelativeLayout rc_dropdown;

    @ViewInject(R.id.img_category)
    ImageView img_category;
    @ViewInject(R.id.tv_category_name)
    TextView tv_category_name;
    @ViewInject(R.id.recycleWordsList)
    RecyclerView recycleWordsList;

    /**
     * Created once in initData and rebound only through mArrayDatas; its click callback opens the
     * word detail screen.
     */
    WordsListAdapter mAdapterWordsList;
    /**
     * This same instance is handed to the adapter, so refreshWordList clears and refills it rather
     * than assigning a new list, which the adapter would never see.
     */
    ArrayList<Word> mArrayDatas;

    @ViewInject(R.id.view_dropdown_parent) View view_dropdown_parent;

    /**
     * Recreated on every initData call; showFreeViewUser calls it without a null check.
     */
    FreeUserTipView_v4 mViewFreeUserTip;

    @Override
    public View setView(LayoutInflater inflater) {
        return x.view().inject(this, inflater, null);
    }

    @Override
    public void initControl(View view) {
        rlTop.setBackgroundColor(mCtx.getResources().getColor(R.color.home_ab_test_main_color));
        FirebaseUtils.logEvent(mCtx, "20_HOME_LIBRARYTAB");

        // The dropdown works as a toggle whose state is whether mDropdownView is null: the first
        // tap creates and opens it, and the next tap closes it and clears the field.
        rc_dropdown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mDropdownView == null){
                    mDropdownView = new DropdownView(mCtx);
                    mDropdownView.showDropdown(Utility.dip2px(mCtx, 180), view_dropdown_parent);
                    mDropdownView.setDropdownSelectedCallback(new DropdownView.IDropdownSelectedCallback() {
                        @Override
                        public void onSelectedItem(Category category) {

                            // Choosing a category closes the dropdown the same way a second tap
                            // does, so the next tap opens it again, and then the list reloads for
                            // that category.
                            mDropdownView.dismiss();
                            mDropdownView = null;
                            animationDropdown(false);

                            refreshWordList(category.categoryName);
                        }
                    });

                    animationDropdown(true);
                }else{
                    animationDropdown(false);
                    mDropdownView.dismiss();
                    mDropdownView = null;
                }

            }
        });
    }

    /**
     * Null while the dropdown is closed and non-null while it is open; the click handler relies on
     * this.
     */
    DropdownView mDropdownView;

    @Override
    public void initData(View view) {

        // Any earlier tip view is dismissed before a new one is made, so a repeated initData
        // leaves no stale overlay attached.
        if(mViewFreeUserTip != null){
            mViewFreeUserTip.dismiss();
            mViewFreeUserTip = null;
        }
        mViewFreeUserTip = FreeUserTipView_v4.getFreeUserTypeView(mCtx);

        mArrayDatas = new ArrayList<>();
        mAdapterWordsList = new WordsListAdapter(mCtx, mArrayDatas);
        mAdapterWordsList.setOnItemClicked(new WordsListAdapter.IOnItemClickedCallback() {
            @Override
            public void onItemClicked(Word word) {
                FirebaseUtils.logEvent(mCtx, "20_LIBRARY_SEEDETAIL");
                WordDetailActivity_v4.navThis(mCtx, word);
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(mCtx);
        recycleWordsList.setLayoutManager(layoutManager);

        recycleWordsList.addItemDecoration(new SpaceItemDecoration(Utility.dip2px(mCtx, 12), 0));
        recycleWordsList.setAdapter(mAdapterWordsList);

        // The first category shown; its name also keys the header text, the icon and the database
        // query in refreshWordList.
        refreshWordList("mostused");
    }

    @Override
    public void onResume() {
        super.onResume();

        // Casts the host to TabMainActivity and re-checks the tip only when tab index 2 is the
        // selected one.
        if(((TabMainActivity)mCtx).getCurrentSelected() == 2){
            showFreeViewUser();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) {
            // Rebinds the rows whenever the fragment becomes visible again, then re-checks VIP
            // status for the overlay.
            mAdapterWordsList.notifyDataSetChanged();
            showFreeViewUser();
        }
    }

    /**
     * A free user sees the library under the blurred upgrade tip; a VIP user sees it plain.
     */
    public void showFreeViewUser(){
        if(GlobalSetting.isVip){
            mViewFreeUserTip.dismiss();
        }else{
            mViewFreeUserTip.showView(ll_root);
        }
    }

    /**
     * Opening grows rc_dropdown's height from 50dp to 310dp and turns the arrow from 0° to 180°;
     * closing runs both in reverse. Each runs for 350 ms, so the arrow and the panel move
     * together.
     */
    private void animationDropdown(boolean open){
        ValueAnimator mAnimator = null;
        ObjectAnimator objectAnimator = null;
        if(open){
            mAnimator = ValueAnimator.ofInt(Utility.dip2px(mCtx, 50), Utility.dip2px(mCtx, 310));
            objectAnimator = ObjectAnimator.ofFloat(img_dropdown, "rotation", 0f, 180f);
        }else{
            mAnimator = ValueAnimator.ofInt(Utility.dip2px(mCtx, 310), Utility.dip2px(mCtx, 50));
            objectAnimator = ObjectAnimator.ofFloat(img_dropdown, "rotation", 180f, 0f);
        }

        objectAnimator.setDuration(350);
        objectAnimator.start();

        mAnimator.setDuration(350);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The value is an Integer because the animator was built with ofInt; it is written
                // into the height and followed by requestLayout so each frame is measured again.
                int val = (int) animation.getAnimatedValue();  //获得当前动画的进度值，整型
                ViewGroup.LayoutParams layoutParams = rc_dropdown.getLayoutParams();
                layoutParams.height = val;
                rc_dropdown.requestLayout();
            }
        });
        mAnimator.start();
    }

    private void refreshWordList(String categoryName){
        // The label's resource key is "Caregory_" plus the category name, for example
        // "Caregory_mostused" for the first load.
        tv_category_name.setText(StringUtil.getRsString(mCtx, "Caregory_" + categoryName));
        ImageLoadingUtils.loadCategoryImage(img_category, 0, categoryName);

        ArrayList<Word> wordsByCategoryName = DbLearnViewModel.sharedInstance().allWordsByCategoryName(categoryName);

        String[] arrayColors = getResources().getStringArray(R.array.arrayItemColors);
        // Colors repeat through the array by index. With 5 colors, word 7 gets arrayColors[7 % 5],
        // which is arrayColors[2]. The color is written onto the Word objects that the view model
        // returned.
        for(int i = 0;i < wordsByCategoryName.size(); i++){
            wordsByCategoryName.get(i).backgroundColorHex = arrayColors[i % arrayColors.length];
        }

        // The list is cleared and refilled in place, then notified, so the adapter's reference
        // stays valid.
        mArrayDatas.clear();
        mArrayDatas.addAll(wordsByCategoryName);

        mAdapterWordsList.notifyDataSetChanged();
    }
}
