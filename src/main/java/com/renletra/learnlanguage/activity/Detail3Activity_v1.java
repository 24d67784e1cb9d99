/*
 * Shows one word's detail page: the word in the display language, its form in the learning
 * language with an optional spelling, up to two example sentences, a list of other languages, a
 * favorite toggle and a copy button. initData runs on every onResume; it loads the word by the
 * intent's id and calls refreshView only on the first load or when the category changes.
 * refreshView fills the views, tags each play button with the Word and sets the favorite icon.
 * Each play button asks AmazonPollyService to speak a text; the speech callbacks post message
 * codes to playhandler, which restores the button. languageCode, read from preferences, decides
 * which text is shown, spoken, favorited and copied.
 */
package com.renletra.learnlanguage.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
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
import com.renletra.learnlanguage.adapter.SentenceAdapter;
import com.renletra.learnlanguage.adapter.ShowLanguageAdapter;
import com.renletra.learnlanguage.common.ActivityManager;
import com.renletra.learnlanguage.common.LauncherUtil;
import com.renletra.learnlanguage.common.StringUtil;
import com.renletra.learnlanguage.service.AmazonPollyService;
import com.renletra.learnlanguage.service.DBService;
import com.renletra.learnlanguage.service.ISpeakCallback;
import com.renletra.learnlanguage.vo.Favorite;
import com.renletra.learnlanguage.vo.Language;
import com.renletra.learnlanguage.vo.Sentence;
import com.renletra.learnlanguage.vo.Word;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.xutils.view.annotation.ViewInject;

/**
 * Detail screen for a single Word, built on BaseActivity_v1, which supplies mFirebaseAnalytics,
 * displayLanguage, the shared-preference helpers and recoreLearnTime.
 */
public class Detail3Activity_v1 extends BaseActivity_v1 {
    @ViewInject(R.id.toolbar)
    private Toolbar toolbar;
    @ViewInject(R.id.titleView)
    private TextView titleView;
    @ViewInject(R.id.showLanguage1View)
    private LinearLayout showLanguage1View;
    @ViewInject(R.id.showLanguage2View)
    private LinearLayout showLanguage2View;
    @ViewInject(R.id.wordView)
    private TextView wordView;
    @ViewInject(R.id.learnWord1View)
    private TextView learnWord1View;
    @ViewInject(R.id.play1)
    private ImageView play1;
    @ViewInject(R.id.learnWordSpell1View)
    private TextView learnWordSpell1View;
    @ViewInject(R.id.progressBar1)
    private ProgressBar progressBar1;
    @ViewInject(R.id.learnWord2_1View)
    private TextView learnWord2_1View;
    @ViewInject(R.id.play2_1)
    private ImageView play2_1;
    @ViewInject(R.id.progressBar2_1)
    private ProgressBar progressBar2_1;
    @ViewInject(R.id.learnWord2_2View)
    private TextView learnWord2_2View;
    @ViewInject(R.id.play2_2)
    private ImageView play2_2;
    @ViewInject(R.id.progressBar2_2)
    private ProgressBar progressBar2_2;
    @ViewInject(R.id.favView)
    private ImageView favView;
    @ViewInject(R.id.copyView)
    private ImageView copyView;
    @ViewInject(R.id.sentenceRecyclerView)
    private RecyclerView sentenceRecyclerView;
    @ViewInject(R.id.languageRecyclerView)
    private RecyclerView languageRecyclerView;
    @ViewInject(R.id.tipAllView)
    private RelativeLayout tipAllView;
    @ViewInject(R.id.gotItView)
    private TextView gotItView;

    /**
     * Speech service fetched once in initView and used by all three play buttons.
     */
    private AmazonPollyService amazonPollyService;
    /**
     * Starts as "en" (Locale.ENGLISH's language code) and is replaced by the "language" preference
     * in initData before refreshView runs.
     */
    private String languageCode = Locale.ENGLISH.getLanguage();
    private ShowLanguageAdapter selectLanguageAdapter;
    private SentenceAdapter sentenceAdapter;
    private int viewType;
    @ViewInject(R.id.detailScrollView)
    private ScrollView detailScrollView;
    private String  orderBy;
    private List<Word> wordList;

    /**
     * Set in each onResume and passed to recoreLearnTime in onDestroy, so the recorded span starts
     * at the latest resume.
     */
    private long startTime = 0L;
    @ViewInject(R.id.sentenceAllView)
    private LinearLayout sentenceAllView;

