/*
 * Binds a list of Sentence objects to RecyclerView rows. Each row shows the study-language
 * sentence cut into tappable word spans, an optional native-language line, an optional spelling
 * line, and normal and slow play buttons. A play tap hides its button behind a spinner and calls
 * AmazonPollyService.startToPlay with speed 0 or 1. The speech callbacks post codes 0–2 or 3–5 to
 * the row's own Handler, which restores the button, starts an animation or shows a toast. A
 * separate popup method shows a translation window above a TextView selection; it shares the
 * adapter-level popup views, progressBar and handler.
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

import org.xutils.common.util.DensityUtil;

public class Preview2SentenceAdapter_v4 extends RecyclerView.Adapter<Preview2SentenceAdapter_v4.ViewHolder> {
    private static final String TAG = SentenceAdapter.class.getName();

    /**
     * May be null; getItemCount then reports 0, so onBindViewHolder is never asked to index it.
     */
    public List<Sentence> sentenceList;

    private Context mContext;

    /**
     * Study-language code, read once from GlobalSetting in the constructor; it selects the
     * sentence text, the spelling and the speech language, so later GlobalSetting changes don't
     * reach an existing adapter.
     */
    private String languageCode;
    /**
     * Native-language code, read once at construction; it picks the second, translated line of
     * each row.
     */
    private String displayLanguage;

    /**
     * These popup views are assigned only when showTranslatePopwindow inflates a new window, so
     * the adapter-level handler null-checks them before use.
     */
    private TextView originalTextView;
    private TextView translatedTextView;

    private ImageView playView;

    private ProgressBar progressBar;
    private ProgressBar translateProgressBar;

    private ImageView arrowView;

    /**
     * Pending translation request; it is cancelled before a new one starts, so an earlier reply
     * can't overwrite the popup with the wrong translation.
     */
    private org.xutils.common.Callback.Cancelable httpTask;

    private int type;

    // Updates the translation popup's play button: 0 playing, 1 failed, 2 stopped
    Handler handler = new Handler() {
        // A no-argument Handler uses the Looper of the thread that built the adapter, so speech
        // callbacks that post here have their view updates run on that thread.
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            try {
                switch (msg.what) {
                    case 0://onSuccess
                    {
                        if (progressBar != null)
                            progressBar.setVisibility(View.GONE);

                        if (playView != null) {
                            playView.setVisibility(View.VISIBLE);

                            final int backgroundRes = R.drawable.anim_player3;
                            // The resource must be an animation-list for this cast to work; any
                            // exception here is caught below.
                            final AnimationDrawable animationDrawable = (AnimationDrawable) mContext.getResources().getDrawable(backgroundRes);

                            playView.setImageDrawable(animationDrawable);
                            animationDrawable.start();
                        }
                        break;
                    }
                    case 1: {
                        if (progressBar != null)
                            progressBar.setVisibility(View.GONE);

                        if (playView != null) {
                            playView.setVisibility(View.VISIBLE);
                            playView.setImageResource(R.drawable.v2_detail_play3);
                        }

                        // obj holds the error text that the onFailure callback put into the
                        // Message.
                        String errorMsg = (String) msg.obj;
                        Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
                        break;
                    }
                    case 2: {
                        if (progressBar != null)
                            progressBar.setVisibility(View.GONE);

                        if (playView != null) {
                            playView.setVisibility(View.VISIBLE);
                            playView.setImageResource(R.drawable.v2_detail_play3);
                        }
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public Preview2SentenceAdapter_v4(List<Sentence> sentenceList, Context context, int type) {
        this.sentenceList = sentenceList;
        this.mContext = context;
        this.languageCode = GlobalSetting.szStudyLangCode;
        this.displayLanguage = GlobalSetting.szSelfLangCode;
        this.type = type;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View v4_adapter_preview_sentence = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.v4_adapter_preview_sentence, parent, false);

        ViewHolder viewHolder = new ViewHolder(v4_adapter_preview_sentence);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {
        Sentence sentence = sentenceList.get(position);

        String localSentence1 = StringUtil.char2Big(sentence.getSentence(this.languageCode));

        SpannableString word = new SpannableString(localSentence1);
        // Word boundaries come from the space positions in the converted sentence, the same string
        // the spans are set on.
        final Integer[] index = StringUtil.getIndices(localSentence1, ' ');

        int first = 0;
        int last = 0;

        for(int i=0; i<=index.length; i++) {
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View v) {
                    // Only a non-empty selection that lies inside the text is taken; commas,
                    // periods, exclamation and question marks are removed before the emptiness
                    // check.
                    TextView textView = (TextView)v;
                    String textViewString = textView.getText().toString();
                    if(textView.getSelectionStart() < textView.getSelectionEnd() && textView.getSelectionEnd() <= textViewString.length()) {
                        String selectionString = textView.getText().subSequence(textView.getSelectionStart(), textView.getSelectionEnd()).toString();
                        selectionString = selectionString.replaceAll(",|\\.|!|\\?", "");
                        if(StringUtil.isEmpty(selectionString)) {
                        }
                    }
                }
                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(mContext.getResources().getColor(R.color.purple_preview_sentence_txt));
                    ds.setUnderlineText(false);
                }
            };

            if(i<index.length) {
                last = index[i];
            } else {
                last = word.length();
            }

            // An empty segment leaves first unchanged. With two adjacent spaces, the next span
            // therefore starts at the second space.
            if(first < last && last <= word.length()) {
                word.setSpan(clickableSpan, first, last, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                first = last + 1;
            }
        }

        viewHolder.sentence1View.setText(word);
        // ClickableSpan receives taps only when a LinkMovementMethod is installed.
        viewHolder.sentence1View.setMovementMethod(LinkMovementMethod.getInstance());


        // Visibility and text are set on every bind because the holder is recycled and may still
        // show the previous sentence's state.
        if(StringUtil.isEmpty(sentence.getSentence(this.displayLanguage))) {
            viewHolder.sentence2View.setVisibility(View.GONE);
        } else {
            viewHolder.sentence2View.setVisibility(View.VISIBLE);
        }
        viewHolder.sentence2View.setText(StringUtil.char2Big(sentence.getSentence(this.displayLanguage)));
        // The tag lets the holder's click handlers find the Sentence behind this row.
        viewHolder.sentence2View.setTag(sentence);

        String spell = sentence.getSentenceSpell(languageCode);
        if(spell != null && spell.length() > 0) {
            viewHolder.sentence1SpellView.setVisibility(View.VISIBLE);
            viewHolder.sentence1SpellView.setText(sentence.getSentenceSpell(languageCode));
        } else {
            viewHolder.sentence1SpellView.setVisibility(View.GONE);
            // The text is cleared as well, so a hidden view never keeps a recycled row's spelling.
            viewHolder.sentence1SpellView.setText(null);
        }

        // Both play controls return to idle on every bind, because a recycled holder may still
        // show a spinner or animation from another sentence. The tags tell each click listener
        // which Sentence to speak.
        viewHolder.progressBar.setVisibility(View.GONE);
        viewHolder.play.setVisibility(View.VISIBLE);
        viewHolder.play.setTag(sentence);

        viewHolder.progressBar1.setVisibility(View.GONE);
        viewHolder.play1.setVisibility(View.VISIBLE);
        viewHolder.play1.setTag(sentence);
    }


    @Override
    public int getItemCount() {
        return this.sentenceList == null ? 0 : this.sentenceList.size();
    }

    /**
     * Holds one row's views. Its handler hides the adapter's handler; codes 0–2 drive the
     * normal-speed button and 3–5 the slow button.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private TextView sentence1View;
        private TextView sentence2View;
        private TextView sentence1SpellView;

        private ImageView play;
        private ProgressBar progressBar;

        private ImageView play1;
        private ProgressBar progressBar1;

        /**
         * Codes 0 and 3 mean playing (start the animation), 1 and 4 mean failed (reset the icon
         * and toast), and 2 and 5 mean stopped (reset the icon). Each code resets only its own
         * button's spinner.
         */
        Handler handler = new Handler() {
            public void dispatchMessage(Message msg) {
                super.dispatchMessage(msg);
                try {
                    switch (msg.what) {
                        case 0://onSuccess
                        {
                            if (progressBar != null)
                                progressBar.setVisibility(View.GONE);

                            if (play != null) {
                                play.setVisibility(View.VISIBLE);

                                final int backgroundRes = R.drawable.v4_preview2_sentence_player;
                                final AnimationDrawable animationDrawable = (AnimationDrawable) mContext.getResources().getDrawable(backgroundRes);

                                play.setImageDrawable(animationDrawable);
                                animationDrawable.start();
                            }
                            break;
                        }
                        case 1: {
                            if (progressBar != null)
                                progressBar.setVisibility(View.GONE);

                            if (play != null) {
                                play.setVisibility(View.VISIBLE);
                                play.setImageResource(R.drawable.v4_preview_sentence_play2);
                            }

                            String errorMsg = (String) msg.obj;
                            Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
                            break;
                        }
                        case 2: {
                            if (progressBar != null)
                                progressBar.setVisibility(View.GONE);

                            if (play != null) {
                                play.setVisibility(View.VISIBLE);
                                play.setImageResource(R.drawable.v4_preview_sentence_play2);
                            }
                            break;
                        }


                        case 3: {
                            if (progressBar1 != null)
                                progressBar1.setVisibility(View.GONE);

                            if (play1 != null) {
                                play1.setVisibility(View.VISIBLE);

                                final int backgroundRes = R.drawable.v4_preview2_sentence_slow_player;
                                final AnimationDrawable animationDrawable = (AnimationDrawable) mContext.getResources().getDrawable(backgroundRes);

                                play1.setImageDrawable(animationDrawable);
                                animationDrawable.start();
                            }
                            break;
                        }
                        case 4: {
                            if (progressBar1 != null)
                                progressBar1.setVisibility(View.GONE);

                            if (play1 != null) {
                                play1.setVisibility(View.VISIBLE);
                                // After a failure or a stop, the slow button shows the slow_stop
                                // image instead of its animation.
                                play1.setImageResource(R.drawable.v4_preview_sentence_slow_stop);
                            }

                            String errorMsg = (String) msg.obj;
                            Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
                            break;
                        }
                        case 5: {
                            if (progressBar1 != null)
                                progressBar1.setVisibility(View.GONE);

                            if (play1 != null) {
                                play1.setVisibility(View.VISIBLE);
                                play1.setImageResource(R.drawable.v4_preview_sentence_slow_stop);
                            }
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        public ViewHolder(View view) {
            super(view);
            // The row's whole view gets click and long-click listeners; the play buttons below get
            // their own listeners.
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);

            sentence1View = (TextView) view.findViewById(R.id.sentence1View);

            sentence2View = (TextView) view.findViewById(R.id.sentence2View);

            sentence1SpellView = (TextView) view.findViewById(R.id.sentence1SpellView);


            //播放
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            play = (ImageView) view.findViewById(R.id.play);
            play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A visible spinner means a request is still pending, so repeated taps are
                    // ignored until the handler resets it.
                    if(progressBar.getVisibility() == View.VISIBLE) {
                        return;
                    }

                    final Sentence sentence = (Sentence)view.getTag();

                    // Speed 0 is normal speed. Each callback compares the returned text with the
                    // sentence captured by this tap, so reports for any other text post nothing.
                    AmazonPollyService.getInstance(mContext.getApplicationContext()).startToPlay(languageCode, sentence.getSentence(languageCode), 0, new ISpeakCallback() {
                        @Override
                        public void onSuccess(String sText) {
                            if(sText.equals(sentence.getSentence(languageCode))) {
                                handler.sendEmptyMessage( 0);
                            }
                        }

                        @Override
                        public void onFailure(String errorMsg, String sText) {
                            if(sText.equals(sentence.getSentence(languageCode))) {
                                Message message = new Message();
                                message.obj = errorMsg;
                                message.what = 1;
                                handler.sendMessage(message);
                            }
                        }

                        @Override
                        public void onStop(String sText) {
                            if(sText.equals(sentence.getSentence(languageCode))) {
                                handler.sendEmptyMessage(2);
                            }
                        }
                    });

                    // The button is swapped for the spinner after the request is issued; only a
                    // handler message (codes 0–2) brings the button back.
                    play.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);

                    ((BaseFragmentActivity)mContext).mFirebaseAnalytics.logEvent("WORDDETAIL_PHRA_VOICE", null);
                }
            });


            //慢速
            progressBar1 = (ProgressBar) view.findViewById(R.id.progressBar1);
            play1 = (ImageView) view.findViewById(R.id.play1);
            play1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(progressBar1.getVisibility() == View.VISIBLE) {
                        return;
                    }

                    final Sentence sentence = (Sentence)view.getTag();

                    // Speed 1 is slow playback; its results use codes 3–5, so the normal-speed
                    // button is left alone.
                    AmazonPollyService.getInstance(mContext.getApplicationContext()).startToPlay(languageCode, sentence.getSentence(languageCode), 1, new ISpeakCallback() {
                        @Override
                        public void onSuccess(String sText) {
                            if(sText.equals(sentence.getSentence(languageCode))) {
                                handler.sendEmptyMessage(3);
                            }
                        }

                        @Override
                        public void onFailure(String errorMsg, String sText) {
                            if(sText.equals(sentence.getSentence(languageCode))) {
                                Message message = new Message();
                                message.obj = errorMsg;
                                message.what = 4;
                                handler.sendMessage(message);
                            }
                        }

                        @Override
                        public void onStop(String sText) {
                            if(sText.equals(sentence.getSentence(languageCode))) {
                                handler.sendEmptyMessage(5);
                            }
                        }
                    });

                    play1.setVisibility(View.GONE);
                    progressBar1.setVisibility(View.VISIBLE);

                    ((BaseFragmentActivity) mContext).mFirebaseAnalytics.logEvent("WORDDETAIL_PHRA_SLOWVOICE", null);
                }
            });
        }


        @Override
        public void onClick(View view) {
            Sentence sentence = (Sentence) sentence2View.getTag();
        }

        @Override
        public boolean onLongClick(View view) {
            // Returning true consumes the long press, so no click follows it.
            Sentence sentence = (Sentence) sentence2View.getTag();

            return true;
        }
    }


    /**
     * Null when no popup exists; the dismiss listener sets it back to null, so the next call
     * builds a new window.
     */
    private PopupWindow window = null;
    /**
     * mContext must be a BaseFragmentActivity, and the TextView must have a layout and a
     * selection, since both are used below without checks.
     */
    private void showTranslatePopwindow(String sentence, TextView textView) {
        ((BaseFragmentActivity)mContext).mFirebaseAnalytics.logEvent("WORDDETAIL_PHRA_TAP", null);

        int[] location = new int[2];
        textView.getLocationOnScreen(location);

        DisplayMetrics dm = new DisplayMetrics();
        Display display = ((BaseFragmentActivity)mContext).getWindowManager().getDefaultDisplay();
        // On API 17 and above getRealMetrics reports the full display size, including system
        // decoration areas; older versions fall back to getMetrics.
        if(android.os.Build.VERSION.SDK_INT < 17) {
            display.getMetrics(dm);
        }else{
            display.getRealMetrics(dm);
        }

        int screenWidth = dm.widthPixels;
        // The popup is 90% of the screen width and 180dp tall. On a 1080px-wide screen it is 972px
        // wide, leaving a 54px left offset.
        int windowWidth = (int)(screenWidth*0.9);
        int windowHeight = DensityUtil.dip2px(180);

        // A popup that is already showing is reused with its views; otherwise a new one is
        // inflated and the shared view fields are reassigned.
        if(window == null || !window.isShowing()) {
            View contentView = LayoutInflater.from(mContext).inflate(R.layout.v1_pop_translate, null);

            originalTextView = (TextView) contentView.findViewById(R.id.originalTextView);
            translatedTextView = (TextView) contentView.findViewById(R.id.translatedTextView);
            playView = (ImageView) contentView.findViewById(R.id.playView);
            progressBar = (ProgressBar) contentView.findViewById(R.id.progressBar);
            arrowView = (ImageView) contentView.findViewById(R.id.arrowView);
            translateProgressBar = (ProgressBar) contentView.findViewById(R.id.translateProgressBar);

            window = new PopupWindow(contentView, windowWidth, windowHeight);
            // A background drawable is set so that touches outside the window can dismiss it; the
            // colour is fully transparent.
            window.setBackgroundDrawable(new ColorDrawable(0x00000000));

            window.setOutsideTouchable(true);
            window.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    window = null;
                }
            });
        }

        if(httpTask != null) {
            httpTask.cancel();
        }

        originalTextView.setText(sentence);
        // The old translation is cleared and the spinner shows until the request below reports
        // back.
        translatedTextView.setText(null);

        translateProgressBar.setVisibility(View.VISIBLE);
        //播放
        playView.setTag(sentence);
        // The listener is replaced on each call and reads the text to speak from the tag. Its
        // results go to the adapter-level handler and its popup views.
        playView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(progressBar.getVisibility() == View.VISIBLE) {
                    return;
                }

                final String word = (String)view.getTag();

                AmazonPollyService.getInstance(mContext.getApplicationContext()).startToPlay(languageCode, word, 0, new ISpeakCallback() {
                    @Override
                    public void onSuccess(String sText) {
                        if(sText.equals(word)) {
                            handler.sendEmptyMessage( 0);
                        }
                    }

                    @Override
                    public void onFailure(String errorMsg, String sText) {
                        if(sText.equals(word)) {
                            Message message = new Message();
                            message.obj = errorMsg;
                            message.what = 1;
                            handler.sendMessage(message);
                        }
                    }

                    @Override
                    public void onStop(String sText) {
                        if(sText.equals(word)) {
                            handler.sendEmptyMessage(2);
                        }
                    }
                });

                playView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }
        });

        window.update();

        Layout layout = textView.getLayout();

        // These are horizontal offsets, within the TextView's text layout, of the selection start
        // and end.
        int selectionStartX = (int)layout.getPrimaryHorizontal(textView.getSelectionStart());
        int selectionEndX = (int)layout.getSecondaryHorizontal(textView.getSelectionEnd());

        int selectPosStart = DensityUtil.dip2px(16) + selectionStartX;
        // Aligns the arrow under the middle of the selection, relative to the popup's left edge.
        // At density 2 with a 1080px screen, start 100 and end 200, the result is 132 − 54 + (200
        // − 100 − 52) / 2 = 102; values below 2dp are clamped.
        int posLeft = selectPosStart-(screenWidth-windowWidth)/2 + (selectionEndX-selectionStartX-DensityUtil.dip2px(26))/2;
        if(posLeft < DensityUtil.dip2px(2)) {
            posLeft = DensityUtil.dip2px(2);
        }

        // A negative bottom margin of -2dp.
        int paddingBottom = DensityUtil.dip2px(-2);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)arrowView.getLayoutParams();
        params.setMargins(posLeft, 0, 0, paddingBottom);
        arrowView.setLayoutParams(params);

        // The popup is centred horizontally. Its y position is the text view's top on screen minus
        // the window height, so the window sits just above the text.
        window.showAtLocation(textView, Gravity.NO_GRAVITY, (screenWidth-windowWidth)/2, location[1] - windowHeight);

        // The target language is the device locale's language, not the displayLanguage field.
        String selfLanguageCode = Locale.getDefault().getLanguage();

        httpTask = TranslateService.getInstance().tranlate(sentence, selfLanguageCode, new org.xutils.common.Callback.CommonCallback<Translation>() {
            @Override
            public void onSuccess(Translation result) {
                translatedTextView.setText(result.translatedText);
                translateProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On error the translation line shows a fixed string resource, and the spinner is
                // hidden just as on success.
                translatedTextView.setText(R.string.toast14);
                translateProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
