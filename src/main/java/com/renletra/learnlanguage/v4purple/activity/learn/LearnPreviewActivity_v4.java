/*
 * Shows a swipeable preview of a list of words, one fragment per word, before the learning screen
 * opens. The words, category name and big category name come in as intent extras and are read in
 * onBaseCreate. initData uses them to build the pager, and initControl wires the pager and the
 * continue button. The progress bar doubles as the 1-based current-page counter: page selection
 * writes it, and the continue button reads it to either advance one page or, on the last word,
 * close and open LearnActivity_v4. A background check under a progress dialog decides whether
 * every image of the category exists, sets a flag that is handed on, and preloads those images.
 */
package com.renletra.learnlanguage.v4purple.activity.learn;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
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
import com.renletra.learnlanguage.v4purple.activity.learn.fragment.PreviewItemFragment;
import com.renletra.learnlanguage.v4purple.base.BaseFragmentActivity;
import com.renletra.learnlanguage.v4purple.base.ProgressDlg;
import com.renletra.learnlanguage.v4purple.model.EnumReviewType;
import com.renletra.learnlanguage.v4purple.thirdlib.utils.Utility;
import com.renletra.learnlanguage.v4purple.utils.FirebaseUtils;
import com.renletra.learnlanguage.v4purple.utils.ImageLoadingUtils;
import com.renletra.learnlanguage.v4purple.utils.SharedPreferencesUtils;
import com.renletra.learnlanguage.v4purple.utils.StringUtils;
import com.renletra.learnlanguage.v4purple.viewmodel.DataViewModel;
import com.renletra.learnlanguage.v4purple.viewmodel.DbLearnViewModel;
import com.renletra.learnlanguage.vo.Word;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.v4_activity_learn_preview)
public class LearnPreviewActivity_v4 extends BaseFragmentActivity {

    @ViewInject(R.id.btn_continue)      Button      btn_continue;

    /**
     * Max is the number of words and the value is the 1-based index of the shown page, so the
     * continue logic depends on both staying in step with the pager.
     */
    @ViewInject(R.id.pb_progress)       ProgressBar pb_progress;

    @ViewInject(R.id.vp_words)          ViewPager   vp_words;

    /**
     * Words to preview, read from the intent and passed on unchanged to LearnActivity_v4.
     */
    ArrayList<Word>             mArrayWords;
    String                      mszCategoryName;
    /**
     * Stays null when the extra is absent; the value "first_learn" adds an extra analytics event.
     */
    private String              mBigCategoryName;
    /**
     * Every word of the category, not only the previewed ones, loaded in the background to build
     * the image check and to preload images.
     */
    ArrayList<Word>             mArrayCategoryAllWords;
    /**
     * Set to true only after the background check succeeds, so a user who continues before it
     * finishes passes false.
     */
    boolean                     mIsCategoryAllWordImageExist = false;

    /**
     * Fragments are all created up front, one per word, and the adapter only hands them out by
     * index.
     */
    ArrayList<PreviewItemFragment>  mArrayPreviewItems;
    PreviewItemAdapter              mAdapterPreviewItems;

    /**
     * The list travels as a Serializable extra, so every Word in it must be serializable for the
     * intent to carry it.
     */
    public static void navThis(Context ctx, ArrayList<Word> arrayWords, String szCategoryName, String bigCategoryName) {
        Intent i = new Intent(ctx, LearnPreviewActivity_v4.class);
        i.putExtra("arrayWords", arrayWords);
        i.putExtra("categoryName", szCategoryName);
        i.putExtra("bigCategoryName", bigCategoryName);

        ctx.startActivity(i);
    }

    @Override
    public void onBaseCreate() {
        // Unchecked cast of the list that navThis stored under the same key.
        mArrayWords = (ArrayList<Word>) mIntent.getSerializableExtra("arrayWords");
        mszCategoryName = mIntent.getStringExtra("categoryName");
        if (mIntent.getStringExtra("bigCategoryName") != null) {
            mBigCategoryName = mIntent.getStringExtra("bigCategoryName");
        }
    }

