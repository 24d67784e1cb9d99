/*
 * Runs a word review session for one category: it loads review words from DBService, shows one
 * word at a time, and records whether each was recalled. A "remember" tap writes a Review row
 * whose next review time depends on how fast the word was recalled, then moves on. A "not
 * remember" tap deletes the word's Review row and opens a detail panel with translations,
 * spellings, pronunciation buttons and up to three example sentences; next2View leaves that panel
 * and moves on. At the end of the list the list is cut down to words not yet marked remembered,
 * and the session repeats until none remain. The click handlers share and change position,
 * wordList and startTime, and pronunciation callbacks report back through playhandler message
 * codes.
 */
package com.renletra.learnlanguage.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.adapter.ReviewDetailPagerAdapter;
import com.renletra.learnlanguage.adapter.SentenceAdapter;
import com.renletra.learnlanguage.common.StringUtil;
import com.renletra.learnlanguage.service.AmazonPollyService;
import com.renletra.learnlanguage.service.DBService;
import com.renletra.learnlanguage.service.ISpeakCallback;
import com.renletra.learnlanguage.vo.Review;
import com.renletra.learnlanguage.vo.Sentence;
import com.renletra.learnlanguage.vo.Word;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.xutils.view.annotation.ViewInject;

public class ReviewDetail2Activity_v1 extends BaseActivity_v1 {
	@ViewInject(R.id.titleView)
	private TextView titleView;
	
	@ViewInject(R.id.notRememberView)
	private TextView notRememberView;
	
	@ViewInject(R.id.rememberView)
	private TextView rememberView;
	
	@ViewInject(R.id.reviewWordView)
	private TextView reviewWordView;
	
	/**
	 * Index into wordList of the word on screen; -1 means no list has been loaded, which initData
	 * treats as a reason to load one.
	 */
	private int position = -1;
	private List<Word> wordList;

	private String languageCode = "en";
	private String category;
	
	/**
	 * Read from shared preferences in initData and passed to getReviewWordList along with the
	 * category, language and type.
	 */
	private String hasPaid = null;	
	
	@ViewInject(R.id.reviewMoreView)
	private ViewGroup reviewMoreView;

	@ViewInject(R.id.nextView)
	private LinearLayout nextView;
	
	@ViewInject(R.id.next2View)
	private LinearLayout next2View;
	
	@ViewInject(R.id.preView)
	private LinearLayout preView;
	
	private ReviewDetailPagerAdapter reviewDetailPagerAdapter;
	/**
	 * Session size from the "total" intent extra; reviewTotal counts reviewed words and never
	 * rises above it in the remember handler.
	 */
	private int total = 0;
	
	@ViewInject(R.id.reviewDetailView)
	private RelativeLayout reviewDetailView;
	
	@ViewInject(R.id.toolbar)
    private Toolbar toolbar;
	
	@ViewInject(R.id.wordView)
	private TextView wordView;

	@ViewInject(R.id.sentenceRecyclerView)
	private RecyclerView sentenceRecyclerView;		
	private SentenceAdapter sentenceAdapter;		
	
	@ViewInject(R.id.tipAllView)
	private RelativeLayout tipAllView;	
	
	@ViewInject(R.id.gotItView)
	private TextView gotItView;			
	
	private AmazonPollyService amazonPollyService;	

