/*
 * Shows one vocabulary word as a preview page: its image, its meaning in the learner's own
 * language and its study-language form, plus a second row for a gendered spelling when the study
 * language marks gender. The Word arrives in the argument bundle, and initControl must run before
 * initData because it sets mWord and every view field. Each speaker tap asks AmazonPollyService to
 * voice some text, and the callbacks post message codes to mHander, which swaps that icon between
 * an animation and a still image. On resume the word is also spoken once, with no icon change,
 * when the inherited isFirstShow flag is true.
 */
package com.renletra.learnlanguage.v4purple.activity.learn.fragment;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.service.AmazonPollyService;
import com.renletra.learnlanguage.service.ISpeakCallback;
import com.renletra.learnlanguage.v4purple.GlobalSetting;
import com.renletra.learnlanguage.v4purple.base.BaseFragment;
import com.renletra.learnlanguage.v4purple.model.LanguageModel;
import com.renletra.learnlanguage.v4purple.thirdlib.rclayout.RCImageView;
import com.renletra.learnlanguage.v4purple.utils.ImageLoadingUtils;
import com.renletra.learnlanguage.v4purple.utils.StringUtils;
import com.renletra.learnlanguage.vo.Word;

public class PreviewItemFragment extends BaseFragment {

    /**
     * Null until initControl reads it from the arguments, which is why play() checks it before
     * speaking.
     */
    private Word mWord;

    RCImageView img_word;
    TextView    tv_self_language;
    TextView    tv_study_words;
    ImageView   img_speak;

    LinearLayout ll_female;
    TextView     tv_female_word;
    ImageView    img_speak_1;

    private AmazonPollyService amazonPollyService;

    public static PreviewItemFragment newInstance(final Word word) {
        final PreviewItemFragment fragement = new PreviewItemFragment();

        // The key "word" must match the one initControl reads back.
        final Bundle bundle = new Bundle();
        bundle.putSerializable("word", word);
        fragement.setArguments(bundle);

        return fragement;
    }

