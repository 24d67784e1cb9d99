/*
 * Shows the review words one at a time. Each word appears with its learning-language text, an
 * optional spelling line, up to two example sentences, a list of other languages, and favorite and
 * copy buttons. initData reads the learning-language code and the hosting Review2Activity_v1's
 * unreviewWordList, then refreshView fills the views for the word at unreviewIndex. The known
 * button moves the index forward and refreshes, or hands control back to the activity after the
 * last word. Speech goes through AmazonPollyService, whose callbacks post numbered messages to
 * playhandler so the spinners change back to play icons. Each refresh also queues message 9, so
 * autoPlay speaks the new word; autoPlay relies on amazonPollyService having been set in initView.
 */
package com.renletra.learnlanguage.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.activity.Review2Activity_v1;
import com.renletra.learnlanguage.adapter.SentenceAdapter;
import com.renletra.learnlanguage.adapter.ShowLanguageAdapter;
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
import java.util.Map;
import java.util.regex.Pattern;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * The xUtils ContentView annotation binds this layout, and every field marked ViewInject is filled
 * from a view with the matching id in it.
 */
@ContentView(R.layout.v2_fragment_review_show)
public class ReviewShowFragment extends BaseFragment {
    @ViewInject(R.id.tipAllView)
    private RelativeLayout tipAllView;

    @ViewInject(R.id.closeView)
    private ImageView closeView;

    @ViewInject(R.id.knownButton)
    private Button knownButton;

    @ViewInject(R.id.showProgressView)
    private ProgressBar showProgressView;

    @ViewInject(R.id.detailScrollView)
    private ScrollView detailScrollView;

    @ViewInject(R.id.wordView)
    private TextView wordView;

    /**
     * Single-line block holding the word, an optional spelling and one play button. It is used for
     * every language except es, fr, it and pt, and for those four when the word has no spelling.
     */
    @ViewInject(R.id.showLanguage1View)
    private LinearLayout showLanguage1View;
    @ViewInject(R.id.learnWord1View)
    private TextView learnWord1View;
    @ViewInject(R.id.learnWordSpell1View)
    private TextView learnWordSpell1View;
    @ViewInject(R.id.progressBar1)
    private ProgressBar progressBar1;
    @ViewInject(R.id.play1)
    private ImageView play1;

    /**
     * Two-line block used for es, fr, it and pt words that have a spelling. Each line has its own
     * play button and spinner: the first line speaks the word and the second speaks the spelling.
     */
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

    /**
     * Its tag holds the Word currently shown, set in refreshView, so the click handler knows which
     * word to add or remove as a favorite.
     */
    @ViewInject(R.id.favView)
    private ImageView favView;

    @ViewInject(R.id.copyView)
    private ImageView copyView;

    @ViewInject(R.id.gotItView)
    private TextView gotItView;

    @ViewInject(R.id.sentenceAllView)
    private LinearLayout sentenceAllView;

    /**
     * Created the first time a word has sentences and reused after that; later refreshes only swap
     * its sentenceList and notify it.
     */
    private SentenceAdapter sentenceAdapter;

    @ViewInject(R.id.sentenceRecyclerView)
    private RecyclerView sentenceRecyclerView;

    @ViewInject(R.id.languageRecyclerView)
    private RecyclerView languageRecyclerView;

    /**
     * Rebuilt on every refreshView, because ShowLanguageAdapter is constructed with the current
     * word.
     */
    private ShowLanguageAdapter selectLanguageAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        super.initView();

        tipAllView.setVisibility(View.GONE);