    /**
     * Index taken from the intent extra "position". -1 means nothing has been loaded yet, which
     * forces initData to refresh.
     */
    private int position = -1;
    /**
     * Category of the word shown last. initData compares it with the incoming category to decide
     * whether to redraw.
     */
    private String category = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView reads the view fields, so the layout has to be set before it is called.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v1_activity_detail3);
        initView();
        mFirebaseAnalytics.logEvent("WORD_DETAIL_DISPLAY",null);

        ActivityManager.addActivity(this);
        countdownRemainTime = true;
    }
    @Override
    protected void initView() {
        // The next steps set up the toolbar, both lists, the speech service and every click
        // listener once per activity instance. The content is filled later by initData and
        // refreshView.
        super.initView();
        setTitle(null);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Both lists turn off their own vertical scrolling so that the page is scrolled as a whole
        // by detailScrollView. The item count changes with each word, so the fixed-size hint is
        // off.
        sentenceRecyclerView.setHasFixedSize(false);
        sentenceRecyclerView.setLayoutManager(new LinearLayoutManager(this,LinearLayout.VERTICAL,false){
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        languageRecyclerView.setHasFixedSize(false);
        languageRecyclerView.setLayoutManager(new LinearLayoutManager(this,LinearLayout
               .VERTICAL,false){
           @Override
           public boolean canScrollVertically() {
               return false;
           }
        });

        amazonPollyService = AmazonPollyService.getInstance(this.getApplicationContext());
        play1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While the progress bar is showing, a request for this button is still pending,
                // so a second tap is ignored instead of starting another request.
                if(progressBar1.getVisibility() == View.VISIBLE){
                    return;
                }
                // The Word comes from the button's tag, which refreshView sets, so a tap before
                // the first refresh has no word to read.
                final Word word = (Word) view.getTag();
                amazonPollyService.startToPlay(languageCode,word.getWord(languageCode), 0, new
                        ISpeakCallback() {
                    @Override
                    public void onSuccess(String text) {
                        // The callback echoes the text it spoke, and it is compared with the
                        // word's current text in the current languageCode. A result for some other
                        // text, such as a spell request or a word from before a language change,
                        // is dropped and leaves this button alone.
                        if(text.equals(word.getWord(languageCode))){
                            // Callbacks only post codes 0, 1 and 2 (success, failure, stop) for
                            // this button. All view changes are made in playhandler.
                            playhandler.sendEmptyMessage(0);
                        }
                    }

                    @Override
                    public void onFailure(String reason, String text) {
                        if(text.equals(word.getWord(languageCode))){
                            Message message = new Message();
                            message.obj = reason;
                            message.what = 1;
                            playhandler.sendMessage(message);
                        }
                    }

                    @Override
                    public void onStop(String text) {
                        if(text.equals(word.getWord(languageCode))){
                            playhandler.sendEmptyMessage(2);
                        }
                    }
                });
                // The button is swapped for the spinner right after the request is made.
                // playhandler swaps them back when a result code arrives.
                play1.setVisibility(View.GONE);
                progressBar1.setVisibility(View.VISIBLE);
                mFirebaseAnalytics.logEvent("WORDDETAIL_WORD_VOICE",null);
            }
        });
        play2_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same pattern as play1, but for the word row of the two-row layout, using codes
                // 3, 4 and 5.
                if(progressBar2_1.getVisibility() == View.VISIBLE){
                    return;
                }
                final Word word = (Word) view.getTag();
                amazonPollyService.startToPlay(languageCode,word.getWord(languageCode), 0, new
                        ISpeakCallback() {
                            @Override
                            public void onSuccess(String text) {
                                if(text.equals(word.getWord(languageCode))){
                                    playhandler.sendEmptyMessage(3);
                                }
                            }

                            @Override
                            public void onFailure(String reason, String text) {
                                if(text.equals(word.getWord(languageCode))){
                                    Message message = new Message();
                                    message.obj = reason;
                                    message.what = 4;
                                    playhandler.sendMessage(message);
                                }
                            }

                            @Override
                            public void onStop(String text) {
                                if(text.equals(word.getWord(languageCode))){
                                    playhandler.sendEmptyMessage(5);
                                }
                            }
                        });
                play2_1.setVisibility(View.GONE);
                progressBar2_1.setVisibility(View.VISIBLE);
                mFirebaseAnalytics.logEvent("WORDDETAIL_WORD_VOICE",null);
            }
        });
        play2_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(progressBar2_2.getVisibility() == View.VISIBLE){
                    return;
                }
                // The second row speaks getWordSpell instead of getWord and checks the echoed text
                // against the spelling. Its codes are 6, 7 and 8.
                final Word word = (Word) view.getTag();
                amazonPollyService.startToPlay(languageCode,
                        word.getWordSpell(languageCode), 0, new ISpeakCallback() {
                    @Override
                    public void onSuccess(String text) {
                        if(text.equals(word.getWordSpell(languageCode))){
                            playhandler.sendEmptyMessage(6);
                        }
                    }

                    @Override
                    public void onFailure(String reason, String text) {
                        if(text.equals(word.getWordSpell(languageCode))){
                            Message message = new Message();
                            message.obj = reason;
                            message.what = 7;
                            playhandler.sendMessage(message);
                        }
                    }

                    @Override
                    public void onStop(String text) {
                        if(text.equals(word.getWordSpell(languageCode))){
                            playhandler.sendEmptyMessage(8);
                        }
                    }
                });
                play2_2.setVisibility(View.GONE);
                progressBar2_2.setVisibility(View.VISIBLE);
                mFirebaseAnalytics.logEvent("WORDDETAIL_WORD_VOICE",null);
            }
        });

        gotItView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stores "1" under "translateTips" so the choice is saved, then hides the tip
                // overlay.
                setSharedPreferences("translateTips","1");
                tipAllView.setVisibility(View.GONE);
            }
        });
        favView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the favorite for the pair (wordId, languageCode). The same word can be a
                // favorite in one learning language and not in another.
                Favorite favorite = DBService.getInstance().getFavorite(word.wordId,languageCode);
                if(favorite != null){
                    DBService.getInstance().deleteFavorite(word.wordId,languageCode);
                    favView.setImageResource(R.drawable.v2_detail_icon_fav);
                }else{
                    favorite = new Favorite();
                    // A new record holds the current time, the language, the word id and the
                    // word's category. The filled icon then marks it as saved.
                    favorite.favoriteTime = System.currentTimeMillis();
                    favorite.languageCode = languageCode;
                    favorite.wordId = word.wordId;
                    favorite.categoryName = word.category;

                    DBService.getInstance().saveOrUpdate(favorite);
                    favView.setImageResource(R.drawable.v2_detail_icon_fav2);
                }
                // The same event is logged whether the favorite was added or removed.
                mFirebaseAnalytics.logEvent("WORDDETAIL_ADD_FAVORITE",null);
            }
        });

        copyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies the word in the learning language, after StringUtil.char2Big, to the
                // clipboard as plain text labelled "Label", then shows a toast.
                String str = Detail3Activity_v1.this.word.getWord(languageCode);
                str = StringUtil.char2Big(str);
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Label", str);

                clipboard.setPrimaryClip(clip);
                Toast.makeText(Detail3Activity_v1.this, R.string.copy_success, Toast.LENGTH_SHORT).show();
                mFirebaseAnalytics.logEvent("WORDDETAIL_COPY",null);
            }
        });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Records learning time for the current language from the startTime set in the last
        // onResume.
        recoreLearnTime(languageCode,startTime);
        // Puts the load-tracking fields back to their initial values, so initData's first-load
        // test holds again.
        category = null;
        position = -1;
    }
    /**
     * Runs all UI updates for the speech callbacks. Codes come in groups of three, one group per
     * button: 0-2 for play1, 3-5 for play2_1, 6-8 for play2_2, in the order success, failure,
     * stop.
     */
    Handler playhandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                String resultData = null;
                switch (msg.what) {
                    // On success the spinner is hidden and the button shows the anim_player3
                    // animation, which is started here.
                    case 0:{
                        // The views are null-checked because a message can arrive after the views
                        // are gone.
                        if(progressBar1 != null){
                            progressBar1.setVisibility(View.GONE);
                        }
                        if(play1 != null) {
                            play1.setVisibility(View.VISIBLE);
                            AnimationDrawable animationDrawable = (AnimationDrawable)
                                    getResources().getDrawable(R.drawable.anim_player3);
                            play1.setImageDrawable(animationDrawable);
                            animationDrawable.start();
                        }
                        break;
                    }
                    case 1:{
                        // On failure, msg.obj holds the reason string from onFailure. It is shown
                        // in a toast after the static play icon is restored.
                        resultData = (String) msg.obj;
                        if(progressBar1 != null){
                            progressBar1.setVisibility(View.GONE);
                        }
                        if(play1 != null) {
                            play1.setVisibility(View.VISIBLE);
                            play1.setImageResource(R.drawable.v2_detail_play3);
                        }
                        Toast.makeText(Detail3Activity_v1.this, resultData, Toast.LENGTH_SHORT)
                                .show();
                        break;
                    }
                    // On stop, the button only goes back to its static icon, with no toast.
                    case 2:{
                        if(progressBar1 != null){
                            progressBar1.setVisibility(View.GONE);
                        }
                        if(play1 != null) {
                            play1.setVisibility(View.VISIBLE);
                            play1.setImageResource(R.drawable.v2_detail_play3);
                        }
                        break;
                    }
                    case 3:{
                        if(progressBar2_1 != null){
                            progressBar2_1.setVisibility(View.GONE);
                        }
                        if(play2_1 != null) {
                            play2_1.setVisibility(View.VISIBLE);
                            AnimationDrawable animationDrawable = (AnimationDrawable)
                                    getResources().getDrawable(R.drawable.anim_player3);
                            play2_1.setImageDrawable(animationDrawable);
                            animationDrawable.start();
                        }
                        break;
                    }
                    case 4:{
                        resultData = (String) msg.obj;
                        if(progressBar2_1 != null){
                            progressBar2_1.setVisibility(View.GONE);
                        }
                        if(play2_1 != null) {
                            play2_1.setVisibility(View.VISIBLE);
                            play2_1.setImageResource(R.drawable.v2_detail_play3);
                        }
                        Toast.makeText(Detail3Activity_v1.this, resultData, Toast.LENGTH_SHORT)
                                .show();
                        break;
                    }
                    case 5:{
                        if(progressBar2_1 != null){
                            progressBar2_1.setVisibility(View.GONE);
                        }
                        if(play2_1 != null) {
                            play2_1.setVisibility(View.VISIBLE);
                            play2_1.setImageResource(R.drawable.v2_detail_play3);
                        }
                        break;
                    }
                    case 6:{
                        if(progressBar2_2 != null){
                            progressBar2_2.setVisibility(View.GONE);
                        }
                        if(play2_2 != null) {
                            play2_2.setVisibility(View.VISIBLE);
                            AnimationDrawable animationDrawable = (AnimationDrawable)
                                    getResources().getDrawable(R.drawable.anim_player3);
                            play2_2.setImageDrawable(animationDrawable);
                            animationDrawable.start();
                        }
                        break;
                    }
                    case 7:{
                        resultData = (String) msg.obj;
                        if(progressBar2_2 != null){
                            progressBar2_2.setVisibility(View.GONE);
                        }
                        if(play2_2 != null) {
                            play2_2.setVisibility(View.VISIBLE);
                            play2_2.setImageResource(R.drawable.v2_detail_play3);
                        }
                        Toast.makeText(Detail3Activity_v1.this, resultData, Toast.LENGTH_SHORT)
                                .show();
                        break;
                    }
                    case 8:{
                        if(progressBar2_2 != null){
                            progressBar2_2.setVisibility(View.GONE);
                        }
                        if(play2_2 != null) {
                            play2_2.setVisibility(View.VISIBLE);
                            play2_2.setImageResource(R.drawable.v2_detail_play3);
                        }
                        break;
                    }
                    // Unknown codes are ignored.
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    @Override
    protected void initData() {
        // A positive "wordId" loads the Word from the database and uses its category. Otherwise
        // the category comes from the "categoryName" extra and word stays as it was.
        int wordId  = getIntent().getIntExtra("wordId",-1);
        String categoryName;
        if(wordId > 0){
            word = (Word) DBService.getInstance().getEntityById(Word.class,wordId);
            categoryName = word.category;
        }else{
            categoryName = getIntent().getStringExtra("categoryName");
        }

        // refresh on first load or when the category changed
        if((!StringUtil.isEmpty(categoryName) && !categoryName.equals(category)) || position == -1){
            category = categoryName;
            // position is stored from the extra, default 0, so the first-load test fails on later
            // resumes.
            position = getIntent().getIntExtra("position",0);
            // languageCode is reloaded only when a redraw happens, so a language change without a
            // category change is not picked up here.
            languageCode = getSharedPreferences("language");
            refreshView(word);
        }
        // The tip overlay is hidden on every call, whether or not a redraw happened.
        tipAllView.setVisibility(View.GONE);
    }
    /**
     * Fills the whole page for one word: the word rows, the example sentences, the other-language
     * list, the favorite icon, the scroll position and the menu.
     */
    private void refreshView(Word word){
        // The heading uses displayLanguage, while the rows below use languageCode.
        wordView.setText(StringUtil.char2Big(word.getWord(displayLanguage)));
        // For es, fr, it and pt with a non-empty spelling, the two-row layout is used, and both
        // the word and the spelling get a play button. Every other case uses the one-row layout.
        if(("es".equals(languageCode) || "fr".equals(languageCode) || "it".equals(languageCode)
                || "pt".equals(languageCode)) && !StringUtil.isEmpty(word.getWordSpell
                (languageCode))){
            showLanguage1View.setVisibility(View.GONE);
            showLanguage2View.setVisibility(View.VISIBLE);

            learnWord2_1View.setText(StringUtil.char2Big(word.getWord(languageCode)));
            progressBar2_1.setVisibility(View.GONE);
            play2_1.setVisibility(View.VISIBLE);
            // Tagging the buttons with the Word is what lets their click listeners know what to
            // speak.
            play2_1.setTag(word);

            learnWord2_2View.setText(StringUtil.char2Big(word.getWordSpell(languageCode)));
            progressBar2_2.setVisibility(View.GONE);
            play2_2.setVisibility(View.VISIBLE);
            play2_2.setTag(word);
        }else{
            showLanguage2View.setVisibility(View.GONE);
            showLanguage1View.setVisibility(View.VISIBLE);
            learnWord1View.setText(StringUtil.char2Big(word.getWord(languageCode)));
            // In the one-row layout, the spelling is shown as text only for the listed codes and
            // only when it is non-empty. For "en" it is wrapped in brackets, so a spelling "abc"
            // is shown as "[abc]". Other codes show it as is.
            if(("jp".equals(languageCode) || "kr".equals(languageCode) || "ru".equals(languageCode)
                    || "ar".equals(languageCode) || "ch".equals(languageCode) || "ind".equals
                    (languageCode) || "en".equals(languageCode)) && !StringUtil.isEmpty(word
                    .getWordSpell(languageCode))){
                learnWordSpell1View.setVisibility(View.VISIBLE);
                learnWordSpell1View.setText("en".equals(languageCode) ? ("[" + word.getWordSpell
                        (languageCode) + "]")  : word.getWordSpell(languageCode));
            }else{
                learnWordSpell1View.setVisibility(View.GONE);
            }
            // The spinner is reset and the button shown, so a redraw clears any state left from a
            // request for an earlier word.
            progressBar1.setVisibility(View.GONE);
            play1.setVisibility(View.VISIBLE);
            play1.setTag(word);
        }
        // First query (last argument 0) for the word's category and English text. The map keyed by
        // sentenceId is used below to skip sentences already in this list.
        List<Sentence> sentenceList = DBService.getInstance().getSentenceListByWord(word
        .category,word.getWord("en"),languageCode,0);
        HashMap<String,Sentence> sentenceMap = new HashMap<>();
        for(Sentence sentence : sentenceList){
            sentenceMap.put(sentence.sentenceId + "",sentence);
        }
        // Only when fewer than two sentences were found, a second query (last argument 1) is
        // filtered down to sentences whose English text contains the word as a whole token.
        if(sentenceList.size() < 2){
            List<Sentence> sentenceList2 = DBService.getInstance().getSentenceListByWord(word
                    .category,word.getWord("en"),languageCode,1);

            if(sentenceList2.size() > 0) {
                // The English word is lower-cased, and at most one final "!" or "." is removed, so
                // "Hello!" becomes "hello" and "Wow!!" becomes "wow!".
                String textName = word.getWord("en").toLowerCase();
                // drop one trailing "!" or "." before matching the word inside sentences
                if(textName.endsWith("!")){
                    textName = textName.substring(0,textName.length()-1);
                }else if(textName.endsWith(".")){
                    textName = textName.substring(0,textName.length()-1);
                }
                // The whole word is quoted, so every character of it is matched literally in the
                // pattern.
                textName = Pattern.quote(textName);
                // The word has to be preceded by the start, whitespace, a comma or a quote, and
                // followed by whitespace, punctuation, a quote or the end. With "hello", "Hello,
                // Tom" matches because CASE_INSENSITIVE is set, but "Othello" does not, because
                // 't' is not an allowed prefix.
                String seperatorStr = "(\\s+|,|\\.|!|\\?|'|\"|$)";
                Pattern pattern = Pattern.compile("(^|\\s+|,|'|\")"+textName + seperatorStr,
                        Pattern.CASE_INSENSITIVE);
                for(Sentence sentence : sentenceList2){
                    // Sentences already returned by the first query are skipped so they are not
                    // listed twice.
                    Sentence sentence1 = sentenceMap.get(""+sentence.sentenceId);
                    if(sentence1 != null){
                        continue;
                    }
                    if(pattern.matcher(sentence.en).find()) {
                        sentenceList.add(sentence);
                    }
                }
            }
        }

        if(sentenceList != null && sentenceList.size() > 0){
            // At most two sentences are shown. Extra matches are cut off by subList, keeping the
            // order in which they were added.
            if(sentenceList.size() > 2) {
                sentenceList = sentenceList.subList(0, 2);
            }
            sentenceAllView.setVisibility(View.VISIBLE);
            // The adapter is created once and then reused. Later redraws only swap its list and
            // notify it.
            if(sentenceAdapter == null){
                sentenceAdapter = new SentenceAdapter(null,this,1);
                sentenceRecyclerView.setAdapter(sentenceAdapter);
            }
            sentenceAdapter.sentenceList = sentenceList;
            sentenceAdapter.notifyDataSetChanged();
        }else{
            // The whole sentence section is hidden when no sentence was found.
            sentenceAllView.setVisibility(View.GONE);
        }

        List<Language> languageList = new ArrayList<>();
        // Builds the other-language list from Word's arrays, which are read as parallel arrays by
        // index k. An entry is kept only when LANGUAGE_IS_SHOW[k] is "1" and its short name is
        // neither displayLanguage nor languageCode. For example, with "en" displayed and "fr"
        // learned, both are left out.
        for(int k = 0; k < Word.LANGUAGE_NAME.length; k++){
            if (Word.LANGUAGE_IS_SHOW[k].equals("1") && !displayLanguage.equals(Word
                    .LANGUAGE_SHORT_NAME[k]) && !languageCode.equals(Word.LANGUAGE_SHORT_NAME[k])) {
                Language language = new Language();
                language.languageName   = Word.LANGUAGE_NAME[k];
                language.languageShortName = Word.LANGUAGE_SHORT_NAME[k];
                languageList.add(language);
            }
        }
        // A new ShowLanguageAdapter is built on every redraw, with the current word.
        selectLanguageAdapter = new ShowLanguageAdapter(languageList,this,word);
        languageRecyclerView.setAdapter(selectLanguageAdapter);

        // The favorite icon reflects whether (wordId, languageCode) is already stored, the same
        // lookup the favorite button toggles.
        Favorite favorite = DBService.getInstance().getFavorite(word.wordId,languageCode);
        if(favorite == null){
            favView.setImageResource(R.drawable.v2_detail_icon_fav);
        }else{
            favView.setImageResource(R.drawable.v2_detail_icon_fav2);
        }
        // Scrolls back to the top so a newly loaded word is not shown part-way down the page.
        detailScrollView.scrollTo(0,0);

        // Asks the framework to rebuild the options menu for the new word.
        invalidateOptionsMenu();
    }

    /**
     * The word currently shown. initData sets it, and refreshView, the favorite, copy and menu
     * handlers and onResume all read it.
     */
    private Word word = null;
    @Override
    public void onResume() {
        super.onResume();
        // initData runs on every resume, but it only redraws under its first-load or
        // category-change test.
        this.initData();
        startTime = System.currentTimeMillis();
        Bundle bundle = new Bundle();
        // Logs the display event with the word's English text, so word must be set by the time
        // initData returns.
        bundle.putString("wordName",word.en);
        mFirebaseAnalytics.logEvent("WORDDETAIL_DISPLAY",bundle);
    }
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.v1_menu_detail_activity2, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        return super.onPrepareOptionsMenu(menu);

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_incorrect:
                // Reporting an inaccurate word shows a toast and logs the English word with the
                // current learning language. Nothing is changed locally.
                String text = word.en;
                LauncherUtil.getVersionCode(this);
                Toast.makeText(this, R.string.toast7,Toast.LENGTH_SHORT).show();

                Bundle bundle = new Bundle();
                bundle.putString("word", text);
                bundle.putString("language",languageCode);
                mFirebaseAnalytics.logEvent("WORD_DETAIL_NOTACCURATE", bundle);
                break;
        }
        // Both cases fall through to the superclass after their own handling.
        return super.onOptionsItemSelected(item);
    }

}
