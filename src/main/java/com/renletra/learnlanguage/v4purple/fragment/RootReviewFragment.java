/*
 * Drives the review tab. Two cards open the learned-word and favorite lists, and six practice
 * cards each start a LearnActivity_v4 session over learned words drawn from DbLearnViewModel. The
 * six practice cards share one listener that picks the mode by view id, queries words for an
 * experience type (listen, voice or default), and navigates only if hasReviewWords finds at least
 * one. refreshInterfaceData recomputes every counter and strips the VIP badge from each practice
 * card. It runs on resume, on unhide and through onRefreshInterface, so the numbers reflect
 * progress made in other screens.
 */
package com.renletra.learnlanguage.v4purple.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.common.StringUtil;
import com.renletra.learnlanguage.service.DBService;
import com.renletra.learnlanguage.v4purple.activity.WordsListActivity_v4;
import com.renletra.learnlanguage.v4purple.activity.learn.LearnActivity_v4;
import com.renletra.learnlanguage.v4purple.model.EnumCategoryListType;
import com.renletra.learnlanguage.v4purple.model.EnumExperienceType;
import com.renletra.learnlanguage.v4purple.model.EnumReviewType;
import com.renletra.learnlanguage.v4purple.thirdlib.rclayout.RCRelativeLayout;
import com.renletra.learnlanguage.v4purple.thirdlib.utils.Utility;
import com.renletra.learnlanguage.v4purple.utils.FirebaseUtils;
import com.renletra.learnlanguage.v4purple.viewmodel.DbLearnViewModel;
import com.renletra.learnlanguage.vo.Word;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.v4_fragment_root_review)
public class RootReviewFragment extends RootBaseFragment {

    @Override
    public void onRefreshInterface() {
        refreshInterfaceData();
    }

    @ViewInject(R.id.rl_top)
    RelativeLayout rlTop;
    @ViewInject(R.id.rl_learned_words)
    RCRelativeLayout rl_learned_words;
    @ViewInject(R.id.rl_favor)
    RCRelativeLayout rl_favor;
    @ViewInject(R.id.tv_learned_words)
    TextView tv_learned_words;
    @ViewInject(R.id.tv_learned_words_count)
    TextView tv_learned_words_count;
    @ViewInject(R.id.tv_favor)
    TextView tv_favor;
    @ViewInject(R.id.tv_favor_count)
    TextView tv_favor_count;

    @ViewInject(R.id.tv_quickly_review)
    TextView tv_quickly_review;


    @ViewInject(R.id.tv_special_practice)
    TextView tv_special_practice;
    @ViewInject(R.id.tv_quick_test)
    TextView tv_quick_test;
    @ViewInject(R.id.tv_listen_practice)
    TextView tv_listen_practice;
    @ViewInject(R.id.tv_quick_spell)
    TextView tv_quick_spell;
    @ViewInject(R.id.tv_self_test)
    TextView tv_self_test;
    @ViewInject(R.id.tv_speak_practice_count)
    TextView tv_speak_practice_count;
    @ViewInject(R.id.rl_quick_test)
    RelativeLayout rl_quick_test;
    @ViewInject(R.id.rl_self_test)
    RelativeLayout rl_self_test;
    @ViewInject(R.id.rl_listening_practice)
    RelativeLayout rl_listening_practice;
    @ViewInject(R.id.rl_speak_practice)
    RelativeLayout rl_speak_practice;
    @ViewInject(R.id.tv_full_spell)
    TextView tv_full_spell;
    @ViewInject(R.id.rl_quick_spell)
    RelativeLayout rl_quick_spell;
    @ViewInject(R.id.rl_full_spell)
    RelativeLayout rl_full_spell;
    @ViewInject(R.id.tv_quick_spell_count)
    TextView tv_quick_spell_count;
    @ViewInject(R.id.tv_full_spell_count)
    TextView tv_full_spell_count;
    @ViewInject(R.id.tv_listen_practice_count)
    TextView tv_listen_practice_count;

    @Override
    public View setView(LayoutInflater inflater) {
        return x.view().inject(this, inflater, null);
    }

