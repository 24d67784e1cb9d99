/*
 * Runs a word review session. It picks words for a category, the main screen or favourites,
 * depending on the "from" extra, expands them into review models, and steps through those models
 * by swapping fragments. initData starts a session via readyToReview. continueToReview builds
 * reviewModelList and either shows the new-word page or calls playNextReviewModel, which advances
 * reviewModelIndex until the end page. recordReview stores each answer's score. For category
 * sessions, a background chain downloads pronunciation audio for every word in the category, one
 * word at a time.
 */
package com.renletra.learnlanguage.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.common.ActivityManager;
import com.renletra.learnlanguage.common.CommonConstants;
import com.renletra.learnlanguage.common.ReviewUtil;
import com.renletra.learnlanguage.common.SignatureCheck;
import com.renletra.learnlanguage.common.StringUtil;
import com.renletra.learnlanguage.fragment.FragmentManage;
import com.renletra.learnlanguage.service.AmazonPollyService;
import com.renletra.learnlanguage.service.DBService;
import com.renletra.learnlanguage.service.ISpeakCallback;
import com.renletra.learnlanguage.vo.Category;
import com.renletra.learnlanguage.vo.Review;
import com.renletra.learnlanguage.vo.ReviewModel;
import com.renletra.learnlanguage.vo.Word;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;

public class Review2Activity_v1 extends BaseActivity_v1 {

    public List<Word> readyToReviewWordList; // 用于复习的单词
    public List<ReviewModel> reviewModelList; // 用于复习的单元
    public List<Word> unreviewWordList; // 未复习单词列表
    /**
     * Session words whose audio is not yet downloaded, computed in readyToReview.
     */
    public List<Word> undownloadWordList;
    /**
     * Every word in the whole category that lacks audio, walked in order by dowloadWordVoice using
     * allDownloadIndex.
     */
    private List<Word> allUndownloadWordList;

    private int categoryId = -1;// 表示全部
    public Category category = null;
    private String languageCode = "en";
    public int from = 1; // 页面来源
    /**
     * -1 means no model has been shown. playNextReviewModel increments before reading, so the
     * first model shown is index 0.
     */
    public int reviewModelIndex = -1; // 用于复习的单元在列表的顺序
    public Word reviewWord = null; // 复习的每个单词
    /**
     * Set when continueToReview starts; onDestroy passes it to recoreLearnTime.
     */
    private long startTime = 0;

