/*
 * Shows one row per sentence in a RecyclerView, where the study-language text is split at spaces
 * into tappable word spans, with an optional translation line and spelling line. Each row has two
 * speaker buttons that send the sentence to AmazonPollyService; the speech callbacks post messages
 * to a Handler owned by that row's holder, which swaps the progress bar back to an animated or
 * idle icon. Tapping a word opens a shared PopupWindow above the sentence, holding the word, a
 * speaker button and the result of an async TranslateService request. The popup's views live in
 * adapter fields, and the adapter-level Handler drives them.
 */
package com.renletra.learnlanguage.v4purple.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.adapter.SentenceAdapter;
import com.renletra.learnlanguage.common.StringUtil;
import com.renletra.learnlanguage.service.AmazonPollyService;
import com.renletra.learnlanguage.service.ISpeakCallback;
import com.renletra.learnlanguage.service.TranslateService;
import com.renletra.learnlanguage.v4purple.GlobalSetting;
import com.renletra.learnlanguage.v4purple.base.BaseFragmentActivity;
import com.renletra.learnlanguage.vo.Sentence;
import com.renletra.learnlanguage.vo.Translation;

import java.util.List;
import java.util.Locale;

import org.xutils.common.Callback.Cancelable;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.common.util.DensityUtil;

public class SentenceAdapter_v4 extends RecyclerView.Adapter<SentenceAdapter_v4.ViewHolder> {
	
	private static final String TAG = SentenceAdapter.class.getName();
	
	private Context mContext;
	public List<Sentence> sentenceList;
	private String languageCode;

	private String displayLanguage;

	/**
	 * Pending translation request. It is cancelled before each new one starts, so a slow earlier
	 * reply cannot overwrite the popup's text.
	 */
	private Cancelable httpTask;
	
	/**
	 * The popup's views are kept in fields so that the adapter-level handler and translation
	 * callbacks can reach them. They stay null until the first popup is built, which is why the
	 * handler null-checks them.
	 */
	private TextView originalTextView;
	private TextView translatedTextView;
	private ImageView playView;
	private ProgressBar progressBar;
	private ImageView arrowView;
	private ProgressBar translateProgressBar;
	
	/**
	 * Created with the no-arg constructor, so it is bound to the looper of the thread that builds
	 * the adapter. Speech callbacks post here instead of touching views directly. It handles only
	 * the popup's speaker, for what values 0 (started), 1 (error) and 2 (stopped).
	 */
	Handler handler = new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			try {
				switch (msg.what) {
				case 0:
					//开始播放
					if(progressBar != null) progressBar.setVisibility(View.GONE);
					if(playView != null){
						playView.setVisibility(View.VISIBLE);
						AnimationDrawable animationDrawable = (AnimationDrawable) mContext.getResources().getDrawable(R.drawable.anim_player3);
						playView.setImageDrawable(animationDrawable);
						animationDrawable.start();
					}
					break;
				case 1:
					//播放错误
					if(progressBar != null) progressBar.setVisibility(View.GONE);
					if(playView != null){
						playView.setVisibility(View.VISIBLE);
						playView.setImageResource(R.drawable.v2_detail_play3);
					}
					// For what=1, msg.obj carries the error text passed to onFailure.
					Toast.makeText(mContext, (String) msg.obj, Toast.LENGTH_SHORT).show();
					break;
				case 2:
					//播放停止
					if(progressBar != null) progressBar.setVisibility(View.GONE);
					if(playView != null){
						playView.setVisibility(View.VISIBLE);
						playView.setImageResource(R.drawable.v2_detail_play3);
					}
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	private int type;

	/**
	 * Both language codes are read once from GlobalSetting here, so later changes to GlobalSetting
	 * do not reach an existing adapter.
	 */
	public SentenceAdapter_v4(List<Sentence> sentenceList, Context context,int type) {
		this.sentenceList = sentenceList;
		this.mContext = context;
		this.languageCode = GlobalSetting.szStudyLangCode;
		this.displayLanguage = GlobalSetting.szSelfLangCode;
		this.type=type;
	}

	@Override
	public SentenceAdapter_v4.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.v4_adapter_sentence, parent, false);
		SentenceAdapter_v4.ViewHolder holder = new SentenceAdapter_v4.ViewHolder(view);
		return holder;
	}

