/*
 * Runs the app's home screen, which lists word categories grouped into sections and manages a
 * free-trial countdown. On creation it either builds the section views from a string-array
 * resource or, until the "isWordsInited" preference exists, shows a loading mask that polls that
 * preference once per second through initTimer and initHandler. Each resume re-reads the language
 * and payment preferences into fields. When the sections are visible, it then refills every
 * section with category tiles from DBService, lowers review scores on a background thread and
 * updates the trial banner. Tapping a tile reads hasPaid and limitedVipTime at click time: with
 * neither set it shows the start-free dialog, otherwise it opens a single shared popup anchored
 * under the tile.
 */
package com.renletra.learnlanguage.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.common.ActivityManager;
import com.renletra.learnlanguage.common.CommonConstants;
import com.renletra.learnlanguage.common.StringUtil;
import com.renletra.learnlanguage.fragment.FragmentManage;
import com.renletra.learnlanguage.service.CountDownTimeService;
import com.renletra.learnlanguage.service.DBService;
import com.renletra.learnlanguage.vo.Category;
import com.renletra.learnlanguage.vo.Review;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ViewInject;

//第四版home
public class Main4Activity_v1 extends BaseActivity_v1 {
    /**
     * Section keys, without duplicates, in resource order; index i here must match child i of
     * bigCategoryAllView, which refreshCategoryView relies on when it fetches each section view by
     * position.
     */
    private List<String> bigCaregoryList;
    @ViewInject(R.id.menuView)
    private ImageView menuView;
    @ViewInject(R.id.bigCategoryAllView)
    private LinearLayout bigCategoryAllView;
    @ViewInject(R.id.reviewAllView)
    private RelativeLayout reviewAllView;//复习
    @ViewInject(R.id.reviewCountView)
    private TextView reviewCountView;
    @ViewInject(R.id.indexView)
    private LinearLayout indexView;
    @ViewInject(R.id.reviewImageView)
    private ImageView reviewImageView;
    @ViewInject(R.id.countdonwnAllView)
    private RelativeLayout countdonwnAllView;
    @ViewInject(R.id.countdonwnTimeView)
    private TextView countdonwnTimeView;
    @ViewInject(R.id.getMoreTimeView)
    private Button getMoreTimeView;
    @ViewInject(R.id.categoryScrollView)
    private ScrollView categoryScrollView;
    /**
     * Used for every DBService query; it keeps this default until a "language" preference is
     * stored.
     */
    private String languageCode = "es";
    /**
     * Null means the user has not paid; together with a null limitedVipTime it sends tile taps to
     * the start-free dialog instead of the category popup.
     */
    private String hasPaid = null;
    private String limitedVipTime = null;
    private Category recentCategory = null;//待复习的主题
    /**
     * A cancelled java.util.Timer rejects further scheduling, so showMask can only start polling
     * once per activity instance.
     */
    private final Timer initTimer = new Timer();
    private TimerTask initTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v1_activity_main7);
        initView();
        // With the "testPaid" preference set to "1" the billing manager is never initialized.
        String testPaid = getSharedPreferences("testPaid");
        if (!"1".equals(testPaid)) {//测试会员，不初始化会员功能
            initBillingManager();
        }
    }

    @Override
    public void onResume() {//加载数据
        super.onResume();
        // A stored display language different from the one the activity was built with forces a
        // restart, and the early return skips loading data into views that are about to be
        // replaced; a null preference means no change was requested.
        String newDisplayLanguage = getSharedPreferences("displayLanguage");
        if (newDisplayLanguage != null) {
            if (!newDisplayLanguage.equals(displayLanguage)) {
                restartActivity();
                return;
            }
        }
        CommonConstants.isAnswering = false;
        ActivityManager.clearActivity();
        initData();
        mFirebaseAnalytics.logEvent("NEWHOME_DISPLAY", null);
    }

    @Override
    protected void initView() {
        super.initView();
        reviewAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFirebaseAnalytics.logEvent("NEWHOME_LEARNEDWORDS_TAP", null);
                Intent intent = new Intent(Main4Activity_v1.this, ReviewListActivity_v1.class);
                startActivity(intent);
            }
        });
        menuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenuDialog();
            }
        });
        getMoreTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFirebaseAnalytics.logEvent("NEWHOME_BANNER_CLICK_MORETIME", null);
                Intent intent = new Intent(Main4Activity_v1.this, TryForFree2Activity_v1.class);
                intent.putExtra("from", "main");
                startActivity(intent);
            }
        });
        // The banner starts hidden because refreshFreeUseTime only starts a countdown while it is
        // GONE.
        countdonwnAllView.setVisibility(View.GONE);
        String isWordsInited = getSharedPreferences("isWordsInited");
        // A null flag means the word library is not ready yet, so the category sections cannot be
        // built.
        if (isWordsInited == null) {
            showMask();
        } else {
            showLearn();
        }
    }

    /**
     * 显示加载中，每秒检查词库是否初始化完成
     */
    public void showMask() {
        // Hides everything the user could tap until the library is ready.
        bigCategoryAllView.setVisibility(View.GONE);
        menuView.setVisibility(View.GONE);
        reviewAllView.setVisibility(View.GONE);
        showLoadingDialog(R.string.initializing, false);
        mFirebaseAnalytics.logEvent("LIB_DEC_LATE", null);
        // The TimerTask runs on the timer's own thread, so it only posts an empty message;
        // initHandler then does the view work on the main thread. It first fires at once, then
        // every 1000 ms.
        initTask = new TimerTask() {
            @Override
            public void run() {
                initHandler.sendEmptyMessage(0);
            }
        };
        initTimer.schedule(initTask, 0, 1000);
    }

    /**
     * Builds one empty section view per key, shows the hidden controls and removes the loading
     * dialog; the tiles inside each section are added later by refreshCategoryView.
     */
    public void showLearn() {
        bigCategoryAllView.setVisibility(View.VISIBLE);
        menuView.setVisibility(View.VISIBLE);
        reviewAllView.setVisibility(View.VISIBLE);
        hideLoadingDialog();
        bigCaregoryList = new ArrayList<>();
        String[] CaregoryArr = getResources().getStringArray(R.array.Big_Caregorys);
        // The contains check keeps only the first occurrence, e.g. {"a","b","a"} becomes [a, b].
        for (String c : CaregoryArr) {
            if (!bigCaregoryList.contains(c)) {
                bigCaregoryList.add(c);
            }
        }
        for (int i = 0; i < bigCaregoryList.size(); i++) {
            // Inflated without a parent, so the layout params are given explicitly when adding it.
            View bigCategoryView = getLayoutInflater().inflate(R.layout.v1_view_big_category2, null, false);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            bigCategoryAllView.addView(bigCategoryView, params);
            TextView bigCategoryNameView = (TextView) bigCategoryView.findViewById(R.id.bigCategoryNameView);
            // The first section is shown without a title.
            if (i == 0) bigCategoryNameView.setVisibility(View.GONE);
            // A missing title string is only logged; the section view is still added so child
            // indices stay aligned with bigCaregoryList.
            try {
                bigCategoryNameView.setText(StringUtil.getRsString(this, "Big_Caregory_" + bigCaregoryList.get(i)));
            } catch (Exception e) {
                System.out.println(bigCaregoryList.get(i));
                e.printStackTrace();
            }
        }

        int allCategoryCount = bigCaregoryList.size();
        for (int i = 0; i < allCategoryCount; i++) {
            String bigCaregory = bigCaregoryList.get(i);
            int sortCount = CommonConstants.categorySortMap.get(bigCaregory).length;
        }
        requestPermission();
    }

    /**
     * 初始化数据
     */
    @Override
    protected void initData() {
        // A stored language replaces languageCode; a null preference keeps the current one.
        String language = getSharedPreferences("language");
        if (language != null) {
            if (!languageCode.equals(language)) {
                languageCode = language;
            }
        }
        // Re-read on every resume so the tile click listeners, which read these fields at tap
        // time, see purchases or trials made in other screens.
        hasPaid = getSharedPreferences("hasPaid");
        limitedVipTime = getSharedPreferences("limitedVipTime");
        try {
            // Visible sections mean showLearn has run; while the mask is up, initHandler performs
            // the same refresh itself once the library is ready. An exception in any step is
            // printed and skips the steps after it.
            if (bigCategoryAllView.getVisibility() == View.VISIBLE) {
                refreshCategoryView();//数据统计，取bigCaregory的总数和完成程度，计算完成度
                forgetReview();//忘记的复习次数递减处理
                refreshFreeUseTime();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 统计主题的总数和完成程度，计算完成度
     */
    private void refreshCategoryView() {
        String languageType = null;
        List reviewWordList = DBService.getInstance().getReviewWordList2(languageCode, languageType, 2, 0, 0, 0);
        reviewCountView.setText(reviewWordList.size() + "");//复习总量

        int l = bigCaregoryList.size();
        for (int i = 0; i < l; i++) {
            ViewGroup bigCategoryView = (ViewGroup) bigCategoryAllView.getChildAt(i);
            LinearLayout categoryView = (LinearLayout) bigCategoryView.findViewById(R.id.categoryView);

            if (categoryView.getChildCount() > 0) categoryView.removeAllViews();
            List<Category> mCategoryList = DBService.getInstance().getCategoryList(languageCode, bigCaregoryList.get(i));
            int j = 0;
            View categoryItemView = null;
            // sortArr holds the per-row quota for this section. j counts the categories placed in
            // the current row, and a new row starts at the first category or when j reaches the
            // quota. Example with {1,2}: category 0 fills row 1, categories 1 and 2 fill row 2,
            // and at category 3 the quotas run out, so it and any later ones are not shown.
            int[] sortArr = CommonConstants.categorySortMap.get(bigCaregoryList.get(i));
            int sortIndex = 0;
            for (int k = 0; k < mCategoryList.size(); k++) {
                Category category = mCategoryList.get(k);
                System.out.println("bigCaregory:" + bigCaregoryList.get(i) + " category:" + category.categoryName);
                if (k == 0 || j == sortArr[sortIndex]) {
                    if (k > 0) {
                        j = 0;
                        sortIndex++;
                        // When a section has more categories than its quotas allow, the loop stops
                        // here.
                        if (sortIndex >= sortArr.length) break;
                    }
                    // Only checked when a row would start: an alphabet category outside Japanese,
                    // Korean and Russian gets no row but still counts toward the quota, so later
                    // categories stay in their planned rows. An alphabet category in mid-row is
                    // not skipped.
                    if ("alphabet".equals(category.categoryName) && !"jp".equals(languageCode) && !"kr".equals(languageCode) && !"ru".equals(languageCode)) {
                        j++;
                        continue;
                    }
                    categoryItemView = getLayoutInflater().inflate(R.layout.v1_view_category2, null, false);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    categoryView.addView(categoryItemView, params);

                    RelativeLayout category1AllBackView = (RelativeLayout) categoryItemView.findViewById(R.id.category1AllBackView);
                    RelativeLayout category2AllBackView = (RelativeLayout) categoryItemView.findViewById(R.id.category2AllBackView);
                    // Both slots start hidden and are shown only when a category fills them, so a
                    // row holding one category shows a single tile.
                    category1AllBackView.setVisibility(View.GONE);
                    category2AllBackView.setVisibility(View.GONE);
                }
                j++;
                ImageView categoryBackView;
                ImageView categoryIconView;
                TextView categoryNameView;
                ProgressBar categoryProgressView;
                // The first category in a row uses the slot-1 views; every later one, whatever the
                // quota, writes into the slot-2 views.
                if (j == 1) {
                    RelativeLayout category1AllBackView = (RelativeLayout) categoryItemView.findViewById(R.id.category1AllBackView);
                    category1AllBackView.setVisibility(View.VISIBLE);
                    categoryBackView = (ImageView) category1AllBackView.findViewById(R.id.category1BackView);
                    categoryIconView = (ImageView) category1AllBackView.findViewById(R.id.category1IconView);
                    categoryNameView = (TextView) category1AllBackView.findViewById(R.id.category1NameView);
                    categoryProgressView = (ProgressBar) category1AllBackView.findViewById(R.id.category1ProgressView);
                } else {
                    RelativeLayout category2AllBackView = (RelativeLayout) categoryItemView.findViewById(R.id.category2AllBackView);
                    category2AllBackView.setVisibility(View.VISIBLE);
                    categoryBackView = (ImageView) category2AllBackView.findViewById(R.id.category2BackView);
                    categoryIconView = (ImageView) category2AllBackView.findViewById(R.id.category2IconView);
                    categoryNameView = (TextView) category2AllBackView.findViewById(R.id.category2NameView);
                    categoryProgressView = (ProgressBar) category2AllBackView.findViewById(R.id.category2ProgressView);
                }

                // Resource names are built from the lowercased category and section names, with
                // the background colour key taken from categoryColorMap. A missing resource is
                // only logged, and the tile still gets its progress bar and click listener.
                try {
                    categoryNameView.setText(StringUtil.getRsString(this, "Caregory_" + category.categoryName));// 主题标题
                    categoryBackView.setImageResource(StringUtil.getRsDrawable(this, "v3_category_bg_"+ CommonConstants.categoryColorMap.get(category.categoryName.toLowerCase())));//主题背景
                    categoryIconView.setImageResource(StringUtil.getRsDrawable(this, "c2_icon_" + category.bigCategoryName.toLowerCase()+"_"+category.categoryName.toLowerCase()));// 主题图标
                } catch (Exception e) {
                    System.out.println("no icon " + category.categoryName);
                    e.printStackTrace();
                }
                // Each word is worth at most 30 points, so the percentage is the score over
                // total*30, truncated and capped at 100. Example: 10 words with reviewTotalScore
                // 150 gives 15000/300 = 50. A category with no words stays at 0.
                int rate = 0;
                if (category.total != 0) {
                    rate = category.reviewTotalScore * 100 / (category.total * 30);//当前分数除以最大分数是完成度
                }
                if (rate > 100) rate = 100;
                categoryProgressView.setProgress(rate);// 主题完成度
                // No reset to VISIBLE is needed because every refresh inflates fresh tiles.
                if (rate == 0) {//0时不显示进度条
                    categoryProgressView.setVisibility(View.INVISIBLE);
                }
                categoryBackView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (hasPaid == null && limitedVipTime == null) {
                            mFirebaseAnalytics.logEvent("NEWHOME_WAITDLG_SHOW", null);
                            showStartFreeDialog(1);
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putString("TopicName", category.categoryName);
                            mFirebaseAnalytics.logEvent("NEWHOME_DLG_SHOW", bundle);
                            showCategoryPopwindow(v, category);
                        }
                    }
                });
            }
        }
    }

    /**
     * Applies forgetting on a worker thread. For each review, whole days since reviewTime minus
     * the days already deducted (desScore) are taken off the score, clamped at 0. Example:
     * reviewed 5 days ago with desScore 3 and score 10 gives score 8 and desScore 5, and a rerun
     * on the same day deducts nothing. Reviews whose score is already 0 are left untouched.
     */
    private void forgetReview() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Review> reviews = DBService.getInstance().getReviewList(languageCode);
                long currentTime = System.currentTimeMillis();
                if (reviews != null) {
                    for (Review r : reviews) {
                        int score = (int) ((currentTime - r.reviewTime) / 86400000L);
                        score = score - r.desScore;
                        if (score > 0 && r.score > 0) {
                            r.score -= score;
                            r.desScore += score;
                            if (r.score < 0) r.score = 0;
                            DBService.getInstance().saveOrUpdate(r);
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Clearing the field makes tile taps show the start-free dialog again before the banner is
     * refreshed.
     */
    @Override
    protected void limitedVipTimeFinished() {
        limitedVipTime = null;
        refreshFreeUseTime();
    }

    /**
     * Created on the main thread, so messages from the timer task are handled there. Each tick
     * rechecks the preference, and once it exists it stops polling and does the same refresh that
     * initData does for an already-loaded screen.
     */
    Handler initHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String isWordsInited = getSharedPreferences("isWordsInited");
            if (isWordsInited != null) {
                initTimer.cancel();
                mFirebaseAnalytics.logEvent("LIB_DEC_LATE_OK", null);
                showLearn();
                refreshCategoryView();
                forgetReview();
                refreshFreeUseTime();
            }
        }
    };

    /**
     * Runs once the billing client is ready: fetches the subscriptions, then checks the
     * subscription state.
     */
    @Override
    protected void onBillingInitCallBack() {
        getAllSubscribe();
        checkSubscribeState();
    }

    @Override
    protected void onSubscribeCallBack(boolean isSubscribe) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FragmentManage.clearViewMap();
    }

    /**
     * The single popup shared by all tiles; while it is showing, a tile tap only closes it instead
     * of opening another.
     */
    private PopupWindow window = null;

    /**
     * Builds a popup coloured like the category, with the word count and buttons to review or
     * browse it. It places the triangle arrow under the tapped tile and scrolls the list if the
     * popup would run past the bottom of the screen.
     */
    private void showCategoryPopwindow(View anchor, final Category category) {
        if (window != null && window.isShowing()) {
            window.dismiss();
            return;
        }
        final View popView = getLayoutInflater().inflate(R.layout.v1_pop_main_category, null);
        ImageView arrowView = (ImageView) popView.findViewById(R.id.arrowView);
        RelativeLayout popAllView = (RelativeLayout) popView.findViewById(R.id.popAllView);
        TextView wordCountView = (TextView) popView.findViewById(R.id.wordCountView);
        Button startReviewView = (Button) popView.findViewById(R.id.startReviewView);
        Button startCategoryView = (Button) popView.findViewById(R.id.startCategoryView);
        RelativeLayout startCategoryAllView = (RelativeLayout) popView.findViewById(R.id.startCategoryAllView);
        // Alphabet categories can only be reviewed, not browsed.
        if ("alphabet".equals(category.categoryName)) {
            startCategoryAllView.setVisibility(View.GONE);
        }

        popAllView.setBackgroundResource(StringUtil.getRsDrawable(this, "shape_corner_category_bg_" + CommonConstants.categoryColorMap.get(category.categoryName.toLowerCase())));
        arrowView.setImageResource(StringUtil.getRsDrawable(this, "shape_corner_category_triangle_" + CommonConstants.categoryColorMap.get(category.categoryName.toLowerCase())));
        wordCountView.setText(category.total + "");
        startReviewView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFirebaseAnalytics.logEvent("NEWHOME_DLG_START", null);
                Intent intent = new Intent(Main4Activity_v1.this, Review2Activity_v1.class);
                intent.putExtra("categoryId", category.categoryId);
                // Japanese, Korean and Russian alphabets open the review screen with "from" 3;
                // everything else, including other alphabets, uses 0.
                if ("alphabet".equals(category.categoryName) && ("jp".equals(languageCode) || "kr".equals(languageCode) || "ru".equals(languageCode))) {//日语、韩语、俄语的字母表
                    intent.putExtra("from", 3);
                } else {
                    intent.putExtra("from", 0);//来自首页
                }
                startActivity(intent);
                mFirebaseAnalytics.logEvent("HOME_START_" + category.categoryName, null);
                window.dismiss();
            }
        });
        startCategoryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFirebaseAnalytics.logEvent("NEWHOME_DLG_TOPIC", null);
                Intent intent = new Intent(Main4Activity_v1.this, CategoryWord2Activity_v1.class);
                intent.putExtra("categoryName", category.categoryName);
                intent.putExtra("type", 0);
                intent.putExtra("categoryId", category.categoryId);
                startActivity(intent);
                window.dismiss();
            }
        });
        window = new PopupWindow(popView, DensityUtil.dip2px(352), DensityUtil.dip2px(151));
        // A transparent background together with outside touches lets a tap outside the popup
        // close it.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setOutsideTouchable(true);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        window.update();
        // By default the arrow, 12 dp wide, sits centred in the popup. For a tile left of centre
        // (with a 10 px margin), the arrow is placed at the tile's centre x minus half the arrow
        // width, measured from the screen's left edge. For a tile right of centre, the position is
        // measured from screenWidth minus the popup width. Example at 3x density: screen 1080,
        // popup 1056, tile at x 600 with width 400 gives 800 - 24 - 18 = 758.
        int margin = (window.getWidth() - DensityUtil.dip2px(12)) / 2 - DensityUtil.dip2px(0);
        int screenWidth = DensityUtil.getScreenWidth();
        int[] anchorPoint = new int[2];
        anchor.getLocationInWindow(anchorPoint);
        if (anchorPoint[0] < (screenWidth / 2 - anchor.getWidth() / 2 - 10)) {//view在左边
            margin = anchorPoint[0] + anchor.getWidth() / 2 - DensityUtil.dip2px(6);
        } else if ((anchorPoint[0] > screenWidth / 2 + 10)) {//view在右边
            margin = anchorPoint[0] + anchor.getWidth() / 2 - (screenWidth - window.getWidth()) - DensityUtil.dip2px(6);
        }
        RelativeLayout.LayoutParams arrowParams = (RelativeLayout.LayoutParams) arrowView.getLayoutParams();
        arrowParams.setMargins(margin, 0, 0, 0);
        arrowView.setLayoutParams(arrowParams);
        // The tile bottom plus the 140 dp popup height, minus the screen height, is the overflow.
        // Example: bottom 2000, 420 px popup and a 2340 px screen give 80, so the list scrolls 80
        // + 60 px.
        int distance = anchorPoint[1] + anchor.getHeight() + DensityUtil.dip2px(140) - DensityUtil.getScreenHeight();//弹框的高度是140+recyclerView的高度
        System.out.println("distance:" + distance);
        if (distance > 0) {
            categoryScrollView.scrollBy(0, distance + DensityUtil.dip2px(20));
            categoryScrollView.setSmoothScrollingEnabled(true);
        }
        // A negative x offset of half the width difference centres the popup horizontally on the
        // tile.
        int xoff = window.getWidth() / 2 - anchor.getWidth() / 2;
        window.showAsDropDown(anchor, -xoff, 0);
    }

    //菜单
    private void showMenuDialog() {
        mFirebaseAnalytics.logEvent("NEWHOME_MENU_DISPLAY", null);
        View view = LayoutInflater.from(this).inflate(R.layout.v1_dialog_menu, null);
        ImageView menuCancelView = (ImageView) view.findViewById(R.id.menuCancelView);
        RelativeLayout menuSettingView = (RelativeLayout) view.findViewById(R.id.menuSettingView);
        RelativeLayout menuVipView = (RelativeLayout) view.findViewById(R.id.menuVipView);
        RelativeLayout menuReviewView = (RelativeLayout) view.findViewById(R.id.menuReviewView);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.menu_dialog);
        builder.setView(view);
        builder.setCancelable(true);
        final AlertDialog dialog = builder.create();
        dialog.show();
        // The window size and background are applied after show(), once the dialog's window
        // exists.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.transparent_background);
        menuSettingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFirebaseAnalytics.logEvent("NEWHOME_MENU_SETTINGS", null);
                Intent intent = new Intent(Main4Activity_v1.this, UserActivity_v1.class);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        menuVipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFirebaseAnalytics.logEvent("NEWHOME_MENU_VIP", null);
                Intent intent = new Intent(Main4Activity_v1.this, TryForFree2Activity_v1.class);
                intent.putExtra("from", "main");
                startActivity(intent);
                dialog.dismiss();
            }
        });
        menuReviewView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFirebaseAnalytics.logEvent("NEWHOME_MENU_REVIEW", null);
                Intent intent = new Intent(Main4Activity_v1.this, ReviewListActivity_v1.class);
                intent.putExtra("from", "main");
                startActivity(intent);
                dialog.dismiss();
            }
        });
        menuCancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFirebaseAnalytics.logEvent("NEWHOME_MENU_CLOSE", null);
                dialog.dismiss();
            }
        });
    }

    //首页的弹框
    private void showFreeLearnDialog() {
        mFirebaseAnalytics.logEvent("NEWHOME_FREELEARN_SHOW", null);
        View view = LayoutInflater.from(this).inflate(R.layout.v1_dialog_free_learn2, null);
        Button sureView = (Button) view.findViewById(R.id.sureView);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert);
        builder.setView(view);
        builder.setCancelable(true);
        final AlertDialog dialog = builder.create();
        dialog.show();

        dialog.getWindow().setLayout(DensityUtil.dip2px(340), DensityUtil.dip2px(510));
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_corner36);
        sureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFirebaseAnalytics.logEvent("NEWHOME_FREELEARN_START", null);
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // This local value is read from preferences and hides the field of the same name.
                String limitedVipTime = StringUtil.getSharedPreferences(Main4Activity_v1.this, "limitedVipTime");
                if (limitedVipTime == null) {
                    recordlimitedVipTime();
                }
            }
        });
    }

    //刷新免费会员的剩余时长
    @Override
    protected void refreshFreeUseTime() {
        String isFirstStart = getSharedPreferences("isFirstStart");
        if (isFirstStart == null) {//第一次安装
            setSharedPreferences("isFirstStart", "1");
            showFreeLearnDialog();
        } else {
            if (hasPaid == null) {//不是付费会员
                if (countdonwnAllView.getVisibility() == View.GONE) {
                    String limitedVipUpdateTime = getSharedPreferences("limitedVipUpdateTime");
                    if (limitedVipUpdateTime != null) {
                        String limitedVipTime = getSharedPreferences("limitedVipTime");
                        long currentTime = System.currentTimeMillis();
                        // The stored timestamp is set 10 minutes in the future, so this value is
                        // negative at first. Once it passes 10 hours (36000000 ms) a new trial is
                        // recorded. Example: recorded at T, so stored as T+10 min; at T+11 h the
                        // value is 10 h 50 min, which restarts the trial.
                        long remainTime = currentTime - Long.parseLong(limitedVipUpdateTime);
                        if (remainTime > 36000000L) {
                            //个性化时间已经过期，需要重新记录
                            recordlimitedVipTime();
                        } else {
                            //个性化时间未过期
                            if (limitedVipTime == null) {//用户没领取
                                mFirebaseAnalytics.logEvent("NEWHOME_DISPLAY_BANNER", null);
                                countdonwnAllView.setVisibility(View.VISIBLE);
                                // With no trial claimed, the banner shows a countdown whose
                                // callback updates the text each tick. At 0 it hides the banner,
                                // stops the service and records the trial.
                                CountDownTimeService.getInstance().startTimer(Main4Activity_v1.this, new CountDownTimeService.TimeCallback() {
                                    @Override
                                    public void currentRemainTime(long remainTime) {
                                        try {
                                            // The countdown service can still call back while the
                                            // activity is finishing, when the views must not be
                                            // touched.
                                            if (isFinishing()) return;
                                            countdonwnTimeView.setText(StringUtil.timeFormat(remainTime));
                                            if (remainTime == 0) {
                                                countdonwnAllView.setVisibility(View.GONE);
                                                CountDownTimeService.getInstance().stopTimer();
                                                recordlimitedVipTime();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }
                                });
                            } else {//用户领取倒计时到了只要没被销毁是不会走到这里的
                                // A claimed trial replaces the banner with the limited-time view
                                // managed by the base class.
                                countdonwnAllView.setVisibility(View.GONE);
                                showLimitedTimeView(countdownRemainTime, remainTimeView, remainProgressView);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Starts a 600000 ms (10-minute) free trial. It stores the duration, its source and a
     * timestamp 10 minutes ahead, which refreshFreeUseTime compares against its 10-hour limit. The
     * field is reloaded from preferences so tile taps open the popup right away.
     */
    private void recordlimitedVipTime() {
        setSharedPreferences("limitedVipUpdateTime", (System.currentTimeMillis() + 600000L) + "");//个性化时间更新时间戳
        setSharedPreferences("limitedVipTime", "600000");
        setSharedPreferences("limitedVipTimeFrom", "free_offer");
        limitedVipTime = StringUtil.getSharedPreferences(this, "limitedVipTime");
        showLimitedTimeView(countdownRemainTime, remainTimeView, remainProgressView);
    }

}
