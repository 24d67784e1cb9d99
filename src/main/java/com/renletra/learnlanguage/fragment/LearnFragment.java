/*
 * Home learn screen that lists topic tiles grouped by big category and opens lessons. initView
 * builds one section per big category. Sections are ordered by the saved "selectCategorys" list
 * first and then by the resource array. initView also wires the language button, both start
 * buttons and the first-run mask. Each onResume calls initData, which reloads the language and
 * payment flags, rebuilds the tiles from DBService through refreshCategoryView, and starts a
 * background pass that lowers review scores. refreshCategoryView finds each section by child
 * position, so the child order of bigCategoryAllView must match bigCaregoryList as built in
 * initView.
 */
package com.renletra.learnlanguage.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.activity.CategoryWord2Activity_v1;
import com.renletra.learnlanguage.activity.Main3Activity_v1;
import com.renletra.learnlanguage.activity.Review2Activity_v1;
import com.renletra.learnlanguage.activity.SelectLanguage2Activity_v1;
import com.renletra.learnlanguage.activity.TryForFree2Activity_v1;
import com.renletra.learnlanguage.common.StringUtil;
import com.renletra.learnlanguage.service.DBService;
import com.renletra.learnlanguage.vo.Category;
import com.renletra.learnlanguage.vo.Review;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.v2_fragment_learn)
public class LearnFragment extends BaseFragment {
    @ViewInject(R.id.bigCategoryAllView)
    private LinearLayout bigCategoryAllView;
    @ViewInject(R.id.menuView)
    private ImageView menuView;
    @ViewInject(R.id.indexView)
    private LinearLayout indexView;
    @ViewInject(R.id.recentBigCategoryView)
    private TextView recentBigCategoryView;
    @ViewInject(R.id.recentCategoryView)
    private TextView recentCategoryView;
    @ViewInject(R.id.startReviewButton)
    private Button startReviewButton;
    @ViewInject(R.id.startReviewButton2)
    private Button startReviewButton2;
    @ViewInject(R.id.recentProgressView)
    private ProgressBar recentProgressView;
    @ViewInject(R.id.languageView)
    private ImageView languageView;
    @ViewInject(R.id.mask2View)
    private RelativeLayout mask2View;
    @ViewInject(R.id.gotItView)
    private TextView gotItView;
    @ViewInject(R.id.fingerView)
    private ImageView fingerView;


    private List<String> bigCaregoryList;
    /**
     * Used until a "language" preference exists; it picks both the flag image and the database
     * rows.
     */
    private String languageCode = "es";
    /**
     * Chosen in refreshCategoryView and read by both start buttons; it keeps its last value
     * between refreshes.
     */
    private Category recentCategory = null;
    /**
     * Only tested for null: any stored value counts as paid, and likewise any limitedVipTime value
     * counts as active VIP time.
     */
    private String hasPaid = null;
    private String limitedVipTime = null;

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        super.initView();

        bigCaregoryList = new ArrayList<>();
        // Saved names come first and array entries are appended only if absent. For example, saved
        // "B,A" with the array [A, B, C] gives B, A, C.
        String[] bigCaregoryArraay = getResources().getStringArray(R.array.Big_Caregorys);

        String selectCategorys = getSharedPreferences("selectCategorys");
        if(selectCategorys != null && selectCategorys.length() > 0) {
            String[] as = selectCategorys.split(",");
            for(String str: as) {
                bigCaregoryList.add(str);
            }
        }

        for(String str: bigCaregoryArraay) {
            if(!bigCaregoryList.contains(str))
                bigCaregoryList.add(str);
        }

        // Sections are added in list order, so child i of bigCategoryAllView belongs to
        // bigCaregoryList.get(i).
        for(int i=0;i<bigCaregoryList.size();i++) {
            View bigCategoryView = getLayoutInflater().inflate(R.layout.v1_view_big_category, null, false);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            bigCategoryAllView.addView(bigCategoryView, lp);

            TextView bigCaregoryNameView = (TextView) bigCategoryView.findViewById(R.id.bigCategoryNameView);
            try {
                // If the string lookup throws, the name is printed and the label keeps its
                // inflated text.
                bigCaregoryNameView.setText(StringUtil.getRsString(getContext(), "Big_Caregory_"+bigCaregoryList.get(i)));
            } catch (Exception e) {
                System.out.println(bigCaregoryList.get(i));
                e.printStackTrace();
            }
        }

        languageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(),
                        SelectLanguage2Activity_v1.class);
                intent.putExtra("from", 1);
                startActivity(intent);
            }
        });

        // A locked category opens the trial screen and stops when neither hasPaid nor
        // limitedVipTime is set; otherwise Review2Activity_v1 opens with the category id. Nothing
        // happens while recentCategory is null.
        startReviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(recentCategory != null) {
                    mFirebaseAnalytics.logEvent("HOME_LEARN_CLICK", null);

                    if(recentCategory.isLocked == 1) {
                        if(hasPaid == null && limitedVipTime == null) {
                            Intent intent = new Intent(getActivity(),
                                    TryForFree2Activity_v1.class);
                            intent.putExtra("from", "main");
                            startActivity(intent);

                            Bundle bundle = new Bundle();
                            bundle.putString("categoryName", recentCategory.categoryName);
                            mFirebaseAnalytics.logEvent("WORDLISTV2_LEARNPRO_CLICK", bundle);
                            return;
                        }
                    }

                    Intent intent = new Intent(getActivity(),
                            Review2Activity_v1.class);
                    intent.putExtra("categoryId", recentCategory.categoryId);
                    intent.putExtra("from", 0);
                    startActivity(intent);

                    Bundle bundle = new Bundle();
                    bundle.putString("categoryName", recentCategory.categoryName);
                    mFirebaseAnalytics.logEvent("WORDLISTV2_LEARN_CLICK", bundle);
                }
            }
        });

        // The mask shows until the "showMask" key holds any value; this class only reads that key.
        String showMask = getSharedPreferences("showMask");
        mask2View.setVisibility(showMask==null?View.VISIBLE: View.GONE);
        if(showMask == null) {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.show_scale);
            fingerView.startAnimation(animation);
        }

        gotItView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mask2View.setVisibility(View.GONE);
                ((Main3Activity_v1)getActivity()).hideMaskView();
            }
        });
        // Returning true consumes every touch, so the screen under the mask cannot be used while
        // it is visible.
        mask2View.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        // Same flow as startReviewButton, but it first hides the mask here and in the host, which
        // the cast requires to be a Main3Activity_v1.
        startReviewButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mask2View.setVisibility(View.GONE);
                ((Main3Activity_v1)getActivity()).hideMaskView();

                if(recentCategory != null) {
                    mFirebaseAnalytics.logEvent("HOME_LEARN_CLICK", null);

                    if(recentCategory.isLocked == 1) {
                        if(hasPaid == null && limitedVipTime == null) {
                            Intent intent = new Intent(getActivity(),
                                    TryForFree2Activity_v1.class);
                            intent.putExtra("from", "main");
                            startActivity(intent);

                            Bundle bundle = new Bundle();
                            bundle.putString("categoryName", recentCategory.categoryName);
                            mFirebaseAnalytics.logEvent("WORDLISTV2_LEARNPRO_CLICK", bundle);
                            return;
                        }
                    }

                    Intent intent = new Intent(getActivity(),
                            Review2Activity_v1.class);
                    intent.putExtra("categoryId", recentCategory.categoryId);
                    intent.putExtra("from", 0);
                    startActivity(intent);

                    Bundle bundle = new Bundle();
                    bundle.putString("categoryName", recentCategory.categoryName);
                    mFirebaseAnalytics.logEvent("WORDLISTV2_LEARN_CLICK", bundle);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Running on every resume picks up language and payment changes made on other screens.
        initData();

        mFirebaseAnalytics.logEvent("HOME_LEARN_DISPLAY", null);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void initData() {
        String lang = getSharedPreferences("language");
        // A missing preference keeps the current languageCode.
        if(lang != null && !languageCode.equals(lang)) {
            languageCode = lang;
        }
        languageView.setImageResource(StringUtil.getRsDrawable(getActivity(), "flag_"+languageCode));

        hasPaid = getSharedPreferences("hasPaid");
        limitedVipTime = getSharedPreferences("limitedVipTime");
        // A failing refresh is only printed, so forgetReview still runs.
        try {
            refreshCategoryView();
        } catch (Exception e) {
            e.printStackTrace();
        }
        forgetReview();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void refreshCategoryView() {
        // The saved recent name is honoured only for paid or VIP users; otherwise recentCategory
        // ends as the first category of the first section.
        String recentCategoryName = getSharedPreferences("recentCategoryName");

        for(int i=0;i<bigCaregoryList.size();i++) {
            ViewGroup bigCategoryView = (ViewGroup) bigCategoryAllView.getChildAt(i);
            LinearLayout categoryView = (LinearLayout)bigCategoryView.findViewById(R.id.categoryView);
            // Old tiles are removed so repeated refreshes on resume don't stack duplicates.
            if(categoryView.getChildCount()>0) {
                categoryView.removeAllViews();
            }

            List<Category> categoryList = DBService.getInstance().getCategoryList(languageCode, bigCaregoryList.get(i));
            for(int j=0;j<categoryList.size();j++) {
                final Category category = categoryList.get(j);
                // Set before the name match so that, for paying users, a later match in the loop
                // overrides this default.
                if(i==0 && j == 0)
                    recentCategory = category;

                if(hasPaid != null || limitedVipTime != null) {
                    if(recentCategoryName != null && recentCategoryName.equals(category.categoryName))
                        recentCategory = category;
                }

                View categorySmallView = getLayoutInflater().inflate(R.layout.v1_view_category, null, false);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                categoryView.addView(categorySmallView, lp);

                RelativeLayout categoryBackView = (RelativeLayout) categorySmallView.findViewById(R.id.categoryBackView);
                TextView categoryNameView = (TextView)categorySmallView.findViewById(R.id.categoryNameView);
                ImageView lockedView = (ImageView)categorySmallView.findViewById(R.id.lockedView);
                ProgressBar categoryProgressView = (ProgressBar)categorySmallView.findViewById(R.id.categoryProgressView);
                ImageView categoryIconView = (ImageView)categorySmallView.findViewById(R.id.categoryIconView);

                // A tile is shown locked only when the category is flagged and neither payment
                // flag is set.
                boolean isLocked = category.isLocked == 1 && hasPaid == null && limitedVipTime == null;
                categoryBackView.setBackgroundResource(isLocked?R.drawable.shape_corner14:R.drawable.shape_corner13);
                lockedView.setVisibility(isLocked?View.VISIBLE:View.GONE);
                categoryProgressView.setVisibility(isLocked?View.GONE:View.VISIBLE);

                try {
                    categoryNameView.setText(StringUtil.getRsString(getContext(), "Caregory_"+category.categoryName));
                    categoryIconView.setImageResource(StringUtil.getRsDrawable(getContext(),"c2_icon_"+category.bigCategoryName.toLowerCase()+"_"+category.categoryName.toLowerCase()));
                } catch(Exception e) {
                    System.out.println("no icon "+category.categoryName);
                    e.printStackTrace();
                }

                // Integer percentage of reviewTotalScore against 30 points per word. For example,
                // total 10 and score 150 gives 150*100/300 = 50; results above 100 are capped, and
                // a total of 0 gives 0, which avoids division by zero.
                int pross = category.total==0?0:category.reviewTotalScore*100/(category.total*30);
                if(pross>100) pross=100;
                categoryProgressView.setProgress(pross);
                // INVISIBLE hides a zero bar but keeps its layout space.
                if(pross==0) categoryProgressView.setVisibility(View.INVISIBLE);

                categorySmallView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();
                        bundle.putString("categoryName", category.categoryName);
                        mFirebaseAnalytics.logEvent("HOME_TOPIC_CLICK", bundle);

                        Intent intent = new Intent(getContext(), CategoryWord2Activity_v1.class);
                        intent.putExtra("categoryName", category.categoryName);
                        intent.putExtra("type", 0);
                        intent.putExtra("categoryId", category.categoryId);
                        startActivity(intent);
                    }
                });
            }
        }

        if(recentCategory != null) {
            recentBigCategoryView.setText(StringUtil.getRsString(getContext(), "Big_Caregory_" + recentCategory.bigCategoryName));
            recentCategoryView.setText(StringUtil.getRsString(getContext(), "Caregory_" + recentCategory.categoryName));
            // Same formula as the tiles, applied to the recent-category summary.
            int pross = recentCategory.total == 0 ? 0 : recentCategory.reviewTotalScore * 100 / (recentCategory.total * 30);
            if(pross>100) pross=100;
            recentProgressView.setProgress(pross);

            startReviewButton.setTag(recentCategory.categoryName);
        }
    }

    // lowers each review score by the days passed since its last review that are not yet deducted
    private void forgetReview() {
        // Runs on a new thread so database reads and writes stay off the main thread; each resume
        // starts another pass.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Review> reviews = DBService.getInstance().getReviewList(languageCode);
                long now = System.currentTimeMillis();

                for(Review review: reviews) {
                    // Whole days since the last review minus days already deducted. For example, 5
                    // days elapsed with desScore 2 deducts 3 and sets desScore to 5, so the next
                    // pass deducts only newly passed days.
                    int score = (int)((now - review.reviewTime)/1000/60/60/24) - review.desScore;
                    // Reviews already at score 0 are skipped, and a deduction larger than the
                    // score clamps it to 0.
                    if(score>0 && review.score>0) {
                        review.score -= score;
                        review.desScore += score;
                        if(review.score<0) review.score = 0;
                        DBService.getInstance().saveOrUpdate(review);
                    }
                }
            }
        }).start();
    }

    @Override
    protected void limitedVipTimeFinished() {
        // With the flag cleared, locked categories are drawn locked again on the next redraw,
        // which runs immediately on the calling thread.
        limitedVipTime = null;
        refreshCategoryView();
    }
}
