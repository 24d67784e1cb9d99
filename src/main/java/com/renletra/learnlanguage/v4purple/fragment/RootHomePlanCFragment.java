/*
 * Builds a home screen that reads the same bundled asset home_plan_a as the plan A screen but
 * shows it through a PlanCHomeAdapter, under header tiles for the study-language flag, the
 * learned-word count and the experience total. initControl wires the header taps and parses the
 * asset into mList. initData creates the popup, loads the category models from DbLearnViewModel
 * and binds the list. setRefreshData runs on resume and on refresh: it sets lock flags on the
 * models, and for VIP users on the displayed cells as well, then redraws. The popup is dismissed
 * here on scroll and on stop.
 */
package com.renletra.learnlanguage.v4purple.fragment;

import android.content.res.AssetManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.common.StringUtil;
import com.renletra.learnlanguage.v4purple.GlobalSetting;
import com.renletra.learnlanguage.v4purple.activity.SelectedLanguageActivity_v4;
import com.renletra.learnlanguage.v4purple.activity.TabMainActivity;
import com.renletra.learnlanguage.v4purple.adapter.PlanCHomeAdapter;
import com.renletra.learnlanguage.v4purple.customview.CircleImageView;
import com.renletra.learnlanguage.v4purple.model.BigCategoryModel;
import com.renletra.learnlanguage.v4purple.thirdlib.utils.Utility;
import com.renletra.learnlanguage.v4purple.viewmodel.DbLearnViewModel;
import com.renletra.learnlanguage.v4purple.viewmodel.HomePlanAEntity;
import com.renletra.learnlanguage.vo.Category;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.v4_fragment_root_home_a)
public class RootHomePlanCFragment extends RootBaseFragment  {

    @ViewInject(R.id.ll_flag)
    LinearLayout ll_flag;

    @ViewInject(R.id.img_flag)
    CircleImageView img_flag;

    @ViewInject(R.id.ll_learned_words)
    LinearLayout ll_learned_words;

    @ViewInject(R.id.tv_learned_words)
    TextView tv_learned_words;


    @ViewInject(R.id.ll_integral)
    LinearLayout ll_integral;
    @ViewInject(R.id.tv_integral)
    TextView tv_integral;

    @ViewInject(R.id.recyclerview)
    RecyclerView recyclerView;
    /**
     * Public and static, so code outside this fragment can reach the current popup through the
     * class; initData replaces it each time it runs.
     */
    public static PopupWindow mPopupWindow;
    /**
     * Category models from initData whose isLocked values the lock passes overwrite in place.
     */
    private ArrayList<BigCategoryModel> mArrayDatas = null;
    private PlanCHomeAdapter planCHomeAdapter;
    /**
     * Replaced in initControl by the parsed asset list before the adapter is built from it.
     */
    List<HomePlanAEntity> mList = new ArrayList<>();


    /**
     * Base-class refresh hook that runs the same update as onResume.
     */
    @Override
    public void onRefreshInterface(){
        setRefreshData();
    }

