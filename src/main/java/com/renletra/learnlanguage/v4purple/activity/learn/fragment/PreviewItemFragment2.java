/*
 * Shows one vocabulary word as a preview card: the word in the user's own language, the
 * study-language word (with a second spelling or reading where one exists), up to two example
 * sentences, and a list of translations into other languages. newInstance packs the word and its
 * list position into the arguments. initControl unpacks them and wires the buttons, and initData,
 * which needs mWord, reads the language codes from GlobalSetting and calls refreshView to fill
 * every view. Each play button asks AmazonPollyService to speak, and the service's callbacks post
 * numbered messages to playhandler, which turns the spinner back into an icon. onResume speaks the
 * study word, and the next button reports the stored position to the registered
 * OnNextClickListener.
 */
package com.renletra.learnlanguage.v4purple.activity.learn.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.common.StringUtil;
import com.renletra.learnlanguage.service.AmazonPollyService;
import com.renletra.learnlanguage.service.DBService;
import com.renletra.learnlanguage.service.ISpeakCallback;
import com.renletra.learnlanguage.v4purple.GlobalSetting;
import com.renletra.learnlanguage.v4purple.adapter.MultiplyLanguageAdapter_v4;
import com.renletra.learnlanguage.v4purple.adapter.Preview2SentenceAdapter_v4;
import com.renletra.learnlanguage.v4purple.base.BaseFragment;
import com.renletra.learnlanguage.v4purple.thirdlib.rclayout.RCRelativeLayout;
import com.renletra.learnlanguage.v4purple.utils.FirebaseUtils;
import com.renletra.learnlanguage.vo.Language;
import com.renletra.learnlanguage.vo.Sentence;
import com.renletra.learnlanguage.vo.Word;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class PreviewItemFragment2 extends BaseFragment {

	/**
	 * Overwritten from GlobalSetting.szSelfLangCode in initData; refreshView uses it to leave the
	 * user's own language out of the translation list.
	 */
	public String displayLanguage = "en";	//アプリの表示される言語
	private String category = null;
	private String orderBy = null;
	private Word mWord;
	/**
	 * Chooses which word and spelling the views show and the buttons speak; it stays "en" until
	 * initData copies GlobalSetting.szStudyLangCode.
	 */
	private String languageCode = "en";		//学習する言語
	private long startTime = 0; 

	private ScrollView detailScrollView; //スクロールview

	private TextView wordView; // 表示言語の単語
	/**
	 * After refreshView exactly one of showLanguage1View and showLanguage2View is visible, and
	 * only that layout's play buttons get a word tag.
	 */
	private RCRelativeLayout showLanguage1View; // 表示される言語１レイアウト

	private ImageView play1;
	private ProgressBar progressBar1;
	private TextView learnWord1View; // 学習される単語１

	private RCRelativeLayout showLanguage2View; // 表示される言語2レイアウト
	private ImageView play2_1;
	private ProgressBar progressBar2_1;
	private ImageView play2_2;
	private ProgressBar progressBar2_2;
	private TextView learnWord2_1View; // 学習される単語
	private TextView learnWord2_2View; // 学習される単語のスペル

	private TextView learnWordSpell1View; // 学習される単語１のスペル

	private LinearLayout sentenceAllView; // 例文全部レイアウト
	private TextView tvSentence;
	private RecyclerView sentenceRecyclerView;
	private Preview2SentenceAdapter_v4 sentenceAdapter;

	private RecyclerView languageRecyclerView;
	private MultiplyLanguageAdapter_v4 selectLanguageAdapter;

	private Button btnGet;

	private AmazonPollyService amazonPollyService; // 音声サービス

	private OnNextClickListener nextClickListener;

	/**
	 * A value of -1 means no position is known, and the next button does nothing until a position
	 * of zero or more arrives through the arguments.
	 */
	private int mPosition = -1;

	/**
	 * The word goes into the Bundle with putSerializable, so Word must be Serializable; the
	 * position is handed back unchanged through onNextWord.
	 */
	public static PreviewItemFragment2 newInstance(Word word, int position) {
		PreviewItemFragment2 fragment = new PreviewItemFragment2();

		Bundle bundle = new Bundle();
		bundle.putSerializable("word", word);
		bundle.putInt("position", position);

		fragment.setArguments(bundle);

		return fragment;
	}

	@Override
	public View setView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.v4_fragment_item_learn_preview2, null);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs again every time the fragment resumes, so coming back to the page speaks the study
		// word again; its callbacks are empty, so no button or spinner changes.
		play();
	}

	@Override
	public void initControl(View v) {
		initView(v);

		amazonPollyService = AmazonPollyService.getInstance(mCtx);

		// These keys must match the ones written in newInstance, and mWord must be set here before
		// initData reads mWord.category.
		mWord = (Word) getArguments().getSerializable("word");
		mPosition = getArguments().getInt("position");

		sentenceRecyclerView.setHasFixedSize(false);
		// Both lists sit inside detailScrollView; turning off their own vertical scrolling leaves
		// scrolling to the outer scroll view.
		sentenceRecyclerView.setLayoutManager(new LinearLayoutManager(mCtx,
				LinearLayoutManager.VERTICAL, false) {
			@Override
			public boolean canScrollVertically() {
				return false;
			}
		});

		languageRecyclerView.setHasFixedSize(false);
		languageRecyclerView.setLayoutManager(new LinearLayoutManager(mCtx,
				LinearLayoutManager.VERTICAL, false) {
			@Override
			public boolean canScrollVertically() {
				return false;
			}
		});

		amazonPollyService = AmazonPollyService.getInstance(mCtx.getApplicationContext());
		// 再生ボタン１クリック事件
		play1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A visible spinner means a request from this button is still pending, so a second
				// tap is ignored rather than starting another playback.
				if (progressBar1.getVisibility() == View.VISIBLE) {
					return;
				}
				// The tag is the Word that refreshView attached to this button, so the text spoken
				// is always that of the word on screen.
				final Word word = (Word) v.getTag();
				amazonPollyService.startToPlay(languageCode,
						word.getWord(languageCode), 0, new ISpeakCallback() {
							@Override
							public void onSuccess(String text) {
								// A callback counts only when its text equals the text this button
								// asked for, so callbacks that report some other text leave this
								// button alone.
								if (text.equals(word.getWord(languageCode))) {
									// Message codes come in threes per button: 0, 1, 2 for play1,
									// 3, 4, 5 for play2_1 and 6, 7, 8 for play2_2, meaning
									// success, failure and stop in that order.
									playhandler.sendEmptyMessage(0);
								}
							}

							@Override
							public void onFailure(String error, String text) {
								if (text.equals(word.getWord(languageCode))) {
									// The error text rides in msg.obj so the handler can show it
									// as a toast.
									Message msg = new Message();
									msg.obj = error;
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
				// The spinner goes up after the request is made; because the handler only acts on
				// queued messages, this runs before any result from the service is handled.
				play1.setVisibility(View.GONE);
				progressBar1.setVisibility(View.VISIBLE);
				// All three play buttons log this same event name.
				FirebaseUtils.logEvent(mCtx, "WORDDETAIL_WORD_VOICE");
			}
		});
		// 再生ボタン２_１クリック事件
		play2_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (progressBar2_1.getVisibility() == View.VISIBLE) {
					return;
				}
				final Word word = (Word) v.getTag();
				amazonPollyService.startToPlay(languageCode,
						word.getWord(languageCode), 0, new ISpeakCallback() {
							@Override
							public void onSuccess(String text) {
								if (text.equals(word.getWord(languageCode))) {
									playhandler.sendEmptyMessage(3);
								}
							}

							@Override
							public void onFailure(String error, String text) {
								if (text.equals(word.getWord(languageCode))) {
									Message msg = new Message();
									msg.obj = error;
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
				FirebaseUtils.logEvent(mCtx, "WORDDETAIL_WORD_VOICE");
			}
		});
		// 再生ボタン２_２クリック事件
		play2_2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (progressBar2_2.getVisibility() == View.VISIBLE) {
					return;
				}
				final Word word = (Word) v.getTag();
				// Unlike the other two buttons, this one speaks the spelling text, still with the
				// study-language voice.
				amazonPollyService.startToPlay(languageCode,
						word.getWordSpell(languageCode), 0,
						new ISpeakCallback() {
							@Override
							public void onSuccess(String text) {
								if (text.equals(word.getWordSpell(languageCode))) {
									playhandler.sendEmptyMessage(6);
								}
							}

							@Override
							public void onFailure(String error, String text) {
								if (text.equals(word.getWordSpell(languageCode))) {
									Message msg = new Message();
									msg.obj = error;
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
				FirebaseUtils.logEvent(mCtx, "WORDDETAIL_WORD_VOICE");
			}
		});
		// 次のボタンクリック事件
		btnGet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Guards against the default position of -1; nextClickListener must have been set
				// through setNextClickListener before the button is tapped.
				if (mPosition >= 0) {
					nextClickListener.onNextWord(mPosition);
				}
			}
		});
	}

	/**
	 *   画面部品初期化
	 */
	private void initView(View v) {
		detailScrollView = (ScrollView) v.findViewById(R.id.detailScrollView);
		wordView = (TextView) v.findViewById(R.id.wordView);

		showLanguage1View = (RCRelativeLayout)v.findViewById(R.id.showLanguage1View);
		play1 = (ImageView) v.findViewById(R.id.play1);
		progressBar1 = (ProgressBar) v.findViewById(R.id.progressBar1);
		learnWord1View = (TextView) v.findViewById(R.id.learnWord1View);

		showLanguage2View = (RCRelativeLayout)v.findViewById(R.id.showLanguage2View);
		play2_1 = (ImageView) v.findViewById(R.id.play2_1);
		progressBar2_1 = (ProgressBar) v.findViewById(R.id.progressBar2_1);
		play2_2 = (ImageView) v.findViewById(R.id.play2_2);
		progressBar2_2 = (ProgressBar) v.findViewById(R.id.progressBar2_2);
		learnWordSpell1View = (TextView) v.findViewById(R.id.learnWordSpell1View);

		sentenceAllView = (LinearLayout) v.findViewById(R.id.sentenceAllView);
		sentenceRecyclerView = (RecyclerView) v.findViewById(R.id.sentenceRecyclerView);
		languageRecyclerView = (RecyclerView) v.findViewById(R.id.languageRecyclerView);

		learnWord2_1View = (TextView) v.findViewById(R.id.learnWord2_1View);
		learnWord2_2View = (TextView) v.findViewById(R.id.learnWord2_2View);

		btnGet = (Button) v.findViewById(R.id.btn_get);
		tvSentence = (TextView)v.findViewById(R.id.tv_sentence);

	}

	/**
	 * データ初期化
	 */
	@Override
	public void initData(View v) {
		category = mWord.category;
		// The language codes are copied from GlobalSetting on each initData call, so refreshView
		// sees the current settings.
		languageCode = GlobalSetting.szStudyLangCode;
		displayLanguage = GlobalSetting.szSelfLangCode;

		refreshView(mWord);//画面を更新する
	}

	// 勉強語語をプレイする
	private void play() {
		if (this.mWord != null) {
			// This local instance, not the field, does the automatic playback.
			AmazonPollyService amazonPollyService = AmazonPollyService.getInstance(mCtx) ;
			amazonPollyService.startToPlay(GlobalSetting.szStudyLangCode,
					this.mWord.getStudyWord(), 0, new ISpeakCallback() {
						@Override
						public void onSuccess(String text) {
						}

						@Override
						public void onFailure(String error, String text) {
						}

						@Override
						public void onStop(String text) {
						}
					});
		}
	}

	// 画面を更新する
	private void refreshView(Word word) {
		wordView.setText(StringUtil.char2Big(word.getSelfWord()));

		// For es, fr, it and pt, a word with a non-empty spelling gets the two-row layout, where
		// word and spelling each have their own play button. Every other case uses the single row,
		// with the spelling shown only as plain text.
		if ("es".equals(this.languageCode) || "fr".equals(this.languageCode)
				|| "it".equals(this.languageCode) || "pt".equals(this.languageCode))
		{
			if(!StringUtil.isEmpty(word.getWordSpell(this.languageCode)))
			{
				showLanguage1View.setVisibility(View.GONE);
				showLanguage2View.setVisibility(View.VISIBLE);
				// 勉強言語
				learnWord2_1View.setText(StringUtil.char2Big(word
						.getWord(this.languageCode)));
				progressBar2_1.setVisibility(View.GONE);
				play2_1.setVisibility(View.VISIBLE);
				play2_1.setTag(word);
				// スペル
				learnWord2_2View.setText(StringUtil.char2Big(word
						.getWordSpell(this.languageCode)));
				progressBar2_2.setVisibility(View.GONE);
				play2_2.setVisibility(View.VISIBLE);
				play2_2.setTag(word);
			}
			else
			{
				showLanguage2View.setVisibility(View.GONE);
				showLanguage1View.setVisibility(View.VISIBLE);
				// 勉強言語
				learnWord1View.setText(StringUtil.char2Big(word.getWord(this.languageCode)));
				// スペル
				if(("jp".equals(this.languageCode) || "kr".equals(this.languageCode) || "ru".equals(this.languageCode) || "ar".equals(this.languageCode)
						|| "ch".equals(this.languageCode) || "ind".equals(this.languageCode) || "en".equals(this.languageCode))
						&& !StringUtil.isEmpty(word.getWordSpell(this.languageCode)))
				{
					// The spelling line appears only for the listed codes and only when the
					// spelling is non-empty. English wraps it in brackets: a spelling of "abc" is
					// shown as "[abc]", and for other codes it is shown as is.
					learnWordSpell1View.setVisibility(View.VISIBLE);
					learnWordSpell1View.setText("en".equals(this.languageCode) ?"["+word.getWordSpell(this.languageCode)+"]":word.getWordSpell(this.languageCode));
				}else
				{
					// In this branch languageCode is one of es, fr, it or pt, none of which is in
					// the list above, so the spelling line always ends up hidden here.
					learnWordSpell1View.setVisibility(View.GONE);
				}

				progressBar1.setVisibility(View.GONE);
				play1.setVisibility(View.VISIBLE);
				play1.setTag(word);
			}
		}else
		{
			// Every code other than es, fr, it and pt takes this path, whether or not a spelling
			// exists.
			showLanguage2View.setVisibility(View.GONE);
			showLanguage1View.setVisibility(View.VISIBLE);
			// 勉強言語
			learnWord1View.setText(StringUtil.char2Big(word.getWord(this.languageCode)));
			// スペル
			if(("jp".equals(this.languageCode) || "kr".equals(this.languageCode) || "ru".equals(this.languageCode) || "ar".equals(this.languageCode)
					|| "ch".equals(this.languageCode) || "ind".equals(this.languageCode) || "en".equals(this.languageCode))
					&& !StringUtil.isEmpty(word.getWordSpell(this.languageCode)))
			{
				learnWordSpell1View.setVisibility(View.VISIBLE);
				learnWordSpell1View.setText("en".equals(this.languageCode) ?"["+word.getWordSpell(this.languageCode)+"]":word.getWordSpell(this.languageCode));
			}else
			{
				learnWordSpell1View.setVisibility(View.GONE);
			}

			progressBar1.setVisibility(View.GONE);
			play1.setVisibility(View.VISIBLE);
			play1.setTag(word);
		}

		// 例文調節
		List<Sentence> sentenceList = DBService.getInstance()
				.getSentenceListByWord(word.category, word.getWord("en"),
						languageCode, 0);
		// Sentences are found through the English form of the word. The lookup with flag 0 comes
		// first; only when it gives fewer than two does a second lookup with flag 1 add candidates
		// that pass the word-boundary test below.
		if (sentenceList.size() < 2) {
			// Ids of the sentences already found, as strings, so the second lookup cannot add the
			// same sentence twice.
			Map<String, Sentence> map = new HashMap<>();
			for (Sentence sentence : sentenceList) {
				map.put(""+sentence.sentenceId, sentence);
			}
			List<Sentence> commonList = DBService.getInstance().getSentenceListByWord(word.category, word.getWord("en"),languageCode, 1);
			if (commonList.size() > 0) {
				// Lowercased and stripped of one trailing "!" or ".", so "Hello!" becomes "hello";
				// "Wow!!" only becomes "wow!".
				String tmpstr = word.getWord("en").toLowerCase();
				tmpstr = (tmpstr.endsWith("!") | tmpstr.endsWith(".")) ? tmpstr.substring(0, tmpstr.length() - 1) : tmpstr;
				tmpstr = Pattern.quote(tmpstr);
				// The word must stand alone: it is preceded by the start of the text, whitespace,
				// a comma or a quote, and followed by whitespace, punctuation, a quote or the end.
				// The word was quoted so that "how are you?" matches literally. Case is ignored.
				Pattern pattern = Pattern.compile("(^|\\s+|,|'|\")" + tmpstr + "(\\s+|,|\\.|!|\\?|'|\"|$)",Pattern.CASE_INSENSITIVE);
				for (Sentence sentence : commonList) {
					if(map.get(sentence.sentenceId+"")!=null)
					{
						continue;
					}
					// The test runs on the English text of each sentence: "hello" finds "Hello,
					// world" (start of text before it, a comma after) but not "Othello" (a letter
					// before it).
					if (pattern.matcher(sentence.en).find()) {
						sentenceList.add(sentence);
					}
				}
			}
		}

		if (sentenceList != null) {
			//表示言語と学習言語の訳が空ではない例文のみを表示
			ArrayList<Sentence> tmpe = new ArrayList<>(
					sentenceList);
			// The list is cleared and refilled in place, keeping only sentences that have text in
			// both the user's language and the study language.
			sentenceList.clear();
			for (Sentence tmp : tmpe) {
				if (!TextUtils
						.isEmpty(tmp.getSentence(GlobalSetting.szSelfLangCode)) &&
						!TextUtils.isEmpty(tmp.getSentence(GlobalSetting.szStudyLangCode))) {
					sentenceList.add(tmp);
				}
			}
		}


		if (sentenceList != null && sentenceList.size() > 0) {
			if (sentenceList.size() > 2) {
				// After filtering, the first two are kept, so sentences from the first lookup come
				// before any added by the second.
				sentenceList = sentenceList.subList(0, 2);
			}
			sentenceAllView.setVisibility(View.VISIBLE);
			// The adapter is made once and then reused; later refreshes only swap its list and
			// notify it.
			if (sentenceAdapter == null) {
				sentenceAdapter = new Preview2SentenceAdapter_v4(null, mCtx, 1);
				sentenceRecyclerView.setAdapter(sentenceAdapter);
			}
			sentenceAdapter.sentenceList = sentenceList;
			sentenceAdapter.notifyDataSetChanged();
		} else {
			sentenceAllView.setVisibility(View.GONE);
		}

		// 語義表示
		List<Language> languageList = new ArrayList<>();
		// LANGUAGE_NAME, LANGUAGE_IS_SHOW and LANGUAGE_SHORT_NAME are read as parallel arrays by
		// index. A language is listed only if its flag is "1" and it is neither the display nor
		// the study language; with display "en" and study "fr", both of those entries are skipped.
		for (int i = 0; i < Word.LANGUAGE_NAME.length; i++) {
			if (Word.LANGUAGE_IS_SHOW[i].equals("1") && (!this.displayLanguage.equals(Word.LANGUAGE_SHORT_NAME[i]))
					&& (!this.languageCode.equals(Word.LANGUAGE_SHORT_NAME[i]))) {
				Language language = new Language();
				language.languageName = Word.LANGUAGE_NAME[i];
				language.languageShortName = Word.LANGUAGE_SHORT_NAME[i];
				languageList.add(language);
			}
		}

		// A new adapter is built on each refresh, and it is given the word so it can show that
		// word in each listed language.
		selectLanguageAdapter = new MultiplyLanguageAdapter_v4(languageList, mCtx, word);
		languageRecyclerView.setAdapter(selectLanguageAdapter);

		// Scrolls back to the top so a refreshed word is not shown part way down.
		detailScrollView.scrollTo(0, 0);

		// Asks the host activity to rebuild its options menu after the content has changed.
		getActivity().invalidateOptionsMenu();

	}

	// 得到TTS声音返回事件
	Handler playhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The null checks let a late message arrive safely before the views are bound, and the
			// catch below prints any exception from the update instead of letting it escape the
			// handler.
			super.handleMessage(msg);
			try {
				// Success shows the button with a running frame animation, while failure and stop
				// bring back the static play icon; failure also shows the error text in a toast.
				switch (msg.what) {
					case 0:
						if (progressBar1 != null) {
							progressBar1.setVisibility(View.GONE);
						}
						if (play1 != null) {
							play1.setVisibility(View.VISIBLE);
							// getResources throws once the fragment has lost its host, and the
							// surrounding catch absorbs that when a result comes back late.
							AnimationDrawable drawable = (AnimationDrawable) getResources().getDrawable(R.drawable.v4_mian_preview2_word_play);
							play1.setImageDrawable(drawable);
							drawable.start();
						}
						break;
					case 1:
						if (progressBar1 != null) {
							progressBar1.setVisibility(View.GONE);
						}
						if (play1 != null) {
							play1.setVisibility(View.VISIBLE);
							play1.setImageResource(R.drawable.v4_preview2_word_play2);
						}
						// msg.obj carries the error text from onFailure, which is why the cast to
						// String holds for codes 1, 4 and 7.
						Toast.makeText(mCtx, (String) msg.obj, Toast.LENGTH_SHORT).show();
						break;
					case 2:
						if (progressBar1 != null) {
							progressBar1.setVisibility(View.GONE);
						}
						if (play1 != null) {
							play1.setVisibility(View.VISIBLE);
							play1.setImageResource(R.drawable.v4_preview2_word_play2);
						}
						break;

					case 3:
						if (progressBar2_1 != null) {
							progressBar2_1.setVisibility(View.GONE);
						}
						if (play2_1 != null) {
							play2_1.setVisibility(View.VISIBLE);
							AnimationDrawable drawable = (AnimationDrawable) getResources().getDrawable(R.drawable.v4_mian_preview2_word_play);
							play2_1.setImageDrawable(drawable);
							drawable.start();
						}
						break;
					case 4:
						if (progressBar2_1 != null) {
							progressBar2_1.setVisibility(View.GONE);
						}
						if (play2_1 != null) {
							play2_1.setVisibility(View.VISIBLE);
							play2_1.setImageResource(R.drawable.v4_preview2_word_play2);
						}
						Toast.makeText(mCtx, (String) msg.obj, Toast.LENGTH_SHORT).show();
						break;
					case 5:
						if (progressBar2_1 != null) {
							progressBar2_1.setVisibility(View.GONE);
						}
						if (play2_1 != null) {
							play2_1.setVisibility(View.VISIBLE);
							play2_1.setImageResource(R.drawable.v4_preview2_word_play2);
						}
						break;

					case 6:
						if (progressBar2_2 != null) {
							progressBar2_2.setVisibility(View.GONE);
						}
						if (play2_2 != null) {
							play2_2.setVisibility(View.VISIBLE);
							// play2_2 uses the sentence-player animation and icons, while play1
							// and play2_1 share the word-play ones.
							AnimationDrawable drawable = (AnimationDrawable) getResources().getDrawable(R.drawable.v4_preview2_sentence_player);
							play2_2.setImageDrawable(drawable);
							drawable.start();
						}
						break;
					case 7:
						if (progressBar2_2 != null) {
							progressBar2_2.setVisibility(View.GONE);
						}
						if (play2_2 != null) {
							play2_2.setVisibility(View.VISIBLE);
							play2_2.setImageResource(R.drawable.v4_preview_sentence_play2);
						}
						Toast.makeText(mCtx, (String) msg.obj, Toast.LENGTH_SHORT).show();
						break;
					case 8:
						if (progressBar2_2 != null) {
							progressBar2_2.setVisibility(View.GONE);
						}
						if (play2_2 != null) {
							play2_2.setVisibility(View.VISIBLE);
							play2_2.setImageResource(R.drawable.v4_preview_sentence_play2);
						}
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	// 次のボタンをクリックする
	public interface OnNextClickListener {
		/**
		 * Receives the position given to newInstance when the next button is tapped.
		 */
		public void onNextWord(int position);
	}

	/**
	 * Must be called before the next button can be used, since the click handler calls the
	 * listener directly.
	 */
	public void setNextClickListener(OnNextClickListener nextClickListener) {
		this.nextClickListener = nextClickListener;
	}

}
