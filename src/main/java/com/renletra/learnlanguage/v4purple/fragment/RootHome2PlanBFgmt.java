/*
 * Builds a home tab that lists sections parsed from a bundled JSON asset in a RecyclerView, under
 * header figures for the study-language flag, the learned-word count and the experience total.
 * initControl wires the header clicks and parses the asset into mList. initData hands mList to
 * PlanBHome2Adapter together with a popup that any scroll dismisses. setRefreshData runs on resume
 * and on onRefreshInterface; it re-applies VIP lock flags to the big categories and refreshes the
 * header and the list, so it depends on initData having run. A two-step Handler chain shows a
 * loading dialog and then asks MobileAdsService to show an ad.
 */
package com.renletra.learnlanguage.v4purple.fragment;

import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.common.StringUtil;
import com.renletra.learnlanguage.service.MobileAdsService;
import com.renletra.learnlanguage.v4purple.GlobalSetting;
import com.renletra.learnlanguage.v4purple.activity.SelectedLanguageActivity_v4;
import com.renletra.learnlanguage.v4purple.activity.TabMainActivity;
import com.renletra.learnlanguage.v4purple.adapter.PlanBHome2Adapter;
import com.renletra.learnlanguage.v4purple.customview.CircleImageView;
import com.renletra.learnlanguage.v4purple.model.BigCategoryModel;
import com.renletra.learnlanguage.v4purple.thirdlib.utils.Utility;
import com.renletra.learnlanguage.v4purple.utils.ProgressUtils;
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
public class RootHome2PlanBFgmt extends RootBaseFragment {

    /**
     * This field is static, so each initData replaces the popup for every instance. The same popup
     * object goes to the adapter and to the scroll listener.
     */
    public static PopupWindow mPopupWindow;
    @ViewInject(R.id.img_flag)
    CircleImageView img_flag;
    @ViewInject(R.id.tv_learned_words)
    TextView tv_learned_words;
    @ViewInject(R.id.tv_integral)
    TextView tv_integral;
    @ViewInject(R.id.ll_integral)
    LinearLayout  ll_integral;
    @ViewInject(R.id.ll_flag)
    LinearLayout ll_flag;
    @ViewInject(R.id.ll_learned_words)
    LinearLayout   ll_learned_words;
    @ViewInject(R.id.recyclerview)
    RecyclerView recyclerView;

    private PlanBHome2Adapter planBHomeAdapter;
    /**
     * Big categories from the learn database whose lock flags setRefreshData rewrites. The adapter
     * here receives mList, not this list.
     */
    private ArrayList<BigCategoryModel> mArrayDatas = null;
    /**
     * Replaced with the parsed asset in initControl. Gson returns null for empty input, so an
     * asset that cannot be read leaves this null.
     */
    List<HomePlanAEntity> mList = new ArrayList<HomePlanAEntity>();
    @Override
    public void onRefreshInterface() {
        setRefreshData();
    }

    @Override
    public View setView(LayoutInflater inflater) {
        return x.view().inject(this, inflater, null);
    }

