/*
 * Shows a list of example sentences. Each row has the sentence in the language being learned, its
 * translation and its spelling line, plus two speech buttons. The buttons pass 0 or 1 to
 * AmazonPollyService. Every space-separated word in the sentence is a ClickableSpan. Tapping a
 * word opens one shared popup that shows the word, a translation into the device locale from
 * TranslateService, and a button that speaks the word. Speech callbacks post message codes to a
 * Handler, which swaps the spinner back to an icon. The popup's views, its PopupWindow and the
 * pending translation task are held in adapter fields, so only one popup is active at a time.
 */
package com.renletra.learnlanguage.adapter;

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
import com.renletra.learnlanguage.activity.BaseActivity_v1;
import com.renletra.learnlanguage.common.StringUtil;
import com.renletra.learnlanguage.service.AmazonPollyService;
import com.renletra.learnlanguage.service.ISpeakCallback;
import com.renletra.learnlanguage.service.TranslateService;
import com.renletra.learnlanguage.vo.Sentence;
import com.renletra.learnlanguage.vo.Translation;

import java.util.List;
import java.util.Locale;

import org.xutils.common.Callback.Cancelable;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.common.util.DensityUtil;

public class SentenceAdapter extends RecyclerView.Adapter<SentenceAdapter.ViewHolder> {

    private static final String TAG = SentenceAdapter.class.getName();
    /**
     * Read by getItemCount, where a null list counts as zero rows.
     */
    public List<Sentence> sentenceList;
    private Context mContext;

    /**
     * Read once from the activity's preferences in the constructor. It picks the sentence text,
     * the spelling line and the speech language, so a later change to the preference is not seen
     * by this adapter.
     */
    private String languageCode;
    private String displayLanguage;

    private int type;

    /**
     * These popup views are reassigned each time a new popup is inflated. The adapter-level
     * handler and the popup callbacks act on whichever popup was inflated last.
     */
    private TextView originalTextView;
    private TextView translatedTextView;
    private ImageView playView;
    private ProgressBar progressBar;
    private ImageView arrowView;
    private ProgressBar translateProgressBar;
    /**
     * The translation request still in flight for the popup. It is cancelled before a new word is
     * requested, so a slow reply for an earlier word cannot overwrite the new one.
     */
    private Cancelable httpTask;

