/*
 * Shows one vocabulary word in the study language beside its self-language form, with an optional
 * spelling line, up to two example sentences and a list of further languages; the user can play
 * speech, copy the word and toggle a favorite. The Word arrives as an intent extra read in
 * onBaseCreate. Each onResume calls initData, which reloads the global language codes and rebuilds
 * every view through refreshView. Play buttons hand text to AmazonPollyService, whose callbacks
 * post numbered messages to playhandler to swap progress bars, icons and animations. Favorites and
 * sentences come from DBService, keyed by word data plus the study language code.
 */
package com.renletra.learnlanguage.v4purple.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.common.StringUtil;
import com.renletra.learnlanguage.service.AmazonPollyService;
import com.renletra.learnlanguage.service.DBService;
import com.renletra.learnlanguage.service.ISpeakCallback;
import com.renletra.learnlanguage.v4purple.GlobalSetting;
import com.renletra.learnlanguage.v4purple.adapter.MultiplyLanguageAdapter_v4;
import com.renletra.learnlanguage.v4purple.adapter.SentenceAdapter_v4;
import com.renletra.learnlanguage.v4purple.base.BaseFragmentActivity;
import com.renletra.learnlanguage.v4purple.thirdlib.rclayout.RCRelativeLayout;
import com.renletra.learnlanguage.vo.Favorite;
import com.renletra.learnlanguage.vo.Language;
import com.renletra.learnlanguage.vo.Sentence;
import com.renletra.learnlanguage.vo.Word;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * The xUtils annotations bind the layout and inject each view field by its id, so a renamed id in
 * the layout must be renamed here as well.
 */
@ContentView(R.layout.v4_activity_word_detail)
public class WordDetailActivity_v4 extends BaseFragmentActivity {
    @ViewInject(R.id.toolbar)
    private Toolbar                       toolbar;
    @ViewInject(R.id.detailScrollView)
    private ScrollView                    detailScrollView;
    @ViewInject(R.id.titleView)
    private TextView                      titleView;
    @ViewInject(R.id.rc_favor)
    RCRelativeLayout rc_favor;
    @ViewInject(R.id.favView)
    private ImageView favView;
    @ViewInject(R.id.rc_copy)
    RCRelativeLayout rc_copy;
    @ViewInject(R.id.copyView)
    private ImageView copyView;

    @ViewInject(R.id.wordView)
    private TextView wordView;
    @ViewInject(R.id.showLanguage1View)
    private LinearLayout showLanguage1View;
    @ViewInject(R.id.learnWordSpell1View)
    private TextView learnWordSpell1View;
    @ViewInject(R.id.learnWord1View)
    private TextView learnWord1View;
    @ViewInject(R.id.progressBar1)
    private ProgressBar progressBar1;
    @ViewInject(R.id.play1)
    private ImageView play1;
    @ViewInject(R.id.showLanguage2View)
    private LinearLayout showLanguage2View;
    @ViewInject(R.id.learnWord2_1View)
    private TextView learnWord2_1View;
    @ViewInject(R.id.progressBar2_1)
    private ProgressBar progressBar2_1;
    @ViewInject(R.id.play2_1)
    private ImageView play2_1;
    @ViewInject(R.id.learnWord2_2View)
    private TextView learnWord2_2View;
    @ViewInject(R.id.progressBar2_2)
    private ProgressBar progressBar2_2;
    @ViewInject(R.id.play2_2)
    private ImageView play2_2;
    @ViewInject(R.id.tipAllView)
    private RelativeLayout tipAllView;
    @ViewInject(R.id.gotItView)
    private TextView gotItView;
    @ViewInject(R.id.sentenceRecyclerView)
    private RecyclerView sentenceRecyclerView;
    @ViewInject(R.id.sentenceAllView)
    private LinearLayout                              sentenceAllView;
    @ViewInject(R.id.languageRecyclerView)
    private RecyclerView languageRecyclerView;

    private int         viewType;

    /**
     * Study language code; initData overwrites this "en" default from GlobalSetting on every
     * resume, and the play, favorite and copy handlers read it at click time.
     */
    private String languageCode = "en";
    /**
     * Milliseconds at the latest onResume; onDestroy passes it on, so only the time since the last
     * resume is reported, and 0 remains if no resume happened.
     */
    private long startTime = 0;
    private int position = -1;

    /**
     * The word being shown; it is set once in onBaseCreate and read by initData, onResume and the
     * favorite and copy handlers, so none of them may run before it is set.
     */
    private Word mWord = null;
    private String category = null;
    private String orderBy;