    @Override
    public void initControl() {
        FirebaseUtils.logEvent(mCtx, "20_WORDPREVIEW_DISPLAY");
        // The isEmpty test comes first so equals is never called on a null name.
        if (!StringUtils.isEmpty(mBigCategoryName) && mBigCategoryName.equals("first_learn")) {
            FirebaseUtils.logEvent(mCtx, "20_NEW_STAGE_WORDPREVIEW_DISPLAY");
        }

        // The stored answer version picks the A/B/C variant event for values "2", "3" and "4"; any
        // other value logs nothing.
        if (SharedPreferencesUtils.getAnswerResultVersion(this).equals("2")) {
            FirebaseUtils.logEvent(this, "20_ABT_ANSWER_A_WORDPREVIEW");
        } else if (SharedPreferencesUtils.getAnswerResultVersion(this).equals("3")) {
            FirebaseUtils.logEvent(this, "20_ABT_ANSWER_B_WORDPREVIEW");
        } else if (SharedPreferencesUtils.getAnswerResultVersion(this).equals("4")) {
            FirebaseUtils.logEvent(this, "20_ABT_ANSWER_C_WORDPREVIEW");
        }
        setBarTitle(getRsString("v4_word_preview"));
        setBarBackImageClose();

        vp_words.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Pager positions are 0-based and the progress is 1-based, e.g. swiping to
                // position 2 shows progress 3.
                pb_progress.setProgress(position + 1);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        btn_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FirebaseUtils.logEvent(mCtx, "20_NEW_ABTEST_WORDPREVIEW_A_TAP_GOT_IT");
                // Read as the 1-based number of the page currently shown.
                int nProgress = pb_progress.getProgress();

                // With 5 words, progress 5 means the last page is shown, so this screen closes and
                // learning starts.
                if (nProgress == mArrayWords.size()) {
                    // finish() runs before the click check, so when that check fails the screen
                    // closes without opening the learning screen.
                    finish();
                    if (StringUtils.isNotFastClick()) {
                        LearnActivity_v4.navThis(mCtx, mArrayWords, mszCategoryName, EnumReviewType.RT_CATEGORY, mIsCategoryAllWordImageExist, "A", mBigCategoryName);
                    }
                }
                else {
                    // nProgress, as a 0-based index, is the next page, e.g. progress 2 (page 1)
                    // moves to page 2 and progress 3; onPageSelected then sets the same value
                    // again.
                    pb_progress.setProgress(nProgress + 1);
                    vp_words.setCurrentItem(nProgress);
                }
            }
        });
    }

    @Override
    public void initData() {
        // With an empty list the max is 0, ProgressBar clamps the value to 0, and the first tap on
        // continue equals the size and finishes.
        pb_progress.setMax(mArrayWords.size());
        // The page listener fires only on page changes, so the value for the first page is set
        // here.
        pb_progress.setProgress(1);

        mArrayPreviewItems = new ArrayList<>();
        // Only the visible fragment is resumed; the others stay at most started.
        mAdapterPreviewItems = new PreviewItemAdapter(getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        // Fragments are added before setAdapter so getCount sees the full list when the pager
        // attaches.
        for (Word word : mArrayWords) {
            PreviewItemFragment fragment = PreviewItemFragment.newInstance(word);
            mArrayPreviewItems.add(fragment);
        }

        vp_words.setAdapter(mAdapterPreviewItems);

        thread_checkCategoryAllFileIsExist();

        initAdsBanner(true, 1000);
    }

    @Override
    public void onAnimate() {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Same confirm dialog as the system back button: OK clears GlobalSetting.isFirstLearn and
     * closes, Cancel keeps the screen.
     */
    @Override
    public void onBackClick(View view) {
        new AlertDialog.Builder(this,
                android.R.style.Theme_Material_Light_Dialog_Alert)
                .setMessage(R.string.content10)
                .setTitle(R.string.content9)
                .setPositiveButton(getResources().getString(R.string.ok),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                GlobalSetting.isFirstLearn = false;
                                finish();
                            }
                        })
                .setNegativeButton(getResources().getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.cancel();
                            }
                        }).create().show();
    }

    /**
     * super is not called, so the system back button leaves this screen only through the dialog's
     * OK.
     */
    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(this,
                android.R.style.Theme_Material_Light_Dialog_Alert)
                .setMessage(R.string.content10)
                .setTitle(R.string.content9)
                .setPositiveButton(getResources().getString(R.string.ok),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                GlobalSetting.isFirstLearn = false;
                                finish();
                            }
                        })
                .setNegativeButton(getResources().getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.cancel();
                            }
                        }).create().show();
    }

    /**
     * getItem returns the prebuilt fragment for each index instead of creating one; off-screen
     * pages may have their state saved and restored by the base adapter.
     */
    class PreviewItemAdapter extends FragmentStatePagerAdapter {
        public PreviewItemAdapter(FragmentManager fm, int behavior) {
            super(fm, behavior);
        }

        @Override
        public Fragment getItem(int i) {
            return mArrayPreviewItems.get(i);
        }

        @Override
        public int getCount() {
            return mArrayPreviewItems.size();
        }
    }

    /**
     * The background step joins the English form of every category word with commas and asks
     * DataViewModel whether all files exist, and the main-thread step acts on the answer.
     */
    private void thread_checkCategoryAllFileIsExist() {
        mProgressDlg.showDialog(new ProgressDlg.EventsInProgressDlg() {
            @Override
            public Object doInBackground(String... strings) {
                String bigCategoryName = DbLearnViewModel.sharedInstance().getBigCategoryNameByCategory(mszCategoryName);
                mArrayCategoryAllWords = DbLearnViewModel.sharedInstance().allWordsByCategoryName(mszCategoryName);
                StringBuilder sbWords = new StringBuilder();
                // A null or empty category leaves the builder empty, which leads to the null
                // result below.
                if (mArrayCategoryAllWords != null && mArrayCategoryAllWords.size() > 0) {
                    for (Word aiWord : mArrayCategoryAllWords) {
                        sbWords.append(aiWord.en);
                        sbWords.append(",");
                    }
                }

                if (sbWords.length() > 0) {
                    // The substring drops the trailing comma, e.g. "cat,dog," becomes "cat,dog".
                    return DataViewModel.sharedInstance().checkCategoryAllFileIsExist(bigCategoryName, mszCategoryName, sbWords.substring(0, sbWords.length() - 1));
                }

                return null;
            }

            @Override
            public void onMainExecute(Object o) {
                // Only a result that Utility.getSafeBoolean reads as true sets the flag and starts
                // preloading.
                if (Utility.getSafeBoolean(o)) {
                    mIsCategoryAllWordImageExist = true;

                    if (mArrayCategoryAllWords != null && mArrayCategoryAllWords.size() > 0) {
                        for (Word aiWord : mArrayCategoryAllWords) {
                            // The application context keeps the preload from being tied to this
                            // activity, and DiskCacheStrategy.ALL stores both the source and
                            // transformed images for later screens.
                            Glide.with(MyApplication.getContext())
                                    .load(ImageLoadingUtils.getWordImageUrl(aiWord))
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .preload();
                        }
                    }
                }
            }
        }, false);
    }
}