    @Override
    public void initControl(View view) {
        initLearnFragment();

        ll_flag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectedLanguageActivity_v4.navThis(mCtx, true);
            }
        });


        ll_learned_words.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both header counters switch the host to tab index 3. The cast requires the
                // fragment to be hosted by TabMainActivity.
                TabMainActivity activity = (TabMainActivity) mCtx;
                activity.setTabSelected(3);
            }
        });
        ll_integral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TabMainActivity activity = (TabMainActivity) mCtx;
                activity.setTabSelected(3);
            }
        });

        AssetManager asset = mCtx.getAssets();
        // fileString starts empty, so the asset path is "" + "home2_plan_b" = "home2_plan_b". The
        // same variable is then reused to hold each line read.
        String fileString = "";
        String szName = "home2_plan_b";
        StringBuilder stringBuilder=new StringBuilder();
        try {
            BufferedReader br=new BufferedReader(new InputStreamReader(asset.open(fileString+szName)));
            // Lines are joined without newlines. This keeps JSON intact, because JSON strings
            // cannot contain raw line breaks.
            while ((fileString=br.readLine())!=null) {
                stringBuilder.append(fileString);
            }
        } catch (IOException e) {
            // A read failure is only logged, and parsing continues with whatever text the builder
            // holds.
            e.printStackTrace();
        }
        String ass=stringBuilder.toString();//这里就是转换成String

        Gson gson = new Gson();
        // The TypeToken subclass captures the full List<HomePlanAEntity> type, which a plain
        // List.class would lose, so Gson can build typed elements.
        mList = gson.fromJson(ass, new TypeToken<List<HomePlanAEntity>>() {
        }.getType());
    }

    @Override
    public void initData(View view) {
        // The popup is created before the adapter because the adapter takes it as an argument. It
        // is full width and as tall as its content.
        View popView = LayoutInflater.from(mCtx).inflate(R.layout.pop_home_abt_wordlist, null);
        mPopupWindow = new PopupWindow(popView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // setRefreshData iterates this list, so it must be loaded before any refresh.
        mArrayDatas = DbLearnViewModel.sharedInstance().readBigCategorys(mCtx);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        planBHomeAdapter = new PlanBHome2Adapter(getActivity(), mList, mPopupWindow);
        recyclerView.setAdapter(planBHomeAdapter);
        // 在列表滑动的时候
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Any scroll closes an open popup. The isFinishing check avoids dismissing it
                // while the activity is being torn down.
                if (mPopupWindow != null && mPopupWindow.isShowing() && !getActivity().isFinishing()) {
                    mPopupWindow.dismiss();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        setRefreshData();
    }

    /**
     * Does nothing unless the service reports an ad as loaded. Otherwise it posts message 3 with
     * unit id "free_offer" after 300 ms. Message 3 shows a loading dialog and posts message 2 one
     * second later. So the ad is shown about 300 + 1000 = 1300 ms after this call.
     */
    public void displayAds() {
        if (MobileAdsService.getInstance().isLoaded()) {
            Message msg = new Message();
            msg.what = 3;
            msg.obj = "free_offer";
            handler.sendMessageDelayed(msg, 300);
        }
    }

    /**
     * Built with the no-argument constructor, so it handles messages on the looper of the thread
     * that creates the fragment.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2: {
                    String unitId = (String) msg.obj;
                    ProgressUtils.sharedInstance(mCtx).hideLoadingDialog();
                    MobileAdsService.getInstance().showAds(unitId);
                    // Message 2 closes the loading dialog, shows the ad for the unit id and then
                    // records when it was shown. The unary plus leaves the millisecond timestamp
                    // unchanged, and appending "" turns it into decimal text before it is stored
                    // under "showAdTime".
                    setSharedPreferences("showAdTime",  + System.currentTimeMillis() +"");
                    break;
                }
                case 3: {
                    String unitId = (String) msg.obj;
                    Message message = new Message();
                    message.what = 2;
                    message.obj = unitId;
                    ProgressUtils.sharedInstance(mCtx).showLoadingDialog(null, true);
                    handler.sendMessageDelayed(message, 1 * 1000);
                    break;
                }
            }
        }
    };

    /* ABT Home */
    private void setRefreshData() {

        // VIP users get every category unlocked; others keep only alphabet and mostused open. Both
        // branches change the Category objects in mArrayDatas in place.
        if (GlobalSetting.isVip) {
            unlockCategory();
        } else {
            lockCategory();
        }


        // The flag drawable is looked up by name; for example, study language code "fr" gives
        // "flag_fr".
        img_flag.setImageResource(StringUtil.getRsDrawable(mCtx, "flag_" +  GlobalSetting.szStudyLangCode));
        tv_learned_words.setText(Utility.getSafeString(DbLearnViewModel.sharedInstance().learnedWordsCount()));
        tv_integral.setText(Utility.getSafeString(DbLearnViewModel.sharedInstance().sumExperience()));
        // Rebinds the visible rows so they pick up the refreshed state.
        planBHomeAdapter.notifyDataSetChanged();


    }



    private void unlockCategory() {
        for (BigCategoryModel bigCategoryModel : this.mArrayDatas) {
            for (Category category : bigCategoryModel.arrayCategorys) {
                category.isLocked = 0;
            }
        }
    }

    /**
     * Names are matched exactly and case-sensitively. For example, "alphabet" is set to 0, while
     * any other name, including "Alphabet", is set to 1.
     */
    private void lockCategory() {
        for (BigCategoryModel bigCategoryModel : this.mArrayDatas) {
            for (Category category : bigCategoryModel.arrayCategorys) {
                if ("alphabet".equals(category.categoryName) ||
                        "mostused".equals(category.categoryName)) {
                    category.isLocked = 0;
                } else {
                    category.isLocked = 1;
                }
            }
        }
    }
}