	/**
	 * Set each time a word is shown; the remember handler subtracts it from the current time to
	 * get the recall time in milliseconds.
	 */
	private long startTime;
	/**
	 * 0 or 1, chosen in initData from the displayRememberWords preference and passed to
	 * getReviewWordList.
	 */
	private int type;
	private String displayRememberWords;
	private int reviewTotal;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.v1_activity_review_detail2);
		initView();
		initData();
	}
	
	@Override
	protected void initView() {
		super.initView();

		setTitle(null);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		amazonPollyService = AmazonPollyService.getInstance(getApplicationContext());		
		
		// Removing the stored Review leaves the word with no schedule until it is remembered
		// again; the toolbar inside the detail panel is hidden so only the activity toolbar shows.
		notRememberView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Word word = wordList.get(position);
				Review review = DBService.getInstance().getReview(word.wordId, languageCode);
				if(review != null) {
					DBService.getInstance().deleteReview(word.wordId, languageCode);
				}				
				
	        	reviewDetailView.setVisibility(View.GONE);
	        	reviewMoreView.setVisibility(View.VISIBLE);
	        	reviewMoreView.findViewById(R.id.toolbar).setVisibility(View.GONE);
	        	
	        	refreshView(word);	        	
	        	
				// Incremented after the panel is filled, so when this word comes round again and
				// is remembered, the round >= 1 branch gives it the shortest interval.
				word.round ++;	        	
				mFirebaseAnalytics.logEvent("REVIEW_ING_NOTREMEMBER", null);				
			}
		});
		
		// Creates a Review for words that have none yet, sets its times, saves it, marks the word
		// remembered and advances.
		rememberView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Word word = wordList.get(position);
				Review review = DBService.getInstance().getReview(word.wordId, languageCode);
				if(review == null) {
					review = new Review();
					review.languageCode = languageCode;
					review.wordId = word.wordId;
					review.categoryName = word.category;
				}
				long n = System.currentTimeMillis();
				review.reviewTime = n;
				long time = review.reviewTime - startTime;
				// waitingTime is the recall time saved at this word's previous review, or 0 if
				// none was recorded. With one day = 86,400,000 ms: a word marked not remembered
				// earlier in the session gets 1 day; a 7 s recall gets 1 day; a 3 s recall after a
				// 2 s earlier recall gets 365 days; a 3 s recall with no earlier time gets 30
				// days.
				long waitingTime = review.reviewWaitingTime;
				
				// Schedule the next review from how quickly the word was recalled
				if(word.round >= 1) {
					review.nextReviewTime = review.reviewTime + DAY_MIN*60*1000;
				} else if(time>5*1000) {
					review.nextReviewTime = review.reviewTime + DAY_MIN*60*1000;
				} else if(waitingTime > 0 && waitingTime <= 5*1000) {
					review.nextReviewTime = review.reviewTime + 365 * DAY_MIN*60*1000;
				} else {
					review.nextReviewTime = review.reviewTime + 30 * DAY_MIN*60*1000;
				}
				
				// Saved so that the next time this word is remembered, it is read back as
				// waitingTime.
				review.reviewWaitingTime = time;
				DBService.getInstance().saveOrUpdate(review);
				
				word.round++;
				// A value of 1 keeps the word out of getNotRemenberWordList, so it is not asked
				// again in this session.
				word.isRemenbered = 1;
				
				// reviewTotal rises only while below total, so the title cannot show more reviewed
				// words than the session holds.
				if(position < wordList.size()-1) {
					position ++;
					reviewWordView.setText(StringUtil.char2Big(wordList.get(position).getWord(displayLanguage)));
					if(reviewTotal<total) {
						reviewTotal ++;
					}
					setTitle(total, reviewTotal);
					startTime = System.currentTimeMillis();
				} else {
					// The current word was just marked remembered, so it is never in this list;
					// only words left unmarked after the detail panel come back. The title is not
					// updated on this path.
					List<Word> words = getNotRemenberWordList(wordList);
					if(words.size() > 0) {
						wordList = words;
						position = 0;
						reviewWordView.setText(StringUtil.char2Big(wordList.get(position).getWord(displayLanguage)));
						startTime = System.currentTimeMillis();
					} else {
						// The finish popup appears only when every word in the list has been
						// marked remembered.
						showFinishPop();
						mFirebaseAnalytics.logEvent("REVIEW_SUCCESS_OK", null);
					}
				}	
				mFirebaseAnalytics.logEvent("REVIEW_ING_REMEMBER", null);
			}
		});
		
		// Returns from the detail panel to the word card and advances like the remember handler,
		// but without changing reviewTotal; when no unmarked words remain it finishes at once
		// instead of showing the popup.
		next2View.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reviewDetailView.setVisibility(View.VISIBLE);
				reviewMoreView.setVisibility(View.GONE);	        	
				
				if(position < wordList.size()-1) {
					position ++;
					reviewWordView.setText(StringUtil.char2Big(wordList.get(position).getWord(displayLanguage)));
					startTime = System.currentTimeMillis();
				} else {
					List<Word> words = getNotRemenberWordList(wordList);
					if(words.size() > 0) {
						wordList = words;
						position = 0;
						reviewWordView.setText(StringUtil.char2Big(wordList.get(position).getWord(displayLanguage)));
						startTime = System.currentTimeMillis();
					} else {
						finish();
					}
				}
			}
		});
		
		// The card starts visible and the detail panel hidden; of the three navigation views only
		// next2View is used.
		reviewMoreView.setVisibility(View.GONE);
		preView.setVisibility(View.GONE);	
		nextView.setVisibility(View.GONE);
		next2View.setVisibility(View.VISIBLE);
		
		sentenceRecyclerView.setHasFixedSize(false);
		sentenceRecyclerView.setLayoutManager(new LinearLayoutManager(this));			
		// While the progress bar is visible a request is pending, so further taps are ignored. The
		// Word comes from the tag set in refreshView, and each callback acts only when its text
		// matches that word, which drops callbacks for other texts. Codes 0, 1 and 2 mean success,
		// failure and stop for play1.
		play1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(progressBar1.getVisibility() == View.VISIBLE) {
					return;
				}			
				final Word word = (Word)v.getTag();			
				amazonPollyService.startToPlay(languageCode, word.getWord(languageCode), 0, new ISpeakCallback() {
					@Override
					public void onSuccess(String text) {
						if(text.equals(word.getWord(languageCode))) {
							playhandler.sendEmptyMessage(0);
						}
					}
					
					@Override
					public void onFailure(String errorMsg, String text) {
						if(text.equals(word.getWord(languageCode))) {
							Message msg = new Message();
							msg.obj = errorMsg;
							msg.what = 1;
							playhandler.sendMessage(msg);
						}
					}
					
					@Override
					public void onStop(String text) {
						if(text.equals(word.getWord(languageCode))) {
							playhandler.sendEmptyMessage(2);
						}
					}
				});		
				
				play1.setVisibility(View.GONE);
				progressBar1.setVisibility(View.VISIBLE);
			}
		});	
		
		// Same flow as play1, for the first row of the two-row layout, using codes 3, 4 and 5.
		play2_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(progressBar2_1.getVisibility() == View.VISIBLE) {
					return;
				}		
				
				final Word word = (Word)v.getTag();			
				amazonPollyService.startToPlay(languageCode, word.getWord(languageCode), 0, new ISpeakCallback() {
					@Override
					public void onSuccess(String text) {
						if(text.equals(word.getWord(languageCode))) {
							playhandler.sendEmptyMessage(3);
						}
					}

					@Override
					public void onFailure(String errorMsg, String text) {
						if(text.equals(word.getWord(languageCode))) {
							Message msg = new Message();
							msg.obj = errorMsg;
							msg.what = 4;
							playhandler.sendMessage(msg);
						}
					}

					@Override
					public void onStop(String text) {
						if(text.equals(word.getWord(languageCode))) {
							playhandler.sendEmptyMessage(5);
						}
					}
				});
				
				play2_1.setVisibility(View.GONE);
				progressBar2_1.setVisibility(View.VISIBLE);
			}
		});
		
		// Speaks the spelling form instead of the word, and compares callbacks against that form;
		// codes 6, 7 and 8.
		play2_2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(progressBar2_2.getVisibility() == View.VISIBLE) {
					return;
				}		
				
				final Word word = (Word)v.getTag();
				amazonPollyService.startToPlay(languageCode, word.getWordSpell(languageCode), 0, new ISpeakCallback() {
					@Override
					public void onSuccess(String text) {
						if(text.equals(word.getWordSpell(languageCode))) {
							playhandler.sendEmptyMessage(6);
						}
					}

					@Override
					public void onFailure(String errorMsg, String text) {
						if(text.equals(word.getWordSpell(languageCode))) {
							Message msg = new Message();
							msg.obj = errorMsg;
							msg.what = 7;
							playhandler.sendMessage(msg);
						}
					}

					@Override
					public void onStop(String text) {
						if(text.equals(word.getWordSpell(languageCode))) {
							playhandler.sendEmptyMessage(8);
						}
					}
				});
				
				play2_2.setVisibility(View.GONE);
				progressBar2_2.setVisibility(View.VISIBLE);
			}
		});
		
		// Saving translateTips makes initData keep the tip hidden on later launches.
		gotItView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSharedPreferences("translateTips", "1");
				tipAllView.setVisibility(View.GONE);
				mFirebaseAnalytics.logEvent("WORDDETAIL_GOTIT_CLICKED", null);
			}
		});	
	}
	
	@ViewInject(R.id.learnWord1View)
	private TextView learnWord1View;
	@ViewInject(R.id.learnWordSpell1View)
	private TextView learnWordSpell1View;
	@ViewInject(R.id.progressBar1)
	private ProgressBar progressBar1;
	@ViewInject(R.id.showLanguage1View)
	private LinearLayout showLanguage1View;
	@ViewInject(R.id.play1)
	private ImageView play1;	
	
	@ViewInject(R.id.learnWord2_1View)
	private TextView learnWord2_1View;
	@ViewInject(R.id.progressBar2_1)
	private ProgressBar progressBar2_1;
	
	@ViewInject(R.id.learnWord2_2View)
	private TextView learnWord2_2View;
	@ViewInject(R.id.progressBar2_2)
	private ProgressBar progressBar2_2;
	
	@ViewInject(R.id.showLanguage2View)
	private LinearLayout showLanguage2View;
	@ViewInject(R.id.play2_1)
	private ImageView play2_1;	
	@ViewInject(R.id.play2_2)
	private ImageView play2_2;	
	
	/**
	 * Fills the detail panel for one word: the display-language word, the target-language word
	 * with its spelling and play buttons, then the example sentences.
	 */
	private void refreshView(Word word) {
		wordView.setText(StringUtil.char2Big(word.getWord(displayLanguage)));
		
    	// For es, fr, it and pt, a word with a non-empty spelling uses the two-row layout, with
    	// separate play buttons for word and spelling; every other case shows one row with the
    	// spelling as plain text.
    	if("es".equals(languageCode) || "fr".equals(languageCode) || "it".equals(languageCode) || "pt".equals(languageCode)) {
    		if(!StringUtil.isEmpty(word.getWordSpell(languageCode))) {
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
				learnWordSpell1View.setText(word.getWordSpell(languageCode));
				progressBar1.setVisibility(View.GONE);
				play1.setVisibility(View.VISIBLE);
				play1.setTag(word);
	    	}
    	} else {
    		showLanguage1View.setVisibility(View.VISIBLE);
			showLanguage2View.setVisibility(View.GONE);
			
			learnWord1View.setText(StringUtil.char2Big(word.getWord(languageCode)));
			learnWordSpell1View.setText(word.getWordSpell(languageCode));
			progressBar1.setVisibility(View.GONE);
			play1.setVisibility(View.VISIBLE);
			play1.setTag(word);
    	}
    	// Sentences are looked up by category, the English word and language; the last argument
    	// picks a query mode whose meaning lives in DBService. Mode 0 results come first, and mode
    	// 1 is consulted only when fewer than three were found.
    	List<Sentence> snetenceList = DBService.getInstance().getSentenceListByWord(word.category, word.getWord("en"), languageCode, 0);
    	if(snetenceList.size() < 3) {
    		// Keyed by sentenceId so sentences already taken from mode 0 are not added twice.
    		Map<String, Sentence> sentenceMap = new HashMap<>();
    		for(Sentence sentence: snetenceList) {
    			sentenceMap.put(sentence.sentenceId+"", sentence);
    		}
    		
    		List<Sentence> sentenceList1 = DBService.getInstance().getSentenceListByWord(word.category, word.getWord("en"), languageCode, 1);
    		if(sentenceList1.size() > 0) {
    			String wordEn = word.getWord("en");
    			wordEn = wordEn.toLowerCase();
    			
    			// Only one trailing '!' or '.' is removed, so "hello!" is searched as "hello" and
    			// can match "Hello, Tom".
    			boolean isSingle = wordEn.endsWith("!") | wordEn.endsWith(".");
    			if (isSingle) {
    				wordEn = wordEn.substring(0, wordEn.length() - 1);
    			}    			
    			// The word must be bounded by start, whitespace, comma or quote on the left, and
    			// by whitespace, punctuation, quote or end on the right. The word is quoted so it
    			// is matched literally.
    			Pattern pattern = Pattern.compile("(^|\\s+|,|'|\")"+Pattern.quote(wordEn)+"(\\s+|,|\\.|!|\\?|'|\"|$)", Pattern.CASE_INSENSITIVE);
				
    			for(Sentence sentence: sentenceList1) {
    				// A mode 1 sentence is added only if it is new and its English text contains
    				// the word under the pattern's boundaries.
    				if(sentenceMap.get(sentence.sentenceId+"") == null && pattern.matcher(sentence.en).find()) {
    					snetenceList.add(sentence);
    				}
    			}
    			
    			// Example: 1 mode 0 sentence plus 4 matching mode 1 sentences gives 5, cut to the
    			// first 3; the result is a subList view of that list.
    			if(snetenceList.size() > 3) {
    				snetenceList = snetenceList.subList(0, 3);
    			}
    		}
    	}
    	
    	// The adapter is created on first use and reused, so later calls only swap its list and
    	// refresh.
    	if(sentenceAdapter == null) {
    		sentenceAdapter = new SentenceAdapter(null, this, 1);
    		sentenceRecyclerView.setAdapter(sentenceAdapter);
    	}
    	sentenceAdapter.sentenceList = snetenceList;
    	sentenceAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		category = null;
		position = -1;
	}
	
	@Override
	protected void initData() {	
		// Reloads when the intent carries a non-empty category different from the current one, or
		// when nothing has been loaded. If the query returns null or an empty list, position stays
		// -1 and no word is shown.
		String categoryTmp = getIntent().getStringExtra("category");
		if((!StringUtil.isEmpty(categoryTmp) && !categoryTmp.equals(category)) || position == -1) {
			languageCode = getSharedPreferences("language");
			hasPaid = getSharedPreferences("hasPaid");
			
			category = categoryTmp;
			
			displayRememberWords = getSharedPreferences("displayRememberWords");
			if(displayRememberWords == null || !"1".equals(displayRememberWords)) {
				type = 0;//仅显示未记住单词				
			} else {
				type = 1;//显示所有
			}
			
			wordList = DBService.getInstance().getReviewWordList(category, languageCode, type, hasPaid);
			if(wordList != null && wordList.size() > 0) {
				// Shuffles only when the orderRandom preference is "1"; otherwise the query's
				// order is kept.
				String orderDisplay = getSharedPreferences("orderRandom");
				if(orderDisplay != null && "1".equals(orderDisplay)) {
					Collections.shuffle(wordList);
				}
					reviewDetailPagerAdapter = new ReviewDetailPagerAdapter(this, wordList);
					
					position = 0;
					reviewWordView.setText(StringUtil.char2Big(wordList.get(position).getWord(displayLanguage)));
					// Both counts default to 0 when the extras are missing, giving a title of 0/0.
					total = getIntent().getIntExtra("total", 0);
					reviewTotal = getIntent().getIntExtra("reviewTotal", 0);
					setTitle(total, reviewTotal);
					startTime = System.currentTimeMillis();
			}
		}
		
		String translateTips = getSharedPreferences("translateTips");
		// The tip overlay shows until any translateTips value has been saved.
		tipAllView.setVisibility(translateTips != null ? View.GONE : View.VISIBLE);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
	    getMenuInflater().inflate(R.menu.v1_menu_review_detail_activity, menu);
	    return true;
	}
	
	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

	/**
	 * Settings opens ReviewSettingsActivity_v1 and then falls through to the superclass; Home asks
	 * for confirmation before leaving and consumes the event.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    int id = item.getItemId();
	    switch (id) {
		case R.id.action_settings:
			Intent intent = new Intent(ReviewDetail2Activity_v1.this, ReviewSettingsActivity_v1.class);
			startActivity(intent);
			break;
	    case android.R.id.home:
	    	exitReviewDialog();
	        return true;
	    }
	    return super.onOptionsItemSelected(item);
	}
	
	/**
	 * The second parameter is the reviewed count, so setTitle(20, 3) shows "3/20".
	 */
	public void setTitle(int total, int position) {
		titleView.setText(position+"/"+total);
	}
	
	/**
	 * Applies pronunciation results to the matching button: success hides the progress bar and
	 * starts the anim_player animation; failure and stop hide it and reset the icon to
	 * transparent_background, and failure also shows msg.obj as a toast. Views are null-checked,
	 * and any exception is printed and swallowed so a bad message cannot crash the screen.
	 */
	Handler playhandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				switch(msg.what) {
				case 0:
					if(progressBar1 != null) {
						progressBar1.setVisibility(View.GONE);
					}
					if(play1 != null) {
						play1.setVisibility(View.VISIBLE);				
						AnimationDrawable ad = (AnimationDrawable) getResources().getDrawable(R.drawable.anim_player);
						play1.setImageDrawable(ad);
						ad.start();
					}
					break;
				case 1:
					if(progressBar1 != null) {
						progressBar1.setVisibility(View.GONE);
					}
					if(play1 != null) {
						play1.setVisibility(View.VISIBLE);
						play1.setImageResource(R.drawable.transparent_background);
					}
					String errorMsg = (String) msg.obj;
					Toast.makeText(ReviewDetail2Activity_v1.this, errorMsg, Toast.LENGTH_SHORT).show();
					break;
				case 2:
					if(progressBar1 != null) {
						progressBar1.setVisibility(View.GONE);
					}
					if(play1 != null) {
						play1.setVisibility(View.VISIBLE);
						play1.setImageResource(R.drawable.transparent_background);
					}
					break;
					
				case 3:
					if(progressBar2_1 != null) {
						progressBar2_1.setVisibility(View.GONE);
					}
					if(play2_1 != null) {
						play2_1.setVisibility(View.VISIBLE);				
						AnimationDrawable ad = (AnimationDrawable) getResources().getDrawable(R.drawable.anim_player);
						play2_1.setImageDrawable(ad);
						ad.start();
					}
					break;
				case 4:
					if(progressBar2_1 != null) {
						progressBar2_1.setVisibility(View.GONE);
					}
					if(play2_1 != null) {
						play2_1.setVisibility(View.VISIBLE);
						play2_1.setImageResource(R.drawable.transparent_background);
					}
					String errorMsg4 = (String) msg.obj;
					Toast.makeText(ReviewDetail2Activity_v1.this, errorMsg4, Toast.LENGTH_SHORT).show();
					break;
				case 5:
					if(progressBar2_1 != null) {
						progressBar2_1.setVisibility(View.GONE);
					}
					if(play2_1 != null) {
						play2_1.setVisibility(View.VISIBLE);
						play2_1.setImageResource(R.drawable.transparent_background);
					}
					break;
					
				case 6:
					if(progressBar2_2 != null) {
						progressBar2_2.setVisibility(View.GONE);
					}
					if(play2_2 != null) {
						play2_2.setVisibility(View.VISIBLE);				
						AnimationDrawable ad = (AnimationDrawable) getResources().getDrawable(R.drawable.anim_player);
						play2_2.setImageDrawable(ad);
						ad.start();
					}
					break;
				case 7:
					if(progressBar2_2 != null) {
						progressBar2_2.setVisibility(View.GONE);
					}
					if(play2_2 != null) {
						play2_2.setVisibility(View.VISIBLE);
						play2_2.setImageResource(R.drawable.transparent_background);
					}
					String errorMsg7 = (String) msg.obj;
					Toast.makeText(ReviewDetail2Activity_v1.this, errorMsg7, Toast.LENGTH_SHORT).show();
					break;
				case 8:
					if(progressBar2_2 != null) {
						progressBar2_2.setVisibility(View.GONE);
					}
					if(play2_2 != null) {
						play2_2.setVisibility(View.VISIBLE);
						play2_2.setImageResource(R.drawable.transparent_background);
					}
					break;
				}
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}
	};
	
	/**
	 * Returns a new list of the words whose isRemenbered is 0, keeping their order; an empty input
	 * gives an empty list.
	 */
	public List<Word> getNotRemenberWordList(List<Word> wordList) {
 		List<Word> words = new ArrayList<>();
 		int size = wordList.size();
 		for(int i=0;i<size;i++) {
 			if(wordList.get(i).isRemenbered == 0) {
 				words.add(wordList.get(i));
 			}
 		}
 		return words;
 	}
	
	/**
	 * Confirmation shown for Home and Back: OK finishes the activity, Cancel just closes the
	 * dialog.
	 */
	private void exitReviewDialog() {
		new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert)
		.setMessage(R.string.content10)
		.setTitle(R.string.content9)
		.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		}).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		}).create().show();
	}		

	/**
	 * Minutes in a day; multiplied by 60 * 1000 it gives 86,400,000 ms, the one-day unit used for
	 * scheduling.
	 */
	private final long DAY_MIN = 24 * 60;

	/**
	 * True while the finish popup is up; onBackPressed reads it, and the popup's dismiss listener
	 * clears it.
	 */
	private boolean isFinishPopShowing = false;
	/**
	 * Shows the full-screen end-of-session popup over the decor view; its continue button finishes
	 * the activity.
	 */
	private void showFinishPop() {
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View popupView = layoutInflater.inflate(R.layout.v1_dialog_finish_review, null);

		final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// The argument is the int 0, a fully transparent color, so the popup adds no background of
		// its own.
		popupWindow.setBackgroundDrawable(new ColorDrawable(00000000));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				isFinishPopShowing = false;
			}
		});
		popupWindow.update();

		popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		isFinishPopShowing = true;

		Button continueButton = (Button)popupView.findViewById(R.id.continueButton);
		continueButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Once the finish popup is showing there is nothing left to confirm, so Back finishes at once;
	 * otherwise it asks first.
	 */
	@Override
	public void onBackPressed() {
		if(isFinishPopShowing) {
			finish();
		} else {
			exitReviewDialog();
		}
	}
}