    @Override
    public void initControl(View view) {
        rlTop.setBackgroundColor(mCtx.getResources().getColor(R.color.home_ab_test_main_color));
        FirebaseUtils.logEvent(mCtx, "20_HOME_REVIEWTAB");

        // The learned-words and favorites cards open the same list activity and differ only in the
        // EnumCategoryListType passed.
        rl_learned_words.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseUtils.logEvent(mCtx, "20_REVIEW_LEARNWORDS");
                WordsListActivity_v4.navThis(mCtx, EnumCategoryListType.CATEGORY_LEARNED_WORDS);
            }
        });
        rl_favor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseUtils.logEvent(mCtx, "20_REVIEW_WORDINFO");
                WordsListActivity_v4.navThis(mCtx, EnumCategoryListType.CATEGORY_FAVOR_LIST);
            }
        });

        // Each call makes a separate listener instance, but all of them behave alike because the
        // branch is chosen from the clicked view's id.
        rl_quick_test.setOnClickListener(rc_reviewitem_onClicked());
        rl_self_test.setOnClickListener(rc_reviewitem_onClicked());
        rl_listening_practice.setOnClickListener(rc_reviewitem_onClicked());
        rl_speak_practice.setOnClickListener(rc_reviewitem_onClicked());
        rl_quick_spell.setOnClickListener(rc_reviewitem_onClicked());
        rl_full_spell.setOnClickListener(rc_reviewitem_onClicked());
    }

    private View.OnClickListener rc_reviewitem_onClicked(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The branches differ only in the analytics events, the experience type used to
                // load words and the review type passed on. A click from any other id does
                // nothing.
                if(view.getId() == R.id.rl_quick_test) {
                    FirebaseUtils.logEvent(mCtx, "20_REVIEW_FASTTEST_TAP");

                    // Quick test, self test, quick spell and full spell all use the EXP_DEFAULT
                    // word pool. Listening uses EXP_LISTEN and speaking uses EXP_VOICE.
                    ArrayList<Word> words = DbLearnViewModel.sharedInstance().arrayReviewLearnedWords(EnumExperienceType.EXP_DEFAULT);
                    if (hasReviewWords(words)) {
                        LearnActivity_v4.navThis(mCtx, words, "", EnumReviewType.RT_REVIEW_QUICK);
                    }
                }else if(view.getId() == R.id.rl_self_test){
                    // Unlike the other five cards, self test logs no tap event.
                    ArrayList<Word> words = DbLearnViewModel.sharedInstance().arrayReviewLearnedWords(EnumExperienceType.EXP_DEFAULT);
                    if (hasReviewWords(words)) {
                        LearnActivity_v4.navThis(mCtx, words, "", EnumReviewType.RT_REVIEW_SELF_TEST);
                    }
                }else if(view.getId() == R.id.rl_listening_practice){
                    FirebaseUtils.logEvent(mCtx, "20_REVIEW_LISTENTEST_TAP");

                    ArrayList<Word> words = DbLearnViewModel.sharedInstance().arrayReviewLearnedWords(EnumExperienceType.EXP_LISTEN);
                    if (hasReviewWords(words)) {
                        LearnActivity_v4.navThis(mCtx, words, "", EnumReviewType.RT_REVIEW_HEARING_EXECRISE);

                        // The START event is logged only after navigation was requested, so a tap
                        // that found no words logs TAP without START.
                        FirebaseUtils.logEvent(mCtx, "20_REVIEW_LISTENTEST_START");
                    }
                }else if(view.getId() == R.id.rl_speak_practice){
                    FirebaseUtils.logEvent(mCtx, "20_REVIEW_SPEAKTEST_TAP");

                    ArrayList<Word> words = DbLearnViewModel.sharedInstance().arrayReviewLearnedWords(EnumExperienceType.EXP_VOICE);
                    if (hasReviewWords(words)) {
                        LearnActivity_v4.navThis(mCtx, words, "", EnumReviewType.RT_REVIEW_VOICE_EXERCISE);

                        FirebaseUtils.logEvent(mCtx, "20_REVIEW_SPEAKTEST_START");
                    }
                }else if(view.getId() == R.id.rl_quick_spell){
                    FirebaseUtils.logEvent(mCtx, "20_REVIEW_FASTSPELL_TAP");

                    ArrayList<Word> words = DbLearnViewModel.sharedInstance().arrayReviewLearnedWords(EnumExperienceType.EXP_DEFAULT);
                    if (hasReviewWords(words)) {
                        LearnActivity_v4.navThis(mCtx, words, "", EnumReviewType.RT_REVIEW_QUICK_SPELL);

                        FirebaseUtils.logEvent(mCtx, "20_REVIEW_FASTSPELL_START");
                    }
                }else if(view.getId() == R.id.rl_full_spell){
                    FirebaseUtils.logEvent(mCtx, "20_REVIEW_FULLSPELL_TAP");

                    ArrayList<Word> words = DbLearnViewModel.sharedInstance().arrayReviewLearnedWords(EnumExperienceType.EXP_DEFAULT);
                    if (hasReviewWords(words)) {
                        LearnActivity_v4.navThis(mCtx, words, "", EnumReviewType.RT_REVIEW_ALL_SPELL);

                        FirebaseUtils.logEvent(mCtx, "20_REVIEW_FULLSPELL_START");
                    }
                }
            }
        };
    }

    /**
     * Left empty: all the tab's data is loaded in refreshInterfaceData from onResume and
     * onHiddenChanged.
     */
    @Override
    public void initData(View view) {

    }

    @Override
    public void onResume() {
        super.onResume();
        refreshInterfaceData();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) {
            refreshInterfaceData();
        }
    }

    private boolean hasReviewWords(ArrayList<Word> words){
        // With an empty list, the user gets an error toast from the "no_words_yet" string and the
        // caller skips navigation.
        if (words.size() == 0) {
            Utility.toastMakeError(mCtx, getRsString("no_words_yet"));
            return false;
        }

        return true;
    }

    private void refreshInterfaceData() {

        // The learned-word count is read once and used both as the learned label and as the
        // denominator of the three practice ratios.
        int learnedWordsCount =  DbLearnViewModel.sharedInstance().learnedWordsCount();


        // Each counter text is set only when its view reference is non-null.
        if (tv_learned_words_count != null) {
            tv_learned_words_count.setText(String.format("%d %s", learnedWordsCount, StringUtil.getRsString(mCtx, "words")));
        }
        if (tv_favor_count != null) {
            tv_favor_count.setText(String.format("%d %s", DBService.getInstance().getFavorCount(), StringUtil.getRsString(mCtx, "words")));
        }

        // The listen card shows the count returned for EXP_LISTEN over the learned total. For
        // example, 12 and 40 display as "12/40".
        int listenCount = DbLearnViewModel.sharedInstance().newReviewExperienceBig20Count(EnumExperienceType.EXP_LISTEN);
        if (tv_listen_practice_count != null) {
            tv_listen_practice_count.setText(String.format("%d/%d", listenCount,  learnedWordsCount));
        }

        int voiceCount = DbLearnViewModel.sharedInstance().newReviewExperienceBig20Count(EnumExperienceType.EXP_VOICE);
        if (tv_speak_practice_count != null) {
            tv_speak_practice_count.setText(String.format("%d/%d", voiceCount,  learnedWordsCount));
        }

        // One EXP_DEFAULT count feeds both spelling cards, so quick spell and full spell always
        // show the same ratio.
        int experienceCount = DbLearnViewModel.sharedInstance().newReviewExperienceBig20Count(EnumExperienceType.EXP_DEFAULT);
        if (tv_quick_spell_count != null) {
            tv_quick_spell_count.setText(String.format("%d/%d", experienceCount,  learnedWordsCount));
        }

        if (tv_full_spell_count != null) {
            tv_full_spell_count.setText(String.format("%d/%d", experienceCount,  learnedWordsCount));
        }

        // Runs for all six practice cards with no null check. Unlike the counters, each card must
        // already be bound.
        setVipHidden(rl_quick_test);
        setVipHidden(rl_self_test);
        setVipHidden(rl_listening_practice);
        setVipHidden(rl_speak_practice);
        setVipHidden(rl_quick_spell);
        setVipHidden(rl_full_spell);
    }

    /**
     * Finds the card's child tagged "container" and sets its right margin to 0, then hides the
     * child tagged "vip". No VIP check is made here. Each card must contain both tags, and the
     * container must be an RCRelativeLayout with RelativeLayout params, or the casts and lookups
     * fail.
     */
    private void setVipHidden(RelativeLayout rc_item){
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)((RCRelativeLayout) rc_item.findViewWithTag("container")).getLayoutParams();
        layoutParams.rightMargin = 0;
        ((ImageView) rc_item.findViewWithTag("vip")).setVisibility(View.GONE);
    }
}