    @ViewInject(R.id.adAllView)
    private RelativeLayout adAllView;
    @ViewInject(R.id.adContainView)
    private LinearLayout adContainView;
    @ViewInject(R.id.closeAdView)
    private ImageView closeAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.v1_activity_review2);

        initView();
        ActivityManager.addActivity(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
    }

    @Override
    protected void initView() {
        super.initView();
        requestPermission();
    }

    @Override
    protected void initData() {
        int categoryIdTmp = getIntent().getIntExtra("categoryId", -1);
        String languageCodeTmp = getSharedPreferences("language");
        // A positive category id starts a new session when it differs from the current one, or
        // when the saved language is non-empty and has changed. Because && binds tighter than ||,
        // the language test applies only inside this positive-id branch. An id of -1 starts a
        // session only while no review models exist, and any other id does nothing. Example:
        // returning with the same category 5 and the same language keeps the current session and
        // its progress.
        if((categoryIdTmp > 0 && (categoryIdTmp != categoryId ||
                !StringUtil.isEmpty(languageCodeTmp) && !languageCodeTmp.equals(languageCode)))
                || categoryIdTmp == -1 && reviewModelList == null){ //可能重新选了页面 或 是全部的复习 且 暂时没有数据，第一次进来

            from = getIntent().getIntExtra("from", 1);
            languageCode = languageCodeTmp;
            categoryId = categoryIdTmp;
            readyToReview();

            getSharedPreferences("hasPaid");
        }

    }

    /**
     * 准备复习单元
     */
    public void readyToReview() {
        // Clearing first resets the index, every list and the fragment cache, so nothing from an
        // earlier session mixes in.
        clearReviewWord(); // 清空之前的加载的数据
        if((from == 0 || from == 3) && categoryId > 0){ // 针对类别复习单元
            // 保存由单元名 进入复习类别
            category = DBService.getInstance().getCategoryById(languageCode, categoryId);
            setSharedPreferences("recentCategoryName", category.categoryName);
            readyToReviewWordList = DBService.getInstance().getReviewWordList2(languageCode, category.categoryName, 0, 0, 0, 4); // 先找未复习
            // Category sessions top up to four words, querying status 0 first, then status 1, then
            // a last query for the remainder. Example: two status-0 words and one status-1 word
            // leave needNum at 1 for the last query.
            if(readyToReviewWordList.size() < 4){ // 再找不熟悉单词
                int needNum = 4-readyToReviewWordList.size();
                List<Word> wordList2 = DBService.getInstance().getReviewWordList2(languageCode, category.categoryName, 1, 0, 0, needNum);
                readyToReviewWordList.addAll(wordList2);
                if(readyToReviewWordList.size() < 4){ // 无不熟悉单词 再找熟悉但久未复习的单词
                    needNum = 4-readyToReviewWordList.size();
                    if(needNum == 0){
                        wordList2 = DBService.getInstance().getReviewWordList2(languageCode, category.categoryName, 3, 0, 0, needNum);
                    }else{
                        wordList2 = DBService.getInstance().getReviewWordList2(languageCode, category.categoryName, 4, 0, 0, needNum);
                    }
                    readyToReviewWordList.addAll(wordList2);
                }
            }
        }else if(from == 1){// 主页面复习
            readyToReviewWordList = DBService.getInstance().getReviewWordList2(languageCode, null, 2, 0, 0, 0);
        }else if(from == 2){ // 收藏
            readyToReviewWordList = DBService.getInstance().getFavWordListByLan(languageCode, 0);
        }

        //检查读音出是否下载，没有就下载
        undownloadWordList = AmazonPollyService.getInstance(getApplicationContext()).getUndownloadWordList(languageCode, readyToReviewWordList);

        changeFragment(10, null, false, false, 4);
    }

    /**
     *  播放下一个复习模式
     */
    public void playNextReviewModel(){

        // 非VIP判断
        String limitedVipTime = getSharedPreferences("limitedVipTime");
        String subscriptionId = getSharedPreferences("hasPaid");
        // The user counts as VIP if either "hasPaid" or "limitedVipTime" is set. With both
        // missing, the upgrade dialog opens and the index does not advance, so the same model
        // comes next on a later call.
        if(subscriptionId == null && limitedVipTime == null){ // 非VIP，弹开通VIP提示框
            showStartFreeDialog(0);
            return;
        }

        // Needs reviewModelList from continueToReview. At the last index, the background download
        // chain is stopped and the end page is shown. Otherwise the index advances first, and that
        // model's word becomes reviewWord.
        if(reviewModelIndex == reviewModelList.size()-1){ // 已播放到最后一个，结束复习单词单元
            allIsDownloading = false;
            changeFragment(19, null, false, false, 3);
        }else{
            reviewModelIndex++;
            ReviewModel reviewModel = reviewModelList.get(reviewModelIndex);
            reviewWord = reviewModel.word;
            changeFragment(reviewModel.model, null, false, true, 4);
        }

    }

    /**
     * 记录复习
     * @param reviewModel 复习单元
     * @param nextModelScore 分数变化
     */
    public void recordReview(ReviewModel reviewModel, int nextModelScore) {
        //放入复习状态表，更新分数
        Word word = reviewModel.word;

        Review review = DBService.getInstance().getReview(word.wordId, languageCode);
        if(review == null){
            review = new Review();
            review.languageCode = languageCode;
            review.wordId = word.wordId;
            review.categoryName = word.category;
        }
        // The result is clamped at zero; e.g. score 1 with nextModelScore -3 is stored as 0.
        review.score += nextModelScore;
        review.score = review.score < 0 ? 0 : review.score;
        review.reviewTime = System.currentTimeMillis();
        review.desScore = 0;
        // Words in the "alphabet" category are saved with isShow 0, all others with 1.
        review.isShow = "alphabet".equals(word.category) ? 0 : 1;
        if(StringUtil.isEmpty(review.reviewModel)){
            review.reviewModel = reviewModel.model+"";
        }else{ // 已存在复习模式集合
            // Each model id is appended only once, building a comma list such as "1,3,5".
            if(review.reviewModel.indexOf(reviewModel.model+"") == -1){ // 不存在，添加
                review.reviewModel = review.reviewModel+","+reviewModel.model;
            }
        }
        // Once six entries have built up, e.g. "1,2,3,4,5" plus 6, the list resets to null so the
        // next cycle starts empty.
        if(review.reviewModel.split(",").length == 6){ // 6种复习模式全完成
            review.reviewModel = null;
        }

        DBService.getInstance().saveOrUpdate(review);

        SignatureCheck.isApkInDebug(this);
    }

    /**
     * 继续背单词界面
     */
    public void continueToReview() {
        startTime = System.currentTimeMillis();
        // The model list is built once per session. readyToReview clears it, so a new session
        // builds it again, while calling this again within a session keeps the current progress.
        if(reviewModelList == null){
            reviewModelList = ReviewUtil.generateReviewModels(from, readyToReviewWordList, languageCode);
        }
        if(categoryId > 0){  // 针对类别 复习未新学的单词
            // 定位到第一个未展示单词
            unreviewWordList = new ArrayList<>();
            // Collects at most four score-0 words as the page of new words; e.g. scores 0,2,0,0,0
            // give the first, third, fourth and fifth.
            for(Word word : readyToReviewWordList){
                if(word.score == 0){
                    unreviewWordList.add(word);
                }
                if(unreviewWordList.size() == 4){ // 取当前页下载使用
                    break;
                }
            }
            startToDownloadRemainWord();
            // A from value of 3 skips the new-word page even when new words exist.
            if(unreviewWordList.size() > 0 && from != 3){
                // 进入首页展示单词页面
                changeFragment(11, null, false, false, 4);
            }else{ //没有新单词
                playNextReviewModel();
            }

        }else{
            playNextReviewModel();
        }
    }

    /**
     * 退出复习确认提示框
     */
    public void exitReviewDialog() {
        AlertDialog.Builder alertDialogBuilder =
                new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert);
        // OK closes the activity; Cancel only dismisses the dialog.
        alertDialogBuilder.setMessage(R.string.content10)
                .setTitle(R.string.content9)
                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    @Override
    public void onBackPressed() { // 执行返回按钮
        // Back always asks for confirmation instead of leaving at once.
        exitReviewDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the shared REVIEW_ROUND counter and passes startTime on before clearing.
        // clearReviewWord sets allIsDownloading to false, so a running download chain stops at its
        // next callback.
        CommonConstants.REVIEW_ROUND = 1;
        recoreLearnTime(languageCode, startTime);
        clearReviewWord();
    }

    private void clearReviewWord(){
        reviewModelIndex = -1;
        undownloadWordList = null;
        unreviewWordList = null;
        readyToReviewWordList = null;
        reviewModelList = null;
        allIsDownloading = false;
        FragmentManage.clearModelViewMap();
    }

    /**
     * 类别-开始背诵，如果没有首次下载单元内所有单词音频
     * 提前开始下载
     */
    private void startToDownloadRemainWord(){
        // Queries every word in the category (status -1), keeps those without audio, and starts
        // the chain on a new thread with the first one. Each later word is started from the
        // success callback. Any exception is printed, and then no download starts.
        try {
            // 检查是否下载单词声音
            List<Word> allWordList = DBService.getInstance().getReviewWordList2(languageCode, category.categoryName, -1, 0, 0, 0);
            allUndownloadWordList = AmazonPollyService.getInstance(getApplicationContext()).getUndownloadWordList(languageCode, allWordList);
            allDownloadIndex = 0;
            allIsDownloading = true;

            if(allUndownloadWordList.size() > 0 && allIsDownloading){
                mFirebaseAnalytics.logEvent("DOWNLOAD_VOICES_START", null);
                Thread th = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        dowloadWordVoice(allUndownloadWordList.get(allDownloadIndex));
                    }
                });
                th.start();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Also works as a stop flag: callbacks continue the chain only while it is true, and both
     * clearReviewWord and the end of the review set it to false.
     */
    private boolean allIsDownloading = false;
    private int allDownloadIndex = 0;
    /**
     * Downloads one word's audio; each success moves allDownloadIndex on and starts the next word,
     * so downloads run strictly one after another. Example with three words: indexes 0, 1 and 2
     * download, then index 2 equals size-1 and DOWNLOAD_VOICES_OK is logged with the category
     * name. A failure only prints the word, so the chain ends at that word.
     */
    private void dowloadWordVoice(Word word){
        try {
            System.out.println("Background download "+word.getWord(languageCode)+", index "+allDownloadIndex);
            AmazonPollyService.getInstance(getApplicationContext()).startToDownload(languageCode, word.getWord(languageCode), new ISpeakCallback() {
                @Override
                public void onSuccess(String messageContent) {
                    if(allIsDownloading){
                        if(allDownloadIndex < allUndownloadWordList.size()-1){ // 没下载完
                            allDownloadIndex++;
                            dowloadWordVoice(allUndownloadWordList.get(allDownloadIndex));
                        }else{ // 下载完毕
                            allIsDownloading = false;
                            Bundle bundle = new Bundle();
                            bundle.putString("categoryName", category.categoryName);
                            mFirebaseAnalytics.logEvent("DOWNLOAD_VOICES_OK", bundle);
                        }
                    }
                }

                @Override
                public void onFailure(String messageContent, String word) {
                    if(allIsDownloading){
                        System.out.println("Background download "+word+" failed, index "+allDownloadIndex);
                    }
                }

                @Override
                public void onStop(String word) {

                }
            });

        }catch (OutOfMemoryError oom){
            oom.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 广告
     */
    private void loadBannerAds(final String ad){
        // Shows the ad area and loads a standard banner into adContainView, replacing any earlier
        // banner. A null argument selects this package's high banner id. If that request fails
        // with code 3, it retries once with the regular banner id; the retry passes a non-null id,
        // so it cannot retry again.
        try {
            adAllView.setVisibility(View.VISIBLE);
            MobileAds.initialize(this, CommonConstants.appIdMap.get(getPackageName()));
            //添加广告控件
            final AdView adView = new AdView(this);
            //使用标准 Banner
            adView.setAdSize(AdSize.BANNER);
            //请求和加载广告
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.setAdUnitId(ad==null ? CommonConstants.highBannerAdIdMap.get(getPackageName()) : ad);
            if(adContainView.getChildCount() > 0){
                adContainView.removeAllViews();
            }
            /**添加Admob广告**/
            adContainView.addView(adView);
            adView.loadAd(adRequest);

            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    System.out.println("onAdLoaded");
                    adAllView.setVisibility(View.VISIBLE);

                }

                @Override
                public void onAdClosed() {
                }

                @Override
                public void onAdOpened() {
                }

                @Override
                public void onAdLeftApplication() {
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    if(i == 3 && ad == null){  // 资源不可用
                        System.out.println("onAdFailedToLoad ERROR_CODE_NO_FILL");
                        loadBannerAds(CommonConstants.bannerAdIdMap.get(getPackageName()));
                    }
                    System.out.println("onAdFailedToLoad "+i);
                }
            });

            closeAdView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Hides the whole ad area but leaves the banner inside the container.
                    adAllView.setVisibility(View.GONE);
                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }

    }

}
