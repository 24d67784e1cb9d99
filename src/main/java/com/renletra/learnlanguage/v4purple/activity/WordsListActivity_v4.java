/*
 * Shows one list of words chosen by an enum passed in the launching intent: learned words,
 * favourite words, or all words of one named category. navThis puts the enum ordinal (and
 * optionally a category name) into the intent, onBaseCreate reads them back, and initControl and
 * initData depend on those two fields to pick the title, the data source and whether a timer runs.
 * initControl prepares the RecyclerView and, for category lists only, a one-second counter.
 * initData fills the adapter, shows the empty-state view when there are no words, and opens the
 * word detail screen on a tap. For category lists, onStop adds the counted seconds to stored
 * totals and logs an event built from their ratio.
 */
package com.renletra.learnlanguage.v4purple.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.common.StringUtil;
import com.renletra.learnlanguage.v4purple.adapter.WordsListAdapter;
import com.renletra.learnlanguage.v4purple.base.BaseFragmentActivity;
import com.renletra.learnlanguage.v4purple.itemspace.SpaceItemDecoration;
import com.renletra.learnlanguage.v4purple.model.EnumCategoryListType;
import com.renletra.learnlanguage.v4purple.thirdlib.utils.Utility;
import com.renletra.learnlanguage.v4purple.utils.FirebaseUtils;
import com.renletra.learnlanguage.v4purple.utils.SharedPreferencesUtils;
import com.renletra.learnlanguage.v4purple.utils.StringUtils;
import com.renletra.learnlanguage.v4purple.utils.ViewUtils;
import com.renletra.learnlanguage.v4purple.viewmodel.DbLearnViewModel;
import com.renletra.learnlanguage.vo.Word;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.v4_activity_wordslist)
public class WordsListActivity_v4 extends BaseFragmentActivity {
    @ViewInject(R.id.recycleWordsList)
    RecyclerView            recycleWordsList;
    @ViewInject(R.id.ll_not_words)
    LinearLayout            ll_not_words;

    private EnumCategoryListType    mCategoryListType;
    private String                  szCategory;
    ArrayList<Word>                 mArrayDatas;

    WordsListAdapter                mAdapterWordsList;

    /**
     * Created only in initControl for CATEGORY_WORDS_LIST and null for the other list types, which
     * is why onStop and onDestroy touch tipHandler and runnable only inside that branch.
     */
    private Handler         tipHandler = null;
    private Runnable        runnable = null;
    /**
     * Seconds counted while a category list is open; the runnable adds one per tick and onStop
     * resets it to 0.
     */
    private int             loadingTime = 0;

    /**
     * The enum is sent as its ordinal and rebuilt in onBaseCreate with values()[nIndex], so sender
     * and receiver depend on the same constant order; this variant sets no categoryName, so
     * szCategory stays null.
     */
    public static void navThis(Context context,EnumCategoryListType enumCategoryListType) {
        Intent intent=new Intent(context, WordsListActivity_v4.class);
        intent.putExtra("experienceType",enumCategoryListType.ordinal());
        context.startActivity(intent);
    }

