/*
 * Shows the end-of-review result screen inside a Review2Activity_v1, which it reaches by casting
 * getActivity() throughout, so any other host would fail with a ClassCastException. On resume,
 * initData picks the learn or review layout from whether the activity has a category, counts the
 * activity's reviewModelList entries whose result is 1 to pick a star count and tip, and plays
 * audio 5. Half a second later it has the handler update a stored completion counter, which may
 * open a rating or topic-finished dialog and, from the third completion on, ads. isPlayed stops
 * this from repeating on later resumes until onDestroy clears it. The rating dialog opens the
 * store with request code 100, and onActivityResult then adds limited VIP time in shared
 * preferences.
 */
package com.renletra.learnlanguage.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.activity.BaseActivity_v1;
import com.renletra.learnlanguage.activity.CategoryWord2Activity_v1;
import com.renletra.learnlanguage.activity.Review2Activity_v1;
import com.renletra.learnlanguage.common.CommonConstants;
import com.renletra.learnlanguage.service.MobileAdsService;
import com.renletra.learnlanguage.vo.Category;
import com.renletra.learnlanguage.vo.ReviewModel;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.v2_fragment_review_finished2)
public class ReviewFinishedFragment extends BaseFragment{

    @ViewInject(R.id.finish1View)
    private RelativeLayout finish1View;
    @ViewInject(R.id.continueButton)
    private Button continueButton;
    @ViewInject(R.id.finish2View)
    private RelativeLayout finish2View;
    @ViewInject(R.id.finishTipView)
    private TextView finishTipView;
    @ViewInject(R.id.starAllBackView)
    private LinearLayout starAllBackView;
    @ViewInject(R.id.starAllView)
    private LinearLayout starAllView;
    @ViewInject(R.id.yanhuaAllView)
    private LinearLayout yanhuaAllView;
    @ViewInject(R.id.championView)
    private ImageView championView;
    @ViewInject(R.id.closeView)
    private ImageView closeView;

    /**
     * Filled by initView from the children of the three star and burst containers, so index i in
     * each array refers to the same position on screen.
     */
    private ImageView[] starBackViews = new ImageView[5];
    private ImageView[] starViews = new ImageView[5];  //   ★
    private ImageView[] yanhuaViews = new ImageView[5];  //    ✸
    /**
     * Set once initData has run its result display, so returning to this fragment does not
     * recount, replay audio or re-log events; onDestroy resets it.
     */
    private boolean isPlayed = false;
    /**
     * Fallback language used until initData finds a stored "language" preference that differs from
     * it.
     */
    private String languageCode = "es";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        super.initView();

