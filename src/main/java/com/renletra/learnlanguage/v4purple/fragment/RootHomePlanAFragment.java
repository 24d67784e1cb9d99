/*
 * Builds a home screen that shows lesson rows parsed from the bundled asset home_plan_a through a
 * PlanAHomeAdapter, under header tiles for the study-language flag, the learned-word count and the
 * experience total. initControl wires the header taps and parses the asset into mList. initData
 * creates the popup, loads the category models from DbLearnViewModel and binds mList to the
 * RecyclerView. setRefreshData runs on resume and on refresh: it sets lock flags from
 * GlobalSetting.isVip, then redraws the header and the list. The popup is handed to the adapter
 * and is dismissed here on scroll and on stop.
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
import com.renletra.learnlanguage.v4purple.adapter.PlanAHomeAdapter;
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
public class RootHomePlanAFragment extends RootBaseFragment  {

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
     * Public and static, so this one popup is reachable through the class from other code; each
     * initData call replaces it with a new window.
     */
    public static PopupWindow mPopupWindow;
    /**
     * Category models read in initData; the lock and unlock passes overwrite their isLocked values
     * in place.
     */
    private ArrayList<BigCategoryModel> mArrayDatas = null;
    private PlanAHomeAdapter planAHomeAdapter;
    /**
     * Starts empty and is replaced by the list parsed from the asset in initControl.
     */
    List<HomePlanAEntity> mList = new ArrayList<>();





    /**
     * Refresh hook from the base class; it runs the same lock-state and header refresh as
     * onResume.
     */
    @Override
    public void onRefreshInterface(){
        setRefreshData();
    }

    @Override
    public View setView(LayoutInflater inflater) {

        // xUtils inflates the layout named by @ContentView and fills every @ViewInject field, so
        // those views can be used only after this returns.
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
        // The learned-words and score tiles both switch the host to tab index 3; the cast requires
        // mCtx to be a TabMainActivity, otherwise it throws ClassCastException.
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
        // readLine drops line breaks, so the asset is joined into one string; JSON still parses
        // because breaks between tokens are only whitespace.
        StringBuilder buf = new StringBuilder();
        try {
            BufferedReader in1 = new BufferedReader(new InputStreamReader(am.open("" + new StringBuilder().append( "home_plan_a" ).toString())));
            String line;
            while ((line = in1.readLine()) != null) {
                buf.append(line);
            }
        } catch (IOException e) {
            // A read error is only logged and parsing runs on whatever text was gathered; Gson
            // returns null for empty input, which would leave mList null.
            e.printStackTrace();
        }
        String json = buf.toString();
        Gson gson=new Gson();
        // The TypeToken keeps the generic element type, so Gson builds HomePlanAEntity objects
        // rather than maps.
        mList=gson.fromJson(json,new TypeToken<List<HomePlanAEntity>>(){}.getType());

    }

    @Override
    public void initData(View view) {

        View contentView = LayoutInflater.from(mCtx).inflate(R.layout.pop_home_abt_wordlist,null);
        // The width matches the parent and the height wraps the inflated content.
        mPopupWindow = new PopupWindow(contentView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);


        // Must be set before any setRefreshData call, because both lock passes iterate this list.
        mArrayDatas = DbLearnViewModel.sharedInstance().readBigCategorys(mCtx);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter receives the list object that mList holds at this moment, so the asset rows
        // appear only if initControl has already replaced mList.
        planAHomeAdapter=new PlanAHomeAdapter(getActivity(),mList,mPopupWindow);
        recyclerView.setAdapter(planAHomeAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int  dx, int   dy ) {
                super.onScrolled(recyclerView, dx, dy);
                // Any scroll closes an open popup; the isFinishing check skips dismiss while the
                // activity is being torn down.
                if (mPopupWindow != null && mPopupWindow.isShowing() && !getActivity().isFinishing()) {
                    mPopupWindow.dismiss();
                }
            }

        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so changes to GlobalSetting.isVip or to the learned-word data show
        // up when the user returns.
        setRefreshData();
    }

    private void setRefreshData() {
        // Example: for a non-VIP user with categories alphabet, mostused and food, lockCategory
        // sets isLocked to 0, 0 and 1.
        if( GlobalSetting.isVip  )
            unlockCategory();
        else
            lockCategory();
        // The drawable is looked up by name from the study-language code; for example, code en
        // looks up flag_en.
        img_flag.setImageResource(StringUtil.getRsDrawable(mCtx,"flag_"+GlobalSetting.szStudyLangCode));
        tv_learned_words.setText(Utility.getSafeString(DbLearnViewModel.sharedInstance().learnedWordsCount()));
        tv_integral.setText(Utility.getSafeString(DbLearnViewModel.sharedInstance().sumExperience()));
        // Redraws every row so the cells reflect the isLocked changes made above.
        planAHomeAdapter.notifyDataSetChanged();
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
     * Only alphabet and mostused stay open, and every other category gets 1. This pass touches
     * only mArrayDatas, so the cells in mList keep their current isLocked values.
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
    public void onPause() {
        Log.d("onPause", "onPause!");
        super.onPause();
    }

    @Override
    public void onStop() {
        Log.d("onStop", "onStop!");
        super.onStop();
        // Closes the popup when the fragment stops so it is not left showing; nothing happens when
        // it is not showing.
        if(mPopupWindow!=null&&mPopupWindow.isShowing())
            mPopupWindow.dismiss();
    }
}