	@Override
	public void onBindViewHolder(SentenceAdapter_v4.ViewHolder holder, int position) {
		// Builds one ClickableSpan per space-separated run of the study-language sentence, so each
		// word can be tapped on its own.
		Sentence sentence = sentenceList.get(position);
		String s = StringUtil.char2Big(sentence.getSentence(languageCode));
		final SpannableString spannableString = new SpannableString(s);
		//空格位置
		Integer[] integers=StringUtil.getIndices(s, ' ');
		// Start index of the word that is currently being spanned. It moves to the character after
		// each space that is used as a boundary.
		int originLoc=0;
		// Runs one extra pass (i == integers.length) with the text's end as the boundary, so the
		// last word also gets a span.
		for(int i=0;i<=integers.length;i++){
			ClickableSpan span = new ClickableSpan() {
				@Override
				public void onClick(View widget){
					TextView tv = (TextView) widget;
					String str=tv.getText().toString();
					// On touch, LinkMovementMethod selects the span's range, so the selection here
					// is the tapped word's bounds. An empty or out-of-range selection is ignored.
					if(tv.getSelectionStart() < tv.getSelectionEnd() && tv.getSelectionEnd() <= str.length()){
						String subString=tv.getText().subSequence(tv.getSelectionStart(),tv.getSelectionEnd()).toString();
						// Removes commas, periods, exclamation and question marks, so "ok!" is
						// translated as "ok". A word made only of punctuation becomes empty and
						// opens no popup.
						subString=subString.replaceAll(",|\\.|!|\\?","");
						if(StringUtil.isEmpty(subString)){
							return;
						}
						//点击触发翻译
						showTranslatePopwindow(subString, tv);
					}
				}
				@Override
				public void updateDrawState(TextPaint ds) {
					// Keeps the words white and not underlined, so they do not look like links.
					ds.setColor(mContext.getResources().getColor(R.color.white));
					ds.setUnderlineText(false);
				}
				
			};
			int loc=0;
			if(i<integers.length){
				loc=integers[i];
			}else{
				loc=spannableString.length();
			}
			if(originLoc<loc && loc<=spannableString.length()){
				spannableString.setSpan(span,originLoc,loc, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				originLoc=loc+1;
			}
		}
		holder.sentence1View.setText(spannableString);  
		// Without LinkMovementMethod, taps on the text would not reach the ClickableSpans.
		holder.sentence1View.setMovementMethod(LinkMovementMethod.getInstance());
		// The translation line is hidden when the sentence has no text in the user's own language.
		// The Sentence is also stored as its tag for the holder's click handlers.
		holder.sentence2View.setVisibility(StringUtil.isEmpty(sentence.getSentence(displayLanguage)) ? View.GONE : View.VISIBLE);
		holder.sentence2View.setText(StringUtil.char2Big(sentence.getSentence(displayLanguage)));
		holder.sentence2View.setTag(sentence);

		String sentenceSpell = sentence.getSentenceSpell(languageCode);
		if(sentenceSpell!=null&&sentenceSpell.length()>0){
			holder.sentence1SpellView.setVisibility(View.VISIBLE);
			holder.sentence1SpellView.setText(sentence.getSentenceSpell(languageCode));
		}else{
			holder.sentence1SpellView.setVisibility(View.GONE);
			holder.sentence1SpellView.setText(null);
		}
		// Holders are recycled, so both speaker buttons are reset to idle and re-tagged with this
		// row's Sentence. The click listeners read the sentence from the tag, not from a position.
		holder.progressBar.setVisibility(View.GONE);
		holder.play.setVisibility(View.VISIBLE);
		holder.play.setTag(sentence);

		holder.progressBar1.setVisibility(View.GONE);
		holder.play1.setVisibility(View.VISIBLE);
		holder.play1.setTag(sentence);
	}

	@Override
	public int getItemCount() {
		// A null list is treated as empty.
		return sentenceList == null ? 0 : sentenceList.size();
	}
	
	/**
	 * Holds one row's views and its own Handler. Speech updates for a row reach only that row's
	 * buttons and not the popup.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
		private TextView sentence1View;
		private TextView sentence2View;
		private TextView sentence1SpellView;
		private ProgressBar progressBar;
		private ImageView play;

		private ProgressBar progressBar1;
		private ImageView play1;

		public ViewHolder(View view) {
			super(view);
			view.setOnClickListener(this);
			view.setOnLongClickListener(this);
			sentence1View = (TextView) view.findViewById(R.id.sentence1View);
			sentence2View = (TextView) view.findViewById(R.id.sentence2View);
			sentence1SpellView = (TextView) view.findViewById(R.id.sentence1SpellView);
			progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
			play = (ImageView) view.findViewById(R.id.play);

			play.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					// A visible progress bar means a request is already pending, so repeated taps
					// are ignored.
					if(progressBar.getVisibility() == View.VISIBLE) return;

					final Sentence sentence = (Sentence) v.getTag();

					// Inside the holder, handler means the holder's own Handler, not the
					// adapter's. Each callback acts only when the reported text equals this
					// sentence, so updates for other text are dropped.
					AmazonPollyService.getInstance(mContext.getApplicationContext()).startToPlay(languageCode, sentence.getSentence(languageCode), 0, new ISpeakCallback() {
						@Override
						public void onSuccess(String text) {
							if(text.equals(sentence.getSentence(languageCode))) {
								handler.sendEmptyMessage(0);
							}
						}

						@Override
						public void onFailure(String error, String text) {
							if(text.equals(sentence.getSentence(languageCode))) {
								Message msg = new Message();
								msg.obj = error;
								msg.what = 1;
								handler.sendMessage(msg);
							}
						}

						@Override
						public void onStop(String text) {
							if(text.equals(sentence.getSentence(languageCode))) {
								handler.sendEmptyMessage(2);
							}
						}
					});
					// Shows the spinner in place of the button until a callback restores it. The
					// context must be a BaseFragmentActivity because of the cast used for
					// analytics.
					play.setVisibility(View.GONE);
					progressBar.setVisibility(View.VISIBLE);
					((BaseFragmentActivity)mContext).mFirebaseAnalytics.logEvent("WORDDETAIL_PHRA_VOICE", null);
				}
			});

			progressBar1 = (ProgressBar) view.findViewById(R.id.progressBar1);
			play1 = (ImageView) view.findViewById(R.id.play1);
			play1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					if(progressBar1.getVisibility() == View.VISIBLE) return;

					final Sentence sentence = (Sentence) v.getTag();

					// Same flow as the first button, but it passes mode 1 and reports through
					// codes 3, 4 and 5, so only play1 and progressBar1 change.
					AmazonPollyService.getInstance(mContext.getApplicationContext()).startToPlay(languageCode, sentence.getSentence(languageCode), 1, new ISpeakCallback() {
						@Override
						public void onSuccess(String text) {
							if(text.equals(sentence.getSentence(languageCode))) {
								handler.sendEmptyMessage(3);
							}
						}

						@Override
						public void onFailure(String error, String text) {
							if(text.equals(sentence.getSentence(languageCode))) {
								Message msg = new Message();
								msg.obj = error;
								msg.what = 4;
								handler.sendMessage(msg);
							}
						}

						@Override
						public void onStop(String text) {
							if(text.equals(sentence.getSentence(languageCode))) {
								handler.sendEmptyMessage(5);
							}
						}
					});
					play1.setVisibility(View.GONE);
					progressBar1.setVisibility(View.VISIBLE);

					((BaseFragmentActivity)mContext).mFirebaseAnalytics.logEvent("WORDDETAIL_PHRA_SLOWVOICE", null);
				}
			});
		}

		@Override
		public void onClick(View v) {
			Sentence sentence = (Sentence)sentence2View.getTag();
		}

		@Override
		public boolean onLongClick(View v) {
			Sentence sentence = (Sentence)sentence2View.getTag();
			return true;
		}

		/**
		 * Codes 0–2 update the normal-speed button (play/progressBar) and codes 3–5 update the
		 * slow button (play1/progressBar1). Start shows an animation; error and stop restore the
		 * idle icon, and an error also shows a toast.
		 */
		Handler handler = new Handler(){
			@Override
			public void dispatchMessage(Message msg) {
				super.dispatchMessage(msg);
				try {
					switch (msg.what){
						case 0:
							//开始播放
							if(progressBar != null) progressBar.setVisibility(View.GONE);
							if(play != null){
								play.setVisibility(View.VISIBLE);
								AnimationDrawable animationDrawable = (AnimationDrawable) mContext.getResources().getDrawable(R.drawable.v4_anim_sentence_player);
								play.setImageDrawable(animationDrawable);
								animationDrawable.start();
							}
							break;
						case 1:
							//播放错误
							if(progressBar != null) progressBar.setVisibility(View.GONE);
							if(play != null){
								play.setVisibility(View.VISIBLE);
								play.setImageResource(R.drawable.v4_new_speak_2);
							}
							Toast.makeText(mContext, (String) msg.obj, Toast.LENGTH_SHORT).show();
							break;
						case 2:
							//播放停止
							if(progressBar != null) progressBar.setVisibility(View.GONE);
							if(play != null){
								play.setVisibility(View.VISIBLE);
								play.setImageResource(R.drawable.v4_new_speak_2);
							}
							break;
						case 3:
							//开始播放慢速
							if(progressBar1 != null) progressBar1.setVisibility(View.GONE);
							if(play1 != null){
								play1.setVisibility(View.VISIBLE);
								AnimationDrawable animationDrawable = (AnimationDrawable) mContext.getResources().getDrawable(R.drawable.v4_anim_sentence_slow_player);
								play1.setImageDrawable(animationDrawable);
								animationDrawable.start();
							}
							break;
						case 4:
							//播放错误
							if(progressBar1 != null) progressBar1.setVisibility(View.GONE);
							if(play1 != null){
								play1.setVisibility(View.VISIBLE);
								play1.setImageResource(R.drawable.v4_new_speak_snail_1);
							}
							Toast.makeText(mContext, (String) msg.obj, Toast.LENGTH_SHORT).show();
							break;
						case 5:
							//播放停止
							if(progressBar1 != null) progressBar1.setVisibility(View.GONE);
							if(play1 != null){
								play1.setVisibility(View.VISIBLE);
								play1.setImageResource(R.drawable.v4_new_speak_snail_1);
							}
							break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}
	
	/**
	 * The single translation popup. It is set back to null when dismissed, so the next tap builds
	 * a fresh one.
	 */
	private PopupWindow window = null;

	/**
	 * Opens the translation popup for a tapped word. It positions an arrow under the word, shows
	 * the window above the sentence view, then starts an async translation into the device
	 * language.
	 */
	private void showTranslatePopwindow(final String szString,TextView view) {
		((BaseFragmentActivity)mContext).mFirebaseAnalytics.logEvent("WORDDETAIL_PHRA_TAP", null);
		int[] location = new int[2];

		view.getLocationOnScreen(location);

		DisplayMetrics dm = new DisplayMetrics();
		Display display = ((BaseFragmentActivity)mContext).getWindowManager().getDefaultDisplay();

		// getRealMetrics exists from API 17. It includes the system bars, so the width is the full
		// screen width.
		if(Build.VERSION.SDK_INT < 17) {
			display.getMetrics(dm);
		} else {
			display.getRealMetrics(dm);
		}

		int width = dm.widthPixels;

		int windowWidth = (int) (width * 0.9);
		int windowHeight = DensityUtil.dip2px(180);

		// A popup that is already showing is reused: only its contents and the arrow change, and
		// the view fields keep pointing at its views.
		if(window == null || !window.isShowing()){
			View popView = LayoutInflater.from(mContext).inflate(R.layout.v1_pop_translate, null);
			originalTextView = (TextView) popView.findViewById(R.id.originalTextView);
			translatedTextView = (TextView) popView.findViewById(R.id.translatedTextView);
			playView = (ImageView) popView.findViewById(R.id.playView);
			progressBar = (ProgressBar) popView.findViewById(R.id.progressBar);
			arrowView = (ImageView) popView.findViewById(R.id.arrowView);
			translateProgressBar = (ProgressBar) popView.findViewById(R.id.translateProgressBar);

			window = new PopupWindow(popView, windowWidth, windowHeight);
			window.setBackgroundDrawable(new ColorDrawable(0));
			window.setOutsideTouchable(true);

			window.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					window = null;
				}
			});
		}

		// Cancelling has no visible effect here, because onCancelled is empty. The new request
		// simply takes over the progress bar.
		if(httpTask != null) httpTask.cancel();

		originalTextView.setText(szString);
		translatedTextView.setText(null);
		translateProgressBar.setVisibility(View.VISIBLE);

		playView.setTag(szString);
		// The listener is replaced on every call. It reads the word from the tag, so it always
		// speaks the latest word.
		playView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				if(progressBar.getVisibility() == View.VISIBLE) return;

				final String word = (String) v.getTag();
				// Here handler and progressBar are the adapter fields, so the callbacks update the
				// popup's speaker and not a row.
				AmazonPollyService.getInstance(mContext.getApplicationContext()).startToPlay(languageCode, word,	0,
					new ISpeakCallback() {
						@Override
						public void onSuccess(String text) {
							if(text.equals(word)) {
								handler.sendEmptyMessage(0);
							}
						}

						@Override
						public void onFailure(String error, String text) {
							if(text.equals(word)) {
								Message msg = new Message();
								msg.obj = error;
								msg.what = 1;
								handler.sendMessage(msg);
							}
						}

						@Override
						public void onStop(String text) {
							if(text.equals(word)) {
								handler.sendEmptyMessage(2);
							}
						}

					}
				);
				playView.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
			}
		});

		window.update();

		// The horizontal offsets of the selected word's start and end inside the text layout are
		// used to center the arrow under the word.
		final Layout layout = view.getLayout();
		int start = (int) layout.getPrimaryHorizontal(view.getSelectionStart());
		int end = (int) layout.getSecondaryHorizontal(view.getSelectionEnd());

		int screenLen = windowWidth;
		// Example: width 1080 px, window 972 px (side margin 54), density 3 (16dp=48, 26dp=78),
		// start 100, end 300 give 100+48-54+(200-78)/2 = 155 px.
		int arrowLeft = start + DensityUtil.dip2px(16) - (width - screenLen) / 2 + (end - start -  DensityUtil.dip2px(26)) / 2;
		// A word near the left edge could give a negative margin. It is clamped to 2dp so the
		// arrow stays inside the popup.
		if(arrowLeft < DensityUtil.dip2px(2)) arrowLeft = DensityUtil.dip2px(2);
		int arrowBottom = DensityUtil.dip2px(-2);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) arrowView.getLayoutParams();
		lp.setMargins(arrowLeft, 0, 0, arrowBottom);
		arrowView.setLayoutParams(lp);
		// Centered horizontally, with the popup's bottom placed at the sentence view's top on
		// screen.
		window.showAtLocation(view, Gravity.NO_GRAVITY, (width - screenLen) / 2, location[1] - windowHeight);
		// The target language is the device locale's language, not the displayLanguage used for
		// the row's translation line.
		String szCode= Locale.getDefault().getLanguage();
		httpTask = TranslateService.getInstance().tranlate(szString, szCode, new CommonCallback<Translation>() {
			@Override
			public void onSuccess(Translation translation) {
				translatedTextView.setText(translation.translatedText);
				translateProgressBar.setVisibility(View.GONE);
			}

			@Override
			public void onCancelled(CancelledException e) {
			}

			@Override
			public void onError(Throwable th, boolean b) {
				// On failure the popup shows a fixed string resource instead of a translation.
				translatedTextView.setText(R.string.toast14);
				translateProgressBar.setVisibility(View.GONE);
			}

			@Override
			public void onFinished() {

			}
		});
	}

}