    @Override
    public View setView(LayoutInflater inflater) {

        // xUtils inflates the @ContentView layout and injects the @ViewInject fields, which are
        // null until this returns.
        return x.view().inject(this, inflater, null);
    }
    @Override
    public void initControl(View view) {
        super.initLearnFragment();
        ll_flag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectedLanguageActivity_v4.navThis(mCtx,true);
            }
        });
        // Both header tiles switch to tab index 3; this requires mCtx to be a TabMainActivity, or
        // the cast throws ClassCastException.
        ll_learned_words.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TabMainActivity) mCtx).setTabSelected(3);
            }
        });
        ll_integral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TabMainActivity) mCtx).setTabSelected(3);
            }
        });

        // 解析数据
        AssetManager am = mCtx.getAssets();
        // Lines are appended without their breaks, which is harmless for JSON because breaks
        // between tokens are only whitespace.
        StringBuilder buf = new StringBuilder();
        try {
            BufferedReader in1 = new BufferedReader(new InputStreamReader(am.open("" + new StringBuilder().append( "home_plan_a" ).toString())));
            String line;
            while ((line = in1.readLine()) != null) {
                buf.append(line);
            }
        } catch (IOException e) {
            // A read error is only logged; if nothing was read, Gson returns null for the empty
            // string and mList becomes null.
            e.printStackTrace();
        }
        String json = buf.toString();
        Gson gson=new Gson();
        // The anonymous TypeToken preserves List<HomePlanAEntity> so Gson builds typed entities
        // rather than maps.
        mList=gson.fromJson(json,new TypeToken<List<HomePlanAEntity>>(){}.getType());
        // Debug output; the list itself is concatenated, so its toString text is logged.
        Log.d("listttt","list.size"+mList);


    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on every resume so lock state and header counts follow any changes to
        // GlobalSetting.isVip or the learned-word data.
        setRefreshData();
    }

    @Override
    public void initData(View view) {

        View contentView = LayoutInflater.from(mCtx).inflate(R.layout.pop_home_abt_wordlist,null);
        // The popup fills the parent's width and wraps its content's height.
        mPopupWindow = new PopupWindow(contentView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);


        // Must be set before setRefreshData runs, because both lock passes iterate it.
        mArrayDatas = DbLearnViewModel.sharedInstance().readBigCategorys(mCtx);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Hands the adapter the current mList object, so the parsed rows show only if initControl
        // ran before this.
        planCHomeAdapter=new PlanCHomeAdapter(getActivity(),mList,mPopupWindow);
        recyclerView.setAdapter(planCHomeAdapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int  dx, int   dy ) {
                super.onScrolled(recyclerView, dx, dy);
                //用户滑动一个页面之后dismiss异常弹窗
                if (mPopupWindow != null && mPopupWindow.isShowing() && !getActivity().isFinishing()) {
                    mPopupWindow.dismiss();
                }
            }

        });

    }

    private void setRefreshData() {
        if( GlobalSetting.isVip  )
            unlockCategory();
        else
            lockCategory();
        // The drawable is found by name, so study-language code de looks up flag_de.
        img_flag.setImageResource(StringUtil.getRsDrawable(mCtx,"flag_"+GlobalSetting.szStudyLangCode));
        tv_learned_words.setText(Utility.getSafeString(DbLearnViewModel.sharedInstance().learnedWordsCount()));
        tv_integral.setText(Utility.getSafeString(DbLearnViewModel.sharedInstance().sumExperience()));
        // Redraws all rows so the cells pick up the isLocked values set above.
        planCHomeAdapter.notifyDataSetChanged();
    }

    /**
     * VIP state: clears isLocked on every category read in initData and on the cells shown (mList).
     */
    private void unlockCategory(){
        for( BigCategoryModel model : mArrayDatas ){
            for( Category category : model.arrayCategorys )
            {
                category.isLocked=0;
            }
        }
        for( HomePlanAEntity entity : mList ){
            for( List<HomePlanAEntity.CategoryEntity> row : entity.getCategory() )
            {
                for( HomePlanAEntity.CategoryEntity cell : row )
                    cell.setIsLocked(0);
            }
        }
    }

    /**
     * Keeps alphabet and mostused open and sets every other category to 1, for example food
     * becomes 1. Only mArrayDatas is changed; cells in mList keep their current value.
     */
    private void lockCategory(){
        for( BigCategoryModel model : mArrayDatas ){
            for( Category category : model.arrayCategorys )
            {
                if( "alphabet".equals(category.categoryName) || "mostused".equals(category.categoryName)  )
                    category.isLocked = 0;
                else
                    category.isLocked = 1;
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Log.d("isVisibleToUser", "isVisibleToUser: "+isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onStop() {
        Log.d("onStop", "onStop!");
        super.onStop();
        // Dismisses the popup when the fragment stops so it does not stay visible; does nothing if
        // it is already hidden.
        if(mPopupWindow!=null&&mPopupWindow.isShowing())
            mPopupWindow.dismiss();
    }
}
