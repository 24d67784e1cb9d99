/*
 * Pages through a list of words, one fragment per word, with a progress bar that shows the current
 * page, then opens the learning screen after the user confirms the last word. onBaseCreate reads
 * the words and the category name from the intent. initData builds a PreviewItemFragment2 for each
 * word, makes this activity their next-click listener, attaches the adapter, and starts a
 * background check of whether every file of the category exists. The result of that check is kept
 * in mIsCategoryAllWordImageExist and passed on to LearnActivity_v4. The progress value is the
 * 1-based page number, and onNextWord also uses it to decide which page comes next.
 */
package com.renletra.learnlanguage.v4purple.activity.learn;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.renletra.learnlanguage.MyApplication;
import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.v4purple.GlobalSetting;
import com.renletra.learnlanguage.v4purple.activity.learn.fragment.PreviewItemFragment2;
import com.renletra.learnlanguage.v4purple.base.BaseFragmentActivity;
import com.renletra.learnlanguage.v4purple.base.ProgressDlg;
import com.renletra.learnlanguage.v4purple.model.EnumReviewType;
import com.renletra.learnlanguage.v4purple.thirdlib.utils.Utility;
import com.renletra.learnlanguage.v4purple.utils.FirebaseUtils;
import com.renletra.learnlanguage.v4purple.utils.ImageLoadingUtils;
import com.renletra.learnlanguage.v4purple.utils.StringUtils;
import com.renletra.learnlanguage.v4purple.viewmodel.DataViewModel;
import com.renletra.learnlanguage.v4purple.viewmodel.DbLearnViewModel;
import com.renletra.learnlanguage.vo.Word;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.v4_activity_learn_preview2)
public class LearnPreview2Activity_v4 extends BaseFragmentActivity implements PreviewItemFragment2.OnNextClickListener {

    @ViewInject(R.id.vp_words)
    ViewPager vp_words;

    @ViewInject(R.id.pb_progress)
    ProgressBar pb_progress;

    // Member variable
    PreviewItemAdapter mAdapterPreviewItems;
    /**
     * Built once in initData and served by the adapter in order, so list index equals pager
     * position.
     */
    ArrayList<PreviewItemFragment2> mArrayPreviewItems;
    ArrayList<Word> mArrayWords;
    String mszCategoryName;
    /**
     * Set to true only by the background check, and read when navigating to the learning screen.
     */
    boolean mIsCategoryAllWordImageExist = false;
    /**
     * Filled in doInBackground on a worker thread and read afterwards in onMainExecute.
     */
    ArrayList<Word> mArrayCategoryAllWords;

    /**
     * The word list goes into the intent as a Serializable ArrayList and is read back with
     * getSerializableExtra.
     */
    public static void navThis(Context context, ArrayList<Word> arrayWords,String szCategoryName){
        Intent intent = new Intent(context, LearnPreview2Activity_v4.class);
        intent.putExtra("arrayWords",arrayWords);
        intent.putExtra("categoryName",szCategoryName);
        context.startActivity(intent);
    }

    @Override
    public void onBaseCreate() {
        mArrayWords = (ArrayList<Word>) mIntent.getSerializableExtra("arrayWords");
        mszCategoryName = mIntent.getStringExtra("categoryName");
    }

    @Override
    public void initControl() {
        FirebaseUtils.logEvent(mCtx,"20_WORDPREVIEW_DISPLAY");
        FirebaseUtils.logEvent(mCtx,"20_NEW_ABTEST_WORDPREVIEW_B_DISPLAY");
        setBarTitle(getRsString("v4_word_preview"));
        setBarBackImageClose();
        vp_words.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                // Keeps the progress at position + 1, so swiping also updates the page number that
                // onNextWord reads.
                pb_progress.setProgress(position + 1);
            }

