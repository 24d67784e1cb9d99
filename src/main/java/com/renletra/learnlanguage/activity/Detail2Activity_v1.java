/*
 * Shows one vocabulary word at a time: its text in the display language, its text in the study
 * language with tap-to-play speech, up to three example sentences, a favorite toggle, and
 * previous/next paging through a word list. initData runs on every onResume, loads the list from
 * DBService according to the intent's "type" extra, and then calls refreshView for the word at
 * position. refreshView renders the word, tags the play buttons with it, and invalidates the
 * options menu so onPrepareOptionsMenu reloads the favorite icon. Each play tap starts speech
 * through amazonPollyService, and its callbacks post message codes 0 to 8 to playhandler, which
 * restores that button. Learning time is the span from onResume to onPause.
 */
package com.renletra.learnlanguage.activity;

import android.content.Intent;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.adapter.SentenceAdapter;
import com.renletra.learnlanguage.common.LauncherUtil;
import com.renletra.learnlanguage.common.StringUtil;
import com.renletra.learnlanguage.service.AmazonPollyService;
import com.renletra.learnlanguage.service.DBService;
import com.renletra.learnlanguage.service.ISpeakCallback;
import com.renletra.learnlanguage.vo.Favorite;
import com.renletra.learnlanguage.vo.Sentence;
import com.renletra.learnlanguage.vo.Word;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.xutils.view.annotation.ViewInject;

/**
 * word detail page, learning single word
 */
public class Detail2Activity_v1 extends BaseActivity_v1 {

    @ViewInject(R.id.wordView)
    private TextView wordView;

    @ViewInject(R.id.sentenceRecyclerView)
    private RecyclerView sentenceRecyclerView;

    @ViewInject(R.id.learnWordSpell1View)
    private TextView learnWordSpell1View;

    @ViewInject(R.id.play2_1)
    private ImageView play2_1;

    @ViewInject(R.id.learnWord2_1View)
    private TextView learnWord2_1View;

    @ViewInject(R.id.play2_2)
    private ImageView play2_2;

    @ViewInject(R.id.learnWord2_2View)
    private TextView learnWord2_2View;

    @ViewInject(R.id.play1)
    private ImageView play1;

    @ViewInject(R.id.learnWord1View)
    private TextView learnWord1View;

    @ViewInject(R.id.showLanguage2View)
    private LinearLayout showLanguage2View;

    @ViewInject(R.id.showLanguage1View)
    private LinearLayout showLanguage1View;

    @ViewInject(R.id.progressBar1)
    private ProgressBar progressBar1;

    @ViewInject(R.id.progressBar2_1)
    private ProgressBar progressBar2_1;

    @ViewInject(R.id.progressBar2_2)
    private ProgressBar progressBar2_2;

    @ViewInject(R.id.tipAllView)
    private RelativeLayout tipAllView;

    @ViewInject(R.id.gotItView)
    private TextView gotItView;

    @ViewInject(R.id.preView)
    private LinearLayout preView;

    @ViewInject(R.id.nextView)
    private LinearLayout nextView;

    @ViewInject(R.id.nextImageView)
    private ImageView nextImageView;

    @ViewInject(R.id.toolbar)
    private Toolbar toolbar;

    @ViewInject(R.id.titleView)
    private TextView titleView;

    /**
     * Study language. It keeps "en" until initData reloads the list, which replaces it with the
     * "language" shared preference.
     */
    private String languageCode="en";																						// language code
    /**
     * Created on the first refreshView and reused after that; later words only swap its
     * sentenceList.
     */
    private SentenceAdapter sentenceAdapter;
    /**
     * Set in onResume and handed to recoreLearnTime in onPause, so each foreground span is
     * recorded separately.
     */
    private long startTime=0;
    private List<Word> wordList;                                //contains all words to learn
    /**
     * -1 means no list is loaded yet, and initData then always reloads. Otherwise it must be a
     * valid index into wordList whenever wordList is non-empty.
     */
    private int position = -1;                                   //index of the current word in wordList
    /**
     * Current word. The menu handlers and onPrepareOptionsMenu read this field, so paging updates
     * it before calling refreshView.
     */
    private Word word = null;
    /**
     * Category of the loaded list. initData compares the incoming category with it to decide
     * whether to reload.
     */
    private String category = null;														//category
    /**
     * A value other than 0, 1 or 2 leaves wordList as it was before.
     */
    private int viewType; //word list source: 0 category, 1 favorites, 2 getRemWordListByLan
    /**
     * Read from the intent and used only by the viewType 2 query.
     */
    private String orderBy;

