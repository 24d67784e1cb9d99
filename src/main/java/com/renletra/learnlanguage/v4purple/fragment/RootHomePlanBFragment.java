/*
 * Builds the home-screen variant fed by the bundled asset home_plan_b through a PlanBHomeAdapter,
 * reusing the same layout and header tiles (flag, learned-word count, experience total).
 * initControl wires the header taps and parses the asset into mList. initData creates the popup,
 * loads the category models and binds the list. setRefreshData runs on resume and on refresh; it
 * sets lock flags from GlobalSetting.isVip and then redraws. Both lock passes here change only the
 * category models, never the mList cells, and this class dismisses the popup only when the list
 * scrolls.
 */
package com.renletra.learnlanguage.v4purple.fragment;

import android.content.res.AssetManager;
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
import com.renletra.learnlanguage.v4purple.adapter.PlanBHomeAdapter;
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
public class RootHomePlanBFragment extends RootBaseFragment {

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
     * Private and per instance, unlike the static popup in the other two plan fragments.
     */
    private PopupWindow mPopupWindow;
/**
 * Filled in initData; lockCategory and unlockCategory rewrite isLocked on these models in place.
 */
private ArrayList<BigCategoryModel> mArrayDatas = null;
    private PlanBHomeAdapter planBHomeAdapter;
    /**
     * Replaced by the parsed asset list in initControl; the adapter shows whatever list object
     * this holds when initData runs.
     */
    List<HomePlanAEntity> mList = new ArrayList<>();

    @Override
    public void onRefreshInterface(){
        setRefreshData();
    }

    @Override
    public View setView(LayoutInflater inflater) {
        // xUtils inflates the @ContentView layout and fills the @ViewInject fields, so the views
        // exist only after this call.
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
        // Both the learned-words and score tiles select tab index 3; mCtx must be a
        // TabMainActivity or the cast throws.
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
        // The lines are concatenated without their breaks, which JSON tolerates as whitespace
        // between tokens.
        StringBuilder buf = new StringBuilder();
        try {
            BufferedReader in1 = new BufferedReader(new InputStreamReader(am.open("" + new StringBuilder().append( "home_plan_b" ).toString())));
            String line;
            while ((line = in1.readLine()) != null) {
                buf.append(line);
            }
        } catch (IOException e) {
            // On a read failure the error is only logged; an empty buffer makes Gson return null,
            // leaving mList null.
            e.printStackTrace();
        }
        String json = buf.toString();
        Gson gson=new Gson();
        // The TypeToken carries the generic element type so the items become HomePlanAEntity
        // objects.
        mList=gson.fromJson(json,new TypeToken<List<HomePlanAEntity>>(){}.getType());

    }

    @Override
    public void initData(View view) {
        View contentView = LayoutInflater.from(mCtx).inflate(R.layout.pop_home_abt_wordlist,null);
        mPopupWindow = new PopupWindow(contentView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);

        // Needed before setRefreshData runs, because the lock passes loop over this list.
        mArrayDatas = DbLearnViewModel.sharedInstance().readBigCategorys(mCtx);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Passes the current mList object, so initControl must already have parsed the asset for
        // its rows to appear.
        planBHomeAdapter=new PlanBHomeAdapter(getActivity(),mList,mPopupWindow);
        recyclerView.setAdapter(planBHomeAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int  dx, int   dy ) {
                super.onScrolled(recyclerView, dx, dy);
                // Scrolling closes an open popup, unless the activity is finishing.
                if (mPopupWindow != null && mPopupWindow.isShowing() && !getActivity().isFinishing()) {
                    mPopupWindow.dismiss();
                }
            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies lock state and header values each time the fragment comes back to the
        // foreground.
        setRefreshData();
    }

    private void setRefreshData(){
        // Example: with isVip false and categories alphabet, verbs and mostused, the flags become
        // 0, 1 and 0.
        if( GlobalSetting.isVip  )
            unlockCategory();
        else
            lockCategory();
        // The flag drawable is resolved by name, so study-language code fr looks up flag_fr.
        img_flag.setImageResource(StringUtil.getRsDrawable(mCtx,"flag_"+GlobalSetting.szStudyLangCode));
        tv_learned_words.setText(Utility.getSafeString(DbLearnViewModel.sharedInstance().learnedWordsCount()));
        tv_integral.setText(Utility.getSafeString(DbLearnViewModel.sharedInstance().sumExperience()));
        // Rebinds all rows after the lock pass and the header update.
        planBHomeAdapter.notifyDataSetChanged();
    }

    /**
     * Sets isLocked to 0 on every model category; the rows in mList are not changed, so their lock
     * state stays as parsed from the asset.
     */
    private void unlockCategory(){
        for( BigCategoryModel model : mArrayDatas ){
            for( Category category : model.arrayCategorys )
            {
                category.isLocked=0;
            }
        }


    }


    /**
     * Only alphabet and mostused remain open and all other categories get 1; like the unlock pass,
     * it leaves mList unchanged.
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

}