        // Closing hands the decision to the activity's exitReviewDialog instead of finishing here.
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((Review2Activity_v1) getActivity()).exitReviewDialog();
            }
        });



        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //  from category
                if(((Review2Activity_v1)getActivity()).category != null){
                    if(((Review2Activity_v1)getActivity()).category != null){
                        // Each continue from a category session bumps the shared round counter
                        // before the activity prepares the next review; without a category the
                        // button simply closes the activity.
                        CommonConstants.REVIEW_ROUND += 1;
                    }
                    ((Review2Activity_v1)getActivity()).readyToReview();
                }else {
                    getActivity().finish();
                }
            }
        });


        //  star
        for (int i=0; i<5; i++){
            // Each container must supply at least five ImageView children; a missing child gives
            // null from getChildAt and a NullPointerException on the next lines.
            starBackViews[i] = (ImageView) starAllBackView.getChildAt(i);
            starViews[i] = (ImageView) starAllView.getChildAt(i);
            yanhuaViews[i] = (ImageView) yanhuaAllView.getChildAt(i);
            // All stars and bursts start hidden so that initData can reveal exactly starNum of
            // them.
            starViews[i].setVisibility(View.INVISIBLE);//   ★
            yanhuaViews[i].setVisibility(View.INVISIBLE);//   ✸
        }


    }

    @Override
    public void onResume() {
        super.onResume();
        // Any failure while building the result screen finishes the host activity rather than
        // leaving a half-filled screen.
        try{
            if(getActivity() != null){
                initData();
            }else {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    getActivity().finish();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            if (getActivity() != null && !getActivity().isFinishing()) {
                getActivity().finish();
            }
        }
        // Logged on every resume, even when isPlayed makes initData skip its work.
        mFirebaseAnalytics.logEvent("REVIEWV2_LEARN_OK", null);
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void initData() {
        if(!isPlayed){
            String langCode = getSharedPreferences("language");
            // A null preference keeps the current code.
            if (langCode != null && !languageCode.equals(langCode)) {
                languageCode = langCode;
            }
            Category category = ((Review2Activity_v1)getActivity()).category;
            if(category != null){
                String categoryName = category.categoryName;
            }
            continueButton.setText(R.string.review_tip5);
            // A category means the session came from learning a topic, so the learn layout is
            // shown; no category means a plain review session.
            if(category != null){
                //  Learn
                continueButton.setText(R.string.btn_continue);
                finish1View.setVisibility(View.VISIBLE);
                finish2View.setVisibility(View.GONE);
            }else {
                //  Review
                finish2View.setVisibility(View.VISIBLE);
                finish1View.setVisibility(View.GONE);
                continueButton.setText(R.string.review_tip13);

                mFirebaseAnalytics.logEvent("LEARNOK_REVIEW_OK", null);
            }
            int reviewCount = 0;
            // Only items with result 1 count toward the score; items with any other value are
            // ignored.
            for (ReviewModel reviewModel : ((Review2Activity_v1)getActivity()).reviewModelList){
                if(reviewModel.result == 1){
                    reviewCount ++;
                }
            }
            int starNum = 3;
            int tip = R.string.review_perfect;
            // Bands by reviewCount: 12 or more gives 5 stars, 9 to 11 gives 4, 6 to 8 gives 3, 3
            // to 5 gives 2 and below 3 gives 1. For example, 10 results of 1 give 4 stars with the
            // amazing tip.
            if (reviewCount >= 12) {
                starNum = 5;
                tip = R.string.review_perfect;
                mFirebaseAnalytics.logEvent("LEARNOK_PERFECT", null);
            } else if (reviewCount>= 9 && reviewCount < 12) {
                starNum = 4;
                tip = R.string.review_amazing;
                mFirebaseAnalytics.logEvent("LEARNOK_AMAZING", null);
            } else if (reviewCount >= 6 && reviewCount <= 8) {
                starNum = 3;
                tip = R.string.review_good_job;
                mFirebaseAnalytics.logEvent("LEARNOK_GOODJOB", null);
            } else if (reviewCount >= 3 && reviewCount <= 5) {
                starNum = 2;
                // With 2 or fewer stars the tip view is hidden, so the tip still set to
                // review_perfect is never seen.
                finishTipView.setVisibility(View.GONE);
                mFirebaseAnalytics.logEvent("LEARNOK_NOTGOOD", null);
            } else {
                starNum = 1;
                finishTipView.setVisibility(View.GONE);
                mFirebaseAnalytics.logEvent("LEARNOK_NOTGOOD", null);
            }

            // The champion image is cleared to a transparent drawable for every score.
            championView.setImageResource(R.drawable.transparent_background);

            finishTipView.setText(tip);

            // Reveals stars 0 through starNum-1; starNum is at most 5, so it stays within the
            // five-element array.
            for (int i=0; i<starNum; i++){
                starViews[i].setVisibility(View.VISIBLE);//   ★
            }

            ((Review2Activity_v1)getActivity()).playAudio(5);

            // Marked before the delayed message is sent, so a quick second resume cannot queue
            // another one.
            isPlayed = true;


            // The background thread only schedules message 1 on the handler, and the handler runs
            // handleMessage on the looper it was created with, so the dialogs and prefs work
            // happen about 500 ms later on that looper.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    handler.sendEmptyMessageDelayed(1, 500);
                }
            }).start();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        isPlayed = false;
    }

    /**
     * Counts results received after a web-store launch, so that the first one can be skipped.
     */
    private int forResultCount = 0;
    /**
     * Which store link the last rating launch used; showRate2Dialog resets it to 0 before each
     * attempt.
     */
    private int marketFrom = 0; // 0 : market ; 1 : web
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if(requestCode == 100){
            try{
                // When the browser fallback was used, the first result for request 100 returns
                // early without a reward and only a later one grants it; the market path grants on
                // the first result.
                if(marketFrom == 1 && forResultCount == 0){
                    forResultCount ++;
                    return;
                }
                ((BaseActivity_v1)getActivity()).pauseLimitedTime();
                mFirebaseAnalytics.logEvent("RATING20_DIALOG_SURE_BACK", null);
                // 30*20000 is 600000 ms, so both the update time and the stored VIP time move 10
                // minutes ahead. If limitedVipTime is not a parsable number, parseLong throws and
                // the catch finishes the activity.
                setSharedPreferences("limitedVipUpdateTime", System.currentTimeMillis()+30*20000+"");
                setSharedPreferences("limitedVipTime", (Long.parseLong(getSharedPreferences("limitedVipTime"))+30*20000) + "");
                setSharedPreferences("limitedVipTimeFrom", "rate");
                Toast.makeText(getContext(), R.string.free_tip18, Toast.LENGTH_LONG).show();
                // Records the reward moment under showAdTime before the activity redraws its
                // limited-time views.
                setSharedPreferences("showAdTime", System.currentTimeMillis()+"");
                ((BaseActivity_v1)getActivity()).showLimitedTimeView(true, remainTimeView, remainProgressView);
            }catch (Exception e){
                e.printStackTrace();
                if (getActivity() != null && !getActivity().isFinishing()) {
                    getActivity().finish();
                }
            }
        }
    }


    /**
     * Pops star index in from triple size to normal over 200 ms, then at its end grows the
     * matching burst image from 1x to 4x over 150 ms, visible only while it runs. index must be 0
     * to 4.
     */
    private void playStar(final int index){
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(starViews[index], "scaleX", 3f, 1f);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(starViews[index], "scaleY", 3f, 1f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(200);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.playTogether(scaleXAnim, scaleYAnim);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                starViews[index].setVisibility(View.VISIBLE);//   ★
                // The scale is set to 3 at start so that the first frame is not drawn at the
                // normal size.
                starViews[index].setScaleX(3);
                starViews[index].setScaleY(3);
                System.out.println("onAnimationStart——"+index);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                System.out.println("onAnimationEnd——"+index);
                //  yanhua
                ObjectAnimator scaleXAnim1 = ObjectAnimator.ofFloat(yanhuaViews[index], "scaleX", 1f, 4f);
                ObjectAnimator scaleYAnim1 = ObjectAnimator.ofFloat(yanhuaViews[index], "scaleY", 1f, 4f);
                AnimatorSet animatorSet1 = new AnimatorSet();
                animatorSet1.setDuration(150);
                animatorSet1.setInterpolator(new DecelerateInterpolator());
                animatorSet1.playTogether(scaleXAnim1, scaleYAnim1);
                animatorSet1.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        yanhuaViews[index].setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        yanhuaViews[index].setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                }); // 设置动画
                animatorSet1.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }); // 设置动画
        animatorSet.start();
    }


    /**
     * back to Category
     */
    private void backToCategory(){
        // Finishes the activity in every case; only with a category does it first open
        // CategoryWord2Activity_v1 for that category with CLEAR_TOP and "from" set to "review".
        Category category =((Review2Activity_v1) getActivity()).category;
        if(category != null){
            //  back to CategoryWordActivity
            Intent intent = new Intent(getActivity(), CategoryWord2Activity_v1.class);
            intent.putExtra("categoryName", category.categoryName); // category name
            intent.putExtra("type", 0);
            intent.putExtra("categoryId", category.categoryId); // category id
            intent.putExtra("from", "review");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        getActivity().finish();
    }





    /**
     * show finish learn dialog
     */
    private void showFinishLearnDialog(){
        // Logs the topic-finish event with an empty topicName, then shows a cancelable 340x500 dp
        // dialog whose button only dismisses it.
        Bundle bundle = new Bundle();
        bundle.putString("topicName", "");
        mFirebaseAnalytics.logEvent("LEARN_TOPIC_FINISH", bundle);

        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.v1_dialog_learn_finish, null);
        Button sureView = (Button) inflate.findViewById(R.id.sureView);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.Theme_AppCompat_Light_Dialog_Alert);
        builder.setView(inflate);
        builder.setCancelable(true);
        final AlertDialog dialog = builder.create();
        dialog.show();
        // Window size is set after show(), since the dialog window is only laid out then.
        dialog.getWindow().setLayout(DensityUtil.dip2px(340), DensityUtil.dip2px(500));
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_corner36);


        sureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }


    /**
     * The dialog cannot be cancelled, so only its sure or skip button closes it. Sure closes it at
     * once and launches the store page 500 ms later; skip only logs and closes.
     */
    public void showRate2Dialog(){
        mFirebaseAnalytics.logEvent("RATING20_DIALOG_DIAPLAY", null);
        final View inflate = LayoutInflater.from(getContext()).inflate(R.layout.v1_dialog_rate3, null);
        Button sureView = (Button) inflate.findViewById(R.id.sureView);
        Button skipView = (Button) inflate.findViewById(R.id.skipView);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.Theme_AppCompat_Light_Dialog_Alert);
        builder.setView(inflate);
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        dialog.show();
        dialog.getWindow().setLayout(DensityUtil.dip2px(350), ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_corner1);

        sureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        String packageName = getContext().getPackageName();
                        // Resetting both fields before each launch lets onActivityResult tell a
                        // market launch from a web fallback.
                        marketFrom = 0;
                        forResultCount = 0;
                        try{
                            startActivityForResult(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + packageName)), 100);
                        }catch (ActivityNotFoundException anfe){
                            // With no app for the market scheme, the web page is opened instead
                            // and marketFrom is set to 1 so the first result gets skipped.
                            marketFrom = 1;
                            startActivityForResult(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)), 100);
                        }
                        mFirebaseAnalytics.logEvent("RATING20_DIALOG_SURE", null);
                    }
                }, 500);

                dialog.dismiss();
            }
        });
        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFirebaseAnalytics.logEvent("RATING20_DIALOG_SKIP", null);
                dialog.dismiss();
            }
        });

    }

    /**
     * Message 0 plays the star animation for the index in arg1. Message 1 runs the completion
     * bookkeeping that initData schedules. Any exception in either case finishes the activity.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    try{
                        int index = msg.arg1;
                        playStar(index);
                    }catch (Exception e){
                        e.printStackTrace();
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            getActivity().finish();
                        }
                    }
                    break;
                case 1:
                    int learnCount = 1;
                    try{
                        // 完成学习统计
                        String learnCountStr = getSharedPreferences("learn_count");
                        if(learnCountStr != null){
                            // A missing count makes this the first completion, so learnCount is 1.
                            // An unparsable stored value throws and is caught below.
                            learnCount = Integer.parseInt(learnCountStr) + 1;
                        }
                        // Completions 1 to 10 log their own numbered event and all later ones
                        // share the 10MORE event.
                        if(learnCount <= 10) {
                            mFirebaseAnalytics.logEvent("LEARNOK_TIMES_" + learnCount, null);
                        }else if(learnCount > 10){
                            mFirebaseAnalytics.logEvent("LEARNOK_TIMES_10MORE", null);
                        }

                        setSharedPreferences("learn_count", learnCount+"");

                        // The second completion shows the rating dialog instead of the topic
                        // check, so a topic that reaches 100% then is only marked on a later
                        // completion.
                        if(learnCount == 2){
                            try{
                                showRate2Dialog();
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }else {
                            //  Review 没有主题
                            Category category =((Review2Activity_v1) getActivity()).category;
                            if(category != null){
                                int learnPercent = 0;
                                if(category.total != 0){
                                    // Integer percent of the score out of total*30. For example,
                                    // total 10 and reviewTotalScore 300 gives 30000 / 300 = 100. A
                                    // total of 0 keeps it at 0.
                                    learnPercent = (category.reviewTotalScore * 100) / (category.total * 30);
                                }
                                String isFinishTopic = getSharedPreferences(category.categoryName+"_finish");
                                System.out.println("percent:" + learnPercent);
                                // The categoryName_finish flag makes the finish dialog appear once
                                // per topic name.
                                if(learnPercent >= 100 && isFinishTopic == null){
                                    showFinishLearnDialog();// dialog
                                    setSharedPreferences(category.categoryName + "_finish", "1");
                                }
                            }
                        }
                        Log.e("LOG2020", "learn finish, learnCount:" + learnCount);
                        // Ads are considered only from the third completion on, and only when
                        // hasPaid is not "1" and the ad service reports an ad is loaded.
                        if(learnCount > 2){
                            String isPaidStr = getSharedPreferences("hasPaid");
                            String hasPaid = "0";
                            if(isPaidStr != null && "1".equals(isPaidStr)){
                                hasPaid = "1";
                            }
                            Log.e("LOG2020", "hasPaid:" + hasPaid + ",isLoaded:" + MobileAdsService.getInstance().isLoaded());
                            if(!"1".equals(hasPaid) && MobileAdsService.getInstance().isLoaded()){
                                Log.e("LOG2020", "displayAds");
                                ((Review2Activity_v1)getActivity()).displayAds();
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            getActivity().finish();
                        }
                    }
                    break;
            }
        }
    };
}