        sentenceRecyclerView.setHasFixedSize(false);
        // Turns off the list's own vertical scrolling so scroll gestures go to the enclosing
        // detailScrollView; the list holds at most two sentences.
        sentenceRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });

        languageRecyclerView.setHasFixedSize(false);
        languageRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });

        // autoPlay and all three play buttons call this field, so it has to be set here before the
        // first refreshView schedules autoplay.
        amazonPollyService = AmazonPollyService.getInstance(getContext().getApplicationContext());

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((Review2Activity_v1)getActivity()).exitReviewDialog();
            }
        });

        knownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With 5 words the last index is 4: at index 3 the index becomes 4 and the
                // progress becomes 4*100/5 = 80; at index 4 the test 4 < 4 fails and the activity
                // moves to its next review step. Integer division means this path never sets the
                // progress to 100.
                if(unreviewIndex < unreviewWordList.size()-1) {
                    unreviewIndex++;

                    showProgressView.setProgress(unreviewIndex*100/unreviewWordList.size());
                    Word word = unreviewWordList.get(unreviewIndex);
                    refreshView(word);
                } else {
                    ((Review2Activity_v1)getActivity()).playNextReviewModel();
                }
            }
        });

        play1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A visible spinner means a request for this line is still pending, so a second
                // tap is ignored until a playhandler message hides the spinner.
                if(progressBar1.getVisibility() == View.VISIBLE) {
                    return;
                }
                Word tmpWord = (Word) view.getTag();
                // Each callback checks the returned text against this word's text, so results for
                // some other text, such as an earlier word's, are dropped. Matching results reach
                // the views through playhandler messages 0 (success), 1 (failure, with the error
                // text) and 2 (stopped).
                amazonPollyService.startToPlay(languageCode, tmpWord.getWord(languageCode), 0, new ISpeakCallback() {
                    @Override
                    public void onSuccess(String text) {
                        if(text.equals(tmpWord.getWord(languageCode))) {
                            playhandler.sendEmptyMessage(0);
                        }
                    }

                    @Override
                    public void onFailure(String errMsg, String text) {
                        if(text.equals(tmpWord.getWord(languageCode))) {
                            Message msg = new Message();
                            msg.obj = errMsg;
                            msg.what = 1;
                            playhandler.sendMessage(msg);
                        }
                    }

                    @Override
                    public void onStop(String text) {
                        if(text.equals(tmpWord.getWord(languageCode))) {
                            playhandler.sendEmptyMessage(2);
                        }
                    }
                });
                // Shows the spinner in place of the icon; the icon returns when one of messages 0
                // to 2 arrives.
                play1.setVisibility(View.GONE);
                progressBar1.setVisibility(View.VISIBLE);

                mFirebaseAnalytics.logEvent("WORDDETAIL_WORD_VOICE", null);
            }
        });

        play2_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(progressBar2_1.getVisibility() == View.VISIBLE) {
                    return;
                }
                // Same flow as play1, but for the first line of the two-line block, reporting
                // through messages 3, 4 and 5.
                Word tmpWord = (Word) view.getTag();
                amazonPollyService.startToPlay(languageCode, tmpWord.getWord(languageCode), 0, new ISpeakCallback() {
                    @Override
                    public void onSuccess(String text) {
                        if(text.equals(tmpWord.getWord(languageCode))) {
                            playhandler.sendEmptyMessage(3);
                        }
                    }

                    @Override
                    public void onFailure(String errMsg, String text) {
                        if(text.equals(tmpWord.getWord(languageCode))) {
                            Message msg = new Message();
                            msg.what = 4;
                            msg.obj = errMsg;
                            playhandler.sendMessage(msg);
                        }
                    }

                    @Override
                    public void onStop(String text) {
                        if(text.equals(tmpWord.getWord(languageCode))) {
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
            @Override
            public void onClick(View view) {
                if(progressBar2_2.getVisibility() == View.VISIBLE) {
                    return;
                }
                Word tmpWord = (Word) view.getTag();
                // This button speaks the spelling rather than the word, and its callbacks match on
                // the spelling text before posting messages 6, 7 or 8.
                amazonPollyService.startToPlay(languageCode, tmpWord.getWordSpell(languageCode), 0, new ISpeakCallback() {
                    @Override
                    public void onSuccess(String text) {
                        if(text.equals(tmpWord.getWordSpell(languageCode))) {
                            playhandler.sendEmptyMessage(6);
                        }
                    }

                    @Override
                    public void onFailure(String errMsg, String text) {
                        if(text.equals(tmpWord.getWordSpell(languageCode))) {
                            Message msg = new Message();
                            msg.what = 7;
                            msg.obj = errMsg;
                            playhandler.sendMessage(msg);
                        }
                    }

                    @Override
                    public void onStop(String text) {
                        if(text.equals(tmpWord.getWordSpell(languageCode))) {
                            playhandler.sendEmptyMessage(8);
                        }
                    }
                });
                play2_2.setVisibility(View.GONE);
                progressBar2_2.setVisibility(View.VISIBLE);

                mFirebaseAnalytics.logEvent("WORDDETAIL_WORD_VOICE", null);
            }
        });

        favView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Word word = (Word) view.getTag();
                // Acts as a toggle keyed by wordId and languageCode. An existing favorite is
                // deleted; otherwise a new one is saved with the current time and the word's
                // category. The icon is switched to match.
                Favorite favorite = DBService.getInstance().getFavorite(word.wordId, languageCode);
                if(favorite != null) {
                    DBService.getInstance().deleteFavorite(word.wordId, languageCode);
                    favView.setImageResource(R.drawable.v2_detail_icon_fav);
                } else {
                    favorite = new Favorite();
                    favorite.favoriteTime = System.currentTimeMillis();
                    favorite.languageCode = languageCode;
                    favorite.wordId = word.wordId;
                    favorite.categoryName = word.category;
                    DBService.getInstance().saveOrUpdate(favorite);
                    favView.setImageResource(R.drawable.v2_detail_icon_fav2);
                }

                mFirebaseAnalytics.logEvent("WORDDETAIL_ADD_FAVORITE", null);
            }
        });

        copyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Word word = (Word) view.getTag();
                // Copies the learning-language text after the same StringUtil.char2Big call that
                // refreshView uses for the word lines, so the clipboard gets the displayed text.
                String str = StringUtil.char2Big(word.getWord(languageCode));
                ClipboardManager mClipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData mClipData = ClipData.newPlainText("Label", str);
                mClipboardManager.setPrimaryClip(mClipData);
                Toast.makeText(getContext(), R.string.copy_success, Toast.LENGTH_SHORT).show();

                mFirebaseAnalytics.logEvent("WORDDETAIL_COPY", null);
            }
        });
    }

    /**
     * Fills every detail view for one word, in this order: heading, learning-language lines,
     * example sentences, other languages, favorite icon, scroll reset, and finally a delayed
     * message that starts autoplay.
     */
    private void refreshView(Word word) {
        // The heading uses the activity's displayLanguage, while the lines below use languageCode.
        wordView.setText(StringUtil.char2Big(word.getWord(((Review2Activity_v1)getActivity()).displayLanguage)));

        // 西班牙语\法语\意大利语\葡萄牙语 有拼写时分两行显示
        if("es".equals(languageCode) || "fr".equals(languageCode) ||
                "it".equals(languageCode) || "pt".equals(languageCode)) {
            // For es, fr, it and pt, only a non-empty spelling switches to the two-line block;
            // otherwise these four fall back to the single-line block.
            if(!StringUtil.isEmpty(word.getWordSpell(languageCode))) {
                showLanguage1View.setVisibility(View.GONE);
                showLanguage2View.setVisibility(View.VISIBLE);

                learnWord2_1View.setText(StringUtil.char2Big(word.getWord(languageCode)));
                // Both spinners are hidden and both icons shown, clearing any pending state left
                // by the previous word. The word goes into the tags the click handlers read.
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
                if(StringUtil.isEmpty(word.getWordSpell(languageCode))) {
                    learnWordSpell1View.setVisibility(View.GONE);
                } else {
                    learnWordSpell1View.setVisibility(View.VISIBLE);
                    // 显示时，英语的音标显示为"[...]"格式
                    if("en".equals(languageCode)) {
                        learnWordSpell1View.setText("["+word.getWordSpell(languageCode)+"]");
                    } else {
                        learnWordSpell1View.setText(word.getWordSpell(languageCode));
                    }
                }
                progressBar1.setVisibility(View.GONE);
                play1.setVisibility(View.VISIBLE);
                play1.setTag(word);
            }

        } else {
            showLanguage1View.setVisibility(View.VISIBLE);
            showLanguage2View.setVisibility(View.GONE);

            learnWord1View.setText(StringUtil.char2Big(word.getWord(languageCode)));
            // An empty spelling hides the spelling line for every language. A non-empty one is
            // shown only for the codes listed below, so a code outside the list keeps the line
            // hidden even when a spelling exists. English spellings are wrapped, for example "abc"
            // becomes "[abc]".
            if(StringUtil.isEmpty(word.getWordSpell(languageCode))) {
                learnWordSpell1View.setVisibility(View.GONE);
            } else {
                // 以下语言显示拼读
                if("jp".equals(languageCode) || "kr".equals(languageCode) || "ru".equals(languageCode) ||
                        "ar".equals(languageCode) || "ch".equals(languageCode) || "ind".equals(languageCode) ||
                        "en".equals(languageCode)) {
                    learnWordSpell1View.setVisibility(View.VISIBLE);
                    // 显示时，英语的音标显示为"[...]"格式
                    if("en".equals(languageCode)) {
                        learnWordSpell1View.setText("["+word.getWordSpell(languageCode)+"]");
                    } else {
                        learnWordSpell1View.setText(word.getWordSpell(languageCode));
                    }
                } else {
                    learnWordSpell1View.setVisibility(View.GONE);
                }
            }
            // Resets play1 to the icon state, since playback of the previous word may have left
            // the spinner visible.
            progressBar1.setVisibility(View.GONE);
            play1.setVisibility(View.VISIBLE);
            play1.setTag(word);
        }

        // 取例句
        List<Sentence> sentenceList = DBService.getInstance().getSentenceListByWord(word.category, word.getWord("en"), languageCode, 0);
        if(sentenceList.size() < 2) {
            // Keys are sentence ids as strings, so a sentence returned by both queries is not
            // added twice.
            Map<String, Sentence> sentenceMap = new HashMap<>();
            for(Sentence sentence : sentenceList) {
                sentenceMap.put(""+sentence.sentenceId, sentence);
            }

            List<Sentence> sentenceListTmp = DBService.getInstance().getSentenceListByWord(word.category, word.getWord("en"), languageCode, 1);
            if(sentenceListTmp.size() > 0) {
                // The English word is lowercased and one trailing "!" or "." is removed before the
                // pattern is built; the word is quoted.
                String en = word.getWord("en").toLowerCase();
                // Only one trailing character is removed, for example "Hello!" gives "hello" and
                // "Thank you." gives "thank you". Pattern.quote keeps characters such as "?" in
                // the word from acting as regex syntax.
                if(en.endsWith("!") | en.endsWith(".")) {
                    en = en.substring(0, en.length()-1);
                }
                // The word must be preceded by the start of the text, whitespace, a comma or a
                // quote, and followed by whitespace, punctuation, a quote or the end. So "cat"
                // matches "The cat." but not "category"; the match is case-insensitive.
                String enRegex = "(^|\\s+|,|'|\")"+Pattern.quote(en)+"(\\s+|,|\\.|!|\\?|'|\"|$)";

                for (Sentence sentence : sentenceListTmp) {
                   if(sentenceMap.get("" + sentence.sentenceId) != null) {
                       continue;
                   }
                   // 英文中要包含完整的词
                   if(Pattern.compile(enRegex, Pattern.CASE_INSENSITIVE).matcher(sentence.en).find()) {
                       sentenceList.add(sentence);
                   }
                }
            }

        }

        // Keeps the first two sentences, so results from the first query come before those
        // appended from the second. For example, one direct sentence plus three matches shows the
        // direct sentence and the first match.
        if(sentenceList != null && sentenceList.size() > 0) {
            // 只显示2句
            if(sentenceList.size() > 2) {
                sentenceList = sentenceList.subList(0, 2);
            }
            // The whole sentence section is hidden when neither query yields a sentence.
            sentenceAllView.setVisibility(View.VISIBLE);
            if(sentenceAdapter == null) {
                sentenceAdapter = new SentenceAdapter(null, getActivity(), 1);
                sentenceRecyclerView.setAdapter(sentenceAdapter);
            }
            sentenceAdapter.sentenceList = sentenceList;
            sentenceAdapter.notifyDataSetChanged();
        } else {
            sentenceAllView.setVisibility(View.GONE);
        }

        List<Language> languageList = new ArrayList<>();
        Language lang;
        // Word.LANGUAGE_NAME, LANGUAGE_SHORT_NAME and LANGUAGE_IS_SHOW are read at the same index.
        // A language is listed only when it is flagged "1" and is neither the display language nor
        // the learning language.
        for(int i = 0; i < Word.LANGUAGE_NAME.length; i++) {
            if(Word.LANGUAGE_IS_SHOW[i].equals("1")
                    && !((Review2Activity_v1)getActivity()).displayLanguage.equals(Word.LANGUAGE_SHORT_NAME[i])
                    && !languageCode.equals(Word.LANGUAGE_SHORT_NAME[i])) {
                lang = new Language();
                lang.languageName = Word.LANGUAGE_NAME[i];
                lang.languageShortName = Word.LANGUAGE_SHORT_NAME[i];
                languageList.add(lang);
            }
        }
        selectLanguageAdapter = new ShowLanguageAdapter(languageList, getActivity(), word);
        languageRecyclerView.setAdapter(selectLanguageAdapter);

        // The icon shows the stored favorite state for this word and language. The word is then
        // tagged on favView and copyView for their click handlers.
        Favorite favorite = DBService.getInstance().getFavorite(word.wordId, languageCode);
        if(favorite == null) {
            favView.setImageResource(R.drawable.v2_detail_icon_fav);
        } else {
            favView.setImageResource(R.drawable.v2_detail_icon_fav2);
        }
        favView.setTag(word);
        copyView.setTag(word);

        // 滚动到顶部
        detailScrollView.scrollTo(0, 0);

        // The new thread only posts message 9 to playhandler with a 500 ms delay, so autoPlay
        // itself runs when playhandler handles the message.
        new Thread(new Runnable() {
            @Override
            public void run() {
                playhandler.sendEmptyMessageDelayed(9, 500);
            }
        }).start();
    }

    @Override
    public void onResume() {
        // initData runs on every resume, so the language and word list are read again, while
        // unreviewIndex keeps its value and the same word is shown again.
        super.onResume();

        initData();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private AmazonPollyService amazonPollyService;
    private String orderBy;
    private List<Word> unreviewWordList;
    /**
     * Stays "en" until initData replaces it with the stored "language" preference value.
     */
    private String languageCode = "en";
    /**
     * Position in unreviewWordList. The known button moves it forward, and initData, the progress
     * bar and autoPlay all read it.
     */
    private int unreviewIndex = 0;
    @Override
    public void initData() {
        languageCode = getSharedPreferences("language");

        // The list belongs to the activity and is read again on each resume; a null or empty list
        // leaves the views unfilled and queues no autoplay.
        unreviewWordList = ((Review2Activity_v1)getActivity()).unreviewWordList;
        if(unreviewWordList != null && unreviewWordList.size() > 0) {
            Word word = unreviewWordList.get(unreviewIndex);
            // For example, index 0 of 4 words shows 0 progress and index 2 shows 50.
            showProgressView.setProgress(unreviewIndex*100/unreviewWordList.size());
            refreshView(word);
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    /**
     * Message codes are grouped by button: 0 to 2 for play1, 3 to 5 for play2_1, 6 to 8 for
     * play2_2. In each group the first code animates the icon, the second restores the static icon
     * and toasts the error, and the third restores the static icon. Code 9 runs autoPlay. The null
     * checks and the catch block keep a late message from crashing once views or resources are
     * unavailable.
     */
    Handler playhandler = new Handler(){
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            try {
                switch (msg.what) {
                    case 0:
                        if(progressBar1 != null) {
                            progressBar1.setVisibility(View.GONE);
                        }
                        if(play1 != null) {
                            play1.setVisibility(View.VISIBLE);
                            // On success the button shows the anim_player3 frame animation until a
                            // later message or refreshView replaces its image.
                            AnimationDrawable anim = (AnimationDrawable)getResources().getDrawable(R.drawable.anim_player3);
                            play1.setImageDrawable(anim);
                            anim.start();
                        }
                        break;
                    case 1:
                        if(progressBar1 != null) {
                            progressBar1.setVisibility(View.GONE);
                        }
                        if(play1 != null) {
                            play1.setVisibility(View.VISIBLE);
                            play1.setImageResource(R.drawable.v2_detail_play3);
                        }
                        // msg.obj carries the error text passed to onFailure by the speech
                        // callback.
                        Toast.makeText(getContext(), (String)msg.obj, Toast.LENGTH_SHORT).show();
                        break;
                    case 2:
                        if(progressBar1 != null) {
                            progressBar1.setVisibility(View.GONE);
                        }
                        if(play1 != null) {
                            play1.setVisibility(View.VISIBLE);
                            play1.setImageResource(R.drawable.v2_detail_play3);
                        }
                        break;
                    case 3:
                        if(progressBar2_1 != null) {
                            progressBar2_1.setVisibility(View.GONE);
                        }
                        if(play2_1 != null) {
                            play2_1.setVisibility(View.VISIBLE);
                            AnimationDrawable anim = (AnimationDrawable)getResources().getDrawable(R.drawable.anim_player3);
                            play2_1.setImageDrawable(anim);
                            anim.start();
                        }
                        break;
                    case 4:
                        if(progressBar2_1 != null) {
                            progressBar2_1.setVisibility(View.GONE);
                        }
                        if(play2_1 != null) {
                            play2_1.setVisibility(View.VISIBLE);
                            play2_1.setImageResource(R.drawable.v2_detail_play3);
                        }
                        Toast.makeText(getContext(), (String)msg.obj, Toast.LENGTH_SHORT).show();
                        break;
                    case 5:
                        if(progressBar2_1 != null) {
                            progressBar2_1.setVisibility(View.GONE);
                        }
                        if(play2_1 != null) {
                            play2_1.setVisibility(View.VISIBLE);
                            play2_1.setImageResource(R.drawable.v2_detail_play3);
                        }
                        break;
                    case 6:
                        if(progressBar2_2 != null) {
                            progressBar2_2.setVisibility(View.GONE);
                        }
                        if(play2_2 != null) {
                            play2_2.setVisibility(View.VISIBLE);
                            AnimationDrawable anim = (AnimationDrawable)getResources().getDrawable(R.drawable.anim_player3);
                            play2_2.setImageDrawable(anim);
                            anim.start();
                        }
                        break;
                    case 7:
                        if(progressBar2_2 != null) {
                            progressBar2_2.setVisibility(View.GONE);
                        }
                        if(play2_2 != null) {
                            play2_2.setVisibility(View.VISIBLE);
                            play2_2.setImageResource(R.drawable.v2_detail_play3);
                        }
                        Toast.makeText(getContext(), (String)msg.obj, Toast.LENGTH_SHORT).show();
                        break;
                    case 8:
                        if(progressBar2_2 != null) {
                            progressBar2_2.setVisibility(View.GONE);
                        }
                        if(play2_2 != null) {
                            play2_2.setVisibility(View.VISIBLE);
                            play2_2.setImageResource(R.drawable.v2_detail_play3);
                        }
                        break;
                    case 9:
                    {
                        // Reached from the delayed message queued at the end of refreshView.
                        autoPlay();
                        break;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void autoPlay() {
        // Returns without playing when the index is past the end of the list.
        if(unreviewIndex > unreviewWordList.size()-1) {
            return;
        }
        Word tmpWord = unreviewWordList.get(unreviewIndex);

        // Uses the same test as refreshView to choose a layout, so the spinner toggled here
        // belongs to the button actually on screen: play2_1 in the two-line block, play1
        // otherwise.
        if(("es".equals(languageCode) || "fr".equals(languageCode) ||
                "it".equals(languageCode) || "pt".equals(languageCode))
                && !StringUtil.isEmpty(tmpWord.getWordSpell(languageCode))) {
            // Uses message codes 3 to 5, the same as a tap on play2_1, so playhandler restores
            // that button. Unlike the tap handler, there is no check for a visible spinner first.
            amazonPollyService.startToPlay(languageCode, tmpWord.getWord(languageCode), 0, new ISpeakCallback() {
                @Override
                public void onSuccess(String text) {
                    if(text.equals(tmpWord.getWord(languageCode))) {
                        playhandler.sendEmptyMessage(3);
                    }
                }

                @Override
                public void onFailure(String errMsg, String text) {
                    if(text.equals(tmpWord.getWord(languageCode))) {
                        Message msg = new Message();
                        msg.what = 4;
                        msg.obj = errMsg;
                        playhandler.sendMessage(msg);
                    }
                }

                @Override
                public void onStop(String text) {
                    if(text.equals(tmpWord.getWord(languageCode))) {
                        playhandler.sendEmptyMessage(5);
                    }
                }
            });
            play2_1.setVisibility(View.GONE);
            progressBar2_1.setVisibility(View.VISIBLE);

            mFirebaseAnalytics.logEvent("WORDDETAIL_WORD_VOICE", null);
        } else {
            // Uses message codes 0 to 2, the same as a tap on play1, and speaks the word rather
            // than its spelling.
            amazonPollyService.startToPlay(languageCode, tmpWord.getWord(languageCode), 0, new ISpeakCallback() {
                @Override
                public void onSuccess(String text) {
                    if(text.equals(tmpWord.getWord(languageCode))) {
                        playhandler.sendEmptyMessage(0);
                    }
                }

                @Override
                public void onFailure(String errMsg, String text) {
                    if(text.equals(tmpWord.getWord(languageCode))) {
                        Message msg = new Message();
                        msg.obj = errMsg;
                        msg.what = 1;
                        playhandler.sendMessage(msg);
                    }
                }

                @Override
                public void onStop(String text) {
                    if(text.equals(tmpWord.getWord(languageCode))) {
                        playhandler.sendEmptyMessage(2);
                    }
                }
            });
            play1.setVisibility(View.GONE);
            progressBar1.setVisibility(View.VISIBLE);

            mFirebaseAnalytics.logEvent("WORDDETAIL_WORD_VOICE", null);
        }
    }
}