    /**
     * The intent is built and started inside onAdsBefore of ViewUtils.showFullAdsAndNav;
     * onAdsAfter does nothing, so navigation happens only through the first callback.
     */
    public static void navThis(Context context, EnumCategoryListType enumCategoryListType, String categoryName) {
        ViewUtils.showFullAdsAndNav(context, new ViewUtils.IOnAdsBeforeCallback() {
            @Override
            public void onAdsBefore() {
                Intent intent=new Intent(context, WordsListActivity_v4.class);
                intent.putExtra("experienceType",enumCategoryListType.ordinal());
                intent.putExtra("categoryName",categoryName);
                context.startActivity(intent);
            }

            @Override
            public void onAdsAfter() {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mCategoryListType == EnumCategoryListType.CATEGORY_WORDS_LIST){
            // A visit is recorded only after at least two ticks, roughly two seconds on screen;
            // shorter visits add nothing to the stored totals.
            if (loadingTime > 1) {
                SharedPreferencesUtils.setPlanBInitTimes(mCtx);
                SharedPreferencesUtils.setWordListTimes( mCtx, SharedPreferencesUtils.getWordLisTimes(mCtx) + loadingTime);
            }
            if (SharedPreferencesUtils.getWordLisTimes(mCtx) > 0 && SharedPreferencesUtils.getPlanBInitTimes(mCtx) > 0){
                // Integer division of the stored word-list seconds by the stored setPlanBInitTimes
                // count, both checked above to be positive so there is no division by zero; for
                // example 95 and 10 give 9 and the event name ends in _9.
                int nTimes = SharedPreferencesUtils.getWordLisTimes(mCtx) / SharedPreferencesUtils.getPlanBInitTimes(mCtx);
                FirebaseUtils.logEvent(mCtx, "20_HOME_WORDLIST_TIME_"+nTimes);
            }
            // Removing the pending tick stops the self-reposting runnable, so the counter does not
            // keep growing while the screen is stopped.
            tipHandler.removeCallbacks(runnable);
            loadingTime = 0;
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Returns early unless the stored word-list version string equals "2"; only then are the
        // timer and counter cleared here.
        if (!SharedPreferencesUtils.getWordListVersion(mCtx).equals("2")){
            return;
        }

        if (mCategoryListType == EnumCategoryListType.CATEGORY_WORDS_LIST){
            tipHandler.removeCallbacks(runnable);
            loadingTime = 0;
        }
    }

    @Override
    public void onBaseCreate(){
        // A missing extra defaults to 0, which selects the first enum constant.
        int nIndex = mIntent.getIntExtra("experienceType", 0);
        // szCategory is only assigned for a non-empty name; otherwise it keeps its previous value,
        // null on a fresh activity.
        if (!StringUtil.isEmpty(mIntent.getStringExtra("categoryName"))){
            szCategory = mIntent.getStringExtra("categoryName");
        }
        mCategoryListType = EnumCategoryListType.values()[nIndex];
    }

    @Override
    public void initControl(){
        setBarBackImage(R.drawable.v4_back_bgwhite_blue);

        if (mCategoryListType == EnumCategoryListType.CATEGORY_WORDS_LIST){
            loadingTime = 0;
            tipHandler = new Handler();
            // counts the seconds spent on this list
            runnable = new Runnable() {
                @Override
                public void run() {
                    loadingTime ++;
                    tipHandler.postDelayed(this, 1*1000);
                }
            };
            tipHandler.postDelayed(runnable, 1*1000);
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mCtx);
        recycleWordsList.setLayoutManager(linearLayoutManager);
        // Spacing between rows is 12 dp converted to pixels for the current screen density.
        recycleWordsList.addItemDecoration(new SpaceItemDecoration(Utility.dip2px(mCtx, 12)));
    }


    @Override
    public void onAnimate(){

    }

    @Override
    public void initData(){
        // Enum values other than these three leave mArrayDatas unassigned.
        if (mCategoryListType == EnumCategoryListType.CATEGORY_LEARNED_WORDS) {
            setBarTitle(getRsString("user_tip1"));
            mArrayDatas = DbLearnViewModel.sharedInstance().arrayLearnedWords();
        }
        else if (mCategoryListType == EnumCategoryListType.CATEGORY_FAVOR_LIST) {
            setBarTitle(getRsString("tip_review2"));
            mArrayDatas = DbLearnViewModel.sharedInstance().arrayFavorWords();
        }
        else if (mCategoryListType == EnumCategoryListType.CATEGORY_WORDS_LIST) {
            // The title string resource key is the category name with "Caregory_" in front of it.
            setBarTitle(StringUtil.getRsString(mCtx, "Caregory_" + szCategory));
            mArrayDatas = DbLearnViewModel.sharedInstance().allWordsByCategoryName(szCategory);
        }

        if (mArrayDatas != null && mArrayDatas.size() > 0) {
            // Background colours are assigned only when there is at least one word to colour.
            DbLearnViewModel.sharedInstance().setWordItemBackgroundColor(mCtx, mArrayDatas);
        }

        if (mArrayDatas.size() == 0){
            // With no words the empty-state layout is shown; otherwise it becomes INVISIBLE, which
            // hides it but keeps its layout space.
            ll_not_words.setVisibility(View.VISIBLE);
        }
        else{
            ll_not_words.setVisibility(View.INVISIBLE);
        }

        mAdapterWordsList = new WordsListAdapter(mCtx, mArrayDatas);
        recycleWordsList.setAdapter(mAdapterWordsList);
        mAdapterWordsList.setOnItemClicked(new WordsListAdapter.IOnItemClickedCallback() {
            @Override
            public void onItemClicked(Word word) {
                // StringUtils.isNotFastClick filters rapid repeated taps so a double tap does not
                // open the detail screen twice.
                if (StringUtils.isNotFastClick()){
                    // The A/B test tap event is logged only for category lists when the stored
                    // word-list version is "2".
                    if (SharedPreferencesUtils.getWordListVersion(mCtx).equals("2") && mCategoryListType == EnumCategoryListType.CATEGORY_WORDS_LIST) {
                        FirebaseUtils.logEvent(mCtx,"20_NEW_ABTEST_WORDLIST_B_WORDLIST_WORD_TAP");
                    }
                    WordDetailActivity_v4.navThis(mCtx, word);
                }
            }
        });
    }
}