    /**
     * Handles speech events from the popup's play button. 0 means playback started, 2 means it
     * stopped, and 1 means it failed with an error string in msg.obj. A no-argument Handler is
     * bound to the looper of the thread that builds the adapter.
     */
    Handler handler = new Handler() {
        @Override
        public void dispatchMessage(android.os.Message msg) {
            super.dispatchMessage(msg);
            try {
                switch (msg.what) {
                    case 0: // service on start play
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                        if (playView != null) {
                            playView.setVisibility(View.VISIBLE);
                            // The resource is cast to AnimationDrawable. It has to be an animation
                            // list, and it is started only after it is set on the view. A failing
                            // cast is caught below.
                            AnimationDrawable playerIdle = (AnimationDrawable) mContext.getResources().getDrawable(R.drawable.anim_player3);
                            playView.setImageDrawable(playerIdle);
                            playerIdle.start();
                        }
                        break;
                    case 2: // service on stop play
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                        if (playView != null) {
                            playView.setVisibility(View.VISIBLE);
                            playView.setImageResource(R.drawable.v2_detail_play3);
                        }
                        break;
                    case 1:
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                        if (playView != null) {
                            playView.setVisibility(View.VISIBLE);
                            playView.setImageResource(R.drawable.v2_detail_play3);
                        }
                        // msg.obj is cast to String; onFailure in showTranslatePopwindow always
                        // puts the error message there.
                        Toast.makeText(mContext, (String) msg.obj, Toast.LENGTH_SHORT).show();
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * The context must be a BaseActivity_v1, otherwise the casts here throw ClassCastException.
     * The language code is read from that activity's preferences.
     */
    public SentenceAdapter(List<Sentence> sentences, Context context, int type) {
        this.sentenceList = sentences;
        this.mContext = context;
        languageCode = ((BaseActivity_v1)context).getSharedPreferences("language");
        displayLanguage = ((BaseActivity_v1)mContext).getSharedPreferences("displayLanguage");
        this.type = type;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.v1_adapter_sentence, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        Sentence sentence = sentenceList.get(position);

        // The learned-language sentence passed through StringUtil.char2Big; spans are computed on
        // this final text, so its offsets match the view.
        String text = StringUtil.char2Big(sentence.getSentence(languageCode));

        SpannableString spanText = new SpannableString(text);
        Integer[] indices = StringUtil.getIndices(text, ' ');
        int start = 0;
        int end;
        for (int i=0; i<=indices.length; i++) {
            // A new span object per word. The span does not store its own range:
            // LinkMovementMethod sets the view's selection to the touched span, so onClick reads
            // the word from the selection.
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    TextView tv = (TextView) widget;
                    String s = tv.getText().toString();
                    // Proceeds only when the selection is a non-empty range inside the current
                    // text.
                    if (tv.getSelectionStart() < tv.getSelectionEnd() && tv.getSelectionEnd() <= s.length()) {
                        String content = tv.getText().subSequence(tv.getSelectionStart(), tv.getSelectionEnd()).toString();
                        // Removes commas, periods, exclamation and question marks; a word made
                        // only of these becomes empty and opens no popup.
                        content = content.replaceAll(",|\\.|!|\\?", "");
                        if (StringUtil.isEmpty(content)) {
                            return;
                        }
                        showTranslatePopwindow(content, tv);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // White with no underline, so the clickable words are drawn without link
                    // styling.
                    ds.setColor(mContext.getResources().getColor(R.color.white));
                    ds.setUnderlineText(false);
                }
            };
            if (i < indices.length) {
                end = indices[i];
            } else {
                end = spanText.length();
            }
            // An empty range gets no span and start is not advanced. This happens when the text
            // begins with a space (end is 0) or two spaces are adjacent.
            if (start >= end || end > spanText.length()) {
                continue;
            }
            spanText.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Skips the single space that ended this word.
            start = end + 1;
        }
        holder.sentence1View.setText(spanText);
        // Without LinkMovementMethod the ClickableSpans never receive taps.
        holder.sentence1View.setMovementMethod(LinkMovementMethod.getInstance());

        // The translation row is hidden when the sentence has no text in the activity's current
        // displayLanguage.
        holder.sentence2View.setVisibility(StringUtil.isEmpty(sentence.getSentence(((BaseActivity_v1)mContext).displayLanguage))?View.GONE:View.VISIBLE);
        holder.sentence2View.setText(StringUtil.char2Big(sentence.getSentence(((BaseActivity_v1)mContext).displayLanguage)));
        // Stored for the holder's onClick and onLongClick, which read the bound sentence back from
        // this tag.
        holder.sentence2View.setTag(sentence);

        // The spelling line is shown only when it is non-empty. Otherwise it is hidden and cleared
        // so a recycled row cannot keep another sentence's spelling.
        String spell = sentence.getSentenceSpell(languageCode);
        if (spell != null && spell.length() > 0) {
            holder.sentence1SpellView.setVisibility(View.VISIBLE);
            holder.sentence1SpellView.setText(sentence.getSentenceSpell(languageCode));
        } else {
            holder.sentence1SpellView.setVisibility(View.GONE);
            holder.sentence1SpellView.setText(null);
        }

        // Recycled holders may still show a spinner from an earlier row, so both buttons return to
        // their clickable state. The tags let the click listeners find the sentence bound now.
        holder.progressBar.setVisibility(View.GONE);
        holder.play.setVisibility(View.VISIBLE);
        holder.play.setTag(sentence);

        holder.progressBar1.setVisibility(View.GONE);
        holder.play1.setVisibility(View.VISIBLE);
        holder.play1.setTag(sentence);
    }

    @Override
    public int getItemCount() {
        return sentenceList == null?0:sentenceList.size();
    }

    /**
     * Holds one row's views and its own Handler for that row's two speech buttons. Codes 0 to 2
     * drive the normal button and 3 to 5 drive the slow button.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private TextView sentence1View;
        private TextView sentence2View;
        private TextView sentence1SpellView;
        private ProgressBar progressBar;
        private ImageView play;
        private ProgressBar progressBar1;
        private ImageView play1;

        /**
         * Codes 0 and 3 start an animation on the matching button. Codes 2 and 5 end playback, and
         * codes 1 and 4 report a failure with an error string in msg.obj. After stop or failure
         * the normal button shows a transparent image, while the slow button returns to its slow
         * icon.
         */
        Handler handler = new Handler() {
            @Override
            public void dispatchMessage(android.os.Message msg) {
                super.dispatchMessage(msg);
                try {
                    switch (msg.what) {
                        case 0: // service on start play
                            if (progressBar != null) {
                                progressBar.setVisibility(View.GONE);
                            }
                            if (play != null) {
                                play.setVisibility(View.VISIBLE);
                                AnimationDrawable playerAnim = (AnimationDrawable) mContext.getResources().getDrawable(R.drawable.anim_player);
                                play.setImageDrawable(playerAnim);
                                playerAnim.start();
                            }
                            break;
                        case 2:  // service on stop play
                            if (progressBar != null) {
                                progressBar.setVisibility(View.GONE);
                            }
                            if (play != null) {
                                play.setVisibility(View.VISIBLE);
                                play.setImageResource(R.drawable.transparent_background);
                            }
                            break;
                        case 1:
                            if (progressBar != null) {
                                progressBar.setVisibility(View.GONE);
                            }
                            if (play != null) {
                                play.setVisibility(View.VISIBLE);
                                play.setImageResource(R.drawable.transparent_background);
                            }
                            Toast.makeText(mContext, (String) msg.obj, Toast.LENGTH_SHORT).show();
                            break;
                        case 3: // service on start play slow audio
                            if (progressBar1 != null) {
                                progressBar1.setVisibility(View.GONE);
                            }
                            if (play1 != null) {
                                play1.setVisibility(View.VISIBLE);
                                AnimationDrawable playerAnim = (AnimationDrawable) mContext.getResources().getDrawable(R.drawable.anim_player4);
                                play1.setImageDrawable(playerAnim);
                                playerAnim.start();
                            }
                            break;
                        case 5:  // service on stop play slow audio
                            if (progressBar1 != null) {
                                progressBar1.setVisibility(View.GONE);
                            }
                            if (play1 != null) {
                                play1.setVisibility(View.VISIBLE);
                                play1.setImageResource(R.drawable.v2_detail_icon_slow1);
                            }
                            break;
                        case 4:
                            if (progressBar1 != null) {
                                progressBar1.setVisibility(View.GONE);
                            }
                            if (play1 != null) {
                                play1.setVisibility(View.VISIBLE);
                                play1.setImageResource(R.drawable.v2_detail_icon_slow1);
                            }
                            Toast.makeText(mContext, (String) msg.obj, Toast.LENGTH_SHORT).show();
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        public ViewHolder(View view) {
            super(view);
            // The whole row gets click and long-click listeners; the two play buttons get their
            // own below.
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
            sentence1View = (TextView) view.findViewById(R.id.sentence1View);
            sentence2View = (TextView) view.findViewById(R.id.sentence2View);
            sentence1SpellView = (TextView)view.findViewById(R.id.sentence1SpellView);
            progressBar = (ProgressBar)view.findViewById(R.id.progressBar);
            play = (ImageView)view.findViewById(R.id.play);
            // A visible spinner means a request for this row is pending, so repeat taps are
            // ignored. The sentence comes from the tag set in onBindViewHolder, which keeps it
            // correct after recycling.
            play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (progressBar.getVisibility() == View.VISIBLE) {
                        return;
                    }
                    final Sentence sentence = (Sentence) view.getTag();
                    AmazonPollyService.getInstance(mContext.getApplicationContext()).startToPlay(languageCode, sentence.getSentence(languageCode), 0, new ISpeakCallback() {
                        @Override
                        public void onSuccess(String text) {
                            // Each callback compares the reported text with this row's sentence.
                            // Only events for the text this row asked for change its buttons. View
                            // changes go through the handler instead of being made in the
                            // callback.
                            if (text.equals(sentence.getSentence(languageCode))) {
                                handler.sendEmptyMessage(0);
                            }
                        }

                        @Override
                        public void onFailure(String errorMessage, String text) {
                            if (text.equals(sentence.getSentence(languageCode))) {
                                Message msg = new Message();
                                msg.obj = errorMessage;
                                msg.what = 1;
                                handler.sendMessage(msg);
                            }
                        }

                        @Override
                        public void onStop(String text) {
                            if (text.equals(sentence.getSentence(languageCode))) {
                                handler.sendEmptyMessage(2);
                            }
                        }
                    });
                    // The button is swapped for a spinner only after the request is issued; a
                    // handler message 0, 1 or 2 swaps it back.
                    play.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);

                    ((BaseActivity_v1)mContext).mFirebaseAnalytics.logEvent("WORDDETAIL_PHRA_VOICE", null);
                }
            });

            progressBar1 = (ProgressBar)view.findViewById(R.id.progressBar1);
            play1 = (ImageView)view.findViewById(R.id.play1);
            // Same flow as the normal button, but passes 1 to startToPlay and uses codes 3, 4 and
            // 5 with progressBar1 and play1.
            play1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (progressBar1.getVisibility() == View.VISIBLE) {
                        return;
                    }
                    final Sentence sentence = (Sentence) view.getTag();
                    AmazonPollyService.getInstance(mContext.getApplicationContext()).startToPlay(languageCode, sentence.getSentence(languageCode), 1, new ISpeakCallback() {
                        @Override
                        public void onSuccess(String text) {
                            if (text.equals(sentence.getSentence(languageCode))) {
                                handler.sendEmptyMessage(3);
                            }
                        }

                        @Override
                        public void onFailure(String errorMessage, String text) {
                            if (text.equals(sentence.getSentence(languageCode))) {
                                Message msg = new Message();
                                msg.obj = errorMessage;
                                msg.what = 4;
                                handler.sendMessage(msg);
                            }
                        }

                        @Override
                        public void onStop(String text) {
                            if (text.equals(sentence.getSentence(languageCode))) {
                                handler.sendEmptyMessage(5);
                            }
                        }
                    });
                    play1.setVisibility(View.GONE);
                    progressBar1.setVisibility(View.VISIBLE);

                    ((BaseActivity_v1)mContext).mFirebaseAnalytics.logEvent("WORDDETAIL_PHRA_SLOWVOICE", null);
                }
            });
        }