    private SentenceAdapter_v4 sentenceAdapter;
    private MultiplyLanguageAdapter_v4 selectLanguageAdapter;

    private AmazonPollyService amazonPollyService;

    /**
     * Starts this screen for a word; the extra key "word" must match the key that onBaseCreate
     * reads back. No "position" extra is added here, so initData falls back to 0.
     */
    public static void navThis(Context ctx, Word word) {
        Intent intenDetail = new Intent(ctx, WordDetailActivity_v4.class);
        intenDetail.putExtra("word", word);
        ctx.startActivity(intenDetail);
    }

    @Override
    public void onAnimate() {

    }

    @Override
    public void onBaseCreate() {
        // getSerializableExtra only returns the word if it was stored as a Serializable under the
        // same key that navThis uses.
        mWord = (Word) mIntent.getSerializableExtra("word");
    }

    @Override
    public void initControl() {
        setBarTitle(StringUtil.getRsString(mCtx,"v4_word_detail"));
        initView();
    }

    @Override
    public void initData() {
        category = mWord.category;
        // getIntExtra returns the default 0 when the extra is absent, which is the case for
        // intents built by navThis.
        position = getIntent().getIntExtra("position",0);

        // Re-reading both codes on every resume means a language change made on another screen
        // shows here once the user returns.
        languageCode = GlobalSetting.szStudyLangCode;
        displayLanguage = GlobalSetting.szSelfLangCode;
        refreshView(mWord);

        // The tip is hidden on every resume, whatever value the "translateTips" preference holds.
        tipAllView.setVisibility(View.GONE);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Learning time is reported with the study code and the start time set by the most recent
        // onResume.
        recoreLearnTime(languageCode, startTime);

        category = null;
        position = -1;
    }

    @Override
    public void onResume() {
        super.onResume();
        // initData runs before startTime is reset, so the rebuild of the views is not counted
        // separately from the visible time.
        initData();
        startTime = System.currentTimeMillis();
        Bundle cateParams = new Bundle();
        // The analytics event carries the word's English field, whatever the study language is.
        cateParams.putString("wordName",mWord.en);
        mFirebaseAnalytics.logEvent("WORDDETAIL_DISPLAY", cateParams);
    }

    @Override
    public void onPause() {
        super.onPause();


    }