    @Override
    public View setView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.v4_fragment_item_learn_preview, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isFirstShow) {
            play();
        }
    }

    @Override
    public void initControl(View view) {
        amazonPollyService = AmazonPollyService.getInstance(mCtx);
        // Assumes the fragment was built through newInstance, since otherwise there is no argument
        // bundle to read.
        mWord = (Word) getArguments().getSerializable("word");

        img_word = (RCImageView) view.findViewById(R.id.img_word);
        tv_self_language = (TextView) view.findViewById(R.id.tv_self_language);
        tv_study_words = (TextView) view.findViewById(R.id.tv_study_words);
        img_speak = (ImageView) view.findViewById(R.id.img_speak);

        ll_female = (LinearLayout) view.findViewById(R.id.ll_female);
        tv_female_word = (TextView) view.findViewById(R.id.tv_female_word);
        img_speak_1 = (ImageView) view.findViewById(R.id.img_speak_1);

        // The first speaker voices the base study word, and its callbacks use codes 1 (start) and
        // 2 (stop) for img_speak.
        img_speak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 发音
                amazonPollyService.startToPlay(GlobalSetting.szStudyLangCode, mWord.getStudyWord(), 0, new ISpeakCallback() {
                    @Override
                    public void onSuccess(String text) {
                        mHander.sendEmptyMessage(1);
                    }

                    @Override
                    public void onStop(String text) {
                        mHander.sendEmptyMessage(2);
                    }

                    @Override
                    public void onFailure(String text, String strErr) {

                    }
                });
            }
        });
        // The second speaker voices the spelling form instead, and its callbacks use codes 3 and 4
        // for img_speak_1.
        img_speak_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 发音
                amazonPollyService.startToPlay(GlobalSetting.szStudyLangCode, mWord.getStudyWordSpell(), 0, new ISpeakCallback() {
                    @Override
                    public void onSuccess(String text) {
                        mHander.sendEmptyMessage(3);
                    }

                    @Override
                    public void onStop(String text) {
                        mHander.sendEmptyMessage(4);
                    }

                    @Override
                    public void onFailure(String text, String strErr) {

                    }
                });
            }
        });
    }

    /**
     * Routes playback events to the looper of the thread that created the fragment, so icon
     * changes happen there. Odd codes start the play animation and even codes restore the still
     * icon.
     */
    Handler mHander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Drops messages that arrive after the fragment is detached, since getResources() on a
            // detached fragment throws.
            if (!isAdded()) return;
            switch (msg.what) {
                case 1:
                    if (isAdded()) {
                        // Loads the animation list and starts it. It keeps cycling until code 2
                        // replaces the drawable.
                        AnimationDrawable anim = (AnimationDrawable) getResources().getDrawable(R.drawable.v4_anim_preview_play);
                        img_speak.setImageDrawable(anim);
                        anim.start();
                    }
                    break;
                case 2:
                    if (isAdded()) {
                        img_speak.setImageResource(R.drawable.v4_preview_speak_1);
                    }
                    break;
                case 3:
                    if (isAdded()) {
                        // Same animation as code 1, but on the second speaker.
                        AnimationDrawable anim = (AnimationDrawable) getResources().getDrawable(R.drawable.v4_anim_preview_play);
                        img_speak_1.setImageDrawable(anim);
                        anim.start();
                    }
                    break;
                case 4:
                    if (isAdded()) {
                        img_speak_1.setImageResource(R.drawable.v4_preview_speak_1);
                    }
                    break;
            }
        }
    };

    @Override
    public void initData(View view) {
        // Hidden by default and shown only when the language marks gender and a spelling exists.
        ImageLoadingUtils.loadUrlWordImage(img_word, mWord);

        ll_female.setVisibility(View.GONE);

        String studyWord = mWord.getStudyWord();
        tv_self_language.setText(mWord.getSelfWord());
        // This is the default line, with the first letter raised to upper case. Both branches
        // below replace it with styled text built from the raw word, so that capital is lost
        // whenever a spelling exists.
        tv_study_words.setText(StringUtils.upperFirstLetter(studyWord));

        String sex_spell = mWord.getStudyWordSpell();
        // True when LanguageModel says the study language gives spellings a masculine or feminine
        // form.
        boolean spell_sex = LanguageModel.spellIsMaleOrFemale(GlobalSetting.szStudyLangCode);
        // With an empty spelling the plain word from above stays, and the female row stays hidden.
        if (!StringUtils.isEmpty(sex_spell)) {
            if (spell_sex) {
                ll_female.setVisibility(View.VISIBLE);
                ll_female.setVisibility(View.VISIBLE);
                String word_str;
                // Appends the localized masculine label. Both spans start at studyWord.length(),
                // so only the label is drawn at 14dp in grey: for a four-letter word the span
                // covers index 4 to the end.
                word_str = studyWord + getRsString("masculine");
                SpannableString styledText = new SpannableString(word_str);
                styledText.setSpan(new AbsoluteSizeSpan(14, true), studyWord.length(), word_str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                styledText.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), studyWord.length(), word_str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv_study_words.setText(styledText);


                // The feminine row styles its label the same way, starting after the spelling's
                // own length.
                String word_f_str = sex_spell + getRsString("feminine");
                SpannableString styledText_f = new SpannableString(word_f_str);
                styledText_f.setSpan(new AbsoluteSizeSpan(14, true), sex_spell.length(), word_f_str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                styledText_f.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), sex_spell.length(), word_f_str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv_female_word.setText(styledText_f);
            } else {
                String word_str = "";
                // English puts the spelling in brackets on a new line, and other languages put it
                // there unbracketed.
                if ("en".equals(GlobalSetting.szStudyLangCode)) {
                    word_str = studyWord + "\n" + "[" + sex_spell + "]";
                } else {
                    word_str = studyWord + "\n" + sex_spell;
                }
                SpannableString styledText = new SpannableString(word_str);
                // The +1 skips the newline so that only the second line is styled. For example,
                // "cat\n[kat]" has 9 characters, and the span runs from 4 to 9.
                styledText.setSpan(new AbsoluteSizeSpan(14, true), studyWord.length() + 1, word_str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                styledText.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), studyWord.length() + 1, word_str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv_study_words.setText(styledText);
            }
        }
    }

    // 发音
    private void play() {
        if (null != mWord) {
            // Auto-play uses callbacks that do nothing, so neither speaker icon animates when the
            // word is spoken on resume.
            AmazonPollyService.getInstance(mCtx).startToPlay(GlobalSetting.szStudyLangCode, mWord.getStudyWord(), 0, new ISpeakCallback() {
                @Override
                public void onSuccess(String text) {

                }

                @Override
                public void onStop(String text) {

                }

                @Override
                public void onFailure(String text, String strErr) {

                }
            });
        }
    }
}