            @Override
            public void onPageScrollStateChanged(int state){

            }

        });
    }

    @Override
    public void initData() {
        // The maximum is the word count and the progress starts at 1 for the first page.
        pb_progress.setMax(mArrayWords.size());
        pb_progress.setProgress(1);

        mArrayPreviewItems = new ArrayList<>();
        for(int i = 0; i < mArrayWords.size(); i++){
            // Each fragment gets its word and its index, and reports back through onNextWord.
            mArrayPreviewItems.add(PreviewItemFragment2.newInstance(mArrayWords.get(i), i));
            mArrayPreviewItems.get(i).setNextClickListener(this);
        }
        // With this behavior only the visible fragment is resumed; the other pages are held at
        // STARTED.
        mAdapterPreviewItems = new PreviewItemAdapter(getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        vp_words.setAdapter(mAdapterPreviewItems);
        thread_checkCategoryAllFileIsExist();
        initAdsBanner();
    }

    @Override
    public void onAnimate() {

    }

    @Override
    public void onNextWord(int nIndex) {
        FirebaseUtils.logEvent(mCtx,"20_NEW_ABTEST_WORDPREVIEW_B_TAP_GOT_IT");
        // The progress is the 1-based current page. With 5 words on page 3, the progress is 3, so
        // it becomes 4 and setCurrentItem(3) shows the fourth page. On page 5 the progress equals
        // the size, so the screen finishes and the learning screen opens.
        int currentNo = pb_progress.getProgress();
        if (currentNo == mArrayWords.size()) {
            finish();
            // The learning screen opens only when isNotFastClick returns true; the screen finishes
            // either way.
            if (StringUtils.isNotFastClick()){
                // Passes on the image-exists flag from the background check, together with the
                // fixed strings "B" and "s".
                LearnActivity_v4.navThis(mCtx, mArrayWords, mszCategoryName, EnumReviewType.RT_CATEGORY, mIsCategoryAllWordImageExist,"B","s");
            }
        }else{
            pb_progress.setProgress(currentNo+1);
            vp_words.setCurrentItem(currentNo);
        }

    }

    @Override
    public void onBackClick(View view) {
        // Asks before leaving: OK clears the first-learn flag and finishes, and Cancel only
        // dismisses the dialog.
        new AlertDialog.Builder(this,android.R.style.Theme_Material_Light_Dialog_Alert)
                .setMessage(R.string.content10)
                .setTitle(R.string.content9)
                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        GlobalSetting.isFirstLearn = false;
                        finish();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                }).create().show();
    }

    @Override
    public void onBackPressed() {
        // The hardware back key gets the same confirmation instead of finishing at once.
        new AlertDialog.Builder(this,android.R.style.Theme_Material_Light_Dialog_Alert)
                .setMessage(R.string.content10)
                .setTitle(R.string.content9)
                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        GlobalSetting.isFirstLearn = false;
                        finish();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                }).create().show();
    }


    /**
     * Returns the fragments built in initData rather than creating new ones, and the count is
     * their number.
     */
    class PreviewItemAdapter extends FragmentStatePagerAdapter {

        public PreviewItemAdapter(FragmentManager fm,int behavior) {
            super(fm,behavior);
        }
        @Override
        public Fragment getItem(int position) {
            return mArrayPreviewItems.get(position);
        }
        @Override
        public int getCount() {
            return mArrayPreviewItems.size();
        }
    }

    /**
     * Joins the en field of every word in the category with commas, for example "cat,dog,sun", and
     * drops the trailing comma with substring before the check. A null or empty word list returns
     * null and no check runs.
     */
    private void thread_checkCategoryAllFileIsExist(){
        ProgressDlg.EventsInProgressDlg events = new ProgressDlg.EventsInProgressDlg() {
            @Override
            public Object doInBackground(String... params) {
                String szBigCategoryName = DbLearnViewModel.sharedInstance().getBigCategoryNameByCategory(mszCategoryName);
                mArrayCategoryAllWords = DbLearnViewModel.sharedInstance().allWordsByCategoryName(mszCategoryName);
                StringBuilder studyWords = new StringBuilder();
                if( mArrayCategoryAllWords != null ){
                    if( mArrayCategoryAllWords.size() > 0 ){
                        for(Word w:mArrayCategoryAllWords){
                            studyWords.append(w.en);
                            studyWords.append(",");
                        }
                    }
                }
                if( studyWords.length() > 0 ) {
                    return DataViewModel.sharedInstance().checkCategoryAllFileIsExist(szBigCategoryName, mszCategoryName,studyWords.substring(0,studyWords.length()-1));
                }
                return null;
            }
            @Override
            public void onMainExecute(Object result) {
                // When the check succeeds, it sets the flag and preloads each word's image through
                // Glide with DiskCacheStrategy.ALL, so later screens can load the images from
                // cache.
                if( Utility.getSafeBoolean(result)){
                    mIsCategoryAllWordImageExist = true;
                    for(Word w : mArrayCategoryAllWords){
                        Glide.with(MyApplication.getContext())
                                .load(ImageLoadingUtils.getWordImageUrl(w))
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .preload();
                    }
                }
            }
        };
        mProgressDlg.showDialog(events, false);
    }

}