    protected void initView() {
        setTitle(null);
        // let the recycler view scroll smoothly
        sentenceRecyclerView.setHasFixedSize(false);
        // Both lists refuse to scroll vertically, so they lay out at full height and the enclosing
        // detailScrollView does all the scrolling.
        sentenceRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false){
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });

        languageRecyclerView.setHasFixedSize(false);
        languageRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false){
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });

        // One speech service instance is fetched with the application context and shared by all
        // three play buttons.
        amazonPollyService = AmazonPollyService.getInstance(getApplicationContext());

        play1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A visible progress bar means a request for this row is still pending, so a
                // second tap is ignored rather than queuing another request.
                if (progressBar1.getVisibility() == View.VISIBLE) {
                    return;
                }
                // The tag is the Word that refreshView stored on this button, so a tap always
                // speaks the word shown at the last refresh.
                final Word word = (Word) v.getTag();
                // The callbacks compare the returned text with the current word text and ignore
                // results for any other text. They never touch views directly; they post what
                // codes 0, 1 and 2 to playhandler, which updates the first row.
                amazonPollyService.startToPlay(languageCode, word.getWord(languageCode), 0, new ISpeakCallback() {
                    @Override
                    public void onSuccess(String text) {
                        if (text.equals(word.getWord(languageCode))) {
                            playhandler.sendEmptyMessage(0);
                        }
                    }

                    @Override
                    public void onFailure(String ret, String text) {
                        if (text.equals(word.getWord(languageCode))) {
                            // The failure text travels in obj so that playhandler can show it in a
                            // toast.
                            Message msg = new Message();
                            msg.obj = ret;
                            msg.what = 1;
                            playhandler.sendMessage(msg);
                        }
                    }

                    @Override
                    public void onStop(String text) {
                        if (text.equals(word.getWord(languageCode))) {
                            playhandler.sendEmptyMessage(2);
                        }
                    }
                });
                // The button is swapped for the progress bar right after the request starts;
                // playhandler swaps them back on success, failure or stop.
                play1.setVisibility(View.GONE);
                progressBar1.setVisibility(View.VISIBLE);
                mFirebaseAnalytics.logEvent("WORDDETAIL_WORD_VOICE", null);
            }
        });

        play2_1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (progressBar2_1.getVisibility() == View.VISIBLE) {
                    return;
                }
                final Word word = (Word) v.getTag();
                // Same pattern as play1, but it speaks the word on the second row and reports
                // through codes 3, 4 and 5.
                amazonPollyService.startToPlay(languageCode, word.getWord(languageCode), 0, new ISpeakCallback() {
                    @Override
                    public void onSuccess(String text) {
                        if (text.equals(word.getWord(languageCode))) {
                            playhandler.sendEmptyMessage(3);
                        }
                    }

                    @Override
                    public void onFailure(String ret, String text) {
                        if (text.equals(word.getWord(languageCode))) {
                            Message msg = new Message();
                            msg.obj = ret;
                            msg.what = 4;
                            playhandler.sendMessage(msg);
                        }
                    }

                    @Override
                    public void onStop(String text) {
                        if (text.equals(word.getWord(languageCode))) {
                            playhandler.sendEmptyMessage(5);
                        }
                    }
                });
                play2_1.setVisibility(View.GONE);
                progressBar2_1.setVisibility(View.VISIBLE);
                mFirebaseAnalytics.logEvent("WORDDETAIL_WORD_VOICE", null);
            }
        });
        play2_2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (progressBar2_2.getVisibility() == View.VISIBLE) {
                    return;
                }
                final Word word = (Word) v.getTag();
                // This button speaks the spelling text rather than the word, still using the study
                // language code, and reports through codes 6, 7 and 8.
                amazonPollyService.startToPlay(languageCode, word.getWordSpell(languageCode), 0, new ISpeakCallback() {
                    @Override
                    public void onSuccess(String text) {
                        if (text.equals(word.getWordSpell(languageCode))) {
                            playhandler.sendEmptyMessage(6);
                        }
                    }

                    @Override
                    public void onFailure(String ret, String text) {
                        if (text.equals(word.getWordSpell(languageCode))) {
                            Message msg = new Message();
                            msg.obj = ret;
                            msg.what = 7;
                            playhandler.sendMessage(msg);
                        }
                    }

                    @Override
                    public void onStop(String text) {
                        if (text.equals(word.getWordSpell(languageCode))) {
                            playhandler.sendEmptyMessage(8);
                        }
                    }
                });
                play2_2.setVisibility(View.GONE);
                progressBar2_2.setVisibility(View.VISIBLE);
                mFirebaseAnalytics.logEvent("WORDDETAIL_WORD_VOICE", null);
            }
        });
        this.gotItView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Storing "1" under "translateTips" records that the user dismissed the tip before
                // the view is hidden.
                setSharedPreferences("translateTips", "1");
                tipAllView.setVisibility(View.GONE);
            }
        });

        rc_favor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The favorite toggles on whether a row exists for this word id and study
                // language, so the same word can be a favorite in one language but not in another.
                Favorite dbFavorite = DBService.getInstance().getFavorite(mWord.wordId, languageCode);
                if (dbFavorite != null) {
                    DBService.getInstance().deleteFavorite(mWord.wordId, languageCode);
                    favView.setImageResource(R.drawable.v2_detail_icon_fav);
                } else {
                    Favorite favorite = new Favorite();
                    favorite.favoriteTime = System.currentTimeMillis();
                    favorite.languageCode = languageCode;
                    favorite.wordId = mWord.wordId;
                    favorite.categoryName = mWord.category;
                    DBService.getInstance().saveOrUpdate(favorite);

                    favView.setImageResource(R.drawable.v2_detail_icon_fav2);
                }
                mFirebaseAnalytics.logEvent("WORDDETAIL_ADD_FAVORITE", null);
            }
        });
        rc_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The copied text goes through char2Big, the same transform used for the displayed
                // word, so the clipboard matches what is on screen.
                final String word = StringUtil.char2Big(mWord.getWord(languageCode));
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Label", word);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(mCtx, R.string.copy_success, Toast.LENGTH_SHORT).show();
                mFirebaseAnalytics.logEvent("WORDDETAIL_COPY", null);
            }
        });
    }


    private void refreshView(Word word) {
        // The heading always shows the self-language form of the word; the study-language rows
        // follow below.
        wordView.setText(StringUtil.char2Big(word.getSelfWord()));

        // For es, fr, it and pt, a word with a spelling gets the two-row layout: the word and its
        // spelling each have their own play button. Without a spelling it falls back to the single
        // row.
        if ("es".equals(languageCode) || "fr".equals(languageCode) || "it".equals(languageCode) || "pt".equals(languageCode)) {
            // Each branch resets the progress bar, the play button and the tag, so a refresh after
            // an unfinished playback shows a ready button again.
            if (!StringUtil.isEmpty(word.getWordSpell(languageCode))) {
                showLanguage1View.setVisibility(View.GONE);
                showLanguage2View.setVisibility(View.VISIBLE);

                learnWord2_1View.setText(StringUtil.char2Big(word.getWord(languageCode)));
                progressBar2_1.setVisibility(View.GONE);
                play2_1.setVisibility(View.VISIBLE);
                play2_1.setTag(word);
                learnWord2_2View.setText(StringUtil.char2Big(word.getWordSpell(languageCode)));
                progressBar2_2.setVisibility(View.GONE);
                play2_2.setVisibility(View.VISIBLE);
                play2_2.setTag(word);
            } else {
                showLanguage1View.setVisibility(View.VISIBLE);
                showLanguage2View.setVisibility(View.GONE);

                learnWord1View.setText(StringUtil.char2Big(word.getWord(languageCode)));
                progressBar1.setVisibility(View.GONE);
                play1.setVisibility(View.VISIBLE);
                play1.setTag(word);

                if (("jp".equals(languageCode) || "kr".equals(languageCode) || "ru".equals(languageCode)
                        || "ar".equals(languageCode) || "ch".equals(languageCode) || "ind".equals(languageCode)
                        || "en".equals(languageCode)) && !StringUtil.isEmpty(word.getWordSpell(languageCode))) {
                    learnWordSpell1View.setVisibility(View.VISIBLE);
                    String spell = word.getWordSpell(languageCode);
                    learnWordSpell1View.setText(spell);
                } else {
                    learnWordSpell1View.setVisibility(View.GONE);
                }
            }
        } else {
            // Every other study language uses the single row, with an extra spelling line that
            // only some languages get.
            showLanguage1View.setVisibility(View.VISIBLE);
            showLanguage2View.setVisibility(View.GONE);

            learnWord1View.setText(StringUtil.char2Big(word.getWord(languageCode)));
            progressBar1.setVisibility(View.GONE);
            play1.setVisibility(View.VISIBLE);
            play1.setTag(word);
            // The spelling line is shown only for jp, kr, ru, ar, ch, ind and en, and only when
            // the word has a non-empty spelling; otherwise it is hidden so an old value cannot
            // remain.
            if (("jp".equals(languageCode) || "kr".equals(languageCode) || "ru".equals(languageCode)
                    || "ar".equals(languageCode) || "ch".equals(languageCode) || "ind".equals(languageCode)
                    || "en".equals(languageCode)) && !StringUtil.isEmpty(word.getWordSpell(languageCode))) {
                learnWordSpell1View.setVisibility(View.VISIBLE);
                String spell = word.getWordSpell(languageCode);
                // only English phonetics are shown in brackets
                if("en".equals(languageCode)){
                    // Example: an English spelling kæt is shown as [kæt]; the other listed
                    // languages show it unchanged.
                    spell = "[" + word.getWordSpell(languageCode) + "]";
                }

                learnWordSpell1View.setText(spell);
            } else {
                learnWordSpell1View.setVisibility(View.GONE);
            }
        }

        // Sentences are looked up by category, English word and study code; the last argument
        // selects the query, 0 here and 1 below.
        List<Sentence> list = DBService.getInstance().getSentenceListByWord(word.category, word.getWord("en"), languageCode, 0);
        // The second query is only needed when fewer than two sentences came back, because at most
        // two are shown.
        if (list.size() < 2) {
            final Map<String, Sentence> sentenceMap = new HashMap<String, Sentence>();
            for (Sentence sentence : list) {
                // Ids already in the first result are keyed as strings, so the second pass can
                // skip them and add no duplicates.
                sentenceMap.put(sentence.sentenceId + "", sentence);
            }

            // The wider result is only used after filtering below, by whether its English text
            // contains the word.
            List<Sentence> allSentenceList = DBService.getInstance().getSentenceListByWord(word.category, word.getWord("en"), languageCode, 1);
            if (allSentenceList.size() > 0) {
                // Example: "Hello!" becomes "hello"; only one trailing "." or "!" is removed, so
                // "Hi!!" becomes "hi!".
                String englishWord = word.getWord("en").toLowerCase();
                String regex = "";
                if (englishWord.endsWith(".")) {
                    englishWord = englishWord.substring(0, englishWord.length() - 1);
                } else if (englishWord.endsWith("!")) {
                    englishWord = englishWord.substring(0, englishWord.length() - 1);
                }

                // The word is quoted, so a "?" or a bracket inside it matches literally rather
                // than acting as pattern syntax. A match must begin at the start of the text or
                // after whitespace, a comma or a quote. It must end at whitespace, ",", ".", "!",
                // "?", a quote or the end of the text.
                regex += "(^|\\s+|,|'|\")" + Pattern.quote(englishWord) + "(\\s+|,|\\.|!|\\?|'|\"|$)";

                Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);

                // Sentences that pass both checks are appended in the order the query returned
                // them, after the first query's results.
                for (Sentence sentence : allSentenceList) {
                    if (sentenceMap.get(sentence.sentenceId + "") != null) {
                        continue;
                    }
                    Matcher m = pattern.matcher(sentence.en);
                    if (!m.find()) {
                        continue;
                    }
                    list.add(sentence);
                }
            }
        }
        // keep only sentences that have text in both the self and the study language
        if (list != null) {
            // The copy lets list be cleared and refilled in place while the old contents are
            // walked.
            List<Sentence> tempList = new ArrayList<Sentence>(list);
            list.clear();
            for (Sentence sentence : tempList) {
                if (TextUtils.isEmpty(sentence.getSentence(GlobalSetting.szSelfLangCode)) || TextUtils.isEmpty(sentence.getSentence(GlobalSetting.szStudyLangCode))) {
                    continue;
                }
                list.add(sentence);
            }
        }

        if ((list != null) && list.size() > 0) {
            // Example: five matching sentences become a view of the first two; one or two
            // sentences are shown unchanged.
            if (list.size() > 2) {
                list = list.subList(0, 2);
            }
            sentenceAllView.setVisibility(View.VISIBLE);
            // The sentence adapter is created and attached only on the first refresh; later
            // refreshes replace its list and notify it.
            if (sentenceAdapter == null) {
                sentenceAdapter = new SentenceAdapter_v4(null, mCtx, 1);
                sentenceRecyclerView.setAdapter(sentenceAdapter);
            }
            sentenceAdapter.sentenceList = list;
            sentenceAdapter.notifyDataSetChanged();
        } else {
            sentenceAllView.setVisibility(View.GONE);
        }

        List<Language> selectLanguageList = new ArrayList<Language>();
        // LANGUAGE_NAME, LANGUAGE_IS_SHOW and LANGUAGE_SHORT_NAME are read at the same index i, so
        // they must stay the same length and in the same order.
        for (int i = 0; i < Word.LANGUAGE_NAME.length; i++) {

            //判断语言展示
            if (!Word.LANGUAGE_IS_SHOW[i].equals("1")) {
                continue;
            }
            // The self and study languages are already shown above, so they are left out of this
            // list.
            if (displayLanguage.equals(Word.LANGUAGE_SHORT_NAME[i]) || languageCode.equals(Word.LANGUAGE_SHORT_NAME[i])) {
                continue;
            }

            Language language = new Language();
            language.languageName = Word.LANGUAGE_NAME[i];
            language.languageShortName = Word.LANGUAGE_SHORT_NAME[i];
            selectLanguageList.add(language);
        }

        // A new adapter is built on every refresh, bound to the current word, unlike the sentence
        // adapter, which is reused.
        selectLanguageAdapter = new MultiplyLanguageAdapter_v4(selectLanguageList, this, word);
        languageRecyclerView.setAdapter(selectLanguageAdapter);

        // The favorite icon is set from the database on each refresh, so it matches changes made
        // on other screens.
        Favorite dbFavorite = DBService.getInstance().getFavorite(word.wordId, languageCode);
        if (dbFavorite == null) {
            favView.setImageResource(R.drawable.v2_detail_icon_fav);
        } else {
            favView.setImageResource(R.drawable.v2_detail_icon_fav2);
        }

        // Rebuilding the content would otherwise leave the scroll position of the previous view.
        detailScrollView.scrollTo(0,0);

        // The options menu is rebuilt so that it reflects the refreshed word.
        invalidateOptionsMenu();
    }

    /**
     * Handler created without a looper, so it handles messages on the thread that built the
     * activity; speech callbacks post here instead of changing views directly. Codes 0–2 drive
     * play1, 3–5 play2_1 and 6–8 play2_2, each as success, failure and stop.
     */
    Handler playhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any exception raised while updating a view, such as a failed cast of a drawable, is
            // caught and printed, so one bad message does not end the app.
            try {
                switch (msg.what) {
                    // On success the progress bar gives way to the button, which gets a running
                    // animation; the static icon only returns on stop or failure.
                    case 0://play success
                        if (progressBar1 != null) {
                            progressBar1.setVisibility(View.GONE);
                        }
                        if (play1 != null) {
                            play1.setVisibility(View.VISIBLE);
                            // getDrawable returns a fresh instance for this button here, and the
                            // cast requires the resource to be an animation list.
                            AnimationDrawable anim = (AnimationDrawable) getResources().getDrawable(R.drawable.v4_anim_word_detail_play);
                            play1.setImageDrawable(anim);
                            anim.start();
                        }
                        break;
                    case 1://play failure
                        if (progressBar1 != null) {
                            progressBar1.setVisibility(View.GONE);
                        }
                        if (play1 != null) {
                            play1.setVisibility(View.VISIBLE);
                            play1.setImageResource(R.drawable.v4_speak_circle_green_2);
                        }
                        // obj holds the failure text from the speech callback; this local is
                        // declared here and reused by case 4 and case 7.
                        String errorMsg = (String) msg.obj;
                        Toast.makeText(mCtx, errorMsg, Toast.LENGTH_SHORT).show();
                        break;
                    case 2://play stop
                        if (progressBar1 != null) {
                            progressBar1.setVisibility(View.GONE);
                        }
                        if (play1 != null) {
                            play1.setVisibility(View.VISIBLE);
                            play1.setImageResource(R.drawable.v4_speak_circle_green_2);
                        }
                        break;
                    case 3://play success
                        if (progressBar2_1 != null) {
                            progressBar2_1.setVisibility(View.GONE);
                        }
                        if (play2_1 != null) {
                            play2_1.setVisibility(View.VISIBLE);
                            AnimationDrawable anim = (AnimationDrawable) getResources().getDrawable(R.drawable.v4_anim_word_detail_play);
                            play2_1.setImageDrawable(anim);
                            anim.start();
                        }
                        break;
                    case 4://play failure
                        if (progressBar2_1 != null) {
                            progressBar2_1.setVisibility(View.GONE);
                        }
                        if (play2_1 != null) {
                            play2_1.setVisibility(View.VISIBLE);
                            play2_1.setImageResource(R.drawable.v4_speak_circle_green_2);
                        }
                        errorMsg = (String) msg.obj;
                        Toast.makeText(mCtx, errorMsg, Toast.LENGTH_SHORT).show();
                        break;
                    case 5://play stop
                        if (progressBar2_1 != null) {
                            progressBar2_1.setVisibility(View.GONE);
                        }
                        if (play2_1 != null) {
                            play2_1.setVisibility(View.VISIBLE);
                            play2_1.setImageResource(R.drawable.v4_speak_circle_green_2);
                        }
                        break;
                    // The spelling row uses its own resources: anim_player3 while playing and
                    // v2_detail_play3 when idle, not the drawables used by the two word rows.
                    case 6://play success
                        if (progressBar2_2 != null) {
                            progressBar2_2.setVisibility(View.GONE);
                        }
                        if (play2_2 != null) {
                            play2_2.setVisibility(View.VISIBLE);
                            AnimationDrawable anim = (AnimationDrawable) getResources().getDrawable(R.drawable.anim_player3);
                            play2_2.setImageDrawable(anim);
                            anim.start();
                        }
                        break;
                    case 7://play failure
                        if (progressBar2_2 != null) {
                            progressBar2_2.setVisibility(View.GONE);
                        }
                        if (play2_2 != null) {
                            play2_2.setVisibility(View.VISIBLE);
                            play2_2.setImageResource(R.drawable.v2_detail_play3);
                        }
                        errorMsg = (String) msg.obj;
                        Toast.makeText(mCtx, errorMsg, Toast.LENGTH_SHORT).show();
                        break;
                    case 8://play stop
                        if (progressBar2_2 != null) {
                            progressBar2_2.setVisibility(View.GONE);
                        }
                        if (play2_2 != null) {
                            play2_2.setVisibility(View.VISIBLE);
                            play2_2.setImageResource(R.drawable.v2_detail_play3);
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                // The stack trace is printed and the handler returns, leaving the views in
                // whatever state they reached.
                e.printStackTrace();
            }
        }
    };
}