    private AmazonPollyService amazonPollyService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v1_activity_detail2);
        initView();
        mFirebaseAnalytics.logEvent("WORD_DETAIL_DISPLAY", null);
    }

    @Override
    protected void initView(){
        super.initView();
        setTitle(null); //this title is the toolbar's, different from titleView
        //support action bar
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //support recycler view
        sentenceRecyclerView.setHasFixedSize(false);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        sentenceRecyclerView.setLayoutManager(llm);

        // The service is obtained with the application context, so it does not hold on to this
        // activity.
        amazonPollyService = AmazonPollyService.getInstance(getApplicationContext());

        //play one
        play1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A visible spinner means a request from this button is still pending, so repeated
                // taps are ignored until playhandler hides it.
                if (progressBar1.getVisibility()==View.VISIBLE) return;
                // The word comes from the view tag that refreshView sets, not from the field. The
                // callbacks then refer to the word shown when the button was tapped, even if the
                // user pages on before playback ends.
                final Word word = (Word) view.getTag();
                final String lanword = word.getWord(languageCode);
                amazonPollyService.startToPlay(languageCode, lanword, 0, new ISpeakCallback() {
                    @Override
                    public void onSuccess(String speakText) {
                        // A callback is acted on only when the spoken text equals this word's
                        // text. A result for some other text then leaves this button's spinner and
                        // icon alone.
                        if (speakText.equals(word.getWord(languageCode))) {
                            mFirebaseAnalytics.logEvent("WORDDETAIL_VOICE_PLAYOK", null);
                            // Code 0 tells playhandler to hide the spinner and start the playing
                            // animation on play1. The view change is posted to playhandler rather
                            // than made inside the callback.
                            playhandler.sendEmptyMessage(0);
                        }
                    }

                    @Override
                    public void onFailure(String errorInfo, String speakText) {
                        if (speakText.equals(word.getWord(languageCode))) {
                            // On failure errorInfo travels as msg.obj; playhandler casts it to
                            // String and shows it in a toast.
                            Message msg = new Message();
                            msg.obj = errorInfo;
                            msg.what = 1;
                            playhandler.sendMessage(msg);
                        }
                    }

                    @Override
                    public void onStop(String speakText) {
                        if (speakText.equals(word.getWord(languageCode))) {
                            playhandler.sendEmptyMessage(2);
                        }
                    }
                });

                // The button is swapped for the spinner straight after the request starts. The
                // spinner's visibility is also the busy flag that the guard above checks.
                play1.setVisibility(View.GONE);
                progressBar1.setVisibility(View.VISIBLE);
            }
        });

        //play two
        play2_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same busy guard as play1, using this button's own spinner.
                if (progressBar2_1.getVisibility()==View.VISIBLE) return;
                mFirebaseAnalytics.logEvent("WORDDETAIL_VOICE_CLICK", null);
                final Word word = (Word) view.getTag();
                final String lanword = word.getWord(languageCode);

                // Same flow as play1 but with codes 3 (start), 4 (error) and 5 (end), so
                // playhandler updates play2_1 and progressBar2_1.
                amazonPollyService.startToPlay(languageCode, lanword, 0, new ISpeakCallback() {
                    @Override
                    public void onSuccess(String speakText) {
                        if (speakText.equals(word.getWord(languageCode))) {
                            mFirebaseAnalytics.logEvent("WORDDETAIL_VOICE_PLAYOK", null);
                            playhandler.sendEmptyMessage(3);
                        }
                    }

                    @Override
                    public void onFailure(String errorInfo, String speakText) {
                        if (speakText.equals(word.getWord(languageCode))) {
                            Message msg = new Message();
                            msg.obj = errorInfo;
                            msg.what = 4;
                            playhandler.sendMessage(msg);
                        }
                    }

                    @Override
                    public void onStop(String speakText) {
                        if (speakText.equals(word.getWord(languageCode))) {
                            playhandler.sendEmptyMessage(5);
                        }
                    }
                });

                play2_1.setVisibility(View.GONE);
                progressBar2_1.setVisibility(View.VISIBLE);
            }
        });
        //play
        play2_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (progressBar2_2.getVisibility()==View.VISIBLE) return;
                mFirebaseAnalytics.logEvent("WORDDETAIL_VOICE_CLICK", null);
                final Word word = (Word) view.getTag();
                // This button speaks the spelling form rather than the word, so the callbacks
                // below compare against getWordSpell.
                String wordSpell = word.getWordSpell(languageCode);
                // Codes 6 (start), 7 (error) and 8 (end) route the result to play2_2 and
                // progressBar2_2.
                amazonPollyService.startToPlay(languageCode, wordSpell, 0, new ISpeakCallback() {
                    @Override
                    public void onSuccess(String speakText) {
                        if (speakText.equals(word.getWordSpell(languageCode))) {
                            mFirebaseAnalytics.logEvent("WORDDETAIL_VOICE_PLAYOK", null);
                            playhandler.sendEmptyMessage(6);
                        }
                    }

                    @Override
                    public void onFailure(String errorInfo, String speakText) {
                        if (speakText.equals(word.getWordSpell(languageCode))) {
                            Message msg = new Message();
                            msg.obj = errorInfo;
                            msg.what = 7;
                            playhandler.sendMessage(msg);
                        }
                    }

                    @Override
                    public void onStop(String speakText) {
                        if (speakText.equals(word.getWordSpell(languageCode))) {
                            playhandler.sendEmptyMessage(8);
                        }
                    }
                });

                play2_2.setVisibility(View.GONE);
                progressBar2_2.setVisibility(View.VISIBLE);
            }
        });

        preView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mFirebaseAnalytics.logEvent("WORDDETAIL_VOICE_CLICK", null);
                // Paging stops at the first word (position 0) and does not wrap around. With no
                // list, as when a single word was loaded by id, the tap does nothing.
                if (wordList != null && wordList.size() > 0 && position != 0) {
                    position--;
					// The field is set before refreshView so that its invalidateOptionsMenu call
					// shows the favorite state of the new word.
					word = wordList.get(position);
                    refreshView(wordList.get(position));
                    mFirebaseAnalytics.logEvent("WORDDETAIL_CLICK_PREVIOUS", null);
                }
            }
        });
        nextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (wordList != null && wordList.size() > 0) {
                    // On the last word Next closes the screen instead of wrapping. For example,
                    // with 5 words and position 4, finish() is called.
                    if (position == wordList.size() - 1) {
                        finish();
                    } else {
                        position++;
                        word = wordList.get(position);
                        refreshView(wordList.get(position));
                        mFirebaseAnalytics.logEvent("WORDDETAIL_CLICK_NEXT", null);
                    }
                }
            }
        });

        gotItView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any non-null "translateTips" value hides the tip in later initData calls, so
                // dismissing it once hides it for good.
                setSharedPreferences("translateTips", "1");
                tipAllView.setVisibility(View.GONE);
             mFirebaseAnalytics.logEvent("WORDDETAIL_GOTIT_CLICKED", null);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the list-tracking fields to their starting values, so the reload test in initData
        // would treat them as not loaded.
        category = null;
        position = -1;
    }

    @Override
    protected void initData() {
        // A wordId above 0 loads that single word and takes its category. The default -1, or 0,
        // falls back to the "categoryName" extra.
        int wordId = getIntent().getIntExtra("wordId", -1);
        String categoryName = null;
        if (wordId > 0) {
            word = (Word) DBService.getInstance().getEntityById(Word.class, wordId);
            categoryName=word.category;
        } else {
            categoryName = this.getIntent().getStringExtra("categoryName");
        }
        // initData runs on every onResume, so returning to this screen with the same category
        // keeps the user's current position. For example, after ShowLanguageActivity_v1 closes,
        // position stays at the paged-to index instead of going back to the intent's "position".
        // An empty category with a loaded list also keeps the current list.
        if ((StringUtil.isEmpty(categoryName) || categoryName.equals(this.category)) && position != -1) {
            //Do nothing
        } else {
            this.category = categoryName;
            // The starting index comes from the intent and defaults to 0; it must lie inside the
            // list loaded below.
            position = this.getIntent().getIntExtra("position", 0);
            viewType = this.getIntent().getIntExtra("type", 0);
            // The study language is only re-read on this reload path.
            languageCode=getSharedPreferences("language");
			orderBy = getIntent().getStringExtra("orderBy");
            // 0 loads the category's words, 1 the favorites for the study language, and 2 the list
            // from getRemWordListByLan sorted by orderBy.
            if(viewType==0){
                this.wordList = DBService.getInstance().getWordListByCategory(this.category);
            }else if (viewType==1) {
                this.wordList = DBService.getInstance().getFavWordListByLan(languageCode,0);
            } else if (viewType==2) {
                this.wordList = DBService.getInstance().getRemWordListByLan(languageCode,orderBy);
            }

            // With a non-empty list the word at position is shown and paging works. Otherwise the
            // word loaded by id at the top of this method is shown alone.
            if (wordList != null && wordList.size() > 0) {
			    word = wordList.get(position);
                refreshView(wordList.get(position));
            } else {
                //Single word loaded by id
                refreshView(word);
            }
        }

        //Show the translation tip until it is dismissed
        String translateTips=getSharedPreferences("translateTips");
		// The tip stays visible until gotItView stores "translateTips".
		tipAllView.setVisibility(translateTips!=null?View.GONE:View.VISIBLE);
    }

    /**
     * Renders one word into the views and refreshes the sentences, the menu and the paging arrows.
     * Callers must have set the word field to the same word first, because the menu reads the
     * field.
     */
    private void refreshView(Word word) {
        //Word in the display language
		wordView.setText(StringUtil.char2Big(word.getWord(displayLanguage)));

		//Study language
		if( ("es".equals(languageCode) || "fr".equals(languageCode)|| "it".equals(languageCode) || "pt".equals(languageCode))
            && !StringUtil.isEmpty(word.getWordSpell(languageCode))){ //learn language need spell
            // For es, fr, it and pt, when a spelling form exists, the two-row layout shows the
            // word and its spelling, each with its own play button. All other cases use the single
            // row, with the spelling shown as plain text under the word.
            showLanguage1View.setVisibility(View.GONE);
            showLanguage2View.setVisibility(View.VISIBLE);
            learnWord2_1View.setText(StringUtil.char2Big(word.getWord(languageCode)));
            // Each spinner is hidden and each button shown again, so a request still pending from
            // the previous word does not leave the new word's button blocked by the busy guard.
            progressBar2_1.setVisibility(View.GONE);
            play2_1.setVisibility(View.VISIBLE);
            // The tag is what the click listener reads, so it must be refreshed for every word.
            play2_1.setTag(word);

            learnWord2_2View.setText(StringUtil.char2Big(word.getWordSpell(languageCode)));
            progressBar2_2.setVisibility(View.GONE);
            play2_2.setVisibility(View.VISIBLE);
            play2_2.setTag(word);
        } else { //learn language no need spell
            showLanguage2View.setVisibility(View.GONE);
            showLanguage1View.setVisibility(View.VISIBLE);
            learnWord1View.setText(StringUtil.char2Big(word.getWord(languageCode)));
            learnWordSpell1View.setText(word.getWordSpell(languageCode));
            progressBar1.setVisibility(View.GONE);
            play1.setVisibility(View.VISIBLE);
            // Only play1 is tagged in this layout; the two-row buttons keep the tag of the last
            // word that used that layout, but they are hidden.
            play1.setTag(word);
        }

        //Get ready for the example sentence
        List<Sentence> sentenceList = DBService.getInstance().getSentenceListByWord(word.category, word.getWord("en"), languageCode, 0);
        // Sentences from the flag 0 query come first. Only when there are fewer than three are
        // flag 1 sentences added, and only those that contain the English word as a whole word.
        if(sentenceList.size()<3){
            // Sentences already in the list are keyed by sentenceId as a string, so the second
            // query cannot add them twice.
            Map<String, Sentence> map = new HashMap<>();
            for(Sentence sentence:sentenceList){
                map.put(""+sentence.sentenceId, sentence);
            }

            List<Sentence> lastSentenceList = DBService.getInstance().getSentenceListByWord(word.category, word.getWord("en"), languageCode, 1);
            if(lastSentenceList.size()>0){
                //Match sentences that contain the whole word
                String wordValue = word.getWord("en").toLowerCase();
                // One trailing "." or "!" is dropped before matching. For example, "Hello!"
                // becomes "hello", which then matches "Hello, friend".
                boolean isSpecial = wordValue.endsWith(".") | wordValue.endsWith("!");
                if(isSpecial) {
                    wordValue = wordValue.substring(0, wordValue.length() - 1);
                }
				// Quotes the word, so "?" or a bracket in it is matched literally.
				wordValue = Pattern.quote(wordValue);
				// The word must be preceded by the start of the text, whitespace, a comma or a
				// quote, and followed by whitespace, a comma, ".", "!", "?", a quote or the end.
				// For example, "cat" matches "A cat, please" but not "category".
				String searchValue = "(^|\\s+|,|'|\")"+wordValue+"(\\s+|,|\\.|!|\\?|'|\"|$)";
                Pattern pattern = Pattern.compile(searchValue, Pattern.CASE_INSENSITIVE);
                for(Sentence sentence:lastSentenceList){ //Check the whole sentence
                    if(map.get(""+sentence.sentenceId) != null){
                        continue;
                    }
                    // Only the English text of each sentence is searched, whatever the study
                    // language is.
                    boolean find = pattern.matcher(sentence.en).find();
                    //Add the sentence only if the whole word appears in it
                    if(find) {
                        sentenceList.add(sentence);
                    }
                }
                // The list is cut to its first three entries. For example, 2 direct sentences plus
                // 4 matches gives 6, and the first 3 are kept, so both direct sentences stay.
                if(sentenceList.size()>3) { //Keep at most three
                    sentenceList = sentenceList.subList(0, 3);
                }
            }
        }

		// The adapter is built once on the first call and then only has its list replaced and
		// redrawn.
		if(sentenceAdapter==null) {
			sentenceAdapter = new SentenceAdapter(null, Detail2Activity_v1.this, 1);
			sentenceRecyclerView.setAdapter(sentenceAdapter);
		}
		sentenceAdapter.sentenceList=sentenceList;
		sentenceAdapter.notifyDataSetChanged();
		//When a new word is reached, the menu updates again via invalidateOptionsMenu
		this.invalidateOptionsMenu();

        // INVISIBLE instead of GONE hides the arrows for a single word loaded by id while keeping
        // their space in the layout.
        preView.setVisibility(wordList != null && wordList.size() > 0 ? View.VISIBLE : View.INVISIBLE);
        nextView.setVisibility(wordList != null && wordList.size() > 0 ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Data is reloaded on every resume so changes made on other screens are picked up; the
        // reload test in initData keeps the current position.
        initData();
        // Timing starts after the reload, so it measures only time on screen.
        startTime = System.currentTimeMillis();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Records the time since the last onResume for the current study language.
        recoreLearnTime(languageCode, startTime);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.v1_menu_detail_activity, menu);
		return true;
	}

    //call invalidateOptionsMenu() where about to change
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        //Decide favorite
		if(word!=null){
            // Items are addressed by index: 0 is the favorite item and 1 is the language item, so
            // this depends on the item order in v1_menu_detail_activity. Before any word is set,
            // the icons keep their inflated defaults.
            Favorite favorite = DBService.getInstance().getFavorite(word.wordId,languageCode);
            if(favorite==null) {//Not a favorite
				menu.getItem(0).setIcon(R.drawable.ic_favorite_border_white_24dp);
            }else {
				menu.getItem(0).setIcon(R.drawable.ic_favorite_white_24dp);
			}

			//Determine languages
			String detailDot=getSharedPreferences("detailDot");
			// The dotted icon is shown until the language page has been opened once, which stores
			// "detailDot" below.
			if(detailDot==null){
				menu.getItem(1).setIcon(R.drawable.ic_public_black_24dp_dot);
			}else{
				menu.getItem(1).setIcon(R.drawable.ic_public_black_24dp);
			}
		}
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                break;
            }
			case R.id.action_favorite: {
				//Toggle favorite
				Favorite favorite = DBService.getInstance().getFavorite(word.wordId,languageCode);
				if(favorite!=null) {//Remove favorite
                    DBService.getInstance().deleteFavorite(word.wordId,languageCode);
					item.setIcon(R.drawable.ic_favorite_border_white_24dp);
				}else{
					Favorite newFavorite=new Favorite();
					// The favorite is keyed by word and study language, matching the lookup and
					// delete calls above.
					newFavorite.favoriteTime = System.currentTimeMillis();
					newFavorite.languageCode = languageCode;
					newFavorite.wordId = word.wordId;
					newFavorite.categoryName = word.category;
					DBService.getInstance().saveOrUpdate(newFavorite);
					item.setIcon(R.drawable.ic_favorite_white_24dp);
				}
				mFirebaseAnalytics.logEvent("WORD_DETAIL_FAVORITE", null);
				break;
			}
            case R.id.action_incorrect: {
                // The English text of the word and the study language are sent in the analytics
                // bundle, and the user gets a toast.
                final String w = word.en;
                LauncherUtil.getVersionCode(Detail2Activity_v1.this);
                Toast.makeText(Detail2Activity_v1.this, R.string.toast7, Toast.LENGTH_SHORT).show();
                Bundle bundle=new Bundle();
                bundle.putString("word",w);
                bundle.putString("language",languageCode);
                mFirebaseAnalytics.logEvent("WORD_DETAIL_NOTACCURATE", bundle);
                break;
            }
			case R.id.action_language: {
				String detailDot=getSharedPreferences("detailDot");
				if(detailDot==null){
					// The first visit stores "detailDot" and clears the dot on the icon;
					// onPrepareOptionsMenu reads the same key.
					setSharedPreferences("detailDot","1");
					item.setIcon(R.drawable.ic_public_black_24dp);
				}
				Intent intent = new Intent(this, ShowLanguageActivity_v1.class);
				// The language page receives only the word id.
				intent.putExtra("wordId", word.wordId);
				startActivity(intent);
                mFirebaseAnalytics.logEvent("WORD_DETAIL_MULTILAN", null);
				break;
			}
            default: {
                //Nothing is done
                break;
            }
        }
        // The home case calls finish() and then still passes the item on to the superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Writes "position/total" into titleView; for example, (20, 3) shows "3/20".
     */
    public void setTitle(int total, int position) {
        titleView.setText(position + "/" + total);
    }

    //Play button feedback
    Handler playhandler=new Handler(){
        // Codes come in groups of three per button: 0, 3 and 6 mean started (hide spinner, start
        // animation); 1, 4 and 7 mean failed (hide spinner, clear icon, toast msg.obj); 2, 5 and 8
        // mean ended (hide spinner, clear icon). Other codes are ignored.
        @Override
        public void handleMessage(Message msg)  {
            super.handleMessage(msg);
            // Any exception thrown while updating the views is printed and swallowed, so a failed
            // update does not end handleMessage abruptly.
            try{
                switch (msg.what) {
                    case 0: { // Start
                        // The null checks skip a view that is not available, for example when the
                        // activity is being torn down.
                        if(progressBar1!=null){
                            progressBar1.setVisibility(View.GONE);
                        }
                        if(play1!=null){
                            play1.setVisibility(View.VISIBLE);
                            // The cast needs anim_player to be an animation drawable; start() is
                            // called after it is attached to the button.
                            AnimationDrawable anim = (AnimationDrawable) getResources().getDrawable(R.drawable.anim_player);
                            play1.setImageDrawable(anim);
                            anim.start();
                        }
                        break;
                    }
                    case 1: { //error
                        if(progressBar1!=null){
                            progressBar1.setVisibility(View.GONE);
                        }

                        if(play1!=null){
                            play1.setVisibility(View.VISIBLE);
                            // The transparent background replaces the animation, so the button
                            // stops showing playback.
                            play1.setImageResource(R.drawable.transparent_background);
                        }

                        // The error text from onFailure is shown as given.
                        Toast.makeText(Detail2Activity_v1.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                        break;
                    }
                    case 2: { //end
                        if(progressBar1!=null){
                            progressBar1.setVisibility(View.GONE);
                        }
                        if(play1!=null){
                            play1.setVisibility(View.VISIBLE);
                            play1.setImageResource(R.drawable.transparent_background);
                        }
                        break;
                    }
                    case 3: { // Start
                        if(progressBar2_1!=null){
                            progressBar2_1.setVisibility(View.GONE);
                        }
                        if(play2_1!=null){
                            play2_1.setVisibility(View.VISIBLE);
                            AnimationDrawable anim = (AnimationDrawable) getResources().getDrawable(R.drawable.anim_player);
                            play2_1.setImageDrawable(anim);
                            anim.start();
                        }
                        break;
                    }
                    case 4: { //error
                        if(progressBar2_1!=null){
                            progressBar2_1.setVisibility(View.GONE);
                        }

                        if(play2_1!=null){
                            play2_1.setVisibility(View.VISIBLE);
                            play2_1.setImageResource(R.drawable.transparent_background);
                        }

                        Toast.makeText(Detail2Activity_v1.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                        break;
                    }
                    case 5: { //end
                        if(progressBar2_1!=null){
                            progressBar2_1.setVisibility(View.GONE);
                        }
                        if(play2_1!=null){
                            play2_1.setVisibility(View.VISIBLE);
                            play2_1.setImageResource(R.drawable.transparent_background);
                        }
                        break;
                    }
                    case 6: { // Start
                        if(progressBar2_2!=null){
                            progressBar2_2.setVisibility(View.GONE);
                        }
                        if(play2_2!=null){
                            play2_2.setVisibility(View.VISIBLE);
                            AnimationDrawable anim = (AnimationDrawable) getResources().getDrawable(R.drawable.anim_player);
                            play2_2.setImageDrawable(anim);
                            anim.start();
                        }
                        break;
                    }
                    case 7: { //error
                        if(progressBar2_2!=null){
                            progressBar2_2.setVisibility(View.GONE);
                        }

                        if(play2_2!=null){
                            play2_2.setVisibility(View.VISIBLE);
                            play2_2.setImageResource(R.drawable.transparent_background);
                        }

                        Toast.makeText(Detail2Activity_v1.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                        break;
                    }
                    case 8: { //end
                        if(progressBar2_2!=null){
                            progressBar2_2.setVisibility(View.GONE);
                        }
                        if(play2_2!=null){
                            play2_2.setVisibility(View.VISIBLE);
                            play2_2.setImageResource(R.drawable.transparent_background);
                        }
                        break;
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

    };
}