        @Override
        public void onClick(View v) {
            Sentence sentence = (Sentence) sentence2View.getTag();

        }

        /**
         * Returning true marks the long press as handled.
         */
        @Override
        public boolean onLongClick(View view) {
            Sentence sentence = (Sentence) sentence2View.getTag();
            return true;
        }
    }

    /**
     * The single translation popup. A popup that is still showing is reused for the next word; the
     * dismiss listener clears this field so the next tap inflates a fresh one.
     */
    private PopupWindow window = null;

    /**
     * Fills and shows the translation popup for a tapped word. The popup is centred horizontally
     * and placed above the sentence view. An arrow is aligned under the word using the selection
     * the span tap left on textView.
     */
    private void showTranslatePopwindow(String text, TextView textView){
        /**
         log event
         */
        ((BaseActivity_v1)mContext).mFirebaseAnalytics.logEvent("WORDDETAIL_PHRA_TAP", null);

        int[] location = new int[2];
        // Only the y value is used: it places the popup directly above the tapped text view.
        textView.getLocationOnScreen(location);

        DisplayMetrics outMetrics = new DisplayMetrics();
        Display display = ((BaseActivity_v1)mContext).getWindowManager().getDefaultDisplay();
        // On API 17 and up getRealMetrics gives the full display size, including system bars;
        // older versions fall back to getMetrics.
        if (Build.VERSION.SDK_INT < 17) {
            display.getMetrics(outMetrics);
        } else {
            display.getRealMetrics(outMetrics);
        }
        int screenWidth = outMetrics.widthPixels;
        // The popup is 90% of the screen wide and 180dp tall. On a 1080px screen that is 972px,
        // leaving a 54px margin each side.
        int width = (int) (screenWidth * 0.9);
        int height = DensityUtil.dip2px(180);

        // Inflating a new popup rebinds all the popup fields, so the adapter handler and later
        // callbacks act on this popup's views. A transparent background plus outside-touchable
        // lets taps outside dismiss it.
        if (window == null || !window.isShowing()) {
            View popUpView = LayoutInflater.from(mContext).inflate(R.layout.v1_pop_translate, null);
            originalTextView = popUpView.findViewById(R.id.originalTextView);
            translatedTextView = popUpView.findViewById(R.id.translatedTextView);
            playView = popUpView.findViewById(R.id.playView);
            progressBar = popUpView.findViewById(R.id.progressBar);
            arrowView = popUpView.findViewById(R.id.arrowView);
            translateProgressBar = popUpView.findViewById(R.id.translateProgressBar);
            window = new PopupWindow(popUpView, width, height);
            window.setBackgroundDrawable(new ColorDrawable(0x00000000));
            window.setOutsideTouchable(true);
            window.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    window = null;
                }
            });
        }
        // The earlier request is cancelled before the views are reset for the new word.
        if (httpTask != null) {
            httpTask.cancel();
        }
        originalTextView.setText(text);
        translatedTextView.setText(null);
        translateProgressBar.setVisibility(View.VISIBLE);
        // The word is kept in the tag so the click listener speaks the word currently shown.
        playView.setTag(text);
        playView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (progressBar.getVisibility() == View.VISIBLE) {
                    return;
                }
                final String word = (String) view.getTag();
                // Speaks the word with mode 0 and reports through the adapter handler. Callbacks
                // whose text differs from this word are ignored.
                AmazonPollyService.getInstance(mContext.getApplicationContext()).startToPlay(languageCode, word, 0, new ISpeakCallback() {
                    @Override
                    public void onSuccess(String text) {
                        if (text.equals(word)) {
                            handler.sendEmptyMessage(0);
                        }
                    }

                    @Override
                    public void onFailure(String errorMessage, String text) {
                        if (text.equals(word)) {
                            Message msg = new Message();
                            msg.obj = errorMessage;
                            msg.what = 1;
                            handler.sendMessage(msg);
                        }
                    }

                    @Override
                    public void onStop(String text) {
                        if (text.equals(word)) {
                            handler.sendEmptyMessage(2);
                        }
                    }
                });
                playView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }
        });
        window.update();

        // textView was just tapped, so it has been laid out and getLayout is expected to be
        // non-null.
        Layout layout = textView.getLayout();
        int startPosX = (int) layout.getPrimaryHorizontal(textView.getSelectionStart());
        int endPosX = (int) layout.getSecondaryHorizontal(textView.getSelectionEnd());
        // This converts the word's screen x into an offset inside the popup. With density 1,
        // startPosX 100, endPosX 160, a 1080px screen and a 972px popup, arrowX is 100 + 16 - 54 +
        // (60 - 26)/2 = 79.
        int arrowX = startPosX + DensityUtil.dip2px(16) - (screenWidth - width)/2 + (endPosX - startPosX - DensityUtil.dip2px(26))/2;
        // Keeps the arrow at least 2dp inside the popup's left edge, for example when the word
        // starts near the left of the screen.
        if (arrowX < DensityUtil.dip2px(2)) {
            arrowX = DensityUtil.dip2px(2);
        }
        int arrowY = DensityUtil.dip2px(-2);
        // The cast assumes arrowView sits in a RelativeLayout; the margins move it left and give
        // it a -2dp bottom margin.
        RelativeLayout.LayoutParams arrowLayoutParams = (RelativeLayout.LayoutParams) arrowView.getLayoutParams();
        arrowLayoutParams.setMargins(arrowX, 0, 0, arrowY);
        arrowView.setLayoutParams(arrowLayoutParams);

        // x is the side margin computed from width; y puts the popup's bottom edge at the top of
        // the text view.
        window.showAtLocation(textView, Gravity.NO_GRAVITY,
                (screenWidth - width)/2, location[1]-height);

        // The target language is the device locale's language, not the adapter's displayLanguage.
        String targetLanguageCode = Locale.getDefault().getLanguage();
        // The returned Cancelable is kept in httpTask for the next tap to cancel. Both callbacks
        // hide the translation spinner, and on error the translation area shows the string
        // resource toast14.
        httpTask = TranslateService.getInstance().tranlate(text, targetLanguageCode, new CommonCallback<Translation>() {
            @Override
            public void onSuccess(Translation result) {
                translatedTextView.setText(result.translatedText);
                translateProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                translatedTextView.setText(R.string.toast14);
                translateProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

}
